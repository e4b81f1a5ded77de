/*
 * Starts a score post on a pool thread: it checks the login, then calls
 * AdApiClient.refreshIfLoggedIn with a ScoreCallback; later steps read score and rankingKey
 * through their parent chains.
 */
package com.melvodor.lobi.ads;

import com.melvodor.lobi.sdk.LobiCoreAPI;

final class ScoreRunnable implements Runnable {

    final LobiCoreAPI.APICallback callback;
    final long score;
    final String rankingKey;

    ScoreRunnable(LobiCoreAPI.APICallback callback, long score, String rankingKey) {
        this.callback = callback;
        this.score = score;
        this.rankingKey = rankingKey;
    }

    @Override
    public void run() {
        if (!ApiRequest.ensureLoggedIn(callback)) {
            return;
        }

        AdApiClient.refreshIfLoggedIn(new ScoreCallback(this));
    }
}
