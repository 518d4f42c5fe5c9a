/*
 * Drives the registration, password-change, feedback and about screens under Robolectric against a
 * local stub, alongside direct calls on the LoadDataManager singleton. Screen tests type into
 * EditText fields, click a button and wait for an exact toast text. They then check preferences,
 * the user-info file read by CommonUtil.loadUserInfoFromFile and the stub's recorded state. setUp
 * sets the data root before setAllPath and before building the stub and manager, and tearDown
 * stops the stub after every test.
 */
package com.privetia.senior.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.widget.EditText;
import android.widget.TextView;

import com.privetia.senior.R;
import com.privetia.senior.StubSupport;
import com.privetia.senior.TestSupport;
import com.privetia.senior.bean.UserBean;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.net.LoadDataManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {
    private Application app;
    private StubSupport stub;
    private LoadDataManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        Constant.WORDS_DIR_PATH = CommonUtil.getPackageStorePath(app);
        CommonUtil.setAllPath(app);
        stub = new StubSupport(app);
        manager = LoadDataManager.getInstance(app);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Waits for the exact toast instead of asserting right after the click, because the screen's
     * result can arrive after performClick returns; the toast left by the previous click has
     * different text in these tests, so it cannot satisfy the wait.
     */
    private static void clickAndWaitForToast(Activity screen, int id, String toast) throws InterruptedException {
        screen.findViewById(id).performClick();
        StubSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void registerThenLogInAndSeeTheBalance() throws Exception {
        RegisterActivity register = Robolectric.setupActivity(RegisterActivity.class);
        type(register, R.id.register_username_et, "student01");
        type(register, R.id.register_pwd_et, "secret1");
        type(register, R.id.register_pwd_again_et, "secret2");
        // The confirmation differs (secret1 against secret2), so the mismatch toast comes first;
        // only the confirmation field is then corrected and the same screen clicked again.
        clickAndWaitForToast(register, R.id.register_btn, "两次输入的密码不一致");
        type(register, R.id.register_pwd_again_et, "secret1");
        clickAndWaitForToast(register, R.id.register_btn, "注册成功");
        // Success finishes the screen, saves the new name with 0 points and writes the name and
        // password pair to the user-info file.
        assertTrue(register.isFinishing());
        assertEquals("student01", PrefUtil.getUsername(app));
        assertEquals(0, PrefUtil.getPoints(app));
        assertArrayEquals(new String[]{"student01", "secret1"}, CommonUtil.loadUserInfoFromFile());

        // A fresh screen with the same name but a different valid password must still be refused
        // as already existing.
        RegisterActivity again = Robolectric.setupActivity(RegisterActivity.class);
        type(again, R.id.register_username_et, "student01");
        type(again, R.id.register_pwd_et, "other12");
        type(again, R.id.register_pwd_again_et, "other12");
        clickAndWaitForToast(again, R.id.register_btn, "用户名已存在");

        // Crediting 30 on the stub after registering with 0 shows that login and the point query
        // take the balance from the server reply; code 1 marks success and 0 a refusal.
        stub.credit("student01", 30);
        UserBean user = manager.getLoginBean("student01", "secret1");
        assertEquals(1, user.getCode());
        assertEquals(30, user.getPoints());
        assertEquals(30, manager.getQueryPointBean().getCountPoints());
    }

    @Test
    public void aWrongPasswordIsRefusedWithAMessage() {
        // Registered straight through the manager, without a screen, so only the login reply is
        // checked.
        manager.getRegisterBean("student02", "secret1");
        UserBean user = manager.getLoginBean("student02", "wrong1");
        assertEquals(0, user.getCode());
        assertEquals("用户名或密码错误", user.getMsg());
        // After a logout the start's auto-login sends the cleared credentials file: refused, no crash.
        assertEquals(0, manager.getLoginBean("", null).getCode());
    }

    @Test
    public void modifyThePasswordThenLogInWithTheNewOne() throws Exception {
        manager.getRegisterBean("student03", "secret1");
        // The modify screen works on the saved username, so it is stored before the screen is
        // built.
        PrefUtil.saveUsername(app, "student03");
        ModifyPwdActivity screen = Robolectric.setupActivity(ModifyPwdActivity.class);
        type(screen, R.id.modify_old_pwd_et, "wrong1");
        type(screen, R.id.modify_new_pwd_et, "newpass1");
        type(screen, R.id.modify_new_pwd_again_et, "newpass1");
        clickAndWaitForToast(screen, R.id.modify_btn, "原密码错误");
        // A wrong old password leaves the screen open for another try.
        assertFalse(screen.isFinishing());
        type(screen, R.id.modify_old_pwd_et, "secret1");
        clickAndWaitForToast(screen, R.id.modify_btn, "密码修改成功");
        assertTrue(screen.isFinishing());
        // Afterwards both the local file and the server hold newpass1, and the old password no
        // longer logs in.
        assertArrayEquals(new String[]{"student03", "newpass1"}, CommonUtil.loadUserInfoFromFile());
        assertEquals(1, manager.getLoginBean("student03", "newpass1").getCode());
        assertEquals(0, manager.getLoginBean("student03", "secret1").getCode());
    }

    @Test
    public void feedbackIsSentToTheServer() throws Exception {
        PrefUtil.saveUsername(app, "student04");
        ChangjianQuestionActivity screen = Robolectric.setupActivity(ChangjianQuestionActivity.class);
        assertTrue(((TextView) screen.findViewById(R.id.question_content_tv)).getText().toString().contains("学币"));
        type(screen, R.id.feedback_content_et, "希望增加更多练习题");
        clickAndWaitForToast(screen, R.id.feedback_send_btn, "反馈已提交，谢谢您的意见！");
        // The first feedback sent is kept by the stub under feedback.1 as username and text joined
        // by a tab, and the input box is cleared after sending.
        assertEquals("student04\t希望增加更多练习题", stub.state().getProperty("feedback.1"));
        assertEquals("", ((EditText) screen.findViewById(R.id.feedback_content_et)).getText().toString());
    }

    @Test
    public void aboutUsShowsTheNameAndVersion() {
        AboutUsActivity screen = Robolectric.setupActivity(AboutUsActivity.class);
        assertEquals("高中语文课堂", ((TextView) screen.findViewById(R.id.about_name_tv)).getText().toString());
        assertEquals("版本：2.0", ((TextView) screen.findViewById(R.id.about_version_tv)).getText().toString());
    }
}
