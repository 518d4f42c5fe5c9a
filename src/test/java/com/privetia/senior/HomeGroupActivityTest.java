/*
 * Drives HomeGroupActivity under Robolectric against a loopback stub server that each test creates
 * in setUp and stops in tearDown. Tests start the screen through TestSupport.startHome, or through
 * Robolectric.buildActivity when the consent dialog must appear. They switch tabs by clicking the
 * bottom-bar layouts, then check views, preferences, files in storage, dialogs and started
 * intents. Answers from the stub come on background requests, so tests wait with
 * StubSupport.waitFor, which idles the main looper between checks. Several tests start the screen
 * twice, because some behaviour only appears from the second start on.
 */
package com.privetia.senior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.MyProgressDialog;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.explain.ExamExplainUnitActivity;
import com.privetia.senior.more.YinsishengmingActivity;
import com.privetia.senior.net.LoadDataManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeGroupActivityTest {
    /**
     * Bottom-bar layouts in tab order: index 0 to 3 matches the titles 教材点读, 高考专题复习, 工具 and 我的
     * checked in the tab test, so tab(home, 3) opens the 我的 tab.
     */
    private static final int[] BARS = {R.id.main_group_bottombar_layout01, R.id.main_group_bottombar_layout02,
            R.id.main_group_bottombar_layout03, R.id.main_group_bottombar_layout04};
    private Application app;
    private StubSupport stub;

    @Before
    public void setUp() throws Exception {
        // Static state is reset first. The stub is created after it and points the app at a fresh
        // loopback server and media folder.
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        stub = new StubSupport(app);
    }

    @After
    public void tearDown() {
        // StubSupport.stop leaves the http proxy properties on the closed port, so a request still
        // running from this test fails instead of going out.
        stub.stop();
    }

    /**
     * Each call is a new start of the activity. Tests that compare a first and a later start rely
     * on this.
     */
    private static HomeGroupActivity home() throws InterruptedException {
        return TestSupport.startHome().get();
    }

    private static void tab(Activity home, int index) {
        home.findViewById(BARS[index]).performClick();
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * Registers through the app's LoadDataManager with the password secret1, then credits points
     * in the stub's state file. credit() parses the existing user.<name>.points entry, so the
     * registration must come first: with no entry, Integer.parseInt(null) throws
     * NumberFormatException.
     */
    private void account(String user, int points) throws Exception {
        LoadDataManager.getInstance(app).getRegisterBean(user, "secret1");
        stub.credit(user, points);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void firstStartAsksConsentWhoseLinksOpenTheTexts() throws Exception {
        // Built directly and with the consent flag left unset, so the consent dialog shows on this
        // start.
        HomeGroupActivity home = Robolectric.buildActivity(HomeGroupActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        TextView msg = consent.findViewById(R.id.commondialog_tipmsg);
        List<String> titles = new ArrayList<>();
        // Each link text inside the consent message is touched in turn. The intent it starts is
        // built into YinsishengmingActivity, whose title shows which text opened, without the 《》
        // marks.
        for (String link : new String[]{"《隐私政策》", "《用户协议》"}) {
            TestSupport.touch(msg, link);
            Intent next = shadowOf(home).getNextStartedActivity();
            titles.add(text(Robolectric.buildActivity(YinsishengmingActivity.class, next).setup().get(), R.id.topbar_text));
        }
        assertEquals("[隐私政策, 用户协议]", titles.toString());

        // Refusing consent finishes the activity before a start is counted or a root path is
        // saved.
        consent.findViewById(R.id.commondialog_cancel).performClick();
        assertTrue(home.isFinishing());
        assertEquals(0, PrefUtil.get_CREATE_INTO_TIMES(app));
        assertNull(PrefUtil.get_ROOT_PATH(app));

        // Starting through home() leaves the consent flag false and shows the first tab's title. A
        // further start must show no new dialog, which the unchanged count of shown dialogs
        // proves.
        home = home();
        assertFalse(PrefUtil.get_IS_SHOW_YINSI_SHENGMING(app));
        assertEquals("教材点读", text(home, R.id.topbar_text));
        int shown = ShadowDialog.getShownDialogs().size();
        home = home();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
        assertEquals("教材点读", text(home, R.id.topbar_text));
    }

    @Test
    public void theStartSavesTheRootCopiesTheDatabasesAndMovesAnOldLayoutFirst() throws Exception {
        // With the consent flag already false, the start goes on without the dialog.
        PrefUtil.save_IS_SHOW_YINSI_SHENGMING(app, false);
        ActivityController<HomeGroupActivity> first = Robolectric.buildActivity(HomeGroupActivity.class).setup();
        // On the first start only the start layout shows, and the content container is still
        // empty.
        assertEquals(View.VISIBLE, first.get().findViewById(R.id.base_start_layout).getVisibility());
        assertEquals(0, ((LinearLayout) first.get().findViewById(R.id.lay_contant)).getChildCount());
        first.pause().stop().destroy();
        String root = CommonUtil.getPackageStorePath(app);
        assertEquals(root, PrefUtil.get_ROOT_PATH(app));
        // File.length() is 0 for a missing file, so a length above 0 proves that each database
        // exists and is not empty.
        for (String db : new String[]{"chinese_senior1_9_02.db", ".db_demoapp_senior/downloaded.db", "zidian.db3",
                "idiom_db.db", "guwenquery.db", "query_history.db"}) {
            assertTrue(db, new File(root, db).length() > 0);
        }

        File old = new File(Environment.getExternalStorageDirectory(), "example_gzyw");
        assertTrue(new File(old, "record").mkdirs());
        Files.writeString(new File(old, "record/r1.amr").toPath(), "voice");
        Files.writeString(new File(old, "_books0_1").toPath(), "lesson");
        // Saving the old folder as ROOT_PATH is what makes the next start treat it as a layout to
        // move.
        PrefUtil.save_ROOT_PATH(app, old.getPath());
        HomeGroupActivity home = home();
        // Moving the old layout shows a MyProgressDialog, after which the root path is the package
        // store path again.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MyProgressDialog);
        assertEquals(root, PrefUtil.get_ROOT_PATH(app));
        assertEquals("lesson", Files.readString(new File(root, "_books0_1").toPath()));
        assertEquals("voice", Files.readString(new File(root, "record/r1.amr").toPath()));
        // The old copy is gone, so the files were moved, not copied.
        assertFalse(new File(old, "_books0_1").exists());
        assertEquals(1, ((LinearLayout) home.findViewById(R.id.lay_contant)).getChildCount());
    }

    @Test
    public void eachTabShowsItsPageAndTitleAndToolsHideTheTopBar() throws Exception {
        HomeGroupActivity home = home();
        String[] titles = {"教材点读", "高考专题复习", "工具", "我的"};
        int[] pages = {R.id.group_main_gridview, R.id.group_exam_gridview01, R.id.search_edit, R.id.more_checkupdate};
        int[] labels = {R.id.main_group_bottombar_tv01, R.id.main_group_bottombar_tv02,
                R.id.main_group_bottombar_tv03, R.id.main_group_bottombar_tv04};
        LinearLayout container = home.findViewById(R.id.lay_contant);
        // Order 1, 2, 3, 0 leaves the start tab first and then comes back to it, so every tab, the
        // first included, is reached by a switch.
        for (int i : new int[]{1, 2, 3, 0}) {
            tab(home, i);
            assertEquals(titles[i], text(home, R.id.topbar_text));
            // Exactly one child: a switch replaces the page in lay_contant instead of adding to
            // it.
            assertEquals(1, container.getChildCount());
            assertNotNull(container.findViewById(pages[i]));
            // Only the tools tab (index 2) hides the top bar.
            assertEquals(i == 2 ? View.GONE : View.VISIBLE, home.findViewById(R.id.topbar_layout).getVisibility());
            // Only the current tab's label takes the selected colour; the other three keep the
            // normal one.
            for (int j = 0; j < 4; j++) {
                assertEquals(app.getColor(j == i ? R.color.bottom_bar_text_color_select : R.color.bottom_bar_text_color_normal),
                        ((TextView) home.findViewById(labels[j])).getCurrentTextColor());
            }
        }
    }

    /**
     * Both balances start at 50 with 10 points recorded as a failed spend. The start sends the
     * spend again: local points become 50 − 10 = 40, the failed counter drops to 0, the stub's
     * state file reads 40, and the 我的 tab shows 40.
     */
    @Test
    public void aFailedSpendIsSentAgainAndTheBalanceFollowsTheServer() throws Exception {
        account("student11", 50);
        PrefUtil.saveUsername(app, "student11");
        PrefUtil.savePoints(app, 50);
        PrefUtil.savePOINT_SPEND_FAILED(app, 10);
        HomeGroupActivity home = home();
        StubSupport.waitFor(() -> PrefUtil.getPoints(app) == 40);
        assertEquals(0, PrefUtil.getPOINT_SPEND_FAILED(app));
        assertEquals("40", stub.state().getProperty("user.student11.points"));
        tab(home, 3);
        assertEquals("40", text(home, R.id.more_point_value_tv));
    }

    @Test
    public void loggedOutWithSavedCredentialsTheAppLogsInByItself() throws Exception {
        account("student12", 30);
        // Left in the data folder by an earlier login.
        Constant.WORDS_DIR_PATH = CommonUtil.getPackageStorePath(app);
        CommonUtil.setAllPath(app);
        // No username is in the preferences, so the saved credentials are the only way in. The
        // start logs in with them and then loads the 30 credited points from the stub.
        CommonUtil.saveUserInfoToFile("student12", "secret1");
        HomeGroupActivity home = home();
        StubSupport.waitFor(() -> "student12".equals(PrefUtil.getUsername(app)));
        assertEquals(30, PrefUtil.getPoints(app));
        tab(home, 3);
        assertEquals("student12", text(home, R.id.more_tv_username));
    }

    @Test
    public void afterALogoutNoLoginWithAnEmptyNameIsTried() throws Exception {
        PrefUtil.saveUsername(app, "student13");
        HomeGroupActivity home = home();
        tab(home, 3);
        home.findViewById(R.id.more_btn_exit).performClick();
        // Confirming logout clears the saved name in the credentials file to an empty string.
        ShadowDialog.getLatestDialog().findViewById(R.id.commondialog_ok).performClick();
        assertEquals("", CommonUtil.loadUserInfoFromFile()[0]);

        // A server that only notes what is asked of it.
        List<String> asked = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free loopback port, and every path answers 404 with no
        // body.
        HttpServer recorder = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        recorder.createContext("/", ex -> {
            asked.add(ex.getRequestURI().getPath());
            ex.sendResponseHeaders(404, -1);
            ex.close();
        });
        recorder.start();
        PrefUtil.save_URL_IP_USE(app, "http://127.0.0.1:" + recorder.getAddress().getPort());
        System.setProperty("http.proxyPort", "" + recorder.getAddress().getPort());
        try {
            home();
            StubSupport.waitFor(() -> asked.contains("/example_gzyw/api/version"));
            // The 300 ms sleep gives any further request time to arrive. The assertion then proves
            // that the version check was the only request, with no login tried for the empty name.
            Thread.sleep(300);
            assertEquals("[/example_gzyw/api/version]", asked.toString());
        } finally {
            // Stopped in finally so that a failed assertion does not leave the port bound.
            recorder.stop(0);
        }
    }

    @Test
    public void aNewerVersionIsMarkedOnTheMyTab() throws Exception {
        // The second line, 2.1, is the version name that appears in the offer text.
        Files.writeString(stub.media.resolve("version.txt"), "21\n2.1\n修正若干问题\n");
        HomeGroupActivity home = home();
        StubSupport.waitFor(() -> HomeGroupActivity.isHaveNewVersion);
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) offer.findViewById(R.id.commondialog_tipmsg)).getText().toString().contains("发现新版本 2.1"));
        // Declining the offer still leaves the new-version tip showing on the 我的 tab.
        offer.findViewById(R.id.commondialog_cancel).performClick();
        tab(home, 3);
        assertEquals(View.VISIBLE, home.findViewById(R.id.more_checkupdate_newtip).getVisibility());
    }

    private static Dialog back(Activity home) {
        // Sends only the ACTION_DOWN of the back key. The exit dialog must already be showing
        // afterwards.
        home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        return exit;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backAsksBeforeClosingAndOffersRatingByTheRule() throws Exception {
        HomeGroupActivity home = home();
        Dialog exit = back(home);
        // On a fresh install the exit dialog has no top title, so no rating is offered.
        assertEquals(View.GONE, exit.findViewById(R.id.commondialog_top_title).getVisibility());
        exit.findViewById(R.id.commondialog_cancel).performClick();
        assertFalse(home.isFinishing());

        PrefUtil.savePoints(app, 10);
        Calendar calendar = Calendar.getInstance();
        // With 10 points, the stored day is set 21 below today's value on the code's scale of day
        // of month + month × 30. For example, on 15 March (MONTH = 2) today counts 15 + 60 = 75
        // and 54 is stored. With these values the exit dialog shows its rating title.
        PrefUtil.save_CLICK_EXIT_DIALOG_MONTH(app, calendar.get(Calendar.DAY_OF_MONTH) + calendar.get(Calendar.MONTH) * 30 - 21);
        exit = back(home);
        assertEquals(View.VISIBLE, exit.findViewById(R.id.commondialog_top_title).getVisibility());
        TestSupport.touch(exit.findViewById(R.id.commondialog_tipmsg), "五星好评");
        // Touching 五星好评 opens the store page but leaves IS_CLICK_FEEDBACK_DIALOG false.
        assertFalse(PrefUtil.get_IS_CLICK_FEEDBACK_DIALOG(app));
        assertEquals("market://details?id=com.privetia.senior", shadowOf(home).getNextStartedActivity().getDataString());
        Button ok = exit.findViewById(R.id.commondialog_ok);
        assertEquals("直接退出", ok.getText().toString());
        ok.performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void nightModeFromTheMyTabRestylesTheTopBarAndShowsTheOverlay() throws Exception {
        HomeGroupActivity home = home();
        tab(home, 3);
        View topbar = home.findViewById(R.id.topbar_layout);
        View overlay = home.findViewById(R.id.base_iv_night);
        home.findViewById(R.id.more_style_layout).performClick();
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The bar's background must be a ColorDrawable, otherwise the cast fails.
        assertEquals(app.getColor(R.color.dark_topbar_color), ((ColorDrawable) topbar.getBackground()).getColor());
        assertTitleReads(home);
        assertEquals("白天模式", text(home, R.id.more_style_tv));
        home.findViewById(R.id.more_style_layout).performClick();
        assertEquals(View.GONE, overlay.getVisibility());
        assertEquals(app.getColor(R.color.white), ((ColorDrawable) topbar.getBackground()).getColor());
        assertTitleReads(home);
    }

    /** The title stands out from the bar behind it: a contrast of 3:1 at least. */
    private static void assertTitleReads(Activity home) {
        int bar = ((ColorDrawable) home.findViewById(R.id.topbar_layout).getBackground()).getColor();
        int title = ((TextView) home.findViewById(R.id.topbar_text)).getCurrentTextColor();
        // ColorUtils.calculateContrast gives a ratio from 1 to 21 and throws if the background
        // colour is not fully opaque.
        assertTrue(ColorUtils.calculateContrast(title, bar) >= 3);
    }

    @Test
    public void theKetangbangIconShowsForARealAccountFromTheSecondStart() throws Exception {
        PrefUtil.saveUsername(app, "student14");
        ActivityController<HomeGroupActivity> first = TestSupport.startHome();
        // With a username set, the first start still hides the icon.
        assertEquals(View.INVISIBLE, first.get().findViewById(R.id.topbar_right_iv).getVisibility());
        first.pause().stop().destroy();
        HomeGroupActivity home = home();
        View icon = home.findViewById(R.id.topbar_right_iv);
        assertEquals(View.VISIBLE, icon.getVisibility());
        icon.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ketangbang_gridview));
        // The test01 name counts as no real account, so the next start hides the icon again.
        PrefUtil.saveUsername(app, "test01");
        assertEquals(View.INVISIBLE, home().findViewById(R.id.topbar_right_iv).getVisibility());
    }

    private static TextView examItem(Activity home, int grid, int position, boolean click) {
        GridView view = home.findViewById(grid);
        // Asks the adapter for a new row with no view to reuse, so the colour comes from the
        // adapter's state and not from a child already on screen.
        View row = view.getAdapter().getView(position, null, view);
        if (click) {
            row.performClick();
        }
        return row.findViewById(R.id.item_textview);
    }

    @Test
    public void theClickedExamItemStaysHighlightedAcrossTabsAndStarts() throws Exception {
        int blue = app.getColor(R.color.common_blue_color);
        ActivityController<HomeGroupActivity> controller = TestSupport.startHome();
        HomeGroupActivity home = controller.get();
        tab(home, 1);
        // Clicking exam row 1 starts ExamExplainUnitActivity.
        examItem(home, R.id.group_exam_gridview01, 1, true);
        assertEquals(ExamExplainUnitActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        tab(home, 0);
        tab(home, 1);
        // After switching away and back, the clicked row is still blue and its neighbour is not.
        assertEquals(blue, examItem(home, R.id.group_exam_gridview01, 1, false).getCurrentTextColor());
        assertTrue(blue != examItem(home, R.id.group_exam_gridview01, 0, false).getCurrentTextColor());

        // Back from the opened screen (twice: the view skips its first onResume) the rows are bound again.
        GridView grid = home.findViewById(R.id.group_exam_gridview03);
        for (int position : new int[]{4, 5}) {
            // The looper is idled before each click so the grid has laid out its children and
            // getChildAt finds them.
            shadowOf(Looper.getMainLooper()).idle();
            grid.getChildAt(position).performClick();
            controller.pause().resume();
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last clicked row, position 5, is checked as blue after the grid is bound again.
        assertEquals(blue, ((TextView) grid.getChildAt(5).findViewById(R.id.item_textview)).getCurrentTextColor());
        controller.pause().stop().destroy();
        home = home();
        tab(home, 1);
        // After a new start, row 5 of grid 03 is still blue and row 1 of grid 01 is not. One
        // highlight is kept across grids and across starts.
        assertEquals(blue, examItem(home, R.id.group_exam_gridview03, 5, false).getCurrentTextColor());
        assertTrue(blue != examItem(home, R.id.group_exam_gridview01, 1, false).getCurrentTextColor());
    }
}
