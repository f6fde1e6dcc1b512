/*
 * Runnable that runs the owning UpdateChecker's install on whichever thread executes it.
 */
package com.dorsavo.common;

class InstallTask implements Runnable {
	public void run() {
		this.owner.install();
	}

	InstallTask(final UpdateChecker checker) {
		this.owner = checker;
	}

	final UpdateChecker owner;
}
