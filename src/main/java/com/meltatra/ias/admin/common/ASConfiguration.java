package com.meltatra.ias.admin.common;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Properties;

/**
 * This class is intended for internal Server Applications' use.
 *
 * The ASConfiguration class is used by Application Server
 * Java applications to read configuration properties which
 * determine the behavior of these applications.
 * <p>
 * The file that contains these properties is passed in as a
 * Java System Property which is definded at startup time.
 * <p>
 *
 */
public class ASConfiguration {

    private static final String DEFAULT_FILE_PROP = "s1asaudit.default.file";
    private static final String CONFIG_FILE_PROP  = "s1asaudit.config.file"; 

    private static final String SUNOS_NAME = "SunOS";
    private static final String SUNOS_ENV_COMMAND = "env";
    private static final String SUNOS_FILE_DEFAULT_PATH = "/etc/default/s1asaudit";
    private static final String SUNOS_FILE_CONFIG_PATH  = "/etc/opt/SUNWappserver7/s1asaudit"; 

    private static final String LINUX_NAME = "Linux";
    private static final String LINUX_ENV_COMMAND = "env";
    private static final String LINUX_FILE_DEFAULT_PATH = "/etc/default/s1asaudit";
    private static final String LINUX_FILE_CONFIG_PATH  = "/etc/opt/SUNWappserver7/s1asaudit"; 


    private static final String WINDOWS_NT_NAME = "Windows NT";

    private static final String WINDOWS_NT_ENV_COMMAND = 
                                "cmd.exe /a /c set";

    private static final String WINDOWS_NT_FILE_DEFAULT_PATH = "C:\\etc\\default\\s1asaudit";
    private static final String WINDOWS_NT_FILE_CONFIG_PATH  = "C:\\Sun\\SUNWappserver7\\s1asaudit"; 


    private static final String WINDOWS_2K_NAME = "Windows 2000";
    private static final String WINDOWS_2K_ENV_COMMAND = "cmd.exe /A /C set";
    private static final String WINDOWS_2K_FILE_DEFAULT_PATH = "C:\\etc\\default\\s1asaudit";
    private static final String WINDOWS_2K_FILE_CONFIG_PATH  = "C:\\Sun\\SUNWappserver7\\s1asaudit"; 

    private static final String OS_NAME_PROP  = "os.name"; 

    /**
     * Cached after the first load and never cleared; later edits to either file are not seen until
     * the class is reloaded.
     */
    private static Properties props  = null;
    /**
     * Cached environment snapshot from the first call to loadEnvProperties; later changes to the
     * process environment are not reflected.
     */
    private static Properties envs = null; 

    /**
     * Gets the value of a configuration property.
     * @param propertyName - name of configuration property.
     * @return null if the property is not set.
     */
    public static String getProperty(String propertyName) {
        String prop= null;
        // loadProperties never returns null, so the catch only guards against a null propertyName,
        // which Properties rejects with an exception; null then comes back as if unset.
        Properties props = loadProperties();
        try{
            prop= props.getProperty(propertyName);
        }
        catch (Exception ex) {
        }
        return prop;
    }
  
    /** Get an array of the values of a similarly named
     * base of configuration properties.
     * Only properties named with an integral suffix,
     * starting with 1 and incrementing to N+1, are returned.
     * The first non-existing property
     * in the range stops iteration.
     * @param propertyBase - base of a list of
     * configuration property names.
     * @result String array of values.
     * if no property value found,
     * return an array of zero length.
     */
    public static String[] getPropertyList(String propertyBase) {
        Properties props = loadProperties();
        ArrayList val = new ArrayList();
        if (propertyBase != null) {
            // Numbering starts at 1, so a key ending in ".0" is never read.
            int idx = 1;
            String base = propertyBase;
            // A base given with or without a trailing dot names the same keys, e.g. "srv" and
            // "srv." both read "srv.1", "srv.2" and so on.
            if (!base.endsWith(".")) {
                base = base.concat(".");
            }
            boolean values_found = true;
            while (values_found) {
                String propName = new StringBuffer()
                                 .append(base).append(idx).toString();
                // Increment before lookup so the loop ends on the first gap; with keys .1, .2 and
                // .4 only two values return and .4 is skipped.
                idx++;
                try{
                    String prop= props.getProperty(propName);
                    if (prop == null) {
                        values_found = false;
                    } else {
                        val.add(prop);
                    }
                } catch (Exception ex) {
                    values_found = false;
                }
            }
        }
        // The array is sized to the result, so an empty or null base yields a zero-length array
        // rather than null.
        String[] retVal = new String[val.size()];
        if (val.size() > 0) {
            val.toArray(retVal);
        }
        return retVal;
    }

    /** Get an array of the names of the configuration
     * properties.
     * @return String array of names.
     * if no configuration found,
     * return an array of zero length.
     */
    public static String[] getPropertyNames() {
        Properties props = loadProperties();
        // propertyNames also walks the defaults chain, though the Properties built here never have
        // defaults.
        ArrayList val = new ArrayList(props.size());
        Enumeration e = props.propertyNames();
        for (;e.hasMoreElements();) {
            String key = (String)e.nextElement();
            val.add(new String(key));
        }
        String[] retVal = new String[val.size()];
        if (val.size() > 0) {
            val.toArray(retVal);
        }
        return retVal;
    }

    /**
     * Gets the value of an environment variable.
     * @param envName - name of environment variable.
     * @return null if the environment variable is not set.
     */
    public static String getEnvProperty(String envName) {
        String prop= null;
        // The first call runs an external command; later calls reuse the cached result, even an
        // empty one.
        Properties props = loadEnvProperties();
        try{
            // Windows keys are stored upper-cased, so the name is looked up upper-cased too.
            String os_name = getOSName();
            if (WINDOWS_NT_NAME.equals(os_name) || WINDOWS_2K_NAME.equals(os_name)) {
                envName = envName.toUpperCase();
            }
            prop= props.getProperty(envName);
        }
        catch (Exception ex) {
        }
        return prop;
    }
  
    /**
     * Get the name of the OS.
     */
    private static String getOSName() {
        String os_name = null;
        try {
            os_name = System.getProperty(OS_NAME_PROP);
        } catch (Exception ex) {
        }
        return os_name;
    }

    /**
     * Get the (internal) default file name.
     */
    private static String getDefaultFileName() {
        String fname = null;
        
        // Get file name from Java System Property.
        try {
            fname = System.getProperty(DEFAULT_FILE_PROP);
        } catch (Exception ex) {
        }
        // An explicit system property wins even if the file it names does not exist; the OS path
        // is used only when the property is absent.
        if (fname == null) {
            // Cannot find Java System Property,
            // use OS hard-coded default.
            String os_name = getOSName();
            if (os_name != null) {
                // First check for well-known names.
                if (os_name.equals(SUNOS_NAME)) {
                    fname = SUNOS_FILE_DEFAULT_PATH;
                } else if (os_name.equals(LINUX_NAME)) {
                    fname = LINUX_FILE_DEFAULT_PATH;
                } else if (os_name.equals(WINDOWS_NT_NAME)) {
                    fname = WINDOWS_NT_FILE_DEFAULT_PATH;
                } else if (os_name.equals(WINDOWS_2K_NAME)) {
                    fname = WINDOWS_2K_FILE_DEFAULT_PATH;
                }
            }
            // Any OS not matched by exact name, including newer Windows releases whose os.name
            // differs, falls back to the SunOS path.
            if (fname == null) {
                // Use SunOS default path for now.
                fname = SUNOS_FILE_DEFAULT_PATH;
            }
        } 
        return fname;
    }

    /**
     * Get the (external) configuration file name.
     */
    private static String getConfigFileName() {
        String fname = null;
        
        // Get file name from Java System Property.
        try {
            fname = System.getProperty(CONFIG_FILE_PROP);
        } catch (Exception ex) {
        }
        // The same lookup as getDefaultFileName, but against the overlay file's property and
        // paths.
        if (fname == null) {
            // Cannot find Java System Property,
            // use OS hard-coded default.
            String os_name = getOSName();
            if (os_name != null) {
                // First check for well-known names.
                if (os_name.equals(SUNOS_NAME)) {
                    fname = SUNOS_FILE_CONFIG_PATH;
                } else if (os_name.equals(LINUX_NAME)) {
                    fname = LINUX_FILE_CONFIG_PATH;
                } else if (os_name.equals(WINDOWS_NT_NAME)) {
                    fname = WINDOWS_NT_FILE_CONFIG_PATH;
                } else if (os_name.equals(WINDOWS_2K_NAME)) {
                    fname = WINDOWS_2K_FILE_CONFIG_PATH;
                }
            }
            if (fname == null) {
                // Use SunOS default path for now.
                fname = SUNOS_FILE_CONFIG_PATH;
            }
        } 
        return fname;
    }

    /**
     * Loads configuration properties from the default file,
     * overlaid with those from the configuration file.
     */
    private static synchronized Properties loadProperties() {
        if (props != null) {
            return props;
        } 
        // The default file is loaded first so that entries from the configuration file overwrite
        // keys present in both.
        props = loadFileProperties(getDefaultFileName());
        String config_fname = getConfigFileName();
        // getConfigFileName always returns a path, so this branch always runs; a missing overlay
        // file just gives an empty overlay.
        if (config_fname != null) {
            // loadFileProperties returns an empty Properties for a missing file, so the overlay
            // then adds nothing.
            Properties newProps = loadFileProperties(config_fname);
            if (newProps != null) {
                Enumeration newKeys = newProps.propertyNames();
                for (;newKeys.hasMoreElements();) {
                    String key = (String)newKeys.nextElement();
                    String value = (String)newProps.get(key);
                    props.put(key, value);
                }
            }
        }
        return props;
    }

    /**
     * Loads configuration properties read from the operating system's
     * file system.
     */
    private static synchronized Properties loadFileProperties(String fname) {
        FileInputStream  in_stream= null;
        BufferedInputStream  buf_stream= null;
        try {
            // A missing or unreadable file is not an error: an empty Properties is returned and
            // the other file can still supply values.
            in_stream = new FileInputStream(fname);
            buf_stream = new BufferedInputStream(in_stream);
        } catch (FileNotFoundException ex) {
            // This is okay, use default properties.
        }
        Properties props = new Properties();
        if (in_stream != null) {
            try {
                // Load Java properties.
                props.load(buf_stream);
            } catch (IOException ex) {
            }
        }
        // in_stream is null when the file was not found; the empty catches swallow the resulting
        // NullPointerException.
        try{in_stream.close();}  catch (Exception ex) {}
        try{buf_stream.close();} catch (Exception ex) {}
        return props;
    }

    /**
     * Loads configuration properties read from the operating system's
     * environment.
     */
    private static synchronized Properties loadEnvProperties() {
        if (envs != null) {
            return envs;
        }
        String exec_string = null;
        String os_name = getOSName();
        if (os_name != null) {
            // First check for well-known names.
            if (os_name.equals(SUNOS_NAME)) {
                exec_string = SUNOS_ENV_COMMAND;
            } else if (os_name.equals(LINUX_NAME)) {
                exec_string = LINUX_ENV_COMMAND;
            } else if (os_name.equals(WINDOWS_NT_NAME)) {
                exec_string = WINDOWS_NT_ENV_COMMAND;
            } else if (os_name.equals(WINDOWS_2K_NAME)) {
                exec_string = WINDOWS_2K_ENV_COMMAND;
            }
        }
        // Unknown or null OS names run "env", so the environment is empty wherever that command
        // does not exist.
        if (exec_string == null) {
            // Use SunOS default for now.
            exec_string = SUNOS_ENV_COMMAND;
        }
        InputStream in = null;
        Properties ret = null;
        try {
            // Use java.lang.Runtime to exec OS specific
            // command to get OS environment.
            Process proc = Runtime.getRuntime().exec(exec_string);
            in = proc.getInputStream();
            // Only stdout is read; stderr is never drained and the process is not waited on.
            ret = readEnvProps(in, os_name);
        } catch (Exception ex) {
        }
        if (in != null) {try{in.close();}catch(Exception ex){}}
        // Any failure to run or read the command caches an empty table, so the command is not
        // retried.
        if (ret == null) {
            ret = new Properties();
        }
        envs = ret;
        return envs;
        
    }

    /**
     * Reads configuration properties from the input stream.
     * @param in_stream - input stream containing configuration.
     * @param os_name - name of the operating system.
     */
    private static Properties readEnvProps(InputStream in_stream, String os_name) {
        InputStreamReader isr = new InputStreamReader(in_stream);
        BufferedReader reader = new BufferedReader(isr);
        Properties retProps = new Properties();
        try {
            // Values read from System commands have a certain format.
            // Instead of trying to determine the meaning of the input,
            // we can take advantage of this formatting and let it influence
            // the way that the property values will be conveyed.
            // example Windows NT:
            //  OS=Windows_NT
            //  PWD=C:\ias\bin
            //  TEMP=C:\WINNT\TEMP
            // example SunOS:
            //  OSTYPE=solaris
            //  ENVP=./Netscape Server4:/usr/local/gnu:/usr/local/bin:...
            //  PWD=/home/user/ias
            //  HOME=/home/user
            // So the answer is to
            //   1) Leave all strings alone (except Windows).
            //   2) No array as a single string.
            //      (unrestricted delimiter - platform specific).
            //   3) Assume Windows key names are not case sensitive.
            String line;
            while((line = reader.readLine()) != null) {
                int eq_pos = line.indexOf('=');
                // A line must have a non-empty key before the first '='; lines such as Windows'
                // "=C:=C:\" drive entries (eq_pos 0) and wrapped continuation lines without '='
                // are dropped.
                if (eq_pos > 0) {
                    // Collect environment variable element
                    // containing pairs: key = value.
                    String key = new String(line.substring(0, eq_pos));
                    // Only the first '=' splits, so "A=b=c" stores key "A" with value "b=c".
                    String value = new String(line.substring(eq_pos+1));
                    // os_name can be null only if the OS mapping failed, but then the default
                    // command normally yields lines and this call throws, ending the read with
                    // what was collected so far.
                    if (os_name.equals(WINDOWS_NT_NAME) ||
                        os_name.equals(WINDOWS_2K_NAME)) {
                        // Make Windows key names be case insensitive.
                        retProps.setProperty(key.toUpperCase(), value);
                    } else {
                        // not Windows.
                        retProps.setProperty(key, value);
                    }
                }
            }
        } catch(Exception ioex) {
            // Getting weird, but do nothing for now.
        }
        // Closing the reader also closes the wrapped reader and the process stream.
        if (reader != null) {try{reader.close();} catch(Exception ioex) {}}
        if (isr != null)    {try{isr.close();} catch(Exception ioex) {}}
        return retProps;
    }

    /**
     * Debug utility.
     */
    private static void debugProps(Properties props) {
        Enumeration keys= props.propertyNames();
        for ( ; keys.hasMoreElements() ; ) {
            String key= new String((String)keys.nextElement());
        	String value= props.getProperty(key);
        }
    }
}
