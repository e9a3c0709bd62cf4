package com.meltatra.ias.tools.cli.framework;

/**
 * An option given on the command line: its name and its value.
 */
public class Option {

    private String name;
    private String value;

    /**
     * A flag given without a value; its value stays null until setValue.
     */
    public Option(String name) {
        this.name = name;
    }

    public Option(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
