/*
 * Shows the app name and version; the version text is the prefix plus what
 * CommonUtil.getVersionName returns for this context.
 */
package com.privetia.senior.more;

import android.os.Bundle;
import android.widget.TextView;

import com.privetia.senior.BaseActivity;
import com.privetia.senior.R;
import com.privetia.senior.common.CommonUtil;

/**
 * The app's name and version.
 */
public class AboutUsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_us);
        setTopbarTitle("关于我们");
        TextView nameTv = (TextView) findViewById(R.id.about_name_tv);
        // Both labels take BaseActivity's normalTextColor rather than the layout's own colour.
        nameTv.setTextColor(normalTextColor);
        TextView versionTv = (TextView) findViewById(R.id.about_version_tv);
        versionTv.setTextColor(normalTextColor);
        versionTv.setText("版本：" + CommonUtil.getVersionName(this));
    }
}
