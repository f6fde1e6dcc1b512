/*
 * Runs AppController.save with its current target, key and data and the literal "app".
 */
package com.dorsavo.common;

class SaveRunnable implements Runnable {
    final AppController owner;
    SaveRunnable(AppController owner){
        this.owner=owner;
    }
    public void run() {
        // Any exception from the getters or from save is swallowed, so run never throws.
        try {
            owner.save(owner.getSaveTarget(), owner.saveKey, "app", owner.getSaveData());
        } catch (Exception e) {
        }
    }
}
