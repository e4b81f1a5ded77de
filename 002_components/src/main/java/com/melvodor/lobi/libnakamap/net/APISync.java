package com.melvodor.lobi.libnakamap.net;

import java.util.Map;

/**
 * Calls that answer on the caller's thread: each blocks until its reply is read, so it must not
 * run on the main thread.
 */
public class APISync {

    /**
     * A refused or failed call: its code is the HTTP status of a refusal, or ApiRequest's code
     * when no status came back (100 network, 101 body).
     */
    public static class APISyncException extends Exception {

        public APISyncException(int code, String message) {
            super(code + ": " + message);
        }
    }

    /** token, count, page: one page of the user's groups, by category */
    public static APIRes.GetGroups getGroupsV3(Map<String, String> params) throws APISyncException {
        return call("1/me/groups", params, APIRes.GetGroups.class);
    }

    /** token, uid, members_count: the group with its join conditions */
    public static APIRes.GetGroupV2 getGroupV2(Map<String, String> params) throws APISyncException {
        return call("1/group/" + params.get("uid") + "/v2", params, APIRes.GetGroupV2.class);
    }

    private static <T> T call(String path, Map<String, String> params, Class<T> reply) throws APISyncException {
        final Object[] answer = new Object[1];
        CoreAPI.request(0, path, params, null, CoreAPI.answer(reply, new CoreAPI.DefaultAPICallback(null) {
            @Override
            public void onResponse(Object response) {
                answer[0] = response;
            }

            @Override
            public void onError(int code, String message) {
                answer[0] = new APISyncException(code, message);
            }
        }));
        if (answer[0] instanceof APISyncException) {
            throw (APISyncException) answer[0];
        }
        return reply.cast(answer[0]);
    }
}
