package com.meltatra.ias.tools.cli.framework;

/**
 * Thrown when a command is not in the command descriptor or its class cannot be created.
 */
public class CommandNotFoundException extends Exception {

    /**
     * Also carries descriptor load failures, which put the descriptor path in the message.
     */
    public CommandNotFoundException(String message) {
        super(message);
    }
}
