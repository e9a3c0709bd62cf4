/*
 * Serializable server component whose constructor passes an MBean name and component id to
 * ServerComponent; getController returns null.
 */
package com.meltatra.ias.admin.servermodel.beans;

import com.meltatra.ias.admin.servermodel.controllers.Controller;

import java.io.Serializable;

public class IiopEndpoint
    extends ServerComponent
    implements Serializable
{
    public IiopEndpoint(String mbeanName, String componentId)
    {
        super(mbeanName, componentId);

    }

    public Controller getController()
    {
        return null;
    }


}
