package com.meltatra.ias.admin.servermodel.beans;

import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.servermodel.controllers.Controller;
import com.meltatra.ias.admin.servermodel.util.ServerModelIterator;

/**
 * Admin view of a deployed web module and its servlets.
 */
public class DeployedWebModuleComponentBean extends ServerComponent {

    /**
     * @param standAlone whether the module was deployed by itself rather than inside an
     *        application; its MBean name already tells (it carries the application as a key)
     */
    public DeployedWebModuleComponentBean(String mbeanName, String componentId,
        boolean standAlone) {
        // With three arguments this class cannot be made by getBean; it is built with new.
        super(mbeanName, componentId);
    }

    /**
     * No controller exists for this component, so callers always receive null.
     */
    public Controller getController() {
        return null;
    }

    /**
     * @return the DeployedServletComponentBeans of this module, sorted by name
     */
    public ServerModelIterator getServlets() throws AFException {
        // "*" matches every servlet below this module; each servlet's id is its "name" key.
        return getBeans(DeployedServletComponentBean.class, getSubComponentName("servlet", "*"));
    }
}
