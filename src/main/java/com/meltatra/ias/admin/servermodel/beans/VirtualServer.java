package com.meltatra.ias.admin.servermodel.beans;

import com.meltatra.ias.admin.common.ObjectNames;
import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.common.exception.AFTargetNotFoundException;
import com.meltatra.ias.admin.common.exception.AccessViolationException;
import com.meltatra.ias.admin.common.exception.AttributeNotFoundException;
import com.meltatra.ias.admin.common.exception.InvalidAttributeValueException;
import com.meltatra.ias.admin.servermodel.SOMConstants;
import com.meltatra.ias.admin.servermodel.controllers.Controller;
import com.meltatra.ias.admin.servermodel.controllers.VirtualServerController;
import com.meltatra.ias.admin.servermodel.util.ServerModelIterator;
import com.meltatra.ias.admin.util.ArgChecker;
import com.meltatra.ias.admin.util.Assert;
import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.admin.util.ExceptionUtil;
import com.meltatra.ias.admin.util.StringValidator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.management.AttributeList;
import javax.management.ObjectName;

/**
 * Admin view of one virtual server. Its instance id, class id and server id are read back from the
 * key properties of its MBean name.
 */
public class VirtualServer extends ServerComponent implements Serializable
{

    public VirtualServer(String mbeanName, String componentId)
    {
        super(mbeanName, componentId);
        // The field is transient, so readObject sets it again on a deserialized instance.
        controller = new VirtualServerController(this);
    }

    public Controller getController()
    {
        return this.controller;
    }

    public boolean isHttpQosCreated() throws AFException
    {
        return this.controller.isHttpQosCreated();
    }


    public void createHttpQos() throws AFException
    {
        this.controller.createHttpQos();
    }


    public void removeHttpQos() throws AFException
    {
        this.controller.removeHttpQos();
    }


    public void createAuthDb(String name, String classname)
        throws AFException
    {
        this.controller.createAuthDb(name, classname);
    }


    public void removeAuthDb(String realmName) throws AFException
    {
        this.controller.removeAuthDb(realmName);
    }


    public ServerModelIterator getAuthDbs() throws AFException
    {
        return this.controller.getAuthDbs();
    }


    /**
     * Builds a handle only. The id must pass StringValidator, and the object name combines this
     * server's instance, class and virtual server ids.
     */
    public AuthDb getAuthDb(String id)
    {
        ArgChecker.checkValid(
            id,
            "id",
            StringValidator.getInstance());

        ObjectName mbeanName =
            ObjectNames.getVirtualServerAuthDBObjectName(
                getInstanceName(),
                getVirtualServerClassId(),
                getVirtualServerId(),
                id);

        Assert.assertit(mbeanName != null, SOMConstants.NULL_VALUE_RETURNED);
        Debug.println("VirtualServer.getAuthDb: mbeanName = " + mbeanName);

        AuthDb authDb = new AuthDb(mbeanName.toString(), id);
        authDb.setContextHolder(getContextHolder());

        return authDb;
    }


    /**
     * Get the instance name from the MBean name; it is encoded in the
     * name.
     */
    public String getInstanceName()
    {
        // Returns null when the identifier is not a valid ObjectName or lacks the key. For
        // "d:instance-name=s1,name=vs1" this gives "s1".
        String val = null;
        try
        {
            ObjectName mbeanName = new ObjectName(getIdentifier());
            val = mbeanName.getKeyProperty("instance-name");
        }
        catch (Exception e)
        {
            Debug.printStackTrace(e);
            ExceptionUtil.ignoreException(e);
        }
        return val;
    }


    /**
     * Get the virtual server class id from the VirtualServer MBean name; 
     * it is encoded in the name.
     */
    public String getVirtualServerClassId()
    {
        // Same parsing as getInstanceName, with null on failure or a missing key.
        String val = null;
        try
        {
            ObjectName mbeanName = new ObjectName(getIdentifier());
            val = mbeanName.getKeyProperty("virtual-server-class-id");
        }
        catch (Exception e)
        {
            Debug.printStackTrace(e);
            ExceptionUtil.ignoreException(e);
        }
        return val;
    }


    /**
     * Get the virtual server id from the VirtualServer MBean name; 
     * it is encoded in the name.
     */
    public String getVirtualServerId()
    {
        // Reads the "name" key, so "d:instance-name=s1,name=vs1" gives "vs1".
        String val = null;
        try
        {
            ObjectName mbeanName = new ObjectName(getIdentifier());
            val = mbeanName.getKeyProperty("name");
        }
        catch (Exception e)
        {
            Debug.printStackTrace(e);
            ExceptionUtil.ignoreException(e);
        }
        return val;
    }

    /**
     * We override this so we can update Deployed objects correspondingly
     */
    public AttributeList setAttributes(AttributeList al)
        throws AttributeNotFoundException, AFException
    {
        // All attributes are applied first and then defaultWebModule is read back, so the linked
        // update runs whether or not the list contained it.
        AttributeList retVal = super.setAttributes(al);
        
        // get the new value of default web module
        String name = (String) getAttribute("defaultWebModule");
        
        // check to see if it has context root 
        int index = (name == null) ? -1 : name.indexOf(":");
        // "app:/ctx" updates application "app" and "mod" updates web module "mod". A value
        // starting with ":" (index 0), or none, updates nothing.
        if (index == -1) {
            // no context root, so this is a web module 
            updateWebModule(name);
        } else if (index > 0) {
            // context root present, so this is a j2ee application
            updateJ2EEApplication(name.substring(0, index));
        }      

        return retVal;
    }

    /**
     * We override this so we can update Deployed objects correspondingly
     */
    public void setAttribute(String attrName, Object value)
        throws AttributeNotFoundException, InvalidAttributeValueException,
               AccessViolationException, AFTargetNotFoundException
    {

        // see if this is a default web module change
        if (attrName.equals("defaultWebModule")) {
            // set the default web module on virtual server only if its not the same
            if (!((String) value).equals(getAttribute("defaultWebModule"))) {
                // Runs before the attribute is stored, and only when the value differs from the
                // current one. As in setAttributes, "app:/ctx" updates application "app".
                int index = ((String) value).indexOf(":");
                if (index == -1) {
                    updateWebModule((String) value);
                } else if (index > 0) {
                    updateJ2EEApplication(((String) value).substring(0, index));
                }
            }

        }
       
        super.setAttribute(attrName, value);
    }

    private void updateWebModule(String name)
        throws AttributeNotFoundException, InvalidAttributeValueException,
               AccessViolationException, AFTargetNotFoundException {
        // make sure the corresponding web module has this virtual server
        // in its virtual server comma separated list
        boolean present = false;        
        String virtualServer = getVirtualServerId();

        // check that default web module is specified
        if (name == null || name.equals("")) {
            // A null or empty name means no default module, so nothing is linked.
            return;
        }

        DeployedWebModuleComponentBean webMod = getWebModule(name);
            
        if (webMod != null) {
            // get virtual servers attribute of the web module 
            String vs = (String) webMod.getAttribute("virtualServers");
        
            // seperate the comma seperated list of virtual servers
            String[] toks = getArrayFromCommaSeparatedList(vs);
            
            // A module that lists no virtual servers is left unchanged, so this server is never
            // added to an empty list.
            if (toks == null || toks.length <= 0) {
                // if no virtual servers, nothing to do here
                return;
            }
            
            for (int i = 0; i < toks.length; ++i) {
                // The match is exact and case-sensitive with no trimming, so " vs1" does not count
                // as "vs1".
                if (toks[i].equals(virtualServer)) {
                    present = true;
                }
            }

            // This server is prepended: id "vs1" and list "vs0,vs2" become "vs1,vs0,vs2".
            if (!present) {
                // add new virtual server to comma separated list
                webMod.setAttribute(
                    "virtualServers",
                    getVirtualServerId() + "," + vs);                
            }
        } 
    }

    /**
     * Builds a handle for the named web module on this server's instance. Nothing is looked up, so
     * a new object is always returned.
     */
    private DeployedWebModuleComponentBean getWebModule(String moduleName) { 
    
        ArgChecker.checkValid(
            moduleName,
            "moduleName",
            StringValidator.getInstance());

        // get the object name of the web module
        ObjectName componentName = ObjectNames.getWebModuleObjectName(
            getInstanceName(), moduleName);
        Assert.assertit(componentName != null, SOMConstants.NULL_VALUE_RETURNED);
        
        // create a representation of the web module object
        DeployedWebModuleComponentBean deployedMod =
            new DeployedWebModuleComponentBean(
                componentName.toString(), moduleName, true);
        deployedMod.setContextHolder(getContextHolder());

        return deployedMod;
    } 

    /**
     * Mirrors updateWebModule for a J2EE application, named by the part of the value before the
     * colon.
     */
    private void updateJ2EEApplication(String name)
        throws AttributeNotFoundException, InvalidAttributeValueException,
        AccessViolationException, AFTargetNotFoundException {
        // make sure the corresponding deployment object has this virtual server
        // in its virtual server comma separated list
        boolean present = false;
        String virtualServer = getVirtualServerId();

        // check that application is specified
        if (name == null || name.equals("")) {
            return;
        }
        
        DeployedApplicationComponentBean deployedApp =
            getJ2EEApplication(name);
        
        if (deployedApp != null) {
            // get virtual servers attribute of the j2ee application 
            String vs = (String) deployedApp.getAttribute("virtualServers");
        
            // seperate the comma seperated list of virtual servers
            String[] toks = getArrayFromCommaSeparatedList(vs);
            
            // An application that lists no virtual servers is left unchanged.
            if (toks == null || toks.length <= 0) {
                // if no virtual servers, nothing to do here
                return;
            }
            
            for (int i = 0; i < toks.length; ++i) {
                if (toks[i].equals(virtualServer)) {
                    present = true;
                }
            }

            // Same prepend as for web modules: "vs1" plus "vs0" gives "vs1,vs0".
            if (!present) {
                // add new virtual server to comma separated list
                deployedApp.setAttribute(
                    "virtualServers",
                    getVirtualServerId() + "," + vs);                
            }
        }
    }

    /**
     * Builds a handle only. The moduleID must pass StringValidator and is reported as "moduleName"
     * on failure.
     */
    private DeployedApplicationComponentBean getJ2EEApplication(
        String moduleID) {

        ArgChecker.checkValid(
            moduleID,
            "moduleName",
            StringValidator.getInstance());

        // get the object name of the j2ee application
        ObjectName componentName = ObjectNames.getApplicationObjectName(
            getInstanceName(), moduleID);
        Assert.assertit(componentName != null, SOMConstants.NULL_VALUE_RETURNED);
        
        // create a representation of the j2ee application object
        DeployedApplicationComponentBean deployedApp =
            new DeployedApplicationComponentBean(
                componentName.toString(), moduleID);
        deployedApp.setContextHolder(getContextHolder());

        return deployedApp;
    }


    private String[] getArrayFromCommaSeparatedList(String list) {
        // use a comma delimiter
        String DELIMITER = ",";
        
        // split the comma seperated list into an array of tokens
        ArrayList varList = new ArrayList();
        // StringTokenizer drops empty tokens, so "a,,b" gives ["a","b"] and "" gives an empty
        // array. Surrounding spaces are kept in each token.
        StringTokenizer st = new StringTokenizer(list, DELIMITER);
        
        while (st.hasMoreTokens()) {
            varList.add(st.nextToken());
        }
        
        return (String[]) varList.toArray(new String[varList.size()]);
    }

    private void readObject(ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        controller = new VirtualServerController(this);
    }

    // controller for this virtual server; not serialized, readObject makes a new one
    private transient VirtualServerController controller;

}
