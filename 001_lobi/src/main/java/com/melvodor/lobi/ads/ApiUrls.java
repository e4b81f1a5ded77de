package com.melvodor.lobi.ads;

public class ApiUrls {
    public static final String getAuthUrl() {
        return String.format("https://%s/%s", "api.example", "oauth/access_token");
    }

    public static final String getNonceUrl() {
        return String.format("https://%s/%s", "scores.example", "1/nonce");
    }

    public static final String getPingUrl() {
        return String.format("https://%s/%s", "scores.example", "1/ping");
    }

    public static final String getRankingScoreUrl(final String rankingId) {
        return String.format(String.format("https://%s/%s", "scores.example", "1/ranking/%s/score"), rankingId);
    }

    public static final String getRankingUrl(final String rankingId) {
        return String.format(String.format("https://%s/%s", "scores.example", "1/ranking/%s"), rankingId);
    }

    public static final String getRankingsUrl() {
        return String.format("https://%s/%s", "scores.example", "1/rankings");
    }

    public static final String getAdClickUrl() {
        return String.format("https://%s/%s", "api.example", "1/ad/tracking/click");
    }

    /**
     * A URL of the core and chat calls on the API host.
     */
    public static final String getApiUrl(final String path) {
        return String.format("https://%s/%s", "api.example", path);
    }

    /**
     * The system property lobi.server (for example http://127.0.0.1:18080) replaces the scheme
     * and host of a server URL; unset, the URL stays as it is.
     */
    public static final String applyServerSetting(final String url) {
        final String server = System.getProperty("lobi.server");
        if (server == null || server.length() == 0) {
            return url;
        }
        final int path = url.indexOf('/', url.indexOf("://") + 3);
        return server + (path < 0 ? "" : url.substring(path));
    }
}
