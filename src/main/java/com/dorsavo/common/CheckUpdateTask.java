/*
 * Runnable that runs the owning UpdateChecker's checkUpdate on whichever thread executes it.
 */
package com.dorsavo.common;

class CheckUpdateTask implements Runnable {
	public void run() {
		this.owner.checkUpdate();
	}

	CheckUpdateTask(final UpdateChecker checker) {
		this.owner = checker;
	}

	final UpdateChecker owner;
}
