package com.meltatra.ias.tools.cli.util.sessionstore;

/**
 * Constants used by the HADB session store utilities.
 */

public class HADBSessionStoreConstants {

    /**
     * The class name of the driver to load. This driver must be in the classpath as well.
     */
    public static final String DRIVER = "com.sun.hadb.jdbc.Driver";

    /**
     * The schema name to use within the HADB database.
     */
    public static final String SCHEMA_NAME = "haschema";

    /**
     * Special value used to indicate that you wish to operate on all schemas in
     * the HADB database.
     */
    public static final String ALL_SCHEMAS = "allschemas";

    /**
     * Special value used to indicate that you wish to operate on all users in
     * the HADB database.
     */
    public static final String ALL_USERS = "allusers";

    /**
     * The table name to use for modified session data.
     */
    public static final String MODIFIED_SESSION_TABLENAME = "blobsessions";

    /**
     * The table name for modified combined header/attribute session data.
     */
    public static final String MODIFIED_ATTRIBUTES_HEADER_TABLENAME = "sessionheader";

    /**
     * The table name for modified session attribute data.
     */
    public static final String MODIFIED_ATTRIBUTES_ATTRIBUTE_TABLENAME = "sessionattribute";

    /**
     * The table name for single sign on information.
     */
    public static final String SINGLE_SIGNON_TABLENAME = "singlesignon";

    /**
     * The table name for stateful session bean data.
     */
    public static final String STATEFUL_SESSION_BEAN_TABLENAME = "statefulsessionbean";

    /**
     * The system username.
     */
    public static final String SYSTEM_USER = "system";

    /**
     * The system privilege level.
     */
    public static final String SYSTEM_PRIVILEGE = "128";
}
