package com.privetia.senior.sjb;

import android.app.Dialog;
import android.content.Context;

import com.privetia.senior.common.BuilderDialog;

/**
 * The one-time tip that lessons with audio are downloaded and can be tried first.
 */
class TrialDialog extends BuilderDialog {

	TrialDialog(SjbUnitBookActivity activity, Context context) {
		super(context);
	}

	@Override
	public void positiveDo(Dialog dialog) {
		dialog.cancel();
	}
}
