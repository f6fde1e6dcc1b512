package com.sytatra.fireiptv;

import android.view.View;

/**
 * Buttons of the exit popup: the positive one leaves the app, the negative one closes the popup.
 */
class PromptClickListener implements View.OnClickListener {
    final MainActivity activity;

    PromptClickListener(MainActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onClick(View v) {
        // Buttons are told apart by id; a click from any other view does nothing.
        if (v.getId() == R.id.btn_prompt_positive) {
            activity.finish();
        } else if (v.getId() == R.id.btn_prompt_negative) {
            activity.exitPopup.dismiss();
        }
    }
}
