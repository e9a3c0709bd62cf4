package com.meltatra.ias.tools.cli.util.sessionstore;

/**
 * Abstract base class for utility classes that perform various operations
 * on session stores.
 */

public abstract class SessionStoreUtil {

    /**
     * Creates a session store.
     */
    public abstract void createSessionStore() throws SessionStoreException;

    /**
     * Clear (delete all records) the session store.
     */
    public abstract void clearSessionStore() throws SessionStoreException;
}
