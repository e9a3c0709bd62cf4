/*
 * Drives the command line entry points from outside: main in a separate JVM to see its exit
 * status, invokeCLI with given streams for single lines and for multimode, and the main methods of
 * XMLManReader, CLIHelpFileFinder and the descriptor converter. java starts a child JVM on the
 * test class path in a chosen directory and merges its error output into its standard output.
 * captureMain instead calls a main in this JVM, with System.out captured and System.in empty.
 * invoke points the config root at the per-test temporary directory, so list-domains sees an empty
 * registry.
 */
package com.meltatra.ias.tools.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltatra.ias.tools.cli.framework.InputsAndOutputs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The entry points of the command line interface: main, multimode, invokeCLI with own
 * streams, the help page reader, the help file finder and the descriptor
 * converter.
 */
class IasAdminMainTest {

    /**
     * Resource path of the package, used both for class path lookups and for file paths under the
     * temporary directory.
     */
    private static final String CLI = "com/meltatra/ias/tools/cli/";

    @TempDir
    Path dir;

    /** Runs a class of the project in a new JVM in the directory; returns exit status and output. */
    private static String[] java(Path workDir, String... args) throws Exception {
        // Three fixed slots, for the java binary, -cp and the class path, come before the caller's
        // arguments.
        String[] command = new String[args.length + 3];
        command[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        command[1] = "-cp";
        command[2] = System.getProperty("java.class.path");
        System.arraycopy(args, 0, command, 3, args.length);
        Process p = new ProcessBuilder(command).directory(workDir.toFile()).redirectErrorStream(true).start();
        // Closing the child's input gives it end of input at once, so a command that reads
        // standard input does not wait.
        p.getOutputStream().close();
        // All output is read before waitFor so the child cannot block on a full pipe. The status
        // is turned into a string so both results fit in one array.
        String output = new String(p.getInputStream().readAllBytes());
        return new String[] { String.valueOf(p.waitFor()), output };
    }

    /** Runs invokeCLI on the line with the input; returns what it printed. */
    private String invoke(String line, String input) throws Exception {
        System.setProperty("com.sun.aas.configRoot", dir.toString());
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        IasAdminMain.invokeCLI(line, new InputsAndOutputs(
            new ByteArrayInputStream(input.getBytes()), new PrintStream(out), new PrintStream(out)));
        return out.toString();
    }

    /** Calls a main method with System.in empty; returns what it printed on System.out. */
    private static String captureMain(Class c, String... args) throws Exception {
        PrintStream stdout = System.out;
        InputStream stdin = System.in;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            System.setOut(new PrintStream(out));
            System.setIn(new ByteArrayInputStream(new byte[0]));
            // The Object cast passes args as the single String[] parameter instead of spreading it
            // as varargs of invoke.
            c.getMethod("main", String[].class).invoke(null, (Object) args);
        } finally {
            // Both streams are restored in finally, even when the called main throws.
            System.setOut(stdout);
            System.setIn(stdin);
        }
        return out.toString();
    }

    @Test
    void mainReportsFailuresWithStatusOne() throws Exception {
        // An unknown command ends the JVM with status 1 and prints only the not-found line.
        String[] r = java(dir, IasAdminMain.class.getName(), "no-such-command");
        assertEquals("1", r[0]);
        assertEquals("no-such-command : Command not found", r[1].trim());

        r = java(dir, IasAdminMain.class.getName(), "list-domains", "extra");
        assertEquals("1", r[0]);
        // A validation failure prints the reason, then a not-executed line, then the usage.
        assertTrue(r[1].startsWith("Invalid number of operands.\nCommand list-domains not executed.\n"
            + "Usage: list-domains [--local=true|false]"), r[1]);
    }

    @Test
    void multimodeRunsEachLineToTheEnd() throws Exception {
        // An empty command line reads commands from the input, one per line, and keeps going after
        // an unknown command and after a failed one. A prompt without a newline comes before each
        // line, so the blank line shows up only as a second prompt, and one last prompt is printed
        // at end of input.
        String out = invoke("", "list-domains\nno-such\n\nlist-domains --local\nlist-domains x\n");
        assertEquals("asadmin>No domains are registered.\nasadmin>no-such : Command not found\n"
            + "asadmin>asadmin>No domains are registered.\nasadmin>Invalid number of operands.\n"
            + "Command list-domains not executed.\n", out.substring(0, out.indexOf("Usage: list-domains")));
        assertTrue(out.endsWith("asadmin>"));
        // The word multimode does the same, and exit ends the loop, so the list-domains after it
        // never runs.
        assertEquals("asadmin>", invoke("multimode", "exit\nlist-domains\n"));
    }

    @Test
    void invokeCLIWritesToGivenStreams() throws Exception {
        PrintStream stdout = System.out;
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        System.setOut(new PrintStream(console));
        try {
            // The doubled space between tokens is accepted here, and all output goes to the given
            // stream, none of it to System.out.
            assertEquals("No domains are registered.\n", invoke("list-domains  --local=true", ""));
        } finally {
            System.setOut(stdout);
        }
        assertEquals(0, console.size());
    }

    @Test
    void manReaderPrintsHelpPage() throws Exception {
        // The page is located on the class path by its resource path.
        String out = captureMain(XMLManReader.class, CLI + "help/list-domains.xml");
        for (String s : new String[] { "list-domains(1)", "NAME\n     list-domains - lists the registered domains",
                "SYNOPSIS\n     list-domains --local", "Description\n     Lists the domains",
                "Options\n     --local lists the local registry", "Examples\n     asadmin list-domains --local" }) {
            assertTrue(out.contains(s), s);
        }
        // the untitled synopsis and the indented table of the page
        assertTrue(out.contains("\n     list-domains \n"), out);
        // Table columns keep their spacing, indented like the section text.
        assertTrue(out.contains("\n     domain                        directory\n"), out);
        // A page that cannot be found prints one fixed line instead of throwing.
        assertEquals("The manual page cannot be read.\n", captureMain(XMLManReader.class, "nosuch.xml"));
    }

    @Test
    void helpFileFinderPrintsFileNames() throws Exception {
        String out = captureMain(CLIHelpFileFinder.class);
        // The finder prints help file names one per line, with list-domains.xml directly before
        // create-domains.xml.
        assertTrue(out.contains("\n" + CLI + "help/list-domains.xml\n" + CLI + "help/create-domains.xml\n"), out);
    }

    @Test
    void converterWritesDescriptorWithoutEnterpriseCommands() throws Exception {
        // The converter runs in dir, so the descriptor and the stylesheet are copied from the
        // class path into files under dir at the same relative paths.
        for (String name : new String[] { "CLIProperties.xml", "util/EEtoPE.xsl" }) {
            Path target = dir.resolve(CLI + name);
            Files.createDirectories(target.getParent());
            try (InputStream in = getClass().getClassLoader().getResourceAsStream(CLI + name)) {
                Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        String[] r = java(dir, "com.meltatra.ias.tools.cli.util.CLICommandsConverter");
        assertEquals("0", r[0]);
        // Success means status 0 and no output at all; the result is read from
        // CLIProperties_PE.xml written beside the input.
        assertEquals("", r[1]);
        String pe = Files.readString(dir.resolve(CLI + "CLIProperties_PE.xml"));
        assertTrue(pe.contains("<command name=\"deploy\"") && pe.contains("<option name=\"storeurl\""));
        // The listed commands must be absent from the converted descriptor, while deploy and its
        // storeurl option remain.
        for (String ee : new String[] { "clear-session-store", "add-iiop-cluster-endpoint", "list-iiop-cluster-config" }) {
            assertFalse(pe.contains("name=\"" + ee + "\""), ee);
        }
    }
}
