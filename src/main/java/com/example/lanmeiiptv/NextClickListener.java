/*
 * Right-arrow click: advances to the next group with wraparound and resets lastSelected. If that
 * group is the activity's custom group and it is empty, it advances once more. It then installs a
 * fresh adapter and updates groupSize and the title. Other empty groups are not skipped.
 */
package com.example.lanmeiiptv;

import android.view.View;

class NextClickListener implements View.OnClickListener {
    final ChannelPopupManager owner;
    NextClickListener(ChannelPopupManager owner) { this.owner = owner; }
    
    public void onClick(View view){
		owner.currentIndex++;
		owner.lastSelected = -2;
		if(owner.currentIndex > owner.activity.channelGroups.size() - 1){
			owner.currentIndex = 0;
		}
		if(owner.activity.customIndex == owner.currentIndex && owner.activity.channelGroups.get(owner.currentIndex).getChannels().size() == 0){
			owner.currentIndex++;
			if(owner.currentIndex > owner.activity.channelGroups.size() - 1){
				owner.currentIndex = 0;
			}
		}
		owner.groupList.setAdapter(new GroupAdapter(owner.activity,
		owner.activity.channelGroups.get(owner.currentIndex).getChannels(),owner.activity.channelGroups.get(owner.currentIndex).isVisible()));
		owner.groupSize = owner.activity.channelGroups.get(owner.currentIndex).getChannels().size();
		owner.groupNameText.setText(owner.activity.channelGroups.get(owner.currentIndex).getName());
	}
}
