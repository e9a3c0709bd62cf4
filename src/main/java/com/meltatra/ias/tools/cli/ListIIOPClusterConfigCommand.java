/*
 * Prints the IIOP cluster configuration name of one server instance. runCommand runs the inherited
 * option check, looks up the instance named by the first operand through the server instance
 * manager, and prints either its cluster name or a localized no-cluster message. Any failure is
 * logged, reported as an error and rethrown as a CommandException.
 */
package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.servermodel.AppServerInstance;
import com.meltatra.ias.admin.servermodel.ServerInstanceManager;
import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;

public class ListIIOPClusterConfigCommand extends BaseResourceCommand {

    public boolean validateOptions() throws CommandValidationException {
        return super.validateOptions();
    }

    public void runCommand() throws CommandException, CommandValidationException {

        if (!validateOptions()) { return; }

        try {
            ServerInstanceManager manager = getServerInstanceManager();
            AppServerInstance instance = 
                manager.getServerInstance(getInstanceOperand(0));
            String iiopClusterName = instance.getIIOPClusterConfig();
            // A null and an empty name both mean no cluster is set, so both print the same
            // message.
            if (iiopClusterName == null || iiopClusterName.equals("")) {
                printMessage(getLocalizedString("NoIIOPCluster"));
            } else {
                printMessage(iiopClusterName);
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
            printError(getLocalizedString("CannotListIIOPClusterConfig"));
            throw new CommandException(e.getLocalizedMessage());
        }

        Debug.println(getClass().getName() + " : " + "Command executed");
    }
}
