package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.tools.cli.framework.Command;
import com.meltatra.ias.tools.cli.framework.CommandEnvironment;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandLineParser;
import com.meltatra.ias.tools.cli.framework.CommandNotFoundException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.GlobalsManager;
import com.meltatra.ias.tools.cli.framework.InputsAndOutputs;
import com.meltatra.ias.tools.cli.framework.LocalizationException;

import java.util.StringTokenizer;

/**
 * The command line interface's main class. This class has static methods and
 * one can call <code>IasAdminMain.main()</code> or
 * <code>IasAdminMain.invokeCLI(String line, InputsAndOutputs ioObj)</code>
 * to call the command line interface. The <code>invokeCLI</code> method lets
 * an embedding application provide its own input and output streams to the CLI.
 * <p>
 * Main entry point for calling the command line interface. It prepares the
 * command line interface and the globals manager classes and starts parsing
 * the command line to call the command. If an exception occurs it will catch
 * the exception, print the message and exit with status 1.
 */
public class IasAdminMain {

    /* Variable to store the command executed last. This is needed to get the
     * usage for a command if command syntax is not correct. 
     * This variable is set in invokeCommand method.
     */
    private static Command command = null;

    /** invokes the CLI with the specified line and the specified
     *  InputsAndOutput object
     *
     *  @param line The whole command line typed. The invokeCLI method will split it
     *  into seperate args by whitespace and call the invokeCommand method.
     *
     *  @param ioObj The InputsAndOutputs object used for facilitating command
     *  input and output.
     */
    public static void invokeCLI(String line, InputsAndOutputs ioObj)
        throws CommandException, CommandValidationException, 
            CommandNotFoundException {

        // The line is split on whitespace only, so an argument containing spaces becomes several
        // arguments.
        String[] args = convertLineToArgs(line);
        invokeCommand(args, ioObj);
    }

    public static void main(String args[]) {
        int exitStatus = 0;
        try {
            long startTimeMillis = System.currentTimeMillis();
            // A null ioObj makes initGlobalsManager use the default input and output streams.
            invokeCommand(args, null);
            long finishTimeMillis = System.currentTimeMillis();
            long timeTaken = finishTimeMillis - startTimeMillis;
            Debug.println("Time taken for the command is " + timeTaken + " milliseconds");
        }
        catch (LocalizationException le) {
            //print only the error message here
            System.out.println(le.getLocalizedMessage());
            Debug.printStackTrace(le);
            exitStatus = 1;
        }
        catch (CommandValidationException cve) {
            Debug.printStackTrace(cve);
            InputsAndOutputs inputsAndOutputsObj = GlobalsManager.getInputsAndOutputs();
            // The message goes to the configured user output, not directly to System.out.
            inputsAndOutputsObj.getUserOutput().println(cve.getMessage());
            //if validation exception occurs, print usage with syntax information
            if (command != null) {
                inputsAndOutputsObj.getUserOutput().println(
                    GlobalsManager.getLocalizedString("CommandNotExecuted", 
                    new Object[] {command.getName()} ));
                inputsAndOutputsObj.getUserOutput().println(command.getUsage());   
            }
            exitStatus = 1;
        } 
        catch (Exception e) {
            Debug.printStackTrace(e);
            InputsAndOutputs inputsAndOutputsObj = GlobalsManager.getInputsAndOutputs();
            inputsAndOutputsObj.getUserOutput().println(e.getMessage());
            exitStatus = 1;
        }
        // Only main exits the JVM; invokeCLI lets exceptions reach the embedding caller.
        System.exit(exitStatus);
    }

    private static void invokeCommand(String[] args, InputsAndOutputs ioObj) 
        throws CommandException, CommandValidationException, 
            CommandNotFoundException {
        // This is reset so that a failure before parsing never reports the previous command's
        // usage.
        command = null;
        //initializes the debug flag
        initializeCLI();
        //prepares the IasAdminGlobalsManager and the environment which holds 
        //all the relevant globals
        initGlobalsManager(ioObj);
        //if debugging is enabled, then print all the arguments
        if (Debug.getEnabled()) {
           printArgs(args); 
        }
        //if no args are provided, then run command in multimode by default
        if (args == null || args.length == 0) {
            String[] arg = new String[1];
            arg[0] = "multimode";
            args = arg;
        }
        // Command is assigned before runCommand, so main can print its usage if validation fails
        // during the run.
        CommandLineParser parser = new CommandLineParser(args);
        //will return the command
        command = parser.getCommand();
        //run the command
        command.runCommand();
    }

    /**
     * This provides the caller a way to get a reference to the command in
     * case they want to get the usage string of the command, if an exception
     * occurs. 
     */
    public static Command getCommand() {
        return command;
    }

    /**
     * This method takes a given command line and splits it by whitespace
     * and creates an args array.
     */
    private static String[] convertLineToArgs(String line) {
        //Don't treat escape (\). These are in paths for deploy, etc.
        StringTokenizer tokenizer = new StringTokenizer(line);
        int count = tokenizer.countTokens();
        // The array is sized from countTokens before reading; an empty or all-whitespace line
        // gives a zero-length array.
        String[] args = new String[count];
        for (int index = 0; index < count; ++index) {
            args[index] = tokenizer.nextToken();
        }
        return args;
    }
    
    /**
     * prepares the environment for running the command. Sets the debug flag
     * from the Debug system property.
     */
    private static void initializeCLI() {
 
        // Any value of the Debug system property, even an empty one, turns debugging on. The
        // property is read again on every invocation.
        if (System.getProperty("Debug") != null) {
            Debug.setEnabled(true);
        }else {
           Debug.setEnabled(false);
        }
    }

    /**
     * sets the globals manager and the global environment variables
     */
    private static void initGlobalsManager(InputsAndOutputs ioObj) {
        if (ioObj == null) {
            ioObj = new InputsAndOutputs();    //default input and output streams
        }

        IasAdminGlobalsManager gm = new IasAdminGlobalsManager();
        // The streams are stored statically, so they apply to everything that reads them through
        // GlobalsManager.
        IasAdminGlobalsManager.setInputsAndOutputs(ioObj);

        CommandEnvironment commandEnv = new CommandEnvironment();
        gm.setGlobalsEnv(commandEnv);

        // register the instance so that GlobalsManager.getInstance() returns it
        GlobalsManager.setInstance(gm); 
    }

    /**
     * prints all the arguments provided while running the command
     */
    private static void printArgs(String[] args) {
        for (int i = 0; i < args.length; i++) {
            Debug.println("argument[" + i + "] = " + args[i]);
        }
    }
}
