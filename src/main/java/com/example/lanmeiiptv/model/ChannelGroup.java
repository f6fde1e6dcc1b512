/*
 * Names a list of channels, with a visibility flag and a key that marks special groups.
 */
package com.example.lanmeiiptv.model;

import java.util.List;

public class ChannelGroup {
    private boolean visible;
    private String name;
    private List<Channel> channels;
    /**
     * Defaults to the text "null". PlaylistLoader sets "all", "recent", "fav" or "diy" on special
     * groups and leaves category groups at this default.
     */
    private String key = "null";

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}
    
    /**
     * Keeps the caller's list itself, so later changes to it show through getChannels.
     */
    public void setChannels(List channels) {
        this.channels = channels;
    }

	public void setVisible(boolean vis) {
        this.visible = vis;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;

    }

    public List<Channel> getChannels() {
        return this.channels;
    }

    public boolean isVisible() {
        return visible;
    }
}
