/*
 * Reaches PlayerSingleActivity the way a user does: setUp starts home through TestSupport,
 * switches to the second bottom-bar tab, opens set 0 with UnitBookActivityTest.openSet, gives
 * units 0 and 2 full-length local files, taps row 0 and builds the player from the intent that tap
 * started. The tests then drive playback through the main looper's clock, toggle notes, and change
 * font size and play style in the settings dialog, including the continuous style that moves on to
 * the next unit with a local file. A StubSupport is created in setUp and stopped in tearDown for
 * each test.
 */
package com.privetia.senior.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.privetia.senior.HomeGroupActivity;
import com.privetia.senior.R;
import com.privetia.senior.StubSupport;
import com.privetia.senior.TestSupport;
import com.privetia.senior.TextbookHost;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.explain.ExplainTabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** The lesson player of a downloaded 必背 unit, opened from the set on the 高考专题复习 tab. */
@RunWith(RobolectricTestRunner.class)
public class PlayerSingleActivityTest {
    private StubSupport stub;
    private PlayerSingleActivity player;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        stub = new StubSupport(RuntimeEnvironment.getApplication());
        HomeGroupActivity home = TestSupport.startHome().get();
        // The second bottom-bar entry shows the tab whose grids openSet taps.
        home.findViewById(R.id.main_group_bottombar_layout02).performClick();
        UnitBookActivity book = UnitBookActivityTest.openSet(home, 0);
        // Each local file gets exactly the size listed for its unit in EXTRA_FILE_SIZE_ARRAY of
        // the set screen's intent.
        int[] sizes = book.getIntent().getIntArrayExtra(Constant.EXTRA_FILE_SIZE_ARRAY);
        // Units 0 and 2 are downloaded; the host's part: their audio is 10 s long.
        for (int unit : new int[]{0, 2}) {
            TextbookHost.downloaded(UnitBookActivityTest.local(0, unit), sizes[unit]);
        }
        // With unit 0 downloaded, tapping its row starts the player at once rather than a download
        // dialog.
        TextbookHost.tap(book, 0);
        Intent intent = shadowOf(book).getNextStartedActivity();
        player = Robolectric.buildActivity(PlayerSingleActivity.class, intent).setup().get();
        list = (ListView) ((ViewFlipper) player.findViewById(R.id.play_flipper)).getChildAt(0);
        // Rows load after setup, so setUp waits for the list's adapter before any case reads them.
        StubSupport.waitFor(() -> list.getAdapter() != null);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private TextView rowText(int position, int id) {
        return (TextView) list.getAdapter().getView(position, null, list).findViewById(id);
    }

    /**
     * A row is the playing one only when its English text has normal_blue_color.
     */
    private boolean highlighted(int position) {
        return rowText(position, R.id.item_textview_english).getCurrentTextColor()
                == player.getResources().getColor(R.color.normal_blue_color);
    }

    /**
     * Advances the shadow main looper by ms; playback and row highlighting move with this clock.
     */
    private void playFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View view(int id) {
        return player.findViewById(id);
    }

    private String title() {
        return ((TextView) view(R.id.topbar_text)).getText().toString();
    }

    /** Picks a font size and a play style in the settings dialog and confirms. */
    private void settings(int sizeId, int styleId) {
        view(R.id.play_set).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((RadioButton) dialog.findViewById(sizeId)).setChecked(true);
        ((RadioButton) dialog.findViewById(styleId)).setChecked(true);
        dialog.findViewById(R.id.playdialog_ok).performClick();
        // The 10 ms idle lets the confirmed choices take effect before callers read prefs or rows.
        playFor(10);
    }

    @Test
    public void theLessonShowsItsRowsFollowsPlaybackSeeksAndTogglesNotes() {
        assertEquals("关雎", title());
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("关关雎鸠，在河之洲。", rowText(0, R.id.item_textview_english).getText().toString());
        assertEquals("[注解]：雎鸠：一种水鸟。\n[翻译]：雎鸠关关相对唱，双栖河中小洲上。",
                rowText(0, R.id.item_textview_explain).getText().toString());
        // 必背 units come without practice; their explanation is there.
        assertEquals(View.GONE, view(R.id.play_practice).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.play_explain).getVisibility());

        view(R.id.play_playorpause).performClick();
        // 1000 ms passes row 0's start but not row 1's; 4000 ms more reach 5000, past row 1 at
        // 4700.
        playFor(1000);
        assertTrue(highlighted(0));
        playFor(4000);
        assertTrue(highlighted(1));
        assertTrue(!highlighted(0));
        assertTrue(((SeekBar) view(R.id.play_words_seekbar)).getProgress() >= 4700);

        // Tapping row 0 seeks back to the start of the audio, so after 800 ms the position is
        // still under 1000 and row 0 is lit.
        list.performItemClick(list, 0, 0);
        playFor(800);
        assertTrue(highlighted(0));
        assertTrue(((SeekBar) view(R.id.play_words_seekbar)).getProgress() < 1000);

        TextView notes = (TextView) view(R.id.topbar_right_tv_shouorhidder);
        notes.performClick();
        assertEquals("显示注解", notes.getText().toString());
        assertEquals(View.GONE, rowText(0, R.id.item_textview_explain).getVisibility());
        // A second click brings the notes back, so the toggle flips on each click.
        notes.performClick();
        assertEquals(View.VISIBLE, rowText(0, R.id.item_textview_explain).getVisibility());
    }

    @Test
    public void settingsKeepFontSizeAndPlayStyleOnceLoopOrOnToTheNextDownloadedUnit() throws Exception {
        // Style 01 plays once: after 11000 ms, beyond the 10 s audio, the button's tag is back to
        // play.
        settings(R.id.playdialog_size04, R.id.playdialog_playstyle01);
        assertEquals(20, PrefUtil.get_PLAY_TEXT_SIZE(player));
        assertEquals(20f, rowText(0, R.id.item_textview_english).getTextSize(), 0.01f);
        view(R.id.play_playorpause).performClick();
        playFor(11000);
        assertEquals("play", view(R.id.play_playorpause).getTag());

        // Style 02 loops: the same 11000 ms leaves it playing with the title still 关雎.
        settings(R.id.playdialog_size04, R.id.playdialog_playstyle02);
        view(R.id.play_playorpause).performClick();
        playFor(11000);
        assertEquals("pause", view(R.id.play_playorpause).getTag());
        assertEquals("关雎", title());

        // 连续: unit 1 is not downloaded, so the lesson goes on with unit 2 and plays it.
        settings(R.id.playdialog_size04, R.id.playdialog_playstyle03);
        // playstyle03 is saved as PLAY_STYLE_INROW.
        assertEquals(Constant.PLAY_STYLE_INROW, PrefUtil.get_PLAY_STYLE(player));
        playFor(11000);
        // The wait polls until both the title and row 0 show the new unit, since its rows load
        // after the switch.
        StubSupport.waitFor(() -> "观沧海".equals(title()) && rowText(0, R.id.item_textview_english).getText()
                .toString().equals("东临碣石，以观沧海。"));
        assertEquals("pause", view(R.id.play_playorpause).getTag());
        // clickPosition is a static on UnitBookActivity, and after the switch it holds 2, the unit
        // now playing.
        assertEquals(2, UnitBookActivity.clickPosition);

        view(R.id.play_set).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.playdialog_size04)).isChecked());
        assertTrue(((RadioButton) dialog.findViewById(R.id.playdialog_playstyle03)).isChecked());
        dialog.findViewById(R.id.playdialog_cancel).performClick();

        view(R.id.play_explain).performClick();
        Intent explain = shadowOf(player).getNextStartedActivity();
        assertEquals(ExplainTabActivity.class.getName(), explain.getComponent().getClassName());
        // After the switch the explain button carries unit 2's explain raw id, not unit 0's.
        assertEquals(R.raw.exam_gu_unit_explain00_02, explain.getIntExtra(Constant.EXTRA_EXPLAIN_RAW_ID, 0));
        ExplainTabActivity screen = Robolectric.buildActivity(ExplainTabActivity.class, explain).setup().get();
        // Building the screen from that intent checks that the id leads to non-empty text.
        assertTrue(((TextView) screen.findViewById(R.id.explain_content_tv)).getText().length() > 0);
    }
}
