package com.dorsavo.common.live;

class DefaultTaskExecutor implements TaskExecutor {

	private long requestCount;

	@Override
	public void execute(Runnable runnable) {
		// Threads are numbered from 1, one daemon thread per request.
		++requestCount;
		Thread thread = new Thread(runnable);
		thread.setDaemon(true);
		thread.setName("NanoHttpd Request Processor (#" + requestCount + ")");
		thread.start();
	}
}
