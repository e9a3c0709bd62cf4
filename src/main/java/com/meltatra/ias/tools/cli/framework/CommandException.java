package com.meltatra.ias.tools.cli.framework;

/**
 * Thrown when a command fails while it runs.
 */
public class CommandException extends Exception {

    /**
     * Checked, so every caller that runs a command must handle a failure.
     */
    public CommandException(String message) {
        super(message);
    }
}
