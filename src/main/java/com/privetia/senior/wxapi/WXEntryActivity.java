/*
 * Receives WeChat SDK callbacks. onCreate builds an IWXAPI for the app id and passes the launching
 * intent to it, and the SDK then calls onReq or onResp on this activity. Both callbacks close the
 * activity.
 */
package com.privetia.senior.wxapi;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	@SuppressWarnings("unused")
	private String appId;
	@SuppressWarnings("unused")
	private String secret;
	private IWXAPI api;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		appId = "YOUR_WECHAT_APP_ID";
		api = WXAPIFactory.createWXAPI(this, appId, false);
		// This must come after createWXAPI, because api is null until then. Passing this makes the
		// activity the handler for the callbacks.
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	public void onReq(BaseReq req) {
		Log.e("msg","resp:" + req);
		finish();
	}

	@Override
	public void onResp(BaseResp resp) {
		int res = resp.errCode;
		// Whether or not the error code is ERR_OK, the activity finishes.
		if (res != BaseResp.ErrCode.ERR_OK) {
			finish();
		} else {
			finish();
		}
	}

}
