package com.meltatra.ias.admin.servermodel.beans;

import com.meltatra.ias.admin.common.ObjectNames;
import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.servermodel.controllers.Controller;
import com.meltatra.ias.admin.servermodel.util.ServerModelIterator;

/**
 * Admin view of a virtual server class and its virtual servers.
 */
public class VirtualServerClass extends ServerComponent {

    public VirtualServerClass(String mbeanName, String componentId) {
        super(mbeanName, componentId);
    }

    /**
     * No controller exists for this component, so callers always receive null.
     */
    public Controller getController() {
        return null;
    }

    /**
     * @return the VirtualServer beans of this class, sorted by name
     */
    public ServerModelIterator getVirtualServers() throws AFException {
        // Virtual servers are found by instance and class id rather than below this MBean name;
        // toString gives the id and "*" matches every server.
        return getBeans(VirtualServer.class, ObjectNames.getVirtualServerObjectName(
            getObjectName().getKeyProperty("instance-name"), toString(), "*"));
    }
}
