/*
 * Stand-in for the application server's logger registry: the loggers are the
 * JDK's java.util.logging loggers of the same name.
 */
package com.sun.logging;

import java.util.logging.Logger;

/**
 * Hands out the named loggers of the server's log domains.
 */
public class LogDomains {

    public static Logger getLogger(String name) {
        return Logger.getLogger(name);
    }
}
