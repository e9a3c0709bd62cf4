package com.meltatra.ias.tools.cli.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * The commands of the command descriptor, by name.
 */
public class ValidCommandsList {

    private Map commands = new HashMap();

    public void addValidCommand(ValidCommand command) {
        // A second command with the same name replaces the first.
        commands.put(command.getName(), command);
    }

    /**
     * Returns the named command, or null when there is no such command.
     */
    public ValidCommand getValidCommand(String name) {
        return (ValidCommand) commands.get(name);
    }
}
