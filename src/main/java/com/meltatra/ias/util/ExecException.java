package com.meltatra.ias.util;

/**
 * A process could not be started or ended with a non-zero exit status.
 */
public class ExecException extends Exception {

    /**
     * For a non-zero exit, the message is the process's combined output.
     */
    public ExecException(String message) {
        super(message);
    }
}
