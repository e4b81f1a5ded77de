package com.melvodor.lobi.libnakamap.utils;

/**
 * Checks of what the code takes for granted; a failed check is a fault of the SDK.
 */
public class DebugAssert {

    public static void assertNotNull(Object value) {
        if (value == null) {
            throw new AssertionError("unexpected null");
        }
    }
}
