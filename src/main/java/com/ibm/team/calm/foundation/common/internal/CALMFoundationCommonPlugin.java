/*
 * Eclipse plug-in activator that keeps a static reference to the running bundle instance and sends
 * error logging to FoundationLog. getDefault returns that instance only between start and stop,
 * and null otherwise.
 */
package com.ibm.team.calm.foundation.common.internal;

import com.ibm.team.foundation.common.util.FoundationLog;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class CALMFoundationCommonPlugin extends Plugin {
    
    public final static String PLUGIN_ID = "com.ibm.team.calm.foundation.common"; //$NON-NLS-1$
    
    private static CALMFoundationCommonPlugin fgInstance= null;

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        fgInstance= this;
    }

    @Override
	public void stop(BundleContext context) throws Exception {
        fgInstance= null;
        super.stop(context);
    }

    public static CALMFoundationCommonPlugin getDefault() {
        return fgInstance;
    }
    
    /**
     * Wraps the message and throwable in an ERROR status tagged with PLUGIN_ID and code 0.
     */
    public static void log(String message, Throwable t) {
        FoundationLog.log(new Status(IStatus.ERROR,
                                     PLUGIN_ID,
                                     0, message, t));
    }

    public static void log(IStatus status) {
        FoundationLog.log(status);
    }
}
