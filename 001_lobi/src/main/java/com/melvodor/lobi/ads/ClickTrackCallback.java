/*
 * Second step of a ranking fetch: a nonzero status is passed to the owning RankingRunnable's
 * callback and stops there. Status 0 builds the common parameters plus TrackingParams and requests
 * the ranking URL for the owner's ranking key, and TrackingResponseHandler passes on the reply.
 */
package com.melvodor.lobi.ads;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.LobiCoreAPI;

import java.util.Map;

import org.json.JSONObject;

class ClickTrackCallback implements LobiCoreAPI.APICallback {
    ClickTrackCallback(RankingRunnable owner) {
        this.owner = owner;
    }

    public void onResult(int statusCode, JSONObject response)
    {
        if (statusCode != 0) {
            this.owner.callback.onResult(statusCode, response);
            return;
        }

        final UserValue user = AccountDatastore.getCurrentUser();
        final Map params = ApiRequest.commonParams();
        params.putAll(new TrackingParams(this, user));

        ApiRequest.request(0, ApiUrls.getRankingUrl(this.owner.rankingKey) + "?" + 
                QueryUtil.buildQuery(params), params, new TrackingResponseHandler(this));
    }

    final RankingRunnable owner;
}
