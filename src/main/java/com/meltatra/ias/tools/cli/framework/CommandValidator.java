package com.meltatra.ias.tools.cli.framework;

/**
 * Marks a class that checks a command line against the command descriptor.
 */
public interface CommandValidator {
}
