package com.example.lanmeiiptv;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The option menu's left/right selector: the selected item between two arrows. The left/right
 * keys and a tap on an arrow step through the items, wrapping at both ends.
 */
public class ArrowView extends LinearLayout implements View.OnClickListener {
	private List<String> items = new ArrayList<String>();
	private int selected = 0;
	private ItemSelectedListener listener;
	private TextView leftArrow;
	private TextView itemText;
	private TextView rightArrow;

	public ArrowView(Context context) {
		this(context, null);
	}

	public ArrowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		setFocusable(true);
		leftArrow = addText("<", 0);
		itemText = addText("", 1);
		rightArrow = addText(">", 0);
		leftArrow.setOnClickListener(this);
		rightArrow.setOnClickListener(this);
	}

	private TextView addText(String text, float weight) {
		TextView view = new TextView(getContext());
		view.setText(text);
		view.setGravity(Gravity.CENTER);
		// The arrows (weight 0) keep their text width; the item text (weight 1) gets zero width
		// and takes all the space left.
		addView(view, new LayoutParams(weight == 0 ? LayoutParams.WRAP_CONTENT : 0, LayoutParams.WRAP_CONTENT, weight));
		return view;
	}

	/**
	 * selected must be a valid index into items or get throws. The listener hears only steps, not
	 * this call.
	 */
	public void setItems(List<String> items, int selected) {
		this.items = items;
		this.selected = selected;
		itemText.setText(items.get(selected));
	}

	public void setOnItemSelectedListener(ItemSelectedListener listener) {
		this.listener = listener;
	}

	private void step(int delta) {
		// Adding size keeps the sum non-negative before the modulo, so stepping left from 0 wraps
		// to the last item: (0 - 1 + 5) % 5 = 4. An empty list divides by zero.
		selected = (selected + delta + items.size()) % items.size();
		itemText.setText(items.get(selected));
		if (listener != null) {
			listener.onItemSelected(this, selected);
		}
	}

	@Override
	public void onClick(View view) {
		// Any view other than the left arrow counts as the right arrow.
		step(view == leftArrow ? -1 : 1);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			step(-1);
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			step(1);
			return true;
		}
		// Keys other than left and right keep their default handling.
		return super.onKeyDown(keyCode, event);
	}

	// The focused selector is lit so that the D-pad user sees which row the keys change.
	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setBackgroundColor(focused ? 0x40FFFFFF : 0);
	}
}
