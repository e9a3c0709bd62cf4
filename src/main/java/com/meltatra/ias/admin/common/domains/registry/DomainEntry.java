package com.meltatra.ias.admin.common.domains.registry;

import java.io.File;

/**
 * One registered domain: its name and its root directory.
 */
public class DomainEntry {

    private final String name;
    private final File root;

    public DomainEntry(String name, File root) {
        this.name = name;
        this.root = root;
    }

    public String getName() {
        return name;
    }

    /**
     * @return the domain directory
     */
    public File getRoot() {
        return root;
    }

    /**
     * @return the directory that holds the domain directory
     */
    public String getPath() {
        // Resolve the root first: a relative root such as "d1" has no parent of its own, and
        // getParent would return null.
        return root.getAbsoluteFile().getParent();
    }
}
