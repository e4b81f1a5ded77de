/*
 * Carries getRanking's arguments onto a pool thread. run stops when ensureLoggedIn reports a
 * missing token; otherwise it passes AdApiClient.refreshIfLoggedIn a ClickTrackCallback that holds
 * this runnable and can read its fields.
 */
package com.melvodor.lobi.ads;

import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.ranking.LobiRankingAPI;

final class RankingRunnable implements Runnable {

    final LobiCoreAPI.APICallback callback;
    final LobiRankingAPI.Range range;
    final LobiRankingAPI.CursorOrigin origin;
    /**
     * offset and limit are stored exactly as getRanking received them.
     */
    final int offset;
    final int limit;
    final String rankingKey;

    RankingRunnable(LobiCoreAPI.APICallback callback, LobiRankingAPI.Range range, LobiRankingAPI.CursorOrigin origin,
            int offset, int limit, String rankingKey) {
        this.callback = callback;
        this.range = range;
        this.origin = origin;
        this.offset = offset;
        this.limit = limit;
        this.rankingKey = rankingKey;
    }

    @Override
    public void run() {
        if (!ApiRequest.ensureLoggedIn(callback)) {
            return;
        }

        AdApiClient.refreshIfLoggedIn(new ClickTrackCallback(this));
    }
}
