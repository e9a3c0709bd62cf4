package com.meltatra.ias.admin.util;

/**
 * Assertions of the admin code; a failed assertion throws an unchecked
 * exception carrying the message.
 */
public class Assert {

    public static void assertit(boolean condition, String message) {
        if (!condition) {
            // It is unchecked, so callers need no throws clause.
            throw new IllegalStateException(message);
        }
    }
}
