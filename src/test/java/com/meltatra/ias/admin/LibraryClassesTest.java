/*
 * Checks that ASConfiguration layers a config file over a defaults file named by system
 * properties, that ASException formats its message from a bundle and survives a round trip through
 * its log string, and that the cluster setup bundle keys its messages by their English text.
 */
package com.meltatra.ias.admin;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.meltatra.ias.admin.common.ASConfiguration;
import com.meltatra.ias.admin.common.ASException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ResourceBundle;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The library classes ASConfiguration, ASException and ClsetupMessages.
 */
class LibraryClassesTest {

    @Test
    void configurationOverlaysItsFiles(@TempDir Path dir) throws Exception {
        Path defaults = Files.writeString(dir.resolve("default"), "a=1\nb=2\nsrv.1=x\nsrv.2=y\nsrv.4=z\n");
        Path config = Files.writeString(dir.resolve("config"), "a=3\n");
        // These properties stay set for the rest of the JVM run; the lookups below expect
        // ASConfiguration to read the files they name.
        System.setProperty("s1asaudit.default.file", defaults.toString());
        System.setProperty("s1asaudit.config.file", config.toString());
        // The key a is in both files and the config value 3 wins over the default 1; b exists only
        // in the defaults.
        assertEquals("3", ASConfiguration.getProperty("a"));
        assertEquals("2", ASConfiguration.getProperty("b"));
        // the list ends at the first missing number
        assertArrayEquals(new String[] { "x", "y" }, ASConfiguration.getPropertyList("srv."));
    }

    @Test
    void exceptionFormatsFromItsBundleAndParsesBack() {
        ASException e = new ASException("FileNotFound", new String[] { "a.txt" });
        e.setBundleName("com.meltatra.ias.tools.cli.LocalStrings");
        assertEquals("File a.txt not found.", e.getMessage());
        // The log string is the bundle, key and arguments joined by &!$, and parseLogStr rebuilds
        // an exception with the same message; a null argument is written as null.
        assertEquals("com.meltatra.ias.tools.cli.LocalStrings&!$FileNotFound&!$a.txt", e.formatForLogging());
        assertEquals(e.getMessage(), ASException.parseLogStr(e.formatForLogging()).getMessage());
        assertTrue(new ASException("FileNotFound", new String[] { null }).formatForLogging()
            .endsWith("&!$FileNotFound&!$null"));
    }

    @Test
    void clsetupMessagesFillInTheInstance() {
        String key = "Configuring persistent type to session in instance $1";
        ResourceBundle messages = ResourceBundle.getBundle("com.meltatra.ias.admin.clusterutil.ClsetupMessages");
        // The $1 placeholder is filled by plain string replacement, not by MessageFormat.
        assertEquals("Configuring persistent type to session in instance i1",
            messages.getString(key).replace("$1", "i1"));
    }
}
