/*
 * Lists the units of one term, downloads each unit's single file to local storage, charges points
 * for new downloads and opens a player once a unit's file is complete. The intent extras supply
 * the term index, unit names, expected and previous file sizes, and the add value that picks the
 * storage folder and the key for preferences and download history. A tap goes through itemClick,
 * which either launches PlayerSingleActivity or asks for confirmation in downloadOrReload. A
 * confirmed download runs on a DownloadThread, which calls downloadSingle and then downloadFile or
 * downResumeFile, posting progress and results to myHandler on the main thread. myHandler retries
 * failed runs, settles points through subPoints and refreshes the list and the download-all
 * button; counters such as mLoadCount, succedCount and failedCount are shared between the worker
 * threads and the handler.
 */
package com.privetia.senior.book;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.privetia.senior.BaseActivity;
import com.privetia.senior.HomeGroupActivity;
import com.privetia.senior.R;
import com.privetia.senior.bean.ChangePointBean;
import com.privetia.senior.common.BuilderDialog;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.DataDownloadHelper;
import com.privetia.senior.common.MyProgressDialog;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.net.LoadDataManager;
import com.privetia.senior.wxapi.WXPayEntryActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class UnitBookActivity extends BaseActivity {
    /**
     * Index of the term in termCountArray; also the first part of each local file name
     * "<termIndex>_<unit>" and the last segment of the download folder URL.
     */
    private int termIndex;
    private String urlPathTerm;
    /**
     * Unit counts per term; termCountArray[termIndex] bounds most loops over files, while the
     * adapter and getShouldLoadUnitCount use unitNameArray.length instead.
     */
    public int[] termCountArray;
    private String[] unitNameArray;
    /**
     * Static folder prefix for unit files, chosen by setStrorePathDir from termAddValue; being
     * static, it keeps the last value set by any instance.
     */
    public static String storePathDir;
    /**
     * Set by checkDeleteOldFile for units whose outdated local file was deleted; the adapter shows
     * the update label for these rows.
     */
    private boolean[] isUpdateArray;//是否是更新的文件
    /**
     * Expected byte size of each unit's file; 0 means the unit has no file, so unitFileExist
     * reports it as present.
     */
    private int[] singleUnitFileSize;
    /**
     * Sizes from the previous release; may be null, in which case checkDeleteOldFile does nothing.
     */
    private int[] singleUnitFileSize_old;
    /**
     * Unit remembered while storage permission is requested, so resultOperate_granted can repeat
     * that tap.
     */
    private int tempPosition;
    private int[] havePracticeArray_rjb;
    private MyProgressDialog progressDialog;
    private UnitListAdapter listAdapter;
    private ListView mListView;
    /**
     * Byte total the download-all run expects, from getAllUnloadFileSizeInt; used as progress
     * maximum and percentage base.
     */
    private long allShouldLoadFileSize;
    /**
     * Bytes received so far in the current operation, including bytes already on disk when a
     * single unit is resumed; sent to the progress dialog.
     */
    private long mLoadCount;
    /**
     * Consecutive failed download runs; reset on success or when the failure dialog is shown.
     */
    private int failedTimes;
    /**
     * Turned on when a logged-out user is sent to the recharge screen, so prices then appear in
     * the list.
     */
    private boolean showPrice = false;

    private int firstRawId;
    private int firstExplainId;
    /**
     * Static last-tapped unit, highlighted in the list and saved per term in onDestroy.
     */
    public static int clickPosition;
    private LoadDataManager loadManager;
    /**
     * True only until the first onResume, so the list is not redrawn twice during creation.
     */
    private boolean isCreate = true;
    private RelativeLayout downloadAllBtnLayout;
    private TextView downloadAllBtn;
    /**
     * Points charged for each newly downloaded unit.
     */
    private int spend_single;
    /**
     * Files that failed in the current run; reset when each DownloadThread starts and after each
     * result.
     */
    private int failedCount;
    /**
     * Files saved since points were last settled; subPoints charges for this many, minus free
     * ones.
     */
    private int succedCount;
    public int termAddValue;
    /**
     * Text of the most recent download exception, shown in the failure dialog.
     */
    private String exceptionDownload = "";
    /**
     * Incremented by checkIsAgoDownload and reset by subPoints.
     */
    private int subAgoDownloadValue = 0;//之前已下载过、不再扣费的数量
    private int huaweiCount = 0;//去重之后免费的数量

    private DataDownloadHelper agoDownloadedHelper;//查看是否是之前下载的在删除重读
    /**
     * Term index plus termAddValue; keys preferences and the download-history table, so terms of
     * different add values are kept apart.
     */
    private int termOriginIndex_addvalue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit);
        // initView must run first, because changeView uses the adapter it creates.
        initView();
        changeView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-evaluated on every return to the screen so the button matches the files now on disk.
        checkDownLoadAllBtnState();
        if (!isCreate) {
            listAdapter.notifyDataSetChanged();
        }
        isCreate = false;
    }

    public void initView() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            termIndex = bundle.getInt(Constant.EXTRA_TERM_INDEX);
            String termName = bundle.getString(Constant.EXTRA_TERM_NAME);
            urlPathTerm = bundle.getString(Constant.EXTRA_URL_PATH_TERM);
            termCountArray = bundle.getIntArray(Constant.EXTRA_TERM_COUNT_ARRAY);
            unitNameArray = bundle.getStringArray(Constant.EXTRA_UNIT_NAME_ARRAY);
            singleUnitFileSize = bundle.getIntArray(Constant.EXTRA_FILE_SIZE_ARRAY);
            singleUnitFileSize_old = bundle.getIntArray(Constant.EXTRA_FILE_SIZE_ARRAY_OLD);
            havePracticeArray_rjb = bundle.getIntArray(Constant.EXTRA_HAVE_PRACTICE_ARRAY);
            firstRawId = bundle.getInt(Constant.EXTRA_FIRST_RAW_ID);
            firstExplainId = bundle.getInt(Constant.EXTRA_FIRST_EXPLAIN_ID);
            termAddValue = bundle.getInt(Constant.EXTRA_TERM_ADD_VALUE);
            setTopbarTitle(termName);
        }
        // The folder must be set before checkDeleteOldFile builds file paths.
        setStrorePathDir();
        isUpdateArray = new boolean[unitNameArray.length];
        agoDownloadedHelper = new DataDownloadHelper();
        agoDownloadedHelper.openDownload(this);
        termOriginIndex_addvalue = termIndex + termAddValue;//注意要先有termAddValue

        spend_single = Constant.SPEND_SINGLE_POINTS_WORD_BOOK;
        downloadAllBtn = (TextView) findViewById(R.id.unit_download_all);
        downloadAllBtnLayout = (RelativeLayout) findViewById(R.id.unit_download_all_layout);
        clickPosition = PrefUtil.getUnitLastClickIndex(mContext, termOriginIndex_addvalue);//注意termAddValue要在前面
        mListView = (ListView) findViewById(R.id.unit_listview);
        // Runs before the adapter is created, so update labels are in place for the first draw.
        checkDeleteOldFile();
        applyNightStyle();
        listAdapter = new UnitListAdapter();
        mListView.setAdapter(listAdapter);
        mListView.addFooterView(CommonUtil.getFooterSpaceView(this));
        initListListener();

        progressDialog = new MyProgressDialog(this, night());

        // Restores the scroll position that onDestroy saved for this term.
        mListView.setSelection(PrefUtil.getListViewScrollIndex(mContext, termOriginIndex_addvalue));//注意termAddValue要在前面

        loadManager = LoadDataManager.getInstance(this);

        ImageView rightIv = (ImageView) findViewById(R.id.topbar_right_iv);
        rightIv.setVisibility(View.VISIBLE);
        rightIv.setImageResource(R.drawable.ic_delete_file);
        // The top-bar icon deletes all of this term's files after two confirmations.
        rightIv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                deleteFile();
            }
        });

    }

    /**
     * 删除大小已变化的旧版文件，并标记为更新
     */
    private void checkDeleteOldFile() {
        if (singleUnitFileSize_old == null) {
            return;
        }
        // A file is deleted only when its size changed between releases and its length equals the
        // old size, i.e. a complete old file; for example, old 500 and new 520 with 500 bytes on
        // disk gets deleted and labelled, while 300 bytes on disk is kept and not labelled.
        for (int i = 0; i < termCountArray[termIndex]; i++) {
            boolean isUpdata = false;
            if (singleUnitFileSize_old[i] != singleUnitFileSize[i]) {
                String storePath = storePathDir + termIndex + "_" + i + Constant.FILE_HOUZUI;
                File file = new File(storePath);
                if (file.exists() && file.length() == singleUnitFileSize_old[i]) {
                    isUpdata = true;
                    file.delete();
                }
            }
            // Guards units beyond the length of isUpdateArray.
            if (isUpdata && i < isUpdateArray.length) {
                isUpdateArray[i] = isUpdata;
            }
        }
    }

    /**
     * Sets list and button backgrounds; row backgrounds are chosen in the adapter.
     */
    private void applyNightStyle() {
        if (isNight) {
            mListView.setBackgroundColor(getResources().getColor(R.color.tran));
            downloadAllBtnLayout.setBackgroundColor(getResources().getColor(R.color.tran));
        } else {
            mListView.setBackgroundColor(getResources().getColor(R.color.white));
            downloadAllBtnLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    public void initListListener() {
    }

    public void changeView() {
        listAdapter.notifyDataSetChanged();
    }


    /**
     * 下载失败对话框
     *
     * @param position    文本选择的itme对应的位置
     * @param isDownalods 是否为全部下载
     */
    private void showDownloadFailedDialog(final int position, final boolean isDownalods) {
        // Retrying calls download with the same position and mode; reload is false, so partial
        // files are resumed, and in batch mode only incomplete units are fetched again. The
        // percentage uses the batch total or the single unit's size.
        new BuilderDialog(this) {

            @Override
            public void positiveDo(Dialog dialog) {
                dialog.cancel();
                download(position, termIndex, isDownalods, false);
            }
        }.show(
                "提示",
                isDownalods ?
                        "已下载（" + CommonUtil.getPercentStr(mLoadCount, allShouldLoadFileSize) + "），" +
                                "部分文件下载中断，点击下方按钮，可以继续下载。" + "\n"
                                + CommonUtil.getExceptionShowStr(exceptionDownload)
                        :
                        "已下载（" + CommonUtil.getPercentStr(mLoadCount, singleUnitFileSize[position]) + "），" +
                                "部分文件下载中断，点击下方按钮，可以继续下载。" + "\n"
                                + CommonUtil.getExceptionShowStr(exceptionDownload)
                , "继续下载", "取消", false);

    }

    /**
     * Called after a unit downloads successfully: a unit already in the history counts toward the
     * free total in subPoints; otherwise it is recorded so later downloads of it are free.
     */
    private void checkIsAgoDownload(int position) {
        if (agoDownloadedHelper.wordHaveInDownload(termOriginIndex_addvalue, position)) {
            subAgoDownloadValue++;
        } else {
            agoDownloadedHelper.insertDownloadData(termOriginIndex_addvalue, position);
        }
    }

    /**
     * Resets the bar and redraws the list so newly complete units show their marker.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.setProgress(0);
            progressDialog.cancel();
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the button when no user is logged in or every unit is complete; otherwise shows it and
     * binds its click handler again.
     */
    public void checkDownLoadAllBtnState() {
        setStrorePathDir();
        if (PrefUtil.getUsername(mContext) == null || isAllFileAlreadyDownload()) {
            downloadAllBtn.setVisibility(View.GONE);
            downloadAllBtnLayout.setVisibility(View.GONE);
            return;
        }
        downloadAllBtn.setVisibility(View.VISIBLE);
        downloadAllBtnLayout.setVisibility(View.VISIBLE);
        downloadAllBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Without storage permission, asks for it with request code 12 and stops here.
                if (!CommonUtil.isHavePermissonSd(mContext)) {
                    new BuilderDialog(mContext) {

                        @Override
                        public void positiveDo(Dialog dialog) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(UnitBookActivity.this, HomeGroupActivity.BASIC_PERMISSIONS, 12);
                        }
                    }.show("提示", getResources().getString(R.string.get_write_permission_tip), "去授权", "取消", false);
                    return;
                }
                // Restores the global storage root from preferences when it is missing, otherwise
                // lets initOriginViewAndData set it up.
                if (Constant.WORDS_DIR_PATH == null) {
                    String saveRootPath = PrefUtil.get_ROOT_PATH(mContext);
                    if (saveRootPath != null) {
                        Constant.WORDS_DIR_PATH = saveRootPath;
                        CommonUtil.setAllPath(mContext);
                        setClickResumePath();
                        listAdapter.notifyDataSetChanged();
                    } else {
                        initOriginViewAndData(false, false);//设置数据存储路径
                    }
                }
                // The count leaves out complete, previously downloaded and free units, so with 4
                // such units and spend_single 10 the price is 40.
                final int count = getShouldLoadUnitCount();
                final int allPoints = getPoints();
                final int shouldSpendPoint = spend_single * count;
                final BuilderDialog dialog = new BuilderDialog(mContext) {
                    @Override
                    public void positiveDo(Dialog dialog) {
                        dialog.cancel();
                        // The balance is read again at confirm time; if too low, message 5 opens
                        // the recharge screen.
                        if (getPoints() >= shouldSpendPoint) {
                            // Passes the unit count as position; DownloadThread then walks units 0
                            // to count-1 and fetches only incomplete ones.
                            download(termCountArray[termIndex], termIndex, true, false);
                        } else {
                            new BuilderDialog(mContext) {

                                @Override
                                public void positiveDo(Dialog dialog) {
                                    dialog.cancel();
                                    myHandler.sendEmptyMessage(5);
                                }
                            }.show("提示", "全部下载共需要" + shouldSpendPoint + "学币," +
                                            "当前帐号余额为" + allPoints + "学币，余额不足，是否充值？",
                                    "去充值", "取消", false);

                        }
                    }
                };

                // The total already excludes bytes on disk, so progress starts again from 0.
                allShouldLoadFileSize = getAllUnloadFileSizeInt();
                mLoadCount = 0;
                String showInfo;
                // Off Wi-Fi the message adds a mobile-data warning.
                if (CommonUtil.isWifi(mContext)) {
                    showInfo = "本册剩余课文的课件总大小为：" +
                            formatFileSize((int) allShouldLoadFileSize) + "，下载共需花费 " + shouldSpendPoint + " 学币，" +
                            "当前帐号余额为" + allPoints + "学币。";
                } else {
                    showInfo = "本册剩余课文的课件总大小为：" +
                            formatFileSize((int) allShouldLoadFileSize) + "（请留意手机流量），下载共需花费 " + shouldSpendPoint + " 学币，" +
                            "当前帐号余额为" + allPoints + "学币。";
                }
                dialog.show(
                        "提示"
                        , showInfo
                        , "下载（" + shouldSpendPoint + "学币）", "取消", false);
            }
        });
    }

    /**
     * Picks the folder by add value; for any other value storePathDir keeps its previous static
     * value.
     */
    private void setStrorePathDir() {
        if (termAddValue == Constant.RJB_ZERO_TERM) {
            storePathDir = Constant.STORAGE_PATH_ROOT_PREFIX_BOOKS;
        } else if (termAddValue == Constant.SJB_ZERO_TERM) {
            storePathDir = Constant.STORAGE_PATH_ROOT_PREFIX_SJB;
        } else if (termAddValue == Constant.YJB_ZERO_TERM) {
            storePathDir = Constant.STORAGE_PATH_ROOT_PREFIX_YJB;
        } else if (termAddValue == Constant.EXAM_BEISONG_ZERO_TERM) {
            storePathDir = Constant.STORAGE_PATH_ROOT_PREFIX_EXAM_BEISONG;
        }
    }

    /**
     * Checks permission (request code 10, remembering the unit), restores the storage root, then
     * opens the player if the file is complete or offers a download otherwise.
     */
    private void itemClick(final int position) {
        setStrorePathDir();
        if (!CommonUtil.isHavePermissonSd(mContext)) {
            new BuilderDialog(mContext) {

                @Override
                public void positiveDo(Dialog dialog) {
                    dialog.cancel();
                    tempPosition = position;
                    ActivityCompat.requestPermissions(UnitBookActivity.this, HomeGroupActivity.BASIC_PERMISSIONS, 10);
                }
            }.show("提示", getResources().getString(R.string.get_write_permission_tip), "去授权", "取消", false);
            return;
        }
        if (Constant.WORDS_DIR_PATH == null) {
            String saveRootPath = PrefUtil.get_ROOT_PATH(mContext);
            if (saveRootPath != null) {
                Constant.WORDS_DIR_PATH = saveRootPath;
                CommonUtil.setAllPath(mContext);
                setClickResumePath();
                listAdapter.notifyDataSetChanged();
            } else {
                initOriginViewAndData(false, false);//设置数据存储路径
            }
        }
        if (unitFileExist(termIndex, position)) {
            // This add value gets the bundle with the practice flag off; all others get the book
            // bundle.
            if (termAddValue == Constant.EXAM_BEISONG_ZERO_TERM) {
                gotoActivity(getBundle_value_beisong(position), PlayerSingleActivity.class, false);
                clickPosition = position;
            } else {
                gotoActivity(getBundle_value_book(position), PlayerSingleActivity.class, false);
                clickPosition = position;
            }
        } else {
            downloadOrReload(position, false);
        }
    }

    @Override
    public void resultOperate_granted() {
        itemClick(tempPosition);
    }

    private Bundle getBundle_value_beisong(int i) {
        Bundle data = new Bundle();
        data.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
        data.putInt(Constant.EXTRA_UNIT_INDEX, i);
        data.putBoolean(Constant.EXTRA_HAVE_PRACTICE, false);
        data.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, unitNameArray);
        data.putInt(Constant.EXTRA_TERM_ADD_VALUE, termAddValue);
        data.putString(Constant.EXTRA_STORE_PATH, storePathDir);
        data.putInt(Constant.EXTRA_FIRST_RAW_ID, firstRawId);
        data.putInt(Constant.EXTRA_FIRST_EXPLAIN_ID, firstExplainId);
        data.putBoolean(Constant.EXTRA_IS_GUWEN, true);
        return data;
    }

    private Bundle getBundle_value_book(int i) {
        Bundle data = new Bundle();
        data.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
        data.putInt(Constant.EXTRA_UNIT_INDEX, i);
        data.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, unitNameArray);
        data.putInt(Constant.EXTRA_FIRST_EXPLAIN_ID, firstExplainId);
        data.putInt(Constant.EXTRA_FIRST_RAW_ID, firstRawId);
        data.putIntArray(Constant.EXTRA_HAVE_PRACTICE_ARRAY, havePracticeArray_rjb);
        // The store path is passed only for units that have a file (size above 0).
        if (singleUnitFileSize[i] > 0) {
            data.putString(Constant.EXTRA_STORE_PATH, storePathDir);
        }
        return data;
    }

    /**
     * 声音无法播放时，长按提供重新下载功能
     */
    private void itemLongClick(int position) {
        if (singleUnitFileSize[position] > 0) {// 有音频且文件已存在时提示重新下载
            // Only a complete file can be reloaded; an incomplete one is handled by a normal tap.
            if (unitFileExist(termIndex, position)) {
                downloadOrReload(position, true);
            }
        }
    }

    private int getDownloadCount() {
        // Add value 0 uses the book counter; every other add value uses the exam counter.
        if (termAddValue == 0) {
            return PrefUtil.get_DOWNLOAD_COUNT_BOOK_RJB(mContext);
        }
        return PrefUtil.get_DOWNLOAD_COUNT_EXAM(mContext);
    }

    private void saveDownloadCount(int value) {
        if (termAddValue == 0) {
            PrefUtil.save_DOWNLOAD_COUNT_BOOK_RJB(mContext, value);
        } else {
            PrefUtil.save_DOWNLOAD_COUNT_EXAM(mContext, value);
        }
    }

    /**
     * @param isReload 是全部删除重新下载还是未下载下载
     */
    public void downloadOrReload(final int position, final boolean isReload) {
        String downloadStr;
        final BuilderDialog dialog = new BuilderDialog(mContext) {
            @Override
            public void positiveDo(Dialog dialog) {
                dialog.cancel();
                int allTenPoints = getPoints();
                getDownloadCount();
                // The balance is checked only for a fresh download of a non-free unit that is not
                // in the history; reloads and previously downloaded units skip it. The actual
                // charge happens later in subPoints.
                if (!CommonUtil.isHuaweiTryUse(position, termIndex, termAddValue)
                        && !isReload && allTenPoints < spend_single
                        && !agoDownloadedHelper.wordHaveInDownload(termOriginIndex_addvalue, position)) {
                    myHandler.sendEmptyMessage(5);
                } else {
                    download(position, termIndex, false, isReload);//本单元下载完有积分减少判断
                }
            }
        };
        if (isReload) {
            // A reload deletes the file and starts over, so progress starts from 0.
            mLoadCount = 0;
            downloadStr = "如果出现无法播放语音的情况，可以重新下载文件。你确定要重新下载吗?";
            dialog.show(
                    "提示"
                    , downloadStr
                    , "重新下载", "取消", false);
        } else {
            String message;
            String storePath = storePathDir + termIndex + "_" + position + Constant.FILE_HOUZUI;
            File file = new File(storePath);
            // For a partial file progress starts at its length: 2,000,000 bytes expected with
            // 500,000 on disk gives mLoadCount 500,000 and 1,500,000 remaining.
            if (file.exists()) {
                mLoadCount = file.length();
                int ramainFileSize = (int) (singleUnitFileSize[position] - mLoadCount);
                message = "你已下载该课文的部分文件（" +
                        CommonUtil.getPercentStr(mLoadCount, singleUnitFileSize[position]) + "），" +
                        "剩余文件总大小为：" + formatFileSize(ramainFileSize);
            } else {
                message = "该篇课文的原文、配音、讲解、练习等文件总大小为：" + formatFileSize(singleUnitFileSize[position]);
                mLoadCount = 0;
            }
            if (CommonUtil.isWifi(mContext)) {
                downloadStr = message + "。";
            } else {
                downloadStr = message + " ，请留意您的手机流量。";
            }
            dialog.show(
                    "提示"
                    , downloadStr
                    , "下载", "取消", false);
        }
    }

    /**
     * @param position 下载第几个单元
     * @param isReload 是否是重新下载
     */
    public void download(final int position, int termIndex, boolean isMoreDownload, boolean isReload) {

        // Each call starts a new thread; dialogs and the handler's retries keep the calls in
        // sequence.
        new Thread(new DownloadThread(position, termIndex, isMoreDownload, isReload)).start();
    }

    /**
     * @param position 单元位置
     * @param isReload 点击需要直接重新下载
     */
    public void downloadSingle(int position, boolean isReload) {
        // For term 3 and unit 7 the URL ends in "3/unit7" plus FILE_MP3 and the local file is
        // "3_7" plus FILE_HOUZUI under storePathDir.
        String uri = Constant.URL_IP + Constant.URL_DIR_ROOT + urlPathTerm + termIndex;
        boolean isSuccess = downloadFile(uri + "/unit" + position + Constant.FILE_MP3,
                storePathDir + termIndex + "_" + position + Constant.FILE_HOUZUI, isReload);

        // A failed unit is counted, CommonUtil.changeUriIp is called, and the unit is neither
        // recorded in the history nor counted as free.
        if (!isSuccess) {
            failedCount++;
            CommonUtil.changeUriIp(this);
            return;
        }

        checkIsAgoDownload(position);
        if (CommonUtil.isHuaweiTryUse(position, termIndex, termAddValue)) {
            huaweiCount++;
        }
    }

    private void subPoints(int downCount) {
        int allTenPoints = PrefUtil.getPoints(this);
        // The download counter grows by every success, free ones included.
        saveDownloadCount(getDownloadCount() + downCount);
        // Example: 5 saved, 1 already in the history, 1 free gives 3 charged units; max keeps the
        // result non-negative. Both free counters are reset for the next run.
        downCount = Math.max(downCount - subAgoDownloadValue - huaweiCount, 0);
        subAgoDownloadValue = 0;
        huaweiCount = 0;
        // With a zero balance nothing is deducted or reported.
        if (allTenPoints > 0) {
            int subValue = spend_single * downCount;
            int changeValue = allTenPoints - subValue;
            // The local balance stops at 0: a balance of 20 and a cost of 30 saves 0.
            changeValue = changeValue > 0 ? changeValue : 0;
            PrefUtil.savePoints(this, changeValue);
            final int finalSubValue = subValue;
            // The server call runs off the main thread; on success the server's total replaces the
            // local balance, otherwise the amount is added to the failed-spend preference.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    ChangePointBean changePointBean = loadManager.getSpendPointBean(finalSubValue);
                    if (changePointBean != null && changePointBean.getCode() == 1) {
                        PrefUtil.savePoints(mContext, changePointBean.getCountPoints());
                    } else {
                        int subPoints = PrefUtil.getPOINT_SPEND_FAILED(mContext);
                        PrefUtil.savePOINT_SPEND_FAILED(mContext, subPoints + finalSubValue);
                    }

                    // The stats key depends on add value and term; other add values send no stats,
                    // and the count sent is the number of charged units.
                    String tongjiAPi = "";
                    if (termAddValue == 0) {//课本
                        if (termIndex < 6) {//旧教材
                            tongjiAPi = "g_ch_book_o";
                        } else {//新教材
                            tongjiAPi = "g_ch_book_n";
                        }
                    } else if (termAddValue == 300) {//考试
                        tongjiAPi = "g_ch_examgu";
                    }
                    try {
                        // Skips the call when no key was chosen.
                        if (tongjiAPi.length() > 2) {
                            loadManager.getTongjiBean(tongjiAPi, finalSubValue / spend_single);
                        }
                    } catch (Exception e) {
                    }
                }
            }).start();

        }
    }

    public boolean downloadFile(String url, String storePath, boolean isForceDLoad) {
        Log.v("info", "url:" + url);
        Log.v("info", "storePath" + storePath);
        InputStream is = null;
        BufferedOutputStream bos = null;
        BufferedInputStream bis = null;
        boolean deleteFlag = false;
        boolean isSuccess = false;
        URL localURL;
        File file = new File(storePath);
        // An existing file is resumed through downResumeFile unless this is a forced reload, which
        // deletes it first.
        if (file.exists()) {
            if (isForceDLoad) {
                file.delete();
            } else {
                return downResumeFile(url, storePath);
            }
        }
        try {
            localURL = new URL(url);
            URLConnection urlCon = localURL.openConnection();
            urlCon.setConnectTimeout(Constant.CONN_TIME_OUT);
            urlCon.setReadTimeout(Constant.READ_TIME_OUT);
            is = urlCon.getInputStream();
            bis = new BufferedInputStream(is);

            bos = new BufferedOutputStream(new FileOutputStream(file, false));
            // Reads in 100 KB chunks; after each chunk the running mLoadCount is posted as
            // progress.
            byte bytes[] = new byte[100 * 1024];
            int readSize;
            while ((readSize = bis.read(bytes, 0, bytes.length)) != -1) {
                bos.write(bytes, 0, readSize);
                mLoadCount += readSize;
                Message message = new Message();
                message.obj = mLoadCount;
                message.what = Constant.MSG_CHANGE_PROGRESS;
                myHandler.sendMessage(message);

            }
            bos.flush();
            // The small file is deleted only after both streams are closed. A partial file left by
            // an exception stays on disk, so the next call resumes it.
            if (file.length() < 10000) {//文件过小视为下载无效
                deleteFlag = true;
            } else {
                isSuccess = true;
                succedCount++;
            }
        } catch (Exception e) {
            exceptionDownload = e.toString();
            e.printStackTrace();
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                }

            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                }

            }
        }
        if (deleteFlag) {
            file.delete();
        }
        return isSuccess;
    }

    /**
     * 断点续传下载
     *
     * @param urlstr    单个文件的下载地址
     * @param localfile 本地存放地址
     */
    public boolean downResumeFile(String urlstr, String localfile) {
        boolean isSuccess = false;
        RandomAccessFile saveFile = null;
        InputStream inStream = null;
        File file = new File(localfile);
        HttpURLConnection conn = null;
        try {
            if (!file.exists()) {//保证下载文件创建成功
                file.createNewFile();
            }
            saveFile = new RandomAccessFile(new File(localfile), "rw");// 构造存取文件流对象  
            // Resumes from the local length: 500,000 bytes on disk sends "bytes=500000-", and
            // mLoadCount keeps counting from its current value.
            long startPos = saveFile.length();
            saveFile.seek(startPos);// 设置起始位置
            URL url = new URL(urlstr);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(Constant.CONN_TIME_OUT);
            conn.setReadTimeout(Constant.READ_TIME_OUT);
            conn.setRequestProperty("User-Agent", "NetFox");
            conn.setRequestProperty("RANGE", "bytes=" + startPos + "-");// 设置获取实体数据的范围  

            byte[] buffer = new byte[1024];// 设置本地数据块大小  
            inStream = conn.getInputStream();
            // 剩余长度为0时文件已完整；长度未知（-1，如chunked应答）时照常读到结束
            if (conn.getContentLength() != -1 && startPos >= conn.getContentLength() + startPos) {
                isSuccess = true;
                return isSuccess;
            }
            // 流式数据写入文件  
            int readSize = 0;
            while ((readSize = inStream.read(buffer)) != -1) {
                saveFile.write(buffer, 0, readSize);
                mLoadCount += readSize;
                Message message = new Message();
                message.obj = mLoadCount;
                message.what = Constant.MSG_CHANGE_PROGRESS;
                myHandler.sendMessage(message);
            }
            inStream.close();
            saveFile.close();
            isSuccess = true;
            succedCount++;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Android对所有错误应答都抛出此异常：只有416（本地长度之后已无数据）表示文件已完整，
            // 服务器上没有该文件则为失败
            try {
                // A 416 reply returns success without incrementing succedCount, so no points are
                // charged for that file.
                isSuccess = conn != null && conn.getResponseCode() == 416;
            } catch (IOException e2) {
            }
        } catch (Exception e1) {
            // The "resume" prefix marks errors from this path in the failure dialog.
            exceptionDownload = "resume" + e1.toString();
            e1.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (IOException e) {
                }
            }
            if (saveFile != null) {
                try {
                    saveFile.close();
                } catch (IOException e) {
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return isSuccess;
    }

    /**
     * 删除本册已下载的文件
     */
    public void deleteFile() {
        // After two confirmations, files are deleted on a worker thread and deleteHandler message
        // 2 ends the progress. The download history is left as is, so those units show as free and
        // are excluded from later charges.
        new BuilderDialog(mContext) {

            @Override
            public void positiveDo(Dialog dialog) {
                dialog.cancel();
                new BuilderDialog(mContext) {
                    @Override
                    public void positiveDo(Dialog dialog) {
                        dialog.cancel();
                        showProgressDialog("文件删除中，请稍候...");
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < termCountArray[termIndex]; i++) {
                                    String storePath = storePathDir + termIndex + "_" + i + Constant.FILE_HOUZUI;
                                    File file = new File(storePath);
                                    if (file.exists()) {
                                        file.delete();
                                    }
                                }
                                deleteHandler.sendEmptyMessage(2);
                            }
                        }).start();
                    }
                }.show("警告！！！", "确定删除吗？",
                        "确定删除", "取消", false);
            }

        }.show("警告！！！", this.getResources().getString(R.string.delete_file_tip),
                "确定删除", "取消", false);

    }

    public boolean isAllFileAlreadyDownload() {
        // True when every unit of the term passes unitFileExist; a term with no units returns
        // true.
        for (int i = 0; i < termCountArray[termIndex]; i++) {
            if (!unitFileExist(termIndex, i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 返回全部未下载文件总大小
     *
     * @return
     */
    public String getAllUnloadFileSizeStr() {
        return formatFileSize(getAllUnloadFileSizeInt());
    }

    /**
     * 返回全部文件未下载总大小，等于本册总大小减去已经下载的文件总大小
     *
     * @return
     */
    public int getAllUnloadFileSizeInt() {
        int downloadedSize = 0;
        int allAudioSize = 0;
        // Example: sizes 100 and 200, with 100 and 50 bytes on disk, give 300 - 150 = 150 still to
        // download.
        for (int i = 0; i < termCountArray[termIndex]; i++) {
            String storePath = storePathDir + termIndex + "_" + i + Constant.FILE_HOUZUI;
            File file = new File(storePath);
            if (file.exists()) {
                downloadedSize = downloadedSize + (int) file.length();
            }
            allAudioSize = allAudioSize + singleUnitFileSize[i];
        }
        return allAudioSize - downloadedSize;
    }

    private int getShouldLoadUnitCount() {
        int count = 0;
        // Bounded by unitNameArray.length, unlike the loops that use termCountArray[termIndex].
        for (int i = 0; i < unitNameArray.length; i++) {
            if (!unitFileExist(termIndex, i) &&
                    !agoDownloadedHelper.wordHaveInDownload(termOriginIndex_addvalue, i) &&
                    !CommonUtil.isHuaweiTryUse(i, termIndex, termAddValue)) {
                count++;
            }
        }
        return count;
    }

    /**
     * 获取第t课第position词汇的原文id
     *
     * @param position
     * @return
     */
    public int getRawTextId(int position) {
        // Ids are consecutive: firstRawId 100 and position 3 give 103.
        return firstRawId + position;
    }

    /**
     * 获取第t课第position词汇的讲解id
     *
     * @param position
     * @return
     */
    private int getRawExplainId(int position) {
        // -1 means the term has no explanation ids and is returned unchanged for every position.
        if (firstExplainId == -1) {
            return -1;
        }
        return firstExplainId + position;
    }


    /**
     * One download request; in batch mode position holds the unit count instead of a unit index.
     */
    class DownloadThread implements Runnable {
        private int position;
        private boolean isMoreDownload;
        private int termIndex;
        private boolean isReload;

        public DownloadThread(int position, int termIndex, boolean isMoreDownload, boolean isReload) {
            this.position = position;
            this.isMoreDownload = isMoreDownload;
            this.termIndex = termIndex;
            this.isReload = isReload;
        }

        @Override
        public void run() {
            // Failures are counted per run, so the handler judges only this run.
            failedCount = 0;
            Message message = new Message();
            message.what = Constant.MSG_SHOW_DIALOG;

            if (isMoreDownload) {
                // Batch mode: the progress maximum is the remaining total, and only incomplete
                // units among the first position units are fetched.
                message.obj = allShouldLoadFileSize;
                myHandler.sendMessage(message);

                for (int i = 0; i < position; i++) {
                    if (!unitFileExist(termIndex, i)) {
                        downloadSingle(i, false);
                    }
                }
            } else {
                // Single mode: the progress maximum is the unit's full size.
                message.obj = singleUnitFileSize[position];
                myHandler.sendMessage(message);
                downloadSingle(position, isReload);
            }
            /*********下载完成，统计下载次数******/
            HomeGroupActivity.countFromFile += succedCount;
            CommonUtil.inputDownloadCountToFile(HomeGroupActivity.countFromFile);

            // The result carries position in arg1 and the mode in obj, so the handler can retry
            // the same request.
            Message resultMessage = new Message();
            resultMessage.what = Constant.MSG_DOWNLOAD_RESULT;
            resultMessage.arg1 = position;
            resultMessage.obj = isMoreDownload;
            myHandler.sendMessage(resultMessage);

        }
    }


    /**
     * Created as a field of the activity, so it handles messages on the main thread where the
     * views are updated.
     */
    Handler myHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constant.MSG_DOWNLOAD_RESULT:
                    // Success needs no failed file and at least one saved file; points are then
                    // settled for the saved files.
                    if (failedCount == 0 && succedCount > 0) {
                        cancelProgressDialog();
                        showToast("下载成功");
                        subPoints(succedCount);
                        succedCount = 0;
                        failedTimes = 0;
                    } else {
                        // Retries happen automatically: results 1 to 3 start a new run, and the
                        // 4th failure in a row shows the dialog.
                        failedTimes++;
                        if (failedTimes > 3) {//下载失败弹出对话框
                            cancelProgressDialog();
                            // Files that did succeed are charged before the dialog appears.
                            if (succedCount > 0) {
                                subPoints(succedCount);
                                succedCount = 0;
                            }
                            failedTimes = 0;
                            showDownloadFailedDialog(msg.arg1, Boolean.valueOf(msg.obj.toString()));

                        } else {//3次以内依然自动继续下载
                            download(msg.arg1, termIndex, Boolean.valueOf(msg.obj.toString()), false);
                        }
                    }
                    // Refreshes the button and clears the run's failure count whatever the
                    // outcome.
                    checkDownLoadAllBtnState();
                    failedCount = 0;
                    break;
                case Constant.MSG_SHOW_DIALOG:
                    // obj holds the byte total to use as the bar maximum.
                    if (msg.obj != null) {
                        progressDialog.setMax(Integer.valueOf(msg.obj.toString()));
                    }
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        // A zero count means nothing has arrived yet, so the connecting text is
                        // shown instead of the download text.
                        if (mLoadCount == 0) {
                            progressDialog.setProgress(0);
                            progressDialog.setTip("服务器连接中，请稍候...");
                        } else {
                            progressDialog.setProgress((int) mLoadCount);
                            progressDialog.setTip("文件下载中，请稍候...");
                        }
                        progressDialog.show();
                    }
                    break;
                case Constant.MSG_CHANGE_PROGRESS:
                    if (msg.obj != null) {
                        progressDialog.setProgress(Integer.valueOf(msg.obj.toString()));
                        progressDialog.setTip("文件下载中，请稍候...");
                    }
                    break;
                case Constant.MSG_CHECK_DOWNLOAD_ALL_BTN_STATE:
                    checkDownLoadAllBtnState();
                    break;
                // Message 5 opens the recharge screen with a tip chosen by add value and the
                // per-unit price.
                case 5:
                    Bundle data = new Bundle();

                    if (termAddValue == 0) {
                        data.putString(Constant.EXTRA_POINTS_TIP, getResources().getString(R.string.points_top_tip01));
                    } else if (termAddValue == 300) {
                        data.putString(Constant.EXTRA_POINTS_TIP, getResources().getString(R.string.points_top_tip02));
                    }
                    data.putString(Constant.EXTRA_POINTS_TIP_VALUE, "" + spend_single);
                    if (PrefUtil.getUsername(mContext) == null && !showPrice) {//再加载一次数据显示学币数量
                        showPrice = true;
                        listAdapter.notifyDataSetChanged();
                    }
                    gotoActivity(data, WXPayEntryActivity.class, false);
                    break;

            }
        }


    };

    Handler deleteHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Message 2 comes from the deletion thread; the list and button then reflect the
            // emptied folder.
            if (msg.what == 2) {//用户删除文件
                stopProgressDialog();
                showToast("删除成功");
                listAdapter.notifyDataSetChanged();
                checkDownLoadAllBtnState();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the history helper opened in initView.
        if (agoDownloadedHelper != null) {
            agoDownloadedHelper.close();
        }
        // If the last tap lies more than 3 rows below the first visible row, two extra rows are
        // saved: clickPosition 20 with first visible 10 saves 12, otherwise 10 is saved unchanged.
        int pos = mListView.getFirstVisiblePosition();
        if (clickPosition != 0 && (clickPosition - pos) > 3) {
            PrefUtil.saveListViewScrollIndex(mContext, termOriginIndex_addvalue, pos + 2);
        } else {
            PrefUtil.saveListViewScrollIndex(mContext, termOriginIndex_addvalue, pos);
        }
        PrefUtil.saveUnitLastClickIndex(mContext, termOriginIndex_addvalue, clickPosition);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public boolean unitFileExist(int termIndex, int position) {
        // Complete when the unit has no file or the local length reaches the expected size; 999
        // bytes against 1000 expected is incomplete.
        if (singleUnitFileSize[position] == 0) {
            return true;
        }
        String storePath = storePathDir + termIndex + "_" + position + Constant.FILE_HOUZUI;
        File originFile = new File(storePath);
        long originFileSize = 0;
        if (originFile.exists()) {
            originFileSize = originFileSize + originFile.length();
        } else {
            return false;
        }
        if (originFileSize < singleUnitFileSize[position]) {
            return false;
        }
        return true;
    }

    /**
     * Holds a row's views; stored as the view tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        RelativeLayout lineLayout;
        TextView wordTextView;
        TextView authorTextView;
        TextView unitNameTextView;
        TextView textView_price;
        ImageView lineIv;
        ImageView itemRight;
        ImageView itemTag;
        ImageView unitLineIv;
        ImageView spaceView;
        TextView isUpdateTv;
    }//viewholder的用法中view的tag是关键的。

    class UnitListAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // No names means an empty list.
            if (unitNameArray == null) {
                return 0;
            }
            return unitNameArray.length;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_unit_play, parent, false);
                holder = new ViewHolder();
                holder.lineLayout = (RelativeLayout) convertView
                        .findViewById(R.id.item_unit_line_layout);
                holder.itemRight = (ImageView) convertView
                        .findViewById(R.id.item_right);
                holder.itemTag = (ImageView) convertView
                        .findViewById(R.id.item_unit_tag);
                holder.lineIv = (ImageView) convertView
                        .findViewById(R.id.item_unit_line);
                holder.lineIv.setBackgroundColor(lineResColor);
                holder.wordTextView = (TextView) convertView
                        .findViewById(R.id.item_unit_textview);
                holder.unitLineIv = (ImageView) convertView
                        .findViewById(R.id.item_unit_line_unitname);
                holder.unitLineIv.setBackgroundColor(lineResColor);
                holder.unitNameTextView = (TextView) convertView
                        .findViewById(R.id.item_unit_textview_unitname);
                holder.authorTextView = (TextView) convertView
                        .findViewById(R.id.item_unit_author);
                holder.spaceView = (ImageView) convertView
                        .findViewById(R.id.item_unit_textview_space);
                holder.spaceView.setBackgroundColor(spaceViewColor);
                holder.textView_price = (TextView) convertView
                        .findViewById(R.id.item_unit_textview_price);
                holder.isUpdateTv = (TextView) convertView
                        .findViewById(R.id.item_unit_update);
                if (isNight) {
                    holder.lineLayout.setBackgroundResource(R.drawable.btn_item_click_selector_night);
                } else {
                    holder.lineLayout.setBackgroundResource(R.drawable.btn_word_more_selector);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Color is reset on each bind because rows are recycled; only the last tapped unit is
            // blue.
            holder.wordTextView.setTextColor(normalTextColor);
            if (clickPosition == position) {
                holder.wordTextView.setTextColor(getResources().getColor(R.color.normal_blue_color));
            }
            // The price is hidden by default and shown only for incomplete units.
            holder.textView_price.setVisibility(View.GONE);

            if (unitFileExist(termIndex, position)) {
                holder.itemRight.setVisibility(View.VISIBLE);
            } else {
                holder.itemRight.setVisibility(View.INVISIBLE);
                // Units passing CommonUtil's free check show free; others show a price only for
                // logged-in users or after showPrice is set, and units in the history show free.
                if (CommonUtil.isHuaweiTryUse(position, termIndex, termAddValue)) {
                    holder.textView_price.setVisibility(View.VISIBLE);
                    holder.textView_price.setText("免费");
                } else if (PrefUtil.getUsername(mContext) != null || showPrice) {
                    holder.textView_price.setVisibility(View.VISIBLE);
                    if (agoDownloadedHelper.wordHaveInDownload(termOriginIndex_addvalue, position)) {
                        holder.textView_price.setText("免费");
                    } else {
                        holder.textView_price.setText(spend_single + "学币");
                    }
                }
            }
            holder.itemTag.setVisibility(View.GONE);
            holder.isUpdateTv.setVisibility(View.GONE);

            // The tag appears only for units with a file; the update label also needs the
            // isUpdateArray flag.
            if (singleUnitFileSize[position] > 0) {
                holder.itemTag.setVisibility(View.VISIBLE);
                if (position < isUpdateArray.length && isUpdateArray[position]) {
                    holder.isUpdateTv.setVisibility(View.VISIBLE);
                }
            }

            String unitName = unitNameArray[position];
            // "kk" is removed; text after "zzz" becomes the author: "Titlezzz Name" gives title
            // "Title" and author " Name".
            unitName = unitName.replace("kk", "");
            int indexOfAuthor = unitName.indexOf("zzz");
            String authorName = "";
            if (indexOfAuthor != -1) {
                authorName = unitName.substring(indexOfAuthor + 3);
                unitName = unitName.substring(0, indexOfAuthor);
            }
            holder.authorTextView.setText(authorName);
            holder.unitNameTextView.setVisibility(View.GONE);
            holder.spaceView.setVisibility(View.GONE);
            holder.unitLineIv.setVisibility(View.GONE);

            // Names starting with "第" or "课外" are split at the first "_" into label and title,
            // e.g. "第一课_春" gives "第一课" and "春"; such names must contain "_".
            if (!unitName.startsWith("第") && !unitName.startsWith("课外")) {
                holder.wordTextView.setText(unitName);
            } else {
                String unitLabel = unitName.substring(0, unitName.indexOf("_"));
                String unitTitle = unitName.substring(unitName.indexOf("_") + 1);
                holder.unitNameTextView.setText(unitLabel);
                holder.wordTextView.setText(unitTitle);

                holder.unitNameTextView.setVisibility(View.VISIBLE);
                holder.spaceView.setVisibility(View.VISIBLE);
                holder.unitLineIv.setVisibility(View.VISIBLE);
            }

            // Listeners are set again on each bind, so a recycled row acts on its current
            // position.
            holder.lineLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    itemClick(position);
                }
            });
            holder.lineLayout.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    itemLongClick(position);//长按只用来更新
                    // Returning true consumes the long press, so the click does not also fire.
                    return true;
                }
            });
            return convertView;
        }
    }
}
