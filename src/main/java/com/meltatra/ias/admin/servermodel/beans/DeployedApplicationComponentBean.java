package com.meltatra.ias.admin.servermodel.beans;

import com.meltatra.ias.admin.common.exception.AFException;
import com.meltatra.ias.admin.servermodel.controllers.Controller;

import javax.management.ObjectName;

/**
 * Admin view of a deployed application and the modules it holds.
 */
public class DeployedApplicationComponentBean extends ServerComponent {

    public DeployedApplicationComponentBean(String mbeanName, String componentId) {
        super(mbeanName, componentId);
    }

    /**
     * No controller exists for this component, so callers always receive null.
     */
    public Controller getController() {
        return null;
    }

    /**
     * @return the web module NAME of this application, or null when it holds none of that name
     */
    public DeployedWebModuleComponentBean getWebModule(String name) throws AFException {
        // Built with new rather than getBean, as this module class takes a third argument; false
        // because the module is part of this application.
        ObjectName moduleName = getSubComponentName("web-module", name);
        // A missing module gives null here, not the AFTargetNotFoundException of getExistingBean.
        if (!getContextHolder().isRegistered(moduleName)) {
            return null;
        }
        DeployedWebModuleComponentBean module =
            new DeployedWebModuleComponentBean(moduleName.toString(), name, false);
        module.setContextHolder(getContextHolder());
        return module;
    }

    /**
     * @return the EJB module NAME of this application, or null when it holds none of that name
     */
    public DeployedEJBModuleComponentBean getEJBModule(String name) throws AFException {
        ObjectName moduleName = getSubComponentName("ejb-module", name);
        if (!getContextHolder().isRegistered(moduleName)) {
            return null;
        }
        // getBean gives the module this application's context.
        return (DeployedEJBModuleComponentBean) getBean(DeployedEJBModuleComponentBean.class,
            moduleName, name);
    }
}
