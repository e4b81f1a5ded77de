package com.melvodor.lobi.ads;

public class ApiUrls {
    public static final String getAuthUrl() {
        return String.format("https://%s/%s", new Object[] { "api.example", "oauth/access_token" });
    }

    public static final String getNonceUrl() {
        return String.format("https://%s/%s", new Object[] { "scores.example", "1/nonce" });
    }

    public static final String getPingUrl() {
        return String.format("https://%s/%s", new Object[] { "scores.example", "1/ping" });
    }

    public static final String getRankingScoreUrl(final String rankingId) {
        return String.format(String.format("https://%s/%s", new Object[] { "scores.example", "1/ranking/%s/score" }), new Object[] { rankingId });
    }

    public static final String getRankingUrl(final String rankingId) {
        return String.format(String.format("https://%s/%s", new Object[] { "scores.example", "1/ranking/%s" }), new Object[] { rankingId });
    }

    public static final String getRankingsUrl() {
        return String.format("https://%s/%s", new Object[] { "scores.example", "1/rankings" });
    }

    public static final String getAdClickUrl() {
        return String.format("https://%s/%s", new Object[] { "api.example", "1/ad/tracking/click" });
    }
}
