/*
 * Holds one channel's metadata, its zero-padded display number, a favourite flag and a position.
 * Its stream addresses sit in a UrlList that keeps a reference back to this channel.
 */
package com.example.lanmeiiptv.model;

public class Channel {
	public String tvId;
    public String channelName;
    public String logo;
    public String epg;
    public String pinyin;
    public String number;
    public UrlList urlList;
    public boolean favorite;
    /**
     * Channels built from the playlist get -1; the copies in the recent and favourite groups store
     * their source channel's number as an int.
     */
    public int position;
    /**
     * Leaves the url string null, so the UrlList has nothing to decode unless setParts is called.
     */
    public Channel() { this.urlList = new UrlList(this, null); }
    
    public Channel(String tvId, String channelName, String logo, String epg,String pinyin, String urls, String number , boolean isFav, int p) {     
    	this.tvId = tvId;
    	this.channelName = channelName;
    	this.logo = logo;
    	this.epg = epg;
    	this.pinyin = pinyin;
    	this.urlList = new UrlList(this, urls);
    	this.number = number;
    	this.favorite = isFav;
    	this.position = p;
    }
}
