/*
 * Stand-in for the application server's licence check. No licence can be
 * installed in this project, so every check refuses; no setting, file or key
 * makes it accept.
 */
package com.meltatra.ias.license;

/**
 * Licence checks of the installation.
 */
public class IASLicense {

    private static final String NO_LICENSE = "No valid license is installed.";

    /**
     * Checks that a current licence is installed.
     *
     * @exception Exception always: no valid licence is installed
     */
    public static void checkCurrent(boolean quiet) throws Exception {
        throw new Exception(NO_LICENSE);
    }

    /**
     * Checks that the licence allows one more instance beside count existing ones.
     *
     * @exception Exception always: no valid licence is installed
     */
    public static void checkCanCreateInstance(int count) throws Exception {
        throw new Exception(NO_LICENSE);
    }
}
