/*
 * Shows the units of one term as a list and opens the explanation screen for the unit that is
 * tapped. The grid and term indices come from the launching intent's extras. Together they choose
 * a string-array resource of unit names and, in getRawId, a raw resource base id. Scroll position
 * and last tapped row are saved to preferences under the key "gridIndex_termIndex" in onDestroy
 * and read back in initView, so returning to the same term restores both. The adapter highlights
 * the row at clickPosition, and onResume redraws the list so a tap made before leaving shows on
 * return.
 */
package com.privetia.senior.explain;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.privetia.senior.BaseActivity;
import com.privetia.senior.R;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.practice.PracticeActivity;

public class ExamExplainUnitActivity extends BaseActivity {

	private UnitListAdapter mAdapter;
	private ListView mListView;
	private String[] unitNameArray;
	private int clickPosition;
	private int termIndex;
	private int gridIndex;
	/**
	 * Lets onResume skip the redraw on the first resume, when the adapter has only just been
	 * filled.
	 */
	private boolean isCreate = true;

	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			}
		}
	};

	/**
	 * Indexed by termIndex in getRawId; each entry is the base raw id for that term, and the unit
	 * number is added to it, so each array's length caps the valid term indices for its grid.
	 */
	private int[] array_zici = { R.raw.exam_zici_unit00_00,
			R.raw.exam_zici_unit01_00, R.raw.exam_zici_unit02_00,
			R.raw.exam_zici_unit03_00 };
	private int[] array_wen = { R.raw.exam_wen_unit00_00,
			R.raw.exam_wen_unit01_00, R.raw.zuowen_00_00, R.raw.hot_unit00_00 };
	private int[] array_gu = { R.raw.exam_gu_unit00_00,
			R.raw.exam_gu_unit01_00, R.raw.exam_gu_unit02_00,
			R.raw.exam_gu_unit03_00, R.raw.exam_gu_unit04_00,
			R.raw.exam_gu_unit05_00 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_unit);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (!isCreate) {
			mAdapter.notifyDataSetChanged();
		}
		isCreate = false;
	}

	public void initView() {
		// getExtras() is dereferenced directly, so the launching intent must carry these extras;
		// gridIndex must be read before loadArrayData, which branches on it.
		termIndex = getIntent().getExtras().getInt(Constant.EXTRA_TERM_INDEX);
		gridIndex = getIntent().getExtras().getInt(Constant.EXTRA_GRID_INDEX);
		String termName = getIntent().getExtras().getString(
				Constant.EXTRA_TERM_NAME);
		unitNameArray = loadArrayData(termIndex);
		setTopbarTitle(termName);
		mListView = (ListView) findViewById(R.id.unit_listview);

		applyNightStyle();

		// Key example: grid 1, term 2 gives "1_2"; the same key form is used when saving in
		// onDestroy.
		clickPosition = PrefUtil.getUnitLastClickIndex(mContext, gridIndex
				+ "_" + termIndex);
		mAdapter = new UnitListAdapter();
		mListView.setAdapter(mAdapter);
		// The blank footer row only pads the end of the list; it is not a topic to open.
		mListView.addFooterView(CommonUtil.getFooterSpaceView(this), null, false);
		mListView.setSelection(PrefUtil.getListViewScrollIndex(mContext,
				gridIndex + "_" + termIndex));

		initListListener();
	}

	private void applyNightStyle() {
		if (isNight) {
			mListView.setBackgroundColor(getResources().getColor(R.color.tran));
		} else {
			mListView
					.setBackgroundColor(getResources().getColor(R.color.white));
			contentLayoutView.setBackgroundColor(getResources().getColor(
					R.color.white));
		}
	}

	public void initListListener() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				clickPosition = position;
				gotoExplainShow(termIndex, position);
			}
		});
	}

	public void gotoExplainShow(int termIndex, int unitNum) {
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, termIndex);
		bundle.putInt(Constant.EXTRA_UNIT_INDEX, unitNum);
		// Entries may hold the letter "z" as a separator; only the text before the first "z" is
		// sent as the unit name, for example "abczxy" is sent as "abc".
		String unitName = unitNameArray[unitNum];
		int index = unitName.indexOf("z");
		if (index != -1) {
			unitName = unitName.substring(0, index);
		}
		bundle.putString(Constant.EXTRA_UNIT_NAME, unitName);
		bundle.putInt(Constant.EXTRA_EXPLAIN_RAW_ID, getRawId(unitNum));
		gotoActivity(bundle, ExplainTabActivity.class, false);
	}

	public void gotoPractice(int unitIndex) {
		Bundle bundle = new Bundle();
		// The termIndex field, offset by 10, goes out as the term index, and unitIndex is sent as
		// the unit index.
		bundle.putInt(Constant.EXTRA_TERM_INDEX, this.termIndex + 10);
		bundle.putInt(Constant.EXTRA_UNIT_INDEX, unitIndex);
		gotoActivity(bundle, PracticeActivity.class, false);
	}

	public void gotoPracticeError(int termIndex) {
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, termIndex + 10);
	}

	// string-array resource ids are offset from a per-grid base id
	public String[] loadArrayData(int index) {
		if (gridIndex == 0) {
			return mContext.getResources().getStringArray(index + R.array.examExplainArray_zici00);
		} else if (gridIndex == 1) {
			return mContext.getResources().getStringArray(index + R.array.examExplainArray_wen00);
		} else if (gridIndex == 2) {
			return mContext.getResources().getStringArray(index + R.array.examExplainArray_gu00);
		}
		return null;
	}

	private int getRawId(int unitNum) {
		// Example: grid 2, term 3, unit 4 returns exam_gu_unit03_00 + 4; a termIndex past the
		// chosen array's length (4, 4 or 6 entries) throws ArrayIndexOutOfBoundsException.
		int baseId = -1;
		if (gridIndex == 0) {
			baseId = array_zici[termIndex];
		} else if (gridIndex == 1) {
			baseId = array_wen[termIndex];
		} else if (gridIndex == 2) {
			baseId = array_gu[termIndex];
		} else {
			return -1;
		}
		return baseId + unitNum;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		int index = mListView.getFirstVisiblePosition();
		// When the tapped row lies more than 3 rows below the first visible one, the saved index
		// is moved 2 rows down to keep it nearer view: first visible 5, clicked 10 gives 10 - 5 =
		// 5 > 3, so 7 is saved; clickPosition 0 always saves the index unchanged.
		if (clickPosition != 0 && (clickPosition - index) > 3) {
			PrefUtil.saveListViewScrollIndex(mContext, gridIndex + "_"
					+ termIndex, index + 2);
		} else {
			PrefUtil.saveListViewScrollIndex(mContext, gridIndex + "_"
					+ termIndex, index);
		}
		PrefUtil.saveUnitLastClickIndex(mContext, gridIndex + "_" + termIndex,
				clickPosition);
	}

	class UnitListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return unitNameArray == null ? 0 : unitNameArray.length;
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
			ViewHolder holder = null;
			// Views are set up only when freshly inflated; recycled rows keep the background, line
			// colours and visibility chosen here, read back through the tag.
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_unit_play, parent,
						false);
				holder = new ViewHolder();
				holder.lineLayout = (RelativeLayout) convertView.findViewById(R.id.item_unit_line_layout);
				if(isNight){
					holder.lineLayout.setBackgroundResource(R.drawable.btn_item_click_selector_night);
				}else{
					holder.lineLayout.setBackgroundResource(R.drawable.btn_word_more_selector);
				}
				holder.itemRight = (ImageView) convertView.findViewById(R.id.item_right);
				holder.itemTag = (ImageView) convertView.findViewById(R.id.item_unit_tag);
				holder.lineIv = (ImageView) convertView.findViewById(R.id.item_unit_line);
				holder.lineIv.setBackgroundColor(lineResColor);
				holder.wordTextView = (TextView) convertView.findViewById(R.id.item_unit_textview);
				holder.unitLineIv = (ImageView) convertView.findViewById(R.id.item_unit_line_unitname);
				holder.unitLineIv.setBackgroundColor(lineResColor);
				holder.unitNameTextView = (TextView) convertView.findViewById(R.id.item_unit_textview_unitname);
				holder.authorTextView = (TextView) convertView.findViewById(R.id.item_unit_author);
				holder.itemRight.setVisibility(View.VISIBLE);
				holder.itemTag.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Reset on every bind because a recycled row may still carry the highlight colour from
			// another position.
			holder.wordTextView.setTextColor(normalTextColor);
			if (clickPosition == position) {
				holder.wordTextView.setTextColor(getResources().getColor(R.color.normal_blue_color));
			}
			String unitName = unitNameArray[position];
			// The author view is hidden first so a recycled row does not keep a previous author;
			// text after the first "z" becomes the author, so "abczxy" shows "xy" beside "abc".
			holder.authorTextView.setVisibility(View.GONE);
			int index = unitName.indexOf("z");
			if(index != -1){
				String authorName = unitName.substring(index+1);
				holder.authorTextView.setVisibility(View.VISIBLE);
				holder.authorTextView.setText(authorName);
				unitName = unitName.substring(0,index);
			}
			holder.unitNameTextView.setVisibility(View.GONE);
			holder.unitLineIv.setVisibility(View.GONE);
			// Text before the first "_" goes to the unit-name label and the rest to the main text,
			// so "a_b" shows "a" and "b"; without "_" the label and its divider stay hidden.
			if(unitName.indexOf("_") != -1){
				String leftUnitName = unitName.substring(0, unitName.indexOf("_"));
				String rightUnitName = unitName.substring(unitName.indexOf("_")+1);
				holder.unitNameTextView.setText(leftUnitName);
				holder.wordTextView.setText(rightUnitName);
				holder.unitNameTextView.setVisibility(View.VISIBLE);
				holder.unitLineIv.setVisibility(View.VISIBLE);
			}else{
				holder.wordTextView.setText(unitName);
			}
			return convertView;
		}
	}

	/**
	 * Caches a row's child views in its tag so getView skips findViewById on recycled rows.
	 */
	static class ViewHolder {
		TextView unitNameTextView;
		TextView wordTextView;
		TextView authorTextView;
		ImageView lineIv;
		ImageView itemRight;
		ImageView itemTag;
		ImageView unitLineIv;
		RelativeLayout lineLayout;
	}
}
