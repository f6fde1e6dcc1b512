/*
 * Adapts ProvinceFetcher.fetchPage to Runnable so the page download can run on another thread.
 */
package com.dorsavo.common.province;

class FetchRunnable implements Runnable {
    final ProvinceFetcher fetcher;
    FetchRunnable(ProvinceFetcher fetcher){
        this.fetcher=fetcher;
    }

    @Override
    public void run() {
        fetcher.fetchPage();
    }
}
