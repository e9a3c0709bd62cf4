package com.meltatra.ias.tools.cli.framework;

import java.io.InputStream;
import java.io.PrintStream;

/**
 * The input and the outputs the commands use.
 */
public class InputsAndOutputs {

    private InputStream userInput;
    private IUserOutput userOutput;
    private IUserOutput errorOutput;

    /**
     * Uses System.in, System.out and System.err.
     */
    public InputsAndOutputs() {
        // The console default; tests and embedding callers pass in their own streams.
        this(System.in, System.out, System.err);
    }

    /**
     * Uses the streams an embedding application hands in.
     */
    public InputsAndOutputs(InputStream in, PrintStream out, PrintStream err) {
        userInput = in;
        userOutput = new StreamOutput(out);
        errorOutput = new StreamOutput(err);
    }

    public InputStream getUserInput() {
        return userInput;
    }

    public IUserOutput getUserOutput() {
        return userOutput;
    }

    public IUserOutput getErrorOutput() {
        return errorOutput;
    }

    /**
     * An output on a PrintStream; text without a line end (a prompt) is
     * flushed at once.
     */
    private static class StreamOutput implements IUserOutput {

        private PrintStream stream;

        StreamOutput(PrintStream stream) {
            this.stream = stream;
        }

        public void print(String text) {
            stream.print(text);
            // Flushed so that a prompt shows before the program blocks reading the answer.
            stream.flush();
        }

        public void println(String text) {
            // Not flushed here; when the line appears depends on whether the stream autoflushes.
            stream.println(text);
        }
    }
}
