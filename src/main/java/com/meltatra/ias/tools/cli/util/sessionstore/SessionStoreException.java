package com.meltatra.ias.tools.cli.util.sessionstore;

/**
 * Exception class intended to be thrown from
 * SessionStoreUtil implementations as needed.
 */

public class SessionStoreException extends java.lang.Exception {

    /**
     * Creates an exception with no detail message.
     */
    public SessionStoreException() {
    }

    /**
     * Carries a message describing the failed store operation.
     */
    public SessionStoreException(String message) {
        super(message);
    }
}
