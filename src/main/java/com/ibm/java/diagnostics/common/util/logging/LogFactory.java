/*
 * Static entry point that forwards logger lookup and log-manager reset to LogFactoryImpl.
 */
package com.ibm.java.diagnostics.common.util.logging;

import java.util.logging.Logger;

public class LogFactory {

    public static Logger getTrace(Class<?> clazz) {
        return LogFactoryImpl.getTrace(clazz);
    }
    
    public static void reset() {
        LogFactoryImpl.reset();
    }
    
}
