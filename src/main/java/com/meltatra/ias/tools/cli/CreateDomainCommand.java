/*
 * Creates a new domain on disk from the command line. validateOptions checks that the admin port
 * parses and is free, and that an admin password of at least eight characters exists, prompting
 * for it when interactive. runCommand then rejects shell characters in the domain name and checks
 * the license. It resolves the parent directory from the path option or the domainsRoot system
 * property, fills a ServerConfig with paths, ports and users, creates the parent directory, and
 * hands the config to installConfig.createDomain. Every exception in runCommand is logged,
 * reported with the domain name and rethrown as a CommandException.
 */
package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.installer.core.ServerConfig;
import com.meltatra.ias.installer.core.installConfig;
import com.meltatra.ias.license.IASLicense;
import com.meltatra.ias.tools.cli.framework.CliUtil;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.Operand;
import com.meltatra.ias.tools.cli.framework.Option;
import com.meltatra.ias.util.StringUtils;
import com.meltatra.ias.util.io.FileUtils;
import com.meltatra.ias.util.net.NetUtils;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

public class CreateDomainCommand extends BaseLifeCycleCommand {

    /**
     * Option names read through getOptionValue, except ADMIN_ID and DOCROOT, which are path
     * segments joined under the domain root to form the document root.
     */
    private static final String DOMAIN_PATH = "path";
    private static final String SYS_USER = "sysuser";
    private static final String ADMIN_PORT = "adminport";
    private static final String ADMIN_USER = "adminuser";
    private static final String ADMIN_PASSWD = "adminpassword";
    private static final String ADMIN_ID = "admin-server";
    private static final String DOCROOT = "docroot";

    public CreateDomainCommand() {
        super();
    }

    public CreateDomainCommand(String id) {
        this();
        setName(id);
    }

    /**
     * validate the options and operands.	
     */
    public boolean validateOptions() throws CommandValidationException {
		// The base class checks run first, and a false result skips the port and password checks
		// entirely.
		boolean valid = super.validateOptions();
		if(valid == false)
		    return valid;

		// make sure the admin port is free
		int port = convertPortStr( getOptionValue( ADMIN_PORT ) );

		if(NetUtils.isPortFree(port) == false)
			throw new CommandValidationException(
				getLocalizedString("AdminPortInUse"));

		String password;
		password = getOptionValue(ADMIN_PASSWD);

		if (password == null) {
			if (isInteractive()) {	// ask for it
				// CliUtil reads the password without echo; if its native library or class cannot
				// load, the catches fall back to PromptStream, which reads a plain line from
				// System.in.
				try {
					CliUtil cli = new CliUtil();

					printPrompt(ADMIN_PASSWD);
					password = cli.getPassword();
				}
				catch(UnsatisfiedLinkError e) {
					String es = e.getLocalizedMessage();
					if(es != null)
						Debug.println(es);
					
					PromptStream prompt = new PromptStream(System.in, System.out);
					password = prompt.readln(ADMIN_PASSWD);
				}
				catch(NoClassDefFoundError e) {
					String es = e.getLocalizedMessage();
					if(es != null)
						Debug.println(es);
					
					PromptStream prompt = new PromptStream(System.in, System.out);
					password = prompt.readln(ADMIN_PASSWD);
				}

                                // The answer replaces the option so that runCommand, which reads
                                // the password again through getOptionValue, sees the prompted
                                // value.
                                removeOption(ADMIN_PASSWD);
                                addOption(new Option(ADMIN_PASSWD, password));

			}
			else {
				throw new CommandValidationException(
					getLocalizedString("RequiredOptionsNotProvided", new Object[]{ADMIN_PASSWD}));
			}
		}

		if(password.length() < 8) {
			String err = getLocalizedString("InvalidAdminPassword");

			if(isInteractive() == false) {
				throw new CommandValidationException(err);
			}
			else {	// ask for it
				// The count is checked before each re-prompt. With counts 1, 2 and 3 the user gets
				// three more tries after the first short password, and a fourth short answer
				// throws when count reaches 4.
				int count = 1;

				while(password.length() < 8) {
					if(count > 3)
					{
						throw new CommandValidationException(err);
					}
					printMessage(err);
					
					try {
						CliUtil cli = new CliUtil();

						printPrompt(ADMIN_PASSWD);
						password = cli.getPassword();
					}
					catch(UnsatisfiedLinkError e) {
						String es = e.getLocalizedMessage();
						if(es != null)
							Debug.println(es);
						
						PromptStream prompt = new PromptStream(System.in, System.out);
						password = prompt.readln(ADMIN_PASSWD);
					}
					catch(NoClassDefFoundError e) {
						String es = e.getLocalizedMessage();
						if(es != null)
							Debug.println(es);
						
						PromptStream prompt = new PromptStream(System.in, System.out);
						password = prompt.readln(ADMIN_PASSWD);
					}

					++ count;
				} // while(password.length < 8)
					
				// Only a password that passed the length loop is stored back as the option.
				removeOption(ADMIN_PASSWD);
				addOption(new Option(ADMIN_PASSWD, password));

			} // else ask for it
		} // if(password.length < 8 )

		return true;
    }

    /**
     * Creates a domain
     */

    public void runCommand() 
	throws CommandException, CommandValidationException
    {

		if(validateOptions() == false)
		    return;

		// The first operand is the domain name, and it becomes the last path segment of the domain
		// root.
		String domain_id = ((Operand) operands.get(0)).getName();

		try {
			exceptionIfShellChar(domain_id);

			unsetLicenseLogger();
			
			IASLicense.checkCurrent(false);	// throw exception if invalid license

			// The path option takes precedence; without it the domainsRoot system property is
			// used, and if both are absent the command fails before any directory is touched.
			String domain_path = getOptionValue(DOMAIN_PATH);
			if(domain_path == null) {
				domain_path = System.getProperty("com.sun.aas.domainsRoot");
				if(domain_path == null) {
					throw new CommandException(getLocalizedString("InvalidDomainPath"));
				}
			}

			ServerConfig  info = new ServerConfig();
			
			String  config_root = System.getProperty("com.sun.aas.configRoot");
			String  server_user  = getOptionValue( SYS_USER );
			int	port     = convertPortStr( getOptionValue( ADMIN_PORT ) );
			String  userName = getOptionValue( ADMIN_USER );
			String	passwd   = getOptionValue( ADMIN_PASSWD );
			File	server_root_file = new File(System.getProperty("com.sun.aas.installRoot"));
			File	java_home_file   = new File(System.getProperty("com.sun.aas.javaRoot"));
			// The domain root is the domain name under the parent path; for example, path
			// /opt/domains and name d1 give /opt/domains/d1, and the document root is built under
			// it from the admin-server and docroot segments.
			File	domain_root_file = new File(domain_path, domain_id);
			String	[] doc_root_parts = { ADMIN_ID, DOCROOT };
			File	doc_root_file    = new File(domain_root_file, StringUtils.makeFilePath(doc_root_parts, false));
			File	imq_bin_file     = new File(System.getProperty("com.sun.aas.imqBin"));
			File	imq_lib_file     = new File(System.getProperty("com.sun.aas.imqLib"));

			info.configRoot = config_root;
			// Every path stored in the config is converted to forward slashes by
			// makeForwardSlashes.
			info.serverRoot = FileUtils.makeForwardSlashes(server_root_file.getAbsolutePath());
			// The server ID is set to the same resolved host name, which falls back to LOCAL_HOST.
			info.serverName = createLocalHostName();
			info.serverID   = info.serverName;

			// default to the user running the AS if not specified
			if (server_user != null)
				info.serverUser = server_user;
			else
				info.serverUser = System.getProperty("user.name");
		
			info.domainName = domain_id;
			info.domainRoot = FileUtils.makeForwardSlashes(domain_root_file.getAbsolutePath());
			info.serverPort = port;
			info.adminName  = userName;
			info.adminPasswd = passwd;
			info.docRoot = FileUtils.makeForwardSlashes(doc_root_file.getAbsolutePath());
			info.javaHome   = FileUtils.makeForwardSlashes(java_home_file.getAbsolutePath());
			// The JMS and ORB listener ports come from two separate getFreePort calls made now,
			// not from options.
			info.jmsPort = NetUtils.getFreePort();
			info.orbListenerPort = NetUtils.getFreePort();
			info.imqBin = FileUtils.makeForwardSlashes(imq_bin_file.getAbsolutePath());
			info.imqLib = FileUtils.makeForwardSlashes(imq_lib_file.getAbsolutePath());
			
			// create all directories needed to complete the path.
			if (domain_path != null) {
				File f = new File(domain_path);
				// Only the parent directory is created here, including any missing ancestors. A
				// false return from mkdirs is treated as failure, just as an exception is.
				if(!f.exists()) {
					boolean created;
					try{
						created = f.mkdirs();
					}catch (Exception ex) {
						Debug.printStackTrace(ex);
						throw new CommandException(
								getLocalizedString("MkdirFailed", new Object[] {domain_path}));
					}
					if (!created)
						throw new CommandException(
								getLocalizedString("MkdirFailed", new Object[] {domain_path}));
				}
			}
			
			installConfig  config = new installConfig();
			String	error_message = config.createDomain(info);

			Debug.println("Error in create-domain: " + error_message);

			// createDomain signals success with null; any other value is its error text.
			if(error_message != null)
				throw new CommandException(error_message);

			// else it's OK
			printMessage(getLocalizedString("DomainCreated", new Object[] { domain_id } ));
		}
		catch(Exception	 e)
		{
			// This also catches the CommandExceptions thrown above, so the caller always gets a
			// CommandException built from the localized message, after CannotCreateDomain has been
			// printed.
			Debug.printStackTrace(e);
			printMessage(getLocalizedString("CannotCreateDomain", new Object[] { domain_id } ));
			throw new CommandException(e.getLocalizedMessage());
		}

		Debug.println(getClass().getName() + " : Command executed");

    }

    /**
     * Parses without any range check, so "0" or "70000" are returned as they are, while null, ""
     * or "abc" raise InvalidPortNumber.
     */
    private int convertPortStr(String port_str) throws CommandValidationException {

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
     * Resolves the local machine's host name, returning the inherited LOCAL_HOST value when the
     * lookup throws UnknownHostException.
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
