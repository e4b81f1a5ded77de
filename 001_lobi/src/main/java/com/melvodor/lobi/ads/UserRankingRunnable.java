/*
 * Runs getRankingForUser on a pool thread: the login check comes first, then
 * AdApiClient.refreshIfLoggedIn with a UserRankingCallback. userId may be null, which
 * getRankingForCurrentUser passes when no user is stored.
 */
package com.melvodor.lobi.ads;

import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.ranking.LobiRankingAPI;

final class UserRankingRunnable implements Runnable {

    final LobiCoreAPI.APICallback callback;
    final LobiRankingAPI.Range range;
    final String userId;

    UserRankingRunnable(LobiCoreAPI.APICallback callback, LobiRankingAPI.Range range, String userId) {
        this.callback = callback;
        this.range = range;
        this.userId = userId;
    }

    @Override
    public void run() {
        if (!ApiRequest.ensureLoggedIn(callback)) {
            return;
        }

        AdApiClient.refreshIfLoggedIn(new UserRankingCallback(this));
    }
}
