package com.ibm.rational.doors.rrbridge.logging;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import org.apache.commons.logging.LogFactory;

/**
 * Instantiates {@link Logger} instances; factory instances are cached per
 * message bundle.
 */
public class LoggerFactory {

    /**
     * Simple map used to cache all instances of this class.
     * 
     */
    @SuppressWarnings("serial")
    private static final Map<ResourceBundle, SoftReference<LoggerFactory>> INSTANCE_MAP =
            new HashMap<ResourceBundle, SoftReference<LoggerFactory>>();

    // Message factory shared by all loggers created by this factory
    private final MessageFactory messageFactory;

    /**
     * The default message bundle used by {@link #getInstance()}.
     */
    private static final ResourceBundle DEFAULT_MESSAGE_BUNDLE = 
            ResourceBundle.getBundle("com.ibm.rational.doors.rrbridge.logging.logMessages");

    /**
     * Private constructor.
     * 
     * @param messageFactory
     *            the message factory passed to all created loggers.
     */
    private LoggerFactory(final MessageFactory messageFactory) {
        super();
        this.messageFactory = messageFactory;
    }

    /**
     * Convenience method for producing a default factory instance. Delegates to
     * {@link #getInstance(ResourceBundle)} with
     * {@link #DEFAULT_MESSAGE_BUNDLE}.
     * 
     * @return a default instance of this factory
     */
    public static LoggerFactory getInstance() {
        // The default bundle is loaded during class initialization. If the properties file is
        // absent, this class cannot initialize at all.
        return getInstance(DEFAULT_MESSAGE_BUNDLE);
    }

    /**
     * On-demand instance factory method that allows a user defined message
     * bundle to be passed in.
     * 
     * @param logBundle
     *            The ResourceBundle containing the logging messages
     * @return the cached or newly created factory for the bundle
     */
    public static LoggerFactory getInstance(final ResourceBundle logBundle) {
        // Keyed by the bundle object. The soft reference may be cleared under memory pressure, and
        // get() then returns null, so a fresh factory is built below.
        LoggerFactory instance = INSTANCE_MAP.containsKey(logBundle)
                ? INSTANCE_MAP.get(logBundle).get()
                : null;
        if (instance == null) {
            instance = new LoggerFactory(new MessageFactory(logBundle));
            // Overwrites any cleared reference. Loggers made by an earlier factory keep that
            // factory's MessageFactory.
            INSTANCE_MAP.put(logBundle, new SoftReference<LoggerFactory>(instance));
        }
        return instance;
    }

    /**
     * Creates an appropriately configured logger for a passed name.
     *
     * @param name
     *            The required logger name
     * @return The newly created logger
     * @see #getLogger(Class)
     */
    public Logger getLogger(final String name) {
        // A new Logger is created on every call; callers are expected to hold on to it.
        return new Logger(LogFactory.getLog(name), 
                Message.TRACE_ENTRY, Message.TRACE_EXIT, messageFactory);
    }

    /**
     * Creates an appropriately configured logger for a passed
     * {@link Class}.
     *
     * @param clazz
     *            The required class to provide a logger for
     * @return The newly created logger
     * @see #getLogger(String)
     */
    public Logger getLogger(final Class<?> clazz) {
        return new Logger(LogFactory.getLog(clazz), 
                Message.TRACE_ENTRY, Message.TRACE_EXIT, messageFactory);
    }
}
