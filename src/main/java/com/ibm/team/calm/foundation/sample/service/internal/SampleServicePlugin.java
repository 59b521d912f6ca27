/*
 * Bundle activator that keeps the running instance in a static field and offers static methods
 * that log errors through a log named after the plugin id.
 */
package com.ibm.team.calm.foundation.sample.service.internal;

import com.ibm.team.repository.common.LogFactory;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class SampleServicePlugin extends Plugin {
    private static final String PLUGIN_ID = "com.ibm.team.calm.foundation.sample.service";

    /**
     * Set by the constructor and cleared in stop; while null, before construction or after stop,
     * every log method silently does nothing.
     */
    private static SampleServicePlugin fgPlugin;
    private final Log fLog;

    public SampleServicePlugin() {
        fgPlugin = this;
        fLog = LogFactory.getLog(PLUGIN_ID);
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        fgPlugin = null;
        super.stop(context);
    }

    public static SampleServicePlugin getDefault() {
        return fgPlugin;
    }

    public static String getPluginId() {
        return PLUGIN_ID;
    }

    public static void log(CoreException e) {
        if (fgPlugin != null) {
            fgPlugin.fLog.error(e.getMessage(), e);
        }
    }

    public static void log(String msg, Exception e) {
        if (fgPlugin != null) {
            fgPlugin.fLog.error(msg, (Throwable)e);
        }
    }

    public static void log(Status status) {
        if (fgPlugin != null) {
            // Uses the status message and its attached exception, which is null when the status
            // carries none.
            fgPlugin.fLog.error(status.getMessage(), status.getException());
        }
    }
}
