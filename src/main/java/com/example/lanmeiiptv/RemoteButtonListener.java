/*
 * Click handler for the remote button: it calls the activity's showOptionMenu, then creates and
 * shows a new custom-list dialog, storing it in the menu so dismissDiy can close it.
 */
package com.example.lanmeiiptv;

import android.view.View;

import com.example.lanmeiiptv.remote.RemoteInstDialog;
import com.sytatra.fireiptv.R;

class RemoteButtonListener implements View.OnClickListener {

	final OptionMenuLayout menu;

	RemoteButtonListener(OptionMenuLayout optionmenulayout) {
		super();
		menu = optionmenulayout;
	}

	@Override
	public void onClick(View view) {
		menu.mainActivity.showOptionMenu();
		menu.diyDialog = new RemoteInstDialog(menu.context, R.style.MyDialog, new DiyListListener(this));
		menu.diyDialog.show();
	}
}
