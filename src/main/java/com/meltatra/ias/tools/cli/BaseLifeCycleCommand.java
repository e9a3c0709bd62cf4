package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.common.domains.registry.DomainEntry;
import com.meltatra.ias.admin.common.domains.registry.DomainRegistry;
import com.meltatra.ias.admin.common.domains.registry.DomainRegistryException;
import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.server.core.channel.RMIClient;
import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.tools.cli.framework.CliUtil;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.util.ExecException;
import com.meltatra.ias.util.OS;
import com.meltatra.ias.util.ProcessExecutor;
import com.meltatra.ias.util.StringUtils;
import com.sun.logging.LogDomains;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.logging.Level;

/**
 * Base class that all implementors of various lifecycle management commands are
 * derived from. Contains methods common to various Lifecycle commands such as
 * start, stop, and restart.
 */

public abstract class BaseLifeCycleCommand extends IasCommand {

  /** Name for a local variable that specifies that the host is local */
  protected static final String LOCAL_HOST = "localhost";

  /**
   * Relative path to the unix start command. This relative path is the file
   * name `startserv' which resides under the instance directory.
   */
  protected final String UNIX_START_COMMAND_NAME = "bin/startserv";

  /**
   * Relative path to the windows start command. This relative path is the file
   * name `startserv.bat' which resides under the instance directory.
   */
  protected final String WIN_START_COMMAND_NAME = 
	  "bin\\startserv.bat";

  /**
   * Relative path to the unix stop command. This relative path is the file name
   * `stopserv' which resides under the instance directory.
   */
  protected static final String UNIX_STOP_COMMAND_NAME = "bin/stopserv";

  /**
   * Relative path to the windows stop command. This relative path is the file
   * name `stopserv.bat' which resides under the instance directory.
   */
  protected static final String WIN_STOP_COMMAND_NAME = "bin\\stopserv.bat";

  /**
   * Relative path to the unix restart command. This relative path is the file
   * name `restartserv' which resides under the instance directory.
   */
  protected final String UNIX_RESTART_COMMAND_NAME = "bin/restartserv";

  /**
   * Relative path to the windows restart command. This relative path is the
   * file name `restartserv.bat' which resides under the instance directory.
   */
  protected final String WIN_RESTART_COMMAND_NAME = 
	  "bin\\restartserv.bat";

  /**
   * Relative path to the config directory under the instance directory.
   */
  protected static final String CONFIG_DIR_NAME = "config";

  /**
   * Relative path to the RMI stub file. This relative name is the file named
   * `admch' which resides under the `config' directory under the server
   * instance directory.
   */
  protected static final String STUB_FILE_NAME = "admch";

  /**
   * Relative path to the AdminCLI seed file. This relative name is the file
   * named `admsn' which resides under the `config' directory under the server
   * instance directory.
   */
  protected static final String SEED_FILE_NAME = "admsn";

  /** The name of the Admin Server instance */
  protected static final String ADMIN_SERVER = "admin-server";

  /**
   * The name of the option that specifies the domain name
   */
  protected static final String DOMAIN = "domain";

  /**
   * Delimeter used for instance name and domain name
   */
  protected static final String DOMAIN_INSTANCE_DELIMETER = ":";
  
  /**
   * Both paths are Unix-only; getTokens and checkIfSecurityIsON rely on them, and startDomain
   * calls the security path only when OS.isUnix() is true.
   */
  protected static final String UNIX_GETTOKENS_COMMAND_NAME = "lib/gettokens";
  protected static final String UNIX_INIT_CONF_NAME = "config/init.conf";
	
    /**
     * Locally Starts a given instance of the server specified by given domain
     * name and instance directory name.
     * 
     * @param domainName
     *            the name of the domain to which the instance specified by the
     *            second parameter belongs
     * @param instanceDirName
     *            the name of the instance that needs to be started
     * @exception CommandException
     *                an error occured while starting the server
     */
  public void startServerInstance(String domainName, String instanceDirName) throws CommandException {

        // Already running counts as success: a message is printed and no script is executed.
        if (isInstanceAlreadyStarted(domainName, instanceDirName)) {
            printMessage(getLocalizedString("InstanceAlreadyStarted",
                    new Object[] { instanceDirName }));
            return;
        }

        String startCommand = getStartCommand(domainName, instanceDirName);

        // The script must exist before executing so a missing file gives StartScriptNotFound
        // instead of a generic process error.
        if (!(new File(startCommand).exists())) {
            throw new CommandException(getLocalizedString("StartScriptNotFound")
                    + " " + startCommand);
        }

        try {
            Debug.println("Exec Command = " + startCommand);
            new ProcessExecutor(new String[] { startCommand }).execute();
        } catch (ExecException ee) {
        	// ExecException gets the ServerFailedToStart prefix; any other exception keeps only
        	// its own message, which may be null.
        	String msg = getLocalizedString("ServerFailedToStart") + ": "
            + ee.getMessage();
            throw new CommandException(msg);
        } catch (Exception e) {
            String msg = e.getMessage();
            throw new CommandException(msg);
        }
    }
    
    /**
     * Locally Starts a given instance of the server specified by given domain
     * name and instance directory name with some server specific envs.
     * 
     * @param domainName
     *            the name of the domain to which the instance specified by the
     *            second parameter belongs
     * @param instanceDirName
     *            the name of the instance that needs to be started
     * @param serverSpecificEnvs
     *            a array of server specific environent specifications
     * @exception CommandException
     *                an error occured while starting the server
     */
  public void startServerInstance(String domainName, 
				String instanceDirName, String[] serverSpecificEnvs) 
			throws CommandException {

        if (isInstanceAlreadyStarted(domainName, instanceDirName)) {
            printMessage(getLocalizedString("InstanceAlreadyStarted",
                    new Object[] { instanceDirName }));
            return;
        }

	// Unlike the two-argument overload, this one does not check that the start script exists
	// before executing it.
	String startCommand = getStartCommand(domainName, instanceDirName);
	
	String[] serverEnvs = null;
	// A null env array is replaced by an empty one so ProcessExecutor always receives a non-null
	// array.
	if (serverSpecificEnvs != null) {
		serverEnvs = serverSpecificEnvs;
	} else {
		serverEnvs = new String[0];
	}

        try {
            Debug.println("Exec command = " + startCommand);
            new ProcessExecutor(new String[] { startCommand }, serverEnvs).execute();
        } catch (ExecException ee) {
        	String msg = getLocalizedString("ServerFailedToStart") + ": "
            + ee.getMessage();
            throw new CommandException(msg);
        } catch (Exception e) {
            String msg = e.getMessage();
            throw new CommandException(msg);
        }
    }
    
  /**
   * Passwords are prompted only when password.conf is absent and gettokens reports at least one
   * token; otherwise the plain start is used.
   */
  public void startServerInstanceWithSecurityOn(String domainName, String instanceName) throws CommandException, CommandValidationException {

        String domainLocation = getDomainLocation(domainName);

        StringBuffer filePath = new StringBuffer();
        filePath.append(StringUtils.makeFilePath(new String[] { domainLocation,
                instanceName, CONFIG_DIR_NAME, "password.conf" }, false));
        if (!checkForFileExistence(filePath.toString())) {
            String[] allTokens = getTokens(domainName, instanceName);
            if (allTokens != null && allTokens.length > 0) {
                // Non-interactive runs cannot prompt, so a secured instance without password.conf
                // fails with CannotGetPassword.
                if (isInteractive()) {
                    // Prompts are prefixed "instance:" so the user can tell which instance each
                    // token belongs to.
                    String[] passwords = getPasswords(allTokens,
                            instanceName + DOMAIN_INSTANCE_DELIMETER);
                    startServerInstance(domainName, instanceName, passwords);
                    return;
                } else {
                    throw new CommandValidationException(
                            getLocalizedString("CannotGetPassword"));
                }
            }
        }
        startServerInstance(domainName, instanceName);

    }
    
 /**
     * Locally stops a give instance of the server specified by the given domain
     * name and instance directory name.
     * 
     * @param domainName
     *            the name of the domain to which the instance specified by the
     *            second parameter belongs
     * @param instanceDirName
     *            the name of the instance that needs to be stopped
     * @exception CommandException
     *                an error occured while stoping the server
     */
  public void stopServerInstance(String domainName, String instanceDirName) throws CommandException {

        // Stopping a non-running instance is reported but not treated as an error.
        if (!isInstanceAlreadyStarted(domainName, instanceDirName)) {
            printMessage(getLocalizedString("InstanceNotRunning",
                    new Object[] { instanceDirName }));
            return;
        }

        String stopCommand = getStopCommand(domainName, instanceDirName);

        if (!(new File(stopCommand).exists())) {
            throw new CommandException(
                    getLocalizedString("StopScriptNotFound") + " "
                            + stopCommand);
        }
        try {
            Debug.println("Exec Command = " + stopCommand);
            new ProcessExecutor(new String[] { stopCommand }).execute();
        } catch (ExecException ee) {
            String msg = getLocalizedString("ServerFailedToStop") + ": "
                    + ee.getMessage();
            throw new CommandException(msg);
        } catch (Exception e) {
            String msg = e.getMessage();
            throw new CommandException(msg);
        }
    }

    /**
     * Locally re-starts a given instance of the server specified by given domain
     * name and instance directory name.
     * 
     * @param domainName
     *            the name of the domain to which the instance specified by the
     *            second parameter belongs
     * @param instanceDirName
     *            the name of the instance that needs to be re-started
     * @exception CommandException
     *                an error occured while re-starting the server
     */
  public void restartServerInstance(String domainName, String instanceDirName) throws CommandException {

        // Unlike start and stop, restarting a non-running instance is an error and throws.
        if (!isInstanceAlreadyStarted(domainName, instanceDirName)) {
            throw new CommandException(getLocalizedString("InstanceNotRunning",
                    new Object[] { instanceDirName }));
        }

        String restartCommand = getRestartCommand(domainName, instanceDirName);
        if (!(new File(restartCommand).exists())) {
            throw new CommandException(
                    getLocalizedString("RestartScriptNotFound") + " "
                            + restartCommand);
        }
        try {
            Debug.println("Exec Command = " + restartCommand);
            new ProcessExecutor(new String[] { restartCommand }).execute();
        } catch (ExecException ee) {
            String msg = getLocalizedString("ServerFailedToRestart") + ": "
                    + ee.getMessage();
            throw new CommandException(msg);
        } catch (Exception e) {
            String msg = e.getMessage();
            throw new CommandException(msg);
        }
    }

    /**
     * Starts all server instances in the specified domain.
     * 
     * @param domainName
     *            Name of the domain to be started (both Admin & regular servers
     *            within this domain)
     * @exception CommandException
     *                an error occured while starting the server
     */
  protected boolean startDomain(String domainName) throws CommandException {

        // Per-instance failures are caught and recorded here so one bad instance does not stop the
        // rest from starting; the result is false if any failed.
        boolean allRuning = true;
        String domainLocation = getDomainLocation(domainName);

        if (!(new File(domainLocation).exists())) {
            throw new CommandException(getLocalizedString(
                    "DomainLocationNotFound", new Object[] { domainLocation }));
        }

        if (isAllInstancesInDomainStarted(domainName)) {
            printMessage(getLocalizedString("DomainAlreadyStarted",
                    new Object[] { domainName }));
            return true; // Domain is already running.
        }

        // Lists every entry under the domain root, files included; the directory check inside the
        // loop filters them, but the running check runs first and goes through
        // isInstanceAlreadyStarted for every entry.
        String[] allInstances = new File(domainLocation).list();

        for (int i = 0; i < allInstances.length; i++) {

            try {
                // The running check comes before the directory check, so a plain file in the
                // domain root goes through the stub lookup, and its exception is counted as a
                // failure.
                if (isInstanceAlreadyStarted(domainName, allInstances[i])) {
                    printMessage(getLocalizedString("InstanceAlreadyStarted",
                            new Object[] { domainName + DOMAIN_INSTANCE_DELIMETER
                                    + allInstances[i] }));
                    continue;
                }
                // Only directories are treated as instances.
                if ((new File(domainLocation + File.separator
                        + allInstances[i])).isDirectory()) {
                    
                    //call startInstance() with seperate args just for unix, if security is on:
                    if (OS.isUnix() && checkIfSecurityIsON(domainName, allInstances[i])) {
                        startServerInstanceWithSecurityOn(domainName, allInstances[i]);
                    } else {
                        startServerInstance(domainName, allInstances[i]);
                    }
                    printMessage(getLocalizedString("InstanceStarted",
                            new Object[] { domainName + DOMAIN_INSTANCE_DELIMETER
                                    + allInstances[i] }));
                }
            } catch (Exception e) {
                Debug.printStackTrace(e);
                Debug.println("Locally starting instance, Exception caught ");
                printMessage(getLocalizedString("CannotStartInstance") + ": "
                        + domainName + DOMAIN_INSTANCE_DELIMETER
                        + allInstances[i]);
                printError(e.getLocalizedMessage());
                allRuning = false;
            }
        }
        return allRuning;

    }

    /**
     * Stops all server instances in the specified domain.
     * 
     * @param domainName
     *            Name of the domain to be stopped (both Admin & regular servers
     *            within this domain)
     * @param includeAdminServer
     *            Indicates if Admin Server should be stopped too.
     * @exception CommandException
     *                an error occured while stopping the server
     */
  protected boolean stopDomain(String domainName, boolean includeAdminServer) throws CommandException {

        // Mirrors startDomain: failures are collected per instance and reported through the
        // boolean result.
        boolean allStopped = true;
        String domainLocation = getDomainLocation(domainName);

        if (!(new File(domainLocation).exists())) {
            throw new CommandException(getLocalizedString("DomainRootNotFound",
                    new Object[] { domainLocation }));
        }

        if (!isAnyInstanceInDomainStarted(domainName)) {
            printMessage(getLocalizedString("DomainAlreadyStopped",
                    new Object[] { domainName }));
            // An already stopped domain counts as a success.
            return true;
        }

        String[] allInstances = new File(domainLocation).list();

        for (int i = 0; i < allInstances.length; i++) {

            try {
                // Skip the Admin Server unless explicitly included.
                if (!includeAdminServer && allInstances[i].equals(ADMIN_SERVER)) {
                    continue;
                }
                if (!isInstanceAlreadyStarted(domainName, allInstances[i])) {
                    printMessage(getLocalizedString("InstanceNotRunning",
                            new Object[] { domainName
                                    + DOMAIN_INSTANCE_DELIMETER
                                    + allInstances[i] }));
                    continue;
                }
                // Only directories are treated as instances.
                if ((new File(domainLocation + File.separator
                        + allInstances[i])).isDirectory()) {
                    stopServerInstance(domainName, allInstances[i]);
                    printMessage(getLocalizedString("InstanceStopped",
                            new Object[] { domainName + DOMAIN_INSTANCE_DELIMETER
                                    + allInstances[i] }));
                }
            } catch (Exception e) {
                Debug.printStackTrace(e);
                Debug.println("Locally stopping instance, Exception caught ");
                printMessage(getLocalizedString("CannotStopInstance") + ": "
                        + domainName + DOMAIN_INSTANCE_DELIMETER
                        + allInstances[i]);
                printError(e.getLocalizedMessage());
                allStopped = false;
            }
        }
        return allStopped;
    }


    /**
     * Retrieves a list of all the domains in the domain registry.
     * 
     * @return an array of string representing the names of all the domains
     */
    protected String[] getAllDomains() throws CommandException {
        Vector domains = new Vector();
        try {
            DomainRegistry dr = DomainRegistry.newInstance();

            for (Iterator i = dr.iterator(); i.hasNext();) {
                DomainEntry de = (DomainEntry) i.next();
                domains.addElement(de.getName());
            }
            // Order follows the registry iterator; an empty registry yields an empty array, not
            // null.
            return (String[]) domains.toArray(new String[domains.size()]);
        } catch (DomainRegistryException ae) {
            throw new CommandException(ae.getMessage());
        }
    }

    /**
     * Retrieves the name of the current domain
     * 
     * @return the name of the current domain.
     */
  protected String getDomain() throws CommandException {
    // With no domain option, a default is chosen only when exactly one domain is registered; zero
    // gives NoDomains and several give NoDefaultDomain.
    String dom = getOptionValue(DOMAIN);

    if (dom == null) {
      String domains[] = getAllDomains();
      if ((domains == null) || (domains.length < 1))
        throw new CommandException(getLocalizedString("NoDomains"));
      if (domains.length > 1)
        throw new CommandException(getLocalizedString("NoDefaultDomain"));
      dom = domains[0];
    }
    return dom;
  }

  /**
     * Constructs and returns the start command appropriate to the current OS.
     * 
     * @return the start command
     */
  public String getStartCommand(String domainName, String instanceDirName)
      throws CommandException
  {

    String startCommand = null;

        if (OS.isWindows()){
            startCommand = WIN_START_COMMAND_NAME;
        }else if (OS.isUnix()){
            startCommand = UNIX_START_COMMAND_NAME;
        }else{
            // Platforms neither Windows nor Unix are rejected with an unchecked
            // IllegalArgumentException, not a CommandException.
            throw new IllegalArgumentException();
        }
        
    String domainLocation = getDomainLocation(domainName);
    // Example: root "/d/domain1", instance "server1" gives "/d/domain1/server1/bin/startserv" on
    // Unix.
    String args[] = new String[3];
    args[0] = domainLocation;
    args[1] = instanceDirName;
    args[2] = startCommand;
    startCommand = StringUtils.makeFilePath(args, false);

    Debug.println("start command path = " + startCommand);

    return startCommand;
  }

  /**
     * Constructs and returns the stop command appropriate to the current OS.
     * 
     * @return the stop command
     */
  public String getStopCommand(String domainName, String instanceDirName)
      throws CommandException
  {
    String stopCommand = null;

    if (OS.isWindows())
      stopCommand = WIN_STOP_COMMAND_NAME;
    else if (OS.isUnix())
      stopCommand = UNIX_STOP_COMMAND_NAME;
    else
      throw new IllegalArgumentException();

    String domainLocation = getDomainLocation(domainName);

    String args[] = new String[3];
    args[0] = domainLocation;
    args[1] = instanceDirName;
    args[2] = stopCommand;
    stopCommand = StringUtils.makeFilePath(args, false);

    Debug.println("stop command path = " + stopCommand);

    return stopCommand;
  }

  /**
     * Constructs and returns the absolute path of the stub file.
     * 
     * @param instanceDirName
     *            the name of the instance directory.
     * @return the absolute path of the stub file
     */
  protected String getStubFilePath(String domainName, 
	  									String instanceDirName) throws CommandException {
    
    String stubFilePath   = null;
    String domainLocation = getDomainLocation(domainName);
    
    String args[] = new String[4];
    args[0] = domainLocation;
    args[1] = instanceDirName;
    args[2] = CONFIG_DIR_NAME;
    args[3] = STUB_FILE_NAME;

    stubFilePath = StringUtils.makeFilePath(args, false);

    Debug.println("stub file path = " + stubFilePath);

    return stubFilePath;
  }

  /**
     * Constructs and returns the absolute path of the seed file.
     * 
     * @param instanceDirName
     *            the name of the instance directory.
     * @return the absolute path of the seed file
     */
  protected String getSeedFilePath(String domainName, String instanceDirName)
      throws CommandException
  {
    String seedFilePath = null;
    String domainLocation = getDomainLocation(domainName);

    String args[] = new String[4];
    args[0] = domainLocation;
    args[1] = instanceDirName;
    args[2] = CONFIG_DIR_NAME;
    args[3] = SEED_FILE_NAME;

    seedFilePath = StringUtils.makeFilePath(args, false);

    Debug.println("seed file path = " + seedFilePath);

    return seedFilePath;
  }

  /**
     * Based on the RMI stub file return true if the server instance is already
     * started.
     * 
     * @param domainName
     *            name of the domain to which the server instance belongs
     * @param instanceDirName
     *            name of the server instance to check.
     * @return true if the instance specified by the given instance directory
     *         name is already started, otherwise return false.
     */
  protected boolean isInstanceAlreadyStarted(String domainName,
      String instanceDirName) throws CommandException
  {
    String stubFile = getStubFilePath(domainName, instanceDirName);
    String seedFile = getSeedFilePath(domainName, instanceDirName);
    File f = new File(stubFile);
    // list() returns null when the config directory is missing or unreadable, so that case is
    // reported as CannotAccessFile instead of being read as stopped.
    if (f.getParentFile().list() == null) {
        String dirPath = f.getParent();
        throw new CommandException(getLocalizedString("CannotAccessFile",
                    new Object[] { dirPath }));
    }
    RMIClient rmiClient = new RMIClient(true, stubFile, seedFile);

    // status code 0 means the instance is running
    if ((rmiClient.getInstanceStatusCode() == 0)) {
      return true;
    }

    return false;
  }

  protected boolean isInstanceExists(String domainName, String instanceDirName)
      throws CommandException {
    String domainLocation = getDomainLocation(domainName);
    String allInstances[] =  new File(domainLocation).list();
    // Exact name match against the domain root entries, files as well as directories.
    Vector fileList = new Vector(Arrays.asList(allInstances));
    if ( fileList.contains(instanceDirName))
    	return true;
    else
    	return false;
  }

  /**
     * Simply returns true if any instance in the domain is running.
     * 
     * @param domainName
     *            name of a domain that contain 1 or more instances that need to
     *            be checked.
     * @return true if any instance is already started, otherwise return false.
     */
  protected boolean isAnyInstanceInDomainStarted(String domainName)
      throws CommandException
  {

    String domainLocation = getDomainLocation(domainName);
    String allInstances[] = new File(domainLocation).list();

    // Every entry is probed, including plain files; one whose config directory cannot be read
    // throws CannotAccessFile.
    for (int i = 0; i < allInstances.length; i++) {
      if (isInstanceAlreadyStarted(domainName, allInstances[i])) {
        return true;
      }
    }
    return false;
  }

  /**
     * Return true only of all the instance in this domain is running.
     * 
     * @param domainName
     *            name of a domain that contain 1 or more instances that need to
     *            be checked.
     * @return true if all instances are already started, otherwise return
     *         false.
     */
  protected boolean isAllInstancesInDomainStarted(String domainName)
      throws CommandException
  {

    String domainLocation = getDomainLocation(domainName);
    String allInstances[] = new File(domainLocation).list();

    // An empty domain root counts as all started, so startDomain reports it as already started.
    for (int i = 0; i < allInstances.length; i++) {
      if (!isInstanceAlreadyStarted(domainName, allInstances[i])) {
        return false;
      }
    }
    return true;
  }

  /**
     * Constructs and returns the restart command appropriate to the current OS.
     * 
     * @return the restart command
     */
  public String getRestartCommand(String domainName, String instanceDirName)
      throws CommandException
  {
	  
    String restartCommand = null;
    if (OS.isWindows())
      restartCommand = WIN_RESTART_COMMAND_NAME;
    else if (OS.isUnix())
      restartCommand = UNIX_RESTART_COMMAND_NAME;
    else
      throw new IllegalArgumentException();

    String domainLocation = getDomainLocation(domainName);

    String args[] = new String[3];
    args[0] = domainLocation;
    args[1] = instanceDirName;
    args[2] = restartCommand;

    restartCommand = StringUtils.makeFilePath(args, false);

    Debug.println("restart command path = " + restartCommand);

    return restartCommand;
  }

  /**
     * Upon receiving a domain name the root directory path is returned for it.
     * 
     * @param domainName
     *            the name of the parent directory of the instance directory
     *            name.
     * @return the domain root directory path
     */
  protected String getDomainLocation(String domainName) throws CommandException {

    DomainRegistry dr;
    DomainEntry de;
    try {
      dr = DomainRegistry.newInstance();
      de = dr.getDomain(domainName);
      if (de == null) {
        throw new CommandException(getLocalizedString("NotARegisteredDomain",
                    new Object[] { domainName }));
      } else {
        // Returns an absolute path, so the derived script and config paths are absolute as well.
        return (de.getRoot().getAbsolutePath());
      }
    } catch (DomainRegistryException ae) {
      Debug.printStackTrace(ae);
      throw new CommandException(ae.getLocalizedMessage());
    }
  }


  protected DomainEntry[] getDomainEntries() throws DomainRegistryException, 
  						CommandValidationException, AFException {
    DomainEntry[] domains = null;
    // Local mode reads the registry on this machine; otherwise the domain list comes from the
    // server.
    if (isLocal()) {
      domains = getLocalDomainEntries();
    } else {
      domains =  getServerInstanceManager().listDomains();
    }
    return domains;
  }

  private DomainEntry[] getLocalDomainEntries() throws DomainRegistryException {
    DomainRegistry dr = DomainRegistry.newInstance();
    int size = dr.size();
    DomainEntry[] domains = new DomainEntry[size];
    Iterator it = dr.iterator();
    int index = 0;
    while(it.hasNext()) {
      domains[index++] = (DomainEntry) it.next();
    }
    // Catches a registry whose size() disagrees with its iterator, only when assertions are
    // enabled; a larger iterator fails earlier with ArrayIndexOutOfBoundsException.
    assert(size == index);
    return domains;
  }
  
   /**
    * Turns off the core system logger.
    */
   protected void unsetLicenseLogger() {
          LogDomains.getLogger("javax.enterprise.system.core").setLevel(Level.OFF);
   }
   

  /**
    * Returns an array of Tokens.
    * 
    */
  protected String[] getTokens(String domainName, String instanceDirName)
      throws CommandException, CommandValidationException {
    String domainLocation = getDomainLocation(domainName);
    String args[] = new String[2];
    // The script is resolved under the com.sun.aas.installRoot system property, not under the
    // domain.
    args[0] = System.getProperty("com.sun.aas.installRoot");
    args[1] = UNIX_GETTOKENS_COMMAND_NAME;
    String getTokenCommand = StringUtils.makeFilePath(args,
  	    false);
    if (checkForFileExistence(getTokenCommand)) {
      String[] cmd = { getTokenCommand, instanceDirName, domainLocation };
      String[] resultTokens = null;
      try {
        Debug.println("Exec Command = " + cmd[0]);
        ProcessExecutor exec = new ProcessExecutor(cmd);
        // A failing script is only logged, and this returns null; callers treat null like no
        // tokens and start without passwords.
        resultTokens = exec.execute(true);
      } catch (Exception ee) {
        Debug.println("Exception occured");
        Debug.println(ee.getMessage());
      }
      return resultTokens;
    } else {
      throw new CommandValidationException(getLocalizedString("FileNotFound",
                    new Object[] { getTokenCommand }));
    }
  }

  
  
  protected String[] getPasswords( String[] allTokens, String prefix  ) {
    
    // Falls back to reading from standard input when the console helper's native library or class
    // cannot be loaded.
    PromptStream ps = new PromptStream(System.in, System.out);
    String[] passwords = new String[allTokens.length];
    // The result has one password per token, in token order, and is passed to the start script as
    // its env array.
    for (int i = 0; i < passwords.length; i++) {
      try {
        CliUtil cu = new CliUtil();
        printPrompt(getLocalizedString("PasswordPrefix") + prefix +
            allTokens[i]);
        passwords[i] = cu.getPassword();
      } catch(UnsatisfiedLinkError ex) {
        Debug.println(ex.getLocalizedMessage());
        passwords[i] = ps.readln(allTokens[i]);
      } catch(NoClassDefFoundError ex2) {
        String msg = ex2.getLocalizedMessage();
        if (msg != null)
          Debug.println(msg);
        passwords[i] = ps.readln(allTokens[i]);
      }
    }
    return passwords;
  }
  
protected boolean checkIfSecurityIsON(String domainName, String instanceDirName) throws CommandException, CommandValidationException {
    
    String domainLocation = getDomainLocation(domainName);

    String args[] = new String[3];
    args[0] = domainLocation;
    args[1] = instanceDirName;
    args[2] = UNIX_INIT_CONF_NAME;
    String initConfPath = StringUtils.makeFilePath(args, false);
    String line;
   
    
    // A missing init.conf is a validation error, not "security off".
    if (checkForFileExistence(initConfPath)) {
      try (BufferedReader fileReader = new BufferedReader(new FileReader(new File(initConfPath)))) {
        while ((line = fileReader.readLine()) != null) {
          StringTokenizer tokenizer = new StringTokenizer(line); 
          if (!tokenizer.hasMoreTokens()) {
            continue;
          }
          // The first line whose first word is "Security" decides the result; only a second word
          // exactly "on" (case-sensitive) enables it. With no such line the result is false.
          if (tokenizer.nextToken().equals("Security")) {
            if (tokenizer.hasMoreTokens() && tokenizer.nextToken().equals("on")) {
              return true;
            } else {
              return false;
            }
          }
        }
      } catch ( IOException ioe ) {
         throw new CommandException(ioe.getMessage());
      }
    } else {
          throw new CommandValidationException(getLocalizedString("FileNotFound",
                        new Object[] {initConfPath} ));
    }
    return false;
  }
  
  protected String[] getInstanceList(File domainDir, boolean includeAdminServer){

    ArrayList list = new ArrayList();
    // A null, missing or non-directory domain yields an empty array, never null.
    if ((domainDir == null) || !domainDir.exists() || 
      !domainDir.isDirectory()) {
      return (String[])list.toArray(new String[list.size()]);
    }
    File[] myFiles = domainDir.listFiles();
    int count = myFiles.length;
    for (int i = 0; i < count; i++) {
      if (!myFiles[i].isDirectory())
        continue;
      boolean add = true;
      if (!includeAdminServer && (ADMIN_SERVER.equals(myFiles[i].getName())))
        add = false;
      if (!add) {
        continue;
      }
      list.add(myFiles[i].getName());
    }
    return (String[])list.toArray(new String[list.size()]);
  }

  protected int getInstanceCount(File domainDir, boolean includeAdminServer){
    String[] instances = getInstanceList(domainDir,includeAdminServer);
    return (instances == null) ? 0 : instances.length;
  }
  
}
