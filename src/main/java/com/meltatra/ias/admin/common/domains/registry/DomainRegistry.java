package com.meltatra.ias.admin.common.domains.registry;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * The domains of this installation: the properties file domains.properties
 * (domain name = domain root directory) in the directory named by the system
 * property com.sun.aas.configRoot. A missing file is an empty registry.
 */
public class DomainRegistry {

    private static final String CONFIG_ROOT_PROPERTY = "com.sun.aas.configRoot";
    private static final String REGISTRY_FILE_NAME = "domains.properties";

    private final File file;
    private final Properties domains = new Properties();

    private DomainRegistry(File file) throws DomainRegistryException {
        this.file = file;
        // A missing file leaves the registry empty; the first registerDomain creates it.
        if (file.exists()) {
            try (InputStream in = new FileInputStream(file)) {
                domains.load(in);
            } catch (IOException e) {
                throw new DomainRegistryException("Cannot read the domain registry "
                        + file + ": " + e.getMessage());
            }
        }
    }

    /**
     * @return the registry read from the directory named by com.sun.aas.configRoot
     */
    public static DomainRegistry newInstance() throws DomainRegistryException {
        String configRoot = System.getProperty(CONFIG_ROOT_PROPERTY);
        if (configRoot == null) {
            // There is no default location, so an unset property is an error and not an empty
            // registry.
            throw new DomainRegistryException("The system property "
                    + CONFIG_ROOT_PROPERTY + " is not set");
        }
        return new DomainRegistry(new File(configRoot, REGISTRY_FILE_NAME));
    }

    /**
     * @return the domain of that name, or null when none is registered
     */
    public DomainEntry getDomain(String name) {
        String root = domains.getProperty(name);
        return (root == null) ? null : new DomainEntry(name, new File(root));
    }

    public int size() {
        return domains.size();
    }

    /**
     * @return the DomainEntry of every domain, ordered by name
     */
    public Iterator iterator() {
        List entries = new ArrayList();
        // Copy into a TreeMap to get name order, since Properties keeps no order of its own.
        for (Map.Entry e : new TreeMap<Object, Object>(domains).entrySet()) {
            entries.add(new DomainEntry((String) e.getKey(), new File((String) e.getValue())));
        }
        return entries.iterator();
    }

    /**
     * Adds the domain and writes the registry file.
     */
    public void registerDomain(DomainEntry entry) throws DomainRegistryException {
        // The absolute path is stored so later readers don't depend on the working directory.
        // Registering an existing name replaces its root.
        domains.setProperty(entry.getName(), entry.getRoot().getAbsolutePath());
        // The whole file is rewritten each time. If the write fails, the new entry stays in memory
        // anyway.
        try (OutputStream out = new FileOutputStream(file)) {
            domains.store(out, "Registered domains: name = domain root");
        } catch (IOException e) {
            throw new DomainRegistryException("Cannot write the domain registry "
                    + file + ": " + e.getMessage());
        }
    }
}
