package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.servermodel.ServerInstanceManager;
import com.meltatra.ias.admin.servermodel.ServerInstanceManagerFactory;
import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.admin.util.HostAndPort;
import com.meltatra.ias.tools.cli.framework.CliUtil;
import com.meltatra.ias.tools.cli.framework.Command;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.GlobalsManager;
import com.meltatra.ias.tools.cli.framework.Operand;
import com.meltatra.ias.tools.cli.framework.Option;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * The base of the admin commands: messages, prompts and the options that
 * many commands share.
 */
public abstract class IasCommand extends Command {

    /** characters a shell gives a meaning to */
    private static final String SHELL_CHARS = ";&|<>`$(){}[]*?!'\"\\";

    /**
     * Returns the message of the given key. The bundle is read here, so that
     * a command works without IasAdminMain too.
     */
    protected String getLocalizedString(String key) {
        // A null argument array gives the message without any filling.
        return getLocalizedString(key, null);
    }

    /**
     * Returns the message of the given key with the arguments filled in.
     */
    protected String getLocalizedString(String key, Object[] args) {
        return GlobalsManager.getString(IasAdminGlobalsManager.BUNDLE_NAME,
            key, args);
    }

    /** Prints a line on the user output. */
    protected void printMessage(String message) {
        GlobalsManager.getInputsAndOutputs().getUserOutput().println(message);
    }

    /** Prints a line on the error output. */
    protected void printError(String message) {
        GlobalsManager.getInputsAndOutputs().getErrorOutput().println(message);
    }

    /** Prints the prompt and ">" on the user output, with no line end. */
    protected void printPrompt(String prompt) {
        GlobalsManager.getInputsAndOutputs().getUserOutput().print(prompt + ">");
    }

    /** Returns the value of the boolean option "local", false when absent. */
    protected boolean isLocal() throws CommandValidationException {
        // A value other than true or false, in any case, throws CommandValidationException.
        return getBooleanOptionValue("local").booleanValue();
    }

    /** Returns the value of the boolean option "interactive", true when absent. */
    protected boolean isInteractive() throws CommandValidationException {
        // This check is needed because getBooleanOptionValue gives false for an absent option,
        // while the default here is true.
        if (findOption("interactive") == null) {
            return true;
        }
        return getBooleanOptionValue("interactive").booleanValue();
    }

    protected boolean isPasswordProvided() {
        return findOption("password") != null;
    }

    /** Asks the user for the admin password and adds it as option "password". */
    protected void initPasswordOption() {
        // The password is appended, so it only takes effect when no "password" option exists yet;
        // findOption returns the first match.
        addOption(new Option("password", readPassword("password")));
    }

    /** Asks the user for the store password and adds it as option "storepassword". */
    protected void initSessionStorePasswordOption() {
        addOption(new Option("storepassword", readPassword("storepassword")));
    }

    /**
     * Reads a password without echo; when the console support cannot be
     * loaded it prompts on the standard streams.
     */
    private String readPassword(String prompt) {
        // If the LinkageError comes from new CliUtil(), no prompt has been printed yet.
        // PromptStream then prints its own. Either path may return null at the end of the input.
        try {
            CliUtil cli = new CliUtil();
            printPrompt(prompt);
            return cli.getPassword();
        } catch (LinkageError e) {
            Debug.println(e.getLocalizedMessage());
            return new PromptStream(System.in, System.out).readln(prompt);
        }
    }

    /**
     * Adds the entries of the properties file named by option "optionsfile"
     * as options, except those already given.
     *
     * @exception CommandValidationException when the file cannot be read
     */
    protected void loadOptionsFile() throws CommandValidationException {
        // The option "optionsfile" must be given; a null name does not reach the IOException
        // handling.
        String fileName = getOptionValue("optionsfile");
        Properties properties = new Properties();
        try (InputStream in = new FileInputStream(fileName)) {
            properties.load(in);
        } catch (IOException e) {
            Debug.printStackTrace(e);
            throw new CommandValidationException(getLocalizedString(
                "CannotReadOptionsFile", new Object[] { fileName }));
        }
        for (Enumeration e = properties.propertyNames(); e.hasMoreElements();) {
            String name = (String) e.nextElement();
            // Options already given win over the file's entries.
            if (findOption(name) == null) {
                addOption(new Option(name, properties.getProperty(name)));
            }
        }
    }

    protected String getHost() {
        return getOptionValue("host");
    }

    protected String getInstanceOption() {
        return getOptionValue("instance");
    }

    /** Returns the name of operand i. */
    protected String getInstanceOperand(int i) {
        // i must be below the number of operands, or get throws.
        return ((Operand) getOperands().get(i)).getName();
    }

    /**
     * @exception CommandException when the string holds a shell character or
     *            white space
     */
    protected void exceptionIfShellChar(String s) throws CommandException {
        // The first offending character is reported. An empty string passes.
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if ((SHELL_CHARS.indexOf(c) != -1) || Character.isWhitespace(c)) {
                throw new CommandException(getLocalizedString("InvalidCharacter",
                    new Object[] { s, String.valueOf(c) }));
            }
        }
    }

    protected boolean checkForFileExistence(String path) {
        return new File(path).exists();
    }

    /**
     * Returns the manager of the admin server named by the options host,
     * port, user and password.
     *
     * @exception CommandValidationException when the port is not a number
     */
    protected ServerInstanceManager getServerInstanceManager()
        throws CommandValidationException {
        int port;
        try {
            // A missing port option also lands here, since Integer.parseInt(null) throws
            // NumberFormatException.
            port = Integer.parseInt(getOptionValue("port"));
        } catch (NumberFormatException e) {
            throw new CommandValidationException(
                getLocalizedString("InvalidPortNumber"));
        }
        return ServerInstanceManagerFactory.getFactory().getServerInstanceManager(
            new HostAndPort(getHost(), port), getOptionValue("user"),
            getOptionValue("password"));
    }
}
