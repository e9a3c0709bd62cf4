package com.meltatra.ias.admin.common.exception;

/**
 * The server refused the call: the credentials were not accepted.
 */
public class AccessViolationException extends AFException {

    /**
     * Carries only the message text; no cause is kept.
     */
    public AccessViolationException(String message) {
        super(message);
    }
}
