/*
 * Continues a click after the token refresh. A nonzero status goes straight to the caller's
 * callback and ends the flow. On status 0 it sends the click request, built from the common
 * parameters, AdRequestParams and any ad platform pair, and AdResponseHandler passes on the reply.
 */
package com.melvodor.lobi.ads;

import com.melvodor.lobi.libnakamap.datastore.AccountDatastore;
import com.melvodor.lobi.libnakamap.value.UserValue;
import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.state.InstallState;

import java.util.Map;

import org.json.JSONObject;

class AdCheckCallback implements LobiCoreAPI.APICallback {
    AdCheckCallback(TrackClickRunnable owner) {
        this.owner = owner;
    }

    public void onResult(int statusCode, JSONObject response) {
        if (statusCode != 0) {
            owner.callback.onResult(statusCode, response);
            return;
        }

        final UserValue user = AccountDatastore.getCurrentUser();
        final Map params = ApiRequest.commonParams();
        params.putAll(new AdRequestParams(this, user, InstallState.getInstance()));

        AdApiClient.addAdPlatformParams(params);

        ApiRequest.request(1, ApiUrls.getAdClickUrl(), params, new AdResponseHandler(this));
    }

    final TrackClickRunnable owner;
}
