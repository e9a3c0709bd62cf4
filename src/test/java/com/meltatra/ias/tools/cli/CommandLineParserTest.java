/*
 * Checks how CommandLineParser turns a space-split command line into a Command: long and short
 * options, the --no- negation, groups of short flags, the -- end marker, per-command defaults,
 * repeated options and the error messages for bad input. Before each test, a hook installs the
 * admin globals and sends every command's input and output to in-memory streams, so the warning
 * text of a repeated option can be read back from out. parse must run after that hook; error wraps
 * parse and returns the message of the CommandException a bad line raises. The last test runs the
 * built commands to reach the checks on operand counts and option values.
 */
package com.meltatra.ias.tools.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltatra.ias.tools.cli.framework.Command;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandLineParser;
import com.meltatra.ias.tools.cli.framework.CommandNotFoundException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.GlobalsManager;
import com.meltatra.ias.tools.cli.framework.InputsAndOutputs;
import com.meltatra.ias.tools.cli.framework.Operand;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The option rules of CommandLineParser and the checks of the commands it
 * creates, with the commands of the descriptor.
 */
class CommandLineParserTest {

    /**
     * Collects everything commands print or warn. JUnit makes a new test instance for each test
     * method, so each test starts with this buffer empty.
     */
    private ByteArrayOutputStream out = new ByteArrayOutputStream();

    /**
     * Runs before each test because the parser and the commands read these globals. The input is
     * empty, so any prompt sees end of input at once, and both output and error go to out.
     */
    @BeforeEach
    void registerGlobals() {
        GlobalsManager.setInstance(new IasAdminGlobalsManager());
        GlobalsManager.setInputsAndOutputs(new InputsAndOutputs(
            new ByteArrayInputStream(new byte[0]), new PrintStream(out), new PrintStream(out)));
    }

    /**
     * Splits on single spaces only, so a doubled space would give an empty token and a quoted
     * value would not stay whole; the lines in these tests contain neither.
     */
    private static Command parse(String line) throws Exception {
        return new CommandLineParser(line.split(" ")).getCommand();
    }

    /**
     * Returns only the message, so callers can compare it exactly, or by prefix when usage text
     * follows it.
     */
    private static String error(String line) {
        return assertThrows(CommandException.class, () -> parse(line)).getMessage();
    }

    @Test
    void optionsOperandsAndDefaults() throws Exception {
        // Covers each option form in one line: --name n with a separate value; --contextroot=/c=,
        // where only the first = splits, so the value keeps its trailing =; --no-force as false;
        // -vP as a group of two boolean short flags; -H h and -p=1 as short options with values;
        // and --, after which -a.war counts as an operand despite its leading dash.
        Command c = parse("deploy --name n --contextroot=/c= --no-force -vP -H h -p=1 --upload=false -- -a.war x");
        assertEquals("n", c.getOptionValue("name"));
        assertEquals("/c=", c.getOptionValue("contextroot"));
        assertEquals("false", c.getOptionValue("force"));
        assertEquals("true", c.getOptionValue("verify"));      // a flag in a group flips its default
        assertEquals("true", c.getOptionValue("precompilejsp"));
        assertEquals("h", c.getOptionValue("host"));
        assertEquals("1", c.getOptionValue("port"));
        assertEquals("false", c.getOptionValue("upload"));
        assertEquals(2, c.getOperands().size());
        assertEquals("-a.war", ((Operand) c.getOperands().get(0)).getName());
        assertEquals("x", ((Operand) c.getOperands().get(1)).getName());

        c = parse("deploy a.war");   // defaults of the descriptor
        assertEquals("true", c.getOptionValue("force"));
        assertEquals("false", c.getOptionValue("verify"));
        assertEquals("localhost", c.getOptionValue("host"));
        assertEquals("4848", c.getOptionValue("port"));
        // The same option, local, defaults to true for list-domains and to false for
        // create-instance, so defaults are kept per command.
        assertEquals("true", parse("list-domains").getOptionValue("local"));
        assertEquals("false", parse("create-instance i").getOptionValue("local"));
    }

    @Test
    void repeatedOptionWarnsAndLastWins() throws Exception {
        // The later --name replaces the earlier one, and a warning naming the kept value goes to
        // the output stream set in registerGlobals.
        Command c = parse("deploy --name a --name b a.war");
        assertEquals("b", c.getOptionValue("name"));
        assertTrue(out.toString().contains("Option name is given more than once; the value b is used."));
    }

    @Test
    void parseErrors() {
        // An unknown command name raises the more specific CommandNotFoundException rather than a
        // plain CommandException.
        assertTrue(assertThrows(CommandNotFoundException.class, () -> parse("no-such"))
            .getMessage().equals("no-such : Command not found"));
        // A misspelled long option gets the closest option name suggested, then the command's
        // usage after a newline; with no close match, as for --xyz, only the bare message line
        // comes before the usage.
        assertTrue(error("deploy --forc a.war").startsWith(
            "--forc : no exact option match, closest match is 'force'\nUsage: deploy "));
        assertTrue(error("deploy --xyz a.war").startsWith("--xyz : no exact option match\n"));
        // A value-taking option at the end of the line, or followed by another option as in --name
        // --force, is reported by its long name without dashes; the short -H is reported as host.
        assertEquals("name : the option needs a value", error("deploy a.war --name"));
        assertEquals("name : the option needs a value", error("deploy --name --force a.war"));
        assertEquals("host : the option needs a value", error("deploy a.war -H"));
        // An unknown short option on its own is followed by usage, but inside a group such as -fx
        // the message names only the letter x and has no usage.
        assertTrue(error("deploy -x a.war").startsWith("-x : invalid short option\nUsage:"));
        assertEquals("x : invalid short option", error("deploy -fx a.war"));
        // A group may hold only boolean flags, so H, which takes a value, fails even after f is
        // accepted.
        assertEquals("host : the option takes an argument and cannot be grouped", error("deploy -fH a.war"));
        // The --no- prefix works only on boolean options, and it takes no =value either.
        assertEquals("name : not a boolean option", error("deploy --no-name a.war"));
        assertEquals("force does not take an argument", error("deploy --no-force=true a.war"));
    }

    @Test
    void commandChecks() throws Exception {
        // Each row pairs a command line with the exact CommandValidationException message expected
        // from parsing and running it. The line is passed as the assertion message, so a failing
        // row names itself.
        String[][] cases = {
            { "list-domains extra", "Invalid number of operands." },
            { "deploy --instance i --user u --password p", "Invalid number of operands." },
            { "delete-ssl --type http-listener --instance i --user u --password p a b", "Invalid number of operands." },
            { "delete-ssl --instance i --user u --password p", "Required option type not provided." },
            { "list-domains --local=maybe", "Invalid option value: local" },
        };
        for (String[] c : cases) {
            assertEquals(c[1], assertThrows(CommandValidationException.class,
                () -> parse(c[0]).runCommand()).getMessage(), c[0]);
        }
        // With type iiop-service and no operand, validateOptions accepts the command, while the
        // http-listener row above fails when given two operands.
        assertTrue(parse("delete-ssl --type iiop-service --instance i --user u --password p").validateOptions());
    }
}
