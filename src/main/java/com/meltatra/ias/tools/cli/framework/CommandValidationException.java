package com.meltatra.ias.tools.cli.framework;

/**
 * Thrown when the options or operands of a command are not valid.
 */
public class CommandValidationException extends Exception {

    /**
     * Checked, so callers must handle a rejected command line before it runs.
     */
    public CommandValidationException(String message) {
        super(message);
    }
}
