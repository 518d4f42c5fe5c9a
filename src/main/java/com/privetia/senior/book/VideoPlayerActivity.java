/*
 * Plays one downloaded video inside the base frame, with a single button that toggles play and
 * pause. Playback starts in onCreate, pauses in onPause, and the player is released in onDestroy.
 * The button icon follows each start, pause and completion.
 */
package com.privetia.senior.book;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.VideoView;

import com.privetia.senior.BaseActivity;
import com.privetia.senior.R;
import com.privetia.senior.common.Constant;

/**
 * Plays a downloaded exam video (EXTRA_WORD_MP3_PATH + FILE_HOUZUI) with a play/pause button;
 * the title is the unit name before its "z".
 */
public class VideoPlayerActivity extends BaseActivity implements View.OnClickListener {

    private VideoView videoView;
    private ImageView operateBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        // Keeps the display on while this window is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle bundle = getIntent().getExtras();
        // The extras must hold the unit name, or indexOf fails on null.
        String unitName = bundle.getString(Constant.EXTRA_UNIT_NAME);
        // Cuts at the first "z", so "unit5z2" becomes "unit5"; a name without "z" stays whole.
        int index = unitName.indexOf("z");
        if (index != -1) {
            unitName = unitName.substring(0, index);
        }
        setTopbarTitle(unitName);

        operateBtn = (ImageView) findViewById(R.id.video_player_playorpause);
        operateBtn.setOnClickListener(this);
        videoView = (VideoView) findViewById(R.id.video_player_videoview);
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                operateShowPlay();
            }
        });
        videoView.setVideoPath(bundle.getString(Constant.EXTRA_WORD_MP3_PATH) + Constant.FILE_HOUZUI);
        // VideoView holds a start called before the file is prepared and plays once it is ready.
        play();
    }

    @Override
    public void onClick(View v) {
        // The toggle follows the player's own state, so after a completion a tap plays again.
        if (videoView.isPlaying()) {
            pause();
        } else {
            play();
        }
    }

    private void play() {
        videoView.start();
        operateBtn.setImageResource(R.drawable.ic_pause);
    }

    private void pause() {
        videoView.pause();
        operateShowPlay();
    }

    private void operateShowPlay() {
        operateBtn.setImageResource(R.drawable.ic_play);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen pauses playback. onResume is not overridden, so returning needs a tap
        // to continue.
        pause();
    }

    @Override
    protected void onDestroy() {
        // Stops playback and releases the player before the activity is torn down.
        videoView.stopPlayback();
        super.onDestroy();
    }
}
