/*
 * Dialog button handler that only cancels the dialog it is attached to, keeping a reference to its
 * UpdateChecker.
 */
package com.dorsavo.common;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
	}

	CancelClickListener(final UpdateChecker checker) {
		this.owner = checker;
	}

	final UpdateChecker owner;
}
