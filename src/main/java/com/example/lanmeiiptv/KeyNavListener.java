package com.example.lanmeiiptv;

import android.view.KeyEvent;
import android.view.View;

/**
 * Remote-key handling for the channel list. Left and right move to the previous or next group that
 * has channels, wrapping around; up and down wrap the selection at either end; back closes both
 * popups. Every key-down also hides the EPG panel and restarts the list's auto-hide timer.
 */
class KeyNavListener implements View.OnKeyListener {
    final ChannelPopupManager owner;
    KeyNavListener(ChannelPopupManager owner) { this.owner = owner; }
    
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
          if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT){
                owner.lastSelected = -2;
            	// The loop runs at most once per group. Example with groups 0 to 4, standing on 1,
            	// and group 0 empty: the index steps to 0, then wraps to 4.
            	for (int i = 0; i < owner.activity.channelGroups.size(); ++i) {
            		--owner.currentIndex;
            		if (owner.currentIndex < 0) {
            			owner.currentIndex = owner.activity.channelGroups.size() - 1;
            		}
            		if (owner.activity.channelGroups.get(owner.currentIndex).getChannels().size() > 0)
            			break;
            	}
            	// With autoSelect false, refreshGroupList resets the new group's list to its first
            	// row.
            	owner.autoSelect = false;
            	owner.refreshGroupList();
            	owner.groupSize = owner.activity.channelGroups.get(owner.currentIndex).getChannels().size();
            	owner.groupNameText.setText(owner.activity.channelGroups.get(owner.currentIndex).getName());
            }else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT){
            	owner.lastSelected = -2;
            	for (int i = 0; i < owner.activity.channelGroups.size(); ++i) {
            		++owner.currentIndex;
            		if (owner.currentIndex >= owner.activity.channelGroups.size()) {
            			owner.currentIndex = 0;
            		}
            		if (owner.activity.channelGroups.get(owner.currentIndex).getChannels().size() > 0)
            			break;
            	}
            	owner.autoSelect = false;
            	owner.refreshGroupList();
            	owner.groupSize = owner.activity.channelGroups.get(owner.currentIndex).getChannels().size();
            	owner.groupNameText.setText(owner.activity.channelGroups.get(owner.currentIndex).getName());
            }else if(keyCode==KeyEvent.KEYCODE_DPAD_DOWN){
        	int i=(int) owner.groupList.getSelectedItemId();
        	// On the last row, down wraps to the first.
        	if (i == owner.groupSize - 1)
     		   owner.groupList.setSelection(0);
	       	else if (i >= 0) {
	       		// The manual step happens only when the selection still equals the one seen on the
	       		// previous press, so a press the ListView already handled is not doubled. The -2
	       		// reset never matches, so the first press after a group change is left to the
	       		// list.
	       		if (owner.lastSelected == i){
	       			owner.groupList.setSelection(++i);
	       		}
	       		owner.lastSelected = i;
	       		
	       	}
            }else if(keyCode== KeyEvent.KEYCODE_DPAD_UP){
		        int i = (int)owner.groupList.getSelectedItemId();
		        System.out.println(owner.groupList.getSelectedItemPosition());
		        // On the first row, up wraps to the last.
		        if (i == 0)
		          owner.groupList.setSelection(owner.groupSize - 1);
		        else if (i >= 0) {
		          if (owner.lastSelected == i)
		            owner.groupList.setSelection(--i);
		          owner.lastSelected = i;
		        }
          	}else if(keyCode== KeyEvent.KEYCODE_BACK){
          		if((owner.epgPopup!=null)&&( owner.epgPopup.isShowing()))
          			owner.epgPopup.dismiss();
          		if((owner.groupPopup!=null)&&( owner.groupPopup.isShowing()))
          			owner.groupPopup.dismiss();
          	}
        	
        	if(( owner.epgPopup!=null)&&( owner.epgPopup.isShowing()))
  	        	owner.epgPopup.dismiss();
        	owner.activity.scheduleHideChannelList();
      	}else if(event.getAction() == KeyEvent.ACTION_UP){
          }
		// Returning false lets the ListView and activity still handle every key.
		return false;
	}
}
