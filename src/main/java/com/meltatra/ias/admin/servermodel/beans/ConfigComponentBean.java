package com.meltatra.ias.admin.servermodel.beans;

import com.meltatra.ias.admin.servermodel.controllers.Controller;

/**
 * Admin view of a configuration element whose type needs no calls of its own: the session
 * manager and its properties, the persistence store, an auth realm, a lifecycle module.
 */
public class ConfigComponentBean extends ServerComponent {

    /**
     * getBean makes this class for auth realms, so it needs this public (String, String)
     * constructor.
     */
    public ConfigComponentBean(String mbeanName, String componentId) {
        super(mbeanName, componentId);
    }

    /**
     * No controller exists for this component, so callers always receive null.
     */
    public Controller getController() {
        return null;
    }
}
