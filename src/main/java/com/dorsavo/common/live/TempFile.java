package com.dorsavo.common.live;

import java.io.File;
import java.io.IOException;

// A temporary file holding one request body.
public class TempFile {

	final File file;

	TempFile(File dir) throws IOException {
		// The file is created in dir straight away, under a generated unique name.
		file = File.createTempFile("NanoHTTPD-", "", dir);
	}

	void delete() {
		file.delete();
	}
}
