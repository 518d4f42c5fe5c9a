/*
 * Builds the "more" settings page inside a host activity by inflating one layout, wiring its rows
 * to click handling, and switching between a logged-out and a logged-in section. Login state is
 * kept in PrefUtil, and changeLoginStat turns that state into visibility; it runs at the end of
 * setup, from onResume, and after logout or account deletion. Most taps go through one id switch
 * that opens activities, shows dialogs, runs the update check, flips night mode or shares to
 * WeChat. The night-mode flag is also kept in preferences; showStyle redraws from it, and an
 * optional listener is told after each toggle.
 */
package com.privetia.senior;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.senior.common.BuilderDialog;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.common.Util;
import com.privetia.senior.more.AboutUsActivity;
import com.privetia.senior.more.ChangjianQuestionActivity;
import com.privetia.senior.more.LoginActivity;
import com.privetia.senior.more.ModifyPwdActivity;
import com.privetia.senior.more.RegisterActivity;
import com.privetia.senior.update.CheckVersionManager;
import com.privetia.senior.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Serves as the click listener for most rows so that one switch on view id handles them. The owner
 * must call onResume, which is protected and so reachable from this package, to refresh the login
 * section.
 */
public class MoreInfoView  implements View.OnClickListener {

	private Activity mActivity;
	private LinearLayout notLoginLayout;
	private RelativeLayout loginEdLayout;
	private View rootView;
	private RelativeLayout modifyPwdLayout;
	private TextView loginTv;
	private TextView registerTv;
	private RelativeLayout myPointsLayout;
	private RelativeLayout checkUpdateLayout;
	private RelativeLayout feedbackLayout;
	private TextView usernameTv;
	private TextView myPointsValueTv;
	private TextView exitBtn;
	private TextView haveNewVersionTv;//检测出有新版本的提示
	private RelativeLayout ketangbangLayout;
	private TextView destoryZhanghaoTv;
	private RelativeLayout styleLayout;
	private TextView styleTv;
	private ImageView styleIcon;
	private RelativeLayout shareWeixinLayout;
	private RelativeLayout shareFriendLayout;
	/**
	 * Optional; while it is null, a theme toggle only updates this page's own label and icon.
	 */
	private IChangeNightListener changeNightListener;
	
	/**
	 * 设置切换白天/夜间模式监听器
	 * @param changeNightListener
	 */
	public void setIChangeNightListener(IChangeNightListener changeNightListener) {
		this.changeNightListener = changeNightListener;
	}


	/**
	 * The layout is inflated with no parent, so the caller attaches the view returned by getView.
	 * initView needs rootView, which is why it runs after the inflate.
	 */
	public MoreInfoView(Activity activity) {
		this.mActivity = activity;
		rootView = LayoutInflater.from(activity).inflate(R.layout.activity_more, null);
		initView();
	}
	
	public View getView() {
		return this.rootView;
	}
	
	/**
	 * Order matters here: showStyle needs styleTv and styleIcon found first, and the final
	 * changeLoginStat needs every login-related view, including exitBtn and destoryZhanghaoTv,
	 * already bound.
	 */
	protected void initView() {
		notLoginLayout = (LinearLayout) rootView.findViewById(R.id.more_not_login_layout);
		loginTv = (TextView) rootView.findViewById(R.id.more_tv_login);
		registerTv = (TextView) rootView.findViewById(R.id.more_tv_register);
		loginTv.setOnClickListener(this);
		registerTv.setOnClickListener(this);
		
		loginEdLayout = (RelativeLayout) rootView.findViewById(R.id.more_logined_layout);
		myPointsLayout = (RelativeLayout) rootView.findViewById(R.id.more_my_points_layout);
		modifyPwdLayout = (RelativeLayout) rootView.findViewById(R.id.more_modifypwd_layout);
		usernameTv = (TextView) rootView.findViewById(R.id.more_tv_username);
		
		myPointsValueTv = (TextView) rootView.findViewById(R.id.more_point_value_tv);
		modifyPwdLayout.setOnClickListener(this);
		myPointsLayout.setOnClickListener(this);
		
		styleLayout = (RelativeLayout) rootView.findViewById(R.id.more_style_layout);
		styleTv = (TextView) rootView.findViewById(R.id.more_style_tv);
		styleIcon = (ImageView)rootView.findViewById(R.id.more_style_icon);
		styleLayout.setOnClickListener(this);
		showStyle();
		
		exitBtn = (TextView) rootView.findViewById(R.id.more_btn_exit);
		exitBtn.setOnClickListener(this);
		
		
		checkUpdateLayout = (RelativeLayout) rootView.findViewById(R.id.more_checkupdate);
		checkUpdateLayout.setOnClickListener(this);
		haveNewVersionTv = (TextView) rootView.findViewById(R.id.more_checkupdate_newtip);
		// Reads a static flag on HomeGroupActivity only once, at construction. INVISIBLE keeps the
		// tip's space in the layout.
		if(HomeGroupActivity.isHaveNewVersion) {
			haveNewVersionTv.setVisibility(View.VISIBLE);
		} else {
			haveNewVersionTv.setVisibility(View.INVISIBLE);
		}
		feedbackLayout = (RelativeLayout) rootView.findViewById(R.id.more_feedback);
		feedbackLayout.setOnClickListener(this);
		
		shareWeixinLayout = (RelativeLayout) rootView.findViewById(R.id.more_share_weixin);
		shareWeixinLayout.setOnClickListener(this);
		shareFriendLayout = (RelativeLayout) rootView.findViewById(R.id.more_share_friend);
		shareFriendLayout.setOnClickListener(this);
		
		
		ketangbangLayout = (RelativeLayout) rootView.findViewById(R.id.more_ketangbang);
		ketangbangLayout.setOnClickListener(this);
		ImageView ketangbangLine = (ImageView) rootView.findViewById(R.id.more_ketangbang_line);
		// Hidden by default and shown only when CommonUtil.isShowKetangbang returns true, so the
		// row and its divider line always change together.
		ketangbangLayout.setVisibility(View.GONE);
		ketangbangLine.setVisibility(View.GONE);
		if(CommonUtil.isShowKetangbang(mActivity)) {
			ketangbangLayout.setVisibility(View.VISIBLE);
			ketangbangLine.setVisibility(View.VISIBLE);
		}
		
		// About-us uses its own listener instead of a case in onClick.
		rootView.findViewById(R.id.more_aboutus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommonUtil.gotoActivity(mActivity, null, AboutUsActivity.class);
			}
		});
		
		destoryZhanghaoTv = (TextView) rootView.findViewById(R.id.more_destory_zhanghao_tv);
		destoryZhanghaoTv.setOnClickListener(this);
		// Deletion needs two confirmations; only the positive button of the second, nested dialog
		// clears any data.
		destoryZhanghaoTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				new BuilderDialog(mActivity) {
					@Override
					public void positiveDo(Dialog dialog) {
						dialog.cancel();
						new BuilderDialog(mActivity) {
							@Override
							public void positiveDo(android.app.Dialog dialog) {
								dialog.cancel();
								// The username is read before the preferences are cleared below,
								// so it can still be saved to the destroy file and list.
								String username = PrefUtil.getUsername(mActivity);
								CommonUtil.saveDestoryToFile(username);
								// The static list is updated only when it exists; a null list is
								// skipped.
								if(HomeGroupActivity.destoryList != null) {
									HomeGroupActivity.destoryList.add(username);
								}
								// A null username is what makes changeLoginStat show the
								// logged-out section, so the refresh after these writes hides the
								// account rows.
								PrefUtil.saveUsername(mActivity, null);
								PrefUtil.savePassword(mActivity, null);
								PrefUtil.savePoints(mActivity, 0);
								CommonUtil.saveUserInfoToFile("", "");
								changeLoginStat();
							}
						}.show("提示", "注销后，销毁的数据将无法恢复，确定继续执行吗？", "继续注销", "取消", false);

						
					}
				}.show("提示", "提醒！！\n如果不需要再使用该帐号登录软件，可以对帐号进行注销。注销后，该帐号的所有信息都将被销毁，无法再次登录。确定要注销该帐号吗？", "确定注销", "取消", false);
				
			}
		});
		
		changeLoginStat();
	}
	
	/**
	 * Re-syncs the page because the login, register or password screens may change the stored
	 * state while this page is away.
	 */
	protected void onResume() {
		changeLoginStat();
	}
	
	/**
	 * The user counts as logged in exactly when the stored username is non-null. Points are turned
	 * to text by string concatenation, so a stored 0 shows as "0".
	 */
	private void changeLoginStat() {
		if(PrefUtil.getUsername(mActivity) == null) {//没有登录
			notLoginLayout.setVisibility(View.VISIBLE);
			loginEdLayout.setVisibility(View.GONE);
			exitBtn.setVisibility(View.GONE);
			destoryZhanghaoTv.setVisibility(View.GONE);
		} else {//已经登录
			notLoginLayout.setVisibility(View.GONE);
			loginEdLayout.setVisibility(View.VISIBLE);
			exitBtn.setVisibility(View.VISIBLE);
			destoryZhanghaoTv.setVisibility(View.VISIBLE);
			usernameTv.setText(PrefUtil.getUsername(mActivity));
			myPointsValueTv.setText(PrefUtil.getPoints(mActivity)+"");
		}
	}

	
	@Override
	public void onClick(View v) {
		// Ids with no case fall through to default and do nothing.
		switch (v.getId()) {
		case R.id.more_tv_login://登录
			CommonUtil.gotoActivity(mActivity, null, LoginActivity.class);
			break;
			
		case R.id.more_tv_register://注册
			CommonUtil.gotoActivity(mActivity, null, RegisterActivity.class);
			break;
			
		case R.id.more_modifypwd_layout://修改密码
			CommonUtil.gotoActivity(mActivity, null, ModifyPwdActivity.class);
			break;
		
		case R.id.more_btn_exit://退出登录
			new BuilderDialog(mActivity) {
				@Override
				public void positiveDo(Dialog dialog) {
					dialog.cancel();
					// Logout clears the username and sets points to 0, then the refresh shows the
					// logged-out section.
					PrefUtil.saveUsername(mActivity, null);
					PrefUtil.savePoints(mActivity, 0);
					CommonUtil.saveUserInfoToFile("", "");
					changeLoginStat();
				}
				
			}.show("提示", "确定要退出登录吗？", "确定", "取消", true);
			
			break;
		
		case R.id.more_checkupdate://检测版本更新
			// onPre shows a toast when checking starts; onPost does nothing.
			CheckVersionManager.getManager().checkVersion(mActivity, new CheckVersionManager.ICheckManager() {
				@Override
				public void onPre() {
					CommonUtil.showToast(mActivity, "检查更新中...");
				}
				@Override
				public void onPost() {
				
				}
			});
			
			break;
			
		case R.id.more_feedback://常见问题和意见反馈
			CommonUtil.gotoActivity(mActivity, null, ChangjianQuestionActivity.class);
			break;
			
		case R.id.more_ketangbang://课堂榜消息
			new BuilderDialog(mActivity) {
				@Override
				public void positiveDo(Dialog dialog) {
					dialog.cancel();
				}
			}.showKetangBangDialog("关闭");
			
			break;
			
		case R.id.more_my_points_layout://我的课堂点
			CommonUtil.gotoActivity(mActivity, null, WXPayEntryActivity.class);
			break;
		case R.id.more_style_layout://白天和夜间模式切换
			// Reads the flag, stores its inverse, then showStyle reads the new value. Example:
			// false becomes true, so the label switches to day mode with the sun icon, and the
			// listener is called after the preference is already saved.
			boolean is_night = PrefUtil.get_IS_NIGHT(mActivity);
			PrefUtil.save_IS_NIGHT(mActivity, !is_night);
			showStyle();
			if(changeNightListener != null) {
				changeNightListener.clickNightEvent();
			}
			break;
		case R.id.more_share_friend://分享到朋友圈
			// The friend-circle row passes 0, which selects the timeline scene; the WeChat row
			// passes 1, which selects a chat session.
			shareToWeixin(0);
			break;
		case R.id.more_share_weixin://分享到微信
			shareToWeixin(1);
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * 分享的方法
	 * @param flag 0 分享到朋友圈，其他值分享到微信好友
	 */
	private void shareToWeixin(int flag) {
		// A new API object is created and registered on every share.
		IWXAPI api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = "http://a.app.qq.com/o/simple.jsp?pkgname=com.privetia.senior";
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = "高中语文同步辅导讲解练习";
		msg.description = "课前预习、课后温习，查漏补缺。";
		
		// The share thumbnail is decoded from a drawable and turned into bytes through
		// Util.bmpToByteArray.
		Bitmap thumb = BitmapFactory.decodeResource(mActivity.getResources(), R.drawable.share_icon);
		msg.thumbData = Util.bmpToByteArray(thumb, true);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("webpage");
		req.message = msg;
		// Only 0 picks the timeline; any other flag sends to a session.
		req.scene = flag == 0 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
		api.sendReq(req);
	}
	
	/**
	 * Joins the type with the current time in milliseconds, e.g. "webpage" and 1234 give
	 * "webpage1234". A null type gives only the milliseconds.
	 */
	private String buildTransaction(final String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}
	
	/**
	 * The label and icon name the mode a tap switches to: with night mode on, it offers day mode
	 * with the sun icon.
	 */
	private void showStyle() {
		if(PrefUtil.get_IS_NIGHT(mActivity)) {
			styleTv.setText("白天模式");
			styleIcon.setImageResource(R.drawable.ic_sun);
		} else {
			styleTv.setText("夜间模式");
			styleIcon.setImageResource(R.drawable.ic_night);
		}
	}
	
	/**
	 * 切换白天/夜间模式监听器
	 *
	 */
	interface IChangeNightListener {
		void clickNightEvent();
	}

}
