package com.meltatra.ias.tools.cli;

import com.meltatra.ias.admin.util.Debug;
import com.meltatra.ias.tools.cli.framework.CommandException;
import com.meltatra.ias.tools.cli.framework.CommandValidationException;
import com.meltatra.ias.tools.cli.framework.Option;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import javax.management.Attribute;
import javax.management.AttributeList;

/**
 * This is a base class for commands which need to parse other command like
 * syntax
 */

public abstract class BaseOtherCommand extends IasCommand {
	/**
	 * Shorthand notation delimeter
	 */
	protected static final String SHORTHAND_DELIMETER = ":";

	/**
	 * escape character to be used
	 */
	protected static final char ESCAPE_CHAR = '\\';

	/**
	 * "." append with delimter(escape handled)
	 */
	protected static final String APPEND_WITH_DELIMETER = ".";

	/**
	 * string for enclosing
	 */
	protected static final String QUOTE_CHAR = "\"";

	/**
	 * name value delimter
	 */
	protected static final String SET_DELIMETER = "=";

	/**
	 * prefix string for the virtual server class
	 */
	public static final String VIRTUAL_SERVER_CLASS = "defaultclass";

	/**
	 * Returns properties list from the option string This string can be of the
	 * form : a) single attribute value pair name1=value1 b) multiple
	 * attributevalue pairs
	 * name1=value1:name2=value2:name3:value3:name4=value\=4 * c) all above with
	 * values enclosed in double quotes
	 * name1=value1:name2="value2:value3":name3="value4=value5" d) Escaping is
	 * supported values :name="valu\=v" :Arg="dd\"dd
	 * 
	 * @returns the atribute list, never null
	 */
	protected Properties getProperties() throws CommandValidationException {
		Option propertyOption = findOption("property");
		Properties props = new Properties();
		if (propertyOption == null) {
			return props;
		}
		String value = propertyOption.getValue();
		// check if shorthandnotation
		if (isShorthandNotation(value, 0)) {
			getPropertiesFromShorthandNotation(props, value);
		} else {
			// The result is the index of the first unquoted, unescaped "=", or the whole length
			// when there is none, so a bare name without "=" falls through to the length check
			// below.
			int index = getSinglePropertyValueIndex(value);
			if (index == -1) {
				throw new CommandValidationException(
						getLocalizedString("NoValueForProperty"));
			}
			// The name part is taken before any unescaping, so an escape or "=" inside it is
			// refused instead of being silently altered.
			String systemPropertyName = value.substring(0, index);
			// check if name has invalid char
			if (systemPropertyName.indexOf(ESCAPE_CHAR) != -1
					|| systemPropertyName.indexOf(SET_DELIMETER) != -1) {
				throw new CommandValidationException(
						getLocalizedString("InvalidPropertyName"));
			}

			// When no "=" was found the index equals the length and no value can follow, so the
			// name alone is rejected here.
			if (value.length() > index) {
				// get the value
				String systemPropertyValue = removeEscapeChars(value
						.substring(index + 1));
				props.put(systemPropertyName, systemPropertyValue);
			} else {
				throw new CommandValidationException(
						getLocalizedString("InvalidPropertyAttributeSyntax"));
			}

		}
		return props;
	}

	/**
	 * return the first index of = not enclosed in ""
	 * 
	 * @returns the index, the length of the source if none is found, or -1
	 *          if the name is missing or a quote is not closed
	 */
	protected int getSinglePropertyValueIndex(String source) {

		int index = -1;
		for (index = 0; index < source.length(); index++) {

			if (source.charAt(index) == '\"') {
				// Jumps past the quoted run so an "=" inside quotes is never taken as the
				// separator; the loop increment then steps past the closing quote.
				index = source.indexOf('\"', index + 1);
				if (index == -1) {
					// An opening quote without a closing one gives -1, the same result as a
					// missing name.
					return index;
				} else if (source.length() == index) {
					// quote found at the end
					return -1;
				}
			} else if (source.charAt(index) == '='
					&& (index == 0 || source.charAt(index - 1) != ESCAPE_CHAR)) {
				if (index == 0) {
					// no property name
					return -1;
				}
				break;
			}
		}
		// If the loop ends without a break, the index equals the source length, meaning no
		// separator was found.
		return index;

	}

	/**
	 * Gets Properties from a string of the form
	 * name1=value1:name2=value2:name3:value3:name4=value\=4.
	 */
	protected void getPropertiesFromShorthandNotation(Properties ret,
			String source) throws CommandValidationException {
		if (!isShorthandNotation(source, 0)) {
			return;
		}
		int delIndex = 0;
		String propertyString = source;
		String property;

		// Each pass cuts off one "name=value" pair up to the next unquoted, unescaped ":" until no
		// delimiter is left.
		while (propertyString.length() > 0) {
			delIndex = getDelimeterIndex(propertyString, SHORTHAND_DELIMETER, 0);
			if (delIndex != -1) {
				property = propertyString.substring(0, delIndex);
				// A trailing ":" would leave an empty last pair, so it is rejected rather than
				// ignored.
				if (delIndex + 1 >= propertyString.length()) {
					// delimeter was at the end
					throw new CommandValidationException(
							getLocalizedString("InvalidShorthandNotationForProperty"));
				}
				// get the reamining string
				propertyString = propertyString.substring(delIndex + 1);
				// check name value pair syntax
				int propertyDelIndex = property.indexOf(SET_DELIMETER);
				if (propertyDelIndex == -1) {
					throw new CommandValidationException(
							getLocalizedString("InvalidShorthandNotationForProperty"));
				}
				String systemPropertyValue = removeEscapeChars(property
						.substring(propertyDelIndex + 1));
				String systemPropertyName = property.substring(0,
						propertyDelIndex);
				// check if name has invalid char
				if (systemPropertyName.indexOf(ESCAPE_CHAR) != -1
						|| systemPropertyName.indexOf(SET_DELIMETER) != -1) {
					throw new CommandValidationException(
							getLocalizedString("InvalidPropertyName"));
				}
				ret.put(systemPropertyName, systemPropertyValue);
			} else { // last property
				int propertyDelIndex = propertyString.indexOf(SET_DELIMETER);
				if (propertyDelIndex == -1) {
					throw new CommandValidationException(
							getLocalizedString("InvalidShorthandNotationForProperty"));
				}
				String systemPropertyValue = removeEscapeChars(propertyString
						.substring(propertyDelIndex + 1));
				String systemPropertyName = propertyString.substring(0,
						propertyDelIndex);
				// check if name has invalid char
				if (systemPropertyName.indexOf(ESCAPE_CHAR) != -1
						|| systemPropertyName.indexOf(SET_DELIMETER) != -1) {
					throw new CommandValidationException(
							getLocalizedString("InvalidPropertyName"));
				}
				ret.put(systemPropertyName, systemPropertyValue);
				// The final pair has no delimiter after it, so parsing stops here.
				break;
			}
		}
	}

	/**
	 * Removes the unescaped escape characters from the source string; the
	 * character following each of them is kept.
	 */
	protected String removeEscapeChars(String source)
			throws CommandValidationException {
		int index = 0;
		String result = "";

		while (index < source.length()) {
			// Only an escape character that is not itself escaped is found, so "a\\\\b" keeps one
			// backslash: the first is dropped and the second kept as the following character.
			int escapeIndex = getDelimeterIndex(source, String
					.valueOf(ESCAPE_CHAR), index);
			if (escapeIndex == -1) {
				result += source.substring(index);
				break;
			} else {
				result += source.substring(index, escapeIndex);
				// Skipping one past the escape character keeps the escaped character as literal
				// text in the next copy.
				index = escapeIndex + 1;
			}
		}
		return result;
	}

	/**
	 * Checks for the shorhand notation.
	 * 
	 * @return true if string is in shorthandnotation
	 */
	protected boolean isShorthandNotation(String source, int startIndex)
			throws CommandValidationException {
		if (getDelimeterIndex(source, SHORTHAND_DELIMETER, startIndex) == -1) {
			return false;
		}
		return true;

	}

	/**
	 * handles escaping and double quotes
	 * 
	 * @return the index of the delimeter or returns -1 if not found
	 */
	protected int getDelimeterIndex(String source, String delimeter,
			int startIndex) throws CommandValidationException {
		int delIndex = source.indexOf(delimeter, startIndex);

		// Quotes are looked for only from startIndex, so each recursive call starts after the
		// previous quoted run.
		int quoteIndex = source.indexOf(QUOTE_CHAR, startIndex);
		// a quote before the delimeter means the delimeter may be quoted
		if ((quoteIndex != -1) && (delIndex != -1) && (quoteIndex < delIndex)) {
			// look for next one
			int lastQuoteIndex = source.indexOf(QUOTE_CHAR, quoteIndex + 1);
			if (lastQuoteIndex == -1) {
				throw new CommandValidationException(
						getLocalizedString("UnclosedString"));
			} else {
				// A closing quote at the very end leaves nothing to search, so no delimiter is
				// reported.
				if (lastQuoteIndex != source.length() - 1) {
					return getDelimeterIndex(source, delimeter,
							lastQuoteIndex + 1);
				} else {
					// reached end
					return -1;
				}
			}
		}

		// A delimiter at index 0 cannot be escaped, so it is returned as is.
		if (delIndex > 0) {
			// check if escape char
			if (source.charAt(delIndex - 1) == ESCAPE_CHAR) {
				// An escaped delimiter is skipped by searching again from just after it.
				return getDelimeterIndex(source, delimeter, delIndex + 1);
			} else { // not a escaped char
				return delIndex;
			}
		}
		return delIndex;
	}

    /**
     * convenience method to check if the arrtibute has been set successfully
     */
    protected void validateAttributeList(AttributeList al, AttributeList returnedAl) 
        throws CommandException {
            if (returnedAl != null) {
                for (int i=0; i < al.size(); i++) {
                    Attribute at = (Attribute)al.get(i);
                    String value = getAttributeValueByName(returnedAl, at.getName());
                    if (value == null)
                        throw new CommandException(
                        getLocalizedString("CannotSetAttribute"));
                    // Values are compared as strings, so the server must return exactly the value
                    // that was sent.
                    if (!value.equals(at.getValue().toString()))
                        throw new CommandException(
                        getLocalizedString("UnableToSetAttribute", 
                        new Object[] {at.getName(), at.getValue().toString()}));
                }
            } else {
                // A null result from the server means no attribute was confirmed as set.
                throw new CommandException(getLocalizedString("CannotSetAttribute"));
            }
    }
     
    // returns the string representation for value of the Attribute given the 
    // attribute name 
    private String getAttributeValueByName(AttributeList al, String attrName) {
        for (int i=0; i < al.size(); i++) {
            Attribute at = (Attribute)al.get(i);
            if (at.getName().equals(attrName)) 
                return at.getValue().toString();
        }
        return null;
    }
 
    /**
     * checks for profiler option
     */
    protected boolean isProfiler() throws CommandValidationException {
        Option option = findOption("profiler");
        if (option == null)
            return false;
        String isProfilerStr = option.getValue();
        Debug.println("isProfilerStr = " + isProfilerStr);
        if (isProfilerStr == null)
            throw new CommandValidationException(getLocalizedString(
                "InvalidOptionValue") + ": " + option.getName().toLowerCase());
        else if (isProfilerStr.equalsIgnoreCase("true"))
            return true;
        else if (isProfilerStr.equalsIgnoreCase("false"))
            return false;
        
        throw new CommandValidationException(getLocalizedString(
            "InvalidOptionValue") + ": " + option.getName().toLowerCase());
    }

    /**
     * get options value from a delimeter separeted string
     *
     */
    protected String[] getOptionsList(String delimeterSeparetedString) 
        throws CommandValidationException {
            List ll = new LinkedList();
            int index = 0;
            String result = null;
            while (true) {
                int delIndex = getDelimeterIndex(delimeterSeparetedString, SHORTHAND_DELIMETER, index);
                // A delimiter at position 0 is treated as not found, so the rest of the string
                // becomes one item.
                if (delIndex > 0) {
                    result = delimeterSeparetedString.substring(index, delIndex);
                    // Escaped colons are turned back into plain colons in each item; other escapes
                    // are kept.
                    result = result.replaceAll("\\\\:", ":");
                    ll.add(result);
                    index = delIndex+1;
                } else {
                    result = delimeterSeparetedString.substring(index);
                    result = result.replaceAll("\\\\:", ":");
                    ll.add(result);
                    break;
                }
            }
            return (String[])ll.toArray(new String[ll.size()]);
    }

    /**
     * confirm before continue. Returns true if you continue
     */
    protected boolean confirmBeforeContinue(String msg){
        PromptStream ps = new PromptStream(System.in, System.out);
        String line = ps.readln(msg);
        // Only a single "y" or "Y" confirms; anything else, including "yes", declines.
        if (line.equals("y") || line.equals("Y")) {
            return true;
        } else {
            return false;
        }
    }  
    
}
