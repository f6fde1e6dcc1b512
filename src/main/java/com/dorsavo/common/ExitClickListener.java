/*
 * Dialog button handler that always cancels the dialog and, only when the checker's exit mode
 * equals "force", kills the app's own process.
 */
package com.dorsavo.common;

import android.content.DialogInterface;
import android.os.Process;

class ExitClickListener implements DialogInterface.OnClickListener {
	public void onClick(final DialogInterface dialog, final int which) {
		dialog.cancel();
		if (this.owner.getExitMode().equals("force"))
			Process.killProcess(Process.myPid());
	}

	ExitClickListener(final UpdateChecker checker) {
		this.owner = checker;
	}

	final UpdateChecker owner;
}
