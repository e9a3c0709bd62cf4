/*
 * Configures session persistence on one server instance. runCommand first reads and checks the
 * type, frequency, scope and store options, then parses the property option into attributes, and
 * only then changes anything on the target. getPersistenceTypeOption must run before the other
 * option getters, because they read the persistenceType field it sets. The type, frequency, scope
 * and store values go to four different server-model objects. Property pairs go as one generic
 * attribute list through the instance manager.
 */
package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.common.constant.ConfigAttributeName;
import com.meltatra.ias.admin.servermodel.AppServerInstance;
import com.meltatra.ias.admin.servermodel.ServerInstanceManager;
import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.Option;

import java.util.Enumeration;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeList;

/** 
 * Command to set the session persistence properties of 
 * domain/server/virtual-server
 */
public class ConfigureSessionPersistenceCommand extends BaseOtherCommand 
    implements ConfigAttributeName.SessionPersistence, ConfigAttributeName.SessionManager {

    // --property will be used to set persistence-name-property
    public static final String PREFIX = "property.";

    /**
     * Unlike the three names below, this name has no "property." prefix. It is written on the
     * session manager itself, not on a properties object.
     */
    public static final String PERSISTENCE_TYPE_PROPERTY = 
    	"persistenceType";
    public static final String FREQUENCY_PROPERTY = 
    	"property.persistenceFrequency";
    public static final String SCOPE_PROPERTY = 
    	"property.persistenceScope";
    public static final String STORE_PROPERTY = 
    	"property.store-pool-jndi-name";

    public static final String PERSISTENCE_TYPE_OPTION = "type";
    public static final String FREQUENCY_OPTION = "frequency";
    public static final String SCOPE_OPTION = "scope";
    public static final String PERSISTENT_STORE_OPTION = "store";
    /**
     * Shared state, set by getPersistenceTypeOption and read by the frequency, scope and store
     * getters. Once set, it holds "memory", "file" or "ha", never null.
     */
    private String persistenceType = null;

    /**
     * Validates the command options.
     * @return true if all the options are valid.
     * @exception CommandValidationException 
     * if options syntax is incorrect or mutually exclusive required options
     * are present/not present.  
     */
    public boolean validateOptions() throws CommandValidationException {

        // validate instance options
        if (!super.validateOptions()) {
            return false;
        }

        return true;
    }

    /**
     * Runs the command.
     * @exception CommandException if command execution fails.
     * @exception CommandValidationException if command could not be validated.
     */
    public void runCommand() throws CommandException,
        CommandValidationException {

        if (!validateOptions())
            return;

        ServerInstanceManager manager = null;
        String target = null;

        // Must come first: the next three getters call persistenceType.equals, which throws
        // NullPointerException if the field is still null. Every option check and the property
        // parsing run before any server change, so a bad option aborts with nothing written.
        persistenceType = getPersistenceTypeOption();
        String frequency = getFrequencyOption();
        String scope = getScopeOption();
        String storeType = getStoreOption();
        // A syntax error in the property string throws CommandValidationException here, before the
        // try block.
        AttributeList attrs = getAttributeList();
        target = getInstanceOperand(0);
        manager = getServerInstanceManager();

        // now set these attributes on the targets
        AppServerInstance tar = null;

        try {
            tar = manager.getServerInstance(target);
            // persistenceType is never null at this point, so the type is always written; "memory"
            // is used when no type was given.
            if (persistenceType != null) {
                tar.getSessionManager().
                    setAttribute(PERSISTENCE_TYPE_PROPERTY, persistenceType);
            }
            // Frequency and scope are null only for non-ha types; for ha they have defaults, so
            // both are always written. The store is written only when one was supplied.
            if (frequency != null) {
                tar.getManagerProperties().
                    setAttribute(FREQUENCY_PROPERTY, frequency);
            }
            if (scope != null) {
                tar.getStoreProperties().
                    setAttribute(SCOPE_PROPERTY, scope); 
            }
            if (storeType != null) {
                tar.getPersistenceStore().
                    setAttribute(STORE_PROPERTY, storeType);
            }
        } catch (Exception ce) {
            Debug.printStackTrace(ce);
            printError(getLocalizedString("CannotConfigureSessionPersistence"));
            throw new CommandException(ce.getMessage());
        }

        // getAttributeList never returns null, so the size test alone decides whether any property
        // pairs were given.
        if (attrs != null && attrs.size() > 0) {
            AttributeList returnedAttrs = null;
            try {
                returnedAttrs = manager.setGenericAttributes(attrs);
            } catch (Exception e) {
                Debug.printStackTrace(e);
                printError(getLocalizedString("CannotSetProperty"));
                throw new CommandException(e.getMessage());
            }

            // Only counts are compared. For example, sending three attributes and getting two back
            // fails with CannotSetProperty, whatever the returned values are.
            if (returnedAttrs == null ||
                (returnedAttrs.size() < attrs.size())) {
                throw new CommandException(getLocalizedString(
                    "CannotSetProperty"));
            } 
        }

        // For non-ha types, frequency and scope are null here, and the store is null when it was
        // not given, so these placeholders receive null.
        printMessage(getLocalizedString("ConfiguredSessionPersistence", 
            new Object[] {target, frequency, scope, storeType}));
        Debug.println(getClass().getName() + " : Command executed");
    }

    private String getPersistenceTypeOption() 
        throws CommandValidationException {
        Option typeOption = findOption(PERSISTENCE_TYPE_OPTION);
        String type = (typeOption!=null? typeOption.getValue(): null);
        // Example: no type option, an empty value, or "all" each give "memory". "ha" is kept as it
        // is, and "disk" throws UnsupportedPersistenceParameter.
        if (type == null || type.equals("") || type.equals("all")) {
            // as we accept "all" from asadmin, so we need to
            // do the translation here, this detail should not
            // be exposed to to end users
            persistenceType = "memory";
        } else if (type.equals("memory") || type.equals("file") || type.equals("ha")) {
            persistenceType = type;
        } else {
            throw new CommandValidationException(getLocalizedString(
                "UnsupportedPersistenceParameter", new Object[]{"type", type}));
        }
        return persistenceType;
    }

    private String getFrequencyOption()
        throws CommandValidationException {
        Option option = findOption(FREQUENCY_OPTION);
        String frequency = (option!=null? option.getValue(): null);
        if (frequency == null || frequency.equals("")) {
            // Example: type ha with no frequency gives "web-method". Type file with frequency
            // time-based throws FrequencyOptionUnsupported, because only ha accepts this option.
            if (persistenceType.equals("ha")) {
                frequency = "web-method";
            } else {
                frequency = null;
            }
        } else {
            if (!persistenceType.equals("ha")) {
                // this option should not be used for other type
                throw new CommandValidationException(getLocalizedString(
                    "FrequencyOptionUnsupported", new Object[] {persistenceType}));
            } else {
                if (frequency.equals("web-method") || frequency.equals("time-based")) {
                    // frequency do not change
                } else {
                    throw new CommandValidationException(getLocalizedString(
                        "UnsupportedPersistenceParameter", new Object[]{"frequency", frequency}));
                }
            }
        }
        return frequency;
    }

    private String getScopeOption()
        throws CommandValidationException {
        Option option = findOption(SCOPE_OPTION);
        String scope = (option!=null? option.getValue(): null);
        if (scope == null || scope.equals("")) {
            // Same pattern as frequency: ha defaults to "session". A non-ha type with any
            // non-empty scope is rejected.
            if (persistenceType.equals("ha")) {
                scope = "session";
            } else {
                scope = null;
            }
        } else {
            if (!persistenceType.equals("ha")) {
                // this option should not be used for other type
                throw new CommandValidationException(getLocalizedString(
                    "ScopeOptionUnsupported", new Object[] {persistenceType}));
            } else {
                if (scope.equals("session") || scope.equals("modified-session") 
                        || scope.equals("modified-attribute")) {
                    // scope do not change
                } else {
                    throw new CommandValidationException(getLocalizedString(
                        "UnsupportedPersistenceParameter", new Object[]{"scope", scope}));
                }
            }
        }
        return scope;
    }

    private String getStoreOption()
        throws CommandValidationException {
        Option typeOption = findOption(PERSISTENT_STORE_OPTION);
        String type = (typeOption!=null? typeOption.getValue(): null);
        // The store has no default, even for ha. An empty value counts as absent and yields null.
        if (type == null || type.equals("")) {
            type = null;
        } else {
            if (!persistenceType.equals("ha")) {
                // this option should not be used for other type
                throw new CommandValidationException(getLocalizedString(
                    "StoreOptionUnsupported", new Object[] {persistenceType}));
            }
        }

        return type;
    }

    /**
     * get a list of attributes for the PERSISTENCE NAME
     */
    private AttributeList getAttributeList() throws CommandValidationException {
        AttributeList attrs = new AttributeList();
        // Names are used exactly as parsed, with no prefix added. For example, property
        // a=1:b="x:y" gives attributes a="1" and b="\"x:y\"", because removeEscapeChars keeps the
        // quotes.
        Properties props = getProperties();
        // set the properties of PERSISTENCE NAME
        if (!props.isEmpty()) {
            for (Enumeration e = props.propertyNames();
                 e.hasMoreElements();) {
                String pname = (String)e.nextElement();
                String pval = (String)props.get(pname);
                attrs.add(new Attribute(pname, pval));
                Debug.println("Property(name,value) = " + 
                    pname + " , " + pval);
            }
        }
        return attrs;
    }
}
