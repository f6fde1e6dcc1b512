/*
 * Runnable that waits the owner's delayMs, then logs its logTag and logMessage at info level; any
 * exception silently skips the log.
 */
package com.dorsavo.common;

class DelayedLogTask implements Runnable {

	DelayedLogTask(final UpdateChecker checker) {
		this.owner = checker;
	}

	public void run() {
		try {
			Thread.sleep(this.owner.delayMs);
			this.owner.log(owner.logTag, this.owner.logMessage, "info", null);
		} catch (Exception e) {
		}
	}

	final UpdateChecker owner;
}
