/*
 * Opens the ranking screen by routing "/ranking" through RootActivity; when a ranking ID is given
 * it travels in the bundle under "EXTRA_RANKING_ID", and the no-argument form passes null so the
 * bundle stays empty.
 */
package com.melvodor.lobi.sdk.ranking;

import android.os.Bundle;

import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.activity.RootActivity;

/**
 * ランキング画面を表示するクラス
 */
public class LobiRanking {

    public static void presentRanking() {
        LobiCore.assertSetup();
        presentRanking(null);
    }

    /**
     * ランキング画面を開く
     * @param favoriteRankingId 表示するランキングのID
     */
    public static void presentRanking(String favoriteRankingId) {
        LobiCore.assertSetup();

        Bundle args = new Bundle();
        if (favoriteRankingId != null) {
            args.putString("EXTRA_RANKING_ID", favoriteRankingId);
        }
        RootActivity.startActivity("/ranking", args);
    }

}
