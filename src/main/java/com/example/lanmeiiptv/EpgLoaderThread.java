/*
 * Background worker started by loadEpg. It sleeps one second, then checks that the activity is
 * still on the requested channel and that the group is visible. It fetches that channel's program
 * list only if the group/item pair changed, and caches the result on the owner. It then builds a
 * four-entry list (number, name, current, next) and posts it to the activity as MESSAGE_SHOW_EPG.
 */
package com.example.lanmeiiptv;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

class EpgLoaderThread extends Thread {
    final ChannelPopupManager owner;
    private int groupIndex;
    private int itemIndex;
    
    public EpgLoaderThread(ChannelPopupManager owner, int groupIndex, int itemIndex)
    {
      this.owner = owner;

      this.groupIndex = groupIndex;
      this.itemIndex = itemIndex;
    }

    @Override
    public synchronized void run()
    {
      try
      {
        // The delay lets a newer loadEpg interrupt this one first; an interrupt here ends the
        // thread without fetching.
        Thread.sleep(1000);
      }
      catch (InterruptedException e)
      {
        return;
      }
      // The mismatch is only logged here; the condition below is what actually skips the work.
      if (this.owner.activity.channelIndex != this.itemIndex)
      {
        Log.v("epg", "ignore tepy " + this.groupIndex + "item " + this.itemIndex + "channelitem " + this.owner.activity.channelIndex);
      }
      try
      {
        // All of these must hold: the channel is still current, the group index is in range, the
        // group is visible, the item index is in range, and the channel has a non-null epg id. If
        // any fails, nothing is posted.
        if ((this.owner.activity.channelIndex == this.itemIndex) && (this.groupIndex < this.owner.activity.channelGroups.size()) && (this.owner.activity.channelGroups.get(this.groupIndex).isVisible()) && (this.itemIndex < this.owner.activity.channelGroups.get(this.groupIndex).getChannels().size()) && (this.owner.activity.channelGroups.get(this.groupIndex).getChannels().get(this.itemIndex).epg != null))
        {
          // Showing the same channel again reuses owner.epgItems instead of fetching.
          if ((this.groupIndex != this.owner.lastGroup) || (this.itemIndex != this.owner.lastItem))
          {
            this.owner.epgItems = this.owner.epgFetcher.listPrograms(this.owner.activity.channelGroups.get(this.groupIndex).getChannels().get(this.itemIndex).epg);
            this.owner.lastGroup = this.groupIndex;
            this.owner.lastItem = this.itemIndex;
          }
          if ((this.owner.epgItems != null) && (this.groupIndex < this.owner.activity.channelGroups.size()) && (this.itemIndex < this.owner.activity.channelGroups.get(this.groupIndex).getChannels().size()))
          {
            List epgShowList = new ArrayList();
            epgShowList.add(this.owner.activity.channelGroups.get(this.groupIndex).getChannels().get(this.itemIndex).number);
            epgShowList.add(this.owner.activity.channelGroups.get(this.groupIndex).getChannels().get(this.itemIndex).channelName);
            // Two or more programs fill both lines; one program fills the current line and puts
            // placeholder text on the next; none puts placeholders on both.
            if (this.owner.epgItems.size() >= 2)
            {
              epgShowList.add("当前节目:   " + this.owner.epgItems.get(0));
              epgShowList.add("下个节目:   " + this.owner.epgItems.get(1));
            }
            else if (this.owner.epgItems.size() == 1)
            {
              epgShowList.add("当前节目:   " + this.owner.epgItems.get(0));
              epgShowList.add("下个节目:   未获取,以节目播出为准");
            }
            else
            {
              epgShowList.add("当前节目:   未获取,以节目播出为准");
              epgShowList.add("下个节目:   未获取,以节目播出为准");
            }
            // Checked once more before posting: an interrupt or a channel change during the fetch
            // suppresses the message.
            if (isInterrupted())
              Log.v("epg", "epg Interrupted ");
            else if (this.owner.activity.channelIndex == this.itemIndex)
              this.owner.activity.sendMessage(MessageType.MESSAGE_SHOW_EPG, epgShowList);
          }
        }
      }
      catch (Exception e) { e.printStackTrace(); }
      return;
    }
  }
