package com.meltatra.ias.tools.cli;

import com.meltatra.ias.tools.cli.framework.GlobalsManager;

/**
 * The globals manager of the admin command line interface.
 */
public class IasAdminGlobalsManager extends GlobalsManager {

    /** the resource bundle of the messages */
    public static final String BUNDLE_NAME =
        "com.meltatra.ias.tools.cli.LocalStrings";

    protected String getBundleName() {
        // The name is a public constant, so IasCommand can read the bundle without a manager
        // instance.
        return BUNDLE_NAME;
    }
}
