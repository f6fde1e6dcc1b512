package com.example.lanmeiiptv;

import android.view.View;

/**
 * Left-arrow click: steps back one group, wrapping from 0 to the last. If it lands on the
 * activity's custom group and that group is empty, it steps back once more. It then installs a
 * fresh adapter and updates groupSize and the title.
 */
class PrevClickListener implements View.OnClickListener {
	final ChannelPopupManager owner;
	PrevClickListener(ChannelPopupManager owner) { this.owner = owner; }
	
	public void onClick(View view){
		owner.currentIndex--;
		owner.lastSelected = -2;
		if(owner.currentIndex < 0){
			owner.currentIndex = owner.activity.channelGroups.size() - 1;
		}
		if(owner.activity.customIndex == owner.currentIndex && owner.activity.channelGroups.get(owner.currentIndex).getChannels().size() == 0){
			// There is no wrap here, so an empty custom group at index 0 stays selected.
			if(owner.currentIndex > 0){
				owner.currentIndex--;
			}
		}
		owner.groupList.setAdapter(new GroupAdapter(owner.activity,
		owner.activity.channelGroups.get(owner.currentIndex).getChannels(),owner.activity.channelGroups.get(owner.currentIndex).isVisible()));
		owner.groupSize = owner.activity.channelGroups.get(owner.currentIndex).getChannels().size();
		owner.groupNameText.setText(owner.activity.channelGroups.get(owner.currentIndex).getName());
	}
}
