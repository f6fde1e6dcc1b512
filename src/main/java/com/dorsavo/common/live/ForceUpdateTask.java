/*
 * Downloads the parser script, recording it as version 1, then notifies the listener if the script
 * file exists; any failure is printed.
 */
package com.dorsavo.common.live;

class ForceUpdateTask implements Runnable {
	final LuaParser parser;

	ForceUpdateTask(final LuaParser parser) {
		this.parser = parser;
	}

	@Override
	public void run() {
		try {
			parser.updateParser(1);
			parser.isLuaReady();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
