/*
 * Drives the book lesson player under Robolectric: setUp writes a small audio file to the cache
 * and registers it with ShadowMediaPlayer as 10 s long, and open() starts the player with a bundle
 * pointing at that file and the exam_gu raw resources. The tests then move the main looper's clock
 * through playFor to advance playback, and check the highlighted row, the seek bar, the notes
 * toggle, the settings dialog with its saved size and play style, and the explain and practice
 * buttons. Row state is always read through freshly built adapter views.
 */
package com.privetia.senior.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.privetia.senior.R;
import com.privetia.senior.TestSupport;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.explain.ExplainTabActivity;
import com.privetia.senior.practice.PracticeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PlayerBookActivityTest {
    /**
     * The audio file passed as EXTRA_WORD_PATH; it is written in setUp before any player opens.
     */
    private File audio;
    private PlayerBookActivity player;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        audio = new File(RuntimeEnvironment.getApplication().getCacheDir(), "300_0");
        try (FileOutputStream out = new FileOutputStream(audio)) {
            out.write(new byte[16]);
        }
        // The host's part: the shadow media player plays a source once its length is known.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
    }

    /**
     * Builds the player for term 300, unit 0 with practice on, then takes the first child of
     * play_flipper as the row list; rows arrive after setup, so it sleeps 10 ms and idles the
     * looper up to 300 times, about 3 s, and leaves list without an adapter if none arrives.
     */
    private void open() throws InterruptedException {
        Bundle bundle = new Bundle();
        bundle.putInt(Constant.EXTRA_TERM_INDEX, 300);
        bundle.putInt(Constant.EXTRA_UNIT_INDEX, 0);
        bundle.putString(Constant.EXTRA_UNIT_NAME, "关雎");
        bundle.putString(Constant.EXTRA_WORD_PATH, audio.getPath());
        bundle.putInt(Constant.EXTRA_WORD_RAW_ID, R.raw.exam_gu_unit_book00_00);
        bundle.putInt(Constant.EXTRA_EXPLAIN_RAW_ID, R.raw.exam_gu_unit_explain00_00);
        bundle.putBoolean(Constant.EXTRA_HAVE_PRACTICE, true);
        player = Robolectric.buildActivity(PlayerBookActivity.class, new Intent().putExtras(bundle)).setup().get();
        list = (ListView) ((ViewFlipper) player.findViewById(R.id.play_flipper)).getChildAt(0);
        for (int i = 0; i < 300 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private TextView rowText(int position, int id) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /**
     * A row counts as current only when its English text has normal_blue_color; any other color
     * means it is not the playing row.
     */
    private boolean highlighted(int position) {
        return rowText(position, R.id.item_textview_english).getCurrentTextColor()
                == player.getResources().getColor(R.color.normal_blue_color);
    }

    /**
     * Moves the shadow main looper's clock forward by ms and runs whatever falls due, which is how
     * playback time passes in these tests.
     */
    private void playFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View button(int id) {
        return player.findViewById(id);
    }

    @Test
    public void playerFollowsPlaybackSeeksTogglesNotesAndKeepsSettings() throws Exception {
        open();
        assertEquals("关雎", ((TextView) button(R.id.topbar_text)).getText().toString());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("关关雎鸠，在河之洲。", rowText(0, R.id.item_textview_english).getText().toString());
        assertEquals("[注解]：雎鸠：一种水鸟。\n[翻译]：雎鸠关关相对唱，双栖河中小洲上。",
                rowText(0, R.id.item_textview_explain).getText().toString());

        // [00:00.80] and [00:05.00] become rows at 500 and 4700 ms.
        button(R.id.play_playorpause).performClick();
        // After 1000 ms playback has passed row 0's start at 500 but not row 1's at 4700; 4000 ms
        // more bring it to 5000, past 4700.
        playFor(1000);
        assertTrue(highlighted(0));
        playFor(4000);
        assertTrue(highlighted(1));
        assertTrue(!highlighted(0));
        // The seek bar progress follows the playback position in ms, so at about 5000 it must be
        // at least row 1's 4700.
        assertTrue(((SeekBar) button(R.id.play_words_seekbar)).getProgress() >= 4700);

        // A row tap plays from 500 ms before the row: row 0 starts over.
        list.performItemClick(list, 0, 0);
        // Row 0 starts at 500, so the tap seeks to 0; 800 ms later the position is near 800,
        // inside row 0 and under the 1000 bound.
        playFor(800);
        assertTrue(highlighted(0));
        assertTrue(((SeekBar) button(R.id.play_words_seekbar)).getProgress() < 1000);

        TextView notesToggle = (TextView) button(R.id.topbar_right_tv_shouorhidder);
        assertEquals(View.VISIBLE, notesToggle.getVisibility());
        notesToggle.performClick();
        assertEquals("显示注解", notesToggle.getText().toString());
        // Rows built after the toggle hide their note field.
        assertEquals(View.GONE, rowText(0, R.id.item_textview_explain).getVisibility());

        button(R.id.play_set).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Before any change the dialog shows size02 and playstyle01 checked.
        assertTrue(((RadioButton) dialog.findViewById(R.id.playdialog_size02)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.playdialog_playstyle01)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.playdialog_size04)).setChecked(true);
        ((RadioButton) dialog.findViewById(R.id.playdialog_playstyle02)).setChecked(true);
        dialog.findViewById(R.id.playdialog_ok).performClick();
        // Lets pending main-looper work run before the saved values and rows are read.
        playFor(10);
        assertEquals(20, PrefUtil.get_PLAY_TEXT_SIZE(player));
        // playstyle02 is saved as PLAY_STYLE_LOOP.
        assertEquals(Constant.PLAY_STYLE_LOOP, PrefUtil.get_PLAY_STYLE(player));
        // On this screen the row text is expected at exactly 20 px.
        assertEquals(20f, rowText(0, R.id.item_textview_english).getTextSize(), 0.01f);
        // Playing before the dialog, so it plays on after it.
        assertEquals("pause", button(R.id.play_playorpause).getTag());

        // Reopening the dialog shows size04 and playstyle02 checked, the values just saved.
        button(R.id.play_set).performClick();
        dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.playdialog_size04)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.playdialog_playstyle02)).isChecked());
    }

    @Test
    public void explainAndPracticeButtonsOpenTheLessonsExplanationAndQuestions() throws Exception {
        open();
        button(R.id.play_explain).performClick();
        Intent explain = shadowOf(player).getNextStartedActivity();
        assertEquals(ExplainTabActivity.class.getName(), explain.getComponent().getClassName());
        // The intent is used to build ExplainTabActivity itself, so the check covers both the
        // target class and that the screen shows this lesson's title and source text.
        ExplainTabActivity explainScreen = Robolectric.buildActivity(ExplainTabActivity.class, explain).setup().get();
        assertEquals("关雎", ((TextView) explainScreen.findViewById(R.id.topbar_text)).getText().toString());
        assertTrue(((TextView) explainScreen.findViewById(R.id.explain_content_tv)).getText().toString()
                .contains("【出处】《诗经》"));

        button(R.id.play_practice).performClick();
        Intent practice = shadowOf(player).getNextStartedActivity();
        assertEquals(PracticeActivity.class.getName(), practice.getComponent().getClassName());
        // Practice receives the same term 300 and unit 0 that open() passed in; -1 as the default
        // makes a missing extra fail.
        assertEquals(300, practice.getIntExtra(Constant.EXTRA_TERM_INDEX, -1));
        assertEquals(0, practice.getIntExtra(Constant.EXTRA_UNIT_INDEX, -1));
    }

    @Test
    public void continuousStyleSavedByTheUnitPlayerEndsLikeOnceHere() throws Exception {
        // The style is saved before open(), so the player starts with PLAY_STYLE_INROW already in
        // PrefUtil.
        PrefUtil.save_PLAY_STYLE(RuntimeEnvironment.getApplication(), Constant.PLAY_STYLE_INROW);
        open();
        button(R.id.play_set).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // PLAY_STYLE_INROW shows as playstyle03, and confirming without a change keeps it saved.
        assertTrue(((RadioButton) dialog.findViewById(R.id.playdialog_playstyle03)).isChecked());
        dialog.findViewById(R.id.playdialog_ok).performClick();
        assertEquals(Constant.PLAY_STYLE_INROW, PrefUtil.get_PLAY_STYLE(player));

        button(R.id.play_playorpause).performClick();
        // 11000 ms outlasts the 10 s audio; the tag back at play means playback stopped at the
        // end, as the once style does.
        playFor(11000);
        assertEquals("play", button(R.id.play_playorpause).getTag());
    }
}
