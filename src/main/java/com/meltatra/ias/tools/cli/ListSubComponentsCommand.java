/*
 * Lists the servlets and enterprise beans inside one deployed module of a server instance.
 * runCommand checks the optional type option, then calls listServlets, listEJBs or both. Each
 * helper reads the module name from the first operand. When the appname option is given, the
 * helper finds the module inside that application instead of directly on the instance. Each
 * component found is printed with a localized tag, and an empty module prints a localized none
 * message.
 */
package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.servermodel.AppServerInstance;
import com.meltatra.ias.admin.servermodel.ServerInstanceManager;
import com.meltatra.ias.admin.servermodel.beans.DeployedApplicationComponentBean;
import com.meltatra.ias.admin.servermodel.beans.DeployedEJBModuleComponentBean;
import com.meltatra.ias.admin.servermodel.beans.DeployedEntityBeanComponentBean;
import com.meltatra.ias.admin.servermodel.beans.DeployedServletComponentBean;
import com.meltatra.ias.admin.servermodel.beans.DeployedSessionBeanComponentBean;
import com.meltatra.ias.admin.servermodel.beans.DeployedWebModuleComponentBean;
import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.Operand;
import com.meltatra.ias.tools.cli.framework.Option;

import java.util.Iterator;

public class ListSubComponentsCommand extends BaseDeploymentCommand {

    public boolean validateOptions() throws CommandValidationException {
        return super.validateOptions();
    }

    public void runCommand() throws CommandException, CommandValidationException {
        if (!validateOptions()) { return; }

        try {
            ServerInstanceManager manager = getServerInstanceManager();
            AppServerInstance instance = manager.getServerInstance(getInstanceOption());
            // modname is used here only for the invalid-type message; the helpers read the same
            // operand again through getModuleNameOperand.
            String modname = ((Operand) getOperands().get(0)).getName();
            String optionval = null;
            if (findOption("type") != null) {
                optionval = findOption("type").getValue();
            }

            // Only all, servlets and ejbs are accepted, case-insensitively; for example type=EJBS
            // lists only beans, while type=jsp throws. This exception is caught below and
            // rewrapped as a CommandException.
            if (optionval != null && !optionval.equalsIgnoreCase("all") && !optionval.equalsIgnoreCase("servlets") && !optionval.equalsIgnoreCase("ejbs")) {
                throw new CommandValidationException(getLocalizedString("InvalidSubComponentType", new Object[] {
                    modname,
                    optionval }));
            }

            // No type given: list all sub components
            if (optionval == null || optionval.equalsIgnoreCase("all")) {
                // Servlets are listed first; if the web module lookup fails, the CommandException
                // ends the run before listEJBs is called.
                listServlets(instance);
                listEJBs(instance);
            } else if (optionval.equalsIgnoreCase("servlets")) {
                listServlets(instance);
            } else if (optionval.equalsIgnoreCase("ejbs")) {
                listEJBs(instance);
            }

        } catch (Exception e) {
            Debug.printStackTrace(e);
            printError(getLocalizedString("CannotListSubComponents"));
            throw new CommandException(e.getLocalizedMessage());
        }

        Debug.println(getClass().getName() + " : " + "Command executed");
    }

    /** 
     * List servlets or throws a Command Execution exception
     */

    private void listServlets(AppServerInstance instance)
    throws CommandException, AFException {

        String modname = getModuleNameOperand();
        DeployedWebModuleComponentBean dbean = null;

        // Get the web module and print out its sub components
        String appname = getApplicationNameOption();
        // Without appname the module is looked up as a standalone deployment on the instance; with
        // it, inside the named application.
        if (appname==null) {
          dbean = instance.getDeployedWebModule(modname);
        }
        else {
          DeployedApplicationComponentBean app = instance.getDeployedApplication(appname);
          // Any failure getting the module from the application, including a null app, is reported
          // as a missing application.
          try {
            dbean = app.getWebModule(modname);
          }
          catch (Exception e) {
            throw new CommandException(getLocalizedString("NoApplication") + " " + appname);
          }
        }
        Iterator iterator = null;
        try {
          // A null dbean fails here and is reported as no web module by that name.
          iterator = dbean.getServlets();
        } catch (Exception e) {
            throw new CommandException(getLocalizedString("NoWEBModule") + " " + modname);
        }
        // An empty iterator prints the no-servlets message once rather than printing nothing.
        if (!iterator.hasNext()) {
            printMessage(getLocalizedString("NoServlets"));
            return;
        }
        while (iterator.hasNext()) {
            DeployedServletComponentBean servlet = (DeployedServletComponentBean) iterator.next();

            printMessage(servlet + " <" + getLocalizedString("Servlets") + ">");
        }
    }

    private void listEJBs(AppServerInstance instance)
    throws AFException, CommandException {

        String modname = getModuleNameOperand();
        DeployedEJBModuleComponentBean dbean = null;

        // Get the EJB module and print out its sub components
        Iterator iterator = null;
        Iterator iterator2 = null;

        String appname = getApplicationNameOption();
        if (appname==null) {
          dbean = instance.getDeployedEJBModule(modname);
        }
        else {
          DeployedApplicationComponentBean app = instance.getDeployedApplication(appname);
          // Unlike listServlets, a missing application is checked explicitly here rather than
          // through a caught exception.
          if (app==null)
            throw new CommandException(getLocalizedString("NoApplication") + " " + appname);
          dbean = app.getEJBModule(modname);
        }
	// hasBeans stays false only when both the entity and session iterators are empty, so the
	// no-EJBs message prints at most once, after both loops.
	boolean hasBeans = false;
        try {
          // A null dbean makes this call fail, which is reported as no EJB module by that name.
          iterator = dbean.getEntityBeans();
        } catch (Exception e) {
            throw new CommandException(getLocalizedString("NoEJBModule") + " " + modname);
        }
	if (iterator.hasNext()) {
	    hasBeans = true;
	    while (iterator.hasNext()) {
		DeployedEntityBeanComponentBean entityBean = (DeployedEntityBeanComponentBean) iterator.next();
		printMessage(entityBean + " <" + getLocalizedString("Ejb") + ">");
	    }
	}
        try {
          // Session beans are fetched after entity beans and printed with the same tag, so entity
          // beans come first.
          iterator2 = dbean.getSessionBeans();
        } catch (Exception e) {
            throw new CommandException(getLocalizedString("NoEJBModule") + " " + modname);
        }
	if (iterator2.hasNext()) {
	    hasBeans = true;
	    while (iterator2.hasNext()) {
		DeployedSessionBeanComponentBean sessionBean = (DeployedSessionBeanComponentBean) iterator2.next();
		printMessage(sessionBean + " <" + getLocalizedString("Ejb") + ">");
	    }
	}
	if (!hasBeans)
	    printMessage(getLocalizedString("NoEJBs"));

    }
    private String getApplicationNameOption() {
        // Returns null when appname was not given, which sends both helpers to the standalone
        // module lookup.
        Option option = findOption("appname");
        String value = null;
        if (option != null) {
            value = option.getValue();
        }
        return value;
    }
    private String getModuleNameOperand() {
        return ((Operand) getOperands().get(0)).getName();
    }
}
