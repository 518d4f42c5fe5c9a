/*
 * Click handler that asks MoreInfoActivity's gotoActivity to open AboutUsActivity, with null as
 * the first argument and false as the last.
 */
package com.privetia.senior.more;

import android.view.View;

class AboutUsClickListener implements View.OnClickListener {
    private final MoreInfoActivity activity;

    AboutUsClickListener(MoreInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.gotoActivity(null, AboutUsActivity.class, false);
    }
}
