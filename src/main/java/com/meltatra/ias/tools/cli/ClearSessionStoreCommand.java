package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.util.sessionstore.HADBSessionStoreUtil;
import com.meltatra.ias.tools.cli.util.sessionstore.SessionStoreException;

/**
 * Command for clear session store.
 */
public class ClearSessionStoreCommand extends BaseOtherCommand {
	/** option name */
	private static String storeUserName = "storeuser";

	/** option name */
	private static String storePasswordName = "storepassword";

	/** option name */
	private static String storeUrlName = "storeurl";

	/** option name */
	private static String optionsFileName = "optionsfile";

	/**
	 * Validates the command options.
	 * 
	 * @return true if all the options are valid.
	 * @exception CommandValidationException
	 *                if options syntax is incorrect or mutually exclusive
	 *                required options are present/not present.
	 */
	public boolean validateOptions() throws CommandValidationException {

		// validate instance options
		if (!super.validateOptions()) {
			return false;
		}

		// The options file is loaded before the required options are checked, so it can supply
		// them.
		if (findOption(optionsFileName) != null) {
			this.loadOptionsFile();
		}

		if (findOption(storeUrlName) == null
				|| findOption(storeUserName) == null) {

			String missingOption = null;
			if (findOption(storeUrlName) == null) {
				missingOption = storeUrlName;
			} else if (findOption(storeUserName) == null) {
				missingOption = storeUserName;
			}

			throw new CommandValidationException(getLocalizedString(
					"RequiredOptionsNotProvided", new Object[] { missingOption }));
		}

		if (findOption(storePasswordName) == null) {
			// A missing password is asked for interactively; otherwise the command fails.
			if (isInteractive()) {
				initSessionStorePasswordOption();
			} else {
				throw new CommandValidationException(getLocalizedString(
						"RequiredOptionsNotProvided", new Object[] { storePasswordName }));
			}
		}

		return true;
	}

	/**
	 * Runs the command.
	 * 
	 * @exception CommandException
	 *                if command execution fails.
	 * @exception CommandValidationException
	 *                if command could not be validated.
	 */
	public void runCommand() throws CommandException,
			CommandValidationException {
		if (!validateOptions())
			return;
		String warningMsg = this.getLocalizedString("AllSessionsWillBeDeleted");
		// Nothing is deleted unless the user confirms at the prompt.
		if (confirmBeforeContinue(warningMsg + "\n" + getLocalizedString("ConfirmUserInput"))) {
			try {
				HADBSessionStoreUtil hsUtil = new HADBSessionStoreUtil(findOption(storeUserName).getValue(),
						findOption(storePasswordName).getValue(), findOption(storeUrlName).getValue());
				hsUtil.clearSessionStore();
				printMessage(getLocalizedString("ClearedSessionStore"));
			} catch (SessionStoreException sse) {
				Debug.printStackTrace(sse);
				String cause = null;
				// This server error code is turned into a retry-later message; any other failure
				// is reported as is.
				if (sse.toString().indexOf("HADB-S-02097") > 0) {
					cause = getLocalizedString("TryAfterSomeTime");
				} else {
					cause = sse.toString();
				}
				throw new CommandException(cause);
			}
		}
		Debug.println(getClass().getName() + " : Command executed");
	} // runCommand

}
