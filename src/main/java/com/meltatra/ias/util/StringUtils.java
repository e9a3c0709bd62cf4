package com.meltatra.ias.util;

import java.io.File;

public class StringUtils {

    /**
     * Joins the parts with the file separator; one more separator goes at the
     * end when trailingSeparator is true.
     */
    public static String makeFilePath(String[] parts, boolean trailingSeparator) {
        // Example: {"a", "b"} with trailingSeparator gives a/b/ on Unix. An empty array gives "",
        // or only the separator.
        StringBuffer path = new StringBuffer();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                path.append(File.separator);
            }
            path.append(parts[i]);
        }
        if (trailingSeparator) {
            path.append(File.separator);
        }
        return path.toString();
    }
}
