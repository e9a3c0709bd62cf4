package com.meltatra.ias.tools.cli;

import com.meltatra.ias.tools.cli.framework.CliUtil;

import java.io.InputStream;
import java.io.PrintStream;

/**
 * Prompts for and reads a line of input. It reads byte by byte, so several
 * PromptStreams can share one input stream.
 */
public class PromptStream {

    private InputStream in;
    private PrintStream out;

    public PromptStream(InputStream in, PrintStream out) {
        this.in = in;
        this.out = out;
    }

    /**
     * Prints the prompt and ">" and reads one line.
     *
     * @return the line, or null at the end of the input
     */
    public String readln(String prompt) {
        out.print(prompt + ">");
        // The prompt has no line end, so it is flushed before the blocking read.
        out.flush();
        return CliUtil.readLine(in);
    }
}
