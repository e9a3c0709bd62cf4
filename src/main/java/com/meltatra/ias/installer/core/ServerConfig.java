package com.meltatra.ias.installer.core;

/**
 * The settings of a domain or server instance that installConfig creates.
 */
public class ServerConfig {

    /** Directory of the domain registry */
    public String configRoot;
    /** Installation directory */
    public String serverRoot;
    /** Host name of this machine */
    public String serverName;
    /** Name of the server instance */
    public String serverID;
    /** Operating system user that runs the server */
    public String serverUser;
    /**
     * This is the registry key; createDomain refuses a name that is already registered.
     */
    public String domainName;
    /** Domain directory */
    public String domainRoot;
    /** Port of the instance (the admin port for a domain) */
    public int serverPort;
    /** Admin user and password of a domain */
    public String adminName;
    /**
     * It is written only into the admin-server's server.xml and is left out of toString.
     */
    public String adminPasswd;
    /**
     * Created with the domain; it becomes the virtual server's docroot.
     */
    public String docRoot;
    /** Java home whose bin/java runs the server */
    public String javaHome;
    /**
     * These four become attributes of jms-service and orb-listener-1.
     */
    public int jmsPort;
    public int orbListenerPort;
    public String imqBin;
    public String imqLib;

    /**
     * Every setting but the password.
     */
    public String toString() {
        // Leaving out the password lets this text go to debug output and logs.
        return "ServerConfig[configRoot=" + configRoot + ", serverRoot=" + serverRoot
                + ", serverName=" + serverName + ", serverID=" + serverID
                + ", serverUser=" + serverUser + ", domainName=" + domainName
                + ", domainRoot=" + domainRoot + ", serverPort=" + serverPort
                + ", adminName=" + adminName + ", docRoot=" + docRoot
                + ", javaHome=" + javaHome + ", jmsPort=" + jmsPort
                + ", orbListenerPort=" + orbListenerPort + ", imqBin=" + imqBin
                + ", imqLib=" + imqLib + "]";
    }
}
