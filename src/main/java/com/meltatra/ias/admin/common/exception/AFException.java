package com.meltatra.ias.admin.common.exception;

/**
 * Failure of a call into the server object model.
 */
public class AFException extends Exception {

    /**
     * Carries only a message; catching it also catches every subclass.
     */
    public AFException(String message) {
        super(message);
    }
}
