/*
 * Checks the login screen against the stub, with student05 registered and credited 20 points in
 * setUp. Each test types the fixed username and a password, clicks login and waits for the toast.
 * A success must finish the screen and store the name, points and user-info file, while a refusal
 * must leave no saved username. tearDown empties the static HomeGroupActivity.destoryList, because
 * one test adds to it and a listed account is refused.
 */
package com.privetia.senior.more;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import com.privetia.senior.HomeGroupActivity;
import com.privetia.senior.R;
import com.privetia.senior.StubSupport;
import com.privetia.senior.TestSupport;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private Application app;
    private StubSupport stub;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        // The start has chosen the data folder before any account screen opens.
        Constant.WORDS_DIR_PATH = CommonUtil.getPackageStorePath(app);
        CommonUtil.setAllPath(app);
        stub = new StubSupport(app);
        // The stub is already running, so this registration reaches it before any screen is
        // opened.
        LoadDataManager.getInstance(app).getRegisterBean("student05", "secret1");
        stub.credit("student05", 20);
    }

    @After
    public void tearDown() {
        HomeGroupActivity.destoryList.clear();
        stub.stop();
    }

    /**
     * Always logs in as student05; only the password and the awaited toast text change.
     */
    private void logIn(LoginActivity screen, String pwd, String toast) throws InterruptedException {
        ((EditText) screen.findViewById(R.id.login_username_et)).setText("student05");
        ((EditText) screen.findViewById(R.id.login_pwd_et)).setText(pwd);
        screen.findViewById(R.id.login_btn).performClick();
        StubSupport.waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneLogsIn() throws Exception {
        LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
        logIn(screen, "wrong1", "用户名或密码错误");
        assertFalse(screen.isFinishing());
        // Nothing is saved for a refused login.
        assertNull(PrefUtil.getUsername(app));
        // The same screen takes the right password after the refusal; the 20 points come from the
        // credit in setUp.
        logIn(screen, "secret1", "登录成功");
        assertTrue(screen.isFinishing());
        assertEquals("student05", PrefUtil.getUsername(app));
        assertEquals(20, PrefUtil.getPoints(app));
        assertArrayEquals(new String[]{"student05", "secret1"}, CommonUtil.loadUserInfoFromFile());
        // The password stays off the shared storage root and out of the settings.
        assertFalse(new File(Environment.getExternalStorageDirectory(), "qqlodemoapp/temp.txt").exists());
        assertFalse(PrefUtil.preferences.getAll().toString().contains("secret1"));
    }

    @Test
    public void aDestroyedAccountCannotLogIn() throws Exception {
        // Listing the account before the screen opens makes even the correct password end in the
        // destroyed-account toast.
        HomeGroupActivity.destoryList.add("student05");
        LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
        logIn(screen, "secret1", "该帐号已注销，无法登录");
        assertNull(PrefUtil.getUsername(app));
    }

    @Test
    public void aForgottenPasswordShowsTheContact() {
        LoginActivity screen = Robolectric.setupActivity(LoginActivity.class);
        // Tapping the forgot-password link shows a dialog whose weixin_tv field carries the
        // contact.
        screen.findViewById(R.id.login_forget_tv).performClick();
        assertEquals("sampleapp2015",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.weixin_tv)).getText().toString());
    }
}
