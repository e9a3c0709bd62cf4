package com.meltatra.ias.tools.cli.framework;

import java.util.Vector;

/**
 * A command of the command descriptor: its name, class, number of operands,
 * usage text, the options it accepts and the names of those it requires.
 */
public class ValidCommand {

    private String name;
    private String className;
    /**
     * Kept as text because it may be "?" or "*" as well as a number.
     */
    private String numberOfOperands;
    private String usageText;
    private Vector options;
    private Vector requiredOptions;

    /**
     * @param numberOfOperands a number, "?" for zero or one, "*" for any
     * @param options the ValidOptions the command accepts
     * @param requiredOptions the names of the options that must be given
     */
    public ValidCommand(String name, String className, String numberOfOperands,
                        String usageText, Vector options, Vector requiredOptions) {
        this.name = name;
        this.className = className;
        this.numberOfOperands = numberOfOperands;
        this.usageText = usageText;
        // The vectors are held as passed in, not copied, so later changes by the caller show
        // through.
        this.options = options;
        this.requiredOptions = requiredOptions;
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return className;
    }

    public String getNumberOfOperands() {
        return numberOfOperands;
    }

    public String getUsageText() {
        return usageText;
    }

    /** Returns all ValidOptions the command accepts. */
    public Vector getOptions() {
        return options;
    }

    /** Returns the names of the options that must be given. */
    public Vector getRequiredOptions() {
        return requiredOptions;
    }

    /** Returns the ValidOptions that have a short name. */
    public Vector getShortOptions() {
        // A new vector on each call, in the order of the accepted options.
        Vector shortOptions = new Vector();
        for (int i = 0; i < options.size(); i++) {
            ValidOption option = (ValidOption) options.get(i);
            if (option.getShortName() != null) {
                shortOptions.add(option);
            }
        }
        return shortOptions;
    }

    /**
     * Counts every accepted option, because each has a long name, including those that also have a
     * short one.
     */
    public int getLongOptionsCount() {
        return options.size();
    }

    /**
     * Builds the short list again on each call.
     */
    public int getShortOptionCount() {
        return getShortOptions().size();
    }
}
