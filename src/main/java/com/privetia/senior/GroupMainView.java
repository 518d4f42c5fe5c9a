/*
 * Builds the home grid of books for the edition stored in the settings and routes each book's tap
 * and long press. The constructor runs initGridView, which reads the edition into bookType, picks
 * the matching name array and sets the adapter. openUnitBook opens the unit list of edition 0, 1
 * or 2, handing edition 0 its per-book tables. confirmDeleteBook shows the delete dialog. The
 * adapter, the delete dialog and the handler read the package-visible fields directly.
 */
package com.privetia.senior;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;

import com.privetia.senior.book.UnitBookActivity;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.sjb.SjbUnitBookActivity;
import com.privetia.senior.yjb.YjbUnitBookActivity;

import java.util.Arrays;

public class GroupMainView {
	
	Activity mActivity;
	private View rootView;
	private GridView gridView;
	
	String[] typeZeroItems = new String[]{"必修1","必修2","必修3","必修4","必修5","选修-古诗文"};
	String[] typeOneItems = new String[]{"必修1","必修2","必修3","必修4","必修5"};
	String[] typeTwoItems = new String[]{"必修1","必修2","必修3","必修4","必修5"};	
	String[] currentItems;
	/**
	 * GroupMainHandler uses the no-argument Handler constructor, which binds to the looper of the
	 * thread that creates this object. The view must therefore be built on the main thread for the
	 * deletion toast to run there.
	 */
	Handler handler = new GroupMainHandler(this);
	/**
	 * These counts are indexed like the item arrays: the six entries here line up with
	 * typeZeroItems, and the five-entry arrays below line up with the five-item arrays.
	 */
	int[] unitCounts = new int[]{14,16,17,19,13,48};
	/**
	 * Edition 1: file count per book, read only by the delete dialog.
	 */
	int[] lessonCounts = new int[]{22,17,18,22,16};
	/**
	 * Edition 2: file count per book, also read only by the delete dialog.
	 */
	int[] pageCounts = new int[]{25,34,31,21,20};
	/**
	 * Values 0, 1 and 2 each select an edition; see initGridView.
	 */
	int bookType;

	/**
	 * Edition 0: byte size of each unit's download; 0 marks a text-only unit (no kk in its name).
	 */
	int[][] unitSizes = new int[][]{
			{0, 0, 0, 0, 1357145, 3436144, 2275695, 0, 0, 0, 0, 0, 0, 0},
			{0, 0, 0, 1558097, 2091499, 547407, 1081283, 2135385, 3152698, 8332738, 891538, 896136, 7703437, 0, 0, 0},
			{0, 0, 0, 7945589, 5265707, 4943235, 2293374, 3704160, 1236354, 1787333, 2200639, 2349380, 2010833, 2443421, 0, 0, 2225246},
			{515793, 0, 0, 5137586, 534601, 545886, 721005, 879418, 1016508, 3022294, 3638366, 0, 0, 0, 0, 0, 1812770, 4684100, 2246980},
			{0, 0, 0, 4810742, 823764, 1810631, 2091499, 0, 0, 0, 0, 0, 0},
			{3681834, 1357145, 3436144, 2275695, 1558097, 2091499, 547407, 1081283, 2135385, 3152698, 8332738, 891538, 896136, 7703437,
					7945589, 5265707, 4943235, 2293374, 3704160, 1236354, 1787333, 2200639, 2349380, 2010833, 2443421, 2225246, 515793,
					5137586, 534601, 545886, 721005, 879418, 1016508, 3022294, 3638366, 1812770, 4684100, 2246980, 4810742, 823764,
					1810631, 2091499, 3681834, 1357145, 3436144, 2275695, 1558097, 2091499}};
	/** Edition 0: units with practice questions (1), leading entries; the rest are 0. */
	int[][] practiceFlags = new int[][]{{1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {1, 1, 1}, {}};
	/**
	 * These three tables have six entries, one per edition-0 book, and are read with the tapped
	 * position.
	 */
	int[] unitNameArrayIds = new int[]{R.array.unitNameArray_book00, R.array.unitNameArray_book01, R.array.unitNameArray_book02,
			R.array.unitNameArray_book03, R.array.unitNameArray_book04, R.array.unitNameArray_book05};
	int[] firstRawIds = new int[]{R.raw.unit_book00_00, R.raw.unit_book01_00, R.raw.unit_book02_00,
			R.raw.unit_book03_00, R.raw.unit_book04_00, R.raw.unit_book05_00};
	int[] firstExplainIds = new int[]{R.raw.unit_explain00_00, R.raw.unit_explain01_00, R.raw.unit_explain02_00,
			R.raw.unit_explain03_00, R.raw.unit_explain04_00, R.raw.unit_explain05_00};

	public GroupMainView(Activity activity) {
		mActivity = activity;
		rootView = LayoutInflater.from(activity).inflate(R.layout.activity_group_main_new, null);
		initGridView();
	}

	public View getView() {
		return rootView;
	}

	/**
	 * Every edition gets the book's index and name. Edition 0 also gets its unit names, sizes,
	 * practice flags and first raw resources.
	 */
	public void openUnitBook(int position){
		if(bookType == 0){
			Bundle bundle = new Bundle();
			bundle.putInt(Constant.EXTRA_TERM_INDEX, position);
			// position indexes currentItems, so it must be 0 to 5 for type 0 and 0 to 4 for the other
			// types.
			bundle.putString(Constant.EXTRA_TERM_NAME, currentItems[position]);
			bundle.putInt(Constant.EXTRA_TERM_ADD_VALUE, Constant.RJB_ZERO_TERM);
			bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/rjb_term");
			// The whole unitCounts array is passed, but only this book's row of the other tables.
			// Each unitSizes row is as long as that book's unitCounts entry; row 0, for example,
			// has 14.
			bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY, unitCounts);
			bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY, mActivity.getResources().getStringArray(unitNameArrayIds[position]));
			bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, unitSizes[position]);
			bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY_OLD, unitSizes[position]);
			// copyOf pads with zeros up to the book's unit count. Position 0 turns {1, 1, 1} into
			// 14 flags with the first three set. Position 5 turns the empty row into 48 zeros.
			bundle.putIntArray(Constant.EXTRA_HAVE_PRACTICE_ARRAY, Arrays.copyOf(practiceFlags[position], unitCounts[position]));
			bundle.putInt(Constant.EXTRA_FIRST_RAW_ID, firstRawIds[position]);
			bundle.putInt(Constant.EXTRA_FIRST_EXPLAIN_ID, firstExplainIds[position]);
			CommonUtil.gotoActivity(mActivity, bundle, UnitBookActivity.class);
		}else if(bookType == 1){
			Bundle bundle = new Bundle();
			bundle.putInt(Constant.EXTRA_TERM_INDEX, position);
			bundle.putString(Constant.EXTRA_TERM_NAME, currentItems[position]);
			CommonUtil.gotoActivity(mActivity, bundle, SjbUnitBookActivity.class);
		}else if(bookType == 2){
			Bundle bundle = new Bundle();
			bundle.putInt(Constant.EXTRA_TERM_INDEX, position);
			bundle.putString(Constant.EXTRA_TERM_NAME, currentItems[position]);
			CommonUtil.gotoActivity(mActivity, bundle, YjbUnitBookActivity.class);
		}
	}
	
	public void confirmDeleteBook(int position){
		DeleteConfirmDialog dialog = new DeleteConfirmDialog(this,mActivity,position);
		String title = "警告！！！";
		String message = "确定要删除该册教材的所有课件吗？ 【注】删除后，以后再次使用该课本时，需要重新下载。";
		String ok = "确定删除";
		String cancel = "取消";
		dialog.show(title, message, ok, cancel, true);
	}

	public void initGridView() {
		// The edition is read only here, so a change of setting shows once a new view is built.
		gridView = (GridView) rootView.findViewById(R.id.group_main_gridview);
		// bookType and currentItems are set only here, when the view is created.
		bookType = PrefUtil.get_BOOK_VERSION(mActivity);
		// A bookType other than 0, 1 or 2 leaves currentItems null, and openUnitBook then opens
		// nothing.
		if(bookType == 0){
			currentItems = typeZeroItems;
		}else if(bookType == 1){
			currentItems = typeOneItems;
		}else if(bookType == 2){
			currentItems = typeTwoItems;
		}
		// The adapter reads currentItems on each bind, so it must be set after currentItems is
		// chosen.
		gridView.setAdapter(new GroupMainAdapter(this));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
}
