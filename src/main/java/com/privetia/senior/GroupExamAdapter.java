/*
 * Adapter for one grid of GroupExamPracticeActivity, built from a fixed array of topic names and
 * the index of its menu. Each cell shows one name, and a tap passes menuIndex, the position and
 * the name to openExamExplain.
 */
package com.privetia.senior;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * One grid of GroupExamPracticeActivity: a cell per topic name; a tap opens that topic's list.
 */
public class GroupExamAdapter extends BaseAdapter {
    private final GroupExamPracticeActivity mActivity;
    private final String[] items;
    private final int menuIndex;

    public GroupExamAdapter(GroupExamPracticeActivity activity, String[] items, int menuIndex) {
        mActivity = activity;
        this.items = items;
        this.menuIndex = menuIndex;
    }

    @Override
    public int getCount() {
        // The cell count is the array length, so the array must not be null.
        return items.length;
    }

    @Override
    public Object getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The three extra markers are hidden only when a cell is inflated, because recycled
            // cells were inflated here and already have them hidden.
            convertView = mActivity.getLayoutInflater().inflate(R.layout.item_group_exam_grid, parent, false);
            convertView.findViewById(R.id.item_mp3_tag_iv).setVisibility(View.GONE);
            convertView.findViewById(R.id.item_textview_small).setVisibility(View.GONE);
            convertView.findViewById(R.id.item_new_iv).setVisibility(View.GONE);
        }
        // Even cells draw the left line and the row divider, odd cells the right line, as on the tab.
        convertView.findViewById(R.id.item_line_left_iv).setVisibility(position % 2 == 0 ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.item_row_iv).setVisibility(position % 2 == 0 ? View.VISIBLE : View.GONE);
        convertView.findViewById(R.id.item_line_right_iv).setVisibility(position % 2 == 0 ? View.GONE : View.VISIBLE);
        TextView titleTv = (TextView) convertView.findViewById(R.id.item_textview);
        titleTv.setText(items[position]);
        // A new listener is set on every bind, so a recycled cell opens its current position and
        // not the one it was first made for.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.openExamExplain(menuIndex, position, items[position]);
            }
        });
        return convertView;
    }
}
