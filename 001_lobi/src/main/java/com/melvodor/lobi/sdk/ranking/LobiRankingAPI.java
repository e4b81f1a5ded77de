/*
 * Wraps the ranking web calls behind a setup check and a current-user check, then hands each
 * request to ApiRequest with the caller's callback. Range and CursorOrigin carry the string values
 * that identify a period and a starting point, and getRanking combines them with an offset and a
 * count to select a page of entries. The two getRankingList overloads differ only in whose scores
 * they ask for: the signed-in user, or the user named by uid.
 */
package com.melvodor.lobi.sdk.ranking;

import com.melvodor.lobi.ads.ApiRequest;
import com.melvodor.lobi.sdk.LobiCore;
import com.melvodor.lobi.sdk.LobiCoreAPI;

/**
 * ランキング機能の各種機能を提供するAPIクラス
 */
public class LobiRankingAPI {

    /**
     * ランキングのレンジ
     */
    public enum Range {

        /** 日毎のランキング */
        Today("today"),

        /** 週毎のランキング */
        Week("week"),

        /** 全期間のランキング */
        All("all"),

        /** 週毎のランキング（先週のもの） */
        LastWeek("last_week");

        /**
         * Wire string for this range. Declaration order also matters, because the Unity bridge
         * turns ints into ranges by ordinal: 0 Today, 1 Week, 2 All, 3 LastWeek.
         */
        private final String value;

        Range(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * 取得するランキングの開始位置
     */
    public enum CursorOrigin {

        /** 開始位置1位からのランキング */
        Top("top"),

        /** 自分の位置からのランキング */
        Self("self");

        /**
         * Wire string for this origin; the Unity bridge maps ints by ordinal, so 0 is Top and 1 is
         * Self.
         */
        private final String value;

        CursorOrigin(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /**
     * ランキングにスコアを送信するAPI
     * @param rankingId ランキングID
     * @param score スコア
     * @param callback APIのコールバック
     */
    public static void sendRanking(String rankingId, long score, final LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        // When this check returns true the method stops here and postScore is never called, so no
        // score is sent without a current user.
        if (LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback)) {
            return;
        }

        ApiRequest.postScore(rankingId, score, callback);
    }

    /**
     * ランキングのデータを取得するAPI
     * @param rankingId ランキングID
     * @param range ランキングのレンジ
     * @param cursorOrigin 取得するランキングデータのレンジ開始位置
     * @param rankCursor 取得するランキングデータの開始位置からのオフセット
     * @param rankLimit 取得するランキング数
     * @param callback APIのコールバック
     */
    public static void getRanking(final String rankingId, final Range range, final CursorOrigin cursorOrigin,
                                  final int rankCursor, final int rankLimit,
                                  final LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        if (LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback)) {
            return;
        }

        // rankCursor counts from the chosen origin; for example Top with cursor 0 and limit 10
        // asks for ranks 1 to 10, while Self starts from the user's own position.
        ApiRequest.getRanking(rankingId, range, cursorOrigin, rankCursor, rankLimit, callback);
    }

    /**
     * 各ランキングに対してログインユーザーのスコアとランクを取得するAPI
     * @param range ランキングのレンジ
     * @param callback APIのコールバック
     */
    public static void getRankingList(final Range range,
                                      final LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        if (LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback)) {
            return;
        }

        // Asks for the signed-in user's score and rank in every ranking for the given range.
        ApiRequest.getRankingForCurrentUser(range, callback);
    }

    /**
     * 各ランキングに対してログインユーザーのスコアとランクを取得するAPI
     * @param range ランキングのレンジ
     * @param uid アプリ毎のユーザーID
     * @param callback APIのコールバック
     */
    public static void getRankingList(Range range, String uid,
                                      final LobiCoreAPI.APICallback callback) {
        LobiCore.assertSetup();
        if (LobiCoreAPI.callbackErrorIfCurrentUserNotSet(callback)) {
            return;
        }

        // Same request as the overload above but for the user named by uid. The current-user check
        // still applies, so a uid alone is not enough to reach the server.
        ApiRequest.getRankingForUser(range, uid, callback);
    }

}
