/*
 * Shows the unit list of one book, opens a unit as text or in the audio player, and downloads each
 * unit's audio file with resume support. onCreate reads the book index from the intent extras,
 * builds the list adapter and loads the unit names, and onResume decides whether the download-all
 * button appears. A unit counts as complete when its local file length reaches the size listed in
 * wordSizes; otherwise promptDownload shows a DownloadDialog, and startDownloadThread runs a
 * DownloadTask on a new thread. On that thread downloadFile and resumeDownload write under
 * storagePath and post running byte totals to progressHandler. They share downloadedBytes,
 * completedCount and failureCount with the rest of the activity.
 */
package com.privetia.senior.yjb;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.privetia.senior.BaseActivity;
import com.privetia.senior.R;
import com.privetia.senior.book.OnlyTextActivity;
import com.privetia.senior.book.PlayerBookActivity;
import com.privetia.senior.common.BuilderDialog;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.DataDownloadHelper;
import com.privetia.senior.common.MyProgressDialog;
import com.privetia.senior.common.PrefUtil;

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

public class YjbUnitBookActivity extends BaseActivity {

	/**
	 * Row index into wordSizes and practiceFlags, and offset into the raw and string-array
	 * resource ids; set from EXTRA_TERM_INDEX in initViews, and left at 0 when the intent has no
	 * extras.
	 */
	int bookIndex;
	/**
	 * Unit count per book, loaded in initViews; getRemainingBytes and allTermsDownloaded loop up
	 * to termCounts[bookIndex], while countMissingTerms loops over termNames.length.
	 */
	public int[] termCounts;
	
	boolean darkTheme;
	int textColor;
	DataDownloadHelper downloadManager;
	int lineDrawable;
	private View unitLayout;
	
	private UnitAdapter unitAdapter;
	private ListView unitListView;
	private Button downloadAllButton;
	
	String[] termNames; 

	private int selectedTerm;
	/**
	 * completedCount grows in downloadFile and resumeDownload on success, and failureCount grows
	 * in downloadTerm; neither is reset in this class.
	 */
	int completedCount, failureCount, pendingCount;

	/**
	 * Points per unit used by chargePoints; assigned in initViews.
	 */
	int costPerTerm;
	private String storagePath;
	private String termPathSuffix;
	
	MyProgressDialog progressTracker;
	/**
	 * Download threads send MSG_CHANGE_PROGRESS here with the running byte total as a Long; the
	 * no-argument Handler is bound to the thread that builds the activity.
	 */
	Handler progressHandler = new ProgressHandler(this);
	
	
	/**
	 * totalBytes is the denominator for whole-book percentages in showResumeDialog.
	 * downloadedBytes is seeded or reset by promptDownload, then grown by both download methods.
	 */
	long totalBytes, downloadedBytes;

	/**
	 * Expected download size in bytes per term: row is bookIndex, column is termIndex. A 0 means
	 * the term has no download and opens as text only. Row lengths must match practiceFlags and
	 * each book's term count.
	 */
	int[][] wordSizes = new int[][] {
		{0,0,0,0,0,0,0,0,7703437,0,0,0,0,0,0,2010833,0,16433769,615546,1151509,1001462,0,0,0,0},
		{0,0,0,1357145,823764,0,1810631,0,0,0,0,0,0,0,0,2091499,0,0,0,0,0,0,0,0,0,0,0,0,0,3681834,3638366,0,4684100,2246980},
		{0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,0,515793,0,534601,2225246,5137586,879418,891538,1016508,896136,545886,538363,847653,0,0,4069700},
		{0,0,0,0,0,0,4943235,0,0,0,0,0,0,0,2200639,2349380,2135385,5578951,3152698,0,3704160},
		{0,0,0,0,0,0,0,0,0,0,0,0,0,0,9223555,3022294,0,3342451,0,8859114}
	};
	
	/**
	 * Same shape as wordSizes. A value of 1 is passed on as EXTRA_HAVE_PRACTICE when a term opens;
	 * every entry starts at 0.
	 */
	private int[][] practiceFlags = new int[][] {
 			new int[25],
 			new int[34],
 			new int[31],
 			new int[21],
 			new int[20]
 	};


	/**
	 * The stored download count always grows by num, but points are taken only when the balance is
	 * positive. Example: balance 5, cost 3, num 2 gives preRemain 6, so 0 is saved locally
	 * (clamped) while ChargeTask receives the full 6.
	 */
	void chargePoints(final int num) {
		int bytes = PrefUtil.getPoints(this);
		final int points = PrefUtil.get_DOWNLOAD_COUNT_BOOK_RJB(mContext) + num;
		PrefUtil.save_DOWNLOAD_COUNT_BOOK_RJB(mContext, points);
		if (bytes > 0) {
			int preRemain = costPerTerm * num;
			bytes -= preRemain;
			PrefUtil.savePoints(this, bytes <= 0 ? 0 : bytes);
			new Thread(new ChargeTask(this, preRemain)).start();
		}
	}

	
	/**
	 * The result is the book's _00 resource id plus termIndex, so unit 3 of book 1 gives
	 * yjb_unit_explain01_00 + 3; it names the right file only when that book's ids run
	 * consecutively.
	 */
	private int getExplainRawId(int termIndex) {
		int[] explainRawIds = {R.raw.yjb_unit_explain00_00, R.raw.yjb_unit_explain01_00, R.raw.yjb_unit_explain02_00,
				R.raw.yjb_unit_explain03_00, R.raw.yjb_unit_explain04_00};
		return explainRawIds[bookIndex] + termIndex;
	}


	/**
	 * Same base-plus-offset arithmetic as getExplainRawId, over the book text resources.
	 */
	public int getBookRawId(int termIndex) {
		int[] bookRawIds = {R.raw.yjb_unit_book00_00, R.raw.yjb_unit_book01_00, R.raw.yjb_unit_book02_00,
				R.raw.yjb_unit_book03_00, R.raw.yjb_unit_book04_00};
		return bookRawIds[bookIndex] + termIndex;
	}


	/**
	 * Copies isNight into darkTheme and chooses the divider drawable, text colour and background;
	 * it calls findViewById, so it must run after setContentView, as initViews does.
	 */
	private void applyTheme() {
		darkTheme = isNight;
		unitLayout = findViewById(R.id.unit_layout);
		if (darkTheme) {
			lineDrawable = R.drawable.line_dark;
			textColor = getResources().getColor(R.color.dark_select_text_color);
			unitLayout.setBackgroundColor(getResources().getColor(R.color.dark_bg_color));
		} else {
			lineDrawable = R.drawable.bg_line;
			textColor = getResources().getColor(R.color.dialog_title_txt_color);	
			unitLayout.setBackgroundColor(getResources().getColor(R.color.bg_color));
		}
	}


	/**
	 * For a whole book the percentage is taken against totalBytes, otherwise against the single
	 * unit's expected size from wordSizes.
	 */
	void showResumeDialog(int termIndex, boolean wholeBook) {
		String content;
		if (wholeBook)
			content = "已下载（" + CommonUtil.getPercentStr(downloadedBytes, totalBytes) + "），部分文件下载中断，点击下方按钮，可以继续下载。";
		else 
			content = "已下载（" + CommonUtil.getPercentStr(downloadedBytes, wordSizes[bookIndex][termIndex]) + "），部分文件下载中断，点击下方按钮，可以继续下载。";
		new ResumeDownloadDialog(this, this, termIndex, wholeBook)
			.show( "提示" , content, "继续下载", "取消", false);
	}
	
	/**
	 * 获取未完全下载的课文数量
	 */
	int countMissingTerms() {
		int count = 0;
		// Units with a wordSizes entry of 0 are always complete in isTermComplete, so only units
		// with a download are counted here.
		for (int j = 0; j < termNames.length; j++) {
			if (!isTermComplete(bookIndex, j)) {
				count++;
			}
		}
		return count;
	}


	/**
	 * 开启文本页面或播放器页面
	 * @param termIndex
	 */
	void openTerm(int termIndex) {
		// The first tap after installation only shows the trial dialog and clears the flag; the
		// unit opens on a later tap.
		if (PrefUtil.get_IS_FIRST_OPEN_PLAY_BOOK(mContext)) {
			TrialDialog dialog = new TrialDialog(this, mContext);
			String content = "部分带有课文朗读的文言文、古诗等精品课件需要联网下载，你可以先选择试用。";
			dialog.show("提示", content, "试用", "取消", false);
			PrefUtil.save_IS_FIRST_OPEN_PLAY_BOOK(mContext, false);
		} else if (isTermComplete(bookIndex, termIndex)) {
			Bundle bundle = new Bundle();
			// The book index is offset by YJB_ZERO_TERM, the same key offset used for the saved
			// scroll position.
			bundle.putInt(Constant.EXTRA_TERM_INDEX, bookIndex + Constant.YJB_ZERO_TERM);
			bundle.putInt(Constant.EXTRA_UNIT_INDEX, termIndex);
			bundle.putInt(Constant.EXTRA_EXPLAIN_RAW_ID, getExplainRawId(termIndex));
			bundle.putBoolean(Constant.EXTRA_HAVE_PRACTICE, practiceFlags[bookIndex][termIndex] == 1);
			// Splits the unit name at the first "z": e.g. "a_3zTitle" gives name "Title" and
			// number "a_3", then "3" after the underscore, so EXTRA_UNIT_NAME is "Title_3". A name
			// without "z" makes substring(0, -1) throw StringIndexOutOfBoundsException.
			String termName = termNames[termIndex];
			int p = termName.indexOf("z");
			String name = termName.substring(p + 1);
			String number = termName.substring(0, p);
			p = number.indexOf("_");
			if (p != -1) {
				number = number.substring(p + 1);
			}
			bundle.putString(Constant.EXTRA_UNIT_NAME, name + "_" + number);
			bundle.putInt(Constant.EXTRA_TERM_TAG, 0);

			// Units without a download open as text from the raw resource; others also pass the
			// local path, built without the FILE_HOUZUI suffix, to the player.
			if (wordSizes[bookIndex][termIndex] == 0) {
				bundle.putInt(Constant.EXTRA_WORD_RAW_ID, getBookRawId(termIndex));
				gotoActivity(bundle, OnlyTextActivity.class, false);
			} else {
				bundle.putString(Constant.EXTRA_WORD_PATH, storagePath + bookIndex + "_" + termIndex);
				bundle.putInt(Constant.EXTRA_WORD_RAW_ID, getBookRawId(termIndex));
				gotoActivity(bundle, PlayerBookActivity.class, false);
			}
			// Remembered so onDestroy can adjust the saved scroll position.
			selectedTerm = termIndex;
		} else {
			promptDownload(termIndex, false);
		}
	}
	
	/**
	 * 重新下载
	 * @param termIndex
	 */
	void redownloadTerm(int termIndex) {
		// Only units that have a download and are already complete can be redownloaded; incomplete
		// ones reach the download prompt through openTerm instead.
		if (wordSizes[bookIndex][termIndex] > 0 && isTermComplete(bookIndex, termIndex)) {
			promptDownload(termIndex, true);
		}
	}
	
	
	public void startDownloadThread(int startIndex, int endIndex, boolean wholeBook, boolean overWrite) {
		new Thread(new DownloadTask(this, startIndex, endIndex, wholeBook, overWrite)).start();
	}

	/**
	 * 弹出下载提示框
	 * @param termIndex 课文index
	 * @param delete 是否先删除
	 */
	public void promptDownload(int termIndex, boolean delete) {
		// Network and storage are checked before any dialog appears, so neither branch below runs
		// without a connection and room on storage.
		if (!CommonUtil.isNetworkAvailable(mContext)) {
			showToast("网络连接失败");
			return;
		}
		if (!CommonUtil.checkSdStorge(50)) {
			showToast("存储空间不足");
			return;
		}
		BuilderDialog dialog = new DownloadDialog(this, mContext, delete, termIndex);
		String content = null;
		if (delete) {
			// A redownload reports progress from zero. A resumed download starts from the local
			// length set below.
			downloadedBytes = 0;
			content = "如果出现无法播放语音的情况，可以重新下载文件。你确定要重新下载吗?";
			dialog.show("提示", content, "重新下载", "取消", false);
		} else {
			// A partial file under the FILE_HOUZUI name means the download can resume, so its
			// length seeds downloadedBytes and the progress display continues from there.
			String partName = storagePath + bookIndex + "_" + termIndex + Constant.FILE_HOUZUI;
			File file = new File(partName);
			if (file.exists()) {
				downloadedBytes = file.length();
				// The result can be negative if the local file is already longer than expected.
				int left = (int) (wordSizes[bookIndex][termIndex] - downloadedBytes);
				content = "你已下载该课文的部分文件（"
						+ CommonUtil.getPercentStr(downloadedBytes, wordSizes[bookIndex][termIndex]) + "），剩余文件总大小为："
						+ formatFileSize(left);
			} else {
				content = "该篇课文的原文、配音、讲解、练习等文件总大小为：" + formatFileSize(wordSizes[bookIndex][termIndex]);
				downloadedBytes = 0;
			}
			// Adds a Wi-Fi note or a mobile-data warning to the size message.
			if (CommonUtil.isWifi(mContext)) {
				content += " ,当前为wifi网络，可放心下载。";
			} else {
				content += " ，请留意您的手机流量。";
			}

			dialog.show("提示", content, "下载", "取消", false);
			
		}

	}
	
	/**
	 * 课文是否完成下载
	 * @param bookIndex 书index
	 * @param termIndex 课文index
	 */
	public boolean isTermComplete(int bookIndex, int termIndex) {
		// A size of 0 means no download, so the unit is complete without any local file.
		if (wordSizes[bookIndex][termIndex] == 0) return true;
		long fileLen = 0;
		String fileName = storagePath + bookIndex + "_" + termIndex + Constant.FILE_HOUZUI;
		File file = new File(fileName);
		// The local file (FILE_HOUZUI) takes priority. The .mp3 name is only checked when no local
		// file exists.
		if (file.exists()) fileLen += file.length(); else {
			fileName = storagePath + bookIndex + "_" + termIndex + Constant.FILE_MP3;
			file = new File(fileName);
			if (file.exists()) fileLen += file.length();
		}
		// The comparison uses >=, so a file longer than the listed size still counts as complete.
		return fileLen >= wordSizes[bookIndex][termIndex];
	}
	
	/**
	 * 取得未下载的课文的总文件大小
	 */
	public int getRemainingBytes() {
		// Sums only FILE_HOUZUI files, not the .mp3 name that isTermComplete also accepts.
		// Example: sizes 100 and 200 with 50 bytes local gives 250, and the result turns negative
		// if local files exceed the listed sizes.
		int downloadedSize = 0;
		int expectedSize = 0;
		for (int i = 0; i < termCounts[bookIndex]; i++) {
			String fileName = storagePath + bookIndex + "_" + i + Constant.FILE_HOUZUI;
			File file = new File(fileName);
			if (file.exists()) downloadedSize += file.length();
			expectedSize += wordSizes[bookIndex][i];
		}
		return expectedSize - downloadedSize;
	}
	
	/**
	 * 是否课文全部已经下载完
	 */
	public boolean allTermsDownloaded() {
		for (int k = 0; k < termCounts[bookIndex]; k++) {
			if (!isTermComplete(bookIndex, k)) return false;
		}
		return true;
	}

	/**
	 * 下载一课课文中的所有文件
	 * @param termIndex 课文index
	 * @param delete 是否删除部分下载文件
	 */
	public void downloadTerm(int termIndex, boolean delete) {
		// Builds URL_IP + URL_DIR_ROOT + "/yjb_term" + bookIndex + "/unit" + termIndex + FILE_MP3,
		// so book 2 unit 7 ends in "/yjb_term2/unit7"; the local copy uses FILE_HOUZUI.
		String dirName = Constant.URL_IP + Constant.URL_DIR_ROOT + termPathSuffix + bookIndex;
		String url = dirName + "/unit" + termIndex + Constant.FILE_MP3;
		String fileName = storagePath + bookIndex + "_" + termIndex +Constant.FILE_HOUZUI;
		
		if (!downloadFile(url, fileName, delete)) {
			failureCount++;
			// The URL is rebuilt from Constant.URL_IP on every call, and CommonUtil.changeUriIp
			// runs after each failure, before the next unit.
			CommonUtil.changeUriIp(this);
		}
	}
	
	/**
	 * 开始下载
	 * @param urlString
	 * @param fileName
	 * @param delete
	 */
	public boolean downloadFile(String urlString, String fileName, boolean delete) {
		boolean succeeded = true;
		File file = new File(fileName);
		// The else belongs to "if (delete)": an existing file is deleted before a fresh download
		// when delete is true, and is resumed otherwise.
		if (file.exists()) if (delete) file.delete(); else 
			return resumeDownload(urlString, fileName);//文件存在分断点下载
		InputStream is = null;
		BufferedInputStream bis = null;
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		try{
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(Constant.CONN_TIME_OUT);
			conn.setReadTimeout(Constant.READ_TIME_OUT);
			is = conn.getInputStream();
			bis = new BufferedInputStream(is);
			// append is false, so a fresh download always replaces the file's contents.
			fos = new FileOutputStream(file, false);
			bos = new BufferedOutputStream(fos);
			// Each read of up to 100 KB is written and then reported with one progress message.
			byte[] buff = new byte[100 * 1024];
			int bytesReaded = 0;
			Message msg;
			while ((bytesReaded = bis.read(buff, 0, buff.length)) != -1) { 
				bos.write(buff, 0, bytesReaded);
				// downloadedBytes is cumulative across calls. Each chunk posts MSG_CHANGE_PROGRESS with
				// the running total as a Long.
				downloadedBytes += bytesReaded;
				msg = new Message();
				msg.obj = downloadedBytes;
				msg.what = Constant.MSG_CHANGE_PROGRESS;
				progressHandler.sendMessage(msg);
			}
			bos.flush();
			// A file under 10000 bytes is deleted and reported as failed; only a good file counts
			// as completed.
			if (file.length() < 10000) {
				file.delete();
				succeeded = false;
			} else {
				completedCount++;
			}
		} catch (Exception e) {
			// On an exception the partly written file stays on disk, so a later call without
			// delete resumes it, and completedCount is not incremented.
			e.printStackTrace();
			return false;
		} finally {
			// Closing the buffered wrappers also closes the stream and file underneath.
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
		return succeeded;
	}

	
	/**
	 * 支持分断点下载
	 * @param urlStr 链接
	 * @param fileName 已下载的部分文件名
	 * @return 下载是否成功
	 */
	public boolean resumeDownload(String urlStr, String fileName) {
		HttpURLConnection urlConnection = null;
		RandomAccessFile randomOut = null;
		InputStream inputStream = null;
		try {
			File writeFile = new File(fileName);
			if (!writeFile.exists()) {
				writeFile.createNewFile();
			}
			// The file opens in "rw" mode and the pointer moves to its end, so new bytes append;
			// that same length is the start of the Range request.
			randomOut = new RandomAccessFile(new File(fileName), "rw");
			long downloadIndex = randomOut.length();
			randomOut.seek(downloadIndex);
			
			URL url = new URL(urlStr);
			urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.setConnectTimeout(Constant.CONN_TIME_OUT);
			urlConnection.setReadTimeout(Constant.READ_TIME_OUT);
			urlConnection.setRequestProperty("User-Agent", "NetFox");
			// "bytes=N-" asks the server for everything from offset N to the end.
			urlConnection.setRequestProperty("RANGE", "bytes=" + downloadIndex + "-");
			
			byte[] bytes = new byte[1024];
			int nRead = 0;
			inputStream = urlConnection.getInputStream();
			// An empty remainder (length 0) means the file is complete. An unknown length (-1, e.g.
			// a chunked answer) is read to its end like any other.
			if (urlConnection.getContentLength() != -1 && downloadIndex >= downloadIndex + urlConnection.getContentLength()) { //下载完毕
				return true;
			}
			// Unlike downloadFile, no minimum-size check follows, so any completed read counts as
			// success.
			while ((nRead = inputStream.read(bytes)) != -1) {
				randomOut.write(bytes, 0, nRead);
				downloadedBytes += nRead;
				Message msg = new Message();
				msg.obj = downloadedBytes;
				msg.what = Constant.MSG_CHANGE_PROGRESS;
				progressHandler.sendMessage(msg);
			}
			inputStream.close();
			randomOut.close();
			// Streams are closed here and again in finally; the second close is wrapped in try
			// blocks that ignore IOException.
			completedCount++;
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Android raises this for every error answer. Only 416 (nothing past the local length)
			// leaves the file whole; a missing file on the server is a failure.
			try {
				return urlConnection != null && urlConnection.getResponseCode() == 416;
			} catch (IOException e1) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
				}
			}
			if (randomOut != null) {
				try {
					randomOut.close();
				} catch (IOException e) {
				}
			}
			if (urlConnection != null) urlConnection.disconnect();
		}
	}
	

	/**
	 * Resets and hides the progress dialog, then redraws the list so completion states update.
	 */
	public void reloadData() {
		if (progressTracker != null) {
			progressTracker.setProgress(0);
			progressTracker.dismiss();
		}
		unitAdapter.notifyDataSetChanged();
	}


	public void loadTermNames() {
		termNames = getTermNames(bookIndex);
	}


	public String[] getTermNames(int bookIndex) {
		// The string-array id is termNameArray_yjb00 plus bookIndex, so each book's name array
		// must follow the previous one's id.
		return mContext.getResources().getStringArray(R.array.termNameArray_yjb00 + bookIndex);
	}


	public void refreshList() {
		unitAdapter.notifyDataSetChanged();
	}
	

	/**
	 * The button shows only while points remain and at least one unit is incomplete, and a new
	 * listener is attached each time it shows.
	 */
	public void updateDownloadButton() {
		if (getPoints() > 0 && !allTermsDownloaded()) {
			downloadAllButton.setVisibility(View.VISIBLE);
			downloadAllButton.setOnClickListener(new DownloadAllClickListener(this));
		} else {
			downloadAllButton.setVisibility(View.GONE);
		}
	}


	/**
	 * onCreate calls this before loadTermNames, because the unit names depend on bookIndex, which
	 * is read here.
	 */
	public void initViews() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			bookIndex = bundle.getInt(Constant.EXTRA_TERM_INDEX);
			setTopbarTitle(bundle.getString(Constant.EXTRA_TERM_NAME));
		}
		applyTheme();
		costPerTerm = Constant.SPEND_SINGLE_POINTS_WORD_BOOK;
		storagePath = Constant.STORAGE_PATH_ROOT_PREFIX_YJB;
		termPathSuffix = "/yjb_term";
		downloadAllButton = (Button) findViewById(R.id.unit_download_all);
		unitListView = (ListView) findViewById(R.id.unit_listview);
		unitAdapter = new UnitAdapter(this);
		unitListView.setAdapter(unitAdapter);
		progressTracker = new MyProgressDialog(this, isNight);
		//把单元个数放入数组中
		termCounts = getResources().getIntArray(R.array.termCountArray_yjb);
		//获取书的已上次点开的单元的位置
		unitListView.setSelection(PrefUtil.getListViewScrollIndex(mContext, bookIndex + Constant.YJB_ZERO_TERM));
		downloadManager = new DataDownloadHelper();
		downloadManager.openDownload(this);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);
		initViews();
		loadTermNames();
		refreshList();
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		int top = unitListView.getFirstVisiblePosition();
		// When a unit was opened more than three rows below the top row, the saved position moves
		// down two rows. Example: top 10 and selectedTerm 15 saves 12. A selectedTerm of 0 leaves
		// the top row unchanged.
		if (selectedTerm != 0 && selectedTerm - top > 3) {
			top += 2;
		}
		//记录单元的位置
		PrefUtil.saveListViewScrollIndex(mContext, bookIndex + Constant.YJB_ZERO_TERM, top);
	}


	@Override
	public void onPause() {
		super.onPause();
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen, so downloads finished or points spent elsewhere
		// update the download-all button.
		updateDownloadButton();
	}

}
