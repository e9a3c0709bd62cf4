package com.meltatra.ias.tools.cli;

import java.util.Locale;

/**
 * Helps to retrieve the help XML files for asadmin, preferring the files of
 * the default locale's language.
 */
public class CLIHelpFileFinder {

	/** Holds the locale info */
	private static Locale locale = null;

	private static final String LOCALE_SEPARATOR = "_";

	/** do not create an object of this class */
	protected CLIHelpFileFinder() {
	}

	/* exposed API */

	/**
	 * Return help file name as CLASSPATH_WRT_CLIHELPFILFINDER + help file name
	 * for the given command, using the default locale.
	 */
	public static String getCommandHelpFile(String cmdName) {
		return CLIHelpFileFinder.getFileNameFromLocale(cmdName, Locale.getDefault());
	}

	/*
	 * Returns help file name after checking for the existence
	 * 
	 * Help files looked in help/<language>/ else in help/
	 */
	private static String getFileNameFromLocale(String helpfile, Locale l) {
		String classPathWrtCLIHelpFileFinder = "com/meltatra/ias/tools/cli/";

		// The language code alone picks the folder, so the country and variant of the locale are
		// ignored.
		String helpf = "help/" + l.getLanguage() + "/";
		String localefile = helpf.concat(helpfile + ".xml");
		String finalFile = null;

		if (CLIHelpFileFinder.exists(localefile)) {
			finalFile = classPathWrtCLIHelpFileFinder.concat(localefile);
		} else {
			helpf = "help/";
			localefile = helpf.concat(helpfile + ".xml");
			finalFile = classPathWrtCLIHelpFileFinder.concat(localefile);
		}

		return finalFile;
	}

	private static boolean exists(String helpFile) {
		// checks in this classloader
		if (CLIHelpFileFinder.class.getResource(helpFile) == null)
			return false;
		return true;
	}

	public static void main(String arg[]) {

		System.out.println("Default locale = " + Locale.getDefault());
		System.out
				.println("Current Lang = " + Locale.getDefault().getLanguage());
		System.out.println(CLIHelpFileFinder.getCommandHelpFile("list-domains"));
		System.out.println(CLIHelpFileFinder
				.getCommandHelpFile("create-domains"));
	}

}
