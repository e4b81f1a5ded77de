package com.melvodor.lobi.sdk.chat;

import java.util.ArrayList;

/**
 * The one message of a failed group fetch, as the list that becomes the "error" array.
 */
class ErrorMessageList extends ArrayList<String> {

    ErrorMessageList(GroupFetchCallback owner, String message) {
        add(message);
    }
}
