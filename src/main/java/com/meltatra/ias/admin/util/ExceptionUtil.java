package com.meltatra.ias.admin.util;

/**
 * Marks the places where an exception is deliberately ignored.
 */
public class ExceptionUtil {

    public static void ignoreException(Exception e) {
        // The text is built even when debugging is off.
        Debug.println("ignored: " + e);
    }
}
