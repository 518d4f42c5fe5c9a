/*
 * Opens the text-only lesson screen under Robolectric with one fixed lesson bundle and checks what
 * it shows: the practice label, the rows read from the book raw resource with their notes, the
 * notes toggle in the top bar, the font-size dialog that saves to PrefUtil and redraws rows, and
 * the explain button that starts ExplainTabActivity. Each case builds its own activity from
 * lesson(), so the only state shared between cases is the app's statics, which setUp clears before
 * every test.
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
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.privetia.senior.R;
import com.privetia.senior.StubSupport;
import com.privetia.senior.TestSupport;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.explain.ExplainTabActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class OnlyTextActivityTest {

    @Before
    public void setUp() {
        TestSupport.resetStatics();
    }

    /**
     * Builds the extras the screen reads: term 100, unit 1, the name shown in the top bar, and the
     * explain and book raw ids; only the practice flag varies between cases, and it decides
     * whether the practice word is laid out.
     */
    private static Bundle lesson(boolean practice) {
        Bundle bundle = new Bundle();
        bundle.putInt(Constant.EXTRA_TERM_INDEX, 100);
        bundle.putInt(Constant.EXTRA_UNIT_INDEX, 1);
        bundle.putString(Constant.EXTRA_UNIT_NAME, "相信未来_02");
        bundle.putInt(Constant.EXTRA_EXPLAIN_RAW_ID, R.raw.sjb_unit_explain00_01);
        bundle.putBoolean(Constant.EXTRA_HAVE_PRACTICE, practice);
        bundle.putInt(Constant.EXTRA_WORD_RAW_ID, R.raw.sjb_unit_book00_01);
        return bundle;
    }

    @Test
    public void theWordPracticeShowsOnlyWithItsButton() {
        for (boolean practice : new boolean[]{true, false}) {
            // Each pass builds a new activity, so the screen from the true pass cannot affect the
            // false pass.
            OnlyTextActivity screen = Robolectric.buildActivity(OnlyTextActivity.class, new Intent().putExtras(lesson(practice))).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View button = screen.findViewById(R.id.play_practice);
            // The label is taken as child 1 of the button's parent, so this depends on the layout
            // keeping 练习 at that index.
            View word = ((ViewGroup) button.getParent()).getChildAt(1);
            assertEquals("练习", ((TextView) word).getText().toString());
            // Visibility is judged by a non-zero laid-out size rather than by getVisibility, so a
            // GONE view and a zero-size placement both count as hidden.
            assertEquals(practice, word.getWidth() > 0 && word.getHeight() > 0);
        }
    }

    @Test
    public void showsTheTextWithNotesThatToggleAndResize() throws Exception {
        OnlyTextActivity screen = Robolectric.buildActivity(OnlyTextActivity.class, new Intent().putExtras(lesson(true))).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.play_listview_only_text);
        // The adapter is set some time after setup returns, so the test polls until it exists
        // before reading any row.
        StubSupport.waitFor(() -> list.getAdapter() != null);
        assertEquals("相信未来_02", ((TextView) screen.findViewById(R.id.topbar_text)).getText().toString());
        // getView with a null convert view builds a fresh row from the adapter's current state,
        // which is why the same call after the toggle shows the new note visibility.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("当蜘蛛网无情地查封了我的炉台。", ((TextView) row.findViewById(R.id.item_textview_english)).getText().toString());
        TextView notes = (TextView) row.findViewById(R.id.item_textview_explain);
        assertEquals("[注解]：查封：封闭。", notes.getText().toString());
        assertEquals(View.VISIBLE, notes.getVisibility());

        TextView toggle = (TextView) screen.findViewById(R.id.topbar_right_tv_shouorhidder);
        assertEquals(View.VISIBLE, toggle.getVisibility());
        assertEquals("隐藏注解", toggle.getText().toString());
        toggle.performClick();
        assertEquals("显示注解", toggle.getText().toString());
        row = list.getAdapter().getView(1, null, list);
        assertEquals(View.GONE, row.findViewById(R.id.item_textview_explain).getVisibility());

        // The saved size (15 by default) is checked; choosing the largest saves it and redraws.
        screen.findViewById(R.id.play_set).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((RadioButton) dialog.findViewById(R.id.playdialog_size02)).isChecked());
        ((RadioButton) dialog.findViewById(R.id.playdialog_size04)).setChecked(true);
        dialog.findViewById(R.id.playdialog_ok).performClick();
        // Choosing size04 saves 20.
        assertEquals(20, PrefUtil.get_PLAY_TEXT_SIZE(screen));
        row = list.getAdapter().getView(1, null, list);
        float px = ((TextView) row.findViewById(R.id.item_textview_english)).getTextSize();
        // The saved size is applied in scaled units: the expected pixels are 20 times
        // scaledDensity, so for example a scaledDensity of 2.0 gives 40 px.
        assertEquals(20 * screen.getResources().getDisplayMetrics().scaledDensity, px, 0.01);

        screen.findViewById(R.id.play_explain).performClick();
        // getNextStartedActivity returns the intent the shadow activity recorded, which here can
        // only be the start caused by the explain click.
        Intent explain = shadowOf(screen).getNextStartedActivity();
        assertEquals(ExplainTabActivity.class.getName(), explain.getComponent().getClassName());
        assertEquals(R.raw.sjb_unit_explain00_01, explain.getIntExtra(Constant.EXTRA_EXPLAIN_RAW_ID, 0));
        // Opening the explanation leaves the practice button visible on this screen.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.play_practice).getVisibility());
    }
}
