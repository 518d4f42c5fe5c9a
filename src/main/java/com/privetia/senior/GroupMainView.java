package com.privetia.senior;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.widget.GridView;

import com.privetia.senior.book.UnitBookActivity;
import com.privetia.senior.common.AppConstants;
import com.privetia.senior.common.AppPrefs;
import com.privetia.senior.sjb.SjbUnitBookActivity;
import com.privetia.senior.yjb.YjbUnitBookActivity;

public class GroupMainActivity extends BaseActivity {
	
	private GridView gridView;
	
	String[] typeZeroItems = new String[]{"必修1","必修2","必修3","必修4","必修5","选修-古诗文"};
	String[] typeOneItems = new String[]{"必修1","必修2","必修3","必修4","必修5"};
	String[] typeTwoItems = new String[]{"必修1","必修2","必修3","必修4","必修5"};	
	String[] currentItems;
	Handler handler = new GroupMainHandler(this);
	/**
	 * These counts are indexed like the item arrays: the six entries here line up with
	 * typeZeroItems, and the five-entry arrays below line up with the five-item arrays.
	 */
	int[] unitCounts = new int[]{14,16,17,19,13,48};
	int[] lessonCounts = new int[]{22,17,18,22,16};
	int[] pageCounts = new int[]{25,34,31,21,20};
	int bookType;

	public void openUnitBook(int id){
		if(bookType == 0){
			Bundle localBundle = new Bundle();
			localBundle.putInt(AppConstants.KEY_UNIT_INDEX, id);
			// id indexes currentItems, so it must be 0 to 5 for type 0 and 0 to 4 for the other
			// types.
			localBundle.putString(AppConstants.KEY_TITLE, currentItems[id]);
			openPage(localBundle, UnitBookActivity.class);
		}else if(bookType == 1){
			Bundle localBundle = new Bundle();
			localBundle.putInt(AppConstants.KEY_UNIT_INDEX, id);
			localBundle.putString(AppConstants.KEY_TITLE, currentItems[id]);
			openPage(localBundle, SjbUnitBookActivity.class);
		}else if(bookType == 2){
			Bundle localBundle = new Bundle();
			localBundle.putInt(AppConstants.KEY_UNIT_INDEX, id);
			localBundle.putString(AppConstants.KEY_TITLE, currentItems[id]);
			openPage(localBundle, YjbUnitBookActivity.class);					
		}
	}
	
	public void confirmDeleteBook(int position){
		DeleteConfirmDialog dialog = new DeleteConfirmDialog(this,context,position);
		String title = "警告！！！";
		String message = "确定要删除该册教材的所有课件吗？ 【注】删除后，以后再次使用该课本时，需要重新下载。";
		String ok = "确定删除";
		String cancel = "取消";
		dialog.show(title, message, ok, cancel, true);
	}

	public void initGridView() {
		gridView = (GridView) findViewById(R.id.group_main_gridview);
		// bookType and currentItems are set only here, when the activity is created.
		bookType = AppPrefs.getBookType(context);
		// A bookType other than 0, 1 or 2 leaves currentItems null, and openUnitBook then opens
		// nothing.
		if(bookType == 0){
			currentItems = typeZeroItems;
		}else if(bookType == 1){
			currentItems = typeOneItems;
		}else if(bookType == 2){
			currentItems = typeTwoItems;
		}
		gridView.setAdapter(new GroupMainAdapter(this));
		gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		gridView.setSelector(new ColorDrawable(0));
	}
	
	@Override
	public void onCreate(Bundle paramBundle) {
		super.onCreate(paramBundle);
		setContentView(R.layout.activity_group_main_new);
		initGridView();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		refreshData();
	}	
	
}
