/*
 * Fills GroupMainView's book grid from currentItems, one cell per book name. A tap calls
 * openUnitBook and a long press calls confirmDeleteBook, each with the cell's position.
 */
package com.privetia.senior;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * The books of the chosen edition: a tap opens the book's lesson list, a long press offers to
 * delete its downloads.
 */
public class GroupMainAdapter extends BaseAdapter {
	private GroupMainView mainView;

	public GroupMainAdapter(GroupMainView mainView) {
		this.mainView = mainView;
	}

	@Override
	public int getCount() {
		// A null currentItems, left by an unknown book version, gives an empty grid.
		return mainView.currentItems == null ? 0 : mainView.currentItems.length;
	}

	/**
	 * Cells read mainView.currentItems directly, so getItem and getItemId carry no data.
	 */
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
		if (convertView == null) {
			convertView = mainView.mActivity.getLayoutInflater().inflate(R.layout.item_group_exam_grid, parent, false);
		}
		// Even positions show the left line and the row divider; odd positions only the right line.
		convertView.findViewById(R.id.item_line_left_iv).setVisibility(position % 2 == 0 ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.item_row_iv).setVisibility(position % 2 == 0 ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.item_line_right_iv).setVisibility(position % 2 == 0 ? View.GONE : View.VISIBLE);
		// Unlike the exam grid, the extra markers are hidden on every bind, not only on inflate.
		convertView.findViewById(R.id.item_mp3_tag_iv).setVisibility(View.GONE);
		convertView.findViewById(R.id.item_textview_small).setVisibility(View.GONE);
		convertView.findViewById(R.id.item_new_iv).setVisibility(View.GONE);
		TextView titleTv = (TextView) convertView.findViewById(R.id.item_textview);
		titleTv.setTextColor(mainView.mActivity.getResources().getColor(R.color.common_txt_color));
		titleTv.setText(mainView.currentItems[position]);
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mainView.openUnitBook(position);
			}
		});
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				mainView.confirmDeleteBook(position);
				// Returning true consumes the long press, so the tap listener does not also fire.
				return true;
			}
		});
		return convertView;
	}
}
