package com.meltatra.ias.tools.cli.framework;

import java.util.Vector;

/**
 * The base of all commands: the name, the options and operands given on the
 * command line, and the descriptor entry the command was created from.
 */
public abstract class Command {

    private String name;
    private ValidCommand validCommand;

    /** the Options given, with the defaults added by the CommandFactory */
    protected Vector options = new Vector();

    /** the Operands given */
    protected Vector operands = new Vector();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptions(Vector options) {
        // The vector given is kept as it is, not copied.
        this.options = options;
    }

    public void setOperands(Vector operands) {
        this.operands = operands;
    }

    public void setValidCommand(ValidCommand validCommand) {
        this.validCommand = validCommand;
    }

    /**
     * Returns the usage text of the command.
     */
    public String getUsage() {
        // setValidCommand must have been called first; validateOptions needs it too.
        return validCommand.getUsageText();
    }

    /**
     * Runs the command. Every command overrides this.
     */
    public void runCommand() throws CommandException, CommandValidationException {
    }

    /**
     * Checks the number of operands against the descriptor ("?" is zero or
     * one, "*" any number) and that every required option is given.
     *
     * @return true when the options and operands are valid
     * @exception CommandValidationException naming what is wrong
     */
    public boolean validateOptions() throws CommandValidationException {
        String number = validCommand.getNumberOfOperands();
        int count = operands.size();
        boolean countValid;
        // number must be "*", "?" or a decimal count; anything else makes parseInt throw
        // NumberFormatException.
        if (number.equals("*")) {
            countValid = true;
        } else if (number.equals("?")) {
            countValid = (count <= 1);
        } else {
            countValid = (count == Integer.parseInt(number));
        }
        if (!countValid) {
            throw new CommandValidationException(
                GlobalsManager.getLocalizedString("InvalidNumberOfOperands"));
        }

        Vector required = validCommand.getRequiredOptions();
        for (int i = 0; i < required.size(); i++) {
            if (findOption((String) required.get(i)) == null) {
                throw new CommandValidationException(
                    GlobalsManager.getLocalizedString("RequiredOptionsNotProvided",
                    new Object[] { required.get(i) }));
            }
        }
        // The method either returns true here or throws.
        return true;
    }

    /**
     * Returns the named option, or null when it was not given.
     */
    public Option findOption(String optionName) {
        for (int i = 0; i < options.size(); i++) {
            Option option = (Option) options.get(i);
            // Names match case-sensitively, and the first match wins. An option added later under
            // the same name stays hidden.
            if (option.getName().equals(optionName)) {
                return option;
            }
        }
        return null;
    }

    /**
     * Returns the value of the named option, or null when it was not given.
     */
    public String getOptionValue(String optionName) {
        Option option = findOption(optionName);
        return (option == null) ? null : option.getValue();
    }

    public Vector getOperands() {
        return operands;
    }

    public void addOption(Option option) {
        options.add(option);
    }

    public void removeOption(String optionName) {
        Option option = findOption(optionName);
        if (option != null) {
            // Only the first option of that name is removed.
            options.remove(option);
        }
    }

    /**
     * Returns the value of the named option as an Integer.
     *
     * @exception CommandValidationException when the value is not a number
     */
    public Integer getIntegerOptionValue(String optionName)
        throws CommandValidationException {
        try {
            // An absent option throws too, since Integer.valueOf(null) throws
            // NumberFormatException.
            return Integer.valueOf(getOptionValue(optionName));
        } catch (NumberFormatException e) {
            throw new CommandValidationException(GlobalsManager
                .getLocalizedString("InvalidOptionValue") + ": " + optionName);
        }
    }

    /**
     * Returns the value of the named option as a Boolean, false when the
     * option was not given.
     *
     * @exception CommandValidationException when the value is neither true
     *            nor false (in any case)
     */
    public Boolean getBooleanOptionValue(String optionName)
        throws CommandValidationException {
        Option option = findOption(optionName);
        if (option == null) {
            return Boolean.FALSE;
        }
        String value = option.getValue();
        // "TRUE" and "False" count as well; an empty value throws.
        if ("true".equalsIgnoreCase(value)) {
            return Boolean.TRUE;
        }
        if ("false".equalsIgnoreCase(value)) {
            return Boolean.FALSE;
        }
        throw new CommandValidationException(GlobalsManager
            .getLocalizedString("InvalidOptionValue") + ": " + optionName);
    }
}
