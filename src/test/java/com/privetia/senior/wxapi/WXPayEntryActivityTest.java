package com.privetia.senior.wxapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.privetia.senior.R;
import com.privetia.senior.StubSupport;
import com.privetia.senior.TestSupport;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.net.LoadDataManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXPayEntryActivityTest {
    private Application app;
    private StubSupport stub;
    private LoadDataManager manager;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetStatics();
        app = RuntimeEnvironment.getApplication();
        stub = new StubSupport(app);
        manager = LoadDataManager.getInstance(app);
    }

    @After
    public void tearDown() {
        stub.stop();
    }

    private WXPayEntryActivity openAs(String user, int credit) throws Exception {
        manager.getRegisterBean(user, "secret1");
        stub.credit(user, credit);
        PrefUtil.saveUsername(app, user);
        Bundle bundle = new Bundle();
        bundle.putString(Constant.EXTRA_POINTS_TIP, app.getString(R.string.points_top_tip03));
        bundle.putString(Constant.EXTRA_POINTS_TIP_VALUE, "10");
        WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class,
                new Intent(app, WXPayEntryActivity.class).putExtras(bundle)).setup().get();
        assertEquals("高考视频课件每节需要花费学币：10", text(screen, R.id.points_tip_tv));
        StubSupport.waitFor(() -> text(screen, R.id.points_value_tv).equals("当前学币：" + credit));
        return screen;
    }

    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String latestDialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView tip = dialog == null ? null : (TextView) dialog.findViewById(R.id.commondialog_tipmsg);
        return tip == null ? "" : tip.getText().toString();
    }

    @Test
    public void myPointsShowsTheBalanceAndARefusedPaymentLeavesIt() throws Exception {
        WXPayEntryActivity screen = openAs("payer01", 40);
        screen.findViewById(R.id.points_pay_btn01).performClick();
        StubSupport.waitFor(() -> latestDialogText().contains("没有完成"));
        String order = PrefUtil.get_PAY_FAILED_ORDERNUMBER(app);
        assertEquals("payer01,6,unpaid", stub.state().getProperty("order." + order));
        assertEquals(6, PrefUtil.get_PAY_FAILED_MONEY(app));

        PayResp cancelled = new PayResp();
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        screen.onResp(cancelled);
        assertEquals(order, PrefUtil.get_PAY_FAILED_ORDERNUMBER(app));
        assertEquals(40, manager.getQueryPointBean().getCountPoints());
        assertEquals("当前学币：40", text(screen, R.id.points_value_tv));
    }

    @Test
    public void aPaidOrderRefreshesThePointsFromTheServer() throws Exception {
        WXPayEntryActivity screen = openAs("payer02", 5);
        PrefUtil.save_PAY_FAILED_ORDERNUMBER(app, "SO1");
        stub.credit("payer02", 60);
        PayResp paid = new PayResp();
        paid.errCode = BaseResp.ErrCode.ERR_OK;
        screen.onResp(paid);
        StubSupport.waitFor(() -> text(screen, R.id.points_value_tv).equals("当前学币：65"));
        assertNull(PrefUtil.get_PAY_FAILED_ORDERNUMBER(app));
        assertEquals(65, PrefUtil.getPoints(app));
    }

    @Test
    public void withoutALoginBuyingAsksToLogIn() {
        WXPayEntryActivity screen = Robolectric.setupActivity(WXPayEntryActivity.class);
        assertEquals("登录后可查看和充值学币", text(screen, R.id.points_value_tv));
        screen.findViewById(R.id.points_pay_btn02).performClick();
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theShareCallbackScreenClosesOnAnyAnswer() {
        WXEntryActivity screen = Robolectric.setupActivity(WXEntryActivity.class);
        screen.onResp(new SendMessageToWX.Resp());
        assertTrue(screen.isFinishing());
    }
}
