/*
 * Lets AppController.refresh be passed wherever a Runnable is expected.
 */
package com.dorsavo.common;

class RefreshRunnable implements Runnable {
    final AppController owner;
    RefreshRunnable(AppController owner){
        this.owner=owner;
    }
    public void run() {
        this.owner.refresh();
    }
}
