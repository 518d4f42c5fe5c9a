/*
 * Shows three grids of exam topics: basic practice items, reading items and classical language
 * items. Each grid is backed by a GroupExamAdapter that is given the activity, its string array
 * and a group number of 0, 1 or 2. onCreate sets the layout and then builds the grids. onResume
 * calls refreshData each time the screen comes back, including right after creation.
 * openExamExplain packs a topic name and two indices into a Bundle and opens
 * ExamExplainUnitActivity.
 */
package com.privetia.senior;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.GridView;

import com.privetia.senior.common.Constant;
import com.privetia.senior.common.MyGridView;
import com.privetia.senior.explain.ExamExplainUnitActivity;

public class GroupExamPracticeActivity extends BaseActivity{

	private MyGridView examGridView1,examGridView2,examGridView3;
	
	String[] practiceItems = new String[]{"字音","字形","成语","修改病句"};
	String[] readingItems = new String[]{"现代文阅读","文学常识"};
	String[] languageItems = new String[]{"文言虚词","文言实词","通假字","古今异义","词类活用","古诗赏析"};
	
	/**
	 * chapterIndex is stored under EXTRA_TERM_INDEX, so the opened page receives the title, the menu
	 * index and this index.
	 */
	public void openExamExplain(int menuIndex,int chapterIndex,String itemName){
		Bundle bundle = new Bundle();
		bundle.putString(Constant.EXTRA_TERM_NAME, itemName);
		bundle.putInt(Constant.EXTRA_GRID_INDEX, menuIndex);
		bundle.putInt(Constant.EXTRA_TERM_INDEX, chapterIndex);
		gotoActivity(bundle,ExamExplainUnitActivity.class,false);
	}
	
	public void initGridViews(){
		
		// Must run after setContentView in onCreate, because before that findViewById finds no
		// grid to cast and configure.
		examGridView1 = (MyGridView) findViewById(R.id.group_exam_gridview01);
		examGridView1.setAdapter(new GroupExamAdapter(this, practiceItems, 0));
		examGridView1.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		// A transparent selector removes the default pressed highlight from the cells of this
		// grid.
		examGridView1.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		examGridView2 = (MyGridView) findViewById(R.id.group_exam_gridview02);
		examGridView2.setAdapter(new GroupExamAdapter(this, readingItems, 1));
		examGridView2.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		examGridView2.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		examGridView3 = (MyGridView) findViewById(R.id.group_exam_gridview03);
		examGridView3.setAdapter(new GroupExamAdapter(this, languageItems, 2));
		examGridView3.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		examGridView3.setSelector(new ColorDrawable(Color.TRANSPARENT));	
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_exam_gridmutil);
		initGridViews();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		refreshData();
	}
}
