/*
 * Opens temporary files and releases them; the connection handler creates one manager per
 * connection.
 */
package com.dorsavo.common.live;

import java.io.IOException;

public interface TempFileManager {

	public abstract TempFile open() throws IOException;

	public abstract void release();

}
