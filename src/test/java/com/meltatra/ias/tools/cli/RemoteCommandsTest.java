/*
 * Runs the remote admin commands and the server model API against one admin server, started from a
 * domain made by installConfig with instances admin-server and i1. startAdminServer runs once
 * before any test: it creates the domain on a free admin port, starts it with its startserv script
 * and writes the archives the deploy tests use; stopAdminServer runs stopserv at the end. All
 * tests share that server, so what one test deploys or creates stays for the others, and each test
 * uses names of its own. run splices the admin user, password and port into every command line and
 * keeps the printed text in out, which a test can inspect after fail catches the expected
 * exception. manager and instance reach the same server through ServerInstanceManagerFactory.
 */
package com.meltatra.ias.tools.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.common.exception.AFTargetNotFoundException;
import com.meltatra.ias.admin.common.exception.AccessViolationException;
import com.meltatra.ias.admin.common.exception.AttributeNotFoundException;
import com.meltatra.ias.admin.servermodel.AppServerInstance;
import com.meltatra.ias.admin.servermodel.ServerInstanceManager;
import com.meltatra.ias.admin.servermodel.ServerInstanceManagerFactory;
import com.meltatra.ias.admin.servermodel.beans.VirtualServer;
import com.meltatra.ias.admin.servermodel.util.ServerModelIterator;
import com.meltatra.ias.admin.util.HostAndPort;
import com.meltatra.ias.installer.core.installConfig;
import com.meltatra.ias.tools.cli.framework.InputsAndOutputs;
import com.meltatra.ias.util.net.NetUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import javax.management.Attribute;
import javax.management.AttributeList;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The remote commands and the server model against the admin server stand-in of a domain made by
 * installConfig (instances admin-server and i1), started once for the class.
 */
class RemoteCommandsTest {

    /**
     * A web descriptor with two servlets, Hello and Bye, of which only Hello has a mapping; the
     * listing test expects both, sorted by name.
     */
    private static final String WEB_XML = "<!DOCTYPE web-app PUBLIC \"-//Sun Microsystems, Inc.//DTD"
        + " Web Application 2.3//EN\" \"http://java.sun.com/dtd/web-app_2_3.dtd\"><web-app>"
        + "<servlet><servlet-name>Hello</servlet-name></servlet>"
        + "<servlet><servlet-name>Bye</servlet-name></servlet>"
        + "<servlet-mapping><servlet-name>Hello</servlet-name></servlet-mapping></web-app>";
    /**
     * Teller appears both as a session bean and under the assembly descriptor, yet the listing
     * test expects each bean name only once.
     */
    private static final String EJB_JAR_XML = "<ejb-jar><enterprise-beans>"
        + "<entity><ejb-name>Account</ejb-name></entity><session><ejb-name>Teller</ejb-name></session>"
        + "</enterprise-beans><assembly-descriptor><method><ejb-name>Teller</ejb-name></method>"
        + "</assembly-descriptor></ejb-jar>";
    /**
     * Describes a web module shop.war under /shop, an EJB module bank.jar and a connector c.rar;
     * the ear built below contains only the first two archives.
     */
    private static final String APPLICATION_XML = "<application>"
        + "<module><web><web-uri>shop.war</web-uri><context-root>/shop</context-root></web></module>"
        + "<module><ejb>bank.jar</ejb></module><module><connector>c.rar</connector></module>"
        + "</application>";

    @TempDir
    static Path dir;

    private static File domain;
    private static String war, jar, ear, rar;
    /**
     * The admin port, chosen once; every command and model call goes to it.
     */
    private static int port;
    /** the admin options of every command */
    private static String admin;
    /**
     * What the last run printed, with line separators turned into \n. It is set even when the
     * command threw, so a test can look for the failure text printed before the exception.
     */
    private String out;

    @BeforeAll
    static void startAdminServer() throws Exception {
        // The registry is kept in the temporary directory, so the remote listing shows only d1,
        // with dir as its location.
        System.setProperty("com.sun.aas.configRoot", dir.toString());
        domain = dir.resolve("d1").toFile();
        port = NetUtils.getFreePort();
        // The leading and trailing spaces let run put these options in place of the first space of
        // a line, directly after the command name.
        admin = " --user admin --password adminadmin --port " + port + " ";
        installConfig installer = new installConfig();
        // The domain takes the fixed port above as its admin port; i1 gets another free port.
        assertNull(installer.createDomain(DomainLifeCycleTest.config(domain, "admin-server", port)));
        assertNull(installer.createServerInstance(DomainLifeCycleTest.config(domain, "i1", NetUtils.getFreePort())));
        // exec waits for the script to exit with status 0, so startserv has to return while the
        // server keeps running.
        exec(new File(domain, "admin-server/bin/startserv"));

        // The same web and EJB bytes go alone into shop.war and bank.jar and are also nested in
        // store.ear.
        byte[] webArchive = zip("WEB-INF/web.xml", WEB_XML);
        byte[] ejbArchive = zip("META-INF/ejb-jar.xml", EJB_JAR_XML);
        war = write("shop.war", webArchive);
        jar = write("bank.jar", ejbArchive);
        ear = write("store.ear", zip("META-INF/application.xml", APPLICATION_XML,
            "shop.war", webArchive, "bank.jar", ejbArchive));
        // c.rar holds only a bare connector descriptor; the listing test deploys it as web and as
        // ejb types to get modules with no servlets and no beans.
        rar = write("c.rar", zip("META-INF/ra.xml", "<connector/>"));
    }

    @AfterAll
    static void stopAdminServer() throws Exception {
        exec(new File(domain, "admin-server/bin/stopserv"));
    }

    private static void exec(File script) throws Exception {
        // inheritIO lets the script's output appear in the test log; a nonzero exit fails setup or
        // teardown.
        assertEquals(0, new ProcessBuilder(script.getPath()).inheritIO().start().waitFor());
    }

    /** An archive of the given entries: path, then content (String or byte[]). */
    private static byte[] zip(Object... entries) throws Exception {
        // The arguments alternate path and content, so their count must be even; a String is
        // stored as its bytes in the default charset.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (int i = 0; i < entries.length; i += 2) {
                zip.putNextEntry(new ZipEntry((String) entries[i]));
                Object content = entries[i + 1];
                zip.write(content instanceof String ? ((String) content).getBytes() : (byte[]) content);
            }
        }
        return bytes.toByteArray();
    }

    private static String write(String name, byte[] content) throws Exception {
        // Returns the written file's path as a string, ready for a command line.
        return Files.write(dir.resolve(name), content).toString();
    }

    private static String text(String key, Object... args) {
        return MessageFormat.format(
            ResourceBundle.getBundle("com.meltatra.ias.tools.cli.LocalStrings").getString(key), args);
    }

    /** Runs a command line with the admin options; returns what it printed. */
    private String run(String line) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream ps = new PrintStream(bytes, true);
        try {
            // For example, list-domains --local=false --host localhost becomes list-domains --user
            // admin --password adminadmin --port N --local=false --host localhost, with N the
            // admin port.
            IasAdminMain.invokeCLI(line.replaceFirst(" ", admin),
                new InputsAndOutputs(new ByteArrayInputStream(new byte[0]), ps, ps));
        } finally {
            // Saved in finally so the output is kept even when invokeCLI throws; line separators
            // are normalised so expected texts built with \n match on any platform.
            out = bytes.toString().replace(System.lineSeparator(), "\n");
        }
        // The returned text is trimmed, but out keeps any trailing newline.
        return out.trim();
    }

    /** Runs a command line that must fail; returns the exception's message. */
    private String fail(String line) {
        // Any exception type counts. Callers check the message, which for many commands is the
        // server's reason, while the command's own failure text goes to out.
        return assertThrows(Exception.class, () -> run(line)).getMessage();
    }

    /**
     * Creates a new manager for each call with the given password, so modelErrors can try a wrong
     * one.
     */
    private static ServerInstanceManager manager(String password) {
        return ServerInstanceManagerFactory.getFactory().getServerInstanceManager(
            new HostAndPort("localhost", port), "admin", password);
    }

    private static AppServerInstance instance(String name) throws Exception {
        return manager("adminadmin").getServerInstance(name);
    }

    @Test
    void listDomains() throws Exception {
        // The remote registry lists d1 with the temporary directory as its location, in the same
        // format as the local listing.
        assertEquals("d1    [" + dir + "]", run("list-domains --local=false --host localhost"));
    }

    @Test
    void createInstance() throws Exception {
        // i2 is added to the running server; its port attribute is read back as the text 8181.
        assertEquals(text("InstanceCreated", "i2"), run("create-instance --host localhost --instanceport 8181 i2"));
        assertEquals("8181", instance("i2").getAttribute("port"));
        // A lifecycle module created on i2 shows that the new instance can be configured at once.
        run("create-lifecycle-module --classname a.B --instance i2 m1");
        assertEquals("a.B", instance("i2").getLifeCycleModule("m1").getAttribute("className"));
        // Creating i2 again fails, and the CannotCreateInstance text is printed before the
        // exception.
        fail("create-instance --host localhost --instanceport 8181 i2");
        assertTrue(out.contains(text("CannotCreateInstance")));
    }

    @Test
    void deploy() throws Exception {
        // A war deployed without --name is named after its file without the extension, shop, which
        // also becomes its context root, and its virtual servers default to i1.
        assertEquals(text("DeployedWARModule") + " shop", run("deploy --instance i1 " + war));
        AppServerInstance i1 = instance("i1");
        assertEquals("shop", i1.getDeployedWebModule("shop").getAttribute("contextRoot"));
        assertEquals("i1", i1.getDeployedWebModule("shop").getAttribute("virtualServers"));
        // Redeploying under the same name replaces the settings, since force is on by default; the
        // --force=false case below fails instead.
        run("deploy --instance i1 --name shop --contextroot /s2 --availabilityenabled=true " + war);
        assertEquals("/s2", i1.getDeployedWebModule("shop").getAttribute("contextRoot"));
        assertEquals("true", i1.getDeployedWebModule("shop").getAttribute("availabilityEnabled"));
        assertEquals(text("DeployedEJBModule") + " bank", run("deploy --instance i1 " + jar));
        assertEquals(text("DeployedConnector") + " c", run("deploy --instance i1 " + rar));
        // The ear is deployed as app, and --retrieve writes its client jar into dir as
        // appClient.jar, the name plus Client.jar; the test checks that the jar holds the ear's
        // application.xml.
        assertEquals(text("DeployedApplication") + " app\n" + text("RetrievedClientJAR") + dir.resolve("appClient.jar"),
            run("deploy --instance i1 --type application --name app --virtualservers i1 --retrieve " + dir + " " + ear));
        try (ZipFile client = new ZipFile(dir.resolve("appClient.jar").toFile())) {
            assertEquals(APPLICATION_XML, new String(client.getInputStream(
                client.getEntry("META-INF/application.xml")).readAllBytes()));
        }
        // An EJB module's client jar follows the same naming, so bank gives bankClient.jar.
        run("deploy --instance i1 --retrieve " + dir + " " + jar);
        assertTrue(dir.resolve("bankClient.jar").toFile().isFile());

        File webDir = dir.resolve("webdir/WEB-INF").toFile();
        webDir.mkdirs();
        Files.writeString(webDir.toPath().resolve("web.xml"), WEB_XML);
        // deploydir takes the directory that holds WEB-INF, and the module's location attribute is
        // that directory.
        assertEquals(text("DeployedWARModule") + " wd",
            run("deploydir --instance i1 --type web --name wd " + webDir.getParent()));
        assertEquals(webDir.getParent(), i1.getDeployedWebModule("wd").getAttribute("location"));

        // An unknown virtual server id and a repeated one are both refused, and each message names
        // the offending id.
        assertEquals(text("InvalidVirtualServerID", "vs9"), fail("deploy --instance i1 --virtualservers vs9 " + war));
        assertEquals(text("DuplicateVirtualServerID", "i1"),
            fail("deploy --instance i1 --virtualservers i1,i1 " + war));
        // With force off, a second deploy of shop fails with the server's reason, and
        // CannotDeployComponent is printed.
        assertEquals("Already deployed: shop", fail("deploy --instance i1 --force=false " + war));
        assertTrue(out.contains(text("CannotDeployComponent")));
        // A value that is not a boolean for availabilityenabled must also fail; only the failure
        // itself is checked.
        fail("deploy --instance i1 --availabilityenabled=maybe " + war);
    }

    @Test
    void listSubComponents() throws Exception {
        // Four modules under fresh names; deploying the rar as the web type gives a web module
        // with no servlets.
        run("deploy --instance i1 --name lw " + war);
        run("deploy --instance i1 --name le " + jar);
        run("deploy --instance i1 --name la " + ear);
        run("deploy --instance i1 --type web --name empty " + rar);
        // Entries print as name <label>, sorted, one per line, with the label taken from the
        // bundle.
        String servlets = "Bye <" + text("Servlets") + ">\nHello <" + text("Servlets") + ">";
        String ejbs = "Account <" + text("Ejb") + ">\nTeller <" + text("Ejb") + ">";
        assertEquals(servlets, run("list-sub-components --instance i1 --type servlets lw"));
        assertEquals(ejbs, run("list-sub-components --instance i1 --type ejbs le"));
        // With --appname, the operand names a module inside that application, here shop.war inside
        // la.
        assertEquals(servlets, run("list-sub-components --instance i1 --type servlets --appname la shop.war"));
        assertEquals(ejbs, run("list-sub-components --instance i1 --type ejbs --appname la bank.jar"));
        assertEquals(text("NoServlets"), run("list-sub-components --instance i1 --type servlets empty"));
        run("deploy --instance i1 --type ejb --name noejb " + rar);
        assertEquals(text("NoEJBs"), run("list-sub-components --instance i1 --type ejbs noejb"));
        // Without --type, the two unknown lookups fail with different texts, each naming the
        // module asked for.
        assertEquals(text("NoWEBModule") + " nosuch", fail("list-sub-components --instance i1 nosuch"));
        assertEquals(text("NoEJBModule") + " lw", fail("list-sub-components --instance i1 lw"));
        // An unknown application is reported by NoApplication followed by its name.
        assertEquals(text("NoApplication") + " nosuch",
            fail("list-sub-components --instance i1 --type ejbs --appname nosuch bank.jar"));
    }

    @Test
    void createAuthRealm() throws Exception {
        // The property option joins name=value pairs with colons, so a=b:c=d stores two
        // properties, read back as property.c and so on.
        assertEquals(text("CreatedAuthRealm", "r1"),
            run("create-auth-realm --classname a.Realm --property a=b:c=d --instance i1 r1"));
        assertEquals("d", instance("i1").getSecurityService().getAuthRealm("r1").getAttribute("property.c"));
        // A second realm with the same name fails with the server's message naming the existing
        // object, and CannotCreateAuthRealm is printed.
        assertEquals("Already exists: ias:type=auth-realm,instance-name=i1,name=r1",
            fail("create-auth-realm --classname a.Realm --instance i1 r1"));
        assertTrue(out.contains(text("CannotCreateAuthRealm")));
    }

    @Test
    void fileUsers() throws Exception {
        // Groups are colon-separated as well; --userpassword gives the password, so no prompt is
        // needed.
        assertEquals(text("CreatedFileUser", "bob"),
            run("create-file-user --userpassword secret --groups g1:g2 --instance i1 bob"));
        fail("create-file-user --userpassword secret --instance i1 bob");
        assertTrue(out.contains(text("CannotCreateFileUser")));
        assertEquals(text("UpdatedFileUser", "bob"),
            run("update-file-user --userpassword other --groups g3 --instance i1 bob"));
        // Updating ann, who was never created, fails.
        fail("update-file-user --userpassword other --instance i1 ann");
        assertTrue(out.contains(text("CannotUpdateFileUser")));

        // no password at the end of the input: three prompts, then nothing is created
        InputStream in = System.in;
        // System.in is emptied as well as the command's input, so the password prompts meet end of
        // input whichever stream they read; the real input is restored in finally.
        System.setIn(new ByteArrayInputStream(new byte[0]));
        try {
            assertEquals(text("InvalidUserPassword"), fail("create-file-user --instance i1 eofuser"));
        } finally {
            System.setIn(in);
        }
        // Updating eofuser fails, which shows the failed create left no such user behind.
        fail("update-file-user --userpassword other --instance i1 eofuser");
        assertTrue(out.contains(text("CannotUpdateFileUser")));
    }

    @Test
    void createIiopListener() throws Exception {
        // The listener's port is read back as the number 3701, not as text.
        assertEquals(text("CreatedIIOPListener", "l1"), run("create-iiop-listener --listeneraddress 127.0.0.1"
            + " --iiopport 3701 --enabled=false --property x=y --instance i1 l1"));
        assertEquals(3701, instance("i1").getORBComponent().getIiopListener("l1").getAttribute("port"));
        assertEquals("127.0.0.1", instance("i1").getORBComponent().getIiopListener("l1").getAttribute("address"));
    }

    @Test
    void createLifeCycleModule() throws Exception {
        // The success text adds the name after an equals sign, while the other create commands put
        // the name inside the message.
        assertEquals(text("CreatedLifeCycleModule") + " = lm", run("create-lifecycle-module --classname a.Start"
            + " --classpath /cp --loadorder 5 --failurefatal=true --description d --enabled=false"
            + " --property p=v --instance i1 lm"));
        assertEquals("v", instance("i1").getLifeCycleModule("lm").getAttribute("property.p"));
        // loadOrder is read back as the integer 5.
        assertEquals(5, instance("i1").getLifeCycleModule("lm").getAttribute("loadOrder"));
    }

    @Test
    void deleteSsl() throws Exception {
        // SSL is deleted once from an HTTP listener of admin-server; a second attempt finds none
        // and fails with SSLDoesNotExist.
        assertEquals(text("DeletedSSLInHTTPListener"),
            run("delete-ssl --type http-listener --instance admin-server http-listener-2"));
        assertEquals(text("SSLDoesNotExist"),
            fail("delete-ssl --type http-listener --instance admin-server http-listener-2"));
        // An IIOP listener and the IIOP service of i1 each lose their SSL once.
        assertEquals(text("DeletedSSLInIIOPListener"), run("delete-ssl --type iiop-listener --instance i1 orb-listener-1"));
        assertEquals(text("DeletedSSLInIIOPService"), run("delete-ssl --type iiop-service --instance i1"));
        assertEquals(text("SSLDoesNotExist"), fail("delete-ssl --type iiop-service --instance i1"));
        // For admin-server, the iiop-service type is refused with InvalidAdminListenerType.
        assertEquals(text("InvalidAdminListenerType"), fail("delete-ssl --type iiop-service --instance admin-server"));
    }

    @Test
    void configureSessionPersistence() throws Exception {
        // The property name is the instance, then the element, then property and its name, so
        // i1.session-manager.property.x=y sets property x of i1's session manager.
        run("configure-session-persistence --type ha --scope modified-session --store jdbc/ha"
            + " --property i1.session-manager.property.x=y i1");
        // The printed text reports web-method when no --frequency is given, and the same value is
        // stored as persistenceFrequency of the manager properties.
        assertEquals(text("ConfiguredSessionPersistence", "i1", "web-method", "modified-session", "jdbc/ha"), out.trim());
        AppServerInstance i1 = instance("i1");
        assertEquals("ha", i1.getSessionManager().getAttribute("persistenceType"));
        assertEquals("y", i1.getSessionManager().getAttribute("property.x"));
        assertEquals("web-method", i1.getManagerProperties().getAttribute("property.persistenceFrequency"));
        assertEquals("jdbc/ha", i1.getPersistenceStore().getAttribute("property.store-pool-jndi-name"));
        // The time-based frequency is refused, and the message names memory, the type used when no
        // --type is given.
        assertEquals(text("FrequencyOptionUnsupported", "memory"),
            fail("configure-session-persistence --frequency time-based i1"));
        // An unknown element in the property name fails, and CannotSetProperty is printed.
        fail("configure-session-persistence --property i1.nosuch.x=y i1");
        assertTrue(out.contains(text("CannotSetProperty")));
    }

    @Test
    void iiopCluster() throws Exception {
        // Endpoint e1 is added once; adding it again, here also without a port, fails and prints
        // CannotAddIIOPEndpoint.
        assertEquals(text("AddedIIOPEndpoint"), run("add-iiop-cluster-endpoint --iiopserverinstance s1"
            + " --iiopendpointhost h1 --iiopendpointport 3700 --instance i1 e1"));
        fail("add-iiop-cluster-endpoint --iiopserverinstance s1 --iiopendpointhost h1 --instance i1 e1");
        assertTrue(out.contains(text("CannotAddIIOPEndpoint")));

        // With no cluster configured, the command prints NoIIOPCluster; after iiopClusterConfig of
        // admin-server is set to c1 through configure-session-persistence, it prints c1.
        assertEquals(text("NoIIOPCluster"), run("list-iiop-cluster-config admin-server"));
        run("configure-session-persistence --property admin-server.server-instance.iiopClusterConfig=c1 admin-server");
        assertEquals("c1", run("list-iiop-cluster-config admin-server"));
    }

    @Test
    void virtualServer() throws Exception {
        run("deploy --instance i1 --name vw " + war);
        AppServerInstance i1 = instance("i1");
        // The first virtual server of class defaultclass has the instance's name, i1, as its id.
        VirtualServer vs = (VirtualServer) i1.getHttpService().getVirtualServerClass("defaultclass")
            .getVirtualServers().next();
        assertEquals("i1", vs.getVirtualServerId());
        assertFalse(vs.isHttpQosCreated());
        // HTTP QoS and auth dbs are created and removed through the virtual server object
        // directly, and each change shows in the next query.
        vs.createHttpQos();
        assertTrue(vs.isHttpQosCreated());
        vs.removeHttpQos();
        assertFalse(vs.isHttpQosCreated());

        vs.createAuthDb("db1", "a.Db");
        ServerModelIterator dbs = vs.getAuthDbs();
        // The iterator yields only db1, whose toString is its name.
        assertEquals("db1", dbs.next().toString());
        assertFalse(dbs.hasNext());
        assertEquals("a.Db", vs.getAuthDb("db1").getAttribute("className"));
        vs.removeAuthDb("db1");
        assertFalse(vs.getAuthDbs().hasNext());

        // The module is set to vs0, then made the default web module of i1's server, which puts i1
        // in front of its virtual servers: i1,vs0.
        i1.getDeployedWebModule("vw").setAttribute("virtualServers", "vs0");
        vs.setAttribute("defaultWebModule", "vw");
        assertEquals("i1,vs0", i1.getDeployedWebModule("vw").getAttribute("virtualServers"));
        assertEquals("vw", vs.getAttribute("defaultWebModule"));

        // a value with a context root names an application
        run("deploy --instance i1 --name va " + ear);
        i1.getDeployedApplication("va").setAttribute("virtualServers", "vs0");
        // va:/shop names the web module of application va by its context root /shop, and the
        // application's virtual servers gain i1 in front, as for vw.
        vs.setAttribute("defaultWebModule", "va:/shop");
        assertEquals("i1,vs0", i1.getDeployedApplication("va").getAttribute("virtualServers"));
        AttributeList unset = new AttributeList();
        unset.add(new Attribute("defaultWebModule", null));
        // Unsetting defaultWebModule with a null value reports one attribute as set.
        assertEquals(1, vs.setAttributes(unset).size());

        // a deserialized virtual server works once it has a context again
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The copy takes the original's context holder before it is queried.
        new ObjectOutputStream(bytes).writeObject(vs);
        VirtualServer copy = (VirtualServer) new ObjectInputStream(
            new ByteArrayInputStream(bytes.toByteArray())).readObject();
        copy.setContextHolder(vs.getContextHolder());
        assertFalse(copy.isHttpQosCreated());
    }

    @Test
    void commandFailures() throws Exception {
        // A wrong password and a port where nothing listens give different messages; for the
        // first, CannotListIIOPClusterConfig is printed as well.
        assertTrue(fail("list-iiop-cluster-config --password wrong i1").startsWith("Access refused"));
        assertTrue(out.contains(text("CannotListIIOPClusterConfig")));
        assertTrue(fail("list-iiop-cluster-config --port " + NetUtils.getFreePort() + " i1")
            .startsWith("Cannot reach the admin server"));
        // An unknown instance is reported by its name, and the realm failure text is printed.
        assertEquals("No such server instance: nosuch",
            fail("create-auth-realm --classname a.Realm --instance nosuch r2"));
        assertTrue(out.contains(text("CannotCreateAuthRealm")));
    }

    @Test
    void modelErrors() throws Exception {
        // Model calls report errors as exceptions: a wrong password raises
        // AccessViolationException on lookup, missing instances, listeners and modules raise
        // AFTargetNotFoundException, and an unknown attribute raises AttributeNotFoundException.
        assertThrows(AccessViolationException.class, () -> manager("wrong").getServerInstance("i1"));
        assertThrows(AFTargetNotFoundException.class, () -> instance("nosuch"));
        AppServerInstance i1 = instance("i1");
        assertThrows(AFTargetNotFoundException.class, () -> i1.getHttpService().getHttpListener("nosuch"));
        assertThrows(AFTargetNotFoundException.class, () -> i1.getORBComponent().getIiopListener("nosuch"));
        assertThrows(AFTargetNotFoundException.class, () -> i1.getLifeCycleModule("nosuch"));
        assertThrows(AttributeNotFoundException.class, () -> i1.getAttribute("nosuch"));
        // A missing application is the exception to that rule: getDeployedApplication returns
        // null.
        assertNull(i1.getDeployedApplication("nosuch"));
        // exportClientStubs fails for an unknown module, and also for a deployed one when the
        // target directory does not exist.
        assertThrows(AFTargetNotFoundException.class, () -> i1.exportClientStubs("nosuch", 1001, dir.toString()));
        run("deploy --instance i1 --name me " + jar);
        assertThrows(AFException.class, () -> i1.exportClientStubs("me", 1003, dir.resolve("nodir").toString()));
        // Deploying a missing file, or a file that is not a zip archive, raises AFException.
        assertThrows(AFException.class, () -> i1.deployEJBJarModule("nofile.jar", "x", true, false, false, null));
        Files.writeString(dir.resolve("bad.war"), "not an archive");
        assertThrows(AFException.class, () -> i1.deployWarModule(dir.resolve("bad.war").toString(), "x", "/x",
            true, "i1", true, false, false, false, null));
        // setGenericAttributes rejects a name that stops at the element, i1.session-manager,
        // without a property part.
        AttributeList bad = new AttributeList();
        bad.add(new Attribute("i1.session-manager", "x"));
        assertThrows(AFException.class, () -> manager("adminadmin").setGenericAttributes(bad));
    }
}
