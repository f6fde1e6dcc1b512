/*
 * Callback run when the custom-list dialog reports back: it asks the activity to read the custom
 * list, then closes that dialog.
 */
package com.example.lanmeiiptv;

import com.example.lanmeiiptv.remote.DiyCallback;

class DiyListListener implements DiyCallback {

	final RemoteButtonListener owner;

	DiyListListener(RemoteButtonListener remotebuttonlistener) {
		super();
		owner = remotebuttonlistener;
	}

	@Override
	public void onDiy(String s) {
		owner.menu.mainActivity.sendMessage(MessageType.MESSAGE_READ_DIY_LIST);
		owner.menu.dismissDiy();
	}
}
