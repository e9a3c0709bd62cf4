/*
 * Exercises domain and instance creation by installConfig, the list-domains command over the
 * domain registry, the create commands that stop at the licence check, and the start, stop and
 * restart of server instances through ListDomainsCommand. Each test gets a fresh temporary
 * directory, and setUp points the configRoot, domainsRoot, installRoot, javaRoot, imqBin and
 * imqLib system properties into it before any code reads them. config builds the installer's
 * input, and RemoteCommandsTest uses it too. After each test, stopServers ends any process whose
 * id is held in a pid file in an instance's config directory, so a failing assertion does not
 * leave servers running into the next test.
 */
package com.meltatra.ias.tools.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltatra.ias.admin.common.domains.registry.DomainEntry;
import com.meltatra.ias.admin.common.domains.registry.DomainRegistry;
import com.meltatra.ias.admin.common.domains.registry.DomainRegistryException;
import com.meltatra.ias.admin.server.core.channel.RMIClient;
import com.meltatra.ias.installer.core.ServerConfig;
import com.meltatra.ias.installer.core.installConfig;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.InputsAndOutputs;
import com.meltatra.ias.util.net.NetUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ResourceBundle;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Domains and instances made by installConfig, the commands that stop at the
 * licence check in front of it, and the lifecycle of BaseLifeCycleCommand.
 */
class DomainLifeCycleTest {

    /**
     * A new directory for each test, so domains created in one test are not seen by the next.
     */
    @TempDir
    Path dir;

    private File domains;
    private ByteArrayOutputStream out;

    @BeforeEach
    void setUp() throws Exception {
        // Not created here; stopServers handles the case where no domain was made and listFiles
        // returns null.
        domains = dir.resolve("domains").toFile();
        Files.createDirectories(dir.resolve("config"));
        // Each path property names this test's directory, so registry and installer files land
        // under dir. The properties stay set after a test, and the next setUp overwrites them,
        // including the configRoot that registryErrors clears.
        System.setProperty("com.sun.aas.configRoot", dir.resolve("config").toString());
        System.setProperty("com.sun.aas.domainsRoot", domains.getPath());
        for (String p : new String[] { "installRoot", "javaRoot", "imqBin", "imqLib" }) {
            System.setProperty("com.sun.aas." + p, dir.toString());
        }
    }

    /** Ends the stand-ins a failed test left running. */
    @AfterEach
    void stopServers() throws Exception {
        // listFiles returns null when the domains directory does not exist, which the loop
        // condition checks. Each entry under domains is taken to be a domain directory that holds
        // instance directories.
        File[] doms = domains.listFiles();
        for (int i = 0; doms != null && i < doms.length; i++) {
            for (File instance : doms[i].listFiles()) {
                File pid = new File(instance, "config/pid");
                // The pid file holds the process id as text, trimmed of its line end. ifPresent
                // skips an id that no longer names a live process, and destroy asks the process to
                // end.
                if (pid.exists()) {
                    ProcessHandle.of(Long.parseLong(Files.readString(pid.toPath()).trim()))
                        .ifPresent(ProcessHandle::destroy);
                }
            }
        }
    }

    /**
     * Looks up a key in the LocalStrings bundle and fills its numbered placeholders with
     * MessageFormat, so the expected texts follow the bundle rather than fixed wording.
     */
    private static String text(String key, Object... args) {
        return MessageFormat.format(
            ResourceBundle.getBundle("com.meltatra.ias.tools.cli.LocalStrings").getString(key), args);
    }

    /** Runs a command line; returns what it printed. */
    private String run(String line) throws Exception {
        // A new buffer for each call, kept in the field so a test can read what a failing run
        // printed after the exception has come back.
        out = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(out, true);
        // The empty input means any prompt read through these streams meets end of input.
        IasAdminMain.invokeCLI(line, new InputsAndOutputs(new ByteArrayInputStream(new byte[0]), ps, ps));
        return out.toString();
    }

    private ServerConfig config(String domain, String instance) {
        // Each call takes a new free port, so two domains made in one test do not clash on their
        // admin port.
        return config(new File(domains, domain), instance, NetUtils.getFreePort());
    }

    /** The installer's input for INSTANCE of the domain in DOMAINROOT, listening on PORT. */
    static ServerConfig config(File domainRoot, String instance, int port) {
        // Static and package-visible so RemoteCommandsTest can build a domain on a port it knows.
        // The ORB and JMS ports are taken free on each call.
        ServerConfig info = new ServerConfig();
        info.domainName = domainRoot.getName();
        info.domainRoot = domainRoot.getAbsolutePath();
        info.serverID = instance;
        info.serverPort = port;
        info.serverUser = "u";
        info.adminName = "admin";
        info.adminPasswd = "adminadmin";
        // The document root always lies under admin-server of the domain, whatever instance is
        // named; listDomains checks that it is created.
        info.docRoot = info.domainRoot + "/admin-server/docroot";
        info.javaHome = System.getProperty("java.home");
        info.imqBin = "bin";
        info.imqLib = "lib";
        info.orbListenerPort = NetUtils.getFreePort();
        info.jmsPort = NetUtils.getFreePort();
        return info;
    }

    private File createDomain(String name) {
        // installConfig returns null on success and a message on failure, so assertNull fails with
        // the installer's error text in view.
        assertNull(new installConfig().createDomain(config(name, "admin-server")));
        return new File(domains, name);
    }

    @Test
    void listDomains() throws Exception {
        // With no domain registered, the command prints only the NoDomains text.
        assertEquals(text("NoDomains"), run("list-domains").trim());
        File d2 = createDomain("d2");
        createDomain("d1");
        // Domains are listed sorted by name, so d1 comes before d2 although d2 was made first.
        // Each line shows the directory that holds the domain, not the domain's own directory,
        // separated from the name by four spaces.
        assertEquals("d1    [" + domains + "]" + System.lineSeparator() + "d2    [" + domains + "]",
            run("list-domains").trim());
        assertTrue(new File(d2, "admin-server/docroot").isDirectory());

        // Asking for the remote registry requires host; giving only the port does not pass the
        // check.
        CommandValidationException e = assertThrows(CommandValidationException.class,
            () -> run("list-domains --local=false --port 4848"));
        assertEquals(text("RequiredOptionsNotProvided", "host"), e.getMessage());
    }

    @Test
    void createDomainStopsAtLicence() throws Exception {
        int port = NetUtils.getFreePort();
        // The licence check fails before the domain is written: the CannotCreateDomain text is
        // printed and no d1 directory remains.
        CommandException e = assertThrows(CommandException.class, () -> run(
            "create-domain --adminport " + port + " --adminuser admin --adminpassword adminadmin d1"));
        assertEquals("No valid license is installed.", e.getMessage());
        assertTrue(out.toString().contains(text("CannotCreateDomain", "d1")));
        assertFalse(new File(domains, "d1").exists());
    }

    @Test
    void createInstanceStopsAtLicence() throws Exception {
        File d1 = createDomain("d1");
        // The same check stops create-instance before the i1 directory is made.
        CommandException e = assertThrows(CommandException.class,
            () -> run("create-instance --local --instanceport 8181 --domain d1 i1"));
        assertEquals("No valid license is installed.", e.getMessage());
        assertFalse(new File(d1, "i1").exists());

        // Calling installConfig directly, without the command, shows what an instance holds: three
        // executable scripts, a server.xml with its own mbean, an init.conf with security off, and
        // a logs directory.
        assertNull(new installConfig().createServerInstance(config("d1", "i1")));
        for (String f : new String[] { "startserv", "stopserv", "restartserv" }) {
            assertTrue(new File(d1, "i1/bin/" + f).canExecute());
        }
        assertTrue(Files.readString(d1.toPath().resolve("i1/config/server.xml"))
            .contains("<mbean name=\"ias:type=server-instance,instance-name=i1\">"));
        assertEquals("Security off", Files.readString(d1.toPath().resolve("i1/config/init.conf")).trim());
        assertTrue(new File(d1, "i1/logs").isDirectory());
    }

    @Test
    void lifeCycle() throws Exception {
        File d1 = createDomain("d1");
        assertNull(new installConfig().createServerInstance(config("d1", "i1")));
        run("list-domains");    // sets the streams the command below prints to
        ListDomainsCommand cmd = new ListDomainsCommand();
        // RMIClient is built from these two files of admin-server's config. The test reads status
        // 0 as running and any other value, after stop, as not running.
        String admch = d1 + "/admin-server/config/admch";
        String admsn = d1 + "/admin-server/config/admsn";

        cmd.startServerInstance("d1", "admin-server");
        assertEquals(0, new RMIClient(true, admch, admsn).getInstanceStatusCode());
        assertTrue(cmd.isInstanceAlreadyStarted("d1", "admin-server"));
        // A second start of a running instance does not fail; it prints InstanceAlreadyStarted
        // instead.
        cmd.startServerInstance("d1", "admin-server");
        assertTrue(out.toString().contains(text("InstanceAlreadyStarted", "admin-server")));
        // After a restart the instance is still reported started.
        cmd.restartServerInstance("d1", "admin-server");
        assertTrue(cmd.isInstanceAlreadyStarted("d1", "admin-server"));
        cmd.stopServerInstance("d1", "admin-server");
        assertFalse(cmd.isInstanceAlreadyStarted("d1", "admin-server"));
        assertFalse(new RMIClient(true, admch, admsn).getInstanceStatusCode() == 0);

        // a secured start: the token lister stand-in names i1's keystore, its password is read
        Files.writeString(d1.toPath().resolve("i1/config/init.conf"), "Security on\n");
        // Points installRoot at the stubs directory of the working directory for the secured
        // start; the property keeps this value until the next setUp resets it.
        System.setProperty("com.sun.aas.installRoot", new File("stubs").getAbsolutePath());
        // The password prompt of the secured start is fed from System.in, holding one line with
        // the password; the real input is restored in finally so later tests are not affected.
        InputStream in = System.in;
        System.setIn(new ByteArrayInputStream("changeit\n".getBytes()));
        try {
            assertTrue(cmd.startDomain("d1"));
        } finally {
            System.setIn(in);
        }
        // The prompt names the instance and token as i1:internal after the PasswordPrefix text.
        assertTrue(out.toString().contains(text("PasswordPrefix") + "i1:internal>"));
        assertTrue(cmd.isInstanceAlreadyStarted("d1", "i1"));
        // Once stopDomain returns true, no instance of d1 is reported started.
        assertTrue(cmd.stopDomain("d1", true));
        assertFalse(cmd.isAnyInstanceInDomainStarted("d1"));

        // With its start script deleted, the instance cannot start, and the error begins with the
        // StartScriptNotFound text.
        new File(d1, "i1/bin/startserv").delete();
        CommandException e = assertThrows(CommandException.class,
            () -> cmd.startServerInstance("d1", "i1"));
        assertTrue(e.getMessage().startsWith(text("StartScriptNotFound")));
    }

    @Test
    void registryErrors() throws Exception {
        // With no config root, the registry cannot be created, list-domains fails with a
        // CommandException, and createDomain returns an error message instead of throwing.
        System.clearProperty("com.sun.aas.configRoot");
        assertThrows(DomainRegistryException.class, DomainRegistry::newInstance);
        assertThrows(CommandException.class, () -> run("list-domains"));
        assertNotNull(new installConfig().createDomain(config("d1", "admin-server")));

        // a registry file that cannot be read, one that cannot be written
        Files.createDirectories(dir.resolve("c2/domains.properties"));
        System.setProperty("com.sun.aas.configRoot", dir.resolve("c2").toString());
        assertThrows(DomainRegistryException.class, DomainRegistry::newInstance);
        System.setProperty("com.sun.aas.configRoot", dir.resolve("missing").toString());
        assertEquals(0, DomainRegistry.newInstance().size());
        assertThrows(DomainRegistryException.class, () -> DomainRegistry.newInstance()
            .registerDomain(new DomainEntry("d1", domains)));
    }

    @Test
    void installerErrors() throws Exception {
        createDomain("d1");
        installConfig installer = new installConfig();
        // Creation fails both for a registered name and for d2, whose directory exists although it
        // was never registered.
        assertEquals("Domain d1 already exists", installer.createDomain(config("d1", "admin-server")));
        new File(domains, "d2").mkdirs();
        assertEquals("Domain d2 already exists", installer.createDomain(config("d2", "admin-server")));
        // The first i1 succeeds, a second i1 fails, and a domain that was never made gives a
        // message beginning Domain d3 does not exist.
        assertNull(installer.createServerInstance(config("d1", "i1")));
        assertEquals("Instance i1 already exists", installer.createServerInstance(config("d1", "i1")));
        assertTrue(installer.createServerInstance(config("d3", "i1")).startsWith("Domain d3 does not exist"));

        // a plain file where the domain directory would go
        Files.writeString(dir.resolve("file"), "");
        ServerConfig info = config("d4", "admin-server");
        // The domain root lies beneath a plain file, so no directory can be made there.
        info.domainRoot = dir.resolve("file/d4").toString();
        assertTrue(installer.createDomain(info).startsWith("Cannot create domain d4"));
        // Only d1 is registered at the end: none of the failed creations, and not the bare d2
        // directory, added a domain.
        assertEquals(1, DomainRegistry.newInstance().size());
    }
}
