package com.sytatra.fireiptv;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.example.lanmeiiptv.MessageType;

import java.util.List;

//消息处理
class MessageHandler extends Handler {
    final MainActivity activity;

    MessageHandler(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        // Only messages with what == 0 are handled, and any other value is ignored.
        if(msg.what== 0) {
            // arg1 is an index into MessageType.values(), so reordering the enum constants changes
            // which case runs, and an out-of-range arg1 throws.
            final MessageType msgType = MessageType.values()[msg.arg1];
            Log.v("main", "got -> " + msgType.toString());

            switch (msgType) {
                case MESSAGE_LUA_READY:
                    // Each ready flag asks for MESSAGE_START_LIVE, so whichever of Lua and JSON
                    // becomes ready second is the one that actually starts live.
                    activity.luaReady = true;

                    activity.sendMessage(MessageType.MESSAGE_START_LIVE);
                    break;

                case MESSAGE_JSON_READY:
                    activity.jsonReady = true;

                    activity.sendMessage(MessageType.MESSAGE_START_LIVE);
                    break;

                case MESSAGE_START_LIVE:
                    // Live starts only once both sources are ready, and only if it has not started
                    // already.
                    if (activity.luaReady && activity.jsonReady && !activity.liveStarted) {
                        Log.v("main", "go go go");
                        activity.readDiyList();

                        // A pending channel is tried first, and if it plays, restoreLastChannel is
                        // skipped.
                        if (activity.gotoUrl != null
                                && activity.playByName(activity.gotoUrl)) {
                            break;
                        }
                        // liveStarted is checked again after the calls above, so restoreLastChannel
                        // runs at most once.
                        if(activity.liveStarted){
                            break;
                        }
                        activity.liveStarted = true;

                        activity.restoreLastChannel();
                    }
                    break;


                case MESSAGE_PLAY_1:      {
                    // msg.obj must be a Boolean here, because a null value throws when it is
                    // unboxed.
                    activity.notifyChannel = (Boolean) msg.obj;
                    activity.sendMessage(MessageType.MESSAGE_SHOW_CHAN_NAME);

                    // The previous parse thread is interrupted, and AddressParseThread checks for
                    // this so its stale address is never posted.
                    if (activity.addressThread != null) {
                        activity.addressThread.interrupt();
                    }
                    activity.addressThread = new AddressParseThread(activity);//耗时操作单独线程处理
                    activity.addressThread.start();
                    break;
                }

                case MESSAGE_PLAY_2: {
                    activity.playUrl((String) msg.obj);
                    break;
                }

                case MESSAGE_SHOW_EPG:
                    activity.popupManager.showEpgPopup(activity.anchorView, (List) msg.obj);
                    break;

                case MESSAGE_HIDE_EPG:
                    activity.popupManager.hideEpgPopup();
                    break;

                case MESSAGE_SHOW_CHAN_NAME:
                    // The popup is shown only when none exists, which avoids stacking duplicates.
                    if (activity.loadingDialog == null){
                        activity.showLoading((String) activity.channelNameText.getText());
                    }
                    break;

                case MESSAGE_HIDE_CHAN_NAME:
                    activity.updateChannelInfo();
                    // The popup reference is cleared so the next MESSAGE_SHOW_CHAN_NAME can create
                    // a new one.
                    if (activity.loadingDialog != null) {
                        activity.loadingDialog.cancel();
                        activity.loadingDialog = null;
                    }
                    break;


                case MESSAGE_SHOW_CHAN_ID:
                    if (activity.numberText.getVisibility() == View.GONE) {
                        activity.numberText.setVisibility(View.VISIBLE);
                    }
                    break;

                case MESSAGE_HIDE_CHAN_ID:
                    if (activity.numberText.getVisibility() == View.VISIBLE) {
                        activity.numberText.setVisibility(View.GONE);
                    }
                    break;
                case MESSAGE_PLAY_CHAN_BY_ID:
                    activity.playChannelNumber(activity.numberInput);
                    break;
                case MESSAGE_REGISTER_SOURCE:
                    activity.registerSource(activity.currentUrl);
                    break;
                case MESSAGE_HIDE_CHAN_LIST:
                    activity.popupManager.hideGroupPopup();
                    break;
                case MESSAGE_SHOW_CHAN_LIST:
                    // An empty or null channel list shows nothing.
                    if (activity.channelGroups != null
                            && activity.channelGroups.size() > 0) {
                        activity.popupManager.showGroupList(activity.anchorView, activity.groupIndex, activity.channelIndex);
                    }
                    break;
                case MESSAGE_PRESS_KEY_DOWN:
                    // 0 switches to the next channel down and 1 to the next one up, and the same
                    // codes are used for groups.
                    activity.switchChannel(0);
                    break;
                case MESSAGE_PRESS_KEY_UP:
                    activity.switchChannel(1);
                    break;
                case MESSAGE_PRESS_KEY_LEFT:
                    // The selection resets to the first entry whenever the group changes.
                    activity.switchCount = 0;
                    activity.switchSource(0);
                    break;
                case MESSAGE_PRESS_KEY_RIGHT:
                    activity.switchCount = 0;
                    activity.switchSource(1);
                    break;
                case MESSAGE_SHOW_FAVOR_LIST:
                    if (activity.channelGroups != null
                            && activity.channelGroups.size() > 0) {
                        activity.popupManager.showGroupList(activity.anchorView, activity.favoriteIndex, 0);
                    }
                    break;
                case MESSAGE_SHOW_LATTERLY_LIST:
                    if (activity.channelGroups != null
                            && activity.channelGroups.size() > 0) {
                        activity.popupManager.showGroupList(activity.anchorView, activity.recentIndex, 0);
                    }
                    break;
                case MESSAGE_DOWNLOAD_PROGRESS:
                    if (activity.progressText.getVisibility() == View.GONE) {
                        activity.progressText.setVisibility(View.VISIBLE);
                    }
                    // msg.obj is put into the text as it is, so 42 gives "下载中 42%".
                    activity.progressText.setText("下载中 "+msg.obj+"%");
                    // A complete download opens the update screen next, and its pause keeps the app.
                    activity.updatePending = (Integer) msg.obj == 100;
                    break;
                case MESSAGE_READ_DIY_LIST:
                    activity.readDiyList();
                    break;
            }
        }

    }
}
