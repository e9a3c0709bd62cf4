package com.meltatra.ias.admin.common.exception;

/**
 * No element (or no server) answers to the name given.
 */
public class AFTargetNotFoundException extends AFException {

    /**
     * exportClientStubs throws this when the component is not registered.
     */
    public AFTargetNotFoundException(String message) {
        super(message);
    }
}
