/*
 * Adds a user to a server instance through AppServerInstance.addUser. The name is the first
 * operand, and the password comes from the userpassword option or, when interactive, from a
 * prompt. The groups option is split by getOptionsList; when it is absent, a single empty group
 * name is passed. Any failure prints CannotCreateFileUser and is rethrown as a CommandException.
 */
package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.servermodel.AppServerInstance;
import com.meltatra.ias.admin.servermodel.ServerInstanceManager;
import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.tools.cli.framework.CliUtil;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.Operand;
import com.meltatra.ias.tools.cli.framework.Option;

public class CreateFileUserCommand extends BaseOtherCommand {

    private final static String USER_PASSWORD = "userpassword";
    private final static String GROUPS = "groups";

    public boolean validateOptions() throws CommandValidationException {
        return super.validateOptions();
    }

    public void runCommand() throws CommandException, CommandValidationException {
		if (validateOptions() == false)
			return;

        try {
            // The manager resolves the target instance from the instance option before the user is
            // added to it.
            ServerInstanceManager manager = getServerInstanceManager();
            String userName = ((Operand) getOperands().get(0)).getName();
						String userPassword = getUserPassword();
            String groupOption = getOptionValue(GROUPS);
            String[] groups;
            if(groupOption != null)
            	groups = getOptionsList(groupOption);
            else groups = new String[]{""};

            AppServerInstance instance = manager.getServerInstance(getInstanceOption());
            instance.addUser(userName, userPassword, groups);

            printMessage( getLocalizedString("CreatedFileUser", new Object[] { userName }) );
            Debug.println(getClass().getName() + " : Command executed");
        }
        catch (Exception e) {
            Debug.printStackTrace(e);
            printError(getLocalizedString("CannotCreateFileUser"));
            throw new CommandException(e.getLocalizedMessage());
        }
    }

    /**
     * Only a null password is rejected here, with no length rule. Non-interactive mode throws
     * InvalidUserPassword. Interactive mode prompts with counts 1 to 3 and throws on the fourth
     * pass, and the loop ends as soon as a prompt returns any non-null value, even an empty one.
     */
    private String getUserPassword() throws CommandValidationException	{
		String password;
		password = getOptionValue(USER_PASSWORD);

		if (password == null) {
			String err = getLocalizedString("InvalidUserPassword");

			if(isInteractive() == false) {
				throw new CommandValidationException(err);
			}
			else {	// ask for it
				int count = 1;

				while(password == null) {
					if(count > 3)
					{
						throw new CommandValidationException(err);
					}
					printMessage(err);
					
					// CliUtil reads without echo; the two catches fall back to a plain line read
					// from System.in when its native library or class is unavailable.
					try {
						CliUtil cli = new CliUtil();

						printPrompt(USER_PASSWORD);
						password = cli.getPassword();
					}
					catch(UnsatisfiedLinkError e) {
						String es = e.getLocalizedMessage();
						if(es != null)
							Debug.println(es);
						
						PromptStream prompt = new PromptStream(System.in, System.out);
						password = prompt.readln(USER_PASSWORD);
					}
					catch(NoClassDefFoundError e) {
						String es = e.getLocalizedMessage();
						if(es != null)
							Debug.println(es);
						
						PromptStream prompt = new PromptStream(System.in, System.out);
						password = prompt.readln(USER_PASSWORD);
					}

					++ count;
				} // while(password == null)
					
				// The answer replaces the option so that later option reads return the prompted
				// password.
				removeOption(USER_PASSWORD);
				addOption(new Option(USER_PASSWORD, password));

			} // else ask for it
		}
		return password;
    }

}
