package com.privetia.senior.more;

import android.view.View;

/**
 * The cancel control of the storage choice: closes it, nothing is moved.
 */
class CancelClickListener implements View.OnClickListener {
    private final MoreInfoActivity activity;

    CancelClickListener(MoreInfoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.chooseDialog.cancel();
    }
}
