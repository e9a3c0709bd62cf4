/*
 * Removes the SSL configuration from one target of a server instance, chosen by the type option:
 * an HTTP listener or an IIOP listener (named by the single operand), or the instance's IIOP
 * service (no operand). runCommand first calls validateOptions, which checks the type against the
 * instance option and the operand count. It then gets the admin instance or the named server
 * instance from the server instance manager. Finally it confirms that the chosen bean reports SSL
 * as created before calling deleteSSL; each failure is printed as a localized error and rethrown
 * as a CommandException carrying the cause's localized message.
 */
package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.servermodel.AppServerInstance;
import com.meltatra.ias.admin.servermodel.ServerInstanceManager;
import com.meltatra.ias.admin.servermodel.beans.HttpListener;
import com.meltatra.ias.admin.servermodel.beans.IiopListener;
import com.meltatra.ias.admin.servermodel.beans.ORBComponentBean;
import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.Operand;
import com.meltatra.ias.tools.cli.framework.Option;

/**
 * Deletes the SSL configuration of an HTTP listener, an IIOP listener or the
 * IIOP service.
 */
public class DeleteSSLCommand extends BaseOtherCommand
{
    // command constants
    private static final String               ADMIN_SERVER       = "admin-server";
    /**
     * These values are compared with the type option's value; ADMIN_SERVER is compared with the
     * instance option.
     */
    private static final String               HTTP_LISTENER      = "http-listener";
    private static final String               IIOP_LISTENER      = "iiop-listener";
    private static final String               IIOP_SERVICE       = "iiop-service";
    
    /**
    * Validate options.
    */ 
    public boolean validateOptions() throws CommandValidationException 
    {
        // The base class checks run first; if they report false, the checks below are skipped and
        // runCommand stops without deleting anything.
        if (!super.validateOptions()) {
            return false;
        }
        // validate the values of options
        Option option = findOption("type");
        // "all" is rejected because a deletion needs one concrete target.
        if ((option != null) && option.getValue().equals("all")) {
            throw new CommandValidationException(getLocalizedString("RequiredOptionsNotProvided", 
                new Object[] {option.getName()} ));   
        } 
        String type = option.getValue();
        // http-listener is accepted for any instance, but the IIOP types only for a non-admin
        // instance: instance admin-server with type iiop-listener fails with
        // InvalidAdminListenerType, and so does instance server1 with any other unknown type.
        if (!type.equals(HTTP_LISTENER)) {
            if (getInstanceOption().equals(ADMIN_SERVER)) {
                throw new CommandValidationException(getLocalizedString("InvalidAdminListenerType"));
            }
            else {
                if (!type.equals(IIOP_LISTENER) && !type.equals(IIOP_SERVICE)) {
                    throw new CommandValidationException(
                        getLocalizedString("InvalidAdminListenerType"));
                }
            }
        } 
        
        // Listener types need exactly one operand, the listener id, and iiop-service needs none,
        // so "iiop-service" given with an operand fails with InvalidNumberOfOperands.
        if (type.equals(HTTP_LISTENER) || type.equals(IIOP_LISTENER)) {
            if (getOperands().size() != 1) {
                throw new CommandValidationException(getLocalizedString("InvalidNumberOfOperands"));
            }
        }
        else if (type.equals(IIOP_SERVICE)) {
            if (getOperands().size() != 0) {
                throw new CommandValidationException(getLocalizedString("InvalidNumberOfOperands"));
            }
        }
        return true;
    }


    /** 
    * Run the command. Delete an ssl.
    */
    public void runCommand() throws CommandException, CommandValidationException {

        // Validation is repeated here, so a caller that invokes runCommand directly gets the same
        // checks.
        if (!validateOptions()) {
            return;
        }        
        
        AppServerInstance instance = null;
        try {
            ServerInstanceManager instanceMgr = getServerInstanceManager();
            // admin-server is a reserved instance name that maps to the admin instance; any other
            // value is looked up as a server instance name.
            if (getInstanceOption().equals(ADMIN_SERVER)) {
                instance = instanceMgr.getAdminInstance();
            }else {
                instance = instanceMgr.getServerInstance(getInstanceOption());
            }
        }catch (Exception e) {
            Debug.printStackTrace(e);
            printError(getLocalizedString("CannotDeleteSSL"));
            throw new CommandException(e.getLocalizedMessage());
        }
        
        Option option = findOption("type");
        String type = option.getValue();
        
        // Validation has limited type to the three constants, so exactly one branch runs.
        if (type.equals(HTTP_LISTENER)) {

            Operand operand = (Operand)getOperands().get(0);
            String listenerId = operand.getName();
            try {
                HttpListener listenerBean = instance.getHttpService().getHttpListener(listenerId);    
 
                // Check if there is an ssl to be deleted.
                if (!listenerBean.isSSLCreated()) {
                    // This exception is thrown inside the try, so the catch below still prints
                    // CannotDeleteSSLInHTTPListener and then rethrows with the SSLDoesNotExist
                    // text as the message.
                    throw new CommandException(getLocalizedString("SSLDoesNotExist"));
                }
                listenerBean.deleteSSL();
                printMessage(getLocalizedString("DeletedSSLInHTTPListener"));
            }catch (Exception e) {
                Debug.printStackTrace(e);
                printError(getLocalizedString("CannotDeleteSSLInHTTPListener"));
                throw new CommandException(e.getLocalizedMessage());
            }
        }
        else if (type.equals(IIOP_LISTENER)) {

            // Index 0 exists because validation required exactly one operand for this type.
            Operand operand = (Operand)getOperands().get(0);
            String listenerId = operand.getName();
            try {
                IiopListener listenerBean = instance.getORBComponent().getIiopListener(listenerId);    
 
                // Check if there is an ssl to be deleted.
                if (!listenerBean.isSSLCreated()) {
                    throw new CommandException(getLocalizedString("SSLDoesNotExist"));
                }
                listenerBean.deleteSSL();
                printMessage(getLocalizedString("DeletedSSLInIIOPListener"));
            }catch (Exception e) {
                Debug.printStackTrace(e);
                printError(getLocalizedString("CannotDeleteSSLInIIOPListener"));
                throw new CommandException(e.getLocalizedMessage());
            }
        }
        else if (type.equals(IIOP_SERVICE)) {

            try {
                // The IIOP service's SSL is held by the ORB component itself rather than by a
                // listener, which is why no operand is read in this branch.
                ORBComponentBean orbBean = instance.getORBComponent();
                // Check if there is an ssl to be deleted.
                if (!orbBean.isSSLCreated()) {
                    throw new CommandException(getLocalizedString("SSLDoesNotExist"));
                }
                orbBean.deleteSSL();
                printMessage(getLocalizedString("DeletedSSLInIIOPService"));
            }catch (Exception e) {
                Debug.printStackTrace(e);
                printError(getLocalizedString("CannotDeleteSSLInIIOPService"));
                throw new CommandException(e.getLocalizedMessage());
            }
        }
    }
}
