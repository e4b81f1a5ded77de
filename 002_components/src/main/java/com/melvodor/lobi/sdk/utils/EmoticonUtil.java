package com.melvodor.lobi.sdk.utils;

import android.content.Context;

/**
 * Text for a TextView in which emoticons would be shown as images. This code holds no emoticon
 * images, so no spans are added: the text comes back as it is, and null as empty text.
 */
public class EmoticonUtil {

    public static CharSequence getEmoticonSpannedText(Context context, String text) {
        return text == null ? "" : text;
    }
}
