package com.meltatra.ias.tools.cli.framework;

import java.util.HashMap;
import java.util.Map;

/**
 * The option definitions of the command descriptor, by name.
 */
public class ValidOptionsList {

    private Map options = new HashMap();

    public void addValidOption(ValidOption option) {
        // If the descriptor defines a name twice, the last definition is the one every command
        // copies.
        options.put(option.getName(), option);
    }

    /**
     * Returns the definition of the named option, or null.
     */
    public ValidOption getValidOption(String name) {
        return (ValidOption) options.get(name);
    }
}
