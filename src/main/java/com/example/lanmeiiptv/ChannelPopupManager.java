/*
 * Manages two popups over the player: a channel list for one group, and a panel with the channel's
 * program guide (EPG). showGroupList creates the list popup on its first call and reuses it after
 * that. It moves to a group that has channels and attaches the arrow, touch, item-click and key
 * listeners. Those listeners read and change this object's package fields currentIndex,
 * lastSelected, autoSelect and groupSize directly. loadEpg starts a delayed background fetch; its
 * result comes back through the activity's MESSAGE_SHOW_EPG message and is meant for showEpgPopup.
 */
package com.example.lanmeiiptv;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorsavo.common.live.EpgFetcher;
import com.sytatra.fireiptv.MainActivity;
import com.sytatra.fireiptv.R;

import java.util.List;

public class ChannelPopupManager {
	MainActivity activity;
	ListView groupList;
	TextView groupNameText;
	int currentIndex;
	private View groupView;
	private View epgView;
	private ImageView arrowLeft;
	private ImageView arrowRight;
	private TextView channelNumText;
	private TextView channelNameText;
	private TextView channelTimeText;
	private TextView preChannelText;
	private TextView nextChannelText;
	private final int visibleItemCount = 25;
	PopupWindow groupPopup = null;
	private int screenWidth = 0;
	private int screenHeight = 0;
	private GroupAdapter adapter = null;
	EpgFetcher epgFetcher = null;
	/**
	 * Cache key for epgItems: the loader thread fetches again only when the group/item pair
	 * differs from these, and -1 means nothing has been fetched yet.
	 */
	int lastGroup = -1;
	int lastItem = -1;
	List epgItems;
	int groupSize = 0;
	private View anchorView = null;
	boolean autoSelect = false;
	/**
	 * -2 is a reset marker written whenever the group changes, so it cannot equal any selected row
	 * id on the next up/down key press.
	 */
	int lastSelected = 0;
	private long lastUpdate = 0;
	
	/**
	 * Puts the current group's channels into the existing adapter and reattaches it; when
	 * autoSelect is false (left/right keys set it so), the list also jumps back to the first row.
	 */
	final void refreshGroupList(){
		adapter.setItems(activity.channelGroups.get(currentIndex).getChannels(),activity.channelGroups.get(currentIndex).isVisible());
		adapter.notifyDataSetChanged();
		groupList.setAdapter(adapter);
		if (!autoSelect)
			groupList.setSelection(0);
	}

	private EpgLoaderThread epgLoader = null;

	/**
	 * Interrupting the previous loader ends it during its one-second sleep, so quick channel
	 * hopping leads to at most one fetch for the channel where the user stops.
	 */
	public void loadEpg(int groupIndex,int itemIndex) {
		if (epgLoader != null)
			epgLoader.interrupt();
		epgLoader = new EpgLoaderThread(this, groupIndex, itemIndex);
		epgLoader.start();

	}

	PopupWindow epgPopup = null;

	public ChannelPopupManager(MainActivity activity, int sWidth, int sHeight) {
		screenWidth = sWidth;
		screenHeight = sHeight;
		this.activity = activity;
		epgFetcher = EpgFetcher.getInstance();
	}

	private  List pendingItems = null;

	/**
	 * channelGroups must be non-empty, because every path below calls get(currentIndex).
	 * groupIndex may be out of range, and the loop wraps it. Example: groupIndex 3 with group 3
	 * empty and group 2 filled ends with currentIndex 2 and channelIndex reset to 0.
	 */
	public void showGroupList(View anchor, int groupIndex,
			int channelIndex) {
		currentIndex = groupIndex;
		anchorView = anchor;
		lastSelected = -2;
		autoSelect = true;
		if (groupPopup == null) {

			LayoutInflater inflater = (LayoutInflater) activity
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			groupView = inflater.inflate(R.layout.group_list, null);
			groupList = (ListView) groupView.findViewById(R.id.lvGroup);
			groupNameText = (TextView) groupView.findViewById(R.id.textview);
			arrowLeft = (ImageView) groupView.findViewById(R.id.arrow_left);
			arrowRight = (ImageView) groupView.findViewById(R.id.arrow_right);
			arrowLeft.setOnClickListener(new PrevClickListener(this));
			arrowRight.setOnClickListener(new NextClickListener(this));
			// About a third of the screen wide and nearly full height; at 1920 pixels wide this is
			// (int) 621.6 = 621.
			groupPopup = new PopupWindow(groupView, (int) (0.32375 * screenWidth),
					screenHeight - 10);
			groupPopup.setAnimationStyle(R.style.chanListAnim);
		}

		// Walk backwards (wrapping around) until a group with channels is found
		for (int i = 0; i < activity.channelGroups.size(); ++i) {
			
			// Wrapping happens at the top of each pass, so an out-of-range starting index is
			// corrected before its first get, in either direction.
			if (currentIndex < 0) {
				currentIndex = activity.channelGroups.size() - 1;
			}else if(currentIndex >= activity.channelGroups.size()){
				currentIndex = 0;
			}
			
			if (activity.channelGroups.get(currentIndex).getChannels().size() > 0){
				break;
			}
			
			currentIndex--;
			channelIndex = 0;
		}
		// With every group empty the walk can step past the first one.
		if (currentIndex < 0) {
			currentIndex = activity.channelGroups.size() - 1;
		}

		adapter = new GroupAdapter(activity,
				activity.channelGroups.get(currentIndex).getChannels(),
				activity.channelGroups.get(currentIndex).isVisible());

		groupSize = activity.channelGroups.get(currentIndex).getChannels().size();
		groupList.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		groupPopup.setFocusable(true);
		// A channelIndex past the end of the group leaves the list at its default selection.
		if(channelIndex < activity.channelGroups.get(currentIndex).getChannels().size()){
			groupList.setSelection(channelIndex);
		}

		groupPopup.setOutsideTouchable(true);
		groupPopup.showAsDropDown(anchor, 2, 5);
		groupPopup.getContentView().setOnTouchListener(
				new DismissTouchListener(this));
		if (activity.channelGroups.get(currentIndex).getName() != null) {
			groupNameText.setText(activity.channelGroups.get(currentIndex).getName());
		}
		groupList.setOnItemClickListener(new ItemClickListener(this));
		groupList.setOnKeyListener(new KeyNavListener(this));
		// Every show restarts the activity's auto-hide timer for the list.
		activity.scheduleHideChannelList();
	}

	/**
	 * items are read by position: number, name, current program, next program, as built by
	 * EpgLoaderThread. A shorter list leaves the remaining fields with their previous text.
	 * Example at 1920x1080: the panel is 1440x291, shifted 240 pixels right and 789 down from the
	 * anchor.
	 */
	public void showEpgPopup(View anchor, List items) {
		int i = (int) (0.75D * screenWidth);
		int j = (int) (0.27D * screenHeight);
		if (this.epgPopup == null) {
			LayoutInflater inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			this.epgView = inflater.inflate(R.layout.epg_show, null);
			this.channelNumText = ((TextView) this.epgView.findViewById(R.id.channelnum));
			this.channelNameText = ((TextView) this.epgView.findViewById(R.id.channelname));
			this.channelTimeText = ((TextView) this.epgView.findViewById(R.id.channeltime));
			this.preChannelText = ((TextView) this.epgView.findViewById(R.id.prechannel));
			this.nextChannelText = ((TextView) this.epgView.findViewById(R.id.nextchannel));
			this.epgPopup = new PopupWindow(this.epgView, i, j);
			this.epgPopup.setAnimationStyle(R.style.epgAnim);
		}
		if (items != null){
			if (items.size() > 0) {
				this.channelNumText.setText((CharSequence) items.get(0));
			}
			if (items.size() > 1) {
				this.channelNameText.setText((CharSequence) items.get(1));
			}
			if (items.size() > 2) {
				this.preChannelText.setText((CharSequence) items.get(2));
			}
			if (items.size() > 3) {
				this.nextChannelText.setText((CharSequence) items.get(3));
			}
		}
		// The popup is not shown while the activity is exiting, and any exception from showing it
		// is swallowed.
		try{
			if(!activity.exiting){
				this.epgPopup.showAsDropDown(anchor, (this.screenWidth - i) / 2, this.screenHeight - j );
			}
		}catch(Exception e){
		}
		// The hide timer is scheduled even when the popup was not shown.
		this.activity.scheduleHideEpg();
	}

	public boolean isGroupShowing() {
		return this.groupPopup != null ? this.groupPopup.isShowing() : false;
	}

	public void hideGroupPopup() {
		if ((this.groupPopup != null) && (this.groupPopup.isShowing()))
			this.groupPopup.dismiss();
	}

	public boolean isEpgShowing() {
		return (this.epgPopup != null) && (this.epgPopup.isShowing());
	}

	/**
	 * Behaves the same as hideGroupPopup.
	 */
	public void closeGroupPopup() {
		if ((this.groupPopup != null) && (this.groupPopup.isShowing()))
			this.groupPopup.dismiss();
	}

	public void hideEpgPopup() {
		if ((this.epgPopup != null) && (this.epgPopup.isShowing()))
			this.epgPopup.dismiss();
	}
	
}
