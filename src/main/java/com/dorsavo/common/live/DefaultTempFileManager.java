package com.dorsavo.common.live;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

// Hands out the temporary files that request bodies are stored in, and deletes them after the request.
class DefaultTempFileManager implements TempFileManager {

	/**
	 * The temp folder is read once, when the manager is built.
	 */
	private final File tmpdir = new File(System.getProperty("java.io.tmpdir"));

	private final List<TempFile> tempFiles = new ArrayList<TempFile>();

	@Override
	public TempFile open() throws IOException {
		TempFile tempFile = new TempFile(tmpdir);
		tempFiles.add(tempFile);
		return tempFile;
	}

	@Override
	public void release() {
		// Deletes every file handed out since the last release, then forgets them.
		for (TempFile tempFile : tempFiles) {
			tempFile.delete();
		}
		tempFiles.clear();
	}
}
