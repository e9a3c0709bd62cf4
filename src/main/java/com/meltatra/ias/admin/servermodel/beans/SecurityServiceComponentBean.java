package com.meltatra.ias.admin.servermodel.beans;

import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.servermodel.controllers.Controller;

import javax.management.Attribute;
import javax.management.AttributeList;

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
        AttributeList attrs = new AttributeList();
        attrs.add(new Attribute("className", classname));
        getContextHolder().create(getSubComponentName("auth-realm", name), attrs);
    }

    public ConfigComponentBean getAuthRealm(String name) throws AFException {
        return (ConfigComponentBean) getExistingBean(ConfigComponentBean.class,
            getSubComponentName("auth-realm", name), name);
    }
}
