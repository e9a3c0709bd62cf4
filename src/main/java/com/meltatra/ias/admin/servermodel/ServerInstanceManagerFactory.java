package com.meltatra.ias.admin.servermodel;

import com.meltatra.ias.admin.util.Assert;
import com.meltatra.ias.admin.util.HostAndPort;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out ServerInstanceManager objects: one for the local instance, plus one cached per remote
 * host and port that later calls reuse.
 */
public class ServerInstanceManagerFactory
{
    // the singleton factory instance
    private static ServerInstanceManagerFactory factoryInstance =
        new ServerInstanceManagerFactory();

    // the singleton local server instance manager
    private static ServerInstanceManager localServerInstanceManager = null;

    // map from the host and port of a server instance to its
    // server instance manager
    private Map simRepository = new HashMap(5);

    private ServerInstanceManagerFactory()
    {
    }

    /**
     * Returns the instance created eagerly at class load, so no locking is needed here.
     */
    public static ServerInstanceManagerFactory getFactory()
    {
        return factoryInstance;
    }

    /**
     * Get the ServerInstanceManager of the Application Server Instance running
     * locally where this code is executed.
     */
    public ServerInstanceManager getServerInstanceManager()
    {
        // Locks on the class, not on this, because it guards the static local manager. Remote
        // lookups use a separate instance lock.
        synchronized(ServerInstanceManagerFactory.class) {
            if (localServerInstanceManager == null)
            {
                localServerInstanceManager = new ServerInstanceManager();
            }
        }
        return localServerInstanceManager;
    }

    /**
     * @param hostAndPort the host and port of the remote Application Server Instance
     */
    public ServerInstanceManager getServerInstanceManager(
        HostAndPort hostAndPort)
    {
        ServerInstanceManager serverInstanceManager = null;

        synchronized (this)
        {
            // Lookup relies on HostAndPort equals and hashCode. The get and put share one lock, so
            // each key gets a single manager.
            serverInstanceManager = (ServerInstanceManager)simRepository.get(hostAndPort);
            // if none is cached yet, create one and store it under a copy of the key
            if (serverInstanceManager == null)
            {
                serverInstanceManager = new ServerInstanceManager(hostAndPort);
                HostAndPort iKey = new HostAndPort(hostAndPort);
                simRepository.put(iKey, serverInstanceManager);
            }
        }

        return serverInstanceManager;
    }



    /**
     * @param hostAndPort the host and port of the remote Application Server instance
     * @param user the admin user name associated with the HostAndPort
     * @param password the admin password associated with the HostAndPort
     */
    public ServerInstanceManager getServerInstanceManager(
        HostAndPort hostAndPort,
        String user,
        String password)
    {
        // Credentials go on the shared cached manager, so every caller for the same host and port
        // sees the last user and password set.
        ServerInstanceManager serverInstanceManager = getServerInstanceManager(hostAndPort);

        Assert.assertit(
            serverInstanceManager != null,
            SOMConstants.NULL_VALUE_RETURNED);

        // Set the user and password on the server instance manager.
        serverInstanceManager.setAuthenticationContext(user, password);

        return serverInstanceManager;
    }
}
