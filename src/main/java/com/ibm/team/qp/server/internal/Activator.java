/*
 * Bundle activator that keeps the started instance in a static field so other code can reach the
 * bundle's logger; getDefault returns null before start and after stop. log writes at error level
 * to a logger named by the plugin id.
 */
package com.ibm.team.qp.server.internal;

import com.ibm.team.repository.common.LogFactory;

import org.apache.commons.logging.Log;
import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

public class Activator implements BundleActivator {

    private static final String PLUGIN_ID = "com.ibm.team.qp.server"; //$NON-NLS-1$

    private static Activator singleton;

    private final Log fLogger = LogFactory.getLog(PLUGIN_ID);

    public static Activator getDefault() {
        return singleton;
    }

    public void start(BundleContext context) throws Exception {
        singleton = this;
    }

    public void stop(BundleContext context) throws Exception {
        singleton = null;
    }

    public void log(String message, Throwable x) {
        fLogger.error(message, x);
    }

    public Log getLogger() {
    	return fLogger;
    }

}
