/*
 * Runs the "more" settings screen, whose rows lead to login, registration, points, password
 * change, night mode, update checks, help, sharing, a storage move and an about page. onCreate
 * binds every view once and routes most clicks through the single onClick switch on view id.
 * onResume rebuilds the logged-in or logged-out panel from the stored username each time.
 * canMoveStorage fills pathList in onCreate, and startScan later reads it. The storage move and
 * scan run on new threads, and handler is created with the activity when it is built.
 */
package com.privetia.senior.more;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.senior.BaseActivity;
import com.privetia.senior.HomeGroupActivity;
import com.privetia.senior.R;
import com.privetia.senior.common.BuilderDialog;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.MyListView;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.common.StoragePathUtils;
import com.privetia.senior.common.Util;
import com.privetia.senior.update.CheckVersionManager;
import com.privetia.senior.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The activity itself is the click listener for most rows, so every row that calls
 * setOnClickListener(this) needs a matching case in onClick.
 */
public class MoreInfoActivity extends BaseActivity implements View.OnClickListener {

	/** 未登录背景 **/
	private LinearLayout notLoginLayout;
	/**已经登录的布局 **/
	private RelativeLayout loggedInLayout;
	/** 登录 **/
	private TextView loginText;
	/** 注册按钮 **/
	private TextView registerText;

	/** 我的积分 **/
	private RelativeLayout pointsLayout;
	/**
	 * 夜间模式
	 */
	private RelativeLayout styleLayout;
	private RelativeLayout ketangbangLayout;

	/** 用户名显示 **/
	private TextView usernameText;
	/** 我的积分 **/
	private TextView pointValueText;
	/** 退出登录 **/
	private TextView logoutButton;
	/** 分享给好友 **/
	private RelativeLayout shareFriendLayout;
	/** 分享到微信 **/
	private RelativeLayout shareWeixinLayout;
	/** 分享到QQ **/
	private RelativeLayout shareQqLayout;
	/** 移动存储位置 **/
	private RelativeLayout moveLayout;
	private ImageView moveLine;
	private ImageView moveNewIcon;
	/** 检查更新 **/
	private RelativeLayout checkUpdateLayout;
	/** 帮助在线故障申请 **/
	private RelativeLayout feedbackLayout;
	/** 修改密码 **/
	private RelativeLayout modifyPwdLayout;
	/** 是否有最新版本 **/
	private TextView checkUpdateTip;

	/** 夜间模式文本 **/
	private TextView styleText;
	/** 夜间模式图标 **/
	private ImageView styleIcon;

	/**
	 * Raw, package-private list of storage paths. It stays null until canMoveStorage assigns it
	 * during onCreate, and startScan does nothing while it is null.
	 */
	List pathList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);

		/** 未登录背景 **/
		notLoginLayout = (LinearLayout) findViewById(R.id.more_not_login_layout);
		loginText = (TextView) findViewById(R.id.more_tv_login);
		registerText = (TextView) findViewById(R.id.more_tv_register);
		/** 登录 **/
		loginText.setOnClickListener(this);
		registerText.setOnClickListener(this);

		/**已经登录的布局**/
		loggedInLayout = (RelativeLayout) findViewById(R.id.more_logined_layout);
		/** 我的积分 **/
		pointsLayout = (RelativeLayout) findViewById(R.id.more_my_points_layout);
		/** 修改密码 **/
		modifyPwdLayout = (RelativeLayout) findViewById(R.id.more_modifypwd_layout);

		/** 用户名显示 **/
		usernameText = (TextView) findViewById(R.id.more_tv_username);
		pointValueText = (TextView) findViewById(R.id.more_point_value_tv);

		/** 修改密码 **/
		modifyPwdLayout.setOnClickListener(this);
		/** 我的积分 **/
		pointsLayout.setOnClickListener(this);
		/** 夜间模式 **/
		styleLayout = (RelativeLayout) findViewById(R.id.more_style_layout);
		styleText = (TextView) findViewById(R.id.more_style_tv);
		styleIcon = (ImageView) findViewById(R.id.more_style_icon);
		styleLayout.setOnClickListener(this);
		refreshStyle();

		/** 退出登录 **/
		logoutButton = (TextView) findViewById(R.id.more_btn_zhuxiao);
		/** 退出登录 **/
		logoutButton.setOnClickListener(this);

		moveLayout = (RelativeLayout) findViewById(R.id.more_move);
		moveLine = (ImageView) findViewById(R.id.more_line_move);
		moveNewIcon = (ImageView) findViewById(R.id.more_move_iv_new);

		/** 检查更新 **/
		checkUpdateLayout = (RelativeLayout) findViewById(R.id.more_checkupdate);
		/** 检查更新 **/
		checkUpdateLayout.setOnClickListener(this);
		checkUpdateTip = (TextView) findViewById(R.id.more_checkupdate_newtip);
		// The static flag is read only here, so the tip does not change while the page stays open.
		// INVISIBLE is used rather than GONE, so the tip's space is kept.
		if (HomeGroupActivity.isHaveNewVersion)
			checkUpdateTip.setVisibility(View.VISIBLE);
		else
			checkUpdateTip.setVisibility(View.INVISIBLE);

		/**帮助在线故障申请 **/
		feedbackLayout = (RelativeLayout) findViewById(R.id.more_feedback);
		/**帮助在线故障申请 **/
		feedbackLayout.setOnClickListener(this);

		shareQqLayout = (RelativeLayout) findViewById(R.id.more_share_qq);
		// activity_more is shared with MoreInfoView, which hides this page's own rows and has
		// rows of its own (its exit button, account removal) that this page does not serve.
		shareQqLayout.setVisibility(View.VISIBLE);
		findViewById(R.id.more_usetip).setVisibility(View.VISIBLE);
		findViewById(R.id.more_btn_exit).setVisibility(View.GONE);
		findViewById(R.id.more_destory_zhanghao_tv).setVisibility(View.GONE);
		shareQqLayout.setOnClickListener(this);
		shareWeixinLayout = (RelativeLayout) findViewById(R.id.more_share_weixin);
		shareWeixinLayout.setOnClickListener(this);
		shareFriendLayout = (RelativeLayout) findViewById(R.id.more_share_friend);
		shareFriendLayout.setOnClickListener(this);
		ketangbangLayout = (RelativeLayout) findViewById(R.id.more_ketangbang);
		ketangbangLayout.setOnClickListener(this);

		if (canMoveStorage()) {
			moveLayout.setVisibility(View.VISIBLE);
			moveLine.setVisibility(View.VISIBLE);
			// The "new" badge depends on a stored preference and only matters when the move row is
			// visible. When the row is hidden in the else branch, it gets no click listener at
			// all.
			if (PrefUtil.get_IS_MOVE_NEW(mContext)) {
				moveNewIcon.setVisibility(View.VISIBLE);
			} else {
				moveNewIcon.setVisibility(View.GONE);
			}
			moveLayout.setOnClickListener(new MoveClickListener(this));
		} else {
			moveLayout.setVisibility(View.GONE);
			moveLine.setVisibility(View.GONE);
		}

		// 关于我们
		findViewById(R.id.more_aboutus).setOnClickListener(
				new AboutUsClickListener(this));
		/**使用说明 */
		findViewById(R.id.more_usetip).setOnClickListener(
				new UseTipClickListener(this));
	}

	/**
	 * The dialog is kept in a field rather than a local, so it is still reachable after
	 * showPathDialog returns. Each call builds a new dialog and replaces the reference.
	 */
	Dialog chooseDialog;

	/**
	 * Each call inflates a fresh layout, fills a new PathListAdapter with the given paths and
	 * wires the cancel text before showing the dialog.
	 */
	void showPathDialog(ArrayList paths) {
		View view = getLayoutInflater().inflate(R.layout.dialog_choose_path, null);
		chooseDialog = new Dialog(mContext, R.style.commondialog);
		MyListView lv = (MyListView) view
				.findViewById(R.id.commondialog_listview);
		PathListAdapter adapter = new PathListAdapter(this);
		adapter.setData(paths);
		lv.setAdapter(adapter);
		TextView textView = (TextView) view
				.findViewById(R.id.commondialog_tv_cancel);
		textView.setOnClickListener(new CancelClickListener(this));
		chooseDialog.setContentView(view);
		chooseDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 根据登录状态刷新界面
	 */
	final void refreshLoginState() {
		// A null username means logged out. The logout button is hidden in that state and shown
		// only when a name is stored.
		if (PrefUtil.getUsername(MoreInfoActivity.this) == null) {
			notLoginLayout.setVisibility(View.VISIBLE);
			loggedInLayout.setVisibility(View.GONE);
			// 退出登录
			logoutButton.setVisibility(View.GONE);
		} else {
			notLoginLayout.setVisibility(View.GONE);
			loggedInLayout.setVisibility(View.VISIBLE);
			// 退出登录
			logoutButton.setVisibility(View.VISIBLE);
			// 用户名显示
			usernameText.setText(PrefUtil.getUsername(MoreInfoActivity.this));
			// Appending "" turns the stored points value into text for setText.
			pointValueText.setText(PrefUtil.getPoints(MoreInfoActivity.this) + "");
		}
	}

	/**
	 * Swaps the label and icon to offer the opposite of the stored mode: when night mode is on,
	 * the row offers the day mode with a sun icon.
	 */
	private void refreshStyle() {
		if (PrefUtil.get_IS_NIGHT(mContext)) {
			styleText.setText("白天模式");
			styleIcon.setImageResource(R.drawable.ic_sun);
		} else {
			styleText.setText("夜间模式");
			styleIcon.setImageResource(R.drawable.ic_night);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 根据登录状态刷新界面
		refreshLoginState();
		setClickResumePath();
	}

	@Override
	public void onClick(View v) {
		// Only the night-mode case assigns intent, and every other case leaves it null.
		Intent intent = null;
		switch (v.getId()) {
		case R.id.more_tv_login:
			gotoActivity(null, LoginActivity.class, false);
			break;
		case R.id.more_tv_register:
			gotoActivity(null, RegisterActivity.class, false);
			break;
		case R.id.more_my_points_layout:
			gotoActivity(null, WXPayEntryActivity.class, false);
			break;
		case R.id.more_modifypwd_layout:
			gotoActivity(null, ModifyPwdActivity.class, false);
			break;
		case R.id.more_style_layout:
			// The preference is flipped and saved before refreshStyle, so the label reads the new
			// value. Any receiver registered for the "setnight" action is then told about the
			// change.
			boolean isNight = PrefUtil.get_IS_NIGHT(mContext);
			PrefUtil.save_IS_NIGHT(mContext, !isNight);
			refreshStyle();
			intent = new Intent();
			intent.setAction("setnight");
			sendBroadcast(intent);
			break;
		case R.id.more_checkupdate:
			CheckVersionManager.getManager().checkVersion(this,
					new CheckUpdateListener(this));
			break;
		case R.id.more_feedback:
			gotoActivity(null, ChangjianQuestionActivity.class, false);
			break;
		case R.id.more_ketangbang:
			// The anonymous dialog's positive action only cancels it.
			new BuilderDialog(this) {
				@Override
				public void positiveDo(Dialog dialog) {
					dialog.cancel();
				}
			}.showKetangBangDialog("取消");
			break;
		case R.id.more_share_friend:
			shareWebpage(SendMessageToWX.Req.WXSceneSession);
			break;
		case R.id.more_share_weixin:
			shareWebpage(SendMessageToWX.Req.WXSceneTimeline);
			break;
		case R.id.more_share_qq:
			shareToQq();
			break;
		case R.id.more_btn_zhuxiao:
			// The account is cleared only if the dialog's positive action runs.
			new BuilderDialog(this) {
				@Override
				public void positiveDo(Dialog dialog) {
					dialog.cancel();
					// Saving a null username makes refreshLoginState show the logged-out panel.
					// Points are reset to 0 and the user-info file is rewritten with empty strings
					// before the refresh.
					PrefUtil.saveUsername(mContext, null);
					PrefUtil.savePoints(mContext, 0);
					CommonUtil.saveUserInfoToFile("", "");
					refreshLoginState();
				}
			}.show("提示", "确定要注销吗？", "确定", "取消",
					true);
			break;
		default:
			break;
		}
	}

	private void shareWebpage(int type) {
		IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// 将该app注册到微信
		api.registerApp("YOUR_WX_APP_ID");
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.privetia.senior";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "高中语文同步辅导讲解练习";
		msg.description = "课前预习、课后温习，查漏补缺。";
		Bitmap bmp = BitmapFactory.decodeResource(getResources(),
				R.drawable.icon_app);
		// The app icon is decoded from resources and turned into bytes to serve as the share
		// thumbnail.
		msg.thumbData = Util.bmpToByteArray(bmp, true);

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The transaction id joins the type with the current time in milliseconds, so two shares
		// made in different milliseconds get different ids.
		req.transaction = buildTransactionId("webpage");
		req.message = msg;

		// 传入会话时发到朋友圈，否则发到会话
		if (type != SendMessageToWX.Req.WXSceneSession)
			type = SendMessageToWX.Req.WXSceneSession;
		else
			type = SendMessageToWX.Req.WXSceneTimeline;
		req.scene = type;
		api.sendReq(req);
	}

	private String buildTransactionId(String type) {
		// With a null type the id is just the digits of the current time; otherwise the digits
		// follow the type string.
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}

	/**
	 * 分享到Qq
	 */
	private void shareToQq() {
		com.tencent.tauth.Tencent tencent = com.tencent.tauth.Tencent
				.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
		final Bundle params = new Bundle();
		// 6：分享应用
		params.putInt("req_type", 6);
		params.putString("title", "高中语文课堂android版");
		params.putString("summary", "高中语文教材同步辅导讲解练习");
		String path = CommonUtil.getDrawableFilePath(MoreInfoActivity.this,
				R.drawable.icon_app);
		// If no file path can be produced for the icon, imageUrl is left out and the share still
		// goes ahead without an image.
		if (path != null)
			params.putString("imageUrl", path);
		params.putString("appName", "高中语文课堂");
		tencent.shareToQQ(MoreInfoActivity.this, params,
				new QqShareListener(this));
	}

	/**
	 * Shows the move option only when more than one storage path exists and either the SDK is
	 * below 19 or the storage's total size (CommonUtil.getSdStorge_full, MB) is at most 7168. Any
	 * exception is swallowed and gives false. As a side effect this fills pathList, which
	 * startScan later depends on.
	 */
	private boolean canMoveStorage() {
		boolean can = false;
		int sdkVersion = Build.VERSION.SDK_INT;
		try {
			pathList = StoragePathUtils.getStoragePaths(this);
			if (pathList != null && pathList.size() > 1) {
				if (sdkVersion < Build.VERSION_CODES.KITKAT
						|| CommonUtil.getSdStorge_full() <= 7168L) {
					can = true;
				}
			}
		} catch (Exception e) {
		}
		return can;
	}

	final void moveStorage(final String dir) {
		// The file count only chooses the wording of the progress message. For example, 31 files
		// gives the longer "please be patient" text, while 30 keeps the short one.
		int count = CommonUtil.getFolderExistFileCount(Constant.WORDS_DIR_PATH);
		String message = "正在移动已下载文件的存储位置，请稍候...";
		if (count > 30) {
			message = "正在移动已下载文件的存储位置，文件数量较多时，花费时间稍长，请耐心等待...";
		}
		showProgressDialog(message);
		// The progress dialog is shown on the calling thread first, and the copy work then runs on
		// a new thread built from this activity and the target dir.
		new Thread(new MoveStorageTask(this, dir)).start();
	}

	final void startScan() {
		// The scan thread starts only when pathList was assigned. If canMoveStorage threw before
		// the assignment, or getStoragePaths returned null, calling this method does nothing.
		if (pathList != null) {
			new Thread(new ScanPathsTask(this)).start();
		}
	}

	/**
	 * The handler is created as a field initialiser, so it exists before onCreate runs and is
	 * available to work started from this activity.
	 */
	Handler handler = new MoreHandler(this);

}
