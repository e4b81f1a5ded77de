package com.melvodor.lobi.libnakamap.rec.d;

import android.os.Build;

public class a {
    /**
     * Whether the recorder can run on this device's Android version: MediaCodec's encoder and
     * MediaMuxer come with API level 18.
     */
    public static boolean a() {
        return Build.VERSION.SDK_INT >= 18;
    }
}
