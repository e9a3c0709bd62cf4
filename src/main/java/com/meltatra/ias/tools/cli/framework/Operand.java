package com.meltatra.ias.tools.cli.framework;

/**
 * An operand given on the command line; the argument itself is its name.
 */
public class Operand {

    private String name;
    private String value;

    /**
     * Leaves name and value null until the setters fill them.
     */
    public Operand() {
    }

    /**
     * The name is the argument as typed.
     */
    public Operand(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
