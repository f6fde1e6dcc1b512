package com.sytatra.fireiptv;

import com.dorsavo.common.live.ReadyListener;
import com.example.lanmeiiptv.MessageType;

/**
 * Forwards the Lua ready callback as MESSAGE_LUA_READY, which is one of the two conditions for
 * starting live.
 */
class LuaReadyListener implements ReadyListener {
    final MainActivity activity;

    LuaReadyListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onLuaReady() {
        activity.sendMessage(MessageType.MESSAGE_LUA_READY);

    }
}
