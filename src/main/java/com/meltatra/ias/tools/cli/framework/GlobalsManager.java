package com.meltatra.ias.tools.cli.framework;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Holds the globals of the command line interface: the registered globals
 * manager, the input and output streams and the environment. The registered
 * manager names the resource bundle of the messages.
 */
public abstract class GlobalsManager {

    /**
     * Static, so one manager and one set of streams serve the whole JVM; setting them again
     * replaces them.
     */
    private static GlobalsManager instance = null;
    private static InputsAndOutputs inputsAndOutputs = null;

    private CommandEnvironment globalsEnv = null;

    public static GlobalsManager getInstance() {
        return instance;
    }

    public static void setInstance(GlobalsManager manager) {
        instance = manager;
    }

    public static InputsAndOutputs getInputsAndOutputs() {
        return inputsAndOutputs;
    }

    public static void setInputsAndOutputs(InputsAndOutputs ioObj) {
        inputsAndOutputs = ioObj;
    }

    public void setGlobalsEnv(CommandEnvironment env) {
        globalsEnv = env;
    }

    /**
     * Returns the name of the resource bundle that holds the messages.
     */
    protected abstract String getBundleName();

    /**
     * Returns the message of the given key from the bundle of the registered
     * manager.
     *
     * @exception LocalizationException when no manager is registered, or the
     *            bundle or the key is missing
     */
    public static String getLocalizedString(String key) {
        return getLocalizedString(key, null);
    }

    /**
     * Returns the message of the given key with the arguments filled in.
     */
    public static String getLocalizedString(String key, Object[] args) {
        // Checked first, so a lookup before setInstance throws LocalizationException instead of
        // NullPointerException.
        if (instance == null) {
            throw new LocalizationException("No globals manager is registered");
        }
        return getString(instance.getBundleName(), key, args);
    }

    /**
     * Returns the message of the given key from the named bundle; when args
     * are given they are filled in with MessageFormat.
     *
     * @exception LocalizationException when the bundle or the key is missing
     */
    public static String getString(String bundleName, String key, Object[] args) {
        String text;
        try {
            // Uses the default locale; ResourceBundle caches a bundle once it is loaded.
            text = ResourceBundle.getBundle(bundleName).getString(key);
        } catch (MissingResourceException e) {
            throw new LocalizationException("Cannot find the message " + key
                + " in " + bundleName);
        }
        // Without args the text comes back as stored, quotes and braces included. With args
        // MessageFormat applies, so a literal single quote must be doubled in the bundle. Example:
        // "File {0} not found." with {"a.txt"} gives "File a.txt not found.".
        return (args == null) ? text : MessageFormat.format(text, args);
    }
}
