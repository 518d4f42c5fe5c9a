package com.privetia.senior.more;

import android.view.View;

import com.privetia.senior.R;
import com.privetia.senior.common.PrefUtil;

/**
 * The "move download folder" row: once opened, its "new" mark goes for good; the storages are
 * then checked and offered.
 */
class MoveClickListener implements View.OnClickListener {
    private final MoreInfoActivity activity;

    MoveClickListener(MoreInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PrefUtil.save_IS_MOVE_NEW(activity, false);
        activity.findViewById(R.id.more_move_iv_new).setVisibility(View.GONE);
        activity.startScan();
    }
}
