/*
 * Lists the units of one term, shows which unit video files are complete on local storage, and
 * downloads missing files while charging points per unit. Tapping a complete unit opens the
 * player, tapping an incomplete one offers a download, a long tap on a complete one offers a
 * reload, and the download-all button splits the missing units between two threads, each on its
 * own server address. Download threads add to shared fields (mLoadCount, succedCount, failedCount)
 * and post messages to myHandler, which drives the progress dialog, retries failed rounds and then
 * charges through subPoints. onDestroy saves the scroll position and last tapped unit under a
 * per-term key that initView reads back.
 */
package com.privetia.senior.book;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class UnitVideoActivity extends BaseActivity {

    /**
     * Path prefix for this term's files: term index, "_", unit index and the file suffix are
     * appended to it for the size check, the partial-file dialog, deletion and the path handed to
     * the player.
     */
    public static String storePathDir;
    private String urlPathTerm;
    /**
     * The three arrays come from the intent and are indexed together: termCountArray[termIndex] is
     * the unit count, and unitNameArray and singleUnitFileSize hold one entry per unit.
     */
    private String[] unitNameArray;
    public int[] termCountArray;
    /**
     * Expected byte size per unit; a size of 0 makes unitFileExist report the unit as present and
     * hides its video tag.
     */
    private int[] singleUnitFileSize;
    private ListView mListView;
    private MyProgressDialog progressDialog;
    private UnitListAdapter listAdapter;
    /**
     * Lets the first onResume skip the list refresh, since onCreate has just filled the list.
     */
    private boolean isCreate = true;
    /**
     * Bytes counted for the running job, used as progress; it starts at the length of a partial
     * file for a single download and at 0 for download-all, and threads add to it under the
     * activity lock.
     */
    private long mLoadCount;
    /**
     * Set when the download-all button is tapped; it is the progress maximum and the base of the
     * percentage in the failure dialog.
     */
    private long allShouldLoadFileSize;//要下载的所有文件的总大小   long
    private TextView downloadAllBtn;
    private RelativeLayout downloadAllBtnLayout;

    private LoadDataManager loadManager;
    /**
     * Points charged per downloaded unit; the shortfall checks and the price labels multiply or
     * show it.
     */
    private int spend_single;
    private int termIndex;
    /**
     * Preference key for this term's saved scroll index and last tapped unit, so each term and
     * add-value pair keeps its own.
     */
    private int termOriginIndex_addvalue;
    private int termAddValue;
    /**
     * Row drawn in blue; updated when a complete unit is opened and saved in onDestroy.
     */
    private int clickPosition;

    /**
     * Text of the last download exception, shown in the failure dialog.
     */
    private String exceptionDownload = "";
    /**
     * Failed units in the current round; each thread resets it at start and the result handler
     * resets it after deciding.
     */
    private int failedCount;
    /**
     * Counts download-all results, because two threads each report one; reset before a
     * download-all starts.
     */
    private int downloadResultReceivedCount = 0;
    /**
     * Consecutive rounds that ended with failures; cleared after success or after the failure
     * dialog.
     */
    private int failedTimes;
    /**
     * Files finished since the last charge; subPoints bills this count and the handler resets it.
     */
    private int succedCount;

    /**
     * Subtracted from the succeeded count when charging and reset to 0 after each charge.
     */
    private int subAgoDownloadValue = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unit);
        initView();
        changeView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button depends on login and on which files exist, so it is re-checked on every
        // resume.
        checkDownLoadAllBtnState();
        // After the first resume the rows are redrawn so file state changed elsewhere shows up.
        if (!isCreate) {
            listAdapter.notifyDataSetChanged();
        }
        isCreate = false;
    }

    public void initView() {
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            termIndex = bundle.getInt(Constant.EXTRA_TERM_INDEX);
            String term_name = bundle.getString(Constant.EXTRA_TERM_NAME);
            setTopbarTitle(term_name);
            storePathDir = bundle.getString(Constant.EXTRA_STORE_PATH_DIR);
            urlPathTerm = bundle.getString(Constant.EXTRA_URL_PATH_TERM);
            termCountArray = bundle.getIntArray(Constant.EXTRA_TERM_COUNT_ARRAY);
            unitNameArray = bundle.getStringArray(Constant.EXTRA_UNIT_NAME_ARRAY);
            singleUnitFileSize = bundle.getIntArray(Constant.EXTRA_FILE_SIZE_ARRAY);
            termAddValue = bundle.getInt(Constant.EXTRA_TERM_ADD_VALUE);
            // Combines the two values into one key, e.g. termIndex 1 with add value 3 gives 4;
            // with no extras it stays 0.
            termOriginIndex_addvalue = termIndex + termAddValue;
        }
        // Restores the highlight saved by onDestroy for this key.
        clickPosition = PrefUtil.getUnitLastClickIndex(mContext, termOriginIndex_addvalue);
        spend_single = Constant.SPEND_SINGLE_POINTS_WORD_BOOK;

        downloadAllBtn = (TextView) findViewById(R.id.unit_download_all);
        downloadAllBtnLayout = (RelativeLayout) findViewById(R.id.unit_download_all_layout);
        applyNightStyle();
        mListView = (ListView) findViewById(R.id.unit_listview);
        listAdapter = new UnitListAdapter();
        mListView.setAdapter(listAdapter);
        mListView.addFooterView(CommonUtil.getFooterSpaceView(this));
        progressDialog = new MyProgressDialog(UnitVideoActivity.this, night());
        // Restores the first visible row saved by onDestroy.
        mListView.setSelection(PrefUtil.getListViewScrollIndex(mContext, termOriginIndex_addvalue));
        loadManager = LoadDataManager.getInstance(this);

        ImageView topbar_right_iv = (ImageView) findViewById(R.id.topbar_right_iv);
        topbar_right_iv.setVisibility(View.VISIBLE);
        topbar_right_iv.setImageResource(R.drawable.ic_delete_file);
        // The top-right icon starts the two-step delete of this term's files.
        topbar_right_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteFile();
            }
        });
    }

    private void applyNightStyle() {
        if (isNight) {
            downloadAllBtnLayout.setBackgroundColor(getResources().getColor(R.color.tran));
        } else {
            downloadAllBtnLayout.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    public void changeView() {
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Created on the main thread, so download threads post here to touch the dialog and the list.
     */
    Handler myHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case Constant.MSG_SHOW_DIALOG:
                    // The total size arrives as obj and becomes the progress maximum via its
                    // string form.
                    if (null != msg.obj) {
                        progressDialog.setMax(Integer.valueOf(msg.obj + ""));
                    }
                    // The dialog is shown once per job; both download-all threads send this
                    // message, and the second only updates the maximum.
                    if (progressDialog != null && !progressDialog.isShowing()) {
                        // Zero bytes means nothing has arrived yet, so the connecting tip is
                        // shown; a resumed single download starts the bar at the bytes already on
                        // disk.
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
                    // obj carries the running mLoadCount after each chunk.
                    if (msg.obj != null) {
                        progressDialog.setProgress(Integer.valueOf(msg.obj.toString()));
                        progressDialog.setTip("文件下载中，请稍候...");
                    }
                    break;
                case Constant.MSG_CHECK_DOWNLOAD_ALL_BTN_STATE:
                    checkDownLoadAllBtnState();
                    break;
                case Constant.MSG_DOWNLOAD_RESULT:
                    // obj is true for download-all results and false for a single unit; arg1 is
                    // the position to retry with.
                    boolean isDownloadAll = Boolean.valueOf(msg.obj.toString());
                    if (isDownloadAll) {
                        downloadResultReceivedCount++;
                    }

                    // downloading everything runs two threads; wait until both have reported
                    if (!isDownloadAll || downloadResultReceivedCount > 1) {
                        // A round that ended with no failures and at least one new file closes the
                        // dialog and charges for the new files.
                        if (failedCount == 0 && succedCount > 0) {
                            cancelProgressDialog();
                            showToast("下载成功");

                            subPoints(succedCount);
                            succedCount = 0;
                            failedTimes = 0;
                        } else {
                            // Failed rounds are retried up to three times: failedTimes goes 1, 2,
                            // 3 with a retry each time, and the fourth failed round reaches 4 and
                            // stops.
                            failedTimes++;
                            if (failedTimes > 3) {
                                cancelProgressDialog();
                                // Files that did finish are still charged before the failure
                                // dialog appears.
                                if (succedCount > 0) {
                                    subPoints(succedCount);
                                    succedCount = 0;
                                }
                                failedTimes = 0;
                                showDownloadFailedDialog(msg.arg1, isDownloadAll);
                            } else {
                                // For download-all, arg1 is the term's unit count from both
                                // threads, so the retry walks every unit on one thread and skips
                                // complete ones.
                                download(msg.arg1, termIndex, isDownloadAll, false);
                            }
                        }
                        // Refreshes the button and clears the failure count for the next round,
                        // whatever the outcome.
                        checkDownLoadAllBtnState();
                        failedCount = 0;
                    }
                    break;

                // Opens the payment screen with a tip and the per-unit price; sent when the user
                // lacks points.
                case 5:
                    Bundle bundle05 = new Bundle();
                    bundle05.putString(Constant.EXTRA_POINTS_TIP, getResources().getString(R.string.points_top_tip03));
                    bundle05.putString(Constant.EXTRA_POINTS_TIP_VALUE, spend_single + "");
                    gotoActivity(bundle05, WXPayEntryActivity.class, false);
                break;

            }
        }
    };

    /**
     * Offers a retry of the same job after the retries are used up; the percentage compares
     * mLoadCount with the term total for download-all or the unit size otherwise.
     */
    private void showDownloadFailedDialog(final int position, final boolean isDownloadAll) {
        BuilderDialog customDialog = new BuilderDialog(this) {
            @Override
            public void positiveDo(Dialog dialog) {
                dialog.cancel();
                // Runs the same position and mode again, which resumes any partial file because
                // isReload is false.
                download(position, termIndex, isDownloadAll, false);
            }
        };
        String title = "提示";
        String message = "";
        if (isDownloadAll) {
            message = "已下载（" + CommonUtil.getPercentStr(mLoadCount, allShouldLoadFileSize) +
                    "），部分文件下载中断，点击下方按钮，可以继续下载。\n" + CommonUtil.getExceptionShowStr(exceptionDownload);

        } else {
            message = "已下载（" + CommonUtil.getPercentStr(mLoadCount, singleUnitFileSize[position]) + "），部分文件下载中断，点击下方按钮，可以继续下载。\n" +
                    CommonUtil.getExceptionShowStr(exceptionDownload);
        }
        String positiveText = "继续下载";
        String negativeText = "取消";
        customDialog.show(title, message, positiveText, negativeText, false);
    }

    /**
     * Resets the bar so the next job starts from 0, then redraws the rows so newly complete units
     * show their mark.
     */
    public void cancelProgressDialog() {
        if (progressDialog != null) {
            progressDialog.setProgress(0);
            progressDialog.cancel();
        }
        listAdapter.notifyDataSetChanged();
    }

    /**
     * The button shows only for a logged-in user with at least one incomplete unit; the click
     * listener is replaced on each call.
     */
    public void checkDownLoadAllBtnState() {
        if (PrefUtil.getUsername(mContext) != null && !isAllFileAlreadyDownload()) {
            downloadAllBtn.setVisibility(View.VISIBLE);
            downloadAllBtnLayout.setVisibility(View.VISIBLE);
            downloadAllBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Without storage permission, a dialog asks for it with request code 12 and
                    // the click ends there.
                    if (!CommonUtil.isHavePermissonSd(mContext)) {
                        BuilderDialog permissionDialog = new BuilderDialog(mContext) {
                            @Override
                            public void positiveDo(Dialog dialog) {
                                dialog.cancel();
                                ActivityCompat.requestPermissions(UnitVideoActivity.this,
                                        HomeGroupActivity.BASIC_PERMISSIONS, 12);
                            }
                        };
                        permissionDialog.show("提示", getResources().getString(R.string.get_write_permission_tip),
                                "去授权", "取消", false);
                        return;
                    }
                    // When the shared root path is unset, it is restored from preferences and the
                    // derived paths are rebuilt; with nothing saved, initOriginViewAndData runs
                    // instead.
                    if (Constant.WORDS_DIR_PATH == null) {
                        String savedRootPath = PrefUtil.get_ROOT_PATH(mContext);
                        if (savedRootPath != null) {
                            Constant.WORDS_DIR_PATH = savedRootPath;
                            CommonUtil.setAllPath(mContext);
                            setClickResumePath();
                            listAdapter.notifyDataSetChanged();
                        } else {
                            initOriginViewAndData(false, false);
                        }
                    }

                    // Missing unit count and balance are read when the button is tapped and used
                    // for the price text and the shortfall dialog.
                    final int shouldUnit = getShouldLoadUnitCount();
                    final int currentPoints = getPoints();

                    BuilderDialog customDialog = new BuilderDialog(mContext) {
                        @Override
                        public void positiveDo(Dialog dialog) {
                            dialog.cancel();
                            // Points are read again on confirm; the cost is price times missing
                            // units, e.g. 3 missing units at price 5 need 15.
                            if (getPoints() >= spend_single * shouldUnit) {
                                // Splits the units at half the count, e.g. 9 units gives 4: one
                                // thread takes units 0 to 3 on the main server, the other takes 4
                                // to 8 on the other server.
                                int cutRowInt = termCountArray[termIndex] / 2;
                                // Cleared before the two threads start so the handler waits for
                                // both of their results.
                                downloadResultReceivedCount = 0;
                                download(cutRowInt, termIndex, true, false);
                                downloadOther(cutRowInt, termCountArray[termIndex], termIndex);
                            } else {
                                // With no points at all the payment screen opens directly;
                                // otherwise a dialog states the need and the balance first.
                                if (currentPoints == 0) {
                                    myHandler.sendEmptyMessage(5);
                                } else {
                                    BuilderDialog customDialog = new BuilderDialog(mContext) {
                                        @Override
                                        public void positiveDo(Dialog dialog) {
                                            dialog.cancel();
                                            myHandler.sendEmptyMessage(5);
                                        }
                                    };
                                    customDialog.show("提示", "全部下载共需要" + spend_single * shouldUnit + "学币,当前仅剩余" + currentPoints + "，是否充值？", "去充值", "取消", false);
                                }
                            }
                        }
                    };

                    String title = "提示";
                    // Total remaining bytes and a zero byte count are set before the dialog so the
                    // progress of this job starts fresh.
                    allShouldLoadFileSize = getAllUnloadFileSizeInt();
                    mLoadCount = 0;
                    String message = "";
                    // Off Wi-Fi the message adds a warning about mobile data.
                    if (CommonUtil.isWifi(mContext)) {
                        message = "剩余视频课件总大小为：" + formatFileSize((int) allShouldLoadFileSize) + " 。";
                    } else {
                        message = "剩余视频课件总大小为：" + formatFileSize((int) allShouldLoadFileSize) + " ,请留意手机流量。";
                    }
                    String positiveText = "下载" + " （" + spend_single * shouldUnit + "学币）";
                    String negativeText = "取消";
                    customDialog.show(title, message, positiveText, negativeText, false);
                }
            });
        } else {
            downloadAllBtn.setVisibility(View.GONE);
            downloadAllBtnLayout.setVisibility(View.GONE);
        }
    }

    private void itemClick(final int position) {
        // Same permission check and root-path restore as the download-all button, done before any
        // file check.
        if (!CommonUtil.isHavePermissonSd(mContext)) {
            BuilderDialog permissionDialog = new BuilderDialog(mContext) {
                @Override
                public void positiveDo(Dialog dialog) {
                    dialog.cancel();
                    ActivityCompat.requestPermissions(UnitVideoActivity.this, HomeGroupActivity.BASIC_PERMISSIONS, 12);
                }
            };
            permissionDialog.show("提示", getResources().getString(R.string.get_write_permission_tip), "去授权",
                    "取消", false);
            return;
        }
        if (Constant.WORDS_DIR_PATH == null) {
            String savedRootPath = PrefUtil.get_ROOT_PATH(mContext);
            if (savedRootPath != null) {
                Constant.WORDS_DIR_PATH = savedRootPath;
                CommonUtil.setAllPath(mContext);
                setClickResumePath();
                listAdapter.notifyDataSetChanged();
            } else {
                initOriginViewAndData(false, false);
            }
        }
        // A complete file opens the player; anything else goes to the download dialog.
        boolean isExist = unitFileExist(termIndex, position);
        if (isExist) {
            clickPosition = position;
            Bundle bundle = new Bundle();
            bundle.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
            bundle.putInt(Constant.EXTRA_UNIT_INDEX, position);
            String unitName = unitNameArray[position];
            bundle.putString(Constant.EXTRA_UNIT_NAME, unitName);
            bundle.putInt(Constant.EXTRA_TERM_ADD_VALUE, termAddValue);
            // The player gets the path without the file suffix.
            String wordMp3Path = storePathDir + termIndex + "_" + position;
            bundle.putString(Constant.EXTRA_WORD_MP3_PATH, wordMp3Path);

            gotoActivity(bundle, VideoPlayerActivity.class, false);
        } else {
            downloadOrReload(position, false);
        }
    }

    private void itemLongClick(int position) {
        // A reload is offered only for units that have a size and a complete file.
        if ((singleUnitFileSize[position] > 0)
                && unitFileExist(termIndex, position)) {
            downloadOrReload(position, true);
        }
    }

    /**
     * Shows the download or reload dialog; on confirm a reload skips the points check, and a
     * download proceeds when points cover one unit.
     */
    public void downloadOrReload(final int position, final boolean isReload) {
        BuilderDialog customDialog = new BuilderDialog(mContext) {
            @Override
            public void positiveDo(Dialog dialog) {
                dialog.cancel();
                int points = getPoints();
                if (isReload || points >= spend_single) {
                    download(position, termIndex, false, isReload);
                } else {
                    // Short of points, the payment screen opens once the stored download count
                    // reaches the limit or downloadFull is true; below both, the download still
                    // runs.
                    if (PrefUtil.get_DOWNLOAD_COUNT_BOOK_RJB(mContext) >= Constant.LARGEST_COUNT_SHOW_PAY || downloadFull()) {
                        myHandler.sendEmptyMessage(5);
                    } else {
                        download(position, termIndex, false, isReload);
                    }
                }
            }
        };

        String titleStr = "提示";
        String strMessage = "";
        String positiveText = "确定";
        String negativeText = "取消";
        if (isReload) {
            // The reload deletes the old file, so progress starts from 0.
            mLoadCount = 0;
            strMessage = "如果出现无法播放语音的情况，可以重新下载文件。你确定要重新下载吗?";
            positiveText = "重新下载";
            customDialog.show(titleStr, strMessage, positiveText, negativeText, false);
        } else {
            String strPath = storePathDir + termIndex + "_" + position + Constant.FILE_HOUZUI;
            File file = new File(strPath);
            // A partial file seeds mLoadCount with its length; e.g. size 5,000,000 with 2,000,000
            // on disk shows 40% done and 3,000,000 remaining.
            if (file.exists()) {
                mLoadCount = file.length();
                int needShowSize = (int) (singleUnitFileSize[position] - mLoadCount);
                strMessage = "你已下载该单元的部分文件（" + CommonUtil.getPercentStr(mLoadCount, singleUnitFileSize[position]) +
                        "），剩余文件总大小为：" + formatFileSize(needShowSize);
            } else {
                // The ZERO_TERM_VIDEO_EXAM add value picks the single-lesson wording for the size
                // message.
                if (termAddValue == Constant.ZERO_TERM_VIDEO_EXAM) {
                    strMessage = "本课的视频课件大小为：" + formatFileSize(singleUnitFileSize[position]);
                } else {
                    strMessage = "本单元的单词录音、讲解、例句、练习等文件总大小为：" + formatFileSize(singleUnitFileSize[position]);
                }
                mLoadCount = 0;
            }
            if (CommonUtil.isWifi(mContext)) {
                strMessage += "。";
            } else {
                strMessage += " ，请留意您的手机流量。";
            }
            positiveText = "下载";
            customDialog.show(titleStr, strMessage, positiveText, negativeText, false);
        }
    }

    /**
     * Each call starts a new thread; results come back only through myHandler.
     */
    public void download(int position, int termIndex, boolean isDownloadAll, boolean isReload) {
        new Thread(new DownloadThread(position, termIndex, isDownloadAll, isReload)).start();
    }

    public void downloadOther(int startPos, int endPos, int termIndex) {
        new Thread(new DownloadThreadOther(startPos, endPos, termIndex)).start();
    }

    /**
     * Second half of download-all: walks units from startPosition up to, not including,
     * endPosition against the other server address.
     */
    private class DownloadThreadOther implements Runnable {

        private int startPosition;
        private int endPosition;
        private int termIndex;

        public DownloadThreadOther(int startPosition, int endPosition, int termIndex) {
            this.startPosition = startPosition;
            this.endPosition = endPosition;
            this.termIndex = termIndex;
        }

        @Override
        public void run() {
            // Clears failures for this round and posts the total as the progress maximum; the
            // first-half thread does the same.
            failedCount = 0;
            Message msg = new Message();
            msg.what = Constant.MSG_SHOW_DIALOG;
            msg.obj = allShouldLoadFileSize;
            myHandler.sendMessage(msg);
            for (int i = startPosition; i < endPosition; i++) {
                if (!unitFileExist(termIndex, i)) {
                    // Resume is allowed (isReload false) and the other-server URL is used.
                    downloadSingle(i, false, true);
                }
            }
            // Adds succeeded files to the shared download counter and writes it out before
            // reporting, so downloadFull sees the new total.
            HomeGroupActivity.countFromFile += succedCount;
            CommonUtil.inputDownloadCountToFile(HomeGroupActivity.countFromFile);
            Message msgResult = new Message();
            msgResult.what = Constant.MSG_DOWNLOAD_RESULT;
            // arg1 is the term's unit count, which the handler uses when it retries.
            msgResult.arg1 = endPosition;
            msgResult.obj = true;
            myHandler.sendMessage(msgResult);
        }
    }

    /**
     * Runs either the first half of download-all (units 0 up to position) or a single unit, then
     * posts MSG_DOWNLOAD_RESULT.
     */
    class DownloadThread implements Runnable {
        private int position;
        private boolean isDownloadAll;
        private boolean isReload;
        private int termIndex;

        public DownloadThread(int position, int termIndex, boolean isDownloadAll, boolean isReload) {
            this.position = position;
            this.isDownloadAll = isDownloadAll;
            this.termIndex = termIndex;
            this.isReload = isReload;
        }

        @Override
        public void run() {
            failedCount = 0;
            Message msg = new Message();
            msg.what = Constant.MSG_SHOW_DIALOG;
            if (isDownloadAll) {
                msg.obj = allShouldLoadFileSize;
                myHandler.sendMessage(msg);
                // Here position is the split point, so this loop covers only the first half of the
                // term.
                for (int i = 0; i < position; i++) {
                    if (!unitFileExist(termIndex, i)) {
                        downloadSingle(i, false, false);
                    }
                }
            } else {
                // A single download uses that unit's size as the progress maximum.
                msg.obj = singleUnitFileSize[position];
                myHandler.sendMessage(msg);
                downloadSingle(position, isReload, false);
            }
            HomeGroupActivity.countFromFile += succedCount;
            CommonUtil.inputDownloadCountToFile(HomeGroupActivity.countFromFile);
            Message msgResult = new Message();
            msgResult.what = Constant.MSG_DOWNLOAD_RESULT;
            if (isDownloadAll) {
                // For download-all the retry position is the unit count, so a retried round covers
                // every unit.
                msgResult.arg1 = termCountArray[termIndex];
            } else {
                msgResult.arg1 = position;
            }
            msgResult.obj = isDownloadAll;
            myHandler.sendMessage(msgResult);
        }
    }

    public void downloadSingle(int position, boolean isReload, boolean isOtherUrl) {
        // Builds the source URL from the server base, root dir, term path and term index, e.g.
        // term 2, unit 5 ends in "2/unit5" plus the video suffix; the local file is named "2_5"
        // plus the stored-file suffix.
        String urlPathWord = Constant.URL_IP + Constant.URL_DIR_ROOT + urlPathTerm + termIndex;
        if(isOtherUrl){
            urlPathWord = Constant.URL_IP_OTHER + Constant.URL_DIR_ROOT + urlPathTerm + termIndex;
        }
        String mp3Path = urlPathWord + "/unit" + position + Constant.FILE_MP4;
        String storePath = Constant.STORAGE_PATH_ROOT_PREFIX_EXAM_VIDEO + termIndex + "_" + position + Constant.FILE_HOUZUI;

        // downloadFile resumes or restarts the file and counts successes itself.
        if (downloadFile(mp3Path, storePath, isReload)) {
            checkIsAgoDownload(position);
        } else {
            // Locks on the activity, the same lock both download threads use for mLoadCount.
            synchronized (this) {
                failedCount++;
            }
            // A failure passes the activity to the matching CommonUtil address-change call for the
            // server that failed.
            if (isOtherUrl) {
                CommonUtil.changeOtherUriIp(this);
            } else {
                CommonUtil.changeUriIp(this);
            }
        }
    }

    private void checkIsAgoDownload(int position) {
    }

    /**
     * Reports the free limit as reached when the root directory holds 14 or more entries, or when
     * the shared download counter is above 10; any exception gives false.
     */
    @Override
    public boolean downloadFull() {
        try {
            // Fills the shared root path from preferences when unset, so the directory can be
            // listed.
            if (Constant.WORDS_DIR_PATH == null) {
                Constant.WORDS_DIR_PATH = PrefUtil.get_ROOT_PATH(this);
            }
            File destDir = new File(Constant.WORDS_DIR_PATH);
            if (destDir.exists() && destDir.isDirectory()) {
                int downed_count = destDir.listFiles() == null ? 0 : destDir.listFiles().length;
                if (downed_count >= 14) {
                    return true;
                }
                if (HomeGroupActivity.countFromFile > 10){
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Adds the new files to the stored download count, then bills price times (files minus
     * subAgoDownloadValue) only when the local balance is positive.
     */
    private void subPoints(final int succedCount) {
        int pointsReal = PrefUtil.getPoints(this);
        int down_count = PrefUtil.get_DOWNLOAD_COUNT_BOOK_RJB(mContext) + succedCount;
        PrefUtil.save_DOWNLOAD_COUNT_BOOK_RJB(mContext, down_count);

        final int downloadCount = succedCount - subAgoDownloadValue;
        subAgoDownloadValue = 0;
        if (pointsReal > 0) {
            final int subValue = spend_single * downloadCount;
            // The local balance drops at once and never below 0, e.g. 10 points minus 2 units at 3
            // leaves 4, while 2 minus 3 saves 0.
            int valueLast = pointsReal - subValue;
            PrefUtil.savePoints(this, valueLast > 0 ? valueLast : 0);

            new Thread(new Runnable() {
                public void run() {
                    // The server call runs off the main thread; a null or non-1 answer adds the
                    // amount to the unsent total, and success overwrites the local balance with
                    // the server's figure.
                    ChangePointBean changePointBean = loadManager.getSpendPointBean(subValue);
                    if ((changePointBean == null) || (changePointBean.getCode() != 1)) {
                        int point_spend_failed = PrefUtil.getPOINT_SPEND_FAILED(mContext);
                        point_spend_failed = point_spend_failed + subValue;
                        PrefUtil.savePOINT_SPEND_FAILED(mContext, point_spend_failed);
                    } else {
                        PrefUtil.savePoints(mContext, changePointBean.getCountPoints());
                    }
                    String tongjiKey = "";
                    // Picks the statistics key by term: 0, 1, or any other index; failures of this
                    // call are ignored.
                    if (termIndex == 0) {
                        tongjiKey = "g_ch_video_s";
                    } else if (termIndex == 1) {
                        tongjiKey = "g_ch_video_b";
                    } else {
                        tongjiKey = "g_ch_video_z";
                    }
                    try{
                        loadManager.getTongjiBean(tongjiKey, downloadCount);
                    }catch(Exception e){}
                }
            }).start();
        }
    }

    /**
     * Resumes an existing file unless reloading, in which case it deletes it and downloads from
     * the start; returns true only for a completed file of at least 10000 bytes.
     */
    public boolean downloadFile(String strUrl, String filename, boolean isReload) {
        File storefile = new File(filename);
        if (storefile.exists()) {
            if (!isReload) {
                return downResumeFile(strUrl, filename);
            }
            storefile.delete();
        }
        URL fileUrl = null;
        BufferedInputStream bis = null;
        BufferedOutputStream bos = null;
        try {
            fileUrl = new URL(strUrl);
            //使用URL打开一个链接,下面设置这个链接的相关参数
            URLConnection conn = fileUrl.openConnection();
            conn.setConnectTimeout(Constant.CONN_TIME_OUT);//连接超时时间
            conn.setReadTimeout(Constant.READ_TIME_OUT);//读取超时时间
            InputStream in = conn.getInputStream();
            bis = new BufferedInputStream(in);
            // Opened in overwrite mode, so a fresh download never appends to old data.
            bos = new BufferedOutputStream(new FileOutputStream(storefile, false));
            int readSize = -1;
            byte[] buff = new byte[1024 * 100];
            while ((readSize = bis.read(buff, 0, buff.length)) != -1) {
                bos.write(buff, 0, readSize);
                // mLoadCount is shared by both download-all threads, so the bar shows their
                // combined bytes. The lock keeps each thread's addition.
                Message msg = new Message();
                synchronized (this) {
                    mLoadCount += readSize;
                    msg.obj = mLoadCount;
                }
                msg.what = Constant.MSG_CHANGE_PROGRESS;
                myHandler.sendMessage(msg);
            }
            bos.flush();
            boolean isDownloadSuccess = true;
            // A result under 10000 bytes is deleted and treated as a failure, so it is not counted
            // or charged.
            if (storefile.length() < 10000) {
                storefile.delete();
                isDownloadSuccess = false;
            } else {
                succedCount++;
            }
            return isDownloadSuccess;
        } catch (Exception e) {
            exceptionDownload = e.toString();
            e.printStackTrace();
        } finally {
            try {
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
            }
            try {
                if (bos != null) {
                    bos.close();
                }
            } catch (IOException e) {
            }
        }
        return false;
    }

    /**
     * Appends to the local file from its current length using an HTTP Range request, so an
     * interrupted download continues where it stopped.
     */
    public boolean downResumeFile(String strUrl, String filename) {
        HttpURLConnection conn = null;
        RandomAccessFile raf = null;
        InputStream is = null;
        try {
            File file = new File(filename);
            if (!file.exists()) {
                file.createNewFile();
            }
            raf = new RandomAccessFile(new File(filename), "rw");
            // The current length is both the write position and the first byte asked for, e.g.
            // 3000 bytes on disk sends "bytes=3000-".
            long current = raf.length();
            raf.seek(current);
            URL url = new URL(strUrl);
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(Constant.CONN_TIME_OUT);
            conn.setReadTimeout(Constant.READ_TIME_OUT);
            conn.setRequestProperty("User-Agent", "NetFox");
            conn.setRequestProperty("RANGE", "bytes=" + current + "-");//指定从哪个字节开始下载
            byte[] buffer = new byte[1024];
            int readSize = 0;
            is = conn.getInputStream();
            // With a Range request, the content length is only the remaining bytes. For example,
            // with 3000 bytes on disk and 2000 returned, the total is 5000. A length of 0 makes
            // the total no greater than current, so the file counts as complete without reading.
            // An unknown length (-1, e.g. a chunked answer) is read to its end.
            long fileTotalSize = conn.getContentLength() + current;
            if (conn.getContentLength() != -1 && current >= fileTotalSize) {
                return true;
            }
            while ((readSize = is.read(buffer)) != -1) {
                raf.write(buffer, 0, readSize);
                Message msg = new Message();
                synchronized (this) {
                    mLoadCount += readSize;
                    msg.obj = mLoadCount;
                }
                msg.what = Constant.MSG_CHANGE_PROGRESS;
                myHandler.sendMessage(msg);
            }
            is.close();
            raf.close();
            // Reaching the end of the stream counts as a finished file even though its size is not
            // checked here.
            succedCount++;
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // Android raises this for every error answer. Only 416 (nothing past the local length)
            // leaves the file whole; a missing file on the server is a failure.
            try {
                return conn != null && conn.getResponseCode() == 416;
            } catch (IOException e1) {
            }
        } catch (Exception e) {
            // The "resume" suffix marks exceptions from this path in the failure dialog.
            exceptionDownload = e.toString() + "resume";
            e.printStackTrace();
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
            try {
                if (raf != null) {
                    raf.close();
                }
            } catch (IOException e) {
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return false;
    }

    /**
     * True when every unit is complete, counting zero-sized units as complete; a term with no
     * units also gives true.
     */
    public boolean isAllFileAlreadyDownload() {
        for (int i = 0; i < termCountArray[termIndex]; i++) {
            boolean isExist = unitFileExist(termIndex, i);
            if (!isExist) {
                return false;
            }
        }
        return true;
    }

    public String getAllUnloadFileSizeStr() {
        return formatFileSize(getAllUnloadFileSizeInt());
    }

    /**
     * Sums expected sizes and subtracts the bytes already on disk, e.g. sizes 100 and 200 with 50
     * on disk gives 250; the sums are ints.
     */
    public int getAllUnloadFileSizeInt() {
        int totalFileSize = 0;
        int downloadedSize = 0;
        for (int i = 0; i < termCountArray[termIndex]; i++) {
            String strPath = storePathDir + termIndex + "_" + i + Constant.FILE_HOUZUI;
            File file = new File(strPath);
            if (file.exists()) {
                downloadedSize += file.length();
            }
            totalFileSize += singleUnitFileSize[i];
        }
        return (totalFileSize - downloadedSize);
    }

    /**
     * Counts incomplete units over the length of unitNameArray; this count sets the download-all
     * price.
     */
    private int getShouldLoadUnitCount() {
        int need_unit = 0;
        for (int unitIndex = 0; unitIndex < unitNameArray.length; unitIndex++) {
            boolean isExist = unitFileExist(termIndex, unitIndex);
            if (!isExist) {
                need_unit++;
            }
        }
        return need_unit;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * A unit is complete when its file length reaches the expected size; a missing file counts as
     * length 0, so only zero-sized units pass without a file.
     */
    public boolean unitFileExist(int termIndex, int position) {
        if (singleUnitFileSize[position] == 0) {
            return true;
        }
        String strPath = Constant.STORAGE_PATH_ROOT_PREFIX_EXAM_VIDEO + termIndex + "_" + position
                + Constant.FILE_HOUZUI;
        File file = new File(strPath);
        long fileSize = 0;
        if (file.exists()) {
            fileSize = file.length();
        }
        return fileSize < singleUnitFileSize[position] ? false : true;
    }

    /**
     * Rows come straight from the activity arrays; getItem and getItemId are unused placeholders.
     */
    class UnitListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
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
            ViewHolder holder = null;
            int resId = 0;
            resId = R.layout.item_unit_play;
            View view = null;
            // Inflates and fills the holder only for new rows; recycled rows reuse the holder kept
            // in the tag.
            if (convertView == null) {
                view = getLayoutInflater().inflate(resId, parent, false);
                holder = new ViewHolder();
                holder.lineLayout = (RelativeLayout) view.findViewById(R.id.item_unit_line_layout);
                holder.itemRight = (ImageView) view.findViewById(R.id.item_right);
                holder.itemTag = (ImageView) view.findViewById(R.id.item_unit_tag);
                holder.lineIv = (ImageView) view.findViewById(R.id.item_unit_line);
                holder.lineIv.setBackgroundColor(lineResColor);

                holder.wordTextView = (TextView) view.findViewById(R.id.item_unit_textview);
                holder.unitLineIv = (ImageView) view.findViewById(R.id.item_unit_line_unitname);
                holder.unitLineIv.setBackgroundColor(lineResColor);
                holder.unitNameTextView = (TextView) view.findViewById(R.id.item_unit_textview_unitname);
                holder.authorTextView = (TextView) view.findViewById(R.id.item_unit_author);
                holder.priceTextView = (TextView) view.findViewById(R.id.item_unit_textview_price);
                holder.spaceView = (ImageView) view.findViewById(R.id.item_unit_textview_space);
                holder.spaceView.setBackgroundColor(spaceViewColor);

                if (isNight) {
                    holder.lineLayout.setBackgroundResource(R.drawable.btn_item_click_selector_night);
                } else {
                    holder.lineLayout.setBackgroundResource(R.drawable.btn_word_more_selector);
                }
                view.setTag(holder);
            } else {
                view = convertView;
                holder = (ViewHolder) view.getTag();
            }
            // The color is reset before the highlight check because recycled rows may still carry
            // the blue.
            holder.wordTextView.setTextColor(normalTextColor);
            if (clickPosition == position) {
                holder.wordTextView.setTextColor(getResources().getColor(R.color.normal_blue_color));
            }
            // The price shows only for incomplete units and only for a logged-in user; complete
            // units show the right-hand mark instead.
            holder.priceTextView.setVisibility(View.GONE);
            boolean isFileExist = unitFileExist(termIndex, position);
            if (isFileExist) {
                holder.itemRight.setVisibility(View.VISIBLE);
            } else {
                holder.itemRight.setVisibility(View.INVISIBLE);
                if (PrefUtil.getUsername(mContext) != null) {
                    holder.priceTextView.setVisibility(View.VISIBLE);
                    holder.priceTextView.setText(spend_single + "学币");
                }
            }

            if (singleUnitFileSize[position] == 0) {
                holder.itemTag.setVisibility(View.GONE);
            } else {
                holder.itemTag.setImageResource(R.drawable.ic_tag_video);
                holder.itemTag.setVisibility(View.VISIBLE);
            }
            String unitName = unitNameArray[position];
            String itemAuthor = "";
            String position_unit_name = "";
            String showText = "";
            // A name containing "z" is shown as the part before the first "z"; either form is then
            // split at the first "_" into a unit label and a title, e.g. "Unit1_Hello" shows
            // "Unit1" and "Hello".
            int indexZ = unitName.indexOf("z");
            if (indexZ != -1) {
                position_unit_name = unitName.substring(0, indexZ);
                itemAuthor = unitName.substring(indexZ + 1);

                holder.authorTextView.setText(formatFileSize(singleUnitFileSize[position]));
                showText = position_unit_name;
                holder.wordTextView.setText(showText);
                holder.unitNameTextView.setVisibility(View.GONE);
                holder.spaceView.setVisibility(View.GONE);
                holder.unitLineIv.setVisibility(View.GONE);

                int indexStr = position_unit_name.indexOf("_");
                if (indexStr != -1) {
                    String unit_name = position_unit_name.substring(0, indexStr);
                    String word_name = position_unit_name.substring(indexStr + 1);
                    holder.unitNameTextView.setText(unit_name);
                    holder.wordTextView.setText(word_name);
                    holder.unitNameTextView.setVisibility(View.VISIBLE);
                    holder.spaceView.setVisibility(View.VISIBLE);
                    holder.unitLineIv.setVisibility(View.VISIBLE);
                }
            } else {
                holder.authorTextView.setText(formatFileSize(singleUnitFileSize[position]));
                showText = unitName;
                holder.wordTextView.setText(showText);

                holder.unitNameTextView.setVisibility(View.GONE);
                holder.spaceView.setVisibility(View.GONE);
                holder.unitLineIv.setVisibility(View.GONE);

                int indexStr = showText.indexOf("_");
                if (indexStr != -1) {
                    String unit_name = showText.substring(0, indexStr);
                    String word_name = showText.substring(indexStr + 1);
                    holder.unitNameTextView.setText(unit_name);
                    holder.wordTextView.setText(word_name);
                    holder.unitNameTextView.setVisibility(View.VISIBLE);
                    holder.spaceView.setVisibility(View.VISIBLE);
                    holder.unitLineIv.setVisibility(View.VISIBLE);
                }
            }
            // Listeners are set on every bind so recycled rows act on their current position.
            holder.lineLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    itemClick(position);
                }
            });

            holder.lineLayout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    itemLongClick(position);
                    return true;
                }
            });

            return view;
        }
    }

    static class ViewHolder {
        RelativeLayout lineLayout;
        ImageView itemRight;
        TextView wordTextView;
        ImageView itemTag;
        TextView unitNameTextView;
        ImageView lineIv;
        ImageView unitLineIv;
        ImageView spaceView;
        TextView authorTextView;
        TextView priceTextView;
    }

    /**
     * Two confirmations in a row before anything is removed. The files for this term are deleted
     * on a background thread, and then deleteHandler refreshes the list and the download-all
     * button on the main thread.
     */
    public void deleteFile() {
        BuilderDialog secondConfirmDialog = new BuilderDialog(UnitVideoActivity.this.mContext) {
            @Override
            public void positiveDo(Dialog dialog) {
                dialog.cancel();
                showProgressDialog("文件删除中，请稍候...");
                new Thread(new Runnable() {
                    public void run() {
                        // Deletes each unit's file for this term from storePathDir, then message 2
                        // tells deleteHandler to finish on the main thread.
                        for (int i = 0; i < termCountArray[termIndex]; i++) {
                            String strPath = storePathDir + termIndex + "_" + i + Constant.FILE_HOUZUI;
                            File file = new File(strPath);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        deleteHandler.sendEmptyMessage(2);
                    }
                }).start();
            }
        };
        BuilderDialog firstConfirmDialog = new BuilderDialog(UnitVideoActivity.this.mContext) {
            @Override
            public void positiveDo(Dialog dialog) {
                dialog.cancel();
                secondConfirmDialog.show("警告！！！", "确定删除吗？", "确定删除", "取消", false);
            }
        };
        firstConfirmDialog.show("警告！！！", getResources().getString(R.string.delete_file_tip), "确定删除", "取消", false);
    }

    /**
     * Message 2 closes the progress, reports success, redraws the rows and re-checks the
     * download-all button.
     */
    Handler deleteHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    stopProgressDialog();
                    showToast("删除成功");
                    listAdapter.notifyDataSetChanged();
                    checkDownLoadAllBtnState();
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        int firstVisible = mListView.getFirstVisiblePosition();
        // If the last tapped row is nonzero and more than 3 rows below the first visible one, the
        // saved index moves 2 rows down, e.g. first visible 10 and tapped 15 saves 12.
        if ((clickPosition != 0)
                && ((clickPosition - firstVisible) > 3)) {
            PrefUtil.saveListViewScrollIndex(mContext, termOriginIndex_addvalue, firstVisible + 2);
        } else {
            PrefUtil.saveListViewScrollIndex(mContext, termOriginIndex_addvalue, firstVisible);
        }

        // Saved under the per-term key so initView restores the highlight next time.
        PrefUtil.saveUnitLastClickIndex(mContext, termOriginIndex_addvalue, clickPosition);
    }
}
