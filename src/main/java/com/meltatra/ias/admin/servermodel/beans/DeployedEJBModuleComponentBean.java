package com.meltatra.ias.admin.servermodel.beans;

import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.servermodel.controllers.Controller;
import com.meltatra.ias.admin.servermodel.util.ServerModelIterator;

/**
 * Admin view of a deployed EJB module and its beans.
 */
public class DeployedEJBModuleComponentBean extends ServerComponent {

    public DeployedEJBModuleComponentBean(String mbeanName, String componentId) {
        super(mbeanName, componentId);
    }

    /**
     * No controller exists for this component, so callers always receive null.
     */
    public Controller getController() {
        return null;
    }

    /**
     * @return the DeployedEntityBeanComponentBeans of this module, sorted by name
     */
    public ServerModelIterator getEntityBeans() throws AFException {
        // "*" matches every entity bean below this module; each bean's id is the "name" key of its
        // object name.
        return getBeans(DeployedEntityBeanComponentBean.class,
            getSubComponentName("entity-bean", "*"));
    }

    /**
     * @return the DeployedSessionBeanComponentBeans of this module, sorted by name
     */
    public ServerModelIterator getSessionBeans() throws AFException {
        // Same as getEntityBeans, for the "session-bean" elements.
        return getBeans(DeployedSessionBeanComponentBean.class,
            getSubComponentName("session-bean", "*"));
    }
}
