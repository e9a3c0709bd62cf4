/*
 * Wraps one VirtualServer bean and manages its http-qos and auth-db elements through the bean's
 * ContextHolder. Each operation builds an ObjectName from the bean's identifiers and passes it to
 * the holder's create, remove, isRegistered or queryNames. getAuthDbs finds auth-db names with a
 * "*" query and turns each back into a bean through the VirtualServer. The bean reference is the
 * only state.
 */
package com.meltatra.ias.admin.servermodel.controllers;

import com.meltatra.ias.admin.common.ObjectNames;
import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.servermodel.ContextHolder;
import com.meltatra.ias.admin.servermodel.beans.VirtualServer;
import com.meltatra.ias.admin.servermodel.util.ServerModelIterator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * Creates and removes the elements below a virtual server: its http-qos element and its
 * auth-db elements.
 */
public class VirtualServerController implements Controller {

    /**
     * Read on every call for its context holder and identifiers; the constructor does not check it
     * for null, so a null bean fails on the first operation.
     */
    private VirtualServer virtualServer;

    public VirtualServerController(VirtualServer virtualServer) {
        this.virtualServer = virtualServer;
    }

    public boolean isHttpQosCreated() throws AFException {
        // True once the holder has this exact name registered, whatever created it.
        return getContextHolder().isRegistered(getHttpQosName());
    }

    public void createHttpQos() throws AFException {
        // The element is created with an empty AttributeList, so it carries no attribute values.
        getContextHolder().create(getHttpQosName(), new AttributeList());
    }

    public void removeHttpQos() throws AFException {
        getContextHolder().remove(getHttpQosName());
    }

    public void createAuthDb(String name, String classname) throws AFException {
        // An auth-db gets the single attribute "className" with the given value.
        getContextHolder().create(getAuthDbName(name), "className", classname);
    }

    public void removeAuthDb(String name) throws AFException {
        getContextHolder().remove(getAuthDbName(name));
    }

    /**
     * @return the AuthDb beans of the virtual server, sorted by name
     */
    public ServerModelIterator getAuthDbs() throws AFException {
        List authDbs = new ArrayList();
        // "*" as the name makes a pattern over every auth-db of this virtual server; the beans
        // follow the order that queryNames iterates in.
        Iterator i = getContextHolder().queryNames(getAuthDbName("*")).iterator();
        while (i.hasNext()) {
            authDbs.add(virtualServer.getAuthDb(((ObjectName) i.next()).getKeyProperty("name")));
        }
        return new ServerModelIterator(authDbs);
    }

    private ContextHolder getContextHolder() {
        return virtualServer.getContextHolder();
    }

    private ObjectName getHttpQosName() {
        // The http-qos name is a sub-component of the virtual server's own object name, with a
        // null name of its own.
        return ObjectNames.getSubComponentObjectName(
            ObjectNames.getObjectName(virtualServer.getIdentifier()), "http-qos", null);
    }

    private ObjectName getAuthDbName(String name) {
        return ObjectNames.getVirtualServerAuthDBObjectName(virtualServer.getInstanceName(),
            virtualServer.getVirtualServerClassId(), virtualServer.getVirtualServerId(), name);
    }
}
