/*
 * List adapter that shows Channel objects as rows of number and name, reusing row views through a
 * ViewHolder kept in each view's tag. Positions are taken modulo the item count, so positions past
 * the end wrap round to the start.
 */
package com.example.lanmeiiptv;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.lanmeiiptv.model.Channel;
import com.sytatra.fireiptv.MainActivity;
import com.sytatra.fireiptv.R;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

	/**
	 * count is a snapshot taken in the constructor and in setItems, while getCount reads the list
	 * size live. getItem and getView wrap positions by count.
	 */
	private int count = 0;
	private List items = null;
	private MainActivity activity;
	private boolean titled;

	public GroupAdapter(MainActivity mainactivity, List objects, boolean titled) {
		this.activity = mainactivity;
		items = objects;
		if (items != null) {
			count = items.size();
		}
		this.titled = titled;
	}

	public void setItems(List items, boolean titled) {
		this.items = items;
		if (this.items != null) {
			count = this.items.size();
		}
		this.titled = titled;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {		
		return items != null ? items.get(position % count) : null;
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View view, ViewGroup viewgroup) {
		ViewHolder viewholder;
		View menuView = view;
		if (menuView == null) {
			menuView = LayoutInflater.from(activity).inflate(R.layout.group_item_view, null);
			viewholder = new ViewHolder();
			menuView.setTag(viewholder);

			viewholder.channelText = (TextView) menuView.findViewById(R.id.channelItem);
			viewholder.groupText = (TextView) menuView.findViewById(R.id.groupItem);
		} else {
			viewholder = (ViewHolder) menuView.getTag();
		}

		// A negative position is replaced by count, which the modulo below turns into row 0.
		if (position < 0) {
			position = count;
		}

		viewholder.channelText.setTextColor(Color.WHITE);

		if (items != null) {
			viewholder.groupText.setTextColor(Color.WHITE);

			// A null name or number leaves the recycled row's old text in place. Example: with 5
			// items, position 7 shows item 2.
			if (((Channel) items.get(position % count)).channelName != null) {
				viewholder.groupText.setText(((Channel) items.get(position % count)).channelName);
			}
			if (((Channel) items.get(position % count)).number != null) {
				viewholder.channelText.setText(((Channel) items.get(position % count)).number);
			}
		}

		return menuView;

	}

}
