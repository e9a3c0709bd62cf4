package com.meltatra.ias.tools.cli;

/**
 * The base of the commands that work on resources of a server instance.
 */
public abstract class BaseResourceCommand extends BaseOtherCommand {
}
