/*
 * Deploys the archive or directory named by the single operand to the server instance given by the
 * instance option, as an application, web module, EJB module or connector. runCommand checks the
 * upload and availability options, then derives the component name and type from options or, when
 * these are absent, from the file name and its suffix. It then calls the instance's deploy method
 * that matches the type and whether getName() returns deploydir. Application and web deployments
 * also pass a comma-separated list of virtual servers, checked against the default virtual server
 * class. After a deploy that throws nothing, a retrieve option exports the client stubs JAR to its
 * directory.
 */
package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.servermodel.AppServerInstance;
import com.meltatra.ias.admin.servermodel.beans.VirtualServer;
import com.meltatra.ias.admin.servermodel.util.ServerModelIterator;
import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.Operand;
import com.meltatra.ias.tools.cli.framework.Option;

import java.io.File;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Deploys a component.
 */
public class DeployCommand extends BaseDeploymentCommand
{
    /**
     * Option names used with findOption and getOptionValue; DEPLOY_DIR is compared with the
     * command's own name instead of an option.
     */
    private static final String   CONTEXT_ROOT_OPTION           = "contextroot";  
    private static final String   FORCE_DEPLOY_OPTION           = "force"; 
    private static final String   PRECOMPILE_JSP_OPTION         = "precompilejsp"; 
    private static final String   VERIFY_OPTION                 = "verify"; 
    private static final String   UPLOAD_OPTION                 = "upload"; 
    private static final String   COMPONENT_NAME                = "name"; 
    private static final String   DEPLOY_DIR                    = "deploydir"; 
    private static final String   RETRIEVE_DIR                  = "retrieve"; 
    private static final String   VIRTUAL_SERVERS               = "virtualservers"; 
    /**
     * Names the virtual server class whose members are the valid deployment targets.
     */
    private static final String   VS_CLASS                      = "defaultclass"; 
    /**
     * Joins the default virtual server list and splits the list the user supplies.
     */
    private static final String     DELIMETER                   = ",";
    private static final String   AVAILABILITY_OPTION           = "availabilityenabled";
    
    /**
    * Validate options.
    */ 
    public boolean validateOptions() throws CommandValidationException {
        // Only the base class checks run here; the deploy-specific checks happen inside
        // runCommand.
        if (!super.validateOptions())
            return false;
        return true;
    }


    /** 
    * Run the command. Deploy the component specified. If the name of the component is
    * not provided, an optional name is used,  which is the name of the file/archive 
    * used for deployment.
    */
    public void runCommand() throws CommandException, CommandValidationException {
        if (!validateOptions()) {
            return;
        }
        AppServerInstance instance = null;
        try {
            // The first operand is the path to deploy; several helpers read it again on their own.
            Operand operand = (Operand)getOperands().get(0);
            String filePath = operand.getName();
       
            boolean upload = new Boolean(getBooleanOptionValue(UPLOAD_OPTION)).booleanValue(); 
            File f = new File(filePath);
            // With upload, the file must exist locally; without upload, a path missing on this
            // machine is passed through unchecked.
            if (!f.exists() && upload) {
                throw new CommandValidationException(
                    getLocalizedString("FileNotFoundOnLocalMachine"));
            }
            // check that availabilityenabled option is either true or false
            String availabilityEnabled = getOptionValue(AVAILABILITY_OPTION);
            // A null value means the option was absent and is passed on as null; any other value
            // must be exactly lowercase "true" or "false", unlike force, which ignores case.
            if ((availabilityEnabled != null) && (!availabilityEnabled.equals("true")) && (!availabilityEnabled.equals("false"))) {
                throw new CommandValidationException(
                    getLocalizedString("InvalidOptionValue", new Object[] {AVAILABILITY_OPTION}));
            }

            instance = getServerInstanceManager().getServerInstance(getInstanceOption());
 
            // The name option wins; otherwise the file name minus its last suffix is used, so
            // /tmp/shop.ear gives shop.
            String name = getComponentName();
            Debug.println("Component name = " +  name);
            if ((name == null) || name.equals(""))
                throw new CommandValidationException(getLocalizedString("ComponentNameNull"));
            
            boolean verify = new Boolean(getBooleanOptionValue(VERIFY_OPTION)).booleanValue();
           
            String type = getType();
            // A context root with a non-web type only prints a warning; deployment continues and
            // the value is ignored.
            if ((type != null) && (findOption(CONTEXT_ROOT_OPTION) != null)
                && (!type.equalsIgnoreCase("web") )) {
                printMessage(getLocalizedString("InvalidContextRoot", new Object[] {type} )); 
            }

            // Any type other than the four known kinds is rejected, including none or "all" when
            // the file suffix is not recognized.
            if ((type == null) || (!type.equalsIgnoreCase("application") &&
                 !type.equalsIgnoreCase("web") && !type.equalsIgnoreCase("ejb") && !type.equalsIgnoreCase("connector"))) {
                throw new CommandValidationException(getLocalizedString("InvalidComponentType", new Object[] {name, type} ));
            }
            
        	
            // When the command name is deploydir, the directory variant is called, and it takes no
            // upload flag.
            if (type.equalsIgnoreCase("application")) {
                String virtualServers = getVirtualServers(instance);
                boolean precompileJsp = new Boolean(getBooleanOptionValue(PRECOMPILE_JSP_OPTION)).booleanValue();
                Debug.println("Virtual servers = " + virtualServers);
                boolean isLoaded = false;
 
		// determine whether deploy was issued on an application directory or not.
		if (getName().equals( DEPLOY_DIR)) {
                    isLoaded = instance.deployApplicationDirectory(filePath, name, true, virtualServers, isForceDeploy(), verify, precompileJsp, availabilityEnabled);
                }else {
                    isLoaded = instance.deployApplication(filePath, name, true, virtualServers, isForceDeploy(), verify, precompileJsp, upload, availabilityEnabled);
                }    
                    
    		// The deployed message is printed whenever the call returns; a false return adds a
    		// could-not-load message instead of failing the command.
    		printMessage(getLocalizedString("DeployedApplication") + " " + name);
                if (verify)
                    printMessage(getLocalizedString("VerifyLogLocationConsultAdminServerLog"));
		if (!isLoaded) {
                    printMessage(getLocalizedString("CouldNotLoadApplication"));
		}
            } else if (type.equalsIgnoreCase("web")) {
                String virtualServers = getVirtualServers(instance);
                boolean precompileJsp = new Boolean(getBooleanOptionValue(PRECOMPILE_JSP_OPTION)).booleanValue();
                Debug.println("Virtual servers = " + virtualServers);
    		// The context root defaults to the file name minus its suffix, so /tmp/store.war gives
    		// store.
    		String contextRoot = getContextRoot();
                boolean isLoaded = false;

		// determine whether deploy was issued on a web application directory or not.
		if (getName().equals( DEPLOY_DIR)) {
                    isLoaded = instance.deployWarModuleDirectory(filePath, name, contextRoot, true, virtualServers, isForceDeploy(), verify, precompileJsp, availabilityEnabled);
                }else {
                    isLoaded = instance.deployWarModule(filePath, name, contextRoot, true, virtualServers, isForceDeploy(), verify, precompileJsp, upload, availabilityEnabled);
    		}
    		printMessage(getLocalizedString("DeployedWARModule") + " " + name);
                if (verify)
                    printMessage(getLocalizedString("VerifyLogLocationConsultAdminServerLog"));

		if (!isLoaded) {
                    printMessage(getLocalizedString("CouldNotLoadWARModule"));
		}
            } else if (type.equalsIgnoreCase("ejb")) {
                boolean isLoaded = false;
		// determine whether deploy was issued on a ejb directory or not.
		if (getName().equals( DEPLOY_DIR)) {
                    isLoaded = instance.deployEJBJarModuleDirectory(filePath, name, isForceDeploy(), verify, availabilityEnabled);
                }else {
                    isLoaded = instance.deployEJBJarModule(filePath, name, isForceDeploy(), verify, upload, availabilityEnabled);
    		}
    		printMessage(getLocalizedString("DeployedEJBModule") + " " + name);
                if (verify)
                    printMessage(getLocalizedString("VerifyLogLocationConsultAdminServerLog"));

		if (!isLoaded) {
                    printMessage(getLocalizedString("CouldNotLoadEJBModule"));
		}
            } else if (type.equalsIgnoreCase("connector")){
                // Connector deployment takes no virtual servers, JSP precompile flag or
                // availability value.
                boolean isLoaded = false;
                // Determine whether deploy was issued on a connector directory or not.
                if (getName().equals(DEPLOY_DIR)){
                    isLoaded = instance.deployConnectorModuleDirectory(filePath, name,
                                                                       isForceDeploy(), verify);

                }else{
                    isLoaded = instance.deployConnectorModule(filePath, name,
                                                              isForceDeploy(), verify, upload);
                }
                printMessage(getLocalizedString("DeployedConnector") + " " + name);
                if (verify){
                    printMessage(getLocalizedString("VerifyLogLocationConsultAdminServerLog"));
                }

		if (!isLoaded) {
                    printMessage(getLocalizedString("CouldNotLoadConnector"));
		}
            }

        }catch (Exception e) {
            // Every exception from the try, including the CommandValidationExceptions thrown
            // above, reaches the caller as a CommandException.
            Debug.printStackTrace(e);
            printError(getLocalizedString("CannotDeployComponent"));
            throw new CommandException(e.getLocalizedMessage());
        }

        // This runs only after the deploy step has finished without an exception.
        String clientJAR = null;
        try {
            clientJAR = retrieveClientJAR(instance);
            if (clientJAR != null) {
                printMessage(getLocalizedString("RetrievedClientJAR") + clientJAR);
            }
        }catch (Exception e) {
            // A failed export is reported on its own; this code does not undo the deployment that
            // already happened.
            printError(getLocalizedString("CannotRetrieveClientJAR"));
            throw new CommandException(e.getLocalizedMessage());
        }          
        Debug.println(getClass().getName() + " : Command executed");
    }


    // get name of the component to be deployed
    private String getComponentName() {
        // A missing option and an option with a null value both fall back to the file name.
        Option option = findOption(COMPONENT_NAME);
        String componentName = null;
        if (option != null) {
            componentName = option.getValue();
        } 
        if (componentName == null) {
            componentName = getNameFromFilePath();
        }
        return componentName;
    }

    // retrieve name from filename
    private String getNameFromFilePath() {
        Operand operand = (Operand)getOperands().get(0);
        String filePath = operand.getName();
        File f = new File(filePath);
        
        String name = f.getName();
        // Only the last dot counts: app.v2.ear gives app.v2, a name with no dot is kept whole, and
        // .ear gives an empty name, which runCommand rejects with ComponentNameNull.
        int suffixIndex = name.lastIndexOf('.');
        if (suffixIndex < 0) {
            suffixIndex = name.length();
        }
        name = name.substring(0, suffixIndex);
        return name;
    }
    
    // get the type of the component
    private String getType() {
        Option option = findOption("type");
        String type = null;
        if (option != null) {
            type = option.getValue();
        } 

        // An explicit type other than "all" is returned as given, even if unknown, and runCommand
        // rejects it later.
        if ((type == null) || type.equals("all")) {
            Operand operand = (Operand)getOperands().get(0);
            String filePath = operand.getName();
            String suffix = null;
            // A directory always infers to application, whatever its name ends with.
            if (filePathIsDirectory()) {
                return "application";
            }
            // The suffix is taken from the whole path, so lib/x.jar gives ejb, while an unknown
            // suffix such as zip leaves type null or "all" for runCommand to reject.
            int suffixIndex = filePath.lastIndexOf('.');
            if (suffixIndex >= 0) {
                suffix = filePath.substring(suffixIndex+1);
            } 
            if (suffix != null) {
                if (suffix.equalsIgnoreCase("ear")) {
                    type = "application";
                } else if (suffix.equalsIgnoreCase("war")) {
                    type = "web";
                } else if (suffix.equalsIgnoreCase("jar")) {
                    type = "ejb";
                } else if (suffix.equalsIgnoreCase("rar")){
                    type = "connector";
                }
            } else {
                // A path with no dot at all is treated as an application.
                type = "application";
            }
        }
        return type;
    }

    // get the context root
    private String getContextRoot() {
        Option option = findOption(CONTEXT_ROOT_OPTION);
        String contextRoot = null;
        if (option != null) {
            contextRoot = option.getValue();
        } 
        if (contextRoot == null) {
            contextRoot = getNameFromFilePath();
        }
        return contextRoot;
    }


    // determine whether to use force deploy
    private boolean isForceDeploy() throws CommandValidationException {
        Option option = findOption(FORCE_DEPLOY_OPTION);
        String forceOption = null;
        boolean forceDeploy = false;
        
        if (option != null) {
            forceOption = option.getValue();
        }
        if (forceOption == null) {
            // The force option must be present with a value that is true or false in any letter
            // case; any other value raises InvalidOptionValue.
            throw new CommandValidationException(getLocalizedString("InvalidOptionValue") + ": " + option.getName().toLowerCase());
        }
        if (forceOption.equalsIgnoreCase("true")) {
            forceDeploy = true;
        } else if (forceOption.equalsIgnoreCase("false")) {
            forceDeploy = false;
        } else {
            throw new CommandValidationException(getLocalizedString("InvalidOptionValue") + ": " + option.getName().toLowerCase());
        }
        return forceDeploy;
    }

    // determine whether the specified filepath is a directory
    private boolean filePathIsDirectory() {
        Operand operand = (Operand)getOperands().get(0);
        String filePath = operand.getName();
        File f = new File(filePath);
        // This checks the local file system of the process running the command.
        return f.isDirectory();
    }



    /* Retrieve the generated client JAR for the deployed application or EJB
     * module and write it into the directory given by the retrieve option.
     *
     * @param instance server instance the component was deployed to
     * @return path of the component client JAR, or null if no retrieve
     *         option was given
     */
    private String retrieveClientJAR(AppServerInstance instance) throws CommandException  {
        Option option = findOption(RETRIEVE_DIR);
        // With no retrieve option, no export is attempted and runCommand prints nothing about
        // client JARs.
        if (option == null) {
            return null;
        }
        String type = getType();
        // component type codes: 1001 = application, 1003 = EJB jar
        int componentType = 1001;
        // A null type keeps the default code; only application and ejb are accepted, so web and
        // connector deployments with retrieve fail here.
        if (type != null) {
            if (type.equalsIgnoreCase("application")) {
                componentType = 1001; 
            } else if (type.equalsIgnoreCase("ejb")) {
                componentType = 1003;
            } else {
                throw new CommandException(getLocalizedString("CannotRetrieveClientJARForType"));
            }
        }
        String clientJAR = null;
        try {
            String targetDir = option.getValue();
            // The component name is derived the same way as in runCommand, so the export uses the
            // name that was deployed.
            clientJAR = instance.exportClientStubs(getComponentName(), componentType, targetDir);
        } catch (Exception e) {
            Debug.printStackTrace(e);
            throw new CommandException(e.getLocalizedMessage());
        }
        return clientJAR;
    }    
    

    // get the list of virtual servers
    private String getVirtualServers(AppServerInstance instance) throws CommandValidationException, CommandException {
 
        // Collects the id of every virtual server in the default class; this list is the set of
        // allowed targets.
        Vector validVirtualServers = new Vector();

        try {
        ServerModelIterator itr = instance.getHttpService().getVirtualServerClass(VS_CLASS).getVirtualServers();
        while (itr.hasNext()) {
            VirtualServer vs = (VirtualServer)itr.next();
            String id = vs.getVirtualServerId();
            validVirtualServers.add(id);
        } 
        } catch (Exception e) {
            Debug.printStackTrace(e);
            throw new CommandException(e.getLocalizedMessage());
        } 
        
        Option option = findOption(VIRTUAL_SERVERS);
        // if virtualservers is not present, then return the list of valid virtual servers
        if ((option == null) || (option.getValue().equals(""))) {
            String serverSeperatedByComma = ""; 
            Iterator iter = validVirtualServers.iterator();
            while (iter.hasNext()) {
                String server = (String)iter.next();
                serverSeperatedByComma += server;
                if (iter.hasNext()) {
                    serverSeperatedByComma += DELIMETER;
                }
            }
            return serverSeperatedByComma;
        }

        // else, check if the specified virtual server ids are valid or not.
        String specifiedVirtualServers = option.getValue();
        Vector vsList = new Vector();
        // StringTokenizer skips empty tokens, so "vs1,,vs2" checks vs1 and vs2; a repeated id
        // raises CommandValidationException and an unknown id raises CommandException.
        StringTokenizer stk = new StringTokenizer(specifiedVirtualServers, DELIMETER);
        while (stk.hasMoreTokens()) {
            String server = stk.nextToken();
            if (vsList.contains(server)) {
                throw new CommandValidationException(getLocalizedString("DuplicateVirtualServerID", new Object[] {server}));
            }
            if (!validVirtualServers.contains(server)) {
                throw new CommandException(getLocalizedString("InvalidVirtualServerID", new Object[] {server}));
            }
            vsList.add(server);
        }
        // The user's text is returned unchanged, including any empty entries, instead of a rebuilt
        // list.
        return specifiedVirtualServers;
    }
}
