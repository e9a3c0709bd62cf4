package com.meltatra.ias.admin.servermodel;

import com.meltatra.ias.admin.common.ObjectNames;
import com.meltatra.ias.admin.common.domains.registry.DomainEntry;
import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.common.exception.AFTargetNotFoundException;
import com.meltatra.ias.admin.util.HostAndPort;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * Entry to the server instances of one admin server (or, made without a host, of the MBean server
 * of this process).
 */
public class ServerInstanceManager {

    /**
     * One context is shared with every instance this manager returns, so setAuthenticationContext
     * applies to all of them.
     */
    private ContextHolder contextHolder;

    /**
     * Manager of the instances of the MBean server of this process.
     */
    public ServerInstanceManager() {
        contextHolder = new ContextHolder();
    }

    /**
     * Manager of the instances of the admin server at HOSTANDPORT.
     */
    public ServerInstanceManager(HostAndPort hostAndPort) {
        contextHolder = new ContextHolder(hostAndPort.getHost(), hostAndPort.getPort());
    }

    public void setAuthenticationContext(String user, String password) {
        contextHolder.setAuthenticationContext(user, password);
    }

    /**
     * @return the domains of the admin server, sorted by name
     */
    public DomainEntry[] listDomains() throws AFException {
        List domains = new ArrayList();
        // Order follows the sorted object names that queryNames returns.
        Iterator i = contextHolder.queryNames(ObjectNames.getDomainObjectName("*")).iterator();
        while (i.hasNext()) {
            ObjectName name = (ObjectName) i.next();
            // One extra call per domain; a domain without a readable root fails the whole list.
            String root = (String) contextHolder.getAttribute(name, "root");
            domains.add(new DomainEntry(name.getKeyProperty("name"), new File(root)));
        }
        return (DomainEntry[]) domains.toArray(new DomainEntry[domains.size()]);
    }

    /**
     * Creates the instance ID listening on HOSTANDPORT; USER (may be null) is the system user it
     * runs as. An existing instance is an error.
     */
    public AppServerInstance createServerInstance(HostAndPort hostAndPort, String id, String user)
        throws AFException {
        AttributeList attrs = new AttributeList();
        attrs.add(new Attribute("host", hostAndPort.getHost()));
        // The port is sent as a String, not a number.
        attrs.add(new Attribute("port", String.valueOf(hostAndPort.getPort())));
        if (user != null) {
            attrs.add(new Attribute("user", user));
        }
        attrs.add(new Attribute("iiopClusterConfig", ""));
        contextHolder.create(ObjectNames.getServerInstanceObjectName(id), attrs);
        // The instance is looked up again, so it is returned only if it is now registered.
        return getServerInstance(id);
    }

    /**
     * @throws AFTargetNotFoundException when there is no instance NAME
     */
    public AppServerInstance getServerInstance(String name) throws AFException {
        ObjectName instanceName = ObjectNames.getServerInstanceObjectName(name);
        // A null name from ObjectNames is treated like a missing instance.
        if (instanceName == null || !contextHolder.isRegistered(instanceName)) {
            throw new AFTargetNotFoundException("No such server instance: " + name);
        }
        AppServerInstance instance = new AppServerInstance(instanceName.toString(), name);
        instance.setContextHolder(contextHolder);
        return instance;
    }

    public AppServerInstance getAdminInstance() throws AFException {
        return getServerInstance(SOMConstants.ADMIN_SERVER);
    }

    /**
     * Sets each attribute INSTANCE.TYPE.ATTRIBUTE of ATTRS (ATTRIBUTE may hold dots) as
     * ATTRIBUTE of the element TYPE of instance INSTANCE.
     * @return the attributes set
     */
    public AttributeList setGenericAttributes(AttributeList attrs) throws AFException {
        AttributeList set = new AttributeList();
        for (Iterator i = attrs.iterator(); i.hasNext(); ) {
            Attribute attr = (Attribute) i.next();
            // The limit of 3 keeps later dots in the attribute: "server1.http-service.ssl.enabled"
            // gives "server1", "http-service" and "ssl.enabled".
            String[] parts = attr.getName().split("\\.", 3);
            if (parts.length < 3) {
                throw new AFException("Not of the form INSTANCE.TYPE.ATTRIBUTE: " + attr.getName());
            }
            // Attributes are set one at a time; a failure stops the loop and leaves the earlier
            // ones set.
            contextHolder.setAttribute(
                ObjectNames.getInstanceElementObjectName(parts[0], parts[1], null),
                new Attribute(parts[2], attr.getValue()));
            // The result holds the full dotted name, as given.
            set.add(attr);
        }
        return set;
    }
}
