/*
 * Toggles a centered options popup covering 60% of each screen dimension. The first call inflates
 * the menu layout and creates the popup. A call while the popup is showing only dismisses it; any
 * other call re-initialises the layout's views and shows it again.
 */
package com.example.lanmeiiptv;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.sytatra.fireiptv.MainActivity;
import com.sytatra.fireiptv.R;

public class OptionMenuPopup {
	private PopupWindow menuPopup = null;
	private MainActivity activity;
	private OptionMenuLayout menuLayout;
	private int width = 0;
	private int height = 0;

	public OptionMenuPopup(MainActivity activity, int screenW, int screenH) {
		this.activity = activity;
		width = screenW;
		height = screenH;
	}

	public void hideMenu() {
		if(menuPopup != null && menuPopup.isShowing()){
			menuPopup.dismiss();
		}
	}

	public void showMenu(View anchor) {

		int w = (int)(width * 0.6);
		int h = (int)(height * 0.6);

		if(menuPopup == null){
			LayoutInflater inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// The layout's root view must be an OptionMenuLayout, or this cast throws.
			menuLayout = (OptionMenuLayout)inflater.inflate(R.layout.option_menu, null);
			menuLayout.initViews();
			menuPopup = new PopupWindow(menuLayout, w, h);
			menuPopup.setAnimationStyle(R.style.setupAnim);
		}else if(menuPopup.isShowing()){
			menuPopup.dismiss();
			return;
		}

		// Runs on every show, including right after creation, so the menu's views are set up again
		// each time it appears.
		menuLayout.initViews();

		menuPopup.setFocusable(true);
		menuPopup.setOutsideTouchable(true);
		// Giving the popup a background lets outside touches and the back key dismiss it on older
		// platform versions.
		menuPopup.setBackgroundDrawable(new BitmapDrawable());
		// Offsets center the popup; at 1920x1080 it is 1152x648, shifted 384 right and 216 down
		// from the anchor.
		menuPopup.showAsDropDown(anchor, (width - w) / 2, (height - h) / 2);
	}
}
