package com.meltatra.ias.admin.common.exception;

/**
 * The element has no attribute of the name given.
 */
public class AttributeNotFoundException extends AFException {

    /**
     * Carries only the message text; no cause is kept.
     */
    public AttributeNotFoundException(String message) {
        super(message);
    }
}
