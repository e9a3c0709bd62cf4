/*
 * Turns a raw argument array into a command: the first argument picks a known command definition,
 * and the rest become named options and plain operands that are then handed to CommandFactory to
 * build the Command. parseArguments walks the array with the shared cursor commandind, sending
 * each argument to a long-option, short-option or operand reader. Each reader consumes its
 * argument, plus any separate value, and advances the cursor itself. Every option and operand
 * check depends on commandMatched, which checkCommand sets from the first argument before any of
 * them run.
 */
package com.meltatra.ias.tools.cli.framework;

import com.meltatra.ias.admin.util.Debug;

import java.util.Vector;

public class CommandLineParser implements CommandValidator {

	public static final String LONG_OPTION_PREFIX = "--";
	public static final String SHORT_OPTION_PREFIX = "-";
	public static final String END_OF_OPTIONS_PREFIX = "--";
	public static final String NO_LONG_OPTION_PREFIX = "--no-";
	public static final String OPTION_VALUE_DELIMETER = "=";

	/**
	 * Only isSetEnvOperands reads this prefix, and it matches it without regard to case.
	 */
	private static final String sEnvPrefix = "AS_ADMIN_";

	protected String[] arguments = null;
	/**
	 * Cursor into arguments that all readers share. Each reader must move it past everything it
	 * consumes, or the parse loop would revisit the same argument forever.
	 */
	protected int commandind = 0;

	/**
	 * Set by checkCommand. The option lookups all search its option lists, so it must be set
	 * before any option is read.
	 */
	private ValidCommand commandMatched = null;

	private Command command = null;

	protected Vector options;
	protected Vector operands;

	/**
	 * The order matters: the vectors must exist before parsing adds to them, and createCommand
	 * needs the options and operands that parsing fills in.
	 */
	public CommandLineParser(String arguments[]) throws CommandException,
			CommandValidationException, CommandNotFoundException {

		initialize();

		this.arguments = arguments;
		parseArguments();
		createCommand();
	}

	public void initialize() {
		options = new Vector();
		operands = new Vector();
	}

	/**
	 * Returns -1 for a null or empty array without building anything. Otherwise it returns 1, or
	 * throws when the first argument names no known command or an option is malformed.
	 */
	public int parseArguments() throws CommandException,
			CommandValidationException, CommandNotFoundException {

		if (arguments == null)
			return -1;

		if (arguments.length <= 0)
			return -1;

		int status = checkCommand(arguments[0]);

		// Moves the cursor past the command name so that the loop starts at the first real
		// argument.
		commandind++;

		if (status != -1) {

			while (commandind < arguments.length) {
				status = -1;

				// skip empty arguments
				if (arguments[commandind].equals("")) {
					commandind++;
					continue;
				}

				// Long options are tried first, and only when the command defines any. Otherwise
				// an argument starting with "--" falls through to the short-option test, which
				// also matches the hyphen.
				if ((commandMatched.getLongOptionsCount() > 0)
						&& (arguments[commandind].startsWith(LONG_OPTION_PREFIX))) {

					if (arguments[commandind].length() > 2)
						status = checkLongOption();
					else {
						// a bare "--" ends the options; everything after it
						// is read as operands
						status = readOperands();
					}
				} else if ((commandMatched.getShortOptionCount() > 0)
						&& (arguments[commandind]
								.startsWith(SHORT_OPTION_PREFIX))) {

					// The position of '=' (or the length, when there is none) separates single
					// options from groups. "-h" and "-p=80" both give 2 and are read as one
					// option; "-dT" gives 3 and is read as a group.
					if (arguments[commandind].length() > 1) {
						int index = arguments[commandind]
								.indexOf(OPTION_VALUE_DELIMETER);
						if (index == -1)
							index = arguments[commandind].length();
						if (index == 2)// only one character entered eg: -h
							status = checkShortOption();
						else
							status = checkShortOptionGroup(); // len(option)>2
							// eg:
							// -dT
					} else if (arguments[commandind].length() == 1) {
						// Just One Hyphen with NO entities followed.
						status = readOperand();
					}
				} else {
					status = readOperand();
				}

				if (status == -1)
					return -1;
			}
			return 1;
		} else {
			throw new CommandNotFoundException(arguments[0] + " : "
					+ GlobalsManager.getLocalizedString("CommandNotFound"));
		}
	}

	private void createCommand() throws CommandNotFoundException {
		command = CommandFactory.createCommand(commandMatched, options,
				operands);
	}

	public Command getCommand() {
		return command;
	}

	/**
	 * Only an exact name is accepted. Prefix matching only shapes the error message. With options
	 * "user" and "userfile", "--user" matches exactly, "--us" matches both and is reported as
	 * ambiguous, and "--userf" matches one but is still rejected, naming "userfile" as the closest
	 * match.
	 */
	public int checkLongOption() throws CommandException,
			CommandValidationException {

		int assignIndex = arguments[commandind]
				.indexOf(OPTION_VALUE_DELIMETER);
		if (assignIndex == -1) {
			assignIndex = arguments[commandind].length();
		}

		boolean isNo = false;
		int matchedIndex = -1;

		boolean ambiguous = false;
		boolean fullMatchFound = false;

		// Get the Option Name
		String optionName;
		boolean startNo = arguments[commandind].startsWith(NO_LONG_OPTION_PREFIX);

		if (startNo)
			isNo = true;

		// "--no-" is tested before the plain "--", so "--no-echo" yields the name "echo" with isNo
		// set.
		int start = isNo ? NO_LONG_OPTION_PREFIX.length()
				: LONG_OPTION_PREFIX.length();
		optionName = arguments[commandind].substring(start, assignIndex);

		// check if the optionName matches any of the command's option. If an
		// exact match is found then use that otherwise in case of inexact
		// matches check if there is a only one match. if multiple matches exist
		// then the command is ambiguous so don't accept it.

		for (int i = 0; i < commandMatched.getOptions().size(); i++) {

			ValidOption ovalid = ((ValidOption) commandMatched.getOptions()
					.get(i));

			if (ovalid.getName().startsWith(optionName)) {
				// On an exact match the loop stops, and the ambiguity flag set by earlier prefix
				// matches is ignored by the check that follows.
				if (ovalid.getName().equals(optionName)) {
					fullMatchFound = true;
					matchedIndex = i;
					break;
				} else {
					if (matchedIndex == -1)
						matchedIndex = i;
					else
						ambiguous = true;
				}
			}
		}

		if (ambiguous && !fullMatchFound) {
			String errMsg = optionName
					+ " : "
					+ GlobalsManager.getLocalizedString("OptionAmbiguos");
			throw new CommandException(errMsg + "\n"
					+ commandMatched.getUsageText());
		}
		if (!fullMatchFound) {
			String closeMatch = "";

			if (matchedIndex != -1)
				closeMatch = ", "
						+ GlobalsManager.getLocalizedString("ClosestMatchIs")
						+ " '"
						+ ((ValidOption) commandMatched.getOptions().get(
								matchedIndex)).getName() + "'";

			String errMsg = LONG_OPTION_PREFIX
					+ optionName
					+ " : "
					+ GlobalsManager.getLocalizedString("NoExactOptionMatch")
					+ closeMatch;
			throw new CommandException(errMsg + "\n"
					+ commandMatched.getUsageText());
		}

		ValidOption ovalid = (ValidOption) commandMatched.getOptions().get(
				matchedIndex);

		Option option = createOption(ovalid);

		// The negated form is allowed only for options whose type is boolean, ignoring case.
		if (isNo) {
			if (!ovalid.getType().equalsIgnoreCase("boolean")) {
				String errMsg = ovalid.getName()
						+ " : "
						+ GlobalsManager.getLocalizedString("NotBooleanOption");
				throw new CommandException(errMsg);
			}
		}

		if (matchedIndex != -1) {
			if (assignIndex == arguments[commandind].length()) {
				// The option takes its value from the next argument, unless it is negated. In that
				// case the value is the inverse of its default, and the next argument is left for
				// the parse loop.
				if (ovalid.isValueRequired() == 1) {
					commandind++;
					if (isNo)
						option.setValue(String.valueOf(!new Boolean(
								ovalid.getDefaultValue()).booleanValue()));
					else {
						// The value must exist and must not begin with a hyphen. So "--count -1"
						// is rejected, and such a value has to be written "--count=-1".
						if (commandind >= arguments.length) {
							throw new CommandException(
									ovalid.getName()
											+ " : "
											+ GlobalsManager
													.getLocalizedString("OptionNotSpecified"));
						} else if (!CheckArgumentForNonOption(arguments[commandind])) {
							throw new CommandException(
									ovalid.getName()
											+ " : "
											+ GlobalsManager
													.getLocalizedString("OptionNotSpecified"));
						} else {
							option.setValue(arguments[commandind]);
							commandind++;
						}
					}
				} else if (ovalid.isValueRequired() == 2) {
					if (isNo)
						option.setValue("false");
					else
						option.setValue("true");
					commandind++;
				} else {
					commandind++;
				}
			} else {
				// An inline value on an option that takes none is an error, as for short options.
				if (isNo || ovalid.isValueRequired() == 3)
					throw new CommandException(ovalid.getName()
							+ " "
							+ GlobalsManager
									.getLocalizedString("DoesNotTakeArgument"));
				if (ovalid.isValueRequired() != 3) {
					String value;
					// Anything after '=' becomes the value. "--name=" leaves only the '=' and
					// gives the empty string.
					if (arguments[commandind].substring(assignIndex).length() > 1) {
						value = arguments[commandind].substring(assignIndex + 1);
					} else
						value = "";
					option.setValue(value);
					commandind++;
				}
			}

		}

		addOption(option);

		return 1;
	}

	/**
	 * Each character after the hyphen is looked up as its own short option. "-dT" adds the options
	 * for 'd' and 'T', and the whole group consumes one argument. An option that needs a separate
	 * value cannot appear in a group.
	 */
	public int checkShortOptionGroup() throws CommandException,
			CommandValidationException {

		String options = arguments[commandind].substring(1,
				arguments[commandind].length());

		ValidOption ovalid;

		Vector validOptions = commandMatched.getShortOptions();

		for (int i = 0; i < options.length(); i++) {
			int index = findShortOptionIndex(options.charAt(i));

			if (index == -1) {
				String errMsg = String.valueOf(options.charAt(i))
						+ " : "
						+ GlobalsManager.getLocalizedString("InvalidShortOption");

				throw new CommandException(errMsg);
			} else {
				ovalid = (ValidOption) validOptions.get(index);
				Option option = createOption(ovalid);
				if (ovalid.isValueRequired() == 1) {
					String errMsg = ovalid.getName()
							+ " : "
							+ GlobalsManager
									.getLocalizedString("OptionTakesAnArgument");

					throw new CommandException(errMsg);
				} else if (ovalid.isValueRequired() == 2) {

					String value = ovalid.getDefaultValue();

					if (value != null) {
						// A boolean option flips its default, so a default of "false" becomes
						// "true". Other options take the default unchanged, and a null default
						// leaves the value unset.
						if (ovalid.getType().equalsIgnoreCase("boolean"))
							option.setValue(String.valueOf(!new Boolean(value)
									.booleanValue()));
						else
							option.setValue(value);
					}
				}
				addOption(option);
			}
		}
		commandind++;

		return 1;
	}

	/**
	 * Only the character after the hyphen identifies the option. Its value comes from "=value" in
	 * the same argument, from the next argument, or from its default, depending on
	 * isValueRequired.
	 */
	public int checkShortOption() throws CommandException,
			CommandValidationException {

		int assignIndex = arguments[commandind]
				.indexOf(OPTION_VALUE_DELIMETER);

		if (assignIndex == -1) {
			assignIndex = arguments[commandind].length();
		}

		// Check if the first character of the short name matches the short name
		// of a VALID_INPUT_OPTION

		int index = findShortOptionIndex(arguments[commandind].charAt(1));

		if (index == -1) {
			String errMsg = SHORT_OPTION_PREFIX
					+ arguments[commandind].charAt(1) + " : "
					+ GlobalsManager.getLocalizedString("InvalidShortOption");
			throw new CommandException(errMsg + "\n"
					+ commandMatched.getUsageText());
		}

		ValidOption ovalid = (ValidOption) commandMatched.getShortOptions()
				.get(index);

		Option option = createOption(ovalid);

		// name does not matter if it is a short option since the option is
		// identified exactly

		if (assignIndex == arguments[commandind].length()) {
			// Same rule as for long options: the next argument becomes the value, and it is
			// rejected if absent or if it starts with a hyphen.
			if (ovalid.isValueRequired() == 1) {
				commandind++;
				if (commandind >= arguments.length) {
					throw new CommandException(
							ovalid.getName()
									+ " : "
									+ GlobalsManager
											.getLocalizedString("ShortOptionTakesAnArgument"));

				} else if (!CheckArgumentForNonOption(arguments[commandind])) {
					throw new CommandException(
							ovalid.getName()
									+ " : "
									+ GlobalsManager
											.getLocalizedString("ShortOptionTakesAnArgument"));
				} else {

					option.setValue(arguments[commandind]);
					commandind++;
				}
			} else if (ovalid.isValueRequired() == 2) {
				String value = ovalid.getDefaultValue();

				if (value != null) {
					if (ovalid.getType().equalsIgnoreCase("boolean"))
						option.setValue(String.valueOf(!new Boolean(value)
								.booleanValue()));
					else
						option.setValue(value);
				}
				commandind++;
			} else {
				commandind++;
			}
		} else {
			// An inline value is refused for options of kind 3. Every other kind accepts
			// "-x=value" as its value.
			if (ovalid.isValueRequired() == 3) {
				String errMsg = ovalid.getName()
						+ " "
						+ GlobalsManager
								.getLocalizedString("DoesNotTakeArgument");
				throw new CommandException(errMsg);
			}

			String value;
			if (arguments[commandind].substring(assignIndex).length() > 1) {
				value = arguments[commandind].substring(assignIndex + 1);
			} else
				value = "";

			option.setValue(value);
			commandind++;
		}

		addOption(option);

		return 1;
	}

	/**
	 * Returns a position in getShortOptions(), not in the full option list. Callers must index
	 * that same short list. Options without a short name are skipped, and the first match wins.
	 */
	protected int findShortOptionIndex(char shortOptionValue) {
		int index = -1;
		ValidOption ovalid;
		Vector shortOptions = commandMatched.getShortOptions();

		for (int i = 0; i < shortOptions.size(); i++) {
			ovalid = (ValidOption) shortOptions.get(i);
			String shortStr = ovalid.getShortName();
			if ((shortStr != null)
					&& (shortStr.equals(String.valueOf(shortOptionValue)))) {
				index = i;
				break;
			}
		}
		return index;
	}

	public int checkInputOption() {
		return 1;
	}

	// look up the valid command matching the input command

	public int checkCommand(String theCommand)
			throws CommandNotFoundException, CommandValidationException {

		commandMatched = CommandFactory.getCommandsList().getValidCommand(
				theCommand);

		if (commandMatched == null)
			return -1;

		return 1;
	}

	/**
	 * Only the name is copied. The readers set the value afterwards, when there is one.
	 */
	protected Option createOption(ValidOption ovalid) {
		Option option;

		option = new Option(ovalid.getName());
		return option;
	}

	/**
	 * Stores the raw argument as an operand with no value and advances the cursor past it.
	 */
	private int readOperand() {
		Operand operand = new Operand(arguments[commandind], null);
		addOperand(operand);
		commandind++;
		return 1;
	}

	/**
	 * Skips the "--" marker and then stores every remaining argument, leaving the cursor at the
	 * array length so that the parse loop ends.
	 */
	private int readOperands() {
		commandind++;
		for (int i = commandind; i < arguments.length; i++) {
			readOperand();
		}
		return 1;
	}

	/**
	 * Any value starting with a hyphen counts as an option, because both "--" and "--no-" also
	 * start with "-".
	 */
	private boolean CheckArgumentForNonOption(String paramValue) {
		boolean ret = true;
		if (paramValue.startsWith(LONG_OPTION_PREFIX)
				|| paramValue.startsWith(SHORT_OPTION_PREFIX)
				|| paramValue.startsWith(NO_LONG_OPTION_PREFIX)) {
			ret = false;
		}
		return ret;
	}

	// GETTERS AND SETTERS
	public Vector getOptions() {
		return options;
	}

	void setOptions(Vector options) {
		this.options = options;
	}

	public Vector getOperands() {
		return operands;
	}

	void setOperands(Vector operands) {
		this.operands = operands;
	}

	public int addOperand(Operand operand) {
		operands.add(operand);
		return 1;
	}

	/**
	 * Removes only the first operand whose name is equal. Returns -1 when none matches.
	 */
	public int removeOperand(Operand operand) {
		for (int i = 0; i < operands.size(); i++) {
			Operand op = (Operand) operands.get(i);
			if (op.getName().equals(operand.getName())) {
				operands.remove(op);
				return 1;
			}
		}
		return -1;
	}

	private boolean hasOperand(Operand operand) {
		for (int i = 0; i < operands.size(); i++) {
			Operand op = (Operand) operands.get(i);
			if ((op.getName().equals(operand.getName()))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * A repeated option name is not an error. It prints a notice, drops the earlier entry and
	 * appends the new one. So the last occurrence wins and moves to the end of the list.
	 */
	public int addOption(Option option) throws CommandValidationException {

		if (hasOption(option) == true) {
			GlobalsManager globals = GlobalsManager.getInstance();
			globals.getInputsAndOutputs().getUserOutput().println(
					GlobalsManager.getLocalizedString(
							"OptionSpecifiedMoreThanOnce", new Object[] {
									option.getName(), option.getValue() }));
			removeOption(option);
		}
		options.add(option);
		return 1;
	}

	private int removeOption(Option option) {
		for (int i = 0; i < options.size(); i++) {
			Option o = (Option) options.get(i);
			if (o.getName().equals(option.getName())) {
				options.remove(o);
				return 1;
			}
		}
		return -1;
	}

	private boolean hasOption(Option option) {
		boolean value = false;

		for (int i = 0; i < options.size(); i++) {
			Option o = (Option) options.get(i);
			if (o.getName().equals(option.getName())) {
				value = true;
				break;
			}

		}
		return value;
	}

	/**
	 * Every argument must contain '='. One without it throws, with the message CommandNotFound for
	 * the first argument and InvalidSyntax for any other. An argument such as
	 * "AS_ADMIN_USER=admin" becomes the operand "user" with the value "admin" when "user" is a
	 * known option.
	 */
	private boolean isSetEnvOperands() throws CommandNotFoundException,
			CommandValidationException {

		// this method is not called at the moment.

		Vector envOperands = new Vector();
		int len = sEnvPrefix.length();
		String optionName;
		ValidOption validOption;

		ValidOptionsList validOptionsList = CommandFactory.getOptionsList();

		for (int i = 0; i < arguments.length; i++) {
			int index = arguments[i].indexOf(OPTION_VALUE_DELIMETER);
			if ((index != -1) && (index != arguments[i].length())) {
				String str = arguments[i].substring(0, index);
				if (str.regionMatches(true, 0, sEnvPrefix, 0, len)) {
					// check if the rest-of-string matches any valid option
					// names

					optionName = str.substring(len).toLowerCase();
					Debug.println("optionName = " + optionName);
					validOption = validOptionsList.getValidOption(optionName);

					if (validOption != null) {
						Operand op = new Operand();
						op.setName(optionName);
						op.setValue(arguments[i].substring(index + 1));
						envOperands.add(op);
					} else {
						Debug
								.println("Not a valid option : "
										+ optionName);
					}
				}
			} else {
				String errMsg = GlobalsManager
						.getLocalizedString("InvalidSyntax");
				if (i == 0) {
					errMsg = GlobalsManager
							.getLocalizedString("CommandNotFound");

				}
				throw new CommandNotFoundException(arguments[i] + " : "
						+ errMsg);
			}
		}

		// The matches are gathered first and added only after the whole scan, so an exception
		// partway through leaves operands unchanged.
		for (int j = 0; j < envOperands.size(); j++) {
			operands.add(envOperands.get(j));
		}
		return true;
	}
}
