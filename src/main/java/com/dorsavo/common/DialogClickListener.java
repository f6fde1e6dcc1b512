/*
 * Forwards any dialog button click to the owning AppController's onDialogConfirmed, whichever
 * button fired it.
 */
package com.dorsavo.common;

import android.content.DialogInterface;

class DialogClickListener implements DialogInterface.OnClickListener {
    final AppController owner;
    DialogClickListener(AppController owner){
        this.owner=owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int id) {
        owner.onDialogConfirmed();
    }
}
