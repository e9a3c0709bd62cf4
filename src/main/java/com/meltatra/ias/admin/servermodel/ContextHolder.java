package com.meltatra.ias.admin.servermodel;

import com.meltatra.ias.admin.common.ObjectNames;
import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.common.exception.AFTargetNotFoundException;
import com.meltatra.ias.admin.common.exception.AccessViolationException;
import com.meltatra.ias.admin.common.exception.AttributeNotFoundException;
import com.meltatra.ias.admin.common.exception.InvalidAttributeValueException;
import com.meltatra.ias.admin.util.Debug;

import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.management.Attribute;
import javax.management.AttributeList;
import javax.management.InstanceAlreadyExistsException;
import javax.management.InstanceNotFoundException;
import javax.management.MBeanException;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.RuntimeMBeanException;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

/**
 * The connection to the admin server: host, port, user and password, and the JMX connection
 * opened with them on first use. Without a host the platform MBean server of this process is
 * used. Every call maps the JMX and connection failures to the model's exceptions.
 */
public class ContextHolder {

    /**
     * Host null selects the platform MBean server of this process; port is then not used.
     */
    private String host;
    private int port;
    private String user;
    private String password;
    /**
     * Null while no remote connection is open, and always null for the platform MBean server; this
     * is what setAuthenticationContext closes.
     */
    private JMXConnector connector;
    /**
     * Null until first use; getConnection opens it and setAuthenticationContext drops it.
     */
    private MBeanServerConnection connection;

    /**
     * Context of the MBean server of this process.
     */
    public ContextHolder() {
    }

    /**
     * Context of the admin server at HOST:PORT.
     */
    public ContextHolder(String host, int port) {
        this.host = host;
        this.port = port;
    }

    /**
     * Sets the credentials; an open connection is closed, so the next call connects with them.
     */
    public synchronized void setAuthenticationContext(String user, String password) {
        this.user = user;
        this.password = password;
        // A failure to close is only logged; the connection is dropped either way, so new
        // credentials never reuse the old connection.
        if (connector != null) {
            try {
                connector.close();
            } catch (IOException e) {
                Debug.printStackTrace(e);
            }
        }
        // Clearing both fields makes the next call of getConnection connect again with the new
        // user and password.
        connector = null;
        connection = null;
    }

    public Object getAttribute(ObjectName name, String attribute)
        throws AttributeNotFoundException, InvalidAttributeValueException,
               AccessViolationException, AFTargetNotFoundException {
        try {
            // Any failure, including one to connect, leaves through mapException; the mapped
            // exception it returns is thrown here.
            return getConnection().getAttribute(name, attribute);
        } catch (Exception e) {
            throw mapException(e);
        }
    }

    public void setAttribute(ObjectName name, Attribute attribute)
        throws AttributeNotFoundException, InvalidAttributeValueException,
               AccessViolationException, AFTargetNotFoundException {
        try {
            getConnection().setAttribute(name, attribute);
        } catch (Exception e) {
            throw mapException(e);
        }
    }

    /**
     * @return the attributes the server set
     */
    public AttributeList setAttributes(ObjectName name, AttributeList attributes)
        throws AttributeNotFoundException, InvalidAttributeValueException,
               AccessViolationException, AFTargetNotFoundException {
        try {
            return getConnection().setAttributes(name, attributes);
        } catch (Exception e) {
            throw mapException(e);
        }
    }

    public boolean isRegistered(ObjectName name) throws AFException {
        try {
            return getConnection().isRegistered(name);
        } catch (Exception e) {
            throw mapException(e);
        }
    }

    /**
     * @return the names matching PATTERN, sorted
     */
    public Set queryNames(ObjectName pattern) throws AFException {
        try {
            // The TreeSet orders the result by ObjectName, so callers get a stable order; the null
            // query matches every name of PATTERN.
            return new TreeSet(getConnection().queryNames(pattern, null));
        } catch (Exception e) {
            throw mapException(e);
        }
    }

    /**
     * Creates the element NAME holding ATTRIBUTES through the config service.
     */
    public void create(ObjectName name, AttributeList attributes) throws AFException {
        try {
            // The signature strings must name the parameter types of the config service's create
            // operation, or the MBean server finds no matching operation.
            getConnection().invoke(ObjectNames.getConfigObjectName(), "create",
                new Object[] {name, attributes},
                new String[] {ObjectName.class.getName(), AttributeList.class.getName()});
        } catch (MBeanException e) {
            // A duplicate is reported with the element's name; every other wrapped failure is
            // unwrapped in mapException.
            if (e.getTargetException() instanceof InstanceAlreadyExistsException) {
                throw new AFException("Already exists: " + name);
            }
            throw mapException(e);
        } catch (Exception e) {
            throw mapException(e);
        }
    }

    /**
     * Creates the element NAME holding the one attribute ATTRIBUTE = VALUE.
     */
    public void create(ObjectName name, String attribute, Object value) throws AFException {
        AttributeList attributes = new AttributeList();
        attributes.add(new Attribute(attribute, value));
        create(name, attributes);
    }

    /**
     * Removes the element NAME through the config service.
     */
    public void remove(ObjectName name) throws AFException {
        try {
            getConnection().invoke(ObjectNames.getConfigObjectName(), "remove",
                new Object[] {name}, new String[] {ObjectName.class.getName()});
        } catch (Exception e) {
            throw mapException(e);
        }
    }

    /**
     * Synchronized so concurrent first calls open one connector, and so reconnecting cannot
     * overlap setAuthenticationContext.
     */
    private synchronized MBeanServerConnection getConnection() throws IOException {
        if (connection == null) {
            if (host == null) {
                connection = ManagementFactory.getPlatformMBeanServer();
            } else {
                JMXServiceURL url = new JMXServiceURL(
                    "service:jmx:rmi:///jndi/rmi://" + host + ":" + port + "/jmxrmi");
                Map env = new HashMap();
                // User and password go as a String[] of two, the form the standard JMX remote
                // authenticator reads; either may be null when never set.
                env.put(JMXConnector.CREDENTIALS, new String[] {user, password});
                // If connecting throws, connection stays null and the next call tries again.
                connector = JMXConnectorFactory.connect(url, env);
                connection = connector.getMBeanServerConnection();
            }
        }
        return connection;
    }

    /**
     * Throws the model's exception for a failed JMX call: a missing attribute, a refused value
     * and refused credentials have their own exceptions; a missing element, an unreachable
     * server and every other failure give the returned AFTargetNotFoundException.
     */
    private AFTargetNotFoundException mapException(Exception e)
        throws AttributeNotFoundException, InvalidAttributeValueException,
               AccessViolationException {
        Debug.printStackTrace(e);
        Exception cause = e;
        // Failures inside the server arrive wrapped; only one level is unwrapped before the checks
        // below.
        if (e instanceof MBeanException) {
            cause = ((MBeanException) e).getTargetException();
        } else if (e instanceof RuntimeMBeanException) {
            cause = ((RuntimeMBeanException) e).getTargetException();
        }
        // Fully qualified: the model's exceptions share these simple names.
        if (cause instanceof javax.management.AttributeNotFoundException) {
            throw new AttributeNotFoundException("No such attribute: " + cause.getMessage());
        }
        if (cause instanceof javax.management.InvalidAttributeValueException) {
            throw new InvalidAttributeValueException(cause.getMessage());
        }
        if (cause instanceof SecurityException) {
            throw new AccessViolationException("Access refused by the admin server: "
                + cause.getMessage());
        }
        if (cause instanceof InstanceNotFoundException) {
            return new AFTargetNotFoundException("Not found: " + cause.getMessage());
        }
        // This includes failures to open the connection in getConnection.
        if (cause instanceof IOException) {
            return new AFTargetNotFoundException("Cannot reach the admin server at "
                + host + ":" + port + ": " + cause.getMessage());
        }
        // toString keeps the class name of the cause in the message.
        return new AFTargetNotFoundException(cause.toString());
    }
}
