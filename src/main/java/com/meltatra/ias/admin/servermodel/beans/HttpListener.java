/*
 * Wraps one HTTP listener element to check for and delete its single SSL element, always through
 * the context holder that must have been set on this bean beforehand.
 */
package com.meltatra.ias.admin.servermodel.beans;

import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.servermodel.controllers.Controller;

/**
 * Admin view of an HTTP listener and its SSL element.
 */
public class HttpListener extends ServerComponent {

    public HttpListener(String mbeanName, String componentId) {
        super(mbeanName, componentId);
    }

    public Controller getController() {
        return null;
    }

    public boolean isSSLCreated() throws AFException {
        return getContextHolder().isRegistered(getSubComponentName("ssl", null));
    }

    /**
     * Removal goes through the config service's remove operation, and any JMX failure comes back
     * mapped by ContextHolder.
     */
    public void deleteSSL() throws AFException {
        getContextHolder().remove(getSubComponentName("ssl", null));
    }
}
