/*
 * Runs the clear-session-store command end to end against a TCP database server started once for
 * the class in a temporary directory, with the schema made by HADBSessionStoreUtil. Each test
 * first refills every session table with one row through fillAndCount, so the tests do not depend
 * on their order. run passes the command line and the confirmation answer to
 * IasAdminMain.invokeCLI and returns everything the command printed, and fillAndCount(false) then
 * counts the rows left.
 */
package com.meltatra.ias.tools.cli;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.InputsAndOutputs;
import com.meltatra.ias.tools.cli.util.sessionstore.HADBSessionStoreUtil;
import com.meltatra.ias.util.net.NetUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ResourceBundle;

import org.h2.tools.Server;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * clear-session-store against an H2 TCP server standing in for the HADB server.
 */
class ClearSessionStoreCommandTest {

    /**
     * The five tables fillAndCount fills under haschema; each expected count of 5 is one row in
     * each table.
     */
    private static final String[] TABLES = { "blobsessions", "sessionheader", "sessionattribute",
        "singlesignon", "statefulsessionbean" };

    private static Server server;
    private static String url;

    @BeforeAll
    static void startStore(@TempDir Path dir) throws Exception {
        // getFreePort only finds a port that is free at that moment; -ifNotExists lets the first
        // connection create the database under the temporary directory.
        server = Server.createTcpServer("-tcpPort", String.valueOf(NetUtils.getFreePort()),
                "-ifNotExists", "-baseDir", dir.toString()).start();
        url = "jdbc:sun:hadb:localhost:" + server.getPort();
        new HADBSessionStoreUtil("u", "p", url).createSessionStore();
    }

    @AfterAll
    static void stopStore() {
        server.stop();
    }

    /** Puts one row into each session table; returns the rows in all of them. */
    private static int fillAndCount(boolean fill) throws Exception {
        int rows = 0;
        try (Connection con = DriverManager.getConnection(url, "u", "p");
             Statement st = con.createStatement()) {
            for (String table : TABLES) {
                if (fill) {
                    // Deleting before inserting keeps the filled count at exactly one row per
                    // table, whatever earlier tests left; sessionattribute also gets an
                    // attributename value.
                    st.executeUpdate("DELETE FROM haschema." + table);
                    st.executeUpdate("INSERT INTO haschema." + table + (table.equals("sessionattribute")
                            ? " (id, attributename) VALUES ('s', 'a')" : " (id) VALUES ('s')"));
                }
                ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM haschema." + table);
                rs.next();
                rows += rs.getInt(1);
            }
        }
        return rows;
    }

    /** Runs clear-session-store with the options, answering the confirmation. */
    private static String run(String options, String answer) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        InputStream in = new ByteArrayInputStream(answer.getBytes());
        InputStream stdin = System.in;
        // The same stream goes to System.in and to InputsAndOutputs, so the answer is read only
        // once whichever one the command uses; finally restores System.in even when the command
        // throws.
        System.setIn(in);
        try {
            IasAdminMain.invokeCLI("clear-session-store " + options,
                    new InputsAndOutputs(in, new PrintStream(out, true), new PrintStream(out, true)));
        } finally {
            System.setIn(stdin);
        }
        return out.toString();
    }

    private static String cleared() {
        return ResourceBundle.getBundle("com.meltatra.ias.tools.cli.LocalStrings").getString("ClearedSessionStore");
    }

    @Test
    void confirmedClearDeletesEveryRow() throws Exception {
        assertEquals(5, fillAndCount(true));
        String out = run("--storeurl " + url + " --storeuser u --storepassword p", "y\n");
        assertTrue(out.contains(cleared()), out);
        assertEquals(0, fillAndCount(false));
    }

    @Test
    void refusalDeletesNothing() throws Exception {
        assertEquals(5, fillAndCount(true));
        // The test expects yes to be refused, while y and Y are accepted elsewhere, so only the
        // single letter confirms.
        String out = run("--storeurl " + url + " --storeuser u --storepassword p", "yes\n");
        assertFalse(out.contains(cleared()), out);
        assertEquals(5, fillAndCount(false));
    }

    @Test
    void optionsFileSuppliesOptionsAndMissingOnesAreRefused(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("store.properties");
        Files.writeString(file, "storeuser=u\nstorepassword=p\nstoreurl=jdbc:sun:hadb:nowhere:1\n");
        assertEquals(5, fillAndCount(true));
        // The file's storeurl names an unreachable host, so the clear succeeds only because the
        // storeurl on the command line wins over the file.
        assertTrue(run("--storeurl " + url + " --optionsfile " + file, "Y\n").contains(cleared()));
        assertEquals(0, fillAndCount(false));

        // With interactive turned off, a missing password is refused instead of being asked for;
        // the missing storeuser case below is refused even without that flag.
        CommandValidationException e = assertThrows(CommandValidationException.class,
                () -> run("--storeurl " + url + " --interactive=false --storeuser u", "y\n"));
        assertTrue(e.getMessage().contains("storepassword"), e.getMessage());
        e = assertThrows(CommandValidationException.class,
                () -> run("--storeurl " + url + " --storepassword p", "y\n"));
        assertTrue(e.getMessage().contains("storeuser"), e.getMessage());
    }

    @Test
    void unreachableDatabaseEndsInItsMessage() {
        // Nothing listens on a port that was just found free, so the connection fails and the
        // driver's message is expected to reach the CommandException.
        String closed = "jdbc:sun:hadb:localhost:" + NetUtils.getFreePort();
        CommandException e = assertThrows(CommandException.class,
                () -> run("--storeurl " + closed + " --storeuser u --storepassword p", "y\n"));
        assertTrue(e.getMessage().contains("Connection is broken"), e.getMessage());
    }
}
