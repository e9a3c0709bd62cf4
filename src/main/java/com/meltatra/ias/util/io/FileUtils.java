package com.meltatra.ias.util.io;

public class FileUtils {

    /**
     * Turns every backslash of a path into a forward slash.
     */
    public static String makeForwardSlashes(String path) {
        // Null passes through as null; slashes that are already forward stay as they are.
        return path == null ? null : path.replace('\\', '/');
    }
}
