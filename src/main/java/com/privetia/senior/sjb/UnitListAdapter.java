/*
 * Binds each entry of termNames to a lesson row. A name splits into a group label before its first
 * "_" and a title after its first "z". A row shows the label heading only when the previous name
 * is in another group. The tag, tick and price follow unitSizes and isWordDownloaded for the
 * current bookIndex.
 */
package com.privetia.senior.sjb;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetia.senior.R;

/**
 * The lessons of the book ("label_NNztitle"): the label heads each new group, an audio lesson has
 * the mp3 tag, a downloaded one the tick, a missing one its price. Tap opens, long press
 * re-downloads.
 */
class UnitListAdapter extends BaseAdapter {
	private SjbUnitBookActivity activity;

	UnitListAdapter(SjbUnitBookActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.termNames == null ? 0 : activity.termNames.length;
	}

	@Override
	public Object getItem(int position) {
		return activity.termNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The divider backgrounds do not depend on the position, so they are set only when a row
		// is inflated and are kept when it is recycled.
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_unit_play, parent, false);
			convertView.findViewById(R.id.item_unit_line).setBackgroundResource(activity.lineDrawableId);
			convertView.findViewById(R.id.item_unit_line_unitname).setBackgroundResource(activity.lineDrawableId);
		}
		String name = activity.termNames[position];
		// For "A_01zB" the label is "A"; a name without "_" gives indexOf -1, clamped to 0, so the
		// label is empty.
		String label = name.substring(0, Math.max(name.indexOf("_"), 0));
		String previous = position == 0 ? null : activity.termNames[position - 1];
		// With "A_02zC" before "A_03zD", the second row hides its heading because it starts with
		// "A_". The first row always shows it.
		boolean head = previous == null || !previous.startsWith(label + "_");
		TextView headView = (TextView) convertView.findViewById(R.id.item_unit_textview_unitname);
		headView.setText(label);
		headView.setVisibility(head ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.item_unit_line_unitname).setVisibility(head ? View.VISIBLE : View.GONE);
		TextView textView = (TextView) convertView.findViewById(R.id.item_unit_textview);
		// Takes the text after the first "z", so "A_01zB" shows "B". With no "z", indexOf is -1
		// and the whole name shows.
		textView.setText(name.substring(name.indexOf("z") + 1));
		textView.setTextColor(activity.selectTextColor);
		boolean downloaded = activity.isWordDownloaded(activity.bookIndex, position);
		convertView.findViewById(R.id.item_unit_tag).setVisibility(
				activity.unitSizes[activity.bookIndex][position] > 0 ? View.VISIBLE : View.GONE);
		convertView.findViewById(R.id.item_right).setVisibility(downloaded ? View.VISIBLE : View.INVISIBLE);
		TextView priceView = (TextView) convertView.findViewById(R.id.item_unit_textview_price);
		priceView.setText(activity.unitSize + "学币");
		priceView.setVisibility(downloaded ? View.GONE : View.VISIBLE);
		View row = convertView.findViewById(R.id.item_unit_line_layout);
		// Listeners are set again on each bind because recycled rows would otherwise keep an
		// earlier row's position.
		row.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				activity.openWord(position);
			}
		});
		row.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				activity.redownloadWord(position);
				return true;
			}
		});
		return convertView;
	}
}
