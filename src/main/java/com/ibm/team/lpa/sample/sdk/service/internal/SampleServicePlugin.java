/*
 * Plug-in activator that keeps a static reference to the running instance and its log, so static
 * helpers can write error entries from anywhere in the bundle. The constructor sets the reference
 * and stop clears it; every log helper writes at error level and drops the entry silently while no
 * instance is set.
 */
package com.ibm.team.lpa.sample.sdk.service.internal;

import com.ibm.team.repository.common.LogFactory;

import org.apache.commons.logging.Log;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class SampleServicePlugin extends Plugin {

    /**
     * Also used as the log name, so entries from this bundle are grouped under the plug-in id.
     */
    private static final String PLUGIN_ID = "com.ibm.team.lpa.sample.sdk.service";

    // The shared instance
    private static SampleServicePlugin fgPlugin;
    /**
     * Created once per instance in the constructor and reached only through the static reference.
     */
    private final Log fLog;

    public SampleServicePlugin() {
        // Set in the constructor rather than in start, so the most recently constructed instance
        // is the one the static helpers use.
        fgPlugin = this;
        fLog = LogFactory.getLog(PLUGIN_ID);
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
     */
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
    }

    /*
     * (non-Javadoc)
     * @see
     * org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        // Cleared before the superclass stops, so log calls made during or after shutdown are
        // ignored rather than failing.
        fgPlugin = null;
        super.stop(context);
    }

    /**
     * Returns the shared instance
     * 
     * @return the shared instance
     */
    public static SampleServicePlugin getDefault() {
        // Null before construction and after stop.
        return fgPlugin;
    }

    public static String getPluginId() {
        return PLUGIN_ID;
    }

    public static void log(CoreException e) {
        // Without a running instance the exception is not recorded anywhere.
        if (fgPlugin != null) {
            fgPlugin.fLog.error(e.getMessage(), e);
        }
    }

    public static void log(String msg, Exception e) {
        if (fgPlugin != null) {
            // The given message is logged in place of the exception's own message.
            fgPlugin.fLog.error(msg, e);
        }
    }

    public static void log(Status status) {
        if (fgPlugin != null) {
            // Logs the status message together with its exception, which may be null.
            fgPlugin.fLog.error(status.getMessage(), status.getException());
        }
    }
}
