package com.meltatra.ias.tools.cli.framework;

/**
 * The environment of the commands, handed to the globals manager.
 */
public class CommandEnvironment {
}
