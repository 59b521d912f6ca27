/*
 * Routes plug-in log messages and the debug flag through a static facade to the Eclipse platform
 * log. A static initializer builds one private LoggerInstance. When the runtime classes cannot be
 * loaded, or the plug-in is not active at that moment, every call does nothing and debugging reads
 * as false.
 */
package com.ibm.team.rmm.client.oauth.internal.osgi;

import com.ibm.team.rmm.client.oauth.Activator;

import org.eclipse.core.runtime.ILog;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LogHelper {

    /**
     * Returns the flag captured once at class initialization, so a later change to the plug-in's
     * debug setting is not seen here; false when no logger instance exists.
     */
    public static boolean isDebugging() {
        if(loggerInstance != null) {
            return loggerInstance.isDebugging();
        } else {
            return false;
        }
    }

    
    /**
     * The logged text is the throwable's own message, as taken by LoggerInstance.error.
     */
    public static void error(Throwable t) {
        if(loggerInstance != null) {
            loggerInstance.error(t);
        }
    }

    
    public static void warning(String msg, Throwable t) {
        if(loggerInstance != null) {
            loggerInstance.warning(msg, t);
        }
    }

    
    public static void warning(String msg) {
        if(loggerInstance != null) {
            loggerInstance.warning(msg);
        }
    }
    
    public static void warning(Throwable t) {
        if(loggerInstance != null) {
            loggerInstance.warning(t);
        }
    }

    
    public static void info(String msg) {
        if(loggerInstance != null) {
            loggerInstance.info(msg);
        }
    }

    /**
     * Null after class initialization only when constructing LoggerInstance threw
     * NoClassDefFoundError; every public method checks it before delegating.
     */
    private static LoggerInstance loggerInstance;

    // Falls back to no logging when the OSGi runtime classes are unavailable.
    static {
        try {
            loggerInstance = new LoggerInstance();
        } catch(NoClassDefFoundError e) {
            loggerInstance = null;
        }
    }

    /**
     * Keeps the references to Activator, ILog and Status out of LogHelper's own method bodies, so
     * their absence shows up while this class is constructed inside the static block.
     */
    private static final class LoggerInstance {
        private final boolean bIsDebugging;

        private final ILog logger;

        /**
         * Reads Activator.getDefault() only once; if the plug-in has not started yet, logger stays
         * null for the life of the class and all messages are dropped.
         */
        public LoggerInstance() {
            Activator plugin = Activator.getDefault();
            if(plugin == null) {
                bIsDebugging = false;
                logger = null;
            } else {
                bIsDebugging = plugin.isDebugging();
                logger = plugin.getLog();
            }
        }

        public boolean isDebugging() {
            return bIsDebugging;
        }

        
        public void error(Throwable t) {
            if(logger != null) {
                logger.log(new Status(IStatus.ERROR, Activator.PLUGIN_ID, t.getMessage(), t));
            }
        }

        
        public void warning(String msg, Throwable t) {
            if(logger != null) {
                logger.log(new Status(IStatus.WARNING, Activator.PLUGIN_ID, msg, t));
            }
        }

        
        public void warning(String msg) {
            if(logger != null) {
                logger.log(new Status(IStatus.WARNING, Activator.PLUGIN_ID, msg));
            }
        }

        
        /**
         * Delegates to the two-argument warning with the throwable's message, so the null-logger
         * check applies here too.
         */
        public void warning(Throwable t) {
            warning(t.getMessage(), t);
        }

        
        public void info(String msg) {
            if(logger != null) {
                logger.log(new Status(IStatus.INFO, Activator.PLUGIN_ID, msg));
            }
        }
    }
}
