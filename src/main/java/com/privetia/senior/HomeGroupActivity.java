/*
 * Runs the app's main screen: a four-tab bottom bar whose tab views are swapped in and out of one
 * container. Startup goes in steps. onCreate either shows a one-time agreement dialog or goes
 * straight to initOriginViewAndData, which resolves the data directory and either moves old data
 * through MyMoveDataProgressDialog or calls operateOtherBackground directly; the copy callbacks
 * also end in operateOtherBackground. That method opens the databases on a worker thread and then
 * posts message 10, whose handler builds the views, hides the start layout and selects the first
 * tab. In parallel it syncs points or retries a stored login on another thread.
 */
package com.privetia.senior;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.senior.bean.ChangePointBean;
import com.privetia.senior.bean.QueryPointBean;
import com.privetia.senior.bean.UserBean;
import com.privetia.senior.common.BuilderDialog;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.DataBaseFactory;
import com.privetia.senior.common.MyMoveDataProgressDialog;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.net.LoadDataManager;
import com.privetia.senior.query.DataBaseFactoryQuery;
import com.privetia.senior.query.QueryMainView;
import com.privetia.senior.update.CheckVersionManager;

import java.util.ArrayList;

/**
 * Implements ICopyResultListen so that the storage move started in initOriginViewAndData reports
 * back through copySuccess or copyFailed.
 */
public class HomeGroupActivity extends Activity implements View.OnClickListener ,MyMoveDataProgressDialog.ICopyResultListen{
    private LinearLayout				bar_layout01,bar_layout02,
    bar_layout03,bar_layout04;
    /**
     * These three lists are filled in tab order 0 to 3 by initView, so one index picks the layout,
     * icon and label of the same tab in changeBottomBc.
     */
    private ArrayList<LinearLayout>		layoutList;
    private ArrayList<ImageView>		imageViewList;
    private ArrayList<TextView>			textViewList;
    private TextView					topBarTextView;
    private MyMoveDataProgressDialog	mMoveDataProgressDialog;
    private LinearLayout				container;
    /**
     * Filled from a file by the background startup thread; it stays at its default of 0 until
     * then, or if the data path is null or initialisation throws first.
     */
    public static int					countFromFile;
    public static boolean				isHaveNewVersion=false;
    private GroupMainView				mGroupMainView;
    private GroupExamView				mGroupExamView;
    private GroupIdiomView				mGroupIdiomView;
    private MoreInfoView				mMoreInfoView;
    private ImageView					nightIv;
    private View						topbarView;
    private RelativeLayout				startLayout;
    /**
     * Created while the activity is being constructed, so handleMessage runs on the UI thread; the
     * worker threads post message 10 here instead of touching views themselves.
     */
    @SuppressLint("HandlerLeak")
    Handler								handler				= new Handler(){
                                                                  @Override
                                                                  public void handleMessage(
                                                                          android.os.Message msg) {
                                                                      super.handleMessage(msg);
                                                                      switch (msg.what) {
                                                                      case 10:
                                                                          // initView must run before onClick, because onClick
                                                                          // and changeBottomBc use the title view, the tab
                                                                          // lists and topbarView that it looks up.
                                                                          initView();
                                                                          startLayout.setVisibility(View.GONE);
                                                                          // prefocusIndex starts at 0, so selecting tab 0
                                                                          // first resets tab 0 and then highlights it again.
                                                                          onClick(bar_layout01);
                                                                          // initDataTemp may call finish(), but the steps that
                                                                          // follow still run.
                                                                          initDataTemp();
                                                                          PackageManager manager = getPackageManager();
                                                                          try {
                                                                              // Reads the hash code of the first signing
                                                                              // certificate as a decimal string; any exception,
                                                                              // such as an unknown package or an empty signature
                                                                              // array, is printed and ignored.
                                                                              String sign = ""
                                                                                      + manager
                                                                                              .getPackageInfo(
                                                                                                      getPackageName(),
                                                                                                      PackageManager.GET_SIGNATURES).signatures[0]
                                                                                              .hashCode();
                                                                              sign.equals("-1162568133");
                                                                          } catch (Exception e) {
                                                                              e.printStackTrace();
                                                                          }
                                                                          break;
                                                                      case 20:
                                                                          break;
                                                                      default:
                                                                          break;
                                                                      }
                                                                  }
                                                              };
    private Context						mContext;
    private LoadDataManager				loadManager;
    public static final String[]		BASIC_PERMISSIONS	= {
                                                                  Manifest.permission.WRITE_EXTERNAL_STORAGE };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_group);
        mContext = HomeGroupActivity.this;
        container = (LinearLayout) findViewById(R.id.lay_contant);
        PrefUtil.getInstance(this);
        CommonUtil.fullScreen(this);
        PrefUtil.save_CREATE_INTO_TIMES(HomeGroupActivity.this);
        // Accepting the dialog clears the flag, so later launches skip it. Cancelling resets the
        // launch counter to 0 and finishes, so startup never reaches permissionDo.
        if (PrefUtil.get_IS_SHOW_YINSI_SHENGMING(mContext)) {
            BuilderDialog dialog=new BuilderDialog(mContext){
                @Override
                public void positiveDo(Dialog dialog) {
                    PrefUtil.save_IS_SHOW_YINSI_SHENGMING(mContext, false);
                    permissionDo();
                }
            };

            dialog.setiCancelListener(new BuilderDialog.CancelListener() {
                @Override
                public void doCancel() {
                    PrefUtil.save_CREATE_INTO_TIMES(mContext, 0);
                    finish();
                }
            });
            dialog.showXieyiDialog();
        } else {
            permissionDo();
        }
    }

    @Override
    public void copySuccess() {
        // Points the data directory at the package storage path and saves it, so the next launch
        // reads the moved location from preferences.
        Constant.WORDS_DIR_PATH = CommonUtil.getPackageStorePath(mContext);
        PrefUtil.save_ROOT_PATH(mContext, Constant.WORDS_DIR_PATH);
        operateOtherBackground(true);
    }

    @Override
    public void copyFailed() {
        // The saved path is left as it was, and startup continues with the 1500 ms delay.
        operateOtherBackground(false);
    }

    /**
     * isOperateCopy only chooses the timing of message 10: true posts it at once after the
     * database work, false posts it 1500 ms later.
     */
    private void operateOtherBackground(final boolean isOperateCopy) {
        // Runs on the calling thread before the worker starts, so the paths are set before any
        // database opens.
        CommonUtil.setAllPath(mContext);
        new Thread(new Runnable() {
            public void run() {
                try {
                    // With a null data path no database is opened. An exception in one init skips
                    // the rest, but it is swallowed and message 10 is still sent.
                    if (Constant.WORDS_DIR_PATH != null) {
                        DataBaseFactory.initPractice(HomeGroupActivity.this);
                        DataBaseFactory.initDownloaded(HomeGroupActivity.this);
                        DataBaseFactoryQuery.initZiDb(HomeGroupActivity.this);
                        DataBaseFactoryQuery.initCiDb(HomeGroupActivity.this);
                        DataBaseFactoryQuery.initGuwenDb(HomeGroupActivity.this);
                        DataBaseFactoryQuery.initQueryHistoryDb(HomeGroupActivity.this);
                        countFromFile = CommonUtil.loadDonwloadCountFromFile();
                        destoryList = CommonUtil.loadDestoryFromFile();
                    }
                } catch (Exception e) {
                }
                // The first-start flag is cleared whether or not initialisation succeeded.
                if (PrefUtil.get_IS_FIRST_START_APP(HomeGroupActivity.this)) {
                    PrefUtil.save_IS_FIRST_START_APP(HomeGroupActivity.this, false);
                }

                if (isOperateCopy) {
                    handler.sendEmptyMessage(10);
                } else {
                    handler.sendEmptyMessageDelayed(10,1500);
                }
            }
        }).start();

        // This try covers only starting the threads and the version check; exceptions inside the
        // thread bodies are not caught here.
        try {
            if (PrefUtil.getUsername(mContext) != null) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Retries a spend that failed earlier, stored as an amount in preferences.
                        // For example, with 5 pending, getSpendPointBean(5) returning code 1 saves
                        // 0; any other result keeps 5 for a later launch.
                        int pointSpendFailed = PrefUtil.getPOINT_SPEND_FAILED(mContext);
                        if (pointSpendFailed > 0) {
                            ChangePointBean bean = loadManager.getSpendPointBean(pointSpendFailed);
                            if (bean != null && bean.getCode() == 1) {
                                PrefUtil.savePOINT_SPEND_FAILED(mContext, 0);
                            }
                        }
                        // Code 1 means the server answered. If its total is not above the local
                        // count, the pending failed spend is cleared: with local 30 and server 25
                        // it is cleared and 25 is saved. With server 40 the pending amount stays,
                        // and 40 is saved.
                        QueryPointBean bean = loadManager.getQueryPointBean();
                        if (bean != null && bean.getCode() == 1) {
                            int countPoints = bean.getCountPoints();
                            if (countPoints <= PrefUtil.getPoints(mContext)) {
                                PrefUtil.savePOINT_SPEND_FAILED(mContext, 0);
                            }
                            PrefUtil.savePoints(mContext, countPoints);
                        }
                    }
                }).start();
            } else {
                // With no saved username, try to log in again with the credentials stored under
                // the data directory, read as user name then password. A logout leaves an empty
                // name there, which is not tried.
                if (Constant.WORDS_DIR_PATH != null) {
                    final String[] infoArray = CommonUtil.loadUserInfoFromFile();
                    if (infoArray != null && infoArray[0] != null && infoArray[0].length() > 0) {
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                UserBean userBean = loadManager.getLoginBean(infoArray[0], infoArray[1]);
                                if (userBean != null && userBean.getCode() == 1) {
                                    // Message 120 reaches the handler's default branch and does
                                    // nothing there; the user name and points are then saved to
                                    // preferences.
                                    handler.sendEmptyMessage(120);
                                    PrefUtil.saveUsername(mContext, userBean.getUsername());
                                    PrefUtil.savePoints(mContext, userBean.getPoints());
                                }
                            }
                        }).start();
                    }
                }
            }
            // Started from the calling thread after the sync threads; any exception it throws is
            // ignored.
            CheckVersionManager.getManager().autoCheckVersion(this);
        } catch (Exception e) {
        }
    }

    private void permissionDo() {
        initOriginViewAndData();
    }

    public void initOriginViewAndData() {
        // loadManager must be set before operateOtherBackground starts the threads that call it.
        loadManager = LoadDataManager.getInstance(mContext);
        Constant.URL_IP = PrefUtil.get_URL_IP_USE(this);
        // A saved root path wins. Only on the first launch, when none is saved, is the package
        // storage path computed and saved.
        String rootPath = PrefUtil.get_ROOT_PATH(mContext);
        if (rootPath != null) {
            Constant.WORDS_DIR_PATH = rootPath;
        } else {
            Constant.WORDS_DIR_PATH =CommonUtil.getPackageStorePath(mContext);
            PrefUtil.save_ROOT_PATH(mContext, Constant.WORDS_DIR_PATH);
        }
        // When the path is in old storage, the move dialog copies the data to the package store
        // path and reports the result to this activity; otherwise startup goes on with the delayed
        // path.
        if (CommonUtil.isOldStorageMody(Constant.WORDS_DIR_PATH)) {
            mMoveDataProgressDialog = new MyMoveDataProgressDialog(mContext,
                    Constant.WORDS_DIR_PATH, CommonUtil.getPackageStorePath(mContext),this);
            mMoveDataProgressDialog.moveDataToNewStorage();
        } else {
            operateOtherBackground(false);
        }
    }

    private ImageView topbar_right_iv;

    /**
     * Runs only from message 10, so all view fields stay null until background startup finishes;
     * onClick, changeBottomBc and changeNight rely on it having run.
     */
    public void initView() {
        startLayout=(RelativeLayout)findViewById(R.id.base_start_layout);
        topBarTextView = (TextView) findViewById(R.id.topbar_text);
        topbar_right_iv = (ImageView) findViewById(R.id.topbar_right_iv);
        topbar_right_iv.setOnClickListener(this);
        bar_layout01 = (LinearLayout) findViewById(R.id.main_group_bottombar_layout01);
        bar_layout02 = (LinearLayout) findViewById(R.id.main_group_bottombar_layout02);
        bar_layout03 = (LinearLayout) findViewById(R.id.main_group_bottombar_layout03);
        bar_layout04 = (LinearLayout) findViewById(R.id.main_group_bottombar_layout04);
        bar_layout01.setOnClickListener(this);
        bar_layout02.setOnClickListener(this);
        bar_layout03.setOnClickListener(this);
        bar_layout04.setOnClickListener(this);
        layoutList = new ArrayList<LinearLayout>();
        layoutList.add(bar_layout01);
        layoutList.add(bar_layout02);
        layoutList.add(bar_layout03);
        layoutList.add(bar_layout04);
        ImageView iv01 = (ImageView) findViewById(R.id.main_group_bottombar_iv01);
        ImageView iv02 = (ImageView) findViewById(R.id.main_group_bottombar_iv02);
        ImageView iv03 = (ImageView) findViewById(R.id.main_group_bottombar_iv03);
        ImageView iv04 = (ImageView) findViewById(R.id.main_group_bottombar_iv04);
        imageViewList = new ArrayList<ImageView>();
        imageViewList.add(iv01);
        imageViewList.add(iv02);
        imageViewList.add(iv03);
        imageViewList.add(iv04);
        TextView tv01 = (TextView) findViewById(R.id.main_group_bottombar_tv01);
        TextView tv02 = (TextView) findViewById(R.id.main_group_bottombar_tv02);
        TextView tv03 = (TextView) findViewById(R.id.main_group_bottombar_tv03);
        TextView tv04 = (TextView) findViewById(R.id.main_group_bottombar_tv04);
        textViewList = new ArrayList<TextView>();
        textViewList.add(tv01);
        textViewList.add(tv02);
        textViewList.add(tv03);
        textViewList.add(tv04);

        nightIv = (ImageView) findViewById(R.id.base_iv_night);
        topbarView= (RelativeLayout) findViewById(R.id.topbar_layout);
        // The top-right icon is hidden unless CommonUtil.isShowKetangbang allows it; changeNight
        // then sets its image for the current theme.
        topbar_right_iv.setVisibility(View.INVISIBLE);
        if(CommonUtil.isShowKetangbang(mContext)){
            topbar_right_iv.setVisibility(View.VISIBLE);
        }
        changeNight();
    }
    /**
     * Closes the activity if the version code or package name is not the expected one.
     */
    public void initDataTemp() {
        try {
            // Both checks always run; finish() only ends the activity later, so a version mismatch
            // still leads to the package-name check. A NameNotFoundException is printed and the
            // package check still runs.
            if (getPackageManager().getPackageInfo(getPackageName(), 0).versionCode != 20) {
                finish();
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (!getPackageName().equals("com.privetia.senior")) {
            finish();
        }
    }

    /**
     * Replaced by the list loaded from a file on the background thread; until then it is an empty
     * list.
     */
    public static ArrayList<String> destoryList = new ArrayList<String>();
    /**
     * Icon resources indexed by tab, matching the order of the tab lists.
     */
    private int[] normalIds={R.drawable.ic_bottombar01_normal,R.drawable.ic_bottombar02_normal,
            R.drawable.ic_bottombar03_normal,R.drawable.ic_bottombar04_normal};
    private int[] selectIds={R.drawable.ic_bottombar01_press,R.drawable.ic_bottombar02_press,
            R.drawable.ic_bottombar03_press,R.drawable.ic_bottombar04_press};
    /**
     * Each tab click first empties the container, then sets the title, moves the highlight and
     * adds the tab's view. Clicking the current tab again rebuilds it.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // Clears the "new" marker preference and shows a dialog whose positive button only cancels
        // it.
        case R.id.topbar_right_iv:
            PrefUtil.save_IS_SHOW_NEW_KETANGBANG(mContext,false);
            BuilderDialog builder = new BuilderDialog(mContext) {
                @Override
                public void positiveDo(Dialog dialog) {
                    dialog.cancel();
                }
            };
            builder.showKetangBangDialog("确定");
            break;
        case R.id.main_group_bottombar_layout01:
            removeAllView();
            topBarTextView.setText("教材点读");
            changeBottomBc(0);
            addMain();
            break;
        case R.id.main_group_bottombar_layout02:
            removeAllView();
            topBarTextView.setText("高考专题复习");
            changeBottomBc(1);
            addExam();
            break;
        case R.id.main_group_bottombar_layout03:
            removeAllView();
            topBarTextView.setText("工具");
            changeBottomBc(2);
            addQuery();
            break;
        case R.id.main_group_bottombar_layout04:
            removeAllView();
            topBarTextView.setText("我的");
            changeBottomBc(3);
            addMoreInfo();
            break;
        default:
            break;
        }
    }

    /**
     * Only the exam view gets onDestroy. Nulling the references makes the add methods build fresh
     * views, except the query view, which is never nulled here and so is reused.
     */
    private void removeAllView() {
        container.removeAllViews();
        if (mGroupExamView != null) {
            mGroupExamView.onDestroy();
        }
        mGroupMainView = null;
        mGroupExamView = null;
        mGroupIdiomView = null;
        mMoreInfoView = null;
    }

    public void addMain() {
        if (mGroupMainView == null) {
            mGroupMainView = new GroupMainView(this);
        }
        container.addView(mGroupMainView.getView());
    }

    public void addExam() {
        if (mGroupExamView == null) {
            mGroupExamView = new GroupExamView(this);
        }
        container.addView(mGroupExamView.getView());
    }

    public void addQuery() {
        if (mQueryMainView == null) {
            mQueryMainView = new QueryMainView(this);
        }
        container.addView(mQueryMainView.getView());
    }

    private QueryMainView	mQueryMainView;

    /**
     * The night listener is attached only when a new view is built; since removeAllView nulls the
     * field, each visit builds a new view with its own listener.
     */
    public void addMoreInfo() {
        if (mMoreInfoView == null) {
            mMoreInfoView = new MoreInfoView(this);
            mMoreInfoView.setIChangeNightListener(new MoreInfoView.IChangeNightListener() {
                @Override
                public void clickNightEvent() {
                    changeNight();
                }
            });
        }
        container.addView(mMoreInfoView.getView());
    }

    /**
     * Reads the night preference on each call. Only the top bar is null-checked, so nightIv and
     * topbar_right_iv require initView to have run.
     */
    public void changeNight() {
        View topbarLayout = findViewById(R.id.topbar_layout);
        boolean isNight = PrefUtil.get_IS_NIGHT(mContext);
        if (isNight) {
            nightIv.setVisibility(View.VISIBLE);
            if (topbarLayout != null) {
                topbarLayout.setBackgroundColor(getResources().getColor(R.color.dark_topbar_color));
            }
            topbar_right_iv.setImageResource(R.drawable.company_logo_top_right_dark);
            topbar_right_iv.setBackgroundResource(R.drawable.btn_grey_black_selector);
        } else {
            nightIv.setVisibility(View.GONE);
            if (topbarLayout != null) {
                topbarLayout.setBackgroundColor(getResources().getColor(R.color.white));
            }
            topbar_right_iv.setImageResource(R.drawable.company_logo_top_right);
            topbar_right_iv.setBackgroundResource(R.drawable.btn_word_more_selector);
        }
        CommonUtil.fullScreen(this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only ACTION_DOWN of the back key is consumed to show the exit dialog; the matching
        // ACTION_UP and other keys go to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                new BuilderDialog(mContext) {
                    @Override
                    public void positiveDo(Dialog dialog) {
                        // When the permission-exception flag is set, it is cleared before
                        // System.exit ends the whole process; otherwise only this activity
                        // finishes.
                        if (PrefUtil.get_IS_PERMISSION_EXCEPTION(mContext)) {
                            PrefUtil.save_IS_PERMISSION_EXCEPTION(mContext, false);
                            System.exit(0);
                        } else {
                            finish();
                        }
                    }
                }.showExitDialog();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resume is passed on only to child views that exist and have an onResume here; the main
        // and query views get nothing.
        if (mMoreInfoView != null) {
            mMoreInfoView.onResume();
        }
        if (mGroupExamView != null) {
            mGroupExamView.onResume();
        }
        if (mGroupIdiomView != null) {
            mGroupIdiomView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Index of the tab highlighted last, starting at 0; changeBottomBc resets it before
     * highlighting the new one.
     */
    private int prefocusIndex;
    /**
     * index must be 0 to 3 or the list lookups throw. For example, going from 3 to 2 resets tab 3
     * to normalIds[3], hides the top bar because index is 2, gives tab 2 the pressed icon and
     * colour, and stores 2.
     */
    public void changeBottomBc(int index) {
        if (index == 2) {
            topbarView.setVisibility(View.GONE);
        } else {
            topbarView.setVisibility(View.VISIBLE);
        }
        layoutList.get(prefocusIndex).setBackgroundColor(getResources().getColor(R.color.transparent));
        imageViewList.get(prefocusIndex).setImageResource(normalIds[prefocusIndex]);
        textViewList.get(prefocusIndex)
        .setTextColor(getResources().getColor(R.color.bottom_bar_text_color_normal));
        imageViewList.get(index).setImageResource(CommonUtil.getPercentId(selectIds[index]));
        textViewList.get(index).setTextColor(getResources().getColor(R.color.bottom_bar_text_color_select));
        prefocusIndex=index;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A pending tab build (message 10) must not reach a destroyed screen.
        handler.removeCallbacksAndMessages(null);
        if (mGroupExamView != null) {
            mGroupExamView.onDestroy();
        }
        // Any failure while shutting down the version manager is ignored so that teardown can
        // finish.
        try {
            CheckVersionManager.getManager().onDestroy();
        } catch (Exception e) {
        }
    }
}
