/*
 * Background thread that waits, looks up the province once, and stores it in the given
 * preferences.
 */
package com.dorsavo.common.province;

import android.content.SharedPreferences;

class ProvinceSaver extends Thread{
    final ProvinceFetcher fetcher;
    final SharedPreferences preferences;
    ProvinceSaver(ProvinceFetcher fetcher,SharedPreferences preferences) {
        this.fetcher=fetcher;
        this.preferences=preferences;
    }
    public void run(){
        try{
            // Waits 15 seconds before the lookup, and an interrupt only ends the wait early.
            Thread.sleep(15000);
        }catch (InterruptedException e){

        }
        String province=fetcher.lookupProvince();
        // A failed lookup returns null and keeps the previously stored value.
        if(province!=null) {
            preferences.edit()
                    .putString("province", province)
                    .apply();
        }
    }
}
