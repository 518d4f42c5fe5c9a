/*
 * Shows the saved point balance, refreshes it from the server and sells points through WeChat Pay.
 * Server calls run on new threads and return to handler on the main thread with MSG_POINTS or
 * MSG_ORDER. A successful order is written to the PAY_FAILED_* settings before WeChat is asked to
 * pay, and only an ERR_OK response in onResp clears them. Every server action first needs a saved
 * username; without one the screen asks the user to log in.
 */
package com.privetia.senior.wxapi;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.privetia.senior.BaseActivity;
import com.privetia.senior.R;
import com.privetia.senior.bean.PayOrderBean;
import com.privetia.senior.bean.QueryPointBean;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.net.LoadDataManager;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * "我的课堂点": the tip the opener passes (EXTRA_POINTS_TIP + EXTRA_POINTS_TIP_VALUE, optional) and
 * the balance from the server. Buying asks the server for a pay order, kept in the PAY_FAILED_*
 * settings until WeChat reports it paid, and hands it to WeChat; WeChat reports back here
 * (onResp), since this is the app's wxapi.WXPayEntryActivity.
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler, View.OnClickListener {
    /**
     * The same id creates the IWXAPI, registers the app and goes into each pay request.
     */
    private static final String APP_ID = "YOUR_WECHAT_APP_ID";
    private static final int MSG_POINTS = 1;
    private static final int MSG_ORDER = 2;
    private IWXAPI api;
    private TextView pointsTv;
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_POINTS:
                    QueryPointBean bean = (QueryPointBean) msg.obj;
                    // Only a successful answer replaces the saved balance; on failure showPoints
                    // shows the value already saved.
                    if (bean != null && bean.getCode() == 1) {
                        PrefUtil.savePoints(mContext, bean.getCountPoints());
                    }
                    showPoints();
                    break;
                case MSG_ORDER:
                    stopProgressDialog();
                    sendOrder((PayOrderBean) msg.obj);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_points);
        setTopbarTitle("我的课堂点");
        TextView tipTv = (TextView) findViewById(R.id.points_tip_tv);
        pointsTv = (TextView) findViewById(R.id.points_value_tv);
        pointsTv.setTextColor(normalTextColor);
        Bundle bundle = getIntent().getExtras();
        // The tip shows only when EXTRA_POINTS_TIP is given, followed by EXTRA_POINTS_TIP_VALUE,
        // or "" if that is absent.
        if (bundle != null && bundle.getString(Constant.EXTRA_POINTS_TIP) != null) {
            tipTv.setText(bundle.getString(Constant.EXTRA_POINTS_TIP) + bundle.getString(Constant.EXTRA_POINTS_TIP_VALUE, ""));
        } else {
            tipTv.setVisibility(View.GONE);
        }
        findViewById(R.id.points_pay_btn01).setOnClickListener(this);
        findViewById(R.id.points_pay_btn02).setOnClickListener(this);
        findViewById(R.id.points_pay_btn03).setOnClickListener(this);
        // The saved balance is shown at once; refreshPoints updates it when the server answers.
        showPoints();
        refreshPoints();
        api = WXAPIFactory.createWXAPI(this, APP_ID);
        // Lets the SDK deliver a pay result carried by the starting intent to onResp.
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Keeps getIntent() returning the newest intent, since WeChat's result can reach this
        // existing Activity.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    private void showPoints() {
        if (PrefUtil.getUsername(this) == null) {
            pointsTv.setText("登录后可查看和充值学币");
        } else {
            pointsTv.setText("当前学币：" + PrefUtil.getPoints(this));
        }
    }

    private void refreshPoints() {
        if (PrefUtil.getUsername(this) == null) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                QueryPointBean bean = LoadDataManager.getInstance(mContext).getQueryPointBean();
                handler.sendMessage(handler.obtainMessage(MSG_POINTS, bean));
            }
        }).start();
    }

    @Override
    public void onClick(View v) {
        if (PrefUtil.getUsername(this) == null) {
            showToast("请先登录");
            return;
        }
        // btn01 buys 6, btn02 12, and any other clicked view 30.
        final int money = v.getId() == R.id.points_pay_btn01 ? 6 : v.getId() == R.id.points_pay_btn02 ? 12 : 30;
        showProgressDialog("订单生成中，请稍候...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                PayOrderBean bean = LoadDataManager.getInstance(mContext).getPayOrderBean(money);
                handler.sendMessage(handler.obtainMessage(MSG_ORDER, bean));
            }
        }).start();
    }

    private void sendOrder(PayOrderBean bean) {
        if (bean == null || bean.getCode() != 1) {
            showToast(bean == null ? "网络连接失败，请稍后重试" : bean.getMsg());
            return;
        }
        // Saved before sendReq, so an order whose payment never finishes stays recorded.
        PrefUtil.save_PAY_FAILED_CHANNEL(this, "weixin");
        PrefUtil.save_PAY_FAILED_ORDERNUMBER(this, bean.getOrderNumber());
        PrefUtil.save_PAY_FAILED_MONEY(this, bean.getMoney());
        api.registerApp(APP_ID);
        // WeChat absent or too old: the SDK refuses and nothing is paid.
        if (!api.sendReq(bean.getPayReq(APP_ID))) {
            showTipDialog("未能启动微信支付，本次支付没有完成，学币没有变化。", "确定");
        }
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        // Responses other than a pay result are ignored.
        if (resp.getType() != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return;
        }
        // Only ERR_OK clears the saved order and refreshes the balance; a cancel or an error
        // leaves it in place.
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            PrefUtil.save_PAY_FAILED_CHANNEL(this, null);
            PrefUtil.save_PAY_FAILED_ORDERNUMBER(this, null);
            PrefUtil.save_PAY_FAILED_MONEY(this, 0);
            showToast("支付成功");
            refreshPoints();
        } else {
            // The order stays in the PAY_FAILED_* settings.
            showTipDialog("本次支付没有完成，学币没有变化。", "确定");
        }
    }
}
