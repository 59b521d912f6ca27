package com.ibm.es.nuvo.common;

import com.ibm.es.nuvo.cache.CacheException;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.LogRecord;

/**
 * A message of the search engine: a message key such as "G0020E.EXTERNAL_ERROR_MESSAGE" and the
 * arguments that fill its text. The text is looked up in the engine's message bundle for a locale
 * only when it is formatted, so a message can be built, copied, logged and parsed back without
 * one. The part of the key before the first '.' is the display key shown with the text.
 */
public class Message implements Serializable {

    private static final long serialVersionUID = 1L;

    /** The bundle that holds the texts of the message keys. */
    public static final String BUNDLE_NAME = "com.ibm.es.nuvo.common.messages"; //$NON-NLS-1$

    private String key;

    private List<Object> arguments = new ArrayList<Object>();

    /**
     * An empty message, with no key and no arguments.
     */
    public Message() {
    }

    /**
     * A message with the given key and arguments.
     */
    public Message(String key, Object... arguments) {
        this.key = key;
        if (arguments != null) {
            this.arguments.addAll(Arrays.asList(arguments));
        }
    }

    /**
     * A copy of the given message; a null message gives an empty one.
     */
    public Message(Message message) {
        if (message != null) {
            setMessage(message);
        }
    }

    /**
     * The message a log record carries: its message is the key and its parameters the arguments.
     */
    public Message(LogRecord logRecord) {
        this(logRecord.getMessage(), logRecord.getParameters());
    }

    /**
     * Replaces the key and the arguments with those of the given message.
     */
    public void setMessage(Message message) {
        this.key = message.key;
        this.arguments = new ArrayList<Object>(message.arguments);
    }

    public String getKey() {
        return key;
    }

    /**
     * The arguments in the order they were given.
     */
    public Object[] getArguments() {
        return arguments.toArray();
    }

    public void addArgument(Object argument) {
        arguments.add(argument);
    }

    /**
     * Whole numbers are kept as Long, the type readers of logged messages expect.
     */
    public void addArgument(long argument) {
        arguments.add(Long.valueOf(argument));
    }

    /**
     * The text with the arguments filled in, in the default locale.
     */
    public String getFormattedText() {
        return getFormattedText(null);
    }

    /**
     * The text of the key in the bundle for the locale (the default locale when null) with the
     * arguments filled in. An empty message gives "". When the bundle or the key cannot be found,
     * the result is null.
     */
    public String getFormattedText(Locale locale) {
        if (key == null) {
            return ""; //$NON-NLS-1$
        }
        String pattern = getPattern(locale);
        if (pattern == null) {
            return null;
        }
        Locale formatLocale = (locale == null) ? Locale.getDefault() : locale;
        return new MessageFormat(pattern, formatLocale).format(getArguments());
    }

    /**
     * The formatted text after the display key, as in "G0020E: text". When the text cannot be
     * found, the whole key stands in its place.
     */
    public String getFormattedTextWithDisplayKey(Locale locale) {
        if (key == null) {
            return ""; //$NON-NLS-1$
        }
        String text = getFormattedText(locale);
        if (text == null) {
            text = key;
        }
        return getDisplayKey() + ": " + text; //$NON-NLS-1$
    }

    /**
     * The part of the key before the first '.', or the whole key when it has none.
     */
    private String getDisplayKey() {
        int dot = key.indexOf('.');
        return (dot < 0) ? key : key.substring(0, dot);
    }

    private String getPattern(Locale locale) {
        ResourceBundle bundle;
        try {
            bundle = ResourceBundleObjectCache.getObjectCache().get(
                    new ResourceBundleObjectCache.LookupKey(BUNDLE_NAME, locale));
        } catch (CacheException e) {
            return null;
        }
        try {
            return bundle.getString(key);
        } catch (MissingResourceException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return key + arguments;
    }
}
