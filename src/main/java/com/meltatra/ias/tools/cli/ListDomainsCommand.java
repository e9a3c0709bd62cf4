package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.common.domains.registry.DomainEntry;
import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;

/** 
 * A Command implementation that lists the registered domains, either
 * for the local App Server installation or for a remote one.
 *
 * Options used for the remote case :
 *
 *   host               Host of the remote admin server
 *   port               Port of the remote admin server
 *   user               Admin user name
 *   password           Admin password, prompted for in interactive mode
 *
 */

public class ListDomainsCommand extends BaseLifeCycleCommand {

    /**
     * Void constructor
     */

    public ListDomainsCommand() {
    }

    /**
     * Constructor setting the command name
     */

    public ListDomainsCommand(String comName) {
        setName(comName);
    }

    /**
     * Validate command line options. 
     * In the local case no further options are needed; otherwise host,
     * port and user are required and the password is obtained if missing.
     *
     * @return true if this Command's options are valid.
     *         false otherwise (no exception is thrown).
     * @exception Throws a CommandValidationException when an Option has a
                  a non valid value.
     */

    public boolean validateOptions() throws CommandValidationException {

        // The base checks run first; if they report invalid, that result is returned as is and
        // none of the host, port or password rules below apply.
        boolean valid = super.validateOptions();
        if (!valid) {
            return valid;
        }

        /** If local case all we need is the AppServer home path, set by
         *  client conf file, to find which domains admin servers are to be
         *  listed.
         */
        if (isLocal())
            return true;

        /**
         * Remote case: host, port and user are required.
         */
        if ((findOption("host") == null) || (findOption("port") == null) ||
            (findOption("user") == null)) {

            // When several options are missing, only the first in host, port, user order is named
            // in the error.
            String option = "";
            if (findOption("host") == null) {
                option = "host";
            } else if (findOption("port") == null) {
                option = "port";
            } else {
                option = "user";
            }

            throw new CommandValidationException(getLocalizedString(
                "RequiredOptionsNotProvided", new Object[] {option }));
        } 

        // The password is checked only after host, port and user, so a missing host is reported
        // before a missing password.
        if (!isPasswordProvided()) {
            /**
             * Interactive case
             */
            if (isInteractive()) {
                /**
                 * Initializes password option
                 */
                initPasswordOption();
            } else {
                // Without a console to prompt on, a missing password cannot be recovered, so
                // validation fails instead of blocking.
                throw new CommandValidationException(
                    getLocalizedString("RequiredOptionsNotProvided", new Object[] {
                        "password" }));
            }
        }

        return valid;
    }

    /**
     * Lists domains from App Server local or remote domains
     * registry.
     *
     * @exception Throws a CommandValidationException when an Option has a
     *             a non valid value.
     */

    public void runCommand() throws CommandException, CommandValidationException {

        // Returning quietly here means a command whose base validation reports invalid prints
        // nothing and throws nothing.
        if (!validateOptions()) { return; }

        DomainEntry[] domains = null;
        // Any Throwable, errors included, is reported to the user and rethrown as a
        // CommandException carrying only its message.
        try {
            domains = getDomainEntries();
        } catch (Throwable ae) {
            Debug.printStackTrace(ae);
            Debug.println("Listing domains, Exception caught "); 
            printMessage(getLocalizedString("CannotListDomains"));
            throw new CommandException(ae.getLocalizedMessage());
        }

        // A null result and an empty array are both reported as no domains.
        if ((domains == null) || (domains.length <= 0)) {

            printMessage(getLocalizedString("NoDomains"));

        } else {
            printDomainEntries(domains);
        }

        Debug.println(getClass().getName() + " : " + "Command executed");
    }

    /**
     * Each entry prints as its name, four spaces, then its path in brackets, one per line; a null
     * array prints nothing.
     */
    public void printDomainEntries(DomainEntry[] entries) {

        DomainEntry entry = null;
        if (entries != null) {
            for (int i = 0; i < entries.length; i++) {
                entry = entries[i];
                printMessage(entry.getName() + "    [" + entry.getPath() + "]");
            }
        } 
    }
}
