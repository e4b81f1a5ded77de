package com.melvodor.lobi.libnakamap.utils;

/**
 * The SDK's logger: a thin layer over android.util.Log.
 */
public class Log {

    public static void v(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    public static void i(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        android.util.Log.w(tag, message);
    }
}
