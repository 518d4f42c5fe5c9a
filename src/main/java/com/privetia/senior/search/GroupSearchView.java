/*
 * Runs a search screen for textbook passages. It inflates a layout and wires up the search box,
 * the history grid, the scope filter list and the result list. Database work runs on background
 * threads, which report back through one Handler on the UI thread. A query first needs the passage
 * table filled; if it is not, a dialog leads to loadOriginDb, which parses raw text resources into
 * Book rows and inserts them while posting progress. Results come back as message 10, are checked
 * against searchStr, shown with the match highlighted and added to the capped history.
 */
package com.privetia.senior.search;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.privetia.senior.R;
import com.privetia.senior.bean.TextBean;
import com.privetia.senior.common.BuilderDialog;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.MyProgressDialog;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.model.Book;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class GroupSearchView {

	/**
	 * Version codes. VERSION_CHINESE is stored on every inserted Book and is passed as scopVersion
	 * to the word query.
	 */
	private static final int VERSION_CHINESE = 100;
	private static final int VERSION_HISTORY = 200;
	private static final int VERSION_ZHENGZHI = 300;
	private static final int VERSION_DILI = 400;

	private int scopTermIndex = -1; // 筛选的范围,-1代表所有教材，后面代表相对应的index

	private int scopVersion = 0; // 筛选的范围--那个版本

	private int termAddValue = 0; // 当前版本的学期的偏移量

	/**
	 * Labels for the scope filter list, where row 0 means all books. Row n for n > 0 maps to
	 * scopTermIndex n-1+termAddValue in fiterResult, and getTermName maps back the other way.
	 */
	private String[] scopDataArray_chinese = new String[] { "全部教材", "必修上册",
			"必修下册", "选修上", "选修中", "选修下" };
	private String[] scopDataArray_history = new String[] { "全部教材", "必修上",
			"必修下", "选修1", "选修2", "选修3" };
	private String[] scopDataArray_zhengzhi = new String[] { "全部教材", "必修1",
			"必修2", "必修3", "必修4", "选修1", "选修2", "选修3" };
	private String[] scopDataArray_dili = new String[] { "全部教材", "必修第一册",
			"必修第二册", "选修1", "选修2", "选修3" };

	/**
	 * The array the scope list adapter currently shows; setData points it at the Chinese labels.
	 */
	private String[] scopDataArray_common;

	private Activity mActivity;

	private EditText wordEdit;

	private ImageView clearEditIv, scopTranIv;

	private GridView historyGridView;

	private ImageView deleteHistoryIv;

	private ListView listView;

	private ListView scopListView;

	private SearchListAdapter listAdapter;

	private ListViewScopAdapter mListViewScopAdapter;

	private View scopLayout;

	private View searchHistoryTitleLayout;

	private View searchResultTitleLayout;

	/**
	 * tipTv shows the first-run, no-history and no-result messages; fiterResultTv opens the scope
	 * list; createDbTv starts the data load when the table is empty.
	 */
	private TextView tipTv, fiterResultTv, createDbTv;

	/**
	 * Handler codes. Results and load progress use the literal what values 10 and 2 rather than
	 * constants.
	 */
	private static final int MSG_INSERT_DB_END = 100;
	private static final int MSG_QUERY_HISTORY_END = 101;
	private static final int MSG_INSERT_DB_END_ERROR = 107;

	/**
	 * Whether the passage table is filled. It gates every query and becomes true only when
	 * MSG_INSERT_DB_END arrives.
	 */
	private boolean isCreateDb;

	private TextView topbarTextView;

	private GridViewHistoryAdapter mGridViewHistoryAdapter;

	/**
	 * Search history, newest first, capped at LARGEST_HISTORY_COUNT. The grid adapter holds this
	 * same list object, so changes to it show after notifyDataSetChanged.
	 */
	private ArrayList<String> historyList;

	public static final int LARGEST_HISTORY_COUNT = 20;

	private boolean haveQuery;

	private String searchStr;

	/**
	 * Selected row in the scope list, 0 for all books; ListViewScopAdapter highlights this row.
	 */
	private int fiterIndex;

	private MyProgressDialog progressDialog;

	/**
	 * Progress value posted with message 2. It rises by one per progress step and returns to 0 in
	 * cancelProgressDialog.
	 */
	private int loadCount;

	/**
	 * Read once in initView, so night styling applies only to views built after that point.
	 */
	private boolean isNight;

	/**
	 * Opened in initView and used both from worker threads and from the UI thread.
	 */
	private DataBookQueryHelper dbBookHelper;

	private ArrayList<Book> bookList;

	private View rootView;

	/**
	 * Value 1 enables the Chinese term names in getTermName and the isMp3 extra on the detail
	 * screen.
	 */
	private int projectTag;

	/**
	 * Inflates with no parent; the host adds getView() to its own container. initView needs
	 * rootView, so the inflate must come first.
	 */
	public GroupSearchView(Activity mActivity, int projectTag) {
		this.mActivity = mActivity;
		rootView = LayoutInflater.from(mActivity).inflate(
				R.layout.activity_group_search, null);
		this.projectTag = projectTag;
		initView();
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Called by the host on resume to clear haveQuery.
	 */
	protected void onResume() {
		haveQuery = false;
	}

	/**
	 * Order matters here: the helper must be open before checkBookInsertState and queryHistory,
	 * and setData must run before the insert check because that check reads termAddValue.
	 */
	public void initView() {
		dbBookHelper = new DataBookQueryHelper();
		dbBookHelper.open(mActivity);
		wordEdit = (EditText) rootView.findViewById(R.id.search_edit);
		// 点击搜索键后的监听
		wordEdit.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Returning false leaves the default editor-action handling in place after the
				// search starts.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					query(wordEdit.getText().toString().trim(), false);
				}
				return false;
			}
		});

		tipTv = (TextView) rootView.findViewById(R.id.search_tip);
		topbarTextView = (TextView) rootView.findViewById(R.id.topbar_text);

		clearEditIv = (ImageView) rootView.findViewById(R.id.search_clear_iv);
		clearEditIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text returns to the history pane and reopens the keyboard so a new
				// word can be typed at once.
				wordEdit.setText("");
				tipTv.setVisibility(View.GONE);
				showHistory();
				InputMethodManager inputMethodManager = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				inputMethodManager.showSoftInput(wordEdit, 0);
			}
		});
		// The watcher shows the clear icon only while the box has text.
		wordEdit.addTextChangedListener(mTextWatcher);

		isNight = PrefUtil.get_IS_NIGHT(mActivity);

		setData();

		TextView go_tv = (TextView) rootView.findViewById(R.id.search_go_tv);
		go_tv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				query(wordEdit.getText().toString().trim(), false);
			}
		});

		fiterResultTv = (TextView) rootView.findViewById(R.id.fiter_result_tv);
		fiterResultTv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				showScopList();
			}
		});

		createDbTv = (TextView) rootView.findViewById(R.id.search_create_db);
		listView = (ListView) rootView.findViewById(R.id.search_listview);
		listAdapter = new SearchListAdapter();
		listView.setAdapter(listAdapter);
		listView.setVisibility(View.GONE);
		// A false result shows the create-data button and makes query() offer a dialog instead of
		// searching.
		isCreateDb = dbBookHelper.checkBookInsertState(termAddValue + 1, 3);
		if (!isCreateDb) {
			createDbTv.setVisibility(View.VISIBLE);
			createDbTv.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					loadOriginDb();
				}
			});
		} else {
			createDbTv.setVisibility(View.GONE);
		}
		historyGridView = (GridView) rootView
				.findViewById(R.id.search_history_gridview);
		mGridViewHistoryAdapter = new GridViewHistoryAdapter();
		historyGridView.setAdapter(mGridViewHistoryAdapter);
		// A transparent selector removes the default pressed highlight from history cells.
		historyGridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		deleteHistoryIv = (ImageView) rootView
				.findViewById(R.id.search_history_delete);
		deleteHistoryIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteHistory();
			}
		});

		searchHistoryTitleLayout = rootView
				.findViewById(R.id.search_history_title_layout);
		searchResultTitleLayout = rootView
				.findViewById(R.id.search_result_title_layout);
		scopLayout = rootView.findViewById(R.id.scope_layout);
		scopTranIv = (ImageView) rootView.findViewById(R.id.scope_tran_iv);
		scopListView = (ListView) rootView.findViewById(R.id.scope_listview);

		scopTranIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				closeScopList();
			}
		});

		View contentLayout = rootView.findViewById(R.id.content_layout);
		TextView search_result_title_tv = (TextView) rootView
				.findViewById(R.id.search_result_title_tv);
		TextView search_history_title_tv = (TextView) rootView
				.findViewById(R.id.search_history_title_tv);
		View search_toplayout = rootView.findViewById(R.id.search_toplayout);
		ImageView search_top_line = (ImageView) rootView
				.findViewById(R.id.search_top_line);
		ImageView search_top_bg = (ImageView) rootView
				.findViewById(R.id.search_top_bg);
		// Night colours are set once here; the row adapters apply their own night colours when
		// they inflate rows.
		if (isNight) { // 夜间模式
			contentLayout.setBackgroundColor(mActivity.getResources().getColor(
					R.color.dark_bg_color));
			go_tv.setBackgroundResource(R.drawable.btn_grey_night_selector);
			go_tv.setTextColor(mActivity.getResources().getColor(
					R.color.normal_green_color));

			fiterResultTv
					.setBackgroundResource(R.drawable.btn_grey_night_selector);
			search_result_title_tv.setTextColor(mActivity.getResources()
					.getColor(R.color.dark_select_text_color));
			search_history_title_tv.setTextColor(mActivity.getResources()
					.getColor(R.color.dark_select_text_color));
			search_top_bg
					.setBackgroundResource(R.drawable.board_search_edit_shape_night);
			wordEdit.setTextColor(mActivity.getResources().getColor(
					R.color.dark_normal_text_color));

			search_toplayout.setBackgroundColor(mActivity.getResources()
					.getColor(R.color.dark_topbar_color));
			search_top_line.setBackgroundColor(mActivity.getResources()
					.getColor(R.color.line_dark_color));

			scopListView.setBackgroundColor(mActivity.getResources().getColor(
					R.color.dark_topbar_color));
		}
		// The history pane is shown at once. The list loads on a worker, and MSG_QUERY_HISTORY_END
		// then hands it to the grid on the UI thread.
		showHistory();
		new Thread(new Runnable() {

			@Override
			public void run() {
				queryHistory();
				handler.sendEmptyMessage(MSG_QUERY_HISTORY_END);
			}
		}).start();

	}

	/**
	 * Resets the scope to the Chinese books, row 0 and offset 0. The scope list calls this before
	 * fiterResult, so termAddValue is always 0 when scopTermIndex is computed.
	 */
	private void setData() {
		fiterIndex = 0;
		topbarTextView.setText("语文课文搜索");
		wordEdit.setHint("输入课文中的任意文字");
		scopVersion = VERSION_CHINESE;
		scopDataArray_common = scopDataArray_chinese;
		termAddValue = 0;
	}

	/**
	 * The dialog runs from 0 to 100. Message 2 moves it forward, and a finish or error message
	 * closes it through cancelProgressDialog.
	 */
	private void loadOriginDb() {
		progressDialog = new MyProgressDialog(mActivity, false);
		progressDialog.setGoneSearch();
		progressDialog.setMax(100);
		progressDialog.setProgress(0);
		progressDialog.setTip("数据生成中...（不消耗手机流量）");
		progressDialog.show();
		insertDataToDb();
	}

	/**
	 * showHistory and showResult are opposites: each makes one pane's title and content visible
	 * and hides the other's.
	 */
	private void showHistory() {
		searchResultTitleLayout.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		searchHistoryTitleLayout.setVisibility(View.VISIBLE);
		historyGridView.setVisibility(View.VISIBLE);
	}

	private void showResult() {
		searchResultTitleLayout.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
		searchHistoryTitleLayout.setVisibility(View.GONE);
		historyGridView.setVisibility(View.GONE);
	}

	/**
	 * A new adapter on each opening rebuilds the rows so the current fiterIndex is marked.
	 */
	private void showScopList() {
		scopLayout.setVisibility(View.VISIBLE);
		mListViewScopAdapter = new ListViewScopAdapter();
		scopListView.setAdapter(mListViewScopAdapter);
	}

	private void closeScopList() {
		scopLayout.setVisibility(View.GONE);
	}

	/**
	 * Runs on a worker thread and only assigns the field; the handler reads it after
	 * MSG_QUERY_HISTORY_END.
	 */
	private void queryHistory() {
		historyList = dbBookHelper.querySearchHistoryList();
	}

	/**
	 * Only the newest entry is checked for a duplicate. With history [b, a], searching a gives [a,
	 * b, a]. With 20 entries, adding makes 21 and remove(20) drops the oldest.
	 */
	private void insertHistory(String terms) {
		if (historyList != null && historyList.size() > 0
				&& historyList.get(0).equals(terms)) {
			// 已在第一行则不操作
			return;
		}
		dbBookHelper.insertSearchHistoryData(terms);
		if (historyList == null) {
			historyList = new ArrayList<String>();
		}
		historyList.add(0, terms);
		if (historyList.size() > LARGEST_HISTORY_COUNT) {
			historyList.remove(LARGEST_HISTORY_COUNT);
		}
		mGridViewHistoryAdapter.setTitlesGrid(historyList);
		mGridViewHistoryAdapter.notifyDataSetChanged();
	}

	/**
	 * Nothing is deleted until the user confirms. Then the table and the shared list are both
	 * cleared and the grid redraws empty.
	 */
	private void deleteHistory() {
		BuilderDialog dialog = new BuilderDialog(mActivity) {

			public void positiveDo(Dialog dialog) {
				dialog.cancel();
				dbBookHelper.deleteAllHistory();
				if (historyList != null) {
					historyList.clear();
				}
				mGridViewHistoryAdapter.setTitlesGrid(historyList);
				mGridViewHistoryAdapter.notifyDataSetChanged();
			};
		};
		dialog.show("", "确定要删除所有搜索记录吗？", "删除", "取消", false);

	}

	/**
	 * Example: row 0 gives index2 -1, so scopTermIndex is -1 (all books). Row 3 with offset 0
	 * gives scopTermIndex 2. The search then reruns with the current box text.
	 */
	private void fiterResult(int index) {
		int index2 = index - 1;
		if (index2 == -1) {
			scopTermIndex = -1;
		} else {
			scopTermIndex = index2 + termAddValue;
		}
		fiterIndex = index;
		closeScopList();
		query(wordEdit.getText().toString().trim(), true);
	}

	/**
	 * Steps run in order: the table check, the empty-text check, hiding the keyboard, then a
	 * worker query. Each result message carries its own terms so the handler can drop stale
	 * results.
	 */
	public void query(final String terms, boolean fromFiter) {
		if (!isCreateDb) {
			BuilderDialog dialog = new BuilderDialog(mActivity) {

				public void positiveDo(Dialog dialog) {
					dialog.cancel();
					loadOriginDb();
				};
			};
			dialog.show("提示",
					mActivity.getResources().getString(
							R.string.search_dialog_tip), "确定", "取消", false);
			return;
		}
		// searchStr is a shared field: the adapter reads it for highlighting and for the detail
		// screen, and the handler shows only the result of the search that set it last.
		searchStr = terms;
		// terms arrive trimmed from the callers that read the box, so text made only of spaces
		// counts as empty.
		if (searchStr.length() == 0) {
			CommonUtil.showToast(mActivity ,"请输入单词");
			return;
		}else{
			haveQuery = true;
			InputMethodManager imm = (InputMethodManager) mActivity
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(wordEdit.getWindowToken(), 0);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The worker reads scopTermIndex and scopVersion when it runs, not when query was
				// called.
				ArrayList<Book> list = dbBookHelper.queryBookOfWord(terms,
						scopTermIndex, -1, scopVersion);
				Message msg = new Message();
				msg.obj = list;
				msg.what = 10;
				msg.getData().putString("terms", terms);
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * A Handler built with no Looper binds to the creating thread's Looper, here the UI thread.
	 * That makes it safe for every case below to touch views.
	 */
	android.os.Handler handler = new android.os.Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 10:
				// A result for an earlier search that a later one has replaced is dropped.
				if (!searchStr.equals(msg.getData().getString("terms"))) {
					break;
				}
				if (msg.obj != null) {
					bookList = (ArrayList<Book>) msg.obj;
				} else {
					bookList = null;
				}
				// The tip quotes the live box text, which can differ from the searched terms if
				// the user has typed since.
				String terms = wordEdit.getText().toString();
				if (bookList == null || bookList.size() == 0) {
					tipTv.setVisibility(View.VISIBLE);
					// With a scope set, the tip names that book and suggests widening the filter;
					// otherwise it says no book matched.
					if (scopTermIndex != -1) {
						String termName = getTermName(scopTermIndex);
						tipTv.setText("在（" + termName + "）中，没有搜索到 " + terms
								+ " 的相关信息。（可尝试通过筛选，扩大搜索范围）");
					} else {
						tipTv.setText("在所有课本中都没有搜索到 " + terms + " 的相关信息。");
					}
				} else {
					tipTv.setVisibility(View.GONE);
				}
				listView.setVisibility(View.VISIBLE);
				listAdapter.setDataList(bookList);
				listAdapter.notifyDataSetChanged();
				if (bookList != null && bookList.size() > 0) {
					listView.smoothScrollToPosition(0);
				}
				showResult();
				// History is recorded even when nothing matched.
				insertHistory(searchStr);
				break;
			case 2:
				// obj is the boxed loadCount, so toString and valueOf give back the same int.
				if (msg.obj != null) {
					int rateNum = Integer.valueOf(msg.obj.toString());
					progressDialog.setProgress(rateNum);
				}
				break;
			case MSG_QUERY_HISTORY_END:
				mGridViewHistoryAdapter.setTitlesGrid(historyList);
				mGridViewHistoryAdapter.notifyDataSetChanged();
				// The empty-history tip differs by whether the data still needs to be generated.
				if (historyList == null || historyList.size() == 0) {
					tipTv.setVisibility(View.VISIBLE);
					if (isCreateDb) {
						tipTv.setText(mActivity.getResources().getString(
								R.string.search_tip_other));
					} else {
						tipTv.setText(mActivity.getResources().getString(
								R.string.search_tip_first_other));
					}
				} else {
					tipTv.setVisibility(View.GONE);
				}
				break;
			case MSG_INSERT_DB_END:
				cancelProgressDialog();
				isCreateDb = true;
				createDbTv.setVisibility(View.GONE);
				tipTv.setText(mActivity.getResources().getString(
						R.string.search_tip_other));
				CommonUtil.showToast(mActivity , "操作完成");
				// Once the load finishes, a word typed earlier is searched right away, without a
				// second tap.
				if (!TextUtils.isEmpty(wordEdit.getText().toString())) {
					query(wordEdit.getText().toString(), false);
				}
				break;
			case MSG_INSERT_DB_END_ERROR:
				cancelProgressDialog();
				CommonUtil.showToast(mActivity , "操作失败，请退出重试");
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Resets the bar and loadCount so the next load starts at 0. Any exception from the dialog is
	 * printed and swallowed.
	 */
	public void cancelProgressDialog() {
		try {
			if (progressDialog != null) {
				progressDialog.setProgress(0);
				loadCount = 0;
				progressDialog.cancel();
			}
			listAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	TextWatcher mTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (wordEdit.getText().toString() == null
					|| wordEdit.getText().toString().equals("")) {
				clearEditIv.setVisibility(View.INVISIBLE);
			} else {
				clearEditIv.setVisibility(View.VISIBLE);
			}
		}
	};

	/**
	 * Child views cached in each row's tag so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		ImageView lineIv;
		TextView termTv;
		TextView unitTv;
		TextView wordEnglishTv;
		TextView wordChineseTv;

	}

	static class ViewHolderGrid {
		TextView titleTv;
	}

	static class ViewHolderScop {
		TextView titleTv;
		ImageView seletctIv;
	}

	/**
	 * Shows query results. A null list counts as empty, and a row click builds the detail-screen
	 * extras from that row's Book.
	 */
	class SearchListAdapter extends BaseAdapter {

		public ArrayList<Book> dataList;

		public void setDataList(ArrayList<Book> dataList) {
			this.dataList = dataList;
		}

		@Override
		public int getCount() {
			if (dataList == null) {
				return 0;
			} else {
				return dataList.size();
			}
		}

		@Override
		public Object getItem(int cp_position) {
			return null;
		}

		@Override
		public long getItemId(int cp_position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(int cp_position, View convertView, ViewGroup parent) {

			ViewHolder holder;
			if (convertView == null) {

				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_search, parent, false);
				holder = new ViewHolder();

				holder.termTv = (TextView) convertView
						.findViewById(R.id.item_termname);
				holder.unitTv = (TextView) convertView
						.findViewById(R.id.item_unitname);
				holder.wordEnglishTv = (TextView) convertView
						.findViewById(R.id.item_text_english);
				holder.wordChineseTv = (TextView) convertView
						.findViewById(R.id.item_text_chinese);
				holder.lineIv = (ImageView) convertView
						.findViewById(R.id.item_line);
				if (isNight) { // 夜间模式
					holder.lineIv.setBackgroundColor(mActivity.getResources()
							.getColor(R.color.line_dark_color));
					holder.wordEnglishTv.setTextColor(mActivity.getResources()
							.getColor(R.color.dark_normal_text_color));
					holder.wordChineseTv
							.setTextColor(mActivity.getResources().getColor(
									R.color.explain_color_night));
					holder.unitTv.setTextColor(mActivity.getResources()
							.getColor(R.color.explain_color_night));
					convertView
							.setBackgroundResource(R.drawable.btn_grey_night_selector);
				}

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Kept final so the click listener below opens the Book bound now, not one from an
			// earlier bind of this recycled view.
			final Book dict = dataList.get(cp_position);

			String termTitle = getTermName(dict.getTerm()) + " "
					+ getUnitName(dict.getTerm(), dict.getUnit());

			// topmenu is added in parentheses only when it is non-empty; rows from
			// getRawTextId_chinese store an empty one.
			if (!TextUtils.isEmpty(dict.getTopmenu())) {
				termTitle += " (" + dict.getTopmenu() + ")";
			}
			holder.unitTv.setText(termTitle);

			holder.wordChineseTv.setVisibility(View.GONE);
			if (!TextUtils.isEmpty(dict.getChinese())) {
				holder.wordChineseTv.setVisibility(View.VISIBLE);
				holder.wordChineseTv.setText(dict.getChinese());
			}

			// HTML is turned to plain text first, so the highlight offsets refer to the characters
			// actually shown.
			String wordText = Html.fromHtml(dict.getEnglish()).toString();
			// Finds the first match, ignoring case. For "Hello World" and "world", pos is 6 and
			// the red span covers 6 to 11. Only that first match is coloured.
			int pos = wordText.toLowerCase().indexOf(searchStr.toLowerCase());
			if (pos == -1) {
				holder.wordEnglishTv.setText(wordText);
			} else {
				SpannableStringBuilder style = new SpannableStringBuilder(
						wordText);
				style.setSpan(new ForegroundColorSpan(Color.RED), pos, pos
						+ searchStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				holder.wordEnglishTv.setText(style);
			}

			// The listener is set on every bind so a recycled row opens its current item.
			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putInt("projectTag", projectTag);
					bundle.putBoolean("singleIsWord", false);
					// Same base-plus-unit arithmetic as the data load, so the detail screen reads
					// the file this row came from.
					bundle.putInt("singleRawId", getRawDetail_other(dict));
					bundle.putString(Constant.EXTRA_TERM_NAME,
							getTermName(dict.getTerm()) + " "
									+ getUnitName(dict.getTerm(), dict.getUnit()));
					bundle.putString(Constant.EXTRA_UNIT_NAME, dict.getTopmenu());
					bundle.putString("searchword", searchStr);
					if (projectTag == 1) {
						// 语文
						bundle.putBoolean("isMp3",
								singleUnitFileSize_chinese[dict.getTerm() - 0]
										[dict.getUnit()] > 0);
					}
					CommonUtil.gotoActivity(mActivity, bundle,
							SearchResultDetailActivity.class, false);
				}
			});

			return convertView;

		}

	}

	/**
	 * 获取学期名称
	 */
	private String getTermName(int index) {
		// Shifts by one because label row 0 is "all books". With offset 0, term 0 gives row 1 and
		// term 2 gives row 3. An empty string comes back unless projectTag is 1.
		int index2 = index - termAddValue + 1;
		String term = "";
		if (projectTag == 1) {
			term = scopDataArray_chinese[index2];
		}
		return term;
	}

	/***
	 * 获取单元名称
	 */
	public String getUnitName(int termIndex, int unitIndex) {
		// The unit label has any text from "zzz" onward removed, then everything up to and
		// including the first underscore. "05_Namezzzx" becomes "05_Name" and then "Name".
		termIndex = termIndex - termAddValue;
		// 各学期的单元标题数组资源ID连续排列，按学期偏移取得
		String[] titles = mActivity.getResources().getStringArray(
				termIndex + R.array.unitNameArray_book06);
		String[] titles2 = new String[titles.length];
		for (int i = 0; i < titles.length; i++) {
			String title = titles[i];
			int index = title.indexOf("zzz");
			if (index != -1) {
				// 由于手写课文匹配规则有所特殊处理，所以得在这里取出zzz
				title = title.substring(0, index);
			}
			int indexUnderLine = title.indexOf("_");
			if (indexUnderLine != -1) {
				title = title.substring(indexUnderLine + 1);
			}
			titles2[i] = title;
		}
		return titles2[unitIndex];
	}

	/**
	 * 格式化目录里的下划线内容
	 */
	private String[] formatMuluXiahua(String[] titles) {
		// The same underscore stripping as getUnitName, without the "zzz" step; "03_Title" becomes
		// "Title".
		String[] titles2 = new String[titles.length];

		for (int i = 0; i < titles.length; i++) {
			String title = titles[i];
			int index = title.indexOf("_");
			if (index != -1) {
				title = title.substring(index + 1);
			}
			titles2[i] = title;
		}

		return titles2;
	}

	public void insertDataToDb() {
		// Runs the insert off the UI thread; a result below 1 is reported as an error.
		new Thread(new Runnable() {

			@Override
			public void run() {
				long insetResult = insertBookToDb();

				if (insetResult < 1) {
					handler.sendEmptyMessage(MSG_INSERT_DB_END_ERROR);
				} else {
					handler.sendEmptyMessage(MSG_INSERT_DB_END);
				}
			}
		}).start();
	}

	private long insertBookToDb() {
		// Builds every Book in memory first, then inserts them one at a time. Returns the helper's
		// result for the last insert, or 0 when the state check says the data is already there.
		boolean isInserted = dbBookHelper.checkBookInsertState(1, 1);
		long insertResult = 0;
		if (!isInserted) {
			ArrayList<Book> books = getRawTextId_chinese(0);
			for (int i = 0; i < books.size(); i++) {
				// 约每插入百分之一的数据更新一次进度
				if (i % (books.size() / 100) == 0) {
					loadCount++;
					handler.obtainMessage(2, loadCount).sendToTarget();
				}
				insertResult = dbBookHelper.insertBookData(books.get(i));
			}
		}
		return insertResult;
	}

	/**
	 * A single empty label, so the p loop in getRawTextId_chinese runs once per unit with tag 0
	 * and an empty topmenu.
	 */
	String[] topMenuArray_chinese = new String[] { "" };
	/** 语文教材各册第一课的raw资源ID */
	int[] rawIds_chinese = new int[] { R.raw.unit_book06_00,
			R.raw.unit_book07_00, R.raw.unit_book08_00, R.raw.unit_book09_00,
			R.raw.unit_book10_00 };
	
	/**
	 * 0为手写课本课文 大于0为mp3有声课文的大小值
	 */
	int[][] singleUnitFileSize_chinese = new int[][] {
			{ 1357113, 1075026, 0, 1351914, 0, 0, 0, 0, 0, 0, 4313031, 597144,
					630076, 1151477, 1294620, 3019248, 515761, 7835598, 891506,
					896104, 1016476, 0, 0, 0, 0, 2214652, 3949781, 0, 4943203,
					0, 0, 9458416, 7703405, 0, 3681802, 3406473, 0, 0, 0,
					636759, 555049, 545854, 589638 },
			{ 2360633, 9123126, 1955213, 2293342, 9223523, 0, 0, 0, 0, 0, 0, 0,
					0, 0, 0, 5924319, 5824656, 4798002, 8794113, 0, 0, 0,
					10654767, 0, 0, 3879484, 2734686, 3972927, 3380871, 438021,
					1081281, 1024569, 583800 },
			{ 0, 0, 0, 5571845, 0, 5481916, 2351932, 2944636, 4053436, 2541436,
					6655228, 0, 0, 0, 0, 1160085, 2572988, 1496325, 1850812 },
			{ 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 20495254, 13538147,
					5578951, 2174255, 0, 0, 0, 0, 0, 3816124, 1001462, 534601,
					538363 },
			{ 2010833, 7400001, 16433769, 2225246, 564694, 1202082, 847653, 0,
					0, 0, 1810631, 0, 0, 0, 3022294, 3638366, 2246980, 2609769,
					3071196, 6356928, 0, 0, 0, 594369, 846769, 1053052, 957436 },
	};

	/**
	 * Each line of each unit file becomes one Book with term tag+i, unit j and the Chinese version
	 * code. A zero size entry selects the plain-text parser and any other value the audio-line
	 * parser.
	 */
	public ArrayList<Book> getRawTextId_chinese(int tag) {
		ArrayList<Book> dicts = new ArrayList<Book>();
		// Entry i is the number of units in book i; it bounds j, which indexes both the raw ids
		// and row i of the size table.
		int[] unit = new int[] { 43, 33, 19, 26, 27 };
		for (int i = 0; i < unit.length; i++) {
			for (int j = 0; j < unit[i]; j++) {
				int[] rawids = new int[] { rawIds_chinese[i] + j };
				for (int p = 0; p < topMenuArray_chinese.length; p++) {
					// 教材
					ArrayList<TextBean> loadWord;
					if (singleUnitFileSize_chinese[i][j] == 0) {// 课文中文本
						loadWord  = loadWord_onlytext(rawids[p]);
					} else { // 有声课文
						loadWord = loadBook(rawids[p]);
					}

					for (int k = 0; k < loadWord.size(); k++) {
						Book dict = new Book();
						dict.setTerm(tag + i);
						dict.setUnit(j);
						dict.setTag(p);
						dict.setBookversion(VERSION_CHINESE);
						dict.setTopmenu(topMenuArray_chinese[p]);
						dict.setEnglish(loadWord.get(k).getEnglish());
						dict.setChinese(loadWord.get(k).getChinese());
						dicts.add(dict);
					}
				}
			}
		}
		return dicts;
	}

	private int getRawDetail_other(Book pho) {
		// The same base-plus-unit formula as the load; getTermName and getUnitName use the same
		// term and unit values to build the row's labels.
		return rawIds_chinese[pho.getTerm() + 0] + pho.getUnit();
	}

	/**
	 * 课文中文本的结构，单行中包括英文加中文的结构
	 */
	public ArrayList<TextBean> loadWord_onlytext(int resId) {
		// Each trimmed line becomes one bean. Text before the first "[" is the English part; the
		// rest is the Chinese part, with any further "[" turned into line breaks. "ab[cd[ef" gives
		// "ab" and "cd\nef". Blank lines are kept as empty beans.
		ArrayList<TextBean> mTextList = new ArrayList<TextBean>();
		InputStream input = mActivity.getResources().openRawResource(resId);
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(input, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader r = new BufferedReader(reader);
		String line = "";
		try {
			while ((line = r.readLine()) != null) {
				TextBean mTextBean = new TextBean();
				line = line.trim();
				int index = line.indexOf("[");
				if (index != -1) {
					String english = line.substring(0, index);
					String chinese = line.substring(index + 1);
					chinese = chinese.replace("[", "\n");
					mTextBean.setEnglish(english);
					mTextBean.setChinese(chinese);
				} else {
					mTextBean.setEnglish(line);
				}
				mTextList.add(mTextBean);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			r.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mTextList;
	}

	public ArrayList<TextBean> loadBook(int resId) {
		// Like loadWord_onlytext, but a leading bracketed section ending at the first "]" is cut
		// off first. "[t]ab[cd" becomes "ab[cd" and splits into "ab" and "cd".
		ArrayList<TextBean> mTextList = new ArrayList<TextBean>();
		InputStream input = mActivity.getResources().openRawResource(resId);
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(input, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader r = new BufferedReader(reader);
		String line = "";
		try {
			while ((line = r.readLine()) != null) {
				int indexMp31 = line.indexOf("[");
				int indexMp32 = line.indexOf("]");
				if (indexMp31 != -1 && indexMp32 != -1) {
					line.substring(indexMp31 + 1, indexMp32);
					line = line.substring(indexMp32 + 1);
				}
				TextBean mTextBean = new TextBean();
				line = line.trim();
				int index = line.indexOf("[");
				if (index != -1) {
					String english = line.substring(0, index);
					String chinese = line.substring(index + 1);
					chinese = chinese.replace("[", "\n");
					mTextBean.setEnglish(english);
					mTextBean.setChinese(chinese);
				} else {
					mTextBean.setEnglish(line);
				}
				mTextList.add(mTextBean);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			r.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mTextList;
	}

	public ArrayList<TextBean> loadText(int resId) {
		// Lines are read in pairs: an odd line gives English after its first "]", and the next
		// line gives Chinese and completes the bean. A final unpaired line is never added.
		ArrayList<TextBean> mTextList = new ArrayList<TextBean>();
		InputStream input = mActivity.getResources().openRawResource(resId);
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(input, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader r = new BufferedReader(reader);
		String line = "";
		int i = 0;
		try {
			TextBean mTextBean = new TextBean();
			while ((line = r.readLine()) != null) {
				i++;
				int index = line.indexOf("]");
				if (i % 2 == 1) {
					line = line.substring(index + 1);
					mTextBean.setEnglish(line);
				} else {
					mTextBean.setChinese(line);
					mTextList.add(mTextBean);
					mTextBean = new TextBean();
				}

			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			r.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mTextList;
	}

	/**
	 * 单词默写，双排，英文里的标签为#，中文里的标签为]
	 */
	public ArrayList<TextBean> loadWord(int resId) {
		// Lines of one character or less after trimming are skipped. "#" becomes two spaces, and
		// the text through the first "]" is cut off. "[1]word]mean" becomes "word]mean", split
		// into "word]" and "mean".
		ArrayList<TextBean> mTextList = new ArrayList<TextBean>();
		InputStream input = mActivity.getResources().openRawResource(resId);
		InputStreamReader reader = null;
		try {
			reader = new InputStreamReader(input, "utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		BufferedReader r = new BufferedReader(reader);
		String line = "";
		try {
			while ((line = r.readLine()) != null) {
				if (line.trim().length() <= 1)
					continue;
				line = line.replace("#", "  ");
				int index1 = line.indexOf("]");
				line = line.substring(index1 + 1);

				int index = line.indexOf("#");
				int index2 = line.indexOf("]");
				TextBean mTextBean = new TextBean();
				if (index != -1) {
					String english = line.substring(0, index);
					String chinese = line.substring(index + 1);
					mTextBean.setEnglish(english);
					mTextBean.setChinese(chinese);
				} else if (index2 != -1) {
					String english = line.substring(0, index2 + 1);
					String chinese = line.substring(index2 + 1);
					mTextBean.setEnglish(english);
					mTextBean.setChinese(chinese);
				} else {
					mTextBean.setEnglish(line);
					mTextBean.setChinese("");
				}
				mTextList.add(mTextBean);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			r.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mTextList;
	}

	/**
	 * Holds the same list as historyList. A tapped cell puts its term in the box and searches it
	 * at once.
	 */
	class GridViewHistoryAdapter extends BaseAdapter {

		private ArrayList<String> titlesGrid;

		public void setTitlesGrid(ArrayList<String> titlesGrid) {
			this.titlesGrid = titlesGrid;
		}

		@Override
		public int getCount() {
			if (titlesGrid == null) {
				return 0;
			} else {
				return titlesGrid.size();
			}
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolderGrid holder;

			if (convertView == null) {

				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_search_history, parent, false);
				holder = new ViewHolderGrid();

				holder.titleTv = (TextView) convertView
						.findViewById(R.id.item_textview);
				if (isNight) { // 夜间模式
					convertView
							.setBackgroundResource(R.drawable.btn_darkcolor_black_selector);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderGrid) convertView.getTag();
			}
			holder.titleTv.setText(titlesGrid.get(position));

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					wordEdit.setText(titlesGrid.get(position));
					query(titlesGrid.get(position), false);
				}
			});
			return convertView;
		}

	};

	/**
	 * Shows scopDataArray_common. The row at fiterIndex gets blue text and a visible check mark,
	 * and a tap applies that row as the filter.
	 */
	class ListViewScopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			if (scopDataArray_common == null) {
				return 0;
			} else {
				return scopDataArray_common.length;
			}
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolderScop holder;

			if (convertView == null) {
				{

					convertView = LayoutInflater.from(mActivity).inflate(
							R.layout.item_fiter_listview, parent, false);
					holder = new ViewHolderScop();

					holder.titleTv = (TextView) convertView
							.findViewById(R.id.item_fiter_list_tv);
					holder.seletctIv = (ImageView) convertView
							.findViewById(R.id.item_fiter_list_select);
					convertView.setTag(holder);
				}
			} else {
				holder = (ViewHolderScop) convertView.getTag();
			}
			holder.titleTv.setText(scopDataArray_common[position]);
			holder.titleTv.setTextColor(mActivity.getResources().getColor(
					R.color.common_txt_color));
			// Every row is reset to the default look before the highlight, because rows are
			// recycled.
			holder.seletctIv.setVisibility(View.GONE);
			if (position == fiterIndex) {
				holder.seletctIv.setVisibility(View.VISIBLE);
				holder.titleTv.setTextColor(mActivity.getResources().getColor(
						R.color.common_blue_color));
			}

			convertView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// setData resets the offset and label array and sets fiterIndex to 0;
					// fiterResult then stores the tapped row.
					setData();
					fiterResult(position);
				}
			});
			return convertView;
		}
	};

}
