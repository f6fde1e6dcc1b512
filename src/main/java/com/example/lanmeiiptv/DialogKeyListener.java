/*
 * Key handler for the loading dialog that forwards remote-control keys to the main activity while
 * the dialog is up. Arrow key-downs become key-press messages, digits go to the activity's
 * onKeyDown, and the center key closes the dialog and opens the channel list. Returning true marks
 * a key as consumed; unmatched keys return false so the dialog handles them itself.
 */
package com.example.lanmeiiptv;

import android.content.DialogInterface;
import android.view.KeyEvent;

class DialogKeyListener implements DialogInterface.OnKeyListener {

	final LoadingDialog owner;

	DialogKeyListener(LoadingDialog loadingdialog) {
		owner = loadingdialog;
	}

	@Override
	public boolean onKey(DialogInterface dialoginterface, int keyCode, KeyEvent keyevent) {
		boolean flag = true;

		// Checked first: while the activity's popup group is showing, any key event, down or up,
		// just cancels the dialog and is consumed.
		if (owner.activity.popupManager != null && owner.activity.popupManager.isGroupShowing()) {
			owner.cancel();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
			owner.activity.hideEpg();
			owner.activity.sendMessage(MessageType.MESSAGE_SHOW_CHAN_LIST);
			owner.cancel();
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_UP && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
			owner.activity.sendMessage(MessageType.MESSAGE_PRESS_KEY_UP);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
			owner.activity.sendMessage(MessageType.MESSAGE_PRESS_KEY_DOWN);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
			owner.activity.sendMessage(MessageType.MESSAGE_PRESS_KEY_LEFT);
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT && keyevent.getAction() == KeyEvent.ACTION_DOWN) {
			owner.activity.sendMessage(MessageType.MESSAGE_PRESS_KEY_RIGHT);
		} else if (keyevent.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_0 || keyCode == KeyEvent.KEYCODE_1 || keyCode == KeyEvent.KEYCODE_2 || keyCode == KeyEvent.KEYCODE_3 || keyCode == KeyEvent.KEYCODE_4 || keyCode == KeyEvent.KEYCODE_5 || keyCode == KeyEvent.KEYCODE_6 || keyCode == KeyEvent.KEYCODE_7
				|| keyCode == KeyEvent.KEYCODE_8 || keyCode == KeyEvent.KEYCODE_9)) {
			owner.activity.onKeyDown(keyCode, keyevent);
		} else {
			flag = false;
		}

		return flag;
	}

}
