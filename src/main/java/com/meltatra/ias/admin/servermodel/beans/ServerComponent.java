package com.meltatra.ias.admin.servermodel.beans;

import com.meltatra.ias.admin.common.ObjectNames;
import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.common.exception.AFTargetNotFoundException;
import com.meltatra.ias.admin.common.exception.AccessViolationException;
import com.meltatra.ias.admin.common.exception.AttributeNotFoundException;
import com.meltatra.ias.admin.common.exception.InvalidAttributeValueException;
import com.meltatra.ias.admin.servermodel.ContextHolder;
import com.meltatra.ias.admin.servermodel.controllers.Controller;
import com.meltatra.ias.admin.servermodel.util.ServerModelIterator;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * Admin view of one element of the server configuration: its MBean name, its id, and the context
 * through which its attributes are read and set. The context is not serialized: a deserialized
 * element is given one with setContextHolder.
 */
public abstract class ServerComponent implements Serializable {

    private String mbeanName;
    private String componentId;
    /**
     * Null after deserialization until setContextHolder is called; every attribute call before
     * that throws NullPointerException.
     */
    private transient ContextHolder contextHolder;

    public ServerComponent(String mbeanName, String componentId) {
        this.mbeanName = mbeanName;
        this.componentId = componentId;
    }

    /**
     * May return null; every subclass here does.
     */
    public abstract Controller getController();

    /**
     * @return the MBean name of this element
     */
    public String getIdentifier() {
        return mbeanName;
    }

    public ContextHolder getContextHolder() {
        return contextHolder;
    }

    public void setContextHolder(ContextHolder contextHolder) {
        this.contextHolder = contextHolder;
    }

    public Object getAttribute(String name)
        throws AttributeNotFoundException, InvalidAttributeValueException,
               AccessViolationException, AFTargetNotFoundException {
        return contextHolder.getAttribute(getObjectName(), name);
    }

    public void setAttribute(String name, Object value)
        throws AttributeNotFoundException, InvalidAttributeValueException,
               AccessViolationException, AFTargetNotFoundException {
        contextHolder.setAttribute(getObjectName(), new Attribute(name, value));
    }

    /**
     * @return the attributes the server set
     */
    public AttributeList setAttributes(AttributeList al)
        throws AttributeNotFoundException, AFException {
        return contextHolder.setAttributes(getObjectName(), al);
    }

    /**
     * The id, as the commands print it.
     */
    public String toString() {
        return componentId;
    }

    protected ObjectName getObjectName() {
        // Parsed anew from the stored string on each call.
        return ObjectNames.getObjectName(mbeanName);
    }

    /**
     * The element TYPE below this one (see ObjectNames); NAME null for an element it has once.
     */
    protected ObjectName getSubComponentName(String type, String name) {
        return ObjectNames.getSubComponentObjectName(getObjectName(), type, name);
    }

    /**
     * Makes a bean of class BEANCLASS for the element NAME, whose id is ID.
     */
    protected ServerComponent getBean(Class beanClass, ObjectName name, String id)
        throws AFException {
        try {
            // Needs a public (String, String) constructor; without it, or when it throws, a
            // ReflectiveOperationException becomes AFException.
            ServerComponent bean = (ServerComponent) beanClass
                .getConstructor(String.class, String.class)
                .newInstance(name.toString(), id);
            // The new bean shares this context, and with it the connection and credentials.
            bean.setContextHolder(contextHolder);
            return bean;
        } catch (ReflectiveOperationException e) {
            throw new AFException(e.toString());
        }
    }

    /**
     * Like getBean, when the element exists.
     * @throws AFTargetNotFoundException when there is no element NAME
     */
    protected ServerComponent getExistingBean(Class beanClass, ObjectName name, String id)
        throws AFException {
        // Checked first so a missing element throws instead of giving a bean of nothing.
        if (!contextHolder.isRegistered(name)) {
            throw new AFTargetNotFoundException("Not found: " + name);
        }
        return getBean(beanClass, name, id);
    }

    /**
     * The beans of the elements matching PATTERN, sorted by object name; each one's id is its name.
     */
    protected ServerModelIterator getBeans(Class beanClass, ObjectName pattern)
        throws AFException {
        List beans = new ArrayList();
        // queryNames already returns the names sorted.
        for (Iterator i = contextHolder.queryNames(pattern).iterator(); i.hasNext(); ) {
            ObjectName name = (ObjectName) i.next();
            // The id is the "name" key; null when the object name has none.
            beans.add(getBean(beanClass, name, name.getKeyProperty("name")));
        }
        return new ServerModelIterator(beans);
    }
}
