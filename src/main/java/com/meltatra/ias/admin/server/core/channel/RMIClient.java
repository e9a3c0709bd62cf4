package com.meltatra.ias.admin.server.core.channel;

import com.meltatra.ias.admin.util.Debug;

import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Client side of the RemoteAdminChannel: reads the channel stub and the seed a
 * server instance wrote to its config directory and asks the instance for its
 * status.
 */
public class RMIClient
{
    /** Status code of a running instance. */
    public static final int INSTANCE_RUNNING = 0;

    /** Status code of an instance that is not running or cannot be reached. */
    public static final int INSTANCE_NOT_RUNNING = 1;

    private final boolean logFailures;
    private final String stubFile;
    private final String seedFile;

    /**
     * @param logFailures when true, the reason a status call fails goes to the
     *            debug output
     * @param stubFile path of the file holding the serialized channel stub
     * @param seedFile path of the file holding the instance's seed
     */
    public RMIClient(boolean logFailures, String stubFile, String seedFile)
    {
        this.logFailures = logFailures;
        this.stubFile = stubFile;
        this.seedFile = seedFile;
    }

    /**
     * Asks the instance for its status.
     *
     * @return INSTANCE_RUNNING (0) when the instance answers that it runs,
     *         INSTANCE_NOT_RUNNING when a file is missing or the call fails
     */
    public int getInstanceStatusCode()
    {
        try {
            RemoteAdminChannel channel;
            // A missing or unreadable stub file, or a class that cannot be loaded, falls into the
            // catch below and reports not running.
            try (ObjectInputStream in =
                    new ObjectInputStream(new FileInputStream(stubFile))) {
                channel = (RemoteAdminChannel) in.readObject();
            }
            // Trimmed so a trailing newline in the file is not sent as part of the seed. The bytes
            // are decoded with the platform charset.
            String seed = new String(Files.readAllBytes(Paths.get(seedFile))).trim();
            // Whatever code the instance returns is passed through unchanged.
            return channel.getInstanceStatusCode(seed);
        } catch (Exception e) {
            if (logFailures) {
                Debug.println("instance status not available: " + e);
            }
            return INSTANCE_NOT_RUNNING;
        }
    }
}
