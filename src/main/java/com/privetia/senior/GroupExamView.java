/*
 * Builds a view of three grids of exam topics for a host Activity, marks the last-tapped cell and
 * opens the screen for the tapped topic. The constructor inflates the layout, and initView reads
 * the saved grid and cell, checks for downloaded video files and picks the title arrays. Each
 * GridViewAdapter binds its titles and routes taps to clickItem and long presses to deleteFile.
 * clickItem records the tapped grid and cell. The host must call onResume to repaint that
 * highlight and onDestroy to persist it, so initView can restore it next time.
 */
package com.privetia.senior;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.privetia.senior.book.UnitBookActivity;
import com.privetia.senior.book.UnitVideoActivity;
import com.privetia.senior.common.BuilderDialog;
import com.privetia.senior.common.CommonUtil;
import com.privetia.senior.common.Constant;
import com.privetia.senior.common.MyGridView;
import com.privetia.senior.common.PrefUtil;
import com.privetia.senior.explain.ExamExplainUnitActivity;

import java.io.File;

public class GroupExamView {
	private Activity mActivity;
	private View rootView;
	private MyGridView mGridView01;
	private MyGridView mGridView02;
	private MyGridView mGridView03;
	private GridViewAdapter mGridAdapter01;
	private GridViewAdapter mGridAdapter02;
	private GridViewAdapter mGridAdapter03;
	String[] titles01 = { "字音", "字形", "成语", "病句" };
	String[] titles02 = { "现代文阅读", "文学常识", "写作指导", "" };
	/**
	 * Positions 0-3 map one-to-one onto smallTitle and onto the book-data rows in
	 * getBundle_chinese_exam, so their order must stay matched.
	 */
	String[] titles03 = { "必背", "必背", "必背", "必背", "文言虚词","文言实词", "通假字", "古今异义", "词类活用", "古诗赏析" };
	/**
	 * Each no-video array keeps its other titles at the same indices as the full array, so the
	 * position checks in clickItem and getView still hold.
	 */
	String[] titles01_no_video = { "字音", "字形", "成语", "" };
	String[] titles02_no_video = { "现代文阅读", "文学常识" };
	String[] titles03_no_video = { "必背", "必背", "必背", "必背", "文言虚词","文言实词", "通假字", "古今异义", "词类活用", "" };
	String[] smallTitle = { " -初中诗词", " -初中古文", " -高中诗词", " -高中古文" };
	/**
	 * Grid and cell of the last tap, compared in getView to pick the highlight colour.
	 */
	private int clickGridIndex;
	private int clickPositionIndex;
	private boolean isHaveVideo;
	
	public GroupExamView(Activity activity) {
		mActivity = activity;
		rootView = LayoutInflater.from(activity).inflate(R.layout.activity_group_exam_gridmutil, null);
		initView();
	}
	public View getView(){
		return rootView;
	}
	
	/**
	 * Lets the first onResume skip a refresh, because initView has just built fresh adapters.
	 */
	private boolean isCreate = true;
	/**
	 * Rebinds all three grids after returning from a topic screen, so the cell recorded by
	 * clickItem gets the highlight colour; clickItem itself never refreshes.
	 */
	public void onResume(){
		if(!isCreate){
			if(mGridAdapter01 != null){
				mGridAdapter01.notifyDataSetChanged();
				mGridAdapter02.notifyDataSetChanged();
				mGridAdapter03.notifyDataSetChanged();
			}
		}
		isCreate = false;
	}
	
	
	
	public void initView(){
		// Restores the pair written by onDestroy; element 0 is the grid index and element 1 the
		// cell position.
		int[] lastClickPosIndex = PrefUtil.getMainClickGridIndex02(mActivity);
		clickGridIndex = lastClickPosIndex[0];
		clickPositionIndex = lastClickPosIndex[1];
		// Checked only once here; a download or deletion while this view lives does not change the
		// titles or video tags until it is rebuilt.
		isHaveVideo = checkIsHaveVideo(); 
		if(!isHaveVideo){
			titles01 = titles01_no_video;
			titles02 = titles02_no_video;
			titles03 = titles03_no_video;
		}
		mGridView01 = (MyGridView) rootView.findViewById(R.id.group_exam_gridview01);
		// The second argument is the grid index that clickItem and getView branch on: 0, 1 or 2 in
		// the order the grids appear.
		mGridAdapter01 = new GridViewAdapter(titles01, 0);
		mGridView01.setAdapter(mGridAdapter01);
		mGridView01.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView01.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		mGridView02 = (MyGridView) rootView.findViewById(R.id.group_exam_gridview02);
		mGridAdapter02 = new GridViewAdapter(titles02, 1);
		mGridView02.setAdapter(mGridAdapter02);
		mGridView02.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView02.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
		mGridView03 = (MyGridView) rootView.findViewById(R.id.group_exam_gridview03);
		mGridAdapter03 = new GridViewAdapter(titles03, 2);
		mGridView03.setAdapter(mGridAdapter03);
		mGridView03.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		mGridView03.setSelector(new ColorDrawable(Color.TRANSPARENT));
		
	}
	/**
	 * Chooses the target screen from the grid and cell. Cells 0-3 of grid 2 open the book screen.
	 * The video cells open the video screen only when video files were found: grid 2 cell 9, grid
	 * 0 cell 3 and grid 1 cell 2, as video index 0, 1 and 2. Other cells open the explain screen.
	 */
	public void clickItem(int gridIndex, int pos, String name){
		// Stored before navigating so the returning onResume highlights this cell.
		clickGridIndex = gridIndex;
		clickPositionIndex = pos;
		if(gridIndex == 1 && pos == 3){
			PrefUtil.save_IS_SHOW_ZUOWEN_NEW(mActivity, false);
		}
		if(gridIndex == 2){//古诗文
			// Example: cell 1 with title t gives book index 1 and term name t + smallTitle[1].
			if(pos < 4){//必背
				CommonUtil.gotoActivity(mActivity, getBundle_chinese_exam(pos,name + smallTitle[pos] ), UnitBookActivity.class);
			}else if(pos == 9){
				if(isHaveVideo){
					CommonUtil.gotoActivity(mActivity, getBundle_video_exam(0, name), UnitVideoActivity.class);
				}
			}else{
				Bundle bundle = new Bundle();
				bundle.putString(Constant.EXTRA_TERM_NAME, name);
				bundle.putInt(Constant.EXTRA_GRID_INDEX, gridIndex);
				// The explain screen counts terms of this grid from zero, so cells 4-8 become 0-4;
				// for example cell 6 is sent as term index 2.
				bundle.putInt(Constant.EXTRA_TERM_INDEX, pos-4);
				CommonUtil.gotoActivity(mActivity, bundle, ExamExplainUnitActivity.class);
			}
		}else if(gridIndex == 0){//字音字形
			if(pos == 3){
				if(isHaveVideo){
					CommonUtil.gotoActivity(mActivity, getBundle_video_exam(1, name), UnitVideoActivity.class);
				}
			}else{
				Bundle bundle = new Bundle();
				bundle.putString(Constant.EXTRA_TERM_NAME, name);
				bundle.putInt(Constant.EXTRA_GRID_INDEX, gridIndex);
				bundle.putInt(Constant.EXTRA_TERM_INDEX, pos);
				CommonUtil.gotoActivity(mActivity, bundle, ExamExplainUnitActivity.class);
			}
		}else if(gridIndex == 1){
			if(pos == 2){
				if(isHaveVideo){
					CommonUtil.gotoActivity(mActivity, getBundle_video_exam(2,name), UnitVideoActivity.class);
				}
			}else if(pos == 3){//zuowen
				
			}else{
				Bundle bundle = new Bundle();
				bundle.putString(Constant.EXTRA_TERM_NAME, name);
				bundle.putInt(Constant.EXTRA_GRID_INDEX, gridIndex);
				bundle.putInt(Constant.EXTRA_TERM_INDEX, pos);
				CommonUtil.gotoActivity(mActivity, bundle, ExamExplainUnitActivity.class);
			}
		}
	}
	
	/**
	 * Reports video present if any one of four sample files exists in the video folder: items 0, 6
	 * and 8 of video group 0, or item 0 of group 1. Group 2 files are not checked.
	 */
	private boolean checkIsHaveVideo(){
		String path00 = Constant.STORAGE_PATH_ROOT_PREFIX_EXAM_VIDEO + "0_0" + Constant.FILE_HOUZUI;
		String path06 = Constant.STORAGE_PATH_ROOT_PREFIX_EXAM_VIDEO + "0_6" + Constant.FILE_HOUZUI;
		String path08 = Constant.STORAGE_PATH_ROOT_PREFIX_EXAM_VIDEO + "0_8" + Constant.FILE_HOUZUI;
		String path10 = Constant.STORAGE_PATH_ROOT_PREFIX_EXAM_VIDEO + "1_0" + Constant.FILE_HOUZUI;
		return new File(path00).exists() || new File(path06).exists() 
				|| new File(path08).exists() || new File(path10).exists();
	}
	

	/**
	 * Binds one grid; titles are shown in array order and the grid index drives the highlight, tag
	 * icons and tap routing.
	 */
	class GridViewAdapter extends BaseAdapter {
		String[] titles;
		int mGridIndex;
		public GridViewAdapter(String[] titles, int gridIndex) {
			this.titles = titles;
			mGridIndex = gridIndex;
		}

		@Override
		public int getCount() {
			// A null title array gives an empty grid instead of a crash.
			return titles == null ? 0 : titles.length;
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
			ViewHolder viewHolder;
			// Inflates and caches child views only for a new cell; recycled cells reuse the holder
			// stored in their tag.
			if (convertView == null) {
				convertView = mActivity.getLayoutInflater().inflate(R.layout.item_group_exam_grid,
						parent, false);
				viewHolder = new ViewHolder();
				viewHolder.titleTv = (TextView) convertView.findViewById(R.id.item_textview);
				viewHolder.titleTvSmall = (TextView) convertView.findViewById(R.id.item_textview_small);
				viewHolder.itemMp3TagIv = (ImageView) convertView.findViewById(R.id.item_mp3_tag_iv);
				viewHolder.newIv = (ImageView) convertView.findViewById(R.id.item_new_iv);
				viewHolder.itemLineLeft = (ImageView) convertView
						.findViewById(R.id.item_line_left_iv);
				viewHolder.itemLineRight = (ImageView) convertView
						.findViewById(R.id.item_line_right_iv);
				viewHolder.itemRow = (ImageView) convertView
						.findViewById(R.id.item_row_iv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// Every recycled cell is reset to hidden first, since it may keep the state of another
			// position; even positions then show the left line and row image, odd ones the right
			// line.
			viewHolder.itemLineLeft.setVisibility(View.GONE);
			viewHolder.itemLineRight.setVisibility(View.GONE);
			viewHolder.itemRow.setVisibility(View.GONE);
			if (position % 2 == 0) {
				viewHolder.itemLineLeft.setVisibility(View.VISIBLE);
				viewHolder.itemRow.setVisibility(View.VISIBLE);
			} else {
				viewHolder.itemLineRight.setVisibility(View.VISIBLE);
			}

			// The default colour is set on every bind, so a recycled cell does not keep an old
			// highlight.
			viewHolder.titleTv.setTextColor(mActivity.getResources().getColor(R.color.common_txt_color));
			if(mGridIndex == clickGridIndex && clickPositionIndex == position){
				viewHolder.titleTv.setTextColor(mActivity.getResources().getColor(R.color.common_blue_color));
			}
			viewHolder.newIv.setVisibility(View.GONE);
			viewHolder.titleTv.setText(titles[position]);
			viewHolder.titleTvSmall.setVisibility(View.GONE);
			viewHolder.itemMp3TagIv.setVisibility(View.GONE);
			if(mGridIndex == 2){
				// Positions 0-3 of grid 2 get their smallTitle suffix and the audio tag.
				if(position<4){
					viewHolder.titleTvSmall.setVisibility(View.VISIBLE);
					viewHolder.titleTvSmall.setText(smallTitle[position]);
					viewHolder.itemMp3TagIv.setImageResource(R.drawable.ic_item_tag_mp3);
					viewHolder.itemMp3TagIv.setVisibility(View.VISIBLE);
				}
				// The video tag appears only when checkIsHaveVideo found files, matching the cells
				// clickItem will open.
				if(position==9){
					if(isHaveVideo){
						viewHolder.titleTvSmall.setVisibility(View.VISIBLE);
						viewHolder.titleTvSmall.setText("-视频");
						viewHolder.itemMp3TagIv.setImageResource(R.drawable.ic_tag_video);
						viewHolder.itemMp3TagIv.setVisibility(View.VISIBLE);
					}
				}
				
			}else if(mGridIndex == 0){ 
				if(position == 3){
					if(isHaveVideo){
						viewHolder.titleTvSmall.setVisibility(View.VISIBLE);
						viewHolder.titleTvSmall.setText("-视频");
						viewHolder.itemMp3TagIv.setImageResource(R.drawable.ic_tag_video);
						viewHolder.itemMp3TagIv.setVisibility(View.VISIBLE);
					}
				}
			}else if(mGridIndex == 1){
				if(position == 2 ){
					if(isHaveVideo){
						viewHolder.titleTvSmall.setVisibility(View.VISIBLE);
						viewHolder.titleTvSmall.setText("-视频");
						viewHolder.itemMp3TagIv.setImageResource(R.drawable.ic_tag_video);
						viewHolder.itemMp3TagIv.setVisibility(View.VISIBLE);
					}
				}
			}
			
			// Listeners are set on every bind because recycled views would otherwise keep the
			// position of the cell they last showed.
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					clickItem(mGridIndex, position, titles[position]);
				}
			});
			// Any cell can be long-pressed, but deleteFile removes files only for the book and
			// video cells; returning true consumes the press so no tap follows.
			convertView.setOnLongClickListener(new View.OnLongClickListener() {
				public boolean onLongClick(View v) {
					deleteFile(position, mGridIndex);
					return true;
				}
			});
			return convertView;
		}
	}
	/**
	 * File counts per item: the book counts match the row lengths of fileSizes in
	 * getBundle_chinese_exam (41, 23, 6, 7), and the video counts match those in
	 * getBundle_video_exam (15, 7, 2).
	 */
	int[] termSizeCount_beisong = {41,23,6,7};
	int[] termSizeCount_video = {15,7,2};
	/**
	 * Asks for confirmation, then deletes the files of the pressed item on a worker thread so the
	 * UI thread does not block on disk work. A missing file is skipped.
	 */
	public void deleteFile(final int position,final int gridIndex){
		new BuilderDialog(mActivity) {
			@Override
			public void positiveDo(final Dialog dialog) {
				dialog.cancel();
				new Thread(new Runnable() {
					@Override
					public void run() {
						if(gridIndex == 2 && position < 4){
							// position is below 4 here, so it indexes termSizeCount_beisong directly.
							for(int ii=0;ii<termSizeCount_beisong[position];ii++){
								// Example: position 1 removes files "1_0" through "1_22" under the
								// book folder, 23 in all.
								File file = new File(Constant.STORAGE_PATH_ROOT_PREFIX_EXAM_BEISONG + position + "_" + ii + Constant.FILE_HOUZUI);
								if(file.exists()){
									file.delete();
								}
							}
										
						}else if(gridIndex == 2 && position == 9){
							// Grid 2 cell 9 is video group 0, so its 15 files "0_0" to "0_14" go;
							// the next two branches do the same for group 1 (grid 0 cell 3, 7
							// files) and group 2 (grid 1 cell 2, 2 files).
							for(int ii=0;ii<termSizeCount_video[0];ii++){
								File file = new File(Constant.STORAGE_PATH_ROOT_PREFIX_EXAM_VIDEO + "0_" + ii + Constant.FILE_HOUZUI);
								if(file.exists()){
									file.delete();
								}
							}
									
						}else if(gridIndex == 0 && position == 3){
							for(int ii=0;ii<termSizeCount_video[1];ii++){
								File file = new File(Constant.STORAGE_PATH_ROOT_PREFIX_EXAM_VIDEO + "1_" + ii + Constant.FILE_HOUZUI);
								if(file.exists()){
									file.delete();
								}
							}
						}else if(gridIndex == 1 && position == 2){
							for(int ii=0;ii<termSizeCount_video[2];ii++){
								File file = new File(Constant.STORAGE_PATH_ROOT_PREFIX_EXAM_VIDEO + "2_" + ii + Constant.FILE_HOUZUI);
								if(file.exists()){
									file.delete();
								}
							}
						}
						
						// Sent whichever branch ran, even when none matched. The handler was
						// created on the thread that built this view, so the message is handled
						// there.
						deleteHandler.sendEmptyMessage(2);
					}
				}).start();
				
			}
		}.show("警告！！！", "确定要删除该项下载的课件吗？ "
				+ "【注】删除后，以后再次使用时，需要重新下载。", "确定删除", "取消", false);
	}
	Handler deleteHandler = new Handler(){
		public void handleMessage(Message msg) {
		}
	};
	
	
	/**
	 * Packs what the book screen needs for one of four items, index 0-3: the term index, counts,
	 * unit names, a size row and the first raw resource ids.
	 */
	private Bundle getBundle_chinese_exam(int index, String term_name){
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, index);
		bundle.putInt(Constant.EXTRA_TERM_ADD_VALUE, Constant.EXAM_BEISONG_ZERO_TERM);
		bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/beisong_term");
		bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY, mActivity.getResources().getIntArray(R.array.termCountArray_examgu));
		bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY,
				mActivity.getResources().getStringArray(R.array.unitNameArrayForTerm_examgu + index));
		int[][] fileSizes = new int[][]{
				{786181,967575,582217,573857,897776,478981,507820,810004,515412,646164,1569854,1276865,424506,766537,1263072,559229,590472,419213,447216,320574,714292,463098,619833,585468,383268,711366,1102994,607152,631954,623177,382432,527046,350249,1154673,3482017,370311,636133,1291032,714321,895268,1004136},
				{3920634,2383203,1155657,2254889,2729691,4394004,2544953,1215843,1641312,765283,1568182,2837524,3138037,1120966,867265,3174204,1102548,1033326,727666,1277271,824409,1239666,1925955},
				{1420734,515793,534601,545886,891538,896136},
				{2214652,4355426,3949781,3681834,2443421,2225246,5137586}
		};
		int[][] oldfileSizes = new int[][]{
				{786181,967575,582217,573857,897776,478981,507820,810004,515412,646164,1569854,1276865,424506,766537,1263072,559229,590472,419213,447216,320574,714292,463098,619833,585468,383268,711366,1102994,607152,631954,623177,382432,527046,350249,1154673,3482017,370311,636133,1291032,714321,895268,1004136},
				{3920634,2383203,1155657,2254889,2729691,4394004,2544953,1215843,1641312,765283,1568182,2837524,3138037,1120966,867265,3174204,1102548,1033326,727666,1277271,824409,1239666,1925955},
				{1420734,515793,534601,545886,891538,896136},
				{2214652,4355426,3152698,3681834,2443421,2225246,5137586}
		};
		// Selects the row by index, so index must be 0-3 or this throws
		// ArrayIndexOutOfBoundsException.
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, fileSizes[index]);
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY_OLD, oldfileSizes[index]);
		bundle.putString(Constant.EXTRA_TERM_NAME, term_name);
		int[] rawResIds = new int[]{R.raw.exam_gu_unit_book00_00, R.raw.exam_gu_unit_book01_00, R.raw.exam_gu_unit_book02_00, R.raw.exam_gu_unit_book03_00};
		bundle.putInt(Constant.EXTRA_FIRST_RAW_ID, rawResIds[index]);
		int[] explainResIds = new int[]{R.raw.exam_gu_unit_explain00_00, R.raw.exam_gu_unit_explain01_00, R.raw.exam_gu_unit_explain02_00, R.raw.exam_gu_unit_explain03_00};
		bundle.putInt(Constant.EXTRA_FIRST_EXPLAIN_ID, explainResIds[index]);
		
		return bundle;
	}
	/**
	 * Same idea for the video screen; index 0, 1 or 2 selects the video group, which also names
	 * the file prefix in deleteFile and the unit-name array at base id plus index.
	 */
	private Bundle getBundle_video_exam(int index, String term_name){
		Bundle bundle = new Bundle();
		bundle.putInt(Constant.EXTRA_TERM_INDEX, index);
		bundle.putInt(Constant.EXTRA_TERM_ADD_VALUE, Constant.ZERO_TERM_VIDEO_EXAM);
		bundle.putString(Constant.EXTRA_TERM_NAME, term_name);
		bundle.putString(Constant.EXTRA_STORE_PATH_DIR, Constant.STORAGE_PATH_ROOT_PREFIX_EXAM_VIDEO);
		bundle.putString(Constant.EXTRA_URL_PATH_TERM, "/a_video_exam/term");
		bundle.putIntArray(Constant.EXTRA_TERM_COUNT_ARRAY, mActivity.getResources().getIntArray(R.array.termCountArray_exam_video));
		bundle.putStringArray(Constant.EXTRA_UNIT_NAME_ARRAY,
				mActivity.getResources().getStringArray(R.array.unitNameArrayForTerm_exam_video + index));
		int[][] fileSizes = new int[][]{
				{28148564,20853800,12380228,14315901,16999097,14710733,14589721,23545518,14786729,12194629,8471404,13090415,14147475,18156163,8095302},
				{20150691,23114358,40427819,16222800,37233167,25589554,17137408},
				{23278534,33440565}
		};
		// Row lengths 15, 7 and 2 equal termSizeCount_video, one entry per file that deleteFile
		// removes.
		bundle.putIntArray(Constant.EXTRA_FILE_SIZE_ARRAY, fileSizes[index]);
		return bundle;
	}
	/**
	 * Holds a cell's child views so getView calls findViewById only when it inflates a new cell.
	 */
	static class ViewHolder {
		TextView titleTv;
		TextView titleTvSmall;
		ImageView itemMp3TagIv;
		ImageView newIv;
		ImageView itemLineLeft;
		ImageView itemLineRight;
		ImageView itemRow;
	}
	// 需要把保存在内存中的信息保存到sharedpreference中
	protected void onDestroy() {
		// Must be called by the host; the constructor's initView reads these values back to
		// restore the highlight.
		PrefUtil.saveMainClickGridIndex02(mActivity, clickGridIndex, clickPositionIndex);
	}

}
