/*
 * Runs a task; the accept loop passes each accepted connection's handler to it.
 */
package com.dorsavo.common.live;

public interface TaskExecutor {
	void execute(Runnable runnable);
}
