/*
 * Callback that the parser invokes once the downloaded script file exists.
 */
package com.dorsavo.common.live;

public interface ReadyListener {
	public void onLuaReady();
}
