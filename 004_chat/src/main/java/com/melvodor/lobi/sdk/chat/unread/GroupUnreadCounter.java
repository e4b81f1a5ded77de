package com.melvodor.lobi.sdk.chat.unread;

import com.melvodor.lobi.sdk.LobiCoreAPI;
import com.melvodor.lobi.sdk.net.NakamapApi;

/**
 * Counts the current user's unread chats over all the groups the user is a member of.
 */
public class GroupUnreadCounter {

    /**
     * callback gets 0 and {"count": n}, or ApiRequest's error codes.
     */
    public void countUnread(LobiCoreAPI.APICallback callback) {
        NakamapApi.request(0, "1/me/unread", null, callback);
    }
}
