/*
 * Handles a choice on the auto-boot row: the chosen index is reduced to 0 or 1, a toast confirms
 * it, and the value is saved under the autoboot preference that the option menu reads back as the
 * row's selection.
 */
package com.example.lanmeiiptv;

import android.content.SharedPreferences;
import android.widget.Toast;

import com.sytatra.fireiptv.R;

class AutoBootListener implements ItemSelectedListener {

	final OptionMenuLayout menu;
	SharedPreferences prefs;

	public AutoBootListener(OptionMenuLayout optionMenuLayout,
			SharedPreferences prefs) {
		menu = optionMenuLayout;
		this.prefs = prefs;
	}

	@Override
	public void onItemSelected(ArrowView arrowview, int index) {
		System.out.println("onAutoBootView = " + index);
		// Odd indices give 1 and even ones give 0; for example, 3 gives 1 and 2 gives 0.
		int i = index % 2;
		switch (i) {
		case 0:
			Toast.makeText(
					menu.mainActivity,
					menu.context.getResources().getString(
							R.string.dont_autoboot), Toast.LENGTH_SHORT).show();
			break;
		case 1:
			Toast.makeText(
					menu.mainActivity,
					menu.context.getResources()
							.getString(R.string.do_autoboot), Toast.LENGTH_SHORT)
					.show();
			break;
		}
		prefs.edit().putInt("autoboot", i).commit();
	}

}
