/*
 * Closes the given RemoteInstDialog on any click; RemoteInstDialog attaches it to its close
 * button.
 */
package com.example.lanmeiiptv.remote;

import android.view.View;

class DismissClickListener implements View.OnClickListener {
    final RemoteInstDialog dialog;

    DismissClickListener(RemoteInstDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        this.dialog.dismiss();
    }
}
