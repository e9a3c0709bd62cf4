package com.meltatra.ias.admin.common.exception;

/**
 * The element refused the value given for an attribute.
 */
public class InvalidAttributeValueException extends AFException {

    /**
     * Carries only the message text; no cause is kept.
     */
    public InvalidAttributeValueException(String message) {
        super(message);
    }
}
