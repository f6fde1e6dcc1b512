/*
 * Runnable that runs the owning UpdateChecker's download on whichever thread executes it.
 */
package com.dorsavo.common;

class DownloadTask implements Runnable {
	public void run() {
		this.owner.download();
	}

	DownloadTask(final UpdateChecker checker) {
		this.owner = checker;
	}

	final UpdateChecker owner;
}
