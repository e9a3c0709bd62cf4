package com.meltatra.ias.admin.servermodel.beans;

import com.meltatra.ias.admin.servermodel.controllers.Controller;

/**
 * Admin view of an authentication database of a virtual server.
 */
public class AuthDb extends ServerComponent {

    /**
     * Keep the (String, String) form that getBean requires of the components it makes.
     */
    public AuthDb(String mbeanName, String componentId) {
        super(mbeanName, componentId);
    }

    /**
     * No controller exists for this component, so callers always receive null.
     */
    public Controller getController() {
        return null;
    }
}
