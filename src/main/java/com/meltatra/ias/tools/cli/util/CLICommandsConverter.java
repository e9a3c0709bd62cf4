/*
 * Turns an XML properties file into a second XML file by applying an XSL stylesheet. The
 * constructor must run before cmdConvert, because it resets the shared static directory and
 * separator from the class's own package. cmdConvert then builds every path from them, relative to
 * the working directory. main chains the two calls and prints any failure.
 */
package com.meltatra.ias.tools.cli.util;

import java.io.FileOutputStream;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class CLICommandsConverter {

    private static String UTIL_DIR = "com/meltatra/ias/tools/cli/util";
    private static final String INPUT_FILE = "CLIProperties.xml";
    private static final String OUTPUT_FILE = "CLIProperties_PE.xml";
    private static final String TRANS_FILE = "EEtoPE.xsl";

    private static char SEPARATOR = '/';

    public CLICommandsConverter() throws Exception {

        // This will give you full class name e.g 'com.sun.ias.utils.CreateCommands'
        // The package part becomes the directory, using the platform's file separator
        String className = getClass().getName();
        // With no dot in the name the static defaults stay, so the directory keeps its '/' form.
        int pos = className.lastIndexOf(".");
        if(pos != -1) {
            String path = className.substring(0, pos);
            SEPARATOR = System.getProperty("file.separator").charAt(0);
            UTIL_DIR = path.replace('.', SEPARATOR);
        }
    }

    public void cmdConvert() throws Exception {
        TransformerFactory tFactory = TransformerFactory.newInstance();
        Transformer transformer = tFactory.newTransformer(
            new StreamSource(UTIL_DIR + SEPARATOR + TRANS_FILE));
        // The input and output files sit one directory above the stylesheet, reached through "..".
        try (FileOutputStream out = new FileOutputStream(UTIL_DIR + SEPARATOR + ".." + SEPARATOR + OUTPUT_FILE)) {
            transformer.transform(
                new StreamSource(UTIL_DIR + SEPARATOR + ".." + SEPARATOR + INPUT_FILE),
                new StreamResult(out));
        }
    }

    public static void main(String[] args) {
        CLICommandsConverter utils = null;

        try {
            utils = new CLICommandsConverter();
            utils.cmdConvert();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }
}
