/*
 * Builds domain and instance directories on the local file system from a ServerConfig.
 * createDomain and createServerInstance check for clashes, then share createInstance, which makes
 * bin, config and logs, writes config/init.conf, writes config/server.xml from serverXml and
 * writes three sh scripts. serverXml emits one mbean element per server element through mbean and
 * element, while escape and quote keep values intact inside XML attributes and sh words. Only
 * createDomain touches the domain registry, and only after the admin-server instance has been
 * written.
 */
package com.meltatra.ias.installer.core;

import com.meltatra.ias.admin.common.ObjectNames;
import com.meltatra.ias.admin.common.domains.registry.DomainEntry;
import com.meltatra.ias.admin.common.domains.registry.DomainRegistry;
import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.util.net.NetUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import javax.management.ObjectName;

/**
 * Creates domains and server instances on this machine. A domain is a
 * directory holding one directory per instance, the first one being
 * admin-server. An instance directory holds the scripts bin/startserv,
 * bin/stopserv and bin/restartserv, which start and stop the admin server
 * stand-in for the instance, config/init.conf, config/server.xml (the
 * configuration the stand-in serves) and logs/.
 */
public class installConfig {

    private static final String ADMIN_SERVER = "admin-server";
    /**
     * Class name that startserv runs, with the instance directory as its only argument.
     */
    private static final String STAND_IN = "com.meltatra.ias.stubs.ServerStandIn";

    /**
     * Creates the domain directory with its admin-server instance and
     * registers the domain in the registry of configRoot.
     *
     * @return null on success, else the error text
     */
    public String createDomain(ServerConfig info) {
        try {
            DomainRegistry registry = DomainRegistry.newInstance();
            File domainRoot = new File(info.domainRoot);
            // A domain counts as existing when the registry knows its name or its directory is
            // already on disk; either case returns before anything is written.
            if (registry.getDomain(info.domainName) != null || domainRoot.exists()) {
                return "Domain " + info.domainName + " already exists";
            }
            createInstance(new File(domainRoot, ADMIN_SERVER), ADMIN_SERVER, info, true);
            // Registration comes last, so a failure while writing the instance leaves no registry
            // entry for the domain.
            registry.registerDomain(new DomainEntry(info.domainName, domainRoot));
            return null;
        } catch (Exception e) {
            Debug.printStackTrace(e);
            return "Cannot create domain " + info.domainName + ": " + e.getMessage();
        }
    }

    /**
     * Adds the instance serverID to the existing domain in domainRoot.
     *
     * @return null on success, else the error text
     */
    public String createServerInstance(ServerConfig info) {
        File domainRoot = new File(info.domainRoot);
        // The domain is judged only by its admin-server directory, not by the registry.
        if (!new File(domainRoot, ADMIN_SERVER).isDirectory()) {
            return "Domain " + info.domainName + " does not exist in " + info.domainRoot;
        }
        File instanceDir = new File(domainRoot, info.serverID);
        if (instanceDir.exists()) {
            return "Instance " + info.serverID + " already exists";
        }
        try {
            createInstance(instanceDir, info.serverID, info, false);
            return null;
        } catch (IOException e) {
            Debug.printStackTrace(e);
            return "Cannot create instance " + info.serverID + ": " + e.getMessage();
        }
    }

    /**
     * Writes the directories and files of one instance.
     */
    private void createInstance(File dir, String id, ServerConfig info, boolean admin)
            throws IOException {
        makeDir(new File(dir, "bin"));
        makeDir(new File(dir, "config"));
        makeDir(new File(dir, "logs"));
        // Only the admin instance creates docRoot, the directory that every instance names in its
        // virtual-server element.
        if (admin) {
            makeDir(new File(info.docRoot));
        }
        // Files.writeString writes UTF-8 and replaces a file that already exists.
        Files.writeString(new File(dir, "config/init.conf").toPath(), "Security off\n");
        Files.writeString(new File(dir, "config/server.xml").toPath(),
                serverXml(id, info, admin));

        // Paths are quoted because they go into sh scripts and may hold spaces or quotes.
        String home = quote(dir.getAbsolutePath());
        String java = quote(new File(info.javaHome, "bin/java").getAbsolutePath());
        // The scripts reuse this JVM's class path; each entry is made absolute because startserv
        // first changes to the instance directory, where relative entries would no longer resolve.
        String[] path = System.getProperty("java.class.path").split(File.pathSeparator);
        StringBuffer classPath = new StringBuffer();
        for (int i = 0; i < path.length; i++) {
            classPath.append(i > 0 ? File.pathSeparator : "").append(new File(path[i]).getAbsolutePath());
        }
        // startserv removes config/admch, starts the class in the background with its output in
        // logs/server.log, then polls every 0.2 s for config/admch. It gives up after 300 polls
        // (about 60 s), or as soon as kill -0 shows the process has gone; it then kills the
        // process, prints the log and exits 1. Removing the file first keeps an old one from
        // ending the wait at once.
        writeScript(new File(dir, "bin/startserv"),
                "# Starts the admin server stand-in of this instance and waits until it is up.\n"
                + "cd " + home + " || exit 1\n"
                + "rm -f config/admch\n"
                + java + " -cp " + quote(classPath.toString()) + " " + STAND_IN + " " + home
                + " > logs/server.log 2>&1 &\n"
                + "pid=$!\n"
                + "n=0\n"
                + "while [ ! -f config/admch ]; do\n"
                + "    if [ $n -ge 300 ] || ! kill -0 $pid 2>/dev/null; then\n"
                + "        kill $pid 2>/dev/null\n"
                + "        cat logs/server.log\n"
                + "        exit 1\n"
                + "    fi\n"
                + "    sleep 0.2\n"
                + "    n=$((n + 1))\n"
                + "done\n");
        // stopserv reads the pid from config/pid, sends the default signal and polls ps until the
        // process is gone or is only a zombie; it fails after 300 polls of 0.2 s.
        writeScript(new File(dir, "bin/stopserv"),
                "# Stops the admin server stand-in of this instance and waits until its process\n"
                + "# has ended (a zombie has ended too: it holds no port).\n"
                + "cd " + home + " || exit 1\n"
                + "pid=`cat config/pid` || exit 1\n"
                + "kill $pid || exit 1\n"
                + "n=0\n"
                + "while ps -o stat= -p $pid | grep -q '^[^Z]'; do\n"
                + "    if [ $n -ge 300 ]; then\n"
                + "        exit 1\n"
                + "    fi\n"
                + "    sleep 0.2\n"
                + "    n=$((n + 1))\n"
                + "done\n");
        // startserv runs only when stopserv succeeded, and exec replaces this shell with it.
        writeScript(new File(dir, "bin/restartserv"),
                "# Restarts the admin server stand-in of this instance.\n"
                + quote(new File(dir, "bin/stopserv").getAbsolutePath()) + " && exec "
                + quote(new File(dir, "bin/startserv").getAbsolutePath()) + "\n");
    }

    /**
     * The instance's configuration: one mbean element per server element,
     * named by its object name, with its attributes.
     */
    private String serverXml(String id, ServerConfig info, boolean admin) {
        StringBuffer xml = new StringBuffer("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        // The port, and for admin the user and password, are attributes of the root element; the
        // password is escaped but otherwise written as given.
        xml.append("<server port=\"").append(info.serverPort).append('"');
        if (admin) {
            xml.append(" admin-user=\"").append(escape(info.adminName))
                .append("\" admin-password=\"").append(escape(info.adminPasswd)).append('"');
        }
        xml.append(">\n");
        // Only the admin instance gets the domain element, which carries the domain root.
        if (admin) {
            mbean(xml, ObjectNames.getDomainObjectName(info.domainName), new String[] {
                "root", info.domainRoot });
        }
        // iiopClusterConfig here and defaultWebModule below are written as empty values.
        mbean(xml, ObjectNames.getServerInstanceObjectName(id), new String[] {
            "port", "" + info.serverPort, "user", info.serverUser, "iiopClusterConfig", "" });
        mbean(xml, element(id, "http-listener", "http-listener-1"), new String[] {
            "port", "" + info.serverPort });
        // http-listener-1 shares the instance port, but http-listener-2 takes its port from
        // NetUtils.getFreePort() when the file is written, so that value is fixed in the file and
        // does not come from info.
        ObjectName secureListener = element(id, "http-listener", "http-listener-2");
        mbean(xml, secureListener, new String[] { "port", "" + NetUtils.getFreePort() });
        // Each ssl element is a sub-component of its listener's object name.
        mbean(xml, ObjectNames.getSubComponentObjectName(secureListener, "ssl", null), new String[0]);
        mbean(xml, element(id, "http-service", null), new String[0]);
        mbean(xml, element(id, "virtual-server-class", "defaultclass"), new String[0]);
        // The virtual server uses the instance id as its own id within class defaultclass.
        mbean(xml, ObjectNames.getVirtualServerObjectName(id, "defaultclass", id),
            new String[] { "docroot", info.docRoot, "defaultWebModule", "" });
        mbean(xml, element(id, "orb", null), new String[0]);
        mbean(xml, element(id, "iiop-service-ssl", null), new String[0]);
        ObjectName orbListener = element(id, "iiop-listener", "orb-listener-1");
        mbean(xml, orbListener, new String[] {
            "port", "" + info.orbListenerPort, "address", "0.0.0.0" });
        mbean(xml, ObjectNames.getSubComponentObjectName(orbListener, "ssl", null), new String[0]);
        mbean(xml, element(id, "security-service", null), new String[0]);
        mbean(xml, element(id, "auth-realm", "file"), new String[0]);
        mbean(xml, element(id, "jms-service", null), new String[] {
            "port", "" + info.jmsPort, "imqBin", info.imqBin, "imqLib", info.imqLib });
        mbean(xml, element(id, "session-manager", null), new String[0]);
        mbean(xml, element(id, "manager-properties", null), new String[0]);
        mbean(xml, element(id, "store-properties", null), new String[0]);
        mbean(xml, element(id, "persistence-store", null), new String[0]);
        return xml.append("</server>\n").toString();
    }

    /**
     * The calls above pass a null name for unnamed types such as http-service.
     */
    private static ObjectName element(String instance, String type, String name) {
        return ObjectNames.getInstanceElementObjectName(instance, type, name);
    }

    /**
     * Appends one mbean element; attributes holds names and values in turn.
     */
    private void mbean(StringBuffer xml, ObjectName name, String[] attributes) {
        xml.append("  <mbean name=\"").append(escape(name.toString())).append("\">");
        // attributes must have an even length, since an odd length throws
        // ArrayIndexOutOfBoundsException at the last name; an empty array gives an empty mbean
        // element.
        for (int i = 0; i < attributes.length; i += 2) {
            xml.append("<attribute name=\"").append(attributes[i])
                .append("\" value=\"").append(escape(attributes[i + 1])).append("\"/>");
        }
        xml.append("</mbean>\n");
    }

    private static String escape(String s) {
        // & is replaced first so that the entities added afterwards are not escaped again: a<"b
        // becomes a&lt;&quot;b. A null s throws NullPointerException, so every value written must
        // be set.
        return s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    /**
     * Quotes a word for sh.
     */
    private static String quote(String s) {
        // Each ' closes the quoted word, adds an escaped quote and reopens the word, so it's
        // becomes 'it'\''s'.
        return "'" + s.replace("'", "'\\''") + "'";
    }

    private static void makeDir(File dir) throws IOException {
        // An existing directory is accepted and mkdirs also creates missing parents; false from
        // mkdirs, as when the path is a file, becomes an IOException.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot create directory " + dir);
        }
    }

    private static void writeScript(File file, String body) throws IOException {
        Files.writeString(file.toPath(), "#!/bin/sh\n" + body);
        // setExecutable(true) sets the permission for the owner only.
        if (!file.setExecutable(true)) {
            throw new IOException("Cannot make " + file + " executable");
        }
    }
}
