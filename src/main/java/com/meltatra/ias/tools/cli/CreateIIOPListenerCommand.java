/*
 * Creates an IIOP listener on a server instance's ORB component in two phases. First,
 * addIiopListener is called with the first operand as the name and the listeneraddress option as
 * the address. Then attributes built from the iiopport, enabled and property options are set on
 * the new listener, and the result is checked by validateAttributeList. A failure in the second
 * phase leaves the listener created with its defaults and is reported as UseDefaultAttribute.
 */
package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.servermodel.AppServerInstance;
import com.meltatra.ias.admin.servermodel.ServerInstanceManager;
import com.meltatra.ias.admin.servermodel.beans.ORBComponentBean;
import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.Operand;

import java.util.Enumeration;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeList;

public class CreateIIOPListenerCommand extends BaseOtherCommand {
	private final static String          IIOP_PORT                 = "iiopport";
	private final static String          ENABLED                   = "enabled";

	/**
	 * validate the command options and operands.
	 */
	 public boolean validateOptions() throws CommandValidationException {
		return super.validateOptions();
	 }
	
	 public void runCommand() throws CommandException, CommandValidationException {

		ORBComponentBean      bean           = null;
		String                name           = null;
		AttributeList         attrList       = null;
		
		if (validateOptions() == false)
			return;

		try {

			ServerInstanceManager manager = getServerInstanceManager();

			AppServerInstance instance = manager.getServerInstance(getInstanceOption());

			bean = instance.getORBComponent();
			
			String	lAddress = findOption("listeneraddress").getValue();

			name = ((Operand) getOperands().get(0)).getName();
			
			// The attribute list is built before the listener is added, so a bad port or boolean
			// value stops the command before anything is created.
			attrList = getAttributeList();

			bean.addIiopListener(name, lAddress);
		}
		catch (Exception e) {
			Debug.printStackTrace(e);
			printError(getLocalizedString("CannotCreateIIOPListener"));
			throw new CommandException(e.getLocalizedMessage());
		}
		// The success message is printed once the listener exists, before its attributes are
		// applied.
		printMessage(getLocalizedString("CreatedIIOPListener", new Object[]	{name}));

		try {
			// With no iiopport, enabled or property options the list is empty, and the listener
			// keeps its defaults.
			if (attrList != null && !attrList.isEmpty()) {
				validateAttributeList(attrList, bean.getIiopListener(name).setAttributes(attrList));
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
	 * Builds the attributes in the order port, enabled, then one entry per property; for example,
	 * the property foo=bar becomes an Attribute named "property.foo" with the value "bar".
	 */
	private AttributeList	getAttributeList() throws CommandValidationException {

		AttributeList	list = new AttributeList();

		if (findOption(IIOP_PORT) != null) {
			Integer iiopPort = getIntegerOptionValue(IIOP_PORT);
			list.add(new Attribute("port", iiopPort));
		}

		if (findOption(ENABLED) != null) {
			Boolean isEnabled = getBooleanOptionValue(ENABLED);
			list.add(new Attribute("enabled", isEnabled));
		}
		
		String propPre = "property.";
		Properties properties = getProperties();
		if(!properties.isEmpty()) {
			Enumeration e = properties.propertyNames();
			while(e.hasMoreElements()) {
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
