package com.dorsavo.common.live;

class DefaultTempFileManagerFactory implements TempFileManagerFactory {

	@Override
	public TempFileManager create() {
		// A new manager on each call, so temp files of different callers are kept apart.
		return new DefaultTempFileManager();
	}
}
