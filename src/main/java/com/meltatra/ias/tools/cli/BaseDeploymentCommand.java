package com.meltatra.ias.tools.cli;

/**
 * The base of the commands that work on deployed components.
 */
public abstract class BaseDeploymentCommand extends IasCommand {
}
