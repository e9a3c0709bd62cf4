/*
 * Adds an IIOP endpoint to a server instance from the command line. Option checks run first: the
 * port, when given, must parse as an integer. The command then reads the target server instance,
 * the endpoint id (taken from the first operand), the host and the optional port. It passes them
 * to the server instance chosen by the instance option.
 */
package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.Operand;
import com.meltatra.ias.tools.cli.framework.Option;

/**
 * Implements addiiopclusterendpoint command.
 */
public class AddIIOPClusterEndpointCommand extends BaseOtherCommand {

    private static final String IIOP_SERVER_INSTANCE	= "iiopserverinstance";
    private static final String IIOP_ENDPOINT_ID        = "iiopendpointid";
    private static final String IIOP_ENDPOINT_HOST      = "iiopendpointhost";
    private static final String IIOP_ENDPOINT_PORT      = "iiopendpointport";

    /**
     * Runs the base checks first, then rejects a non-numeric port: "3700" passes, while "37a0"
     * raises InvalidPortNumber.
     */
    public boolean validateOptions() throws CommandValidationException {
        if (!super.validateOptions()) {
            return false;
        }

        Option port = findOption(IIOP_ENDPOINT_PORT);
        if (port != null) {
            try {
                Integer.parseInt(port.getValue());
            } catch (Exception e) {
                Debug.printStackTrace(e);
                throw new CommandValidationException(
                    getLocalizedString("InvalidPortNumber"));
            }
        }
        return true;
    }

    public void runCommand() throws CommandException,
        CommandValidationException {

        // A false result from the option checks ends the command without printing any message.
        if (!validateOptions()) {
            return;
        }

        try {
            String iiopEndpointServerInstance = 
			    findOption(IIOP_SERVER_INSTANCE).getValue();
            String iiopEndpointId = 
			    ((Operand)getOperands().get(0)).getName();
            String iiopEndpointHost =
			    findOption(IIOP_ENDPOINT_HOST).getValue();

            String iiopEndpointPort = null;
            // Only the server instance name is checked for shell characters.
            exceptionIfShellChar(iiopEndpointServerInstance);

            Option port = findOption(IIOP_ENDPOINT_PORT);
            // The port is optional, so null is passed on when the option is absent.
            if (port != null) {
                iiopEndpointPort = port.getValue();
            }

            getServerInstanceManager().getServerInstance(getInstanceOption()).
		            createIIOPEndpoint(iiopEndpointServerInstance, 
                    iiopEndpointId, iiopEndpointHost, iiopEndpointPort);

        } catch (Exception e) {
            // Any exception in this block is reported and rethrown as a CommandException, so the
            // success message prints only after createIIOPEndpoint returns normally.
            Debug.printStackTrace(e);
            printError(getLocalizedString("CannotAddIIOPEndpoint"));
            throw new CommandException(e.getLocalizedMessage());
        }
        printMessage(getLocalizedString("AddedIIOPEndpoint"));
        Debug.println(getClass().getName() + " : Command executed");
    }
}
