/*
 * Creates a lifecycle module on a server instance in two phases. First, createLifeCycleModule is
 * called with the first operand as the module name and the classname option. Then attributes from
 * the classpath, loadorder, failurefatal, description, enabled and property options are set on the
 * new module, and the result is checked by validateAttributeList. A failure in the second phase
 * leaves the module created with its defaults and is reported as UseDefaultAttribute.
 */
package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.servermodel.AppServerInstance;
import com.meltatra.ias.admin.servermodel.ServerInstanceManager;
import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.Operand;

import java.util.Enumeration;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeList;

public class CreateLifeCycleModuleCommand extends BaseOtherCommand {

    private final static String CLASS_NAME       = "classname";
    private final static String CLASS_PATH       = "classpath";
    private final static String LOAD_ORDER       = "loadorder";
    private final static String FAILURE_FATAL    = "failurefatal";
    private final static String DESCRIPTION      = "description";
    private final static String ENABLED    		 = "enabled";

    public boolean validateOptions() throws CommandValidationException {
        return super.validateOptions();
    }

    public void runCommand() throws CommandException, CommandValidationException {
		if (validateOptions() == false)
			return;

        // These are declared outside the try so that the attribute phase below can reach the
        // instance and the module name.
        ServerInstanceManager   manager       = null;
        AppServerInstance       instance	  = null;
		String                  moduleName    = null;
		String					className	  = null;
		AttributeList        	attrList      = null;

        try {
            manager = getServerInstanceManager();
            instance = manager.getServerInstance(getInstanceOption());
			className = findOption(CLASS_NAME).getValue();
			moduleName = ((Operand) getOperands().get(0)).getName();
			// The attributes are read before the module is created, so an exception while
			// converting an option value stops the command before anything exists.
			attrList = getAttributeList();
            instance.createLifeCycleModule(moduleName, className);
        }
        catch (Exception e) {
        	Debug.printStackTrace(e);
            printError(getLocalizedString("CannotCreateLifeCycleModule"));
            throw new CommandException(e.getLocalizedMessage());
        }
        // The success message is the localized text joined with " = " and the module name, printed
        // before any attributes are applied.
        printMessage(getLocalizedString("CreatedLifeCycleModule") + " = " + moduleName);

		try {
			if (attrList != null && !attrList.isEmpty()) {
				// The module is looked up again by name, and the attributes it actually accepted
				// are compared with the requested list.
				validateAttributeList(attrList, instance.getLifeCycleModule(moduleName).setAttributes(attrList));
			}
		}
		catch (Exception e) {
			Debug.printStackTrace(e);
			printError(getLocalizedString("UseDefaultAttribute"));
			throw new CommandException(e.getLocalizedMessage());
		}

        Debug.println(getClass().getName() + " : Command executed");
    }
	
	/**
	 * Maps each option present to the module attribute it sets; for example, a loadorder option of
	 * 100 becomes Attribute("loadOrder", 100), and failurefatal becomes "isFailureFatal". Options
	 * that are absent add nothing, so an empty list means no attribute phase.
	 */
	private AttributeList	getAttributeList() throws CommandValidationException {

		AttributeList	list = new AttributeList();
		
		if (findOption(CLASS_PATH) != null) {
			String classPath = getOptionValue(CLASS_PATH);
			list.add(new Attribute("classPath", classPath));
		}

		if (findOption(LOAD_ORDER) != null) {
			Integer loadOrder = getIntegerOptionValue(LOAD_ORDER);
			list.add(new Attribute("loadOrder", loadOrder));
		}

		if (findOption(FAILURE_FATAL) != null) {
			Boolean isFailureFatal = getBooleanOptionValue(FAILURE_FATAL);
			list.add(new Attribute("isFailureFatal", isFailureFatal));
		}

		if (findOption(DESCRIPTION) != null) {
			String description = getOptionValue(DESCRIPTION);
			list.add(new Attribute("description", description));
		}

		if (findOption(ENABLED) != null) {
			Boolean isEnabled = getBooleanOptionValue(ENABLED);
			list.add(new Attribute("enabled", isEnabled));
		}
		
		// each property becomes an attribute named with the "property." prefix
		String propPre = "property.";
		Properties properties = getProperties();
		if(!properties.isEmpty()) {
			Enumeration e = properties.propertyNames();
			while(e.hasMoreElements()) {
				// Each property name is read from the Properties enumeration, and its value is
				// added unchanged under the prefixed name.
				String name = (String)e.nextElement();
				String value = (String)properties.get(name);
				Attribute prop = new Attribute(propPre + name, value);
				list.add(prop); 
				Debug.println("Property(name,value) = " + name + " , " + value);
			}
		}
		return list;
	}

}
