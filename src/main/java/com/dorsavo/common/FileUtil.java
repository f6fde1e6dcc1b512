package com.dorsavo.common;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

public class FileUtil {

	// Writes the text as UTF-8, making the missing folders; a failure is only logged.
	public static void writeTextFile(String path, String text) {
		try {
			File file = new File(path);
			// A bare file name has no parent folder to make.
			if (file.getParentFile() != null)
				file.getParentFile().mkdirs();
			// copyStream closes the file stream.
			copyStream(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), new FileOutputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// Copies to the end of the input and closes both streams.
	public static void copyStream(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1)
				out.write(buffer, 0, n);
		} finally {
			in.close();
			// The output is closed even when reading fails.
			out.close();
		}
	}

	// The stream's text as UTF-8; a read error ends the text where it happened.
	public static String readText(InputStream in) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			copyStream(in, out);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}
}
