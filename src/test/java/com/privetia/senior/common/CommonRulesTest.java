/*
 * Exercises shared helpers on a bare Activity: the agreement screen, CommonUtil's free-trial rule
 * and the PrefUtil mapping of text-size choices. It also checks when the exit dialog offers a
 * rating, which depends on the points balance, a stored day number and a feedback flag.
 */
package com.privetia.senior.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.privetia.senior.R;
import com.privetia.senior.TestSupport;
import com.privetia.senior.more.YinsishengmingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {
    private Activity activity;

    @Before
    public void setUp() {
        TestSupport.resetStatics();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void agreementsShowTheirTexts() {
        // Each row holds a title, a raw resource id written as a string, and a phrase the shown
        // text must contain. The id is parsed back to an int for the bundle.
        String[][] agreements = {{"用户协议", "" + R.raw.yonghu_xieyi, "学币用于下载课件"},
                {"隐私政策", "" + R.raw.yinsi_shengming, "我们收集的信息"}};
        for (String[] agreement : agreements) {
            Bundle bundle = new Bundle();
            bundle.putString(Constant.EXTRA_UNIT_NAME, agreement[0]);
            bundle.putInt(Constant.EXTRA_EXPLAIN_RAW_ID, Integer.parseInt(agreement[1]));
            YinsishengmingActivity screen = Robolectric.buildActivity(YinsishengmingActivity.class,
                    new android.content.Intent().putExtras(bundle)).setup().get();
            assertEquals(agreement[0], ((TextView) screen.findViewById(R.id.topbar_text)).getText().toString());
            assertTrue(((TextView) screen.findViewById(R.id.explain_content_tv)).getText().toString().contains(agreement[2]));
            // The back button in the top bar must finish the screen.
            screen.findViewById(R.id.topbar_back).performClick();
            assertTrue(screen.isFinishing());
        }
    }

    @Test
    public void onlyTheFirstTwoUnitsAreFreeToTry() {
        // Here only the first argument changes the result: 0 and 1 are free to try and 2 is not,
        // whatever the other two values are.
        assertTrue(CommonUtil.isHuaweiTryUse(0, 3, 300));
        assertTrue(CommonUtil.isHuaweiTryUse(1, 0, 0));
        assertFalse(CommonUtil.isHuaweiTryUse(2, 0, 0));
    }

    @Test
    public void playTextSizeMapsTheSavedChoice() {
        // With no choice saved, the size is 15.
        assertEquals(15, PrefUtil.get_PLAY_TEXT_SIZE(activity));
        // Choices 0 to 3 map to 13, 15, 17 and 20, and choice 4 gives 15 again.
        int[] sizes = {13, 15, 17, 20, 15};
        for (int choice = 0; choice < sizes.length; choice++) {
            PrefUtil.save_PLAY_TEXT_SIZE(activity, choice);
            assertEquals(sizes[choice], PrefUtil.get_PLAY_TEXT_SIZE(activity));
        }
    }

    /**
     * The dialog offers a rating when its top title is visible. The OK button then reads "直接退出"
     * instead of "退出".
     */
    private boolean exitDialogOffersRating() {
        new BuilderDialog(activity) {
            @Override
            public void positiveDo(Dialog dialog) {
            }
        }.showExitDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean offered = dialog.findViewById(R.id.commondialog_top_title).getVisibility() == View.VISIBLE;
        assertEquals(offered ? "直接退出" : "退出", ((Button) dialog.findViewById(R.id.commondialog_ok)).getText().toString());
        dialog.dismiss();
        return offered;
    }

    @Test
    public void exitDialogOffersRatingOnceAMonthToAccountsWithPoints() {
        // With no points, no rating is offered.
        assertFalse(exitDialogOffersRating());
        PrefUtil.savePoints(activity, 10);
        Calendar calendar = Calendar.getInstance();
        // Counts months as 30 days: 5 March gives 5 + 2 * 30 = 65.
        int today = calendar.get(Calendar.DAY_OF_MONTH) + calendar.get(Calendar.MONTH) * 30;
        // A stored day 21 days back leads to an offer, and showing it stores today, so an
        // immediate second dialog offers nothing.
        PrefUtil.save_CLICK_EXIT_DIALOG_MONTH(activity, today - 21);
        assertTrue(exitDialogOffersRating());
        assertEquals(today, PrefUtil.get_CLICK_EXIT_DIALOG_MONTH(activity));
        assertFalse(exitDialogOffersRating());
        // A gap of 20 days is not enough for an offer.
        PrefUtil.save_CLICK_EXIT_DIALOG_MONTH(activity, today - 20);
        assertFalse(exitDialogOffersRating());
        // A stored day in the future, with the feedback flag false, also gives no offer.
        PrefUtil.save_CLICK_EXIT_DIALOG_MONTH(activity, today + 21);
        PrefUtil.save_IS_CLICK_FEEDBACK_DIALOG(activity, false);
        assertFalse(exitDialogOffersRating());
    }
}
