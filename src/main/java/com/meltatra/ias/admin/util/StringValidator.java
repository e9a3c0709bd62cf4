/*
 * Shared singleton check: false for null, non-String objects and "", true otherwise, including "
 * ".
 */
package com.meltatra.ias.admin.util;

/**
 * Accepts non-null, non-empty strings.
 */
public class StringValidator {

    private static final StringValidator instance = new StringValidator();

    public static StringValidator getInstance() {
        return instance;
    }

    public boolean validate(Object obj) {
        return (obj instanceof String) && ((String) obj).length() > 0;
    }
}
