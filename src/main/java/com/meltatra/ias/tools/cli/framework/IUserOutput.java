package com.meltatra.ias.tools.cli.framework;

/**
 * An output the commands print their text to.
 */
public interface IUserOutput {

    /** Prints the text without a line end. */
    void print(String text);

    /** Prints the text and a line end. */
    void println(String text);
}
