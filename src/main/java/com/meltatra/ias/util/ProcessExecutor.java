package com.meltatra.ias.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs a command, writes the given input lines to its standard input and
 * waits for it to end.
 */
public class ProcessExecutor {

    private final String[] command;
    private final String[] inputLines;

    public ProcessExecutor(String[] command) {
        this(command, null);
    }

    public ProcessExecutor(String[] command, String[] inputLines) {
        this.command = command;
        this.inputLines = inputLines;
    }

    public void execute() throws ExecException {
        execute(false);
    }

    /**
     * @return the lines of the process's output when retainOutput is true,
     *         else null
     * @throws ExecException with the process's output when it cannot start or
     *         exits non-zero
     */
    public String[] execute(boolean retainOutput) throws ExecException {
        List<String> lines = new ArrayList<>();
        int status;
        try {
            // Standard error is merged into standard output, so one reader drains both and neither
            // pipe fills up and stalls the process.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // The input is closed right after writing, so a process that reads to end of input
            // does not wait forever. With no input lines, it sees end of input at once.
            try (PrintWriter in = new PrintWriter(process.getOutputStream())) {
                if (inputLines != null) {
                    for (int i = 0; i < inputLines.length; i++) {
                        in.println(inputLines[i]);
                    }
                }
            }
            BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
            // Reads until the process closes its output, before waitFor, so the process is never
            // blocked on a full output pipe.
            for (String line = out.readLine(); line != null; line = out.readLine()) {
                lines.add(line);
            }
            status = process.waitFor();
        } catch (IOException e) {
            throw new ExecException(e.getMessage());
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers further up still see the interruption.
            Thread.currentThread().interrupt();
            throw new ExecException(e.getMessage());
        }
        if (status != 0) {
            // The exit status is not in the message; only the output lines are, joined with the
            // platform line separator.
            throw new ExecException(String.join(System.lineSeparator(), lines));
        }
        // The output is always read in full, even when it is not kept.
        return retainOutput ? lines.toArray(new String[0]) : null;
    }
}
