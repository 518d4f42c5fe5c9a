/*
 * Each test resets statics, starts a stub server, then starts HomeGroupActivity, usually switching
 * to its fourth tab. Clicks go through home.findViewById. A screen opened from the tab is rebuilt
 * from the recorded next-started intent and driven directly. Server answers arrive on background
 * requests, so helpers wait for a toast or dialog text while idling the main looper. After an
 * opened screen is done, controller.pause().resume() runs before the tab's views are checked
 * again, as the login and register flows expect.
 */
package com.privetia.senior;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.more.AboutUsActivity;
import com.privetia.senior.more.ChangjianQuestionActivity;
import com.privetia.senior.more.LoginActivity;
import com.privetia.senior.more.ModifyPwdActivity;
import com.privetia.senior.more.RegisterActivity;
import com.privetia.senior.net.LoadDataManager;
import com.privetia.senior.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The 我的 tab of the started program, against the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class MoreInfoViewTest {
    private Application app;
    private StubSupport stub;
    /**
     * Kept so that tests can pause and resume the same activity after an opened screen is done.
     */
    private ActivityController<HomeGroupActivity> controller;
    private HomeGroupActivity home;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        stub = new StubSupport(app);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private void startOnTheTab() throws InterruptedException {
        controller = TestSupport.startHome();
        home = controller.get();
        click(R.id.main_group_bottombar_layout04);
    }

    /**
     * Looks only inside lay_contant, so an id resolves within the page that currently fills the
     * content area.
     */
    private View tab(int id) {
        return home.findViewById(R.id.lay_contant).findViewById(id);
    }

    private String text(int id) {
        return ((TextView) tab(id)).getText().toString();
    }

    private void click(int id) {
        home.findViewById(id).performClick();
    }

    /**
     * Fails unless the next started intent names the expected class. It then builds that activity
     * from the intent itself, so its extras reach the screen.
     */
    private <T extends Activity> T opened(Class<T> screen) {
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void fill(Activity screen, int id, String value) {
        ((EditText) screen.findViewById(id)).setText(value);
    }

    /**
     * Waits for the latest toast to equal the text. If an earlier toast with the same text is
     * still the latest, the wait ends at once.
     */
    private static void pressAndWaitForToast(Activity screen, int id, String toast) throws InterruptedException {
        screen.findViewById(id).performClick();
        StubSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Dialog dialogSaying(String part) throws InterruptedException {
        StubSupport.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // A dialog that is gone, hidden or without a tipmsg view counts as no match, and
            // polling goes on.
            TextView msg = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.commondialog_tipmsg);
            return msg != null && msg.getText().toString().contains(part);
        });
        return ShadowDialog.getLatestDialog();
    }

    private void logIn(String user, String pwd, String toast) throws InterruptedException {
        click(R.id.more_tv_login);
        LoginActivity login = opened(LoginActivity.class);
        fill(login, R.id.login_username_et, user);
        fill(login, R.id.login_pwd_et, pwd);
        pressAndWaitForToast(login, R.id.login_btn, toast);
        // The pause and resume after the login screen lets the tab show the new login state before
        // the next check.
        controller.pause().resume();
    }

    @Test
    public void aNewUserRegistersLogsOutLogsInAndSeesTheBalance() throws Exception {
        startOnTheTab();
        // When logged out, the login prompt shows while the exit button and the ketangbang row
        // stay gone.
        assertEquals(View.VISIBLE, tab(R.id.more_not_login_layout).getVisibility());
        assertEquals(View.GONE, tab(R.id.more_btn_exit).getVisibility());
        assertEquals(View.GONE, tab(R.id.more_ketangbang).getVisibility());

        click(R.id.more_tv_register);
        RegisterActivity register = opened(RegisterActivity.class);
        fill(register, R.id.register_username_et, "newcomer");
        fill(register, R.id.register_pwd_et, "secret1");
        fill(register, R.id.register_pwd_again_et, "secret1");
        pressAndWaitForToast(register, R.id.register_btn, "注册成功");
        controller.pause().resume();
        assertEquals(View.GONE, tab(R.id.more_not_login_layout).getVisibility());
        assertEquals("newcomer", text(R.id.more_tv_username));
        // A new account shows a balance of 0.
        assertEquals("0", text(R.id.more_point_value_tv));

        click(R.id.more_btn_exit);
        dialogSaying("确定要退出登录吗").findViewById(R.id.commondialog_ok).performClick();
        assertEquals(View.VISIBLE, tab(R.id.more_not_login_layout).getVisibility());
        assertEquals(View.GONE, tab(R.id.more_logined_layout).getVisibility());
        assertEquals("", CommonUtil.loadUserInfoFromFile()[0]);

        // Credit only after registering: credit() needs the user's points entry that registration
        // creates in the stub's state file.
        stub.credit("newcomer", 30);
        logIn("newcomer", "secret1", "登录成功");
        assertEquals("newcomer", text(R.id.more_tv_username));
        assertEquals("30", text(R.id.more_point_value_tv));
        assertEquals(View.VISIBLE, tab(R.id.more_btn_exit).getVisibility());
    }

    @Test
    public void destroyingTheAccountTakesTwoConfirmationsAndItsLoginIsRefused() throws Exception {
        LoadDataManager.getInstance(app).getRegisterBean("leaver", "secret1");
        PrefUtil.saveUsername(app, "leaver");
        startOnTheTab();
        click(R.id.more_destory_zhanghao_tv);
        dialogSaying("确定要注销该帐号吗").findViewById(R.id.commondialog_ok).performClick();
        // The first confirmation alone keeps the user logged in. Only the second one logs out.
        assertEquals("leaver", PrefUtil.getUsername(app));
        dialogSaying("注销后，销毁的数据将无法恢复").findViewById(R.id.commondialog_ok).performClick();
        assertEquals(View.VISIBLE, tab(R.id.more_not_login_layout).getVisibility());
        assertEquals(View.GONE, tab(R.id.more_destory_zhanghao_tv).getVisibility());

        // The stub refuses the destroyed account, and the tab stays logged out.
        logIn("leaver", "secret1", "该帐号已注销，无法登录");
        assertEquals(View.VISIBLE, tab(R.id.more_not_login_layout).getVisibility());

        // A later start reads the destroyed account back from its file.
        TestSupport.resetStatics();
        // The statics are reset, yet the refusal still comes, read back from the account's file.
        startOnTheTab();
        logIn("leaver", "secret1", "该帐号已注销，无法登录");
    }

    @Test
    public void rowsOpenMyPointsModifyPasswordFeedbackAndAboutUs() throws Exception {
        startOnTheTab();
        click(R.id.more_my_points_layout);
        assertEquals("登录后可查看和充值学币",
                ((TextView) opened(WXPayEntryActivity.class).findViewById(R.id.points_value_tv)).getText().toString());
        click(R.id.more_modifypwd_layout);
        assertTrue(opened(ModifyPwdActivity.class).findViewById(R.id.modify_btn).isShown());
        click(R.id.more_feedback);
        assertTrue(opened(ChangjianQuestionActivity.class).findViewById(R.id.feedback_send_btn).isShown());
        click(R.id.more_aboutus);
        assertEquals("高中语文课堂",
                ((TextView) opened(AboutUsActivity.class).findViewById(R.id.about_name_tv)).getText().toString());
    }

    @Test
    public void theStyleRowTogglesNightMode() throws Exception {
        startOnTheTab();
        assertEquals("夜间模式", text(R.id.more_style_tv));
        click(R.id.more_style_layout);
        // Each click flips IS_NIGHT, and the label shows the mode the next click would switch to.
        assertTrue(PrefUtil.get_IS_NIGHT(app));
        assertEquals("白天模式", text(R.id.more_style_tv));
        assertEquals(View.VISIBLE, home.findViewById(R.id.base_iv_night).getVisibility());
        click(R.id.more_style_layout);
        assertFalse(PrefUtil.get_IS_NIGHT(app));
        assertEquals("夜间模式", text(R.id.more_style_tv));
        assertEquals(View.GONE, home.findViewById(R.id.base_iv_night).getVisibility());
    }

    @Test
    public void aNewerVersionIsOfferedAtTheStartMarkedNewAndOfferedAgainOnCheck() throws Exception {
        Files.write(stub.media.resolve("version.txt"), "21\n2.1\n新增课文朗读".getBytes(StandardCharsets.UTF_8));
        controller = TestSupport.startHome();
        home = controller.get();
        // The notes after the version name come after a line break in the offer text.
        Dialog offered = dialogSaying("发现新版本 2.1\n新增课文朗读");
        assertTrue(HomeGroupActivity.isHaveNewVersion);
        offered.findViewById(R.id.commondialog_cancel).performClick();
        click(R.id.main_group_bottombar_layout04);
        assertEquals(View.VISIBLE, tab(R.id.more_checkupdate_newtip).getVisibility());

        click(R.id.more_checkupdate);
        // The checking toast is there at once, before any answer arrives.
        assertEquals("检查更新中...", ShadowToast.getTextOfLatestToast());
        // Waits for a new dialog, so the next match cannot be the one just declined, whose message
        // holds the same text.
        StubSupport.waitFor(() -> ShadowDialog.getLatestDialog() != offered);
        dialogSaying("发现新版本 2.1").findViewById(R.id.commondialog_ok).performClick();
        assertEquals("market://details?id=com.privetia.senior",
                shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void withNoNewerVersionTheCheckSaysSoAndWithNoServerItSaysTheNetworkFailed() throws Exception {
        startOnTheTab();
        Dialog latest = ShadowDialog.getLatestDialog();
        // Without a newer version, the flag stays false and the tip stays invisible.
        assertFalse(HomeGroupActivity.isHaveNewVersion);
        assertEquals(View.INVISIBLE, tab(R.id.more_checkupdate_newtip).getVisibility());
        click(R.id.more_checkupdate);
        StubSupport.waitFor(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // With the stub stopped, the proxy still points at its closed port, so the check fails
        // with the network message.
        stub.stop();
        click(R.id.more_checkupdate);
        StubSupport.waitFor(() -> "检查更新失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()));
        // Neither check opened a dialog: the latest one is still the one from the start.
        assertEquals(latest, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shareRowsHandAWebpageToTheWeChatSdk() throws Exception {
        startOnTheTab();
        click(R.id.more_share_weixin);
        click(R.id.more_share_friend);
        // WeChat is absent here: the real SDK refuses each request (its log says so) and the tab stays.
        long sent = ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(log -> log.msg.startsWith("sendReq")).count();
        // One sendReq log line per share row, so both requests reached the SDK.
        assertEquals(2, sent);
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertTrue(tab(R.id.more_share_friend).isShown());
    }

    @Test
    public void ketangbangShowsForAUserFromTheSecondStartAndCloses() throws Exception {
        PrefUtil.saveUsername(app, "reader");
        // A start count of 1 makes this first start here count as a second start, so the
        // ketangbang row shows.
        PrefUtil.save_CREATE_INTO_TIMES(app, 1);
        startOnTheTab();
        click(R.id.more_ketangbang);
        Dialog board = ShadowDialog.getLatestDialog();
        assertTrue(board.isShowing());
        android.widget.GridView grid = board.findViewById(R.id.dialog_ketangbang_gridview);
        // The board lists exactly as many entries as the ketangbang_items string array has.
        assertEquals(app.getResources().getStringArray(R.array.ketangbang_items).length, grid.getAdapter().getCount());
        board.findViewById(R.id.commondialog_ok).performClick();
        assertFalse(board.isShowing());
    }
}
