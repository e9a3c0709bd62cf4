package com.meltatra.ias.util.net;

import java.io.IOException;
import java.net.ServerSocket;

public class NetUtils {

    /**
     * @return true when a server socket can bind the port
     */
    public static boolean isPortFree(int port) {
        // The probe socket closes at once, so the port may be taken again before the caller binds
        // it.
        try (ServerSocket socket = new ServerSocket(port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * @return a port that was free when asked
     */
    public static int getFreePort() {
        // Port 0 lets the system choose. The socket closes on return, so the port is known to be
        // free only at that moment.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
