/*
 * Toggles the current channel's favorite state when the favorite icon is clicked. It keeps four
 * things in step: the channel's flag, the icon, the shared favorites set keyed by pinyin, and the
 * favorites group, whose entries are copies of channels. Channel numbers run on across groups, so
 * adding or removing a copy shifts every group after the favorites group through renumberChannels.
 * When the click comes from inside the favorites group, the copy's position is resolved back to
 * its source channel, which becomes the activity's current channel.
 */
package com.example.lanmeiiptv;

import android.view.View;

import com.example.lanmeiiptv.model.Channel;
import com.sytatra.fireiptv.MainActivity;
import com.sytatra.fireiptv.R;

class FavoriteClickListener implements View.OnClickListener {

	final OptionMenuLayout menu;

	FavoriteClickListener(OptionMenuLayout optionmenulayout) {
		super();
		menu = optionmenulayout;
	}

	@Override
	public void onClick(View view) {
		if (menu.mainActivity.channelGroups.get(menu.mainActivity.groupIndex).isVisible()) {

			// pinyin is the key used both in the favorites set and to find the copy inside the
			// favorites group.
			String pinyin = menu.mainActivity.channelGroups.get(menu.mainActivity.groupIndex).getChannels().get(menu.mainActivity.channelIndex).pinyin;

			if (menu.mainActivity.channelGroups.get(menu.mainActivity.groupIndex).getChannels().get(menu.mainActivity.channelIndex).favorite == true) {
				menu.favView.setImageResource(R.drawable.icon_unfav);

				// Outside the favorites group, the current channel is the source itself, so only
				// its flag needs clearing.
				if (menu.mainActivity.groupIndex != menu.mainActivity.favoriteIndex) {
					menu.mainActivity.channelGroups.get(menu.mainActivity.groupIndex).getChannels().get(menu.mainActivity.channelIndex).favorite = false;
				} else {					
					// Inside the favorites group, the current channel is a copy; a position of -1
					// leaves the source untouched.
					if (menu.mainActivity.channelGroups.get(menu.mainActivity.groupIndex).getChannels().get(menu.mainActivity.channelIndex).position != -1) {
						// resolveIndex returns the index and leaves the group in menu.groupIndex,
						// so both are read together on the next lines.
						int index = menu.resolveIndex(menu.mainActivity.channelGroups.get(menu.mainActivity.groupIndex).getChannels().get(menu.mainActivity.channelIndex).position);
						menu.mainActivity.channelGroups.get(menu.groupIndex).getChannels().get(index).favorite = false;
						// The selection moves to the source channel because the copy under the
						// cursor is about to be deleted.
						menu.mainActivity.groupIndex = menu.groupIndex;
						menu.mainActivity.channelIndex = index;
						menu.mainActivity.channelNumber = Integer.parseInt(menu.mainActivity.channelGroups.get(menu.groupIndex).getChannels().get(index).number);
					}
				}

				MainActivity.favorites.remove(pinyin);

				// favoriteIndex can point past the last group, in which case there is no copy to
				// remove.
				if (menu.mainActivity.favoriteIndex < menu.mainActivity.channelGroups.size()) {
					for (int i = 0; i < menu.mainActivity.channelGroups.get(menu.mainActivity.favoriteIndex).getChannels().size(); i++) {
						if (menu.mainActivity.channelGroups.get(menu.mainActivity.favoriteIndex).getChannels().get(i).pinyin.equals(pinyin)) {
							menu.mainActivity.channelGroups.get(menu.mainActivity.favoriteIndex).getChannels().remove(i);
							// Entries after the removed copy move up one slot, so each number
							// drops by one and is padded to three digits: 012 becomes 011, and 100
							// becomes 099.
							for (int j = i; j < menu.mainActivity.channelGroups.get(menu.mainActivity.favoriteIndex).getChannels().size(); j++) {

								int temp = Integer.parseInt(menu.mainActivity.channelGroups.get(menu.mainActivity.favoriteIndex).getChannels().get(j).number);
								temp--;
								if (temp < 10) {
									menu.mainActivity.channelGroups.get(menu.mainActivity.favoriteIndex).getChannels().get(j).number = "00" + temp;
								} else if (temp < 100) {
									menu.mainActivity.channelGroups.get(menu.mainActivity.favoriteIndex).getChannels().get(j).number = "0" + temp;
								} else {
									menu.mainActivity.channelGroups.get(menu.mainActivity.favoriteIndex).getChannels().get(j).number = "" + temp;
								}
							}
							break;
						}
					}
				}

				// Groups after favorites lose one number each, because the favorites group shrank
				// by one.
				menu.renumberChannels(1);

			} else {
				menu.favView.setImageResource(R.drawable.icon_faved);
				menu.mainActivity.channelGroups.get(menu.mainActivity.groupIndex).getChannels().get(menu.mainActivity.channelIndex).favorite = true;

				MainActivity.favorites.add(pinyin);

				// The new copy is numbered one past the last favorite. If favorites is empty, it
				// is numbered one past the last channel of the nearest earlier non-empty group, or
				// 1 if no such group exists.
				int lastNumber = 0;
				if (menu.mainActivity.channelGroups.get(menu.mainActivity.favoriteIndex).getChannels().size() == 0) {
					int groupIndex = menu.mainActivity.favoriteIndex - 1;
					int size = menu.mainActivity.channelGroups.get(groupIndex).getChannels().size();
					int i = 0;
					// Walks backwards over empty groups. i caps the steps at the group count, and
					// a negative index ends the search.
					while (i < menu.mainActivity.channelGroups.size() && size <= 0) {
						groupIndex -= 1;
						if (groupIndex >= 0) {
							size = menu.mainActivity.channelGroups.get(groupIndex).getChannels().size();
							i++;
						} else {
							break;
						}
					}
					// lastNumber stays 0 when the walk ran past group 0.
					if (groupIndex >= 0) {
						lastNumber = Integer.parseInt(menu.mainActivity.channelGroups.get(groupIndex).getChannels().get(size - 1).number);
					}

				} else {
					lastNumber = Integer.parseInt(menu.mainActivity.channelGroups.get(menu.mainActivity.favoriteIndex).getChannels().get(menu.mainActivity.channelGroups.get(menu.mainActivity.favoriteIndex).getChannels().size() - 1).number);
				}
				lastNumber++;
				// The copy takes the source's fields, stores lastNumber as a plain unpadded
				// string, and receives the source's current number as its last argument.
				menu.mainActivity.channelGroups.get(menu.mainActivity.favoriteIndex).getChannels().add(new Channel(
						menu.mainActivity.channelGroups.get(menu.mainActivity.groupIndex).getChannels().get(menu.mainActivity.channelIndex).tvId,
						menu.mainActivity.channelGroups.get(menu.mainActivity.groupIndex).getChannels().get(menu.mainActivity.channelIndex).channelName,
						menu.mainActivity.channelGroups.get(menu.mainActivity.groupIndex).getChannels().get(menu.mainActivity.channelIndex).logo,
						menu.mainActivity.channelGroups.get(menu.mainActivity.groupIndex).getChannels().get(menu.mainActivity.channelIndex).epg,
						menu.mainActivity.channelGroups.get(menu.mainActivity.groupIndex).getChannels().get(menu.mainActivity.channelIndex).pinyin,
						menu.mainActivity.channelGroups.get(menu.mainActivity.groupIndex).getChannels().get(menu.mainActivity.channelIndex).urlList.urls,
						lastNumber + "", true, Integer.parseInt(menu.mainActivity.channelGroups.get(menu.mainActivity.groupIndex).getChannels().get(menu.mainActivity.channelIndex).number)));

				// Every group after favorites gains one number to make room for the new copy.
				menu.renumberChannels(0);

			}
		}

	}
}
