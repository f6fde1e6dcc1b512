package com.dorsavo.common.live;

/**
 * Makes the TempFileManager that temporary files are taken from.
 */
public interface TempFileManagerFactory {

	public abstract TempFileManager create();

}
