package com.meltatra.ias.admin.servermodel.beans;

import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.servermodel.controllers.Controller;

/**
 * Admin view of the security service of an instance; its auth realms are the elements
 * "auth-realm" of the instance.
 */
public class SecurityServiceComponentBean extends ServerComponent {

    public SecurityServiceComponentBean(String mbeanName, String componentId) {
        super(mbeanName, componentId);
    }

    /**
     * No controller exists for this component, so callers always receive null.
     */
    public Controller getController() {
        return null;
    }

    /**
     * Creates the auth realm NAME implemented by CLASSNAME; an existing realm is an error.
     */
    public void createAuthRealm(String name, String classname) throws AFException {
        // The class is stored as the attribute "className".
        getContextHolder().create(getSubComponentName("auth-realm", name), "className", classname);
    }

    public ConfigComponentBean getAuthRealm(String name) throws AFException {
        // Realms need no calls of their own, so they are returned as ConfigComponentBean.
        return (ConfigComponentBean) getExistingBean(ConfigComponentBean.class,
            getSubComponentName("auth-realm", name), name);
    }
}
