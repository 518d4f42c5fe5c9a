/*
 * Feeds a grid with the strings of the ketangbang_items array, read once in the constructor; each
 * cell is a TextView showing one entry, and the item id is just its position.
 */
package com.privetia.senior.common;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.privetia.senior.R;

/**
 * The grid of the 课堂榜 dialog: one cell for each entry of the string-array ketangbang_items.
 */
public class KetangBangAdapter extends BaseAdapter {
    private Context mContext;
    private String[] items;

    public KetangBangAdapter(Context context) {
        mContext = context;
        items = context.getResources().getStringArray(R.array.ketangbang_items);
    }

    @Override
    public int getCount() {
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
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            // Reuses the recycled cell when the grid passes one; otherwise it inflates
            // item_ketangbang, whose root must be a TextView for the cast to hold.
            textView = (TextView) View.inflate(mContext, R.layout.item_ketangbang, null);
        }
        textView.setText(items[position]);
        return textView;
    }
}
