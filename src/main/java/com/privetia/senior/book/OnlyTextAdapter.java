/*
 * Shows OnlyTextActivity's lines. Each bind reads the lines, text size, colour and showNotes from
 * the activity, so changing any of them and calling notifyDataSetChanged redraws the list.
 */
package com.privetia.senior.book;

import com.privetia.senior.R;

import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One row per text line "text[note[translation". The notes show while showNotes is true (the
 * toggle then reads "隐藏注解").
 */
class OnlyTextAdapter extends BaseAdapter {
	private OnlyTextActivity activity;

	OnlyTextAdapter(OnlyTextActivity activity) {
		this.activity = activity;
	}

	@Override
	public int getCount() {
		return activity.lines == null ? 0 : activity.lines.size();
	}

	@Override
	public Object getItem(int position) {
		return activity.lines.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.item_play_word, parent, false);
			// The line drawable is set only on inflate, so a later change of lineDrawable shows
			// only in new rows.
			convertView.findViewById(R.id.item_unit_line).setBackgroundResource(activity.lineDrawable);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.item_textview_english);
		TextView explainView = (TextView) convertView.findViewById(R.id.item_textview_explain);
		textView.setTextSize(activity.textSize);
		textView.setTextColor(activity.normalTextColor);
		explainView.setTextSize(activity.textSize - 2);
		// Hidden first on every bind, since a recycled row may still show an earlier note.
		explainView.setVisibility(View.GONE);
		String item = activity.lines.get(position).toString();
		int index = item.indexOf("[");
		if (index == -1) {
			textView.setText(Html.fromHtml(item));
		} else {
			textView.setText(Html.fromHtml(item.substring(0, index)));
			if (activity.showNotes) {
				int lastIndex = item.lastIndexOf("[");
				// For example, "A[b[c" gives index 1 and lastIndex 3, so the note is "b" and the
				// translation "c". "A[b" has one bracket, so only the note "b" shows. In "A[b[c[d"
				// the note is "b[c".
				String notes = lastIndex > index
						? "[注解]：" + item.substring(index + 1, lastIndex) + "\n[翻译]：" + item.substring(lastIndex + 1)
						: "[注解]：" + item.substring(index + 1);
				explainView.setText(notes);
				explainView.setVisibility(View.VISIBLE);
			}
		}
		// Only the first row shows the spacer.
		convertView.findViewById(R.id.item_space_view).setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
