package com.meltatra.ias.tools.cli.util.sessionstore;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Session store utility for an HADB database: creates the session store
 * schema with its tables, and clears them.
 */

public class HADBSessionStoreUtil extends SessionStoreUtil {

    /**
     * The session store tables with their column definitions.
     */
    private static final String[][] TABLES = {
        { HADBSessionStoreConstants.MODIFIED_SESSION_TABLENAME,
          "id VARCHAR(100) PRIMARY KEY, appid VARCHAR(100), lastaccess BIGINT, maxinactive INT, sessdata VARBINARY" },
        { HADBSessionStoreConstants.MODIFIED_ATTRIBUTES_HEADER_TABLENAME,
          "id VARCHAR(100) PRIMARY KEY, appid VARCHAR(100), lastaccess BIGINT, maxinactive INT" },
        { HADBSessionStoreConstants.MODIFIED_ATTRIBUTES_ATTRIBUTE_TABLENAME,
          "id VARCHAR(100), attributename VARCHAR(100), attributedata VARBINARY, PRIMARY KEY (id, attributename)" },
        { HADBSessionStoreConstants.SINGLE_SIGNON_TABLENAME,
          "id VARCHAR(100) PRIMARY KEY, username VARCHAR(100), authtype VARCHAR(20), lastaccess BIGINT" },
        { HADBSessionStoreConstants.STATEFUL_SESSION_BEAN_TABLENAME,
          "id VARCHAR(100) PRIMARY KEY, containerid VARCHAR(100), lastaccess BIGINT, beandata VARBINARY" } };

    /** database user */
    private String user;

    /** database password */
    private String password;

    /** database url */
    private String url;

    /**
     * Creates the utility for the store at the given url.
     */
    public HADBSessionStoreUtil(String user, String password, String url) {
        this.user = user;
        this.password = password;
        this.url = url;
    }

    /**
     * Creates the schema and the session store tables.
     */
    public void createSessionStore() throws SessionStoreException {
        // One more slot than there are tables, because the schema is created first and every table
        // is created inside it. Five tables give six statements.
        String[] sql = new String[TABLES.length + 1];
        sql[0] = "CREATE SCHEMA " + HADBSessionStoreConstants.SCHEMA_NAME;
        for (int i = 0; i < TABLES.length; i++) {
            // Each statement is CREATE TABLE schema.table (columns), built from one row of TABLES.
            sql[i + 1] = "CREATE TABLE " + HADBSessionStoreConstants.SCHEMA_NAME + "."
                    + TABLES[i][0] + " (" + TABLES[i][1] + ")";
        }
        execute(sql);
    }

    /**
     * Deletes every row of the session store tables.
     */
    public void clearSessionStore() throws SessionStoreException {
        // Deletes rows only. The schema and tables stay, so the store can be filled again without
        // being created.
        String[] sql = new String[TABLES.length];
        for (int i = 0; i < TABLES.length; i++) {
            sql[i] = "DELETE FROM " + HADBSessionStoreConstants.SCHEMA_NAME + "." + TABLES[i][0];
        }
        execute(sql);
    }

    /**
     * Runs the statements in one transaction; a database error becomes a
     * SessionStoreException carrying the database's message.
     */
    private void execute(String[] sql) throws SessionStoreException {
        try {
            // Loads the driver class so DriverManager can find it. A missing driver is reported by
            // its toString, which carries the class name.
            Class.forName(HADBSessionStoreConstants.DRIVER);
        } catch (ClassNotFoundException cnfe) {
            throw new SessionStoreException(cnfe.toString());
        }
        // Statement and connection close in reverse order, on failure as well.
        try (Connection con = DriverManager.getConnection(url, user, password);
             Statement st = con.createStatement()) {
            // Autocommit is off so the statements commit together. An SQLException skips the
            // commit.
            con.setAutoCommit(false);
            for (int i = 0; i < sql.length; i++) {
                st.executeUpdate(sql[i]);
            }
            con.commit();
        } catch (SQLException sqle) {
            // Only the database's message is kept, so the user sees it as it is; the SQLException
            // is not chained.
            throw new SessionStoreException(sqle.getMessage());
        }
    }
}
