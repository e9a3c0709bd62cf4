package com.meltatra.ias.tools.cli.framework;

/**
 * Thrown when a resource bundle or one of its keys is missing. It is unchecked,
 * so that every message lookup can throw it.
 */
public class LocalizationException extends RuntimeException {

    /**
     * Holds only a message; the MissingResourceException it replaces is not kept as a cause.
     */
    public LocalizationException(String message) {
        super(message);
    }
}
