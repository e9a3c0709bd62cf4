/*
 * Stand-in for the HADB JDBC driver. It accepts the urls jdbc:sun:hadb:HOST:PORT and hands
 * the connection on to the H2 TCP server at HOST:PORT (database hadb), which stands in for the
 * HADB server.
 */
package com.sun.hadb.jdbc;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;

/**
 * JDBC driver for jdbc:sun:hadb:HOST:PORT urls.
 */
public class Driver implements java.sql.Driver {

    /** url prefix this driver accepts */
    private static final String PREFIX = "jdbc:sun:hadb:";

    static {
        try {
            DriverManager.registerDriver(new Driver());
        } catch (SQLException sqle) {
            throw new ExceptionInInitializerError(sqle);
        }
    }

    /**
     * Connects to the H2 TCP server at the url's HOST:PORT; null for a url of another driver.
     */
    public Connection connect(String url, Properties info) throws SQLException {
        if (!acceptsURL(url)) {
            return null;
        }
        return DriverManager.getConnection("jdbc:h2:tcp://" + url.substring(PREFIX.length()) + "/hadb", info);
    }

    public boolean acceptsURL(String url) {
        return url != null && url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String url, Properties info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
