/*
 * Sends the stored token to the nonce URL by GET. The token travels in the query string from
 * QueryUtil.buildQuery, because request sends params only for POST; the map passed alongside is
 * not sent.
 */
package com.melvodor.lobi.ads;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.LobiCoreAPI;

import java.util.Map;

final class TokenInfoRunnable implements Runnable {

    final LobiCoreAPI.APICallback callback;

    TokenInfoRunnable(LobiCoreAPI.APICallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // A current user is required here; in a score post ensureLoggedIn has already checked it.
        final UserValue user = AccountDatastore.getCurrentUser();
        Map params = ApiRequest.commonParams();
        params.putAll(new TokenOnlyParams(this, user));
        ApiRequest.request(0, ApiUrls.getNonceUrl() + "?" + QueryUtil.buildQuery(params), params, new TokenInfoCallback(this));
    }

}
