/*
 * Cached row text views that GroupAdapter keeps in each row's tag.
 */
package com.example.lanmeiiptv;

import android.widget.TextView;

class ViewHolder {

	TextView channelText;
	TextView groupText;

}
