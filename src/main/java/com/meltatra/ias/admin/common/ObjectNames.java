package com.meltatra.ias.admin.common;

import com.meltatra.ias.admin.util.Debug;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

/**
 * Object names of the elements of the server configuration, all in the domain "ias". An element
 * of an instance carries the key instance-name; an element below another one carries the keys of
 * its parent (but type and name), the parent's type naming the parent, and its own type and name.
 * For example the servlet S of web module M of instance I is
 * "ias:type=servlet,instance-name=I,web-module=M,name=S". A name "*" gives the pattern of all
 * elements of that type below that parent. Every factory returns null when the name cannot be made.
 */
public class ObjectNames {

    /** the domain of every object name */
    private static final String DOMAIN = "ias";

    /**
     * The config service of the admin server, which creates and removes elements.
     */
    public static ObjectName getConfigObjectName() {
        return getObjectName(DOMAIN + ":type=config");
    }

    /**
     * The domain element DOMAINNAME (or "*" for all of them).
     */
    public static ObjectName getDomainObjectName(String domainName) {
        // With no keys this gives "ias:type=domain,name=D".
        return getObjectName("domain", new TreeMap(), domainName);
    }

    /**
     * An instance has no name key, only instance-name, so its elements carry just
     * "instance-name=I", as in the class example.
     */
    public static ObjectName getServerInstanceObjectName(String instanceName) {
        Map keys = new TreeMap();
        keys.put("instance-name", instanceName);
        return getObjectName("server-instance", keys, null);
    }

    /**
     * Virtual servers carry their class as the key virtual-server-class-id.
     */
    public static ObjectName getVirtualServerObjectName(String instanceName,
        String virtualServerClassId, String virtualServerId) {
        Map keys = new TreeMap();
        keys.put("instance-name", instanceName);
        keys.put("virtual-server-class-id", virtualServerClassId);
        // For example "ias:type=virtual-server,instance-name=I,virtual-server-class-id=C,name=V".
        return getObjectName("virtual-server", keys, virtualServerId);
    }

    /**
     * This gives the keys instance-name, virtual-server=V and virtual-server-class-id, with type
     * auth-db and the name authDbId.
     */
    public static ObjectName getVirtualServerAuthDBObjectName(String instanceName,
        String virtualServerClassId, String virtualServerId, String authDbId) {
        return getSubComponentObjectName(
            getVirtualServerObjectName(instanceName, virtualServerClassId, virtualServerId),
            "auth-db", authDbId);
    }

    public static ObjectName getApplicationObjectName(String instanceName, String appName) {
        return getInstanceElementObjectName(instanceName, "j2ee-application", appName);
    }

    /**
     * The stand-alone web module MODULENAME.
     */
    public static ObjectName getWebModuleObjectName(String instanceName, String moduleName) {
        return getInstanceElementObjectName(instanceName, "web-module", moduleName);
    }

    /**
     * The element TYPE of instance INSTANCENAME, with the given name, or with no name key when
     * NAME is null (an element the instance has once, like its session manager).
     */
    public static ObjectName getInstanceElementObjectName(String instanceName, String type,
        String name) {
        return getSubComponentObjectName(getServerInstanceObjectName(instanceName), type, name);
    }

    /**
     * The element TYPE below PARENT, with the given name, or with no name key when NAME is null
     * (an element the parent has once, like the ssl element of a listener).
     */
    public static ObjectName getSubComponentObjectName(ObjectName parent, String type,
        String name) {
        if (parent == null) {
            return null;
        }
        // Copy the parent's keys into a TreeMap so they come out sorted by key. The parent's own
        // type and name are then swapped for one key "parentType=parentName". For example
        // "ias:type=web-module,instance-name=I,name=M" gives the keys {instance-name=I,
        // web-module=M}.
        Map keys = new TreeMap(parent.getKeyPropertyList());
        String parentType = (String) keys.remove("type");
        String parentName = (String) keys.remove("name");
        // A parent with no name key (an element its own parent has once) adds no key of its own,
        // so its children carry only the keys above it.
        if (parentName != null) {
            keys.put(parentType, parentName);
        }
        return getObjectName(type, keys, name);
    }

    /**
     * Parses an object name.
     */
    public static ObjectName getObjectName(String name) {
        try {
            return new ObjectName(name);
        } catch (MalformedObjectNameException e) {
            // A malformed name is logged and turned into null, so callers must check the result
            // instead of catching.
            Debug.printStackTrace(e);
            return null;
        }
    }

    /**
     * "ias:type=TYPE,KEY=VALUE...,name=NAME", with no name key when NAME is null.
     */
    private static ObjectName getObjectName(String type, Map keys, String name) {
        // Keys follow the map's iteration order, which is alphabetical for the TreeMap callers
        // pass. Values go in unquoted, so a value holding a character ObjectName reserves makes
        // the name malformed and the result null.
        StringBuffer objectName = new StringBuffer(DOMAIN + ":type=" + type);
        for (Iterator i = keys.entrySet().iterator(); i.hasNext(); ) {
            Map.Entry key = (Map.Entry) i.next();
            objectName.append("," + key.getKey() + "=" + key.getValue());
        }
        if (name != null) {
            objectName.append(",name=" + name);
        }
        return getObjectName(objectName.toString());
    }
}
