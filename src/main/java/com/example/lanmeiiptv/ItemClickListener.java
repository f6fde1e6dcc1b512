/*
 * Handles a click in the channel list. If the clicked channel is not the one already playing, it
 * plays that channel's first URL. It also updates the activity's group, channel, number and source
 * index, sets the name label, and posts MESSAGE_SHOW_CHAN_NAME. Both popups are dismissed after
 * every click, whether or not the channel changed.
 */
package com.example.lanmeiiptv;

import android.view.View;
import android.widget.AdapterView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final ChannelPopupManager owner;
    ItemClickListener(ChannelPopupManager owner) { this.owner = owner; }
    
    public void onItemClick(AdapterView parent, View view,
            		int position, long id)
    {
      if (this.owner.activity.channelGroups.get(this.owner.currentIndex).getChannels() != null)
      {
        int i = this.owner.activity.channelGroups.get(this.owner.currentIndex).getChannels().size();
        // position % i keeps the index within the group, e.g. 10 channels and position 23 give
        // channel 3. Clicking the channel already playing in the active group only closes the
        // popups.
        if ((i > 0) && ((this.owner.currentIndex != this.owner.activity.groupIndex) || (position % i != this.owner.activity.channelIndex)) && (this.owner.activity.channelGroups.get(this.owner.currentIndex).getChannels().get(position % i) != null))
        {
          String str = this.owner.activity.channelGroups.get(this.owner.currentIndex).getChannels().get(position % i).pinyin;
          if (this.owner.activity.channelGroups.get(this.owner.currentIndex).isVisible())
          {
            str = this.owner.activity.channelGroups.get(this.owner.currentIndex).getChannels().get(position % i).urlList.getUrl(0);
            this.owner.activity.sourceIndex = 0;
            if (str == null)
            {
              str = this.owner.activity.channelGroups.get(this.owner.currentIndex).getChannels().get(position % i).urlList.getUrl(0);
              this.owner.activity.sourceIndex = 0;
            }
            if (str != null)
            {
              // The loader starts before channelIndex is set two lines below. It then waits a
              // second, by which time the value matches the item it compares against.
              this.owner.loadEpg(this.owner.currentIndex, position % i);
              this.owner.activity.setHttpUrl(str);
              this.owner.activity.groupIndex = this.owner.currentIndex;
              this.owner.activity.channelIndex = (position % i);
              // number must parse as an integer; otherwise parseInt throws and the remaining
              // steps, including closing the popups, are skipped.
              this.owner.activity.channelNumber = Integer.parseInt(this.owner.activity.channelGroups.get(this.owner.currentIndex).getChannels().get(position % i).number);
              // The label shows the channel name and "1/N", where N is the source count, matching
              // sourceIndex 0; e.g. a channel with 3 sources shows "    1/3" after its name.
              this.owner.activity.channelNameText.setText(this.owner.activity.channelGroups.get(this.owner.currentIndex).getChannels().get(position % i).channelName + "    1/" + this.owner.activity.channelGroups.get(this.owner.currentIndex).getChannels().get(position % i).urlList.size());
              this.owner.activity.sendMessage(MessageType.MESSAGE_SHOW_CHAN_NAME);
            }
          }
          else
          {
            // Channels in groups that are not visible switch playback the same way but never start
            // an EPG load.
            str = this.owner.activity.channelGroups.get(this.owner.currentIndex).getChannels().get(position % i).urlList.getUrl(0);
            if (str != null)
            {
              this.owner.activity.setHttpUrl(str);
              this.owner.activity.groupIndex = this.owner.currentIndex;
              this.owner.activity.channelIndex = (position % i);
              this.owner.activity.channelNumber = Integer.parseInt(this.owner.activity.channelGroups.get(this.owner.currentIndex).getChannels().get(position % i).number);
              this.owner.activity.sourceIndex = 0;
              this.owner.activity.channelNameText.setText(this.owner.activity.channelGroups.get(this.owner.currentIndex).getChannels().get(position % i).channelName + "    1/" + this.owner.activity.channelGroups.get(this.owner.currentIndex).getChannels().get(position % i).urlList.size());
              this.owner.activity.sendMessage(MessageType.MESSAGE_SHOW_CHAN_NAME);
            }
          }
        }
      }
      if (this.owner.groupPopup != null) {
        this.owner.groupPopup.dismiss();
      }
      if (this.owner.epgPopup != null)
        this.owner.epgPopup.dismiss();
    }
}
