/*
 * Loads the messages bundle once, when the class is initialized, and turns its entries into public
 * string constants. getString resolves one key against the bundle, while getMessage fills numbered
 * placeholders into a string it is handed. Every constant at the end is computed by getString
 * during class initialization.
 */
package com.ibm.team.rmm.client.common.l10n;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Gives access to the localized messages of the common client components.
 */
public class Messages {
    /**
     * Base name given to ResourceBundle.getBundle; if no bundle of this name is on the class path,
     * getBundle throws MissingResourceException and the class fails to initialize.
     */
    private static final String BUNDLE_NAME = "com.ibm.team.rmm.client.common.l10n.messages"; //$NON-NLS-1$

    /**
     * Static fields initialize in source order, so this must stay above the constants that call
     * getString; placed below them, getString would see null and initialization would fail.
     */
    private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

    private Messages() {

    }

    /**
     * Substitutes into the given string itself, not into a bundle lookup: each "{i}" becomes
     * parameters[i], in order of i, so "Copied {0} of {1}" with ["3","5"] gives "Copied 3 of 5".
     * Placeholders without a parameter stay as they are; a null array or null element throws
     * NullPointerException.
     */
    public static String getMessage(String key, String[] parameters) {
        String msg = key;
        for (int i = 0; i < parameters.length; i++){
            msg = msg.replace("{" + i + "}", parameters[i]);
        }

        return msg;
    }

    /**
     * A missing key yields the key wrapped in exclamation marks instead of an exception, so
     * "RelativeTime.Now" absent returns "!RelativeTime.Now!".
     */
    public static String getString(String key) {
        try {
            return RESOURCE_BUNDLE.getString(key);
        } catch (MissingResourceException e) {
            return '!' + key + '!';
        }
    }

    public static final String RELATIVE_TIME_NOW = getString("RelativeTime.Now"); //$NON-NLS-1$

    public static final String RELATIVE_TIME_MINUTES = getString("RelativeTime.MinutesPlural"); //$NON-NLS-1$

    public static final String RELATIVE_TIME_MINUTE = getString("RelativeTime.MinuteSingular"); //$NON-NLS-1$

    public static final String RELATIVE_TIME_HOURS = getString("RelativeTime.HoursPlural"); //$NON-NLS-1$

    public static final String RELATIVE_TIME_HOUR = getString("RelativeTime.HoursSingular"); //$NON-NLS-1$

    public static final String RELATIVE_TIME_YESTERDAY = getString("RelativeTime.Yesterday"); //$NON-NLS-1$

    public static final String RELATIVE_TIME_DAYS = getString("RelativeTime.Days"); //$NON-NLS-1$

    public static final String RELATIVE_TIME_LAST_WEEK = getString("RelativeTime.LastWeek"); //$NON-NLS-1$

    public static final String RELATIVE_TIME_DEFAULT_DATE_FORMAT = getString("RelativeTime.DefaultDateFormat"); //$NON-NLS-1$
    public static final String JSON_SERIALIZE_EXCEPTION1 = getString("Json.Serialize.Exception1");
    public static final String JSON_SERIALIZE_EXCEPTION2 = getString("Json.Serialize.Exception2");
    public static final String JSON_SERIALIZE_EXCEPTION3 = getString("Json.Serialize.Exception3");
    public static final String JSON_SERIALIZE_EXCEPTION4 = getString("Json.Serialize.Exception4");
    public static final String PARSE_ERROR_14 = getString("PARSE_ERROR_14");
    public static final String PARSE_ERROR_13 = getString("PARSE_ERROR_13");
    public static final String ParseError_BadSubjectValue = getString("ParseError_BadSubjectValue");
    public static final String ParseError_UnknownObjectValue = getString("ParseError_UnknownObjectValue");
    public static final String ParseError_BadUnicodeValue = getString("ParseError_BadUnicodeValue");
    public static final String ParseError_UnexpectedEndOfLine = getString("ParseError_UnexpectedEndOfLine");
    public static final String ParseError_BadBlankNodeId = getString("ParseError_BadBlankNodeId");
    public static final String ParseError_InvalidEscapeSequence = getString("ParseError_InvalidEscapeSequence");
    public static final String ParseError_LiteralDatatypeNotURI = getString("ParseError_LiteralDatatypeNotURI");
    public static final String ParseError_LiteralBadDatatype = getString("ParseError_LiteralBadDatatype");
    public static final String ParseError_LiteralNoQuotes = getString("ParseError_LiteralNoQuotes");
    public static final String ParseError_BadURI = getString("ParseError_BadURI");
    public static final String ParseError_NoLineEnding = getString("ParseError_NoLineEnding");
    public static final String ParseError_NoEndingPeriod = getString("ParseError_NoEndingPeriod");
}
