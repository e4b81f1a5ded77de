/*
 * Exposes the ranking features to Unity as static methods that take plain strings, ints and longs.
 * Apart from presentRanking, each method reports back by message. When result is nonzero it builds
 * an error message from UnityUtils; otherwise it builds a success message. In both cases the
 * message is tagged with the caller's requestId and sent to the named Unity object and method.
 * Every method calls UnityUtils.checkSetup first. Range and cursor-origin arguments arrive as
 * ordinals and are turned back into LobiRankingAPI enums by index.
 */
package com.melvodor.lobi.sdk.ranking.unity;

import com.melvodor.lobi.ads.ApiRequest;
import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.ranking.LobiRanking;
import com.melvodor.lobi.sdk.ranking.LobiRankingAPI;
import com.melvodor.lobi.sdk.utils.UnityUtils;

import org.json.JSONObject;

/**
 * Unity用のブリッジ
 */
public class LobiRankingBridge {

    /**
     * ランキング画面を開く
     */
    public static void presentRanking() {
        UnityUtils.checkSetup();
        LobiRanking.presentRanking();
    }

    /**
     * ランキングにスコアを送信するAPI
     * @param objectName 実行結果を送るUnityオブジェクト名
     * @param methodName 実行結果を受け取るメソッド名
     * @param requestId リクエストID
     * @param rankingId ランキングID
     * @param score スコア
     */
    public static void sendRanking(
            final String objectName,
            final String methodName,
            final String requestId,
            String rankingId, long score) {

        UnityUtils.checkSetup();
        // This goes through LobiRankingAPI, so the setup and current-user checks there also apply
        // before any request is sent.
        LobiRankingAPI.sendRanking(rankingId, score, new LobiCoreAPI.APICallback() {
            @Override
            public void onResult(int result, JSONObject json) {
                String message = "";
                if (result != 0) {
                    message = UnityUtils.errorMessage(requestId, result, json);
                } else {
                    // The score response needs no payload, so the success message is built without
                    // json.
                    message = UnityUtils.defaultSuccessMessage(requestId, result);
                }
                // The same object and method receive both outcomes; Unity tells requests apart by
                // requestId.
                UnityUtils.unitySendMessage(objectName, methodName, message);
            }
        });
    }

    /**
     * ランキングのデータを取得するAPI
     * @param objectName 実行結果を送るUnityオブジェクト名
     * @param methodName 実行結果を受け取るメソッド名
     * @param requestId リクエストID
     * @param rankingId ランキングID
     * @param range ランキングのレンジ
     * @param cursorOrigin 取得するランキングデータのレンジ開始位置
     * @param rankCursor 取得するランキングデータの開始位置からのオフセット
     * @param rankLimit 取得するランキング数
     */
    public static void getRanking(final String objectName,
                                  final String methodName,
                                  final String requestId,
                                  String rankingId, int range,
                                  int cursorOrigin, int rankCursor,
                                  int rankLimit) {
        UnityUtils.checkSetup();
        // Calls ApiRequest directly, so the current-user check in LobiRankingAPI is not applied.
        // The ints are converted by ordinal: range 1 and cursorOrigin 1 become Week and Self, and
        // an index outside the enum throws ArrayIndexOutOfBoundsException before any request is
        // sent.
        ApiRequest.getRanking(rankingId,
                LobiRankingAPI.Range.values()[range],
                LobiRankingAPI.CursorOrigin.values()[cursorOrigin],
                rankCursor, rankLimit,
                new LobiCoreAPI.APICallback() {
                    @Override
                    public void onResult(int result, JSONObject json) {
                        String message = "";
                        if (result != 0) {
                            message = UnityUtils.errorMessage(requestId, result, json);
                        } else {
                            // Unlike sendRanking, the success message carries the ranking json
                            // back to Unity.
                            message = UnityUtils.successMessage(requestId, result, json);
                        }
                        UnityUtils.unitySendMessage(objectName, methodName, message);
                    }
                });
    }

    /**
     * 各ランキングに対してログインユーザーのスコアとランクを取得するAPI
     * @param objectName 実行結果を送るUnityオブジェクト名
     * @param methodName 実行結果を受け取るメソッド名
     * @param requestId リクエストID
     * @param range ランキングのレンジ
     */
    public static void getRankingList(final String objectName,
                                      final String methodName,
                                      final String requestId,
                                      int range) {
        UnityUtils.checkSetup();
        // Uses the same ordinal mapping as getRanking, so range 2 asks for All.
        ApiRequest.getRankingForCurrentUser(
                LobiRankingAPI.Range.values()[range],
                new LobiCoreAPI.APICallback() {
                    @Override
                    public void onResult(int result, JSONObject json) {
                        String message = "";
                        if (result != 0) {
                            message = UnityUtils.errorMessage(requestId, result, json);
                        } else {
                            // The success message includes the json holding each ranking's score
                            // and rank for the user.
                            message = UnityUtils.successMessage(requestId, result, json);
                        }
                        UnityUtils.unitySendMessage(objectName, methodName, message);
                    }
                });
    }

    /**
     * 各ランキングに対してログインユーザーのスコアとランクを取得するAPI
     * @param objectName 実行結果を送るUnityオブジェクト名
     * @param methodName 実行結果を受け取るメソッド名
     * @param requestId リクエストID
     * @param range ランキングのレンジ
     * @param uid アプリ毎のユーザーID
     */
    public static void getRankingListWithUid(final String objectName,
                                             final String methodName,
                                             final String requestId,
                                             int range, String uid) {
        UnityUtils.checkSetup();
        // Same flow as getRankingList but for the user named by uid; a null uid is passed through
        // unchanged.
        ApiRequest.getRankingForUser(LobiRankingAPI.Range.values()[range],
                uid,
            new LobiCoreAPI.APICallback() {
                @Override
                public void onResult(int result, JSONObject json) {
                    String message = "";
                    if (result != 0) {
                        message = UnityUtils.errorMessage(requestId, result, json);
                    } else {
                        message = UnityUtils.successMessage(requestId, result, json);
                    }
                    // The reply goes to the object and method named by the caller, just as in the
                    // other bridge methods.
                    UnityUtils.unitySendMessage(objectName, methodName, message);
                }
            });
    }
}
