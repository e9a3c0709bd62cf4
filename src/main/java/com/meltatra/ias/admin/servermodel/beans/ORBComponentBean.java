package com.meltatra.ias.admin.servermodel.beans;

import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.servermodel.controllers.Controller;

/**
 * Admin view of the ORB of an instance: its IIOP listeners and the SSL element of its IIOP
 * service.
 */
public class ORBComponentBean extends ServerComponent {

    public ORBComponentBean(String mbeanName, String componentId) {
        super(mbeanName, componentId);
    }

    /**
     * No controller exists for this component, so callers always receive null.
     */
    public Controller getController() {
        return null;
    }

    /**
     * Creates the IIOP listener NAME on ADDRESS; an existing listener is an error.
     */
    public void addIiopListener(String name, String address) throws AFException {
        // The address is the only attribute set; an existing listener NAME gives AFException
        // "Already exists".
        getContextHolder().create(getSubComponentName("iiop-listener", name), "address", address);
    }

    public IiopListener getIiopListener(String name) throws AFException {
        return (IiopListener) getExistingBean(IiopListener.class,
            getSubComponentName("iiop-listener", name), name);
    }

    public boolean isSSLCreated() throws AFException {
        // The IIOP service's SSL is its own element type, distinct from a listener's "ssl".
        return getContextHolder().isRegistered(getSubComponentName("iiop-service-ssl", null));
    }

    public void deleteSSL() throws AFException {
        getContextHolder().remove(getSubComponentName("iiop-service-ssl", null));
    }
}
