/*
 * Updates a user's password and groups on a server instance. runCommand takes the user name from
 * the first operand and gets the password through getUserPassword, which may prompt for it. It
 * splits the groups option into an array and passes all three to the instance's updateUser.
 * Success prints a localized confirmation; any exception is logged, reported and rethrown as a
 * CommandException.
 */
package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.servermodel.ServerInstanceManager;
import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.tools.cli.framework.CliUtil;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.Operand;
import com.meltatra.ias.tools.cli.framework.Option;

public class UpdateFileUserCommand extends BaseOtherCommand {

    /**
     * Option names this command reads; USER_PASSWORD is also the prompt key and the name under
     * which an entered password is stored.
     */
    private static final String USER_PASSWORD = "userpassword";
    private static final String GROUPS = "groups";

    public boolean validateOptions() throws CommandValidationException {
        return super.validateOptions();
    }

    public void runCommand() throws CommandException, CommandValidationException {

        if (!validateOptions()) { return; }

        try {
            ServerInstanceManager manager = getServerInstanceManager();
            String username = ((Operand) getOperands().get(0)).getName();

            String userpassword = getUserPassword();

            String[] groupsarray = null;
            String groups = getOptionValue(GROUPS);
            // With no groups option, a one-element array holding an empty string is passed rather
            // than null.
            if (groups != null) {
                groupsarray = getOptionsList(groups);
            } else {
                groupsarray = new String[] { "" };
            }

            manager.getServerInstance(getInstanceOption()).updateUser(username, userpassword, groupsarray);

            printMessage(getLocalizedString("UpdatedFileUser", new Object[] { username }));

            Debug.println(getClass().getName() + " : " + "Command executed");
        } catch (Exception e) {
            Debug.printStackTrace(e);
            printError(getLocalizedString("CannotUpdateFileUser"));
            throw new CommandException(e.getLocalizedMessage());
        }

    }

    /**
     * Returns the userpassword option if given. Otherwise it fails at once when not interactive,
     * or prompts up to three times.
     */
    private String getUserPassword() throws CommandValidationException {
        String message = null;
        String userPassword = getOptionValue(USER_PASSWORD);

        if (userPassword == null) {
            message = getLocalizedString("InvalidUserPassword");
            if (!isInteractive()) {
                /**
                 * Non interactive case
                 */
                throw new CommandValidationException(message);
            }
            /**
             * Reads masked console input, with jni call
             */
            int passRetry = 1;
            int maxPassRetry = 3;
            // With passRetry starting at 1 and maxPassRetry at 3, attempts 1, 2 and 3 prompt, and
            // a fourth pass throws.
            while (userPassword == null) {
                if (passRetry > maxPassRetry) {
                    throw new CommandValidationException(message);
                }
                printMessage(message);

                try {
                    CliUtil util = new CliUtil();
                    printPrompt(USER_PASSWORD);
                    // Masked input uses CliUtil's native call; if the library or class cannot
                    // load, the catches below read unmasked from System.in.
                    userPassword = util.getPassword();
                } catch (UnsatisfiedLinkError ue) {
                    String errorMessage = ue.getLocalizedMessage();
                    if (errorMessage != null) {
                        Debug.println(errorMessage);
                    }
                    /**
                     * Fall back on disable console password mode
                     */
                    userPassword = new PromptStream(System.in, System.out).readln(USER_PASSWORD);
                } catch (NoClassDefFoundError ne) {
                    String errorMessage = ne.getLocalizedMessage();
                    if (errorMessage != null) {
                        Debug.println(errorMessage);
                    }
                    /**
                     * Fall back on disable console password mode
                     */
                    userPassword = new PromptStream(System.in, System.out).readln(USER_PASSWORD);
                }
                passRetry++;
            }
            // The option is replaced so that later getOptionValue lookups see the entered
            // password.
            removeOption(USER_PASSWORD);
            addOption(new Option(USER_PASSWORD, userPassword));
        }

        return userPassword;
    }
}
