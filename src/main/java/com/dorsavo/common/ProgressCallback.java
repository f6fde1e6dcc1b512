package com.dorsavo.common;

public interface ProgressCallback {
	/**
	 * Gets 0 to 100, and 0 throughout when the download length is unknown.
	 */
	void onProgress(int percent);
}
