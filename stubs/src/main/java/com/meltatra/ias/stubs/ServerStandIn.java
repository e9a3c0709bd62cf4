/*
 * Stand-in for the application server's admin server and server instance
 * process. The application server itself is not part of this project; this
 * plain stand-in lets the admin tools' server model run. It keeps the
 * configuration elements of the domain as generic MBeans in memory, serves
 * them to remote clients through the JDK's JMX RMI connector (admin-server
 * only) and exports the RemoteAdminChannel that tells local tools the
 * instance is running.
 */
package com.meltatra.ias.stubs;

import com.meltatra.ias.admin.server.core.channel.RMIClient;
import com.meltatra.ias.admin.server.core.channel.RemoteAdminChannel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Files;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.AttributeNotFoundException;
import javax.management.DynamicMBean;
import javax.management.JMException;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;
import javax.management.ReflectionException;
import javax.management.StandardMBean;
import javax.management.remote.JMXAuthenticator;
import javax.management.remote.JMXConnectorServer;
import javax.management.remote.JMXConnectorServerFactory;
import javax.management.remote.JMXServiceURL;
import javax.security.auth.Subject;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Starts the stand-in for one instance:
 * <code>java -cp CP com.meltatra.ias.stubs.ServerStandIn INSTANCE_DIR</code>.
 * It registers the elements of every <code>config/server.xml</code> of the
 * domain (the parent of INSTANCE_DIR) and the config service
 * <code>ias:type=config</code>; the admin server serves them on the port of
 * its server.xml. While it runs, INSTANCE_DIR/config holds admch (the channel
 * stub), admsn (the seed) and pid (the process id).
 */
public class ServerStandIn
{
    /** Name of the admin server's instance directory. */
    private static final String ADMIN_SERVER = "admin-server";

    // held here so that nothing the stand-in exported is collected
    private static MBeanServer mbeanServer;
    private static Registry registry;
    private static JMXConnectorServer connectorServer;
    private static Remote channel;

    public static void main(String[] args) throws Exception
    {
        File instanceDir = new File(args[0]).getAbsoluteFile();
        File configDir = new File(instanceDir, "config");

        mbeanServer = MBeanServerFactory.newMBeanServer();
        Element ownServer = null;
        File[] dirs = instanceDir.getParentFile().listFiles();
        for (int i = 0; i < dirs.length; i++) {
            File serverXml = new File(dirs[i], "config" + File.separator + "server.xml");
            if (!serverXml.isFile()) {
                continue;
            }
            Element server = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(serverXml).getDocumentElement();
            registerElements(server);
            if (dirs[i].getName().equals(instanceDir.getName())) {
                ownServer = server;
            }
        }
        mbeanServer.registerMBean(
            new StandardMBean(new Config(), ConfigService.class),
            new ObjectName("ias:type=config"));

        if (ADMIN_SERVER.equals(instanceDir.getName())) {
            serve(ownServer);
        }

        // the channel that tells local tools this instance runs
        String seed = Long.toHexString(new SecureRandom().nextLong());
        channel = new Channel(seed);
        Remote stub = UnicastRemoteObject.exportObject(channel, 0);
        final File stubFile = new File(configDir, "admch");
        final File seedFile = new File(configDir, "admsn");
        Files.write(seedFile.toPath(), seed.getBytes());
        final File pidFile = new File(configDir, "pid");
        Files.write(pidFile.toPath(), String.valueOf(ProcessHandle.current().pid()).getBytes());
        Runtime.getRuntime().addShutdownHook(new Thread() {
            public void run() {
                stubFile.delete();
                seedFile.delete();
                pidFile.delete();
            }
        });
        // written under another name first: whoever waits for admch reads it whole
        File tmpFile = new File(configDir, "admch.tmp");
        try (ObjectOutputStream out =
                new ObjectOutputStream(new FileOutputStream(tmpFile))) {
            out.writeObject(stub);
        }
        tmpFile.renameTo(stubFile);
        System.out.println("Server stand-in of " + instanceDir.getName()
            + " started, pid " + ProcessHandle.current().pid());

        Thread.currentThread().join();
    }

    /**
     * Registers one generic MBean per <code>&lt;mbean&gt;</code> of a
     * server.xml.
     */
    private static void registerElements(Element server) throws JMException
    {
        NodeList mbeans = server.getElementsByTagName("mbean");
        for (int i = 0; i < mbeans.getLength(); i++) {
            Element mbean = (Element) mbeans.item(i);
            AttributeList attrs = new AttributeList();
            NodeList list = mbean.getElementsByTagName("attribute");
            for (int j = 0; j < list.getLength(); j++) {
                Element attr = (Element) list.item(j);
                attrs.add(new Attribute(attr.getAttribute("name"), attr.getAttribute("value")));
            }
            mbeanServer.registerMBean(new ConfigElement(attrs),
                new ObjectName(mbean.getAttribute("name")));
        }
    }

    /**
     * Serves the MBean server through the JMX RMI connector on the port of
     * the admin server's server.xml, for its admin user and password only.
     */
    private static void serve(Element server) throws Exception
    {
        int port = Integer.parseInt(server.getAttribute("port"));
        final String user = server.getAttribute("admin-user");
        final String password = server.getAttribute("admin-password");
        JMXAuthenticator authenticator = new JMXAuthenticator() {
            public Subject authenticate(Object credentials) {
                if (credentials instanceof String[]) {
                    String[] c = (String[]) credentials;
                    if (c.length == 2 && user.equals(c[0]) && password.equals(c[1])) {
                        return new Subject();
                    }
                }
                throw new SecurityException("Invalid user name or password");
            }
        };
        Map env = new HashMap();
        env.put(JMXConnectorServer.AUTHENTICATOR, authenticator);
        registry = LocateRegistry.createRegistry(port);
        connectorServer = JMXConnectorServerFactory.newJMXConnectorServer(
            new JMXServiceURL("service:jmx:rmi:///jndi/rmi://localhost:" + port + "/jmxrmi"),
            env, mbeanServer);
        connectorServer.start();
        System.out.println("JMX connector at " + connectorServer.getAddress());
    }

    /**
     * Operations of the config service <code>ias:type=config</code>.
     */
    public interface ConfigService
    {
        /**
         * Registers a new element holding the given attributes;
         * InstanceAlreadyExistsException when the name is taken.
         */
        void create(ObjectName name, AttributeList attrs) throws JMException;

        /**
         * Removes an element; InstanceNotFoundException when there is none.
         */
        void remove(ObjectName name) throws JMException;
    }

    /**
     * The config service: creates and removes elements in the MBean server.
     */
    static class Config implements ConfigService
    {
        public void create(ObjectName name, AttributeList attrs) throws JMException
        {
            mbeanServer.registerMBean(new ConfigElement(attrs), name);
        }

        public void remove(ObjectName name) throws JMException
        {
            mbeanServer.unregisterMBean(name);
        }
    }

    /**
     * A configuration element: a map of attributes, any of which can be set.
     */
    static class ConfigElement implements DynamicMBean
    {
        private final Map attributes = Collections.synchronizedMap(new HashMap());

        ConfigElement(AttributeList attrs)
        {
            setAttributes(attrs);
        }

        public Object getAttribute(String name) throws AttributeNotFoundException
        {
            synchronized (attributes) {
                if (!attributes.containsKey(name)) {
                    throw new AttributeNotFoundException(name);
                }
                return attributes.get(name);
            }
        }

        public void setAttribute(Attribute attr)
        {
            attributes.put(attr.getName(), attr.getValue());
        }

        public AttributeList getAttributes(String[] names)
        {
            AttributeList list = new AttributeList();
            synchronized (attributes) {
                for (int i = 0; i < names.length; i++) {
                    if (attributes.containsKey(names[i])) {
                        list.add(new Attribute(names[i], attributes.get(names[i])));
                    }
                }
            }
            return list;
        }

        public AttributeList setAttributes(AttributeList attrs)
        {
            AttributeList set = new AttributeList();
            for (Iterator it = attrs.iterator(); it.hasNext();) {
                Attribute attr = (Attribute) it.next();
                setAttribute(attr);
                set.add(attr);
            }
            return set;
        }

        public Object invoke(String action, Object[] params, String[] signature)
            throws ReflectionException
        {
            throw new ReflectionException(new NoSuchMethodException(action));
        }

        public MBeanInfo getMBeanInfo()
        {
            List infos = new ArrayList();
            synchronized (attributes) {
                for (Iterator it = attributes.keySet().iterator(); it.hasNext();) {
                    infos.add(new MBeanAttributeInfo((String) it.next(),
                        String.class.getName(), "", true, true, false));
                }
            }
            return new MBeanInfo(getClass().getName(), "configuration element",
                (MBeanAttributeInfo[]) infos.toArray(new MBeanAttributeInfo[0]),
                null, null, null);
        }
    }

    /**
     * The RemoteAdminChannel of this instance: running for whoever knows the
     * seed.
     */
    static class Channel implements RemoteAdminChannel
    {
        private final String seed;

        Channel(String seed)
        {
            this.seed = seed;
        }

        public int getInstanceStatusCode(String seed)
        {
            return this.seed.equals(seed)
                ? RMIClient.INSTANCE_RUNNING : RMIClient.INSTANCE_NOT_RUNNING;
        }
    }
}
