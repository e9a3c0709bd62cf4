package com.meltatra.ias.tools.cli.framework;

/**
 * The definition of an option in the command descriptor.
 */
public class ValidOption {

    private String name;
    private String shortName;
    private String type;
    /**
     * null means no default, and then createCommand adds nothing when the option is left out.
     */
    private String defaultValue;

    /**
     * @param shortName the one letter short name, or null
     * @param type "boolean" for a flag, any other type takes a value
     * @param defaultValue the default value, or null
     */
    public ValidOption(String name, String shortName, String type,
                       String defaultValue) {
        this.name = name;
        this.shortName = shortName;
        this.type = type;
        this.defaultValue = defaultValue;
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public String getType() {
        return type;
    }

    public String getDefaultValue() {
        return defaultValue;
    }

    /**
     * Returns 2 for a boolean flag, whose value is optional, and 1 for any
     * other type, which takes a value.
     */
    public int isValueRequired() {
        // Case is ignored, so "Boolean" and "BOOLEAN" are flags too. Every other type, including
        // an empty one, takes a value.
        if (type.equalsIgnoreCase("boolean")) {
            return 2;
        }
        return 1;
    }
}
