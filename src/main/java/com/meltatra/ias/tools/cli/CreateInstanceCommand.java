/*
 * Creates a server instance either locally, by writing configuration through
 * installConfig.createServerInstance, or remotely, through
 * ServerInstanceManager.createServerInstance. Local mode skips the host, port, user and password
 * checks. Remote mode requires all of them, prompting for the password when interactive. The local
 * path checks shell characters, the license, the instance count, duplicate names and the port
 * range before filling a ServerConfig from the domain location. The remote path sends only the
 * host, the instance port, the name and the system user.
 */
package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.servermodel.AppServerInstance;
import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.admin.util.HostAndPort;
import com.meltatra.ias.installer.core.ServerConfig;
import com.meltatra.ias.installer.core.installConfig;
import com.meltatra.ias.license.IASLicense;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.util.StringUtils;
import com.meltatra.ias.util.io.FileUtils;
import com.meltatra.ias.util.net.NetUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class CreateInstanceCommand extends BaseLifeCycleCommand {

    /**
     * Option names; ADMIN_ID and DOCROOT are instead path segments used to build the document
     * root.
     */
    private static final String HOST		= "host";
    private static final String ADMIN_PORT 	= "port";
    private static final String ADMIN_USER 	= "user";
    private static final String ADMIN_PASSWD 	= "password";
    private static final String DOMAIN 		= "domain";
    private static final String ADMIN_ID 		= "admin-server";
    private static final String DOCROOT 		= "docroot";
    private static final String INSTANCE_PORT 	= "instanceport";
    private static final String SYS_USER = "sysuser";

	public CreateInstanceCommand() {
		super();
    }

    public CreateInstanceCommand(String id) {
		this();
		setName(id);
    }

    /**
     * validate the options and operands.	
     */
    public boolean validateOptions()
    	throws CommandValidationException
    {
		if(super.validateOptions() == false)
			return false;

		// Local creation needs no host, admin port, user or password, so validation stops here.
		if (isLocal() == true)
			return true;

		if(findOption(HOST) == null || findOption(ADMIN_PORT) == null || findOption(ADMIN_USER) == null) {
			String nameOfMissingOption = null;

			// Only the first missing option is named, checked in the order host, port, user.
			if(findOption(HOST) == null)
				nameOfMissingOption = HOST;
			else
				if(findOption(ADMIN_PORT) == null)
					nameOfMissingOption = ADMIN_PORT;
				else
					nameOfMissingOption = ADMIN_USER;

			throw new CommandValidationException(
			    getLocalizedString("RequiredOptionsNotProvided",
			    new Object[] { nameOfMissingOption }));
		}

		// Interactive mode fills the password through initPasswordOption; non-interactive mode
		// fails, naming the password option.
		if(isPasswordProvided() == false) {
			if (isInteractive() == true)
				initPasswordOption();
			else
				throw new CommandValidationException(
					getLocalizedString("RequiredOptionsNotProvided", new Object[]{ADMIN_PASSWD}));
		}

		return true;
    }

    public void runCommand() throws CommandException, CommandValidationException {

		if (validateOptions() == false)
			return;

		// The instance name is the first operand, and it becomes the serverID in the local config.
		String	id = getInstanceOperand(0);
		String  server_user  = getOptionValue( SYS_USER );
	
		if (isLocal() == true) {
			try {

				exceptionIfShellChar(id);
	
				unsetLicenseLogger();
				IASLicense.checkCurrent(false);	// throw exception if bad license

				String domain = getDomain();
				String domain_location = getDomainLocation(domain);

				// The current number of instances is read from the domain directory and passed to
				// the license check, which decides whether one more is allowed.
				int	count = getInstanceCount(new File(domain_location), false);

				// if past instance count fail

				IASLicense.checkCanCreateInstance(count);

				// existing instances with same instance name is not allowed
      
				if(isInstanceExists(getDomain(), id) == true) {
					throw new CommandValidationException(
							getLocalizedString("InstanceAlreadyExists",
							new Object[] { id } ));
				}

				// the given port must be positive
	
				int	port = getInstancePort();
	
				// Zero, negative and ports above 65535 are rejected; non-numeric values have already
				// failed in convertPortStr.
				if (port <= 0 || port > 65535) {
					throw new CommandValidationException(
							getLocalizedString("InvalidPortSpecified",
							new Object[] { getOptionValue(INSTANCE_PORT) } ));

				}

				// The config is filled only after the name, license, duplicate and port checks
				// pass, so no files are written for rejected input.
				ServerConfig  info = new ServerConfig();
			
				File	server_root_file	 = new File(System.getProperty("com.sun.aas.installRoot"));
				File	java_home_file		 = new File(System.getProperty("com.sun.aas.javaRoot"));
				File	imq_bin_file		 = new File(System.getProperty("com.sun.aas.imqBin"));
				File	imq_lib_file		 = new File(System.getProperty("com.sun.aas.imqLib"));
				// The document root is built as a string path from the domain location,
				// admin-server and docroot, then converted to forward slashes.
				String	doc_root_str         = StringUtils.makeFilePath( new String [] {  domain_location ,
				                                    												 ADMIN_ID,
				                                    												 DOCROOT } , 
				                                    												 false );

            	// serverID is the instance name, while serverName is the resolved host name, which
            	// falls back to LOCAL_HOST.
            	info.serverID       = id;
				info.serverPort     = port;
				info.serverName     = createLocalHostName();
				
				// default to the user running the AS if not specified
				if (server_user == null){
					info.serverUser = System.getProperty("user.name");
				} else {
					info.serverUser = server_user;
				}
				info.docRoot = FileUtils.makeForwardSlashes( doc_root_str );
				info.javaHome = FileUtils.makeForwardSlashes(java_home_file.getAbsolutePath());
				info.imqBin = FileUtils.makeForwardSlashes(imq_bin_file.getAbsolutePath());
				info.imqLib = FileUtils.makeForwardSlashes(imq_lib_file.getAbsolutePath());
				info.serverRoot     = FileUtils.makeForwardSlashes(server_root_file.getAbsolutePath());
				info.domainRoot     = FileUtils.makeForwardSlashes(domain_location);
				info.domainName     = domain;
				// The ORB and JMS ports come from two separate getFreePort calls, not from
				// options.
				info.orbListenerPort = NetUtils.getFreePort();
				info.jmsPort       = NetUtils.getFreePort();
				info.configRoot     = System.getProperty("com.sun.aas.configRoot"); 

           		Debug.println(info);
           
				installConfig  config = new installConfig();
				String	error_message = config.createServerInstance(info);

				// createServerInstance signals success with null; any other value is its error
				// text.
				if(error_message != null)
					throw new CommandException(error_message);
   
				// else it's OK
				printMessage(getLocalizedString("InstanceCreated", new Object[] {id} ));
			}
			catch(Exception	 e)
			{	
				// This also catches the CommandValidationExceptions for duplicate names and bad
				// ports, so the caller receives them as CommandExceptions after
				// CannotCreateInstance has been printed.
				Debug.printStackTrace(e);
				Debug.println("Create Instance in Domain, Exception caught ");
				printError(getLocalizedString("CannotCreateInstance"));
				throw new CommandException(e.getLocalizedMessage());
			}

		}
		else { // remote: create the instance through the server instance manager
				
			try {
				
				// The remote path uses the instanceport value without the 1 to 65535 range check
				// applied in local mode.
				HostAndPort	hp = new HostAndPort(getHost(), getInstancePort());

				AppServerInstance	instance = getServerInstanceManager().createServerInstance( hp, id, server_user);
			
				String  message = "";
		
				// A null instance only changes the message to InstanceNotCreated; no exception is
				// thrown and the command completes.
				if(instance != null)
					message += getLocalizedString("InstanceCreated", new Object[] { id });
				else
					message += getLocalizedString("InstanceNotCreated", new Object[] { id });
		
				printMessage(message);
			}
			catch (Exception e)	{
				Debug.printStackTrace(e);
				printError(getLocalizedString("CannotCreateInstance"));
				throw new CommandException(e.getLocalizedMessage());
			}
		}

		Debug.println(getClass().getName() + " : Command executed");
    }

	/**
	 * Reads the instanceport option; a missing or non-numeric value raises InvalidPortNumber
	 * through convertPortStr.
	 */
	private int	getInstancePort() throws CommandValidationException {

		// get the port from the instanceport option
		return convertPortStr( getOptionValue( INSTANCE_PORT ) );
    }

    /**
     * Parses without a range check; for example, "8080" gives 8080 and "-1" gives -1, while null
     * or "" raise InvalidPortNumber.
     */
    private int convertPortStr(String port_str)
	throws CommandValidationException
    {
		int	port = 0;

		try	{
			Debug.println("Port = '" + port_str + "'");
			port = Integer.parseInt(port_str);
		}
		catch(Exception e) {
			Debug.printStackTrace(e);
			throw new CommandValidationException(getLocalizedString("InvalidPortNumber"));
		}

		return port;
    }

    /**
     * Resolves the local host name, returning the inherited LOCAL_HOST value when the lookup
     * throws UnknownHostException.
     */
    private String	createLocalHostName()
    {
		try {
			return InetAddress.getLocalHost().getHostName();
		} catch	(UnknownHostException ex) {
		}

		return LOCAL_HOST;
    }
}
