package com.privetia.senior.more;

import android.view.View;

import com.privetia.senior.HomeGroupActivity;
import com.privetia.senior.R;
import com.privetia.senior.update.CheckVersionManager;

/**
 * The user's own update check: says it is checking, and once done shows the "new" tip when a
 * newer version was found.
 */
class CheckUpdateListener implements CheckVersionManager.ICheckManager {
    private final MoreInfoActivity activity;

    CheckUpdateListener(MoreInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPre() {
        activity.showToast("检查更新中...");
    }

    @Override
    public void onPost() {
        activity.findViewById(R.id.more_checkupdate_newtip)
                .setVisibility(HomeGroupActivity.isHaveNewVersion ? View.VISIBLE : View.INVISIBLE);
    }
}
