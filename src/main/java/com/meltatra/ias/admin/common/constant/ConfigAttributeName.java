package com.meltatra.ias.admin.common.constant;

/**
 * Groups of configuration attribute names; the commands implement these interfaces to mark the
 * attributes they set, and read no member of them.
 */
public interface ConfigAttributeName {

    /** attributes of session persistence */
    interface SessionPersistence {
    }

    /** attributes of the session manager */
    interface SessionManager {
    }
}
