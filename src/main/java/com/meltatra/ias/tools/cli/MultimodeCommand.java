package com.meltatra.ias.tools.cli;

import com.meltatra.ias.tools.cli.framework.Command;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.CliUtil;
import com.meltatra.ias.tools.cli.framework.GlobalsManager;
import com.meltatra.ias.tools.cli.framework.InputsAndOutputs;
import com.meltatra.ias.tools.cli.framework.IUserOutput;

/**
 * Runs commands read line by line from the user input until the end of the
 * input or "exit". A failing command is reported and the next line is read.
 */
public class MultimodeCommand extends IasCommand {

    private static final String PROMPT = "asadmin";
    private static final String EXIT = "exit";

    public void runCommand() throws CommandException, CommandValidationException {
        if (!validateOptions()) {
            return;
        }
        InputsAndOutputs io = GlobalsManager.getInputsAndOutputs();
        while (true) {
            printPrompt(PROMPT);
            String line = CliUtil.readLine(io.getUserInput());
            // The line is trimmed before the comparison, so " exit " ends the loop but "EXIT" does
            // not. A null line means the end of the input.
            if ((line == null) || line.trim().equals(EXIT)) {
                break;
            }
            // an empty line would start another multimode
            if (line.trim().length() == 0) {
                continue;
            }
            IUserOutput out = io.getUserOutput();
            // Each failure is caught so the loop goes on to the next line.
            try {
                IasAdminMain.invokeCLI(line, io);
            } catch (CommandValidationException cve) {
                out.println(cve.getMessage());
                // For a validation failure it also prints the usage of the command that was
                // parsed, if any.
                Command command = IasAdminMain.getCommand();
                if (command != null) {
                    out.println(getLocalizedString("CommandNotExecuted",
                        new Object[] { command.getName() }));
                    out.println(command.getUsage());
                }
            } catch (Exception e) {
                out.println(e.getMessage());
            }
        }
    }
}
