package com.meltatra.ias.admin.server.core.channel;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The channel a running server instance exports over RMI. Its serialized stub
 * lies in the instance's config directory while the instance runs, so local
 * admin tools can ask the instance whether it is up.
 */
public interface RemoteAdminChannel extends Remote
{
    /**
     * Returns the status code of the instance.
     *
     * @param seed the seed the instance wrote next to the stub file
     * @return 0 when the instance is running
     */
    int getInstanceStatusCode(String seed) throws RemoteException;
}
