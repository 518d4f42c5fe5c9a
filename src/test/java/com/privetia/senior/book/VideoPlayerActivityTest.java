/*
 * Checks the video player on its own. It is built from an intent with a title and a file path, and
 * a shadow VideoView reports which path was set and whether playback is started or paused. The
 * play/pause button's icon must follow that state, including after playback completes.
 */
package com.privetia.senior.book;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.privetia.senior.R;
import com.privetia.senior.TestSupport;
import com.privetia.senior.common.Constant;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayerActivityTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    private int icon(ImageView view) {
        // Reads the resource id the drawable was created from, so it can be compared with
        // R.drawable ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void playsTheDownloadedVideoWithPlayAndPause() throws Exception {
        // The player must open this path with FILE_HOUZUI appended, not the bare path.
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "abcd_exam_video1_2");
        try (FileOutputStream out = new FileOutputStream(video)) {
            out.write(new byte[16]);
        }
        // The title extra carries "z12.5M" after the name; only the part before the 'z' appears in
        // the top bar.
        Intent intent = new Intent().putExtra(Constant.EXTRA_UNIT_NAME, "第3讲_成分残缺或赘余z12.5M")
                .putExtra(Constant.EXTRA_WORD_MP3_PATH, video.getPath());
        VideoPlayerActivity player = Robolectric.buildActivity(VideoPlayerActivity.class, intent).setup().get();
        assertEquals("第3讲_成分残缺或赘余", ((TextView) player.findViewById(R.id.topbar_text)).getText().toString());
        VideoView videoView = (VideoView) player.findViewById(R.id.video_player_videoview);
        ShadowVideoView shadow = shadowOf(videoView);
        assertEquals(video.getPath() + Constant.FILE_HOUZUI, shadow.getVideoPath());
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        ImageView button = (ImageView) player.findViewById(R.id.video_player_playorpause);
        assertEquals(R.drawable.ic_pause, icon(button));
        button.performClick();
        assertEquals(ShadowVideoView.PAUSE, shadow.getCurrentVideoState());
        assertEquals(R.drawable.ic_play, icon(button));
        button.performClick();
        assertEquals(ShadowVideoView.START, shadow.getCurrentVideoState());

        // Calls the completion listener directly with a null player; the button must go back to
        // the play icon.
        shadow.getOnCompletionListener().onCompletion(null);
        assertEquals(R.drawable.ic_play, icon(button));
    }
}
