// Stands in for com.letv.smartControl.ui.UpnpSearchActivity (LeTV's native link signing, not
// served by any registry): getURLFromLinkShell hands the URL back unsigned.
package com.letv.smartControl.ui;

public class UpnpSearchActivity {

	public String getURLFromLinkShell(String url) {
		return url;
	}
}
