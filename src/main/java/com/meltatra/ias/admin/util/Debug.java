package com.meltatra.ias.admin.util;

/**
 * Debug output of the admin tools. Messages go to System.err, and only while
 * debugging is enabled.
 */
public class Debug {

    /**
     * This flag is static, so one setting covers every caller in the JVM.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean flag) {
        enabled = flag;
    }

    public static boolean getEnabled() {
        return enabled;
    }

    public static void println(Object message) {
        if (enabled) {
            System.err.println(message);
        }
    }

    public static void printStackTrace(Throwable t) {
        // A null throwable is ignored rather than failing the debug output.
        if (enabled && t != null) {
            t.printStackTrace(System.err);
        }
    }
}
