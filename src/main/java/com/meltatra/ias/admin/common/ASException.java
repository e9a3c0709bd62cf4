package com.meltatra.ias.admin.common;

import java.text.MessageFormat;
import java.util.Date;
import java.util.Locale;
import java.util.NoSuchElementException;
import java.util.ResourceBundle;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Extended Admin Service exception class.
* A subclass of Exception, with a Locale based resource
* for formatted exception messages, and
* options for nesting other Exceptions.
*/

public class ASException
    extends Exception
{
     /**
      * Bundle used when no bundle name has been set; it also heads the string from
      * formatForLogging.
      */
     public static final String DEFAULT_BUNDLE =
"com.sun.management.services.common.resources.ExceptionResources";

    /**
     * Name of the resource bundle used to look up message patterns.
     */
    protected              String          bundleName = null;
    protected              ClassLoader     resourceClassLoader = null;
    protected              Vector          subargs = null;
    protected              Exception       subexcept = null;


    /**
     * Constructs an exception message with a message string.
     * <P>
     * @param msgStr a String that specifies the exception message.
     */
    public ASException(
	String msgStr
    ) {
        super(msgStr);
    } /* ASException() */



    /**
     * Constructs an exception message with a message string.
     * <P>
     * @param msgStr a String that specifies the exception message.
     * @param args an array Strings that specifies the arguments of the message.
     */
    public ASException(
	String msgStr,
	String[] args
    ) {
	super(msgStr);
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                addArg(args[i]);
            }
        }
    } /* ASException() */



    /**
     * Constructs an exception message with a message string.
     * <P>
     * @param msgStr a String that specifies the exception message.
     * @param ex the embedded Exception.
     */
    public ASException(
	String msgStr,
	Exception ex
    ) {
	super(msgStr);
	subexcept = ex;
    } /* ASException() */



    /**
     * Constructs an exception message with a message string.
     * <P>
     * @param msgStr a String that specifies the exception message.
     * @param args an array Strings that specifies the arguments of the message.
     * @param ex the embedded Exception.
     */
    public ASException(
	String msgStr,
	String[] args,
	Exception ex
    ) {
	super(msgStr);
        if (args != null) {
            for (int i = 0; i < args.length; i++) {
                addArg(args[i]);
            }
        }
	subexcept = ex;
    } /* ASException() */



    public void addArg(Object arg) {addNextArg(arg);}
    public void addArg(String arg) {addNextArg(arg);}
    public void addArg(Integer arg) {addNextArg(arg);}
    public void addArg(Long arg) {addNextArg(arg);}
    public void addArg(Date arg) {addNextArg(arg);}



    /**
     * Returns the most general error string for this Throwable object.
     * <P>
     * @return the most general error string for this object.
     *         The root (locale-neutral) locale is used.
     */
    public String getMessage() {
        // getMessage formats with the root locale, so the base bundle file is chosen rather than
        // the platform locale.
        return getLocalizedMessage(new Locale("", ""));
    }



    /**
     * Returns the most general error string for this Throwable object.
     * <P>
     * @return the most general error string for this object.
     *         The default locale is used.
     */
    public String getLocalizedMessage() {
        return getLocalizedMessage(Locale.getDefault());
    }



    /**
     * Returns the most general error string for this Throwable object,
     * using the specified Locale.
     * <P>
     * @param locale the Locale to use for message formatting.
     * @return the most general error string for this object,
     *         in the specified Locale.
     */
    public String getLocalizedMessage(Locale locale) {
        // The stored message is treated as a bundle key; if the key or bundle is missing, the key
        // itself is used as the pattern.
        String result = super.getMessage();
        int count = 0;
        if (subargs != null) {
            count = subargs.size();
        }
        Object[] tmpargs = new Object[count];
        for (int i = 0; i < count; i++) {
            tmpargs[i] = subargs.elementAt(i);
        }
        try {
            // Any formatting failure, such as a malformed pattern, leaves the raw key as the
            // message.
            MessageFormat mf = new MessageFormat(getPattern(result, locale));
            result = mf.format(tmpargs);
        } catch (Exception ex) {
        }
        return result;
    }



    /**
     * Returns true if there is an embedded Exception that references
     * the root cause of this exception.
     * <P>
     * @return a boolean indicating the existence of an embedded Exception.
     */
    public boolean isEmbeddedException() {
        return subexcept != null;
    }



    /**
     * Returns the embedded Exception. If there is no Exception,
     * then null is returned.
     * <P>
     * @return the embedded Exception that references the root cause
     * of this Exception.
     */
    public Exception getEmbeddedException() {
        return subexcept;
    }



    /**
     * Returns a short String describing this exception
     * <P>
     * @return a descriptive String
     */
    public String toString() {
	String result = getClass().getName();
	String msg = getLocalizedMessage();
	if (msg != null) {
	    result = result.concat(": ").concat(msg);
	}
        return result;
    } /* toString() */



    /**
     * Prints this exception object to standard error.
     */
    public void printStackTrace() {
        super.printStackTrace();        
        if (subexcept != null) {
            subexcept.printStackTrace();
        } 
    } /* printStackTrace() */


    public String formatForLogging() {
        // The layout is bundle, key, then each argument, joined by "&!$"; parseLogStr reads this
        // back.
        String result = getBundleName().concat("&!$");
        result = result.concat(String.valueOf(super.getMessage()));
        if (subargs != null) {
            for (int i = 0; i < subargs.size(); i++) {
                result = result.concat("&!$");
                Object arg = subargs.elementAt(i);
                // Arguments come back from parseLogStr only as Strings, so Integer, Long or Date
                // values lose their type, and a null argument comes back as "null".
                result = result.concat(String.valueOf(arg));
            }
        }
        return result;
    } /* formatForLogging() */



    public static ASException parseLogStr(String logStr) {
        StringTokenizer tok = null;
        if (logStr != null) {
            // StringTokenizer treats each of '&', '!' and '$' as a separate delimiter and merges
            // runs, so any of these characters inside the key or an argument splits it, and empty
            // fields vanish.
            tok = new StringTokenizer(logStr, "&!$", false);
        }
        if (tok != null) {
            String key = null;
            String bname = null;
            try {
                // At least a bundle name and a message key are needed; fewer tokens give null.
                bname = tok.nextToken();
                key = tok.nextToken();
            } catch (NoSuchElementException nsee) {
                return null;
            }
            ASException result = new ASException(key);
            result.setBundleName(bname);
            while(tok.hasMoreTokens()) {
                try {
                    result.addArg(tok.nextToken());
                } catch (NoSuchElementException nsee) {
                    return result;
                }
            }
            return result;
        } else {
            return null;
        }
    } /* parseLogStr() */



    public void setBundleName(String bname) {
        bundleName = bname;
    }

    public void setResourceClassLoader(ClassLoader cl) {
        resourceClassLoader = cl;
    }

    protected String getBundleName() {
        if (bundleName == null) {
            return DEFAULT_BUNDLE;
        } else {
            return bundleName;
        }
    }

    protected ClassLoader getResourceClassLoader() {
        return resourceClassLoader;
    }


    protected void addNextArg(Object arg) {
        if (subargs == null) {
            subargs = new Vector();
        }
        // At most ten arguments are kept; further ones are silently dropped, matching the pattern
        // placeholders {0} to {9}.
        if (subargs.size() < 10) {
            subargs.addElement(arg);
        }
    }



    protected String getPattern(String key, Locale locale) {
        String result = null;
        ResourceBundle rb = null;
        if (locale == null) {
            locale = Locale.getDefault();
        }
        String bname = getBundleName();
        try {
            // Without a class loader, getBundle uses the caller's own loader, which may not see
            // bundles from other modules.
            if (getResourceClassLoader() == null) {
               rb = ResourceBundle.getBundle(bname, locale);
            } else {
                rb = ResourceBundle.getBundle(bname, locale,
                    getResourceClassLoader());
            }
           result = rb.getString(key);
        } catch (Exception ex) {
            result = key;
        }
        return result;
    }

} /* class ASException */
