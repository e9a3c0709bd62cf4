package com.meltatra.ias.tools.cli.framework;

import java.io.ByteArrayOutputStream;
import java.io.Console;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads passwords and lines from the user.
 */
public class CliUtil {

    /**
     * Reads a password without echo from the console. Without a console (the
     * input is not a terminal) it reads a line from System.in.
     *
     * @return the password (empty for an empty line), or null at the end of
     *         the input
     */
    public String getPassword() {
        Console console = System.console();
        if (console != null) {
            char[] chars = console.readPassword();
            // readPassword gives null at the end of the input.
            return (chars == null) ? null : new String(chars);
        }
        return readLine(System.in);
    }

    /**
     * Reads one line byte by byte, so that nothing after the line is taken
     * from the stream (several readers share System.in).
     *
     * @return the line without its line end, or null at the end of the input
     */
    public static String readLine(InputStream in) {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c = -1;
        try {
            // Every \r is dropped, so CRLF input gives the same line as LF input.
            while (((c = in.read()) != -1) && (c != '\n')) {
                if (c != '\r') {
                    line.write(c);
                }
            }
        } catch (IOException e) {
            // A read error is treated like the end of the input: the bytes read so far are kept.
            c = -1;
        }
        // An empty line still ends on '\n' and returns "". A last line without a line end is
        // returned too.
        if ((c == -1) && (line.size() == 0)) {
            return null;
        }
        // Bytes are decoded with the platform's default charset.
        return line.toString();
    }
}
