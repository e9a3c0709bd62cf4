package com.meltatra.ias.admin.servermodel.beans;

import com.meltatra.ias.admin.servermodel.controllers.Controller;

/**
 * Admin view of an entity bean of a deployed EJB module.
 */
public class DeployedEntityBeanComponentBean extends ServerComponent {

    /**
     * getBean makes this class by reflection through this public (String, String) constructor.
     */
    public DeployedEntityBeanComponentBean(String mbeanName, String componentId) {
        super(mbeanName, componentId);
    }

    /**
     * No controller exists for this component, so callers always receive null.
     */
    public Controller getController() {
        return null;
    }
}
