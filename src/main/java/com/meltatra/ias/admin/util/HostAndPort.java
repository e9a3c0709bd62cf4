/*
 * Immutable host and port pair whose equals and hashCode use both fields and accept a null host.
 */
package com.meltatra.ias.admin.util;

/**
 * A host name and a port, usable as a map key.
 */
public class HostAndPort {

    private final String host;
    private final int port;

    public HostAndPort(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public HostAndPort(HostAndPort other) {
        this(other.host, other.port);
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public boolean equals(Object o) {
        if (!(o instanceof HostAndPort)) {
            return false;
        }
        HostAndPort other = (HostAndPort) o;
        return port == other.port
            && (host == null ? other.host == null : host.equals(other.host));
    }

    public int hashCode() {
        // A null host hashes as 0, so null with port 80 gives 80, and "a" (hash 97) with port 80
        // gives 97*31+80 = 3087.
        return (host == null ? 0 : host.hashCode()) * 31 + port;
    }
}
