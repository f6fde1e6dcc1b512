/*
 * Callback fired when an ArrowView's selection changes to the given index.
 */
package com.example.lanmeiiptv;

public interface ItemSelectedListener {
	void onItemSelected(ArrowView view, int index);
}
