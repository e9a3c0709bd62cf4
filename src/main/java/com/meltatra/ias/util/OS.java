package com.meltatra.ias.util;

/**
 * Tells the kind of operating system from the os.name system property.
 */
public class OS {

    public static boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().startsWith("windows");
    }

    public static boolean isUnix() {
        // Any os.name that does not start with "windows" counts as Unix.
        return !isWindows();
    }
}
