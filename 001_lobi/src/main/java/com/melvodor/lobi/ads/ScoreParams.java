/*
 * Holds the signed fields of a score post as map entries, ready for putAll into the common params.
 * Four parent steps (ScoreSubmitCallback, NonceCallback, ScoreCallback, ScoreRunnable) reach score
 * and rankingKey.
 */
package com.melvodor.lobi.ads;

import com.melvodor.lobi.signing.RequestSigner;
import com.melvodor.lobi.state.AdPlatformInfo;
import com.melvodor.lobi.libnakamap.value.UserValue;

import java.util.HashMap;

@SuppressWarnings("unchecked")
class ScoreParams extends HashMap {

    final ScoreSubmitCallback parent;
    final UserValue user;
    final String date;

    ScoreParams(ScoreSubmitCallback parent, UserValue user, String date) {
        this.parent = parent;
        this.user = user;
        this.date = date;
        put("token", user.getToken());
        put("score", String.valueOf(parent.parent.parent.parent.score));
        put("version", AdPlatformInfo.getAppVersion());
        put("key", parent.nonce);
        put("date", date);
        // The hash covers token, rankingKey, score, date, version and nonce in that order;
        // rankingKey is signed but is not a field, since it goes to getRankingScoreUrl.
        put("hash", RequestSigner.signParams(
                    user.getToken(),
                    parent.parent.parent.parent.rankingKey,
                    String.valueOf(parent.parent.parent.parent.score),
                    date,
                    AdPlatformInfo.getAppVersion(),
                    parent.nonce
                    ));
    }
}
