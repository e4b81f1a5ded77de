package com.melvodor.lobi.libnakamap.rec.utils;

import android.os.Build;

public class VersionUtils {
    /**
     * Whether the recorder can run on this device's Android version: MediaCodec's encoder and
     * MediaMuxer come with API level 18.
     */
    public static boolean isRecordingSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
    }
}
