/*
 * Runs one click-tracking attempt on the executor: it stops when ensureLoggedIn returns false, and
 * otherwise refreshes the token and continues in AdCheckCallback.
 */
package com.melvodor.lobi.ads;

import com.melvodor.lobi.sdk.LobiCoreAPI;

final class TrackClickRunnable implements Runnable {
    final LobiCoreAPI.APICallback callback;
    final String adId;

    TrackClickRunnable(LobiCoreAPI.APICallback callback, String adId) {
        this.callback = callback;
        this.adId = adId;
    }

    public void run() {
        if (!ApiRequest.ensureLoggedIn(this.callback)) {
            return;
        }
        AdApiClient.refreshIfLoggedIn(new AdCheckCallback(this));
    }
}
