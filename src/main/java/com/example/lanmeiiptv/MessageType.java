/*
 * Message kinds passed to the activity's sendMessage. The loading dialog's key handler sends the
 * show-list and key-press values, and the custom-list callback sends the read-list value.
 */
package com.example.lanmeiiptv;

public enum MessageType {

    MESSAGE_START_LIVE,
    MESSAGE_PLAY_1,
    MESSAGE_PLAY_2,

    MESSAGE_SHOW_EPG,
    MESSAGE_HIDE_EPG,
    MESSAGE_SHOW_CHAN_NAME,
    MESSAGE_HIDE_CHAN_NAME,
    MESSAGE_PLAY_CHAN_BY_ID,
    MESSAGE_SHOW_CHAN_ID,
    MESSAGE_HIDE_CHAN_ID,
    MESSAGE_HIDE_CHAN_LIST,
    MESSAGE_SHOW_CHAN_LIST,
    MESSAGE_PRESS_KEY_DOWN,
    MESSAGE_PRESS_KEY_UP,
    MESSAGE_PRESS_KEY_LEFT,
    MESSAGE_PRESS_KEY_RIGHT,
    MESSAGE_REGISTER_SOURCE,
    MESSAGE_SHOW_FAVOR_LIST,
    MESSAGE_SHOW_LATTERLY_LIST,
    MESSAGE_READ_DIY_LIST,
    MESSAGE_LUA_READY,
    MESSAGE_JSON_READY,
    MESSAGE_DOWNLOAD_PROGRESS
}
