/*
 * Loads the XML command descriptor from the class path on first use, turning it into option
 * definitions and per-command option lists, and creates command objects by reflection. Both
 * getters go through loadDescriptor, which fills the two static caches once under the class lock.
 * createCommand takes a ValidCommand from that list, sets up the new command and appends defaults
 * for the options left out.
 */
package com.meltatra.ias.tools.cli.framework;

import com.meltatra.ias.admin.util.Debug;

import java.io.InputStream;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Reads the command descriptor from the class path once and creates the
 * commands it describes.
 * <p>
 * The descriptor holds the option definitions
 * (<code>&lt;options&gt;&lt;option name short type default/&gt;</code>) and the
 * commands (<code>&lt;commands&gt;&lt;command name class operands&gt;</code>,
 * each with a <code>&lt;usage&gt;</code> text and an
 * <code>&lt;option ref [default] [required]/&gt;</code> for every option it
 * accepts; a default given there replaces the one of the definition).
 */
public class CommandFactory {

    /**
     * A class loader resource name, so it has no leading slash and is looked up from the class
     * path root.
     */
    private static final String DESCRIPTOR =
        "com/meltatra/ias/tools/cli/CLIProperties.xml";

    /**
     * Null until a load succeeds; commandsList is the flag loadDescriptor checks, so it is
     * assigned last.
     */
    private static ValidCommandsList commandsList = null;
    private static ValidOptionsList optionsList = null;

    public static ValidCommandsList getCommandsList()
        throws CommandNotFoundException {
        loadDescriptor();
        return commandsList;
    }

    public static ValidOptionsList getOptionsList()
        throws CommandNotFoundException {
        loadDescriptor();
        return optionsList;
    }

    /**
     * Creates the command class of the given command with its no-argument
     * constructor and hands it the options and operands. Every option of the
     * command that has a default and was not given is added with its default.
     */
    public static Command createCommand(ValidCommand validCommand,
        Vector options, Vector operands) throws CommandNotFoundException {
        Command command;
        try {
            // Any failure here, such as a missing class, no no-argument constructor or a class
            // that is not a Command, becomes a CommandNotFoundException.
            command = (Command) Class.forName(validCommand.getClassName())
                .getDeclaredConstructor().newInstance();
        } catch (Exception e) {
            Debug.printStackTrace(e);
            throw new CommandNotFoundException(validCommand.getName() + " : "
                + GlobalsManager.getLocalizedString("CommandNotFound"));
        }
        command.setName(validCommand.getName());
        command.setOptions(options);
        command.setOperands(operands);
        command.setValidCommand(validCommand);

        Vector validOptions = validCommand.getOptions();
        for (int i = 0; i < validOptions.size(); i++) {
            ValidOption validOption = (ValidOption) validOptions.get(i);
            // Defaults are appended to the caller's own options vector; for example, an accepted
            // option with default 10 that findOption does not find is added as Option(name, "10"),
            // while options without a default stay absent.
            if ((validOption.getDefaultValue() != null)
                && (command.findOption(validOption.getName()) == null)) {
                options.add(new Option(validOption.getName(),
                    validOption.getDefaultValue()));
            }
        }
        return command;
    }

    private static synchronized void loadDescriptor()
        throws CommandNotFoundException {
        // Both lists are set only after the whole descriptor has been read, so a failed load
        // leaves them null and the next call tries again.
        if (commandsList != null) {
            return;
        }
        ValidOptionsList definitions = new ValidOptionsList();
        ValidCommandsList commands = new ValidCommandsList();
        // A missing resource gives a null stream, which parse rejects; that, any parse error and
        // any NullPointerException from a missing element all end in the catch below.
        try (InputStream in = CommandFactory.class.getClassLoader()
                .getResourceAsStream(DESCRIPTOR)) {
            Document document = DocumentBuilderFactory.newInstance()
                .newDocumentBuilder().parse(in);

            // Only the first options element is read; its option elements are found at any depth.
            Element optionsElement = (Element) document
                .getElementsByTagName("options").item(0);
            NodeList list = optionsElement.getElementsByTagName("option");
            for (int i = 0; i < list.getLength(); i++) {
                Element element = (Element) list.item(i);
                definitions.addValidOption(new ValidOption(
                    element.getAttribute("name"),
                    attributeOrNull(element, "short"),
                    element.getAttribute("type"),
                    attributeOrNull(element, "default")));
            }

            // Command elements are found anywhere in the document; a later command with the same
            // name replaces an earlier one in the map.
            list = document.getElementsByTagName("command");
            for (int i = 0; i < list.getLength(); i++) {
                commands.addValidCommand(
                    readCommand((Element) list.item(i), definitions));
            }
        } catch (Exception e) {
            Debug.printStackTrace(e);
            throw new CommandNotFoundException(DESCRIPTOR + " : " + e);
        }
        optionsList = definitions;
        commandsList = commands;
    }

    private static ValidCommand readCommand(Element element,
        ValidOptionsList definitions) {
        Vector options = new Vector();
        Vector requiredOptions = new Vector();
        NodeList refs = element.getElementsByTagName("option");
        for (int i = 0; i < refs.getLength(); i++) {
            Element ref = (Element) refs.item(i);
            // An unknown ref gives null here, and the next line then throws, which fails the whole
            // load.
            ValidOption definition =
                definitions.getValidOption(ref.getAttribute("ref"));
            String defaultValue = definition.getDefaultValue();
            // hasAttribute is needed because getAttribute returns an empty string for an absent
            // attribute; a definition default of 8080 and a ref default of 9090 give 9090.
            if (ref.hasAttribute("default")) {
                defaultValue = ref.getAttribute("default");
            }
            // Each command gets its own copy of the definition, so the override leaves the shared
            // definition unchanged.
            options.add(new ValidOption(definition.getName(),
                definition.getShortName(), definition.getType(), defaultValue));
            // Only the exact text true marks an option required; an absent attribute reads as an
            // empty string.
            if (ref.getAttribute("required").equals("true")) {
                requiredOptions.add(definition.getName());
            }
        }
        // A command without a usage element makes item(0) null and fails the load.
        String usage = element.getElementsByTagName("usage").item(0)
            .getTextContent().trim();
        return new ValidCommand(element.getAttribute("name"),
            element.getAttribute("class"), element.getAttribute("operands"),
            usage, options, requiredOptions);
    }

    /**
     * Keeps absent short names and defaults null, which getShortOptions and createCommand test
     * for, rather than empty strings.
     */
    private static String attributeOrNull(Element element, String name) {
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }
}
