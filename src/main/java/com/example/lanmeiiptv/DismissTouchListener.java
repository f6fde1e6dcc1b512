/*
 * Any touch on the channel list's content removes its focus and dismisses it, and returning true
 * consumes the touch.
 */
package com.example.lanmeiiptv;

import android.view.MotionEvent;
import android.view.View;

class DismissTouchListener implements View.OnTouchListener {
    final ChannelPopupManager owner;
    DismissTouchListener(ChannelPopupManager owner) { this.owner = owner; }
    
    public boolean onTouch(View view, MotionEvent event){
        this.owner.groupPopup.setFocusable(false);
        this.owner.groupPopup.dismiss();
        return true;
	}
}
