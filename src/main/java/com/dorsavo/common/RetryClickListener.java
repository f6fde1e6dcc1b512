/*
 * Dialog button handler that asks the owning UpdateChecker to retry; unlike the other listeners it
 * does not cancel the dialog.
 */
package com.dorsavo.common;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {
	public void onClick(final DialogInterface dialog, final int which) {
		this.owner.retry();
	}

	RetryClickListener(final UpdateChecker checker) {
		this.owner = checker;
	}

	final UpdateChecker owner;
}
