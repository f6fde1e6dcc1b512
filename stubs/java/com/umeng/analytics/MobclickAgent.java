// Stands in for com.umeng.analytics.MobclickAgent (Umeng's analytics SDK, not served by any
// registry): the calls report usage to the analytics service, so here they do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onPause(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onKillProcess(Context context) {
	}
}
