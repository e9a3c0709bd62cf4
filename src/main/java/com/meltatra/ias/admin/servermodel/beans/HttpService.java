/*
 * Looks up the HTTP listeners and virtual server classes under an HTTP service, returning typed
 * beans that share this service's context holder.
 */
package com.meltatra.ias.admin.servermodel.beans;

import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.servermodel.controllers.Controller;

/**
 * Admin view of the HTTP service of an instance: its listeners and virtual server classes.
 */
public class HttpService extends ServerComponent {

    public HttpService(String mbeanName, String componentId) {
        super(mbeanName, componentId);
    }

    public Controller getController() {
        return null;
    }

    /**
     * getExistingBean checks registration first, so an unknown id throws AFTargetNotFoundException
     * rather than giving a bean for a missing element; the id becomes the bean's toString.
     */
    public HttpListener getHttpListener(String id) throws AFException {
        return (HttpListener) getExistingBean(HttpListener.class,
            getSubComponentName("http-listener", id), id);
    }

    public VirtualServerClass getVirtualServerClass(String id) throws AFException {
        return (VirtualServerClass) getExistingBean(VirtualServerClass.class,
            getSubComponentName("virtual-server-class", id), id);
    }
}
