/*
 * Runs the search screen of a dictionary with three modes: single characters, words and classical
 * texts. Each mode reads its own data through DataQueryHelper, and the chosen mode is kept in
 * preferences. Typing starts a background quick lookup, and the handler shows its matches in a
 * list. The search key, the go button and a tap on a history entry start a full lookup on a worker
 * thread; the handler then opens QueryResultActivity with the first match, or shows a toast, and
 * adds the term to the history grid. Worker threads only read the database and post messages, and
 * the handler applies the results to the views. The handler uses the looper of the thread that
 * builds this object, and the owner calls closeDb when the screen is finished.
 */
package com.privetia.senior.query;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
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
import com.privetia.senior.common.BuilderDialog;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.PrefUtil;

import java.util.ArrayList;

public class QueryMainView implements OnClickListener {

	// 查询字或者词
	public static final int MSG_ZI = 10;
	/**
	 * Values of Message.what that workers post to the handler. Each one selects one branch of
	 * handleMessage: a full result for character, word or classical text, or a quick-list result
	 * for character or word.
	 */
	public static final int MSG_CI = 11;
	public static final int MSG_ZI_QUICK_LIST = 12;
	public static final int MSG_CI_QUICK_LIST = 13;
	public static final int MSG_GUWEN = 14;

	/**
	 * Posted by the history-loading worker in refreshTopMenuState once historyList has been
	 * replaced.
	 */
	private static final int MSG_QUERY_HISTORY_END = 101;
	private static final int MSG_INSERT_DB_END = 100;
	private static final int MSG_INSERT_DB_END_ERROR = 107;

	/** 查询历史记录最大条数 */
	public static final int LARGEST_HISTORY_COUNT = 20;

	/** 标签，0：字 1：词 2：古文 --- 默认是0：字 */
	private int queryTag = ConstantDb.HISTORY_QUERY_TAG_ZI;
	/**
	 * True while a quick-list worker is running. It is read and written only from queryList and
	 * from the handler.
	 */
	private boolean querying = false;
	/** The text the running quick lookup searches for. */
	private String quickStr;

	/**
	 * Read once in initView. Rows take the night colors only when they are first inflated.
	 */
	private boolean isNight;
	private Activity mActivity;

	private View rootView;
	private TextView menuCiTv;
	private TextView menuZiTv;
	private TextView menuGuwenTv;
	private EditText wordEdit;
	private TextView tipTv;
	private ImageView clearEditIv;
	private GridView historyGridView;
	private ListView listView;

	private DataQueryHelper dbHelper;

	private SearchListAdapter listAdapter;
	private GridViewHistoryAdapter mGridViewHistoryAdapter;

	private ArrayList<ZiBean> ziList;
	private ArrayList<CiBean> ciList;
	/**
	 * The current mode's history, newest first, at most LARGEST_HISTORY_COUNT entries.
	 * queryHistory replaces this list on a worker thread, and insertHistory and deleteHistory edit
	 * it in place. The grid adapter holds this same instance.
	 */
	private ArrayList<QueryHistoryBean> historyList;

	/**
	 * Term of the most recent lookup. query and queryList write it, workers read it when they run,
	 * and the handler uses it in toasts and history.
	 */
	private String searchStr;

	private View searchHistoryTitleLayout;
	private ImageView deleteHistoryIv;

	/**
	 * Built with the constructing thread's looper, so messages from workers are handled on that
	 * thread.
	 */
	Handler handler = new UIhandler();

	class UIhandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_ZI:
				// setText("") fires onTextChanged, which calls queryList("") and empties the quick
				// list. The empty branch leaves searchStr alone, so the history insert below still
				// records the term that was looked up.
				wordEdit.setText("");
				listView.setVisibility(View.GONE);
				ArrayList<ZiBean> resultList = null;
				if (msg.obj != null) {
					resultList = (ArrayList<ZiBean>) msg.obj;
				}
				// Only the first match opens the result screen, with tag 0 for a character. A null
				// or empty list shows a toast, and the term goes into history in both cases.
				if (resultList != null && resultList.size() != 0) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("bean", resultList.get(0));
					bundle.putInt("tag", 0);
					CommonUtil.gotoActivity(mActivity, bundle,
							QueryResultActivity.class);
				} else {
					CommonUtil.showToast(mActivity, "未查询到【" + searchStr + "】相关信息");
				}
				insertHistory(searchStr);
				break;

			case MSG_CI:
				wordEdit.setText("");
				listView.setVisibility(View.GONE);
				CiBean ci = null;
				if (msg.obj != null) {
					// A word lookup returns a single bean, not a list, so null alone means nothing
					// was found. It opens with tag 1.
					ci = (CiBean) msg.obj;
				}
				if (ci == null) {
					CommonUtil.showToast(mActivity, "未查询到【" + searchStr + "】相关信息");
				} else {
					Bundle bundle = new Bundle();
					bundle.putSerializable("bean", ci);
					bundle.putInt("tag", 1);
					CommonUtil.gotoActivity(mActivity, bundle,
							QueryResultActivity.class);
				}
				insertHistory(searchStr);
				break;

			case MSG_GUWEN:
				wordEdit.setText("");
				listView.setVisibility(View.GONE);
				ArrayList<GuWenBean> guwenList = null;
				if (msg.obj != null) {
					guwenList = (ArrayList<GuWenBean>) msg.obj;
				}
				if (guwenList != null && guwenList.size() != 0) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("bean", guwenList.get(0));
					// Classical-text results open with tag 2, the same tag scheme used by the
					// quick-list rows.
					bundle.putInt("tag", 2);
					CommonUtil.gotoActivity(mActivity, bundle,
							QueryResultActivity.class);
				} else {
					CommonUtil.showToast(mActivity, "未查询到【" + searchStr + "】相关信息");
				}
				insertHistory(searchStr);
				break;

			case MSG_ZI_QUICK_LIST:
				// Example: the worker started with "好" and the user has since typed "好人". The box
				// text no longer equals quickStr, so the stale rows are dropped and a fresh lookup
				// for "好人" starts. If the box was cleared, queryList("") only empties the adapter
				// and querying stays false.
				if (!wordEdit.getText().toString().equals(quickStr)) {
					querying = false;
					queryList(wordEdit.getText().toString());
					break;
				}
				if (msg.obj != null) {
					ziList = (ArrayList<ZiBean>) msg.obj;
				} else {
					ziList = null;
				}
				// A null result still makes the list visible. getCount returns 0 for null, so the
				// list shows no rows.
				listView.setVisibility(View.VISIBLE);
				listAdapter.setDataListZi(ziList);
				listAdapter.notifyDataSetChanged();
				// A new result set replaces the old one, so the list goes back to the top.
				listView.smoothScrollToPosition(0);
				querying = false;
				break;

			case MSG_CI_QUICK_LIST:
				if (!wordEdit.getText().toString().equals(quickStr)) {
					querying = false;
					queryList(wordEdit.getText().toString());
					break;
				}
				if (msg.obj != null) {
					ciList = (ArrayList<CiBean>) msg.obj;
				} else {
					ciList = null;
				}
				listView.setVisibility(View.VISIBLE);
				listAdapter.setDataListCi(ciList);
				listAdapter.notifyDataSetChanged();
				listView.smoothScrollToPosition(0);
				querying = false;
				break;

			case MSG_QUERY_HISTORY_END:
				// The grid gets the list the worker just loaded. The tip text appears only when
				// the mode has no history.
				mGridViewHistoryAdapter.setTitlesGrid(historyList);
				mGridViewHistoryAdapter.notifyDataSetChanged();
				if (historyList == null || historyList.size() == 0) {
					tipTv.setVisibility(View.VISIBLE);
				} else {
					tipTv.setVisibility(View.GONE);
				}
				break;

			}
		}
	}

	/**
	 * Inflates with no parent, and the caller attaches the view returned by getView. All setup
	 * runs here through initView.
	 */
	public QueryMainView(Activity activity) {
		this.mActivity = activity;
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.query_activity_main, null);
		initView();
	}

	public View getView() {
		return rootView;
	}

	public void initView() {
		// The mode restored from preferences must be set before refreshTopMenuState, which opens
		// that mode's data and loads its history.
		queryTag = PrefUtil.get_QUERY_TAG(mActivity);

		dbHelper = new DataQueryHelper();
		// The history store is opened before refreshTopMenuState starts the worker that reads
		// history from it.
		dbHelper.open_history(mActivity);

		menuZiTv = (TextView) rootView.findViewById(R.id.query_main_top_menu_tv_zi);
		menuCiTv = (TextView) rootView.findViewById(R.id.query_main_top_menu_tv_ci);
		menuGuwenTv = (TextView) rootView.findViewById(R.id.query_main_top_menu_tv_guwen);

		menuZiTv.setOnClickListener(this);
		menuCiTv.setOnClickListener(this);
		menuGuwenTv.setOnClickListener(this);

		tipTv = (TextView) rootView.findViewById(R.id.search_tip);
		wordEdit = (EditText) rootView.findViewById(R.id.search_edit);

		// Returning false lets the editor go on with its own handling of the action after the
		// lookup starts.
		wordEdit.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					query(wordEdit.getText().toString().trim());
					break;
				default:
					break;
				}
				return false;
			}

		});

		wordEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Every text change goes through here, including the handler's setText("") after a
				// full lookup.
				queryList(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		clearEditIv = (ImageView) rootView.findViewById(R.id.search_clear_iv);
		clearEditIv.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text empties the quick list through the watcher above. showHistory
				// then hides the list and shows the history grid.
				wordEdit.setText("");
				tipTv.setVisibility(View.GONE);
				showHistory();
				InputMethodManager imm = (InputMethodManager) mActivity
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.showSoftInput(wordEdit, 0);
			}
		});

		// This second watcher only shows or hides the clear icon.
		wordEdit.addTextChangedListener(mTextWatcher);

		isNight = PrefUtil.get_IS_NIGHT(mActivity);

		refreshTopMenuState();

		TextView goBtn = (TextView) rootView.findViewById(R.id.search_go_tv);
		goBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				query(wordEdit.getText().toString().trim());
			}
		});

		listView = (ListView) rootView.findViewById(R.id.search_listview);
		listAdapter = new SearchListAdapter();
		listView.setAdapter(listAdapter);
		listView.setVisibility(View.GONE);

		historyGridView = (GridView) rootView
				.findViewById(R.id.search_history_gridview);
		mGridViewHistoryAdapter = new GridViewHistoryAdapter();
		historyGridView.setAdapter(mGridViewHistoryAdapter);
		historyGridView.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去除item的点击效果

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

		// 夜间模式配置参数
		View content = rootView.findViewById(R.id.content_layout);
		TextView title = (TextView) rootView
				.findViewById(R.id.search_history_title_tv);
		rootView.findViewById(R.id.search_toplayout);

		// Night colors are set only here. When the flag is false the layout's own colors stay.
		if (isNight) {
			content.setBackgroundColor(mActivity.getResources().getColor(
					R.color.dark_bg_color));
			goBtn.setBackgroundResource(R.drawable.btn_grey_black_selector);
			title.setTextColor(mActivity.getResources().getColor(
					R.color.dark_select_text_color));
			wordEdit.setBackgroundResource(R.drawable.query_board_search_edit_shape_night);
			wordEdit.setTextColor(mActivity.getResources().getColor(
					R.color.dark_normal_text_color));
		}

		showHistory();
	}

	/**
	 * First resets all three tabs to their normal look, then highlights the tab for queryTag. It
	 * also opens that mode's data and sets the tip, the hint and the input length: 20 characters
	 * for characters and words, 1 for classical texts. If queryTag matches no mode, only the reset
	 * runs, but history is still reloaded.
	 */
	private void refreshTopMenuState() {
		// 先设为默认状态
		menuZiTv.setBackgroundResource(R.drawable.query_top_menu_shape_left_normal);
		menuZiTv.setTextColor(mActivity.getResources().getColor(
				R.color.query_topmenu_normal_tv_color));
		menuCiTv.setBackgroundResource(R.drawable.query_top_menu_shape_middle_normal);
		menuCiTv.setTextColor(mActivity.getResources().getColor(
				R.color.query_topmenu_normal_tv_color));
		menuGuwenTv.setBackgroundResource(R.drawable.query_top_menu_shape_right_normal);
		menuGuwenTv.setTextColor(mActivity.getResources().getColor(
				R.color.query_topmenu_normal_tv_color));

		if (queryTag == ConstantDb.HISTORY_QUERY_TAG_ZI) {
			dbHelper.open_zi(mActivity);
			menuZiTv.setBackgroundResource(R.drawable.query_top_menu_shape_left_select);
			menuZiTv.setTextColor(mActivity.getResources().getColor(
					R.color.query_topmenu_select_tv_color));
			tipTv.setText(mActivity.getResources().getText(
					R.string.query_tip_zi));
			wordEdit.setHint(mActivity.getResources().getText(
					R.string.query_hint_zi));
			// 只允许输入20个字符以内
			wordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });

		} else if (queryTag == ConstantDb.HISTORY_QUERY_TAG_CI) {
			dbHelper.open_ci(mActivity);
			menuCiTv.setBackgroundResource(R.drawable.query_top_menu_shape_middle_select);
			menuCiTv.setTextColor(mActivity.getResources().getColor(
					R.color.query_topmenu_select_tv_color));
			tipTv.setText(mActivity.getResources().getText(
					R.string.query_tip_ci));
			wordEdit.setHint(mActivity.getResources().getText(
					R.string.query_hint_ci));
			wordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		} else if (queryTag == ConstantDb.HISTORY_QUERY_TAG_GUWEN) {
			dbHelper.open_guwen(mActivity);
			menuGuwenTv.setBackgroundResource(R.drawable.query_top_menu_shape_right_select);
			menuGuwenTv.setTextColor(mActivity.getResources().getColor(
					R.color.query_topmenu_select_tv_color));
			tipTv.setText(mActivity.getResources().getText(
					R.string.query_tip_guwen));
			wordEdit.setHint(mActivity.getResources().getText(
					R.string.query_hint_gu));
			// 只允许输入单个字
			wordEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(1) });
		}

		// History for the new mode is loaded off the UI thread. The worker assigns historyList,
		// and the grid is updated only when MSG_QUERY_HISTORY_END reaches the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				queryHistory();
				if (queryTag == ConstantDb.HISTORY_QUERY_TAG_ZI) {
					dbHelper.open_zi(mActivity);
				} else if (queryTag == ConstantDb.HISTORY_QUERY_TAG_CI) {
					dbHelper.open_ci(mActivity);
				} else if (queryTag == ConstantDb.HISTORY_QUERY_TAG_GUWEN) {
					dbHelper.open_guwen(mActivity);
				}
				handler.sendEmptyMessage(MSG_QUERY_HISTORY_END);
			}
		}).start();
	}

	/**
	 * Hides the quick list and shows the history title and grid, without reloading any data.
	 */
	private void showHistory() {
		listView.setVisibility(View.GONE);
		searchHistoryTitleLayout.setVisibility(View.VISIBLE);
		historyGridView.setVisibility(View.VISIBLE);
	}

	private void queryHistory() {
		// Replaces the reference rather than filling the old list, so the grid sees the new list
		// only after setTitlesGrid.
		historyList = dbHelper.queryHistoryList(queryTag);
	}

	/**
	 * Returns early only when the word equals the newest entry. A word found deeper in the list is
	 * added again at the front. Example: with [a, b], inserting b gives [b, a, b] in the local
	 * list.
	 */
	private void insertHistory(String word) {
		if (historyList != null && historyList.size() > 0) {
			if (historyList.get(0).getWord().equals(word)) {
				return;
			}
		}
		dbHelper.insertQueryHistoryData(word, queryTag);
		if (historyList == null) {
			historyList = new ArrayList<QueryHistoryBean>();
		}
		QueryHistoryBean bean = new QueryHistoryBean();
		bean.setWord(word);
		historyList.add(0, bean);
		// Each call adds one entry, so removing one is enough. With 20 entries the list grows to
		// 21, and index 20, the oldest, is dropped.
		if (historyList.size() > LARGEST_HISTORY_COUNT) {
			historyList.remove(LARGEST_HISTORY_COUNT);
		}
		mGridViewHistoryAdapter.setTitlesGrid(historyList);
		mGridViewHistoryAdapter.notifyDataSetChanged();
		// After an insert the list is never empty, so the empty-history tip is hidden.
		tipTv.setVisibility(View.GONE);
	}

	private void deleteHistory() {
		// Asks for confirmation. Only the positive action deletes the current mode's rows from the
		// database and clears the shown history.
		new BuilderDialog(mActivity) {
			@Override
			public void positiveDo(Dialog dialog) {
				dialog.cancel();
				dbHelper.deleteAllHistory(queryTag);
				if (historyList != null) {
					// The list is cleared in place, so the adapter, which holds the same instance,
					// sees it empty. The tip is not shown again here.
					historyList.clear();
				}
				mGridViewHistoryAdapter.setTitlesGrid(historyList);
				mGridViewHistoryAdapter.notifyDataSetChanged();
			}
		}.show("", "确定要删除查询记录吗？", "删除", "取消", false);
	}

	// 根据 输入内容，实时查询结果
	public void queryList(String s) {
		// Empty text drops both result lists, but the list view stays visible, showing no rows.
		if (s == null || s.length() == 0) {
			listAdapter.cleartData();
			listAdapter.notifyDataSetChanged();
		} else {
			searchStr = s;
			startTime = System.currentTimeMillis();
			// Classical-text mode still records searchStr but never starts a quick lookup.
			if (queryTag == ConstantDb.HISTORY_QUERY_TAG_GUWEN) { // 古文的话，不进行快速查询
				return;
			}
			// Only one quick lookup runs at a time. Keystrokes made while it runs still update
			// searchStr, and the worker reads searchStr only when it starts, so it may pick up a
			// later value than the one that launched it. The flag is cleared only by the
			// MSG_ZI_QUICK_LIST or MSG_CI_QUICK_LIST handlers, which look up the box's current
			// text instead of showing a result for text that has changed since (or was cleared).
			if (!querying) {
				querying = true;
				new Thread(new Runnable() {
					@Override
					public void run() {
						// The term is taken when the worker starts, not when queryList launched
						// it. The handler compares it with the box text.
						quickStr = searchStr;
						if (queryTag == ConstantDb.HISTORY_QUERY_TAG_ZI) {
							ArrayList<ZiBean> list = dbHelper
									.queryZiQuickList(quickStr);
							handler.obtainMessage(MSG_ZI_QUICK_LIST, list)
									.sendToTarget();
						} else if (queryTag == ConstantDb.HISTORY_QUERY_TAG_CI) {
							ArrayList<CiBean> list = dbHelper
									.queryCiQuickList(quickStr);
							handler.obtainMessage(MSG_CI_QUICK_LIST, list)
									.sendToTarget();
						}
					}
				}).start();
			}
		}
	}

	// 查询
	public void query(String s) {
		searchStr = s;
		// Callers trim the editor text before passing it in. History taps pass the stored word as
		// it is. An empty term shows a toast and starts no worker.
		if (searchStr.length() == 0) {
			CommonUtil.showToast(mActivity, "请输入查询内容");
			return;
		}
		InputMethodManager imm = (InputMethodManager) mActivity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The keyboard is hidden before the lookup, so the result toast or the next screen is not
		// covered.
		imm.hideSoftInputFromWindow(wordEdit.getWindowToken(), 0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg;
				// The branch follows queryTag as read when the worker runs. If it matches no mode,
				// no message is posted.
				if (queryTag == ConstantDb.HISTORY_QUERY_TAG_ZI) {
					ArrayList<ZiBean> list = dbHelper
							.queryZiOfWord(searchStr);
					msg = new Message();
					msg.obj = list;
					msg.what = MSG_ZI;
					handler.sendMessage(msg);
				} else if (queryTag == ConstantDb.HISTORY_QUERY_TAG_CI) {
					CiBean bean = dbHelper.queryCiDetail(searchStr);
					msg = new Message();
					msg.obj = bean;
					msg.what = MSG_CI;
					handler.sendMessage(msg);
				} else if (queryTag == ConstantDb.HISTORY_QUERY_TAG_GUWEN) {
					ArrayList<GuWenBean> guwenList = dbHelper
							.queryGuwenOfWord(searchStr);
					msg = new Message();
					msg.obj = guwenList;
					msg.what = MSG_GUWEN;
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		// Each tab saves its mode to preferences, so the next initView starts in that mode.
		// refreshTopMenuState then restyles the screen and reloads history.
		switch (v.getId()) {
		case R.id.query_main_top_menu_tv_zi:
			queryTag = ConstantDb.HISTORY_QUERY_TAG_ZI;
			PrefUtil.save_QUERY_TAG(mActivity, queryTag);
			refreshTopMenuState();
			break;
		case R.id.query_main_top_menu_tv_ci:
			queryTag = ConstantDb.HISTORY_QUERY_TAG_CI;
			PrefUtil.save_QUERY_TAG(mActivity, queryTag);
			refreshTopMenuState();
			break;
		case R.id.query_main_top_menu_tv_guwen:
			queryTag = ConstantDb.HISTORY_QUERY_TAG_GUWEN;
			PrefUtil.save_QUERY_TAG(mActivity, queryTag);
			refreshTopMenuState();
			break;
		default:
			break;
		}
		// getCount follows queryTag, so the list must hear of the mode change.
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * The helper is built in initView, so it is null only if setup never finished.
	 */
	public void closeDb() {
		if (dbHelper != null) {
			dbHelper.close();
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
			// The clear icon shows only while the box holds text. INVISIBLE keeps its space in the
			// layout.
			if (wordEdit.getText().toString() != null
					&& !wordEdit.getText().toString().equals("")) {
				clearEditIv.setVisibility(View.VISIBLE);
			} else {
				clearEditIv.setVisibility(View.INVISIBLE);
			}
		}
	};

	protected void onResume() {
	}

	long startTime = 0;

	/**
	 * Holds the character and word quick results together. getCount and getView pick one list by
	 * queryTag, so after a mode switch only that mode's list counts. Classical-text mode always
	 * has 0 rows.
	 */
	class SearchListAdapter extends BaseAdapter {
		public ArrayList<ZiBean> dataListZi;
		public ArrayList<CiBean> dataListCi;

		public SearchListAdapter() {
		}

		public void setDataListZi(ArrayList<ZiBean> list) {
			this.dataListZi = list;
		}

		public void setDataListCi(ArrayList<CiBean> list) {
			this.dataListCi = list;
		}

		/**
		 * Drops both lists, so getCount is 0 in every mode.
		 */
		public void cleartData() {
			dataListZi = null;
			dataListCi = null;
		}

		@Override
		public int getCount() {
			if (queryTag == ConstantDb.HISTORY_QUERY_TAG_ZI) {
				return dataListZi == null ? 0 : dataListZi.size();
			} else if (queryTag == ConstantDb.HISTORY_QUERY_TAG_CI) {
				return dataListCi == null ? 0 : dataListCi.size();
			}
			return 0;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when no view can be reused. The night styling is applied
			// at that point, and reused rows keep it.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.query_item_quick_list, parent, false);
				holder = new ViewHolder();
				holder.wordTv = (TextView) convertView
						.findViewById(R.id.item_query_tv_word);
				holder.pinyingTv = (TextView) convertView
						.findViewById(R.id.item_query_tv_pinyin);
				holder.lineIv = (ImageView) convertView
						.findViewById(R.id.item_query_line);
				if (isNight) {
					holder.lineIv.setBackgroundColor(mActivity.getResources()
							.getColor(R.color.line_grey_color));
					holder.wordTv.setTextColor(mActivity.getResources()
							.getColor(R.color.dark_normal_text_color));
					holder.pinyingTv.setTextColor(mActivity.getResources()
							.getColor(R.color.explain_color_night));
					convertView
							.setBackgroundResource(R.drawable.btn_grey_night_selector);
				}
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			if (queryTag == ConstantDb.HISTORY_QUERY_TAG_ZI) {
				// position is below getCount, which is 0 for a null list, so the list is non-null
				// here.
				final ZiBean zi = dataListZi.get(position);
				holder.wordTv.setText(zi.getWord());
				holder.pinyingTv.setText("拼音：" + zi.getPinYin_2() + "  部首："
						+ zi.getBuShou());
				// The listener is set again on every bind, so a reused row opens its current bean.
				// It records the word in history and then opens the result with tag 0.
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						insertHistory(zi.getWord());
						Bundle bundle = new Bundle();
						bundle.putSerializable("bean", zi);
						bundle.putInt("tag", 0);
						CommonUtil.gotoActivity(mActivity, bundle,
								QueryResultActivity.class);
					}
				});
			} else if (queryTag == ConstantDb.HISTORY_QUERY_TAG_CI) {
				// Word rows show the idiom and its pinyin. Tapping one records the idiom and opens
				// the result with tag 1.
				final CiBean ci = dataListCi.get(position);
				holder.wordTv.setText(ci.getIdiom());
				holder.pinyingTv.setText(ci.getPinyin());
				convertView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						insertHistory(ci.getIdiom());
						Bundle bundle = new Bundle();
						bundle.putSerializable("bean", ci);
						bundle.putInt("tag", 1);
						CommonUtil.gotoActivity(mActivity, bundle,
								QueryResultActivity.class);
					}
				});
			}

			return convertView;
		}
	}

	// ---------------------------- 历史记录的 Adapter ---------------------------------
	class GridViewHistoryAdapter extends BaseAdapter {
		/**
		 * The same instance as historyList, so changes made in place appear after
		 * notifyDataSetChanged.
		 */
		private ArrayList<QueryHistoryBean> titlesGrid;

		public GridViewHistoryAdapter() {
		}

		public void setTitlesGrid(ArrayList<QueryHistoryBean> titlesGrid) {
			this.titlesGrid = titlesGrid;
		}

		@Override
		public int getCount() {
			return titlesGrid == null ? 0 : titlesGrid.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolderGrid viewHolder;
			// 只为整个屏幕的Item view加载布局
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.query_item_search_history, parent, false);
				viewHolder = new ViewHolderGrid();
				viewHolder.titleTv = (TextView) convertView
						.findViewById(R.id.item_textview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolderGrid) convertView.getTag();
			}
			// Each cell shows one history word, and position follows the list order, newest first.
			viewHolder.titleTv.setText(titlesGrid.get(position).getWord());
			// 每个Item点击事件
			convertView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping an entry runs a full lookup for the stored word. If that word is not
					// the newest entry, insertHistory adds it again at the front.
					query(titlesGrid.get(position).getWord());
				}
			});
			return convertView;
		}
	}

	// ------------------------GridView---------------------------
	static class ViewHolderGrid {
		TextView titleTv;
	}

	// -----------------搜索列表---------------------------
	static class ViewHolder {
		/**
		 * Child views of a quick-list row, kept in the row's tag so that reused rows skip
		 * findViewById.
		 */
		TextView wordTv, pinyingTv;
		ImageView lineIv;
	}

}
