package com.meltatra.ias.admin.util;

/**
 * Checks method arguments against a validator.
 */
public class ArgChecker {

    /**
     * @throws IllegalArgumentException naming the argument when it is invalid
     */
    public static void checkValid(Object arg, String name, StringValidator validator) {
        if (!validator.validate(arg)) {
            // The value is part of the message; a null argument shows as "null".
            throw new IllegalArgumentException("invalid argument " + name + ": " + arg);
        }
    }
}
