package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.servermodel.AppServerInstance;
import com.meltatra.ias.admin.servermodel.ServerInstanceManager;
import com.meltatra.ias.admin.servermodel.beans.SecurityServiceComponentBean;
import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.Operand;
import com.meltatra.ias.tools.cli.framework.Option;

import java.util.Enumeration;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeList;

/**
 * Creates authentication realm.
 */
public class CreateAuthRealmCommand extends BaseOtherCommand {

    /** option name */
    private static final String CLASS_NAME = "classname";

    /**
     * Validates the command options.
     * @return true if all the options are valid.
     * @exception CommandValidationException 
     * if options syntax is incorrect or mutually exclusive required options
     * are present/not present.  
     */
    public boolean validateOptions() throws CommandValidationException {
        return super.validateOptions();
    }

    /**
     * Runs the command.
     * @exception CommandException if command execution fails.
     * @exception CommandValidationException if command could not be validated.
     */
    public void runCommand() throws CommandException, 
            CommandValidationException {

        ServerInstanceManager manager = null;
        String authRealmName = null;
        String classname = null;
        
        if (!validateOptions())
            return;

        SecurityServiceComponentBean securityService = null;
        AttributeList al = null;

        try {
            manager = getServerInstanceManager();
            authRealmName = ((Operand) getOperands().get(0)).
                getName();
            classname = getClassNameOption();
            // Properties are parsed before the realm is created, so bad syntax stops the command
            // before any change.
            al = getAttributeList();
            
            AppServerInstance tar = manager.getServerInstance(
                getInstanceOption());
            securityService = tar.getSecurityService();
            // The realm is created first; its properties can only be set once it exists.
            securityService.createAuthRealm(authRealmName, classname);
        } catch (Exception e) {
            Debug.printStackTrace(e);
            printError(getLocalizedString("CannotCreateAuthRealm"));
            throw new CommandException(e.getLocalizedMessage());
        }

        // Success is reported before the properties are applied, so a later failure leaves the
        // realm created.
        printMessage(getLocalizedString("CreatedAuthRealm", 
            new Object[] {authRealmName}));

        try {
            // With no --property option the properties step is skipped.
            if (!(al == null || al.isEmpty())) {
                validateAttributeList(al, 
                    securityService.getAuthRealm(authRealmName).setAttributes(al));
            }
        } catch (Exception e) {
            // the realm already exists; tell the user to set the attributes
            // via the property option instead
            Debug.printStackTrace(e);
            printError(getLocalizedString("UseDefaultAttribute"));
            throw new CommandException(e.getLocalizedMessage());
        }

        Debug.println(getClass().getName() + " : Command executed");
    }
    
    private String getClassNameOption() {
        Option option = findOption(CLASS_NAME);
        String value = null;
        if (option != null) {
            value = option.getValue();
        }
        return value;
    }
    
    /**
     * get a list of attributes for the Auth Realm
     */
    private AttributeList getAttributeList() throws CommandValidationException {
        AttributeList attrs = new AttributeList();
        Properties props = getProperties();

        // set the properties of the Auth Realm
        if (!props.isEmpty()) {
            String prefix = "property.";

            for (Enumeration e = props.propertyNames();
                 e.hasMoreElements();) {
                String pname = (String)e.nextElement();
                String pval = (String)props.get(pname);
                // Each name gets the "property." prefix, so a=b is sent as the attribute
                // "property.a".
                attrs.add(new Attribute(prefix + pname, pval));
                Debug.println("Property(name,value) = " + 
                    pname + " , " + pval);
            }

        }

        return attrs;
    }
    
}
