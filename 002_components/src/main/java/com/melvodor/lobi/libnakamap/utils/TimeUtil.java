package com.melvodor.lobi.libnakamap.utils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Times as lists show them.
 */
public class TimeUtil {

    /**
     * The date and time of a moment in milliseconds since the epoch, in the device's locale; empty
     * for 0 (a group without chats).
     */
    public static String getLongTime(long millis) {
        if (millis == 0) {
            return "";
        }
        return DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date(millis));
    }
}
