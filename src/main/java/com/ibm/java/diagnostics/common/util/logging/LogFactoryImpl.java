/*
 * Hands out java.util.logging loggers by class name, first looking each one up in a saved
 * process-wide LogManager and creating it only if absent. The static initialiser runs once, when
 * the class is loaded. It captures that manager, logs the version from a resource bundle and
 * publishes it as a system property.
 */
package com.ibm.java.diagnostics.common.util.logging;

import java.text.MessageFormat;
import java.util.ResourceBundle;
import java.util.logging.LogManager;
import java.util.logging.Logger;

public class LogFactoryImpl {

    private static LogManager masterLogManager = null;
    
    static {
        
        boolean noLogManagers = false;
        boolean multipleLogManagers = false;
        boolean initException = false;
        Throwable exception = null;
        Logger firstLogger = null;
        
        if (masterLogManager == null) { 
            masterLogManager = LogManager.getLogManager();
        }
        // fetch our class specific logger
        Logger logger = null;
        String name = LogFactoryImpl.class.getName();
        // Prefers a logger already registered with the manager, creating one only when none
        // exists.
        logger = masterLogManager.getLogger(name);
        if (logger == null) {
            logger = Logger.getLogger(name);
        }
        
        if (noLogManagers) {
            logger.warning("No log managers available. Using default log manager settings.");
        }
        
        if (multipleLogManagers) {
            logger.warning(MessageFormat.format("More than one log manager available. Using first logger: {0}", firstLogger));
        }
        
        if (initException) {
            logger.severe(MessageFormat.format("Exception thrown during log manager initialization: {0}", exception));
        }
        
        ResourceBundle bundle;
        try {
            // On success the version statement is logged at FINEST and the version is published as
            // Health.Center.client.version. Any failure, such as a missing bundle or key, only
            // logs a warning.
            bundle = ResourceBundle.getBundle("com.ibm.java.diagnostics.common.util.logging.version" );
            logger.finest(bundle.getString("version.statement"));
            System.setProperty("Health.Center.client.version",bundle.getString("version"));
        } catch (Throwable e) {
            logger.warning(e.toString());
        }
    }

    public static Logger getTrace(Class<?> clazz) {
        Logger logger = masterLogManager.getLogger(clazz.getName());
        if (logger == null) {
            logger = Logger.getLogger(clazz.getName());
        }
        return logger;
    }
    
    public static void reset() {
        // Resets the global logging configuration and then refreshes the saved manager reference,
        // so later getTrace calls use it.
        LogManager.getLogManager().reset();
        masterLogManager = LogManager.getLogManager();
    }
    
}
