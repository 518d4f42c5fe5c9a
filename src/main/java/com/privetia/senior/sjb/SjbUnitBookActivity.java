/*
 * Shows the units of one book selected through the intent extras and tracks which unit files are
 * already on local storage by comparing file lengths against a table of expected byte sizes.
 * Missing files are fetched over HTTP on background threads, either fresh or resumed with a Range
 * request, and each chunk posts the running byte count to a handler. A unit is opened in a player
 * or text-only activity once its file is complete. The download methods and the dialogs share the
 * downloadedBytes, completedCount and failCount fields. onCreate must run initViews first, because
 * that sets bookIndex, downloadDir and termCounts, which every later method reads.
 */
package com.privetia.senior.sjb;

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

public class SjbUnitBookActivity extends BaseActivity {

	/**
	 * Units per book, indexed by bookIndex and loaded from resources; it bounds the loops in
	 * isAllDownloaded and getRemainingSize.
	 */
	public int[] termCounts;
	private Button downloadAllButton;

	private ListView unitListView;
	private UnitListAdapter listAdapter;
	/**
	 * downloadedBytes is a running total shared by both download paths and sent in every progress
	 * message; showDownloadDialog seeds it before a download starts, and showResumeDialog reads
	 * it, together with totalBytes for a whole book.
	 */
	long totalBytes, downloadedBytes;
	MyProgressDialog progressHelper;
	/**
	 * completedCount counts files finished by downloadFile or resumeDownload, failCount counts
	 * failures in downloadUnit, and unitSize is the per-unit cost multiplied in deductPoints.
	 */
	int spareCount, completedCount, failCount, unitSize;
	boolean darkMode;
	int selectTextColor, lineDrawableId, bookIndex;
	DataDownloadHelper unitStore;

	private String termDirName, downloadDir;
	String[] termNames;
	private View unitLayout;
	private int selectedTerm;

	/**
	 * Expected byte length of each unit file per book, where the row index is bookIndex and the
	 * column is the unit index; a 0 means the unit has nothing to download, so it counts as
	 * downloaded and opens text-only (book 01 unit 0, for example). The row lengths must cover
	 * termCounts, because the loops index by it.
	 */
	int[][] unitSizes = {
			{
				/* book 00 , term count :22 */
				1357145, 0, 3436144, 2275695, 1558097, 0, 2091499,

				547407, 1081283, 2135385, 3152698, 0, 8332738, 8513116,
				0, 9141722, 0, 0, 0, 0, 2600949, 3681834 },

			{
				/* book 01 , term count :17 */
				0, 0, 0, 0, 0, 0, 0,

				0, 0, 3380903, 891538, 896136, 7703437, 0, 0, 0, 0 },

			{
				/* book 02 , term count :18 */
				0, 0, 0, 0, 7945589, 5265707, 0,

				0, 4943235, 0, 0, 0, 2293374, 3704160, 14189328,
				9223555, 1236354, 1787333 },

			{
				/* book 03 , term count :22 */
				0, 11197158, 2200639, 2349380, 0, 0, 0,

				2010833, 2443421, 2225246, 515793, 5137586, 534601,
				545886, 721005, 879418, 1016508, 0, 0, 0, 0, 0 },

			{
				/* book 04 , term count :16 */
				0, 0, 0, 0, 0, 0, 3022294,

				3638366, 0, 0, 1812770, 8859114, 11764747, 4684100,
				2246980, 4810742 } };

	/**
	 * A 1 marks a unit that has practice content; openWord passes it on as EXTRA_HAVE_PRACTICE.
	 */
	private int[][] practiceFlags = {
			{
				/* book 00 */
				1, 1, 0, 1, 1, 0, 1,

				0, 0, 1, 1, 1, 1, 1,
				1, 1, 1, 1, 1, 1, 1,

				1 },

			{
				/* book 01 */
				1, 1, 0, 1, 1, 0, 1,

				1, 0, 0, 0, 1, 1, 1,
				1, 1, 1 },

			{
				/* book 02 */
				0, 0, 1, 1, 1, 1, 1,

				0, 1, 1, 0, 1, 1, 1,
				1, 1, 1, 0 },

			{
				/* book 03 */
				1, 1, 0, 1, 1, 1, 1,

				0, 1, 1, 1, 1, 0, 0,
				1, 1, 1, 1, 1, 1, 0,

				0 },

			{
				/* book 04 */
				1, 0, 1, 1, 1, 1, 1,

				0, 1, 1, 1, 1, 1, 1,
				1, 1 } };

	/**
	 * Receives the MSG_CHANGE_PROGRESS messages that the download threads post, so progress
	 * updates reach the UI thread.
	 */
	Handler handler = new ProgressHandler(this);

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
		// Saves the scroll position under the same key that initViews restores. When an opened
		// unit sat more than 3 rows below the first visible row, 2 is added: first visible 10 and
		// selectedTerm 20 gives 20-10=10>3, so 12 is stored.
		int firstIndex = unitListView.getFirstVisiblePosition();
		if ((selectedTerm == 0) || (selectedTerm - firstIndex <= 3)) {
			// The key bookIndex + SJB_ZERO_TERM must match the one read in initViews.
			PrefUtil.saveListViewScrollIndex(mContext,
					bookIndex + Constant.SJB_ZERO_TERM, firstIndex);
		} else {
			PrefUtil.saveListViewScrollIndex(mContext,
					bookIndex + Constant.SJB_ZERO_TERM, firstIndex + 2);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateDownloadAllButton();
	}

	private void applyTheme() {
		// Sets lineDrawableId and selectTextColor for the current theme; initViews runs this
		// before it creates the adapter.
		darkMode = isNight;
		unitLayout = findViewById(R.id.unit_layout);
		if (darkMode) {
			lineDrawableId = R.drawable.line_dark;
			selectTextColor = getResources().getColor(
					R.color.dark_select_text_color);
			unitLayout.setBackgroundColor(getResources().getColor(
					R.color.dark_bg_color));
		} else {
			lineDrawableId = R.drawable.bg_line;
			selectTextColor = getResources().getColor(
					R.color.dialog_title_txt_color);
			unitLayout.setBackgroundColor(getResources().getColor(
					R.color.bg_color));
		}
	}

	public void initViews() {
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Without extras, bookIndex stays 0, so the first book is shown.
			bookIndex = bundle.getInt(Constant.EXTRA_TERM_INDEX);
			setTopbarTitle(bundle.getString(Constant.EXTRA_TERM_NAME));
		}

		applyTheme();
		unitSize = Constant.SPEND_SINGLE_POINTS_WORD_BOOK;
		downloadDir = Constant.STORAGE_PATH_ROOT_PREFIX_SJB;
		termDirName = "/sjb_term";
		downloadAllButton = (Button) findViewById(R.id.unit_download_all);
		unitListView = (ListView) findViewById(R.id.unit_listview);
		listAdapter = new UnitListAdapter(this);
		unitListView.setAdapter(listAdapter);
		progressHelper = new MyProgressDialog(this, isNight);
		termCounts = getResources().getIntArray(R.array.termCountArray_sjb);
		// Restores the position that onDestroy saved for this book.
		unitListView.setSelection(PrefUtil.getListViewScrollIndex(mContext,
				bookIndex + Constant.SJB_ZERO_TERM));
		unitStore = new DataDownloadHelper();
		unitStore.openDownload(this);
	}

	public void loadTermNames() {
		termNames = getTermNameArray(bookIndex);
	}

	public void refreshList() {
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * Resets and hides the progress dialog, then refreshes the list so that each row re-checks its
	 * downloaded state.
	 */
	public void reload() {
		if (progressHelper != null) {
			progressHelper.setProgress(0);
			progressHelper.dismiss();
		}
		listAdapter.notifyDataSetChanged();
	}

	public void updateDownloadAllButton() {
		// The button shows only while points remain and at least one unit is incomplete; onResume
		// reattaches the listener each time.
		if (getPoints() > 0 && !isAllDownloaded()) {
			downloadAllButton.setVisibility(View.VISIBLE);
			downloadAllButton
					.setOnClickListener(new DownloadAllListener(
							this));
		} else {
			downloadAllButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Zero-size units pass isWordDownloaded, so a book made only of text units counts as fully
	 * downloaded.
	 */
	public boolean isAllDownloaded() {
		for (int i = 0; i < termCounts[bookIndex]; i++) {
			if (!isWordDownloaded(bookIndex, i)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Sums the expected sizes and subtracts the lengths of existing FILE_HOUZUI files; the
	 * FILE_MP3 fallback is not checked. For example, units of 1000 and 2000 bytes with 400 bytes
	 * of the first present give 2600.
	 */
	public int getRemainingSize() {
		int sum = 0;
		int downloadedSize = 0;
		for (int i = 0; i < termCounts[bookIndex]; i++) {
			String filePath = downloadDir + bookIndex + "_" + i
					+ Constant.FILE_HOUZUI;
			File file = new File(filePath);
			if (file.exists()) {
				downloadedSize += file.length();
			}
			sum += unitSizes[bookIndex][i];
		}
		return sum - downloadedSize;
	}

	/**
	 * DownloadTask runs on a new thread, and its progress comes back through handler.
	 */
	public void startBackgroundDownload(final int startIndex,
			final int endIndex, final boolean overWrite,
			final boolean wholeBook) {
		DownloadTask task = new DownloadTask(this, startIndex, endIndex,
				overWrite, wholeBook);
		new Thread(task).start();
	}

	/**
	 * Checks the network first and then storage (checkSdStorge(50)), and shows a toast for
	 * whichever fails before any dialog opens.
	 */
	public void showDownloadDialog(final int index, boolean isRedownload) {
		if (!CommonUtil.isNetworkAvailable(mContext)) {
			showToast("网络连接失败");
		} else if (!CommonUtil.checkSdStorge(50)) {
			showToast("存储空间不足");
		} else {
			BuilderDialog dlg = new DownloadDialog(this, mContext, isRedownload,
					index);
			String msg = null;
			if (isRedownload) {
				// A redownload overwrites the file, so progress restarts from zero.
				downloadedBytes = 0;
				dlg.show("提示", "如果出现无法播放语音的情况，可以重新下载文件。你确定要重新下载吗?",
						"重新下载", "取消", false);
			} else {
				String filePath = downloadDir + bookIndex + "_" + index
						+ Constant.FILE_HOUZUI;
				File file = new File(filePath);
				if (file.exists()) {
					// Seeds the shared counter with the partial length so that progress continues
					// from there. With 1,000,000 expected and 250,000 present, the message shows
					// the percentage and 750,000 remaining.
					downloadedBytes = file.length();
					int spare = (int) (unitSizes[bookIndex][index] - downloadedBytes);
					msg = "你已下载该课文的部分文件（"
							+ CommonUtil.getPercentStr(downloadedBytes,
									unitSizes[bookIndex][index]) + "），"
							+ "剩余文件总大小为：" + formatFileSize(spare);
				} else {
					msg = "该篇课文的原文、配音、讲解、练习等文件总大小为：" + formatFileSize(unitSizes[bookIndex][index]);
					downloadedBytes = 0;
				}

				// The message ends with a Wi-Fi note or a mobile data warning.
				if (CommonUtil.isWifi(mContext)) {
					msg += " ,当前为wifi网络，可放心下载。";
				} else {
					msg += " ，请留意您的手机流量。";
				}
				dlg.show("提示", msg, "下载", "取消", false);
			}
		}
	}

	/**
	 * Looks for FILE_HOUZUI first and falls back to FILE_MP3 only if that file is missing; the
	 * unit is complete once the length reaches the expected size. The local downloadedBytes hides
	 * the field, so this check leaves the progress counter untouched.
	 */
	public boolean isWordDownloaded(int bookIndex, int index) {
		if (unitSizes[bookIndex][index] == 0) {
			return true;
		}

		long downloadedBytes = 0;
		String fileName = downloadDir + bookIndex + "_" + index
				+ Constant.FILE_HOUZUI;
		File file = new File(fileName);
		if (file.exists()) {
			downloadedBytes += file.length();
		} else {
			fileName = downloadDir + bookIndex + "_" + index
					+ Constant.FILE_MP3;
			file = new File(fileName);
			if (file.exists()) {
				downloadedBytes += file.length();
			}
		}

		return downloadedBytes >= unitSizes[bookIndex][index];
	}

	public boolean downloadFile(String urlStr, String destFileName,
			boolean force) {
		File file = new File(destFileName);
		boolean result = true;

		// An existing file is resumed unless force is set; with force it is deleted and fetched
		// again from the start.
		if (file.exists()) {
			if (!force) {
				return resumeDownload(urlStr, destFileName);
			} else {
				file.delete();
			}
		}

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			URL url = new URL(urlStr);
			URLConnection conn = url.openConnection();
			conn.setConnectTimeout(Constant.CONN_TIME_OUT);
			conn.setReadTimeout(Constant.READ_TIME_OUT);
			bis = new BufferedInputStream(conn.getInputStream());
			bos = new BufferedOutputStream(new FileOutputStream(file, false));

			// A 100 KB buffer is used, and each chunk read adds to downloadedBytes and posts a
			// progress message.
			byte[] buffer = new byte[102400];
			int numRead;
			while ((numRead = bis.read(buffer, 0, buffer.length)) != -1) {
				bos.write(buffer, 0, numRead);
				downloadedBytes += numRead;
				Message progressMsg = new Message();
				progressMsg.obj = downloadedBytes;
				progressMsg.what = Constant.MSG_CHANGE_PROGRESS;
				// MSG_CHANGE_PROGRESS marks a progress update whose obj is the cumulative byte count.
				handler.sendMessage(progressMsg);
			}
			bos.flush();

			// a file this small is treated as a failed download
			if (file.length() < 10000L) {
				file.delete();
				result = false;
			} else {
				// Only files that pass the size check count as completed.
				completedCount++;
			}

		} catch (Exception e) {
			// An exception leaves the partial file in place, so the next call without force
			// resumes it.
			e.printStackTrace();
			result = false;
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
		return result;
	}

	public void downloadUnit(int index, boolean overWrite) {
		// The remote name is "unit"+index+FILE_MP3 under
		// URL_IP+URL_DIR_ROOT+"/sjb_term"+bookIndex, saved locally as
		// downloadDir+bookIndex+"_"+index+FILE_HOUZUI. For book 2 unit 5 that gives
		// ".../sjb_term2/unit5" and local "2_5".
		String urlPrefix = Constant.URL_IP
				+ Constant.URL_DIR_ROOT + termDirName + bookIndex;
		String url = urlPrefix + "/unit" + index + Constant.FILE_MP3;
		String fileName = downloadDir + bookIndex + "_" + index
				+ Constant.FILE_HOUZUI;
		// On failure the counter goes up and CommonUtil.changeUriIp is called.
		if (!downloadFile(url, fileName, overWrite)) {
			failCount++;
			CommonUtil.changeUriIp(this);
		}
	}

	public boolean resumeDownload(String urlStr, String destFileName) {
		boolean isSucceed = true;
		RandomAccessFile raf = null;
		HttpURLConnection conn = null;
		InputStream in = null;
		try {
			File file = new File(destFileName);
			if (!file.exists()) {
				// Ensures the file exists before RandomAccessFile opens it in "rw" mode.
				file.createNewFile();
			}
			// continue writing at the end of the partial file
			raf = new RandomAccessFile(new File(destFileName), "rw");
			long offset = raf.length();
			raf.seek(offset);
			URL url = new URL(urlStr);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(Constant.CONN_TIME_OUT);
			conn.setReadTimeout(Constant.READ_TIME_OUT);
			conn.setRequestProperty("User-Agent", "NetFox");
			// Requests everything from the current local length onward.
			conn.setRequestProperty("RANGE", "bytes=" + offset + "-");
			byte[] buffer = new byte[1024];
			in = conn.getInputStream();
			// This holds only when the reported content length is 0, and the file is then taken as
			// complete. An unknown length (-1, e.g. a chunked answer) is read to its end.
			if (conn.getContentLength() != -1 && offset >= (conn.getContentLength() + offset)) {
				return true;
			}
			int read;
			while ((read = in.read(buffer)) != -1) {
				raf.write(buffer, 0, read);
				downloadedBytes += read;
				Message progressMsg = new Message();
				progressMsg.obj = downloadedBytes;
				progressMsg.what = Constant.MSG_CHANGE_PROGRESS;
				handler.sendMessage(progressMsg);
			}
			in.close();
			raf.close();
			// Counted as complete once the stream ends; the finally block closes the streams again
			// and ignores close errors.
			completedCount++;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Android raises this for every error answer. Only 416 (nothing past the local length)
			// leaves the file whole; a missing file on the server is a failure.
			try {
				isSucceed = conn != null && conn.getResponseCode() == 416;
			} catch (IOException e1) {
				isSucceed = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSucceed = false;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return isSucceed;
	}

	public String[] getTermNameArray(int unitNum) {
		// the term name arrays of the books are consecutive resources
		return mContext.getResources().getStringArray(
				R.array.termNameArray_sjb00 + unitNum);
	}

	/**
	 * Takes the first raw id of the current book (chosen by the bookIndex field, not a parameter)
	 * and adds the unit index, so each book's raw resources must be consecutive. Book 3 unit 4
	 * gives sjb_unit_book03_00 + 4.
	 */
	public int getBookRawId(int index) {
		return new int[]{R.raw.sjb_unit_book00_00, R.raw.sjb_unit_book01_00, 
				R.raw.sjb_unit_book02_00, R.raw.sjb_unit_book03_00, R.raw.sjb_unit_book04_00}[bookIndex] 
						+ index;
	}

	/**
	 * Same offset scheme as getBookRawId, applied to the explanation resources.
	 */
	private int getExplainRawId(int index) {
		return new int[]{R.raw.sjb_unit_explain00_00, R.raw.sjb_unit_explain01_00, 
				R.raw.sjb_unit_explain02_00, R.raw.sjb_unit_explain03_00, R.raw.sjb_unit_explain04_00}[bookIndex] 
						+ index;
	}

	/**
	 * Shows the percentage against totalBytes for a whole-book download and against the unit's
	 * expected size otherwise.
	 */
	final void showResumeDialog(int index, boolean useTotalBytes) {
		new ResumeDialog(this, this, index, useTotalBytes).show("提示",
				useTotalBytes
						? "已下载（" + CommonUtil.getPercentStr(downloadedBytes, totalBytes)
								+ "），部分文件下载中断，点击下方按钮，可以继续下载。"
						: "已下载（" + CommonUtil.getPercentStr(downloadedBytes, unitSizes[bookIndex][index])
								+ "），部分文件下载中断，点击下方按钮，可以继续下载。",
				"继续下载", "取消", false);
	}

	final void openWord(final int wordIndex) {
		// On the very first open a trial dialog shows instead of the unit, and the flag is cleared
		// so this happens once.
		if (PrefUtil.get_IS_FIRST_OPEN_PLAY_BOOK(mContext)) {
			TrialDialog dlg = new TrialDialog(this, mContext);
			dlg.show("提示",
					"部分带有课文朗读的文言文、古诗等精品课件需要联网下载，你可以先选择试用。",
					"试用", "取消", false);
			PrefUtil.save_IS_FIRST_OPEN_PLAY_BOOK(mContext, false);
		} else {
			if (isWordDownloaded(bookIndex, wordIndex)) {
				Bundle extras = new Bundle();
				extras.putInt(Constant.EXTRA_TERM_INDEX,
						bookIndex + Constant.SJB_ZERO_TERM);
				extras.putInt(Constant.EXTRA_UNIT_INDEX, wordIndex);
				extras.putInt(Constant.EXTRA_EXPLAIN_RAW_ID,
						getExplainRawId(wordIndex));
				extras.putBoolean(Constant.EXTRA_HAVE_PRACTICE,
						practiceFlags[bookIndex][wordIndex] == 1);
				// Each entry must contain "z": the text after the first "z" is the title, and the
				// text before it, cut after the first "_" if one is present, is the number. For
				// example, "3_07zABC" becomes "ABC_07"; an entry without "z" makes substring(0,
				// -1) throw.
				String number = termNames[wordIndex];
				int index = number.indexOf("z");
				String title = number.substring(index + 1);
				number = number.substring(0, index);
				index = number.indexOf("_");
				if (index != -1) {
					number = number.substring(index + 1);
				}
				extras.putString(Constant.EXTRA_UNIT_NAME,
						title + "_" + number);
				extras.putInt(Constant.EXTRA_TERM_TAG, 0);
				// Zero-size units open text-only with their raw id. The others go to the player
				// with the download path minus its extension.
				if (unitSizes[bookIndex][wordIndex] == 0) {
					extras.putInt(Constant.EXTRA_WORD_RAW_ID, getBookRawId(wordIndex));

					gotoActivity(extras,
							OnlyTextActivity.class, false);
				} else {
					extras.putString(
							Constant.EXTRA_WORD_PATH,
							downloadDir + bookIndex + "_" + wordIndex);
					extras.putInt(Constant.EXTRA_WORD_RAW_ID, getBookRawId(wordIndex));
					gotoActivity(extras, PlayerBookActivity.class,
							false);
				}
				// Recorded so that onDestroy can decide which scroll position to save.
				selectedTerm = wordIndex;
			} else {
				showDownloadDialog(wordIndex, false);
			}
		}
	}

	final void redownloadWord(final int wordIndex) {
		// Redownload is offered only for units that have a file and are already complete.
		if (unitSizes[bookIndex][wordIndex] > 0) {
			if (isWordDownloaded(bookIndex, wordIndex)) {
				showDownloadDialog(wordIndex, true);
			}
		}
	}

	final int countUndownloaded() {
		int count = 0;
		// Counts over termNames.length rather than termCounts.
		for (int i = 0; i < termNames.length; i++) {
			if (!isWordDownloaded(bookIndex, i)) {
				count++;
			}
		}
		return count;
	}

	final void deductPoints(int count) {
		final int spare = PrefUtil.getPoints(this);
		// The stored download count always grows by count. Points drop only when some remain:
		// spare 10, count 3 and unitSize 2 give a cost of 6 and leave 4, floored at 0, and the
		// cost goes to PointsDeductTask on its own thread.
		final int total = PrefUtil.get_DOWNLOAD_COUNT_BOOK_RJB(mContext)
				+ count;
		PrefUtil.save_DOWNLOAD_COUNT_BOOK_RJB(mContext, total);
		if (spare > 0) {
			count *= unitSize;
			int left = spare - count;
			if (left <= 0) {
				left = 0;
			}
			PrefUtil.savePoints(this, left);
			new Thread(new PointsDeductTask(this, count)).start();
		}
	}

}
