/*
 * Shows a raw text resource in a single TextView under a top bar titled from the intent extras;
 * both the resource id and the title must be in the extras.
 */
package com.privetia.senior.explain;

import android.os.Bundle;
import android.widget.TextView;

import com.privetia.senior.BaseActivity;
import com.privetia.senior.R;
import com.privetia.senior.common.Constant;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * The explanation of a lesson or exam topic: the raw text EXTRA_EXPLAIN_RAW_ID under the title
 * EXTRA_UNIT_NAME.
 */
public class ExplainTabActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_explain_tab);
        Bundle bundle = getIntent().getExtras();
        setTopbarTitle(bundle.getString(Constant.EXTRA_UNIT_NAME));
        TextView contentView = (TextView) findViewById(R.id.explain_content_tv);
        contentView.setTextColor(normalTextColor);
        StringBuilder text = new StringBuilder();
        // Reads the resource as UTF-8 line by line, trims each line and rejoins the lines with
        // newlines; on a read error a toast appears and the lines read so far are still shown.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                getResources().openRawResource(bundle.getInt(Constant.EXTRA_EXPLAIN_RAW_ID)), "utf-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line.trim()).append('\n');
            }
        } catch (IOException e) {
            showToast("文件读取失败");
        }
        contentView.setText(text.toString());
    }
}
