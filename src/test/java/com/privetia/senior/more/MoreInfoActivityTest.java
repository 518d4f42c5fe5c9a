/*
 * Exercises the more-info page: where each row leads, the night-mode toggle, the update check,
 * dialogs and share buttons, the account rows following the saved login state on resume, and
 * moving the download folder to a second storage. CardDeviceContext is applied only to the move
 * test through Config. It makes the device report two external files folders, so the page offers
 * the move. setUp saves the data root both in Constant and in preferences before setAllPath, and
 * the move test compares against that value. Slow results are awaited by polling toast text, toast
 * count or the number of shown dialogs.
 */
package com.privetia.senior.more;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.privetia.senior.R;
import com.privetia.senior.StubSupport;
import com.privetia.senior.TestSupport;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class MoreInfoActivityTest {
    private Application app;
    private StubSupport stub;

    /** The host side of a device with a memory card: the app gets a files folder on each storage. */
    @Implements(className = ShadowContextImpl.CLASS_NAME, isInAndroidSdk = false)
    public static class CardDeviceContext extends ShadowContextImpl {
        @Implementation
        protected File[] getExternalFilesDirs(String type) {
            File card = new File(ShadowEnvironment.addExternalDir("card"),
                    "Android/data/com.privetia.senior/files/" + type);
            card.mkdirs();
            return new File[]{getExternalFilesDir(type), card};
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        stub = new StubSupport(app);
        // The data root as the program's start sets it.
        Constant.WORDS_DIR_PATH = CommonUtil.getPackageStorePath(app);
        PrefUtil.save_ROOT_PATH(app, Constant.WORDS_DIR_PATH);
        CommonUtil.setAllPath(app);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    /**
     * Clicks a row and returns the class name of the activity it started; getNextStartedActivity
     * also removes that intent, so each call sees only the start caused by its own click.
     */
    private static String opens(Activity screen, int row) {
        screen.findViewById(row).performClick();
        return shadowOf(screen).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void showsThePageAndEachRowWorks() throws Exception {
        MoreInfoActivity screen = Robolectric.setupActivity(MoreInfoActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.more_not_login_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.more_btn_zhuxiao).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.more_btn_exit).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.more_share_qq).getVisibility());
        // One storage only: nowhere to move the download folder to.
        assertEquals(View.GONE, screen.findViewById(R.id.more_move).getVisibility());

        assertEquals(LoginActivity.class.getName(), opens(screen, R.id.more_tv_login));
        assertEquals(RegisterActivity.class.getName(), opens(screen, R.id.more_tv_register));
        assertEquals(WXPayEntryActivity.class.getName(), opens(screen, R.id.more_my_points_layout));
        assertEquals(ModifyPwdActivity.class.getName(), opens(screen, R.id.more_modifypwd_layout));
        assertEquals(ChangjianQuestionActivity.class.getName(), opens(screen, R.id.more_feedback));
        assertEquals(AboutUsActivity.class.getName(), opens(screen, R.id.more_aboutus));

        // The style row toggles into night mode: the flag is saved, the row now offers day mode
        // and a setnight broadcast is sent, checked as the first broadcast of the test.
        screen.findViewById(R.id.more_style_layout).performClick();
        assertTrue(PrefUtil.get_IS_NIGHT(app));
        assertEquals("白天模式", text(screen.findViewById(R.id.more_style_tv)));
        assertEquals("setnight", shadowOf(app).getBroadcastIntents().get(0).getAction());

        // The checking toast appears during the click; the up-to-date toast replaces it later, so
        // only that one is polled.
        screen.findViewById(R.id.more_checkupdate).performClick();
        assertEquals("检查更新中...", ShadowToast.getTextOfLatestToast());
        StubSupport.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));

        screen.findViewById(R.id.more_ketangbang).performClick();
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ketangbang_gridview) != null);
        screen.findViewById(R.id.more_usetip).performClick();
        assertTrue(text(ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_tipmsg))
                .contains("教材点读"));

        // The weixin share click is only run, with nothing asserted; the QQ click must report the
        // not-installed toast.
        screen.findViewById(R.id.more_share_weixin).performClick();
        screen.findViewById(R.id.more_share_qq).performClick();
        assertEquals("分享失败：未安装手机QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theAccountRowsFollowTheLoginStateOnEachResume() {
        PrefUtil.saveUsername(app, "student06");
        PrefUtil.savePoints(app, 25);
        // The controller is kept so the page can be paused and resumed later in this test.
        ActivityController<MoreInfoActivity> controller = Robolectric.buildActivity(MoreInfoActivity.class).setup();
        MoreInfoActivity screen = controller.get();
        assertEquals(View.GONE, screen.findViewById(R.id.more_not_login_layout).getVisibility());
        assertEquals("student06", text(screen.findViewById(R.id.more_tv_username)));
        assertEquals("25", text(screen.findViewById(R.id.more_point_value_tv)));

        // Logging out through the confirm dialog clears the saved name and points and switches the
        // rows at once, without waiting for a resume.
        screen.findViewById(R.id.more_btn_zhuxiao).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_ok).performClick();
        assertNull(PrefUtil.getUsername(app));
        assertEquals(0, PrefUtil.getPoints(app));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.more_not_login_layout).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.more_btn_zhuxiao).getVisibility());

        // Logged in on the login screen, then back here.
        PrefUtil.saveUsername(app, "student07");
        PrefUtil.savePoints(app, 5);
        // The pause and resume cycle lets the page re-read preferences, after which it must show
        // student07 with 5 points and the logged-in rows.
        controller.pause().resume();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.more_logined_layout).getVisibility());
        assertEquals("student07", text(screen.findViewById(R.id.more_tv_username)));
        assertEquals("5", text(screen.findViewById(R.id.more_point_value_tv)));
    }

    /**
     * Notes how many dialogs were shown, clicks move and waits for one more, since the path list
     * appears after the click returns; the list view is taken from the newest dialog.
     */
    private static ListView choosePathList(MoreInfoActivity screen) throws InterruptedException {
        int before = ShadowDialog.getShownDialogs().size();
        screen.findViewById(R.id.more_move).performClick();
        StubSupport.waitFor(() -> ShadowDialog.getShownDialogs().size() > before);
        Dialog dialog = ShadowDialog.getLatestDialog();
        return (ListView) dialog.findViewById(R.id.commondialog_listview);
    }

    /**
     * Waits on the toast count instead of its text, because both choices end in the same move-done
     * toast and a text check could match the previous one.
     */
    private static void chooseAndWait(ListView list, int row) throws InterruptedException {
        int toasts = ShadowToast.shownToastCount();
        list.getAdapter().getView(row, null, list).performClick();
        StubSupport.waitFor(() -> ShadowToast.shownToastCount() > toasts);
        assertEquals("移动完成", ShadowToast.getTextOfLatestToast());
    }

    @Test
    @Config(shadows = CardDeviceContext.class)
    public void theDownloadFolderMovesToTheCard() throws Exception {
        String phone = Constant.WORDS_DIR_PATH;
        // A small lesson file under the books path, used to trace whether the move copies and
        // deletes.
        File lesson = new File(Constant.STORAGE_PATH_ROOT_PREFIX_BOOKS + "/0_1.mp3");
        lesson.getParentFile().mkdirs();
        Files.write(lesson.toPath(), "lesson".getBytes(StandardCharsets.UTF_8));

        MoreInfoActivity screen = Robolectric.setupActivity(MoreInfoActivity.class);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.more_move).getVisibility());
        // The new-marker shows until the path list is first opened; opening it clears the
        // IS_MOVE_NEW flag and hides the marker.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.more_move_iv_new).getVisibility());

        ListView list = choosePathList(screen);
        // With two storages the list has two rows: row 0 is the current phone root and row 1 the
        // card folder.
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(PrefUtil.get_IS_MOVE_NEW(app));
        assertEquals(View.GONE, screen.findViewById(R.id.more_move_iv_new).getVisibility());
        String card = (String) list.getAdapter().getItem(1);
        assertEquals(phone, list.getAdapter().getItem(0));

        // The folder in use, chosen again: nothing is copied or deleted.
        chooseAndWait(list, 0);
        assertTrue(lesson.exists());
        assertEquals(phone, PrefUtil.get_ROOT_PATH(app));

        // Choosing the card moves the file: the original is gone, STORAGE_PATH_ROOT_PREFIX_BOOKS
        // now starts with the card path, the content is intact, and both the saved root and
        // WORDS_DIR_PATH point at the card.
        chooseAndWait(choosePathList(screen), 1);
        assertFalse(lesson.exists());
        String moved = Constant.STORAGE_PATH_ROOT_PREFIX_BOOKS + "/0_1.mp3";
        assertTrue(moved.startsWith(card));
        assertEquals("lesson", new String(Files.readAllBytes(new File(moved).toPath()), StandardCharsets.UTF_8));
        assertEquals(card, PrefUtil.get_ROOT_PATH(app));
        assertEquals(card, Constant.WORDS_DIR_PATH);
    }
}
