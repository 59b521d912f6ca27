/*
 * Eclipse plug-in activator that keeps its running instance in a static field and routes all error
 * logging through that instance's log. Two flags, read from system properties when the class
 * loads, switch on scripting debug output and forced script recompilation.
 */
package com.ibm.team.rtc.common.scriptengine;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ScriptEnginePlugin extends Plugin {

    /**
     * Boolean.getBoolean is true only when the named system property equals "true", ignoring case.
     */
    public static boolean DEBUG_SCRIPTING = Boolean.getBoolean("com.ibm.team.rtc.scripting.debug"); //$NON-NLS-1$

    public static boolean ALWAYS_RECOMPILE_SCRIPTS = Boolean.getBoolean("com.ibm.team.rtc.scripting.alwaysRecompile"); //$NON-NLS-1$

    // The plug-in ID
    public static final String PLUGIN_ID = "com.ibm.team.rtc.common.scriptengine"; //$NON-NLS-1$

    private static ScriptEnginePlugin fgDefault;

    /**
     * The constructor
     */
    public ScriptEnginePlugin() {
        // Stores the new instance so the static log methods can reach the plug-in log; stop clears
        // it again.
        fgDefault = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        fgDefault = null;
    }

    public static void log(String message, Throwable exception) {
        ScriptEnginePlugin.log(new Status(IStatus.ERROR, PLUGIN_ID, 0, message, exception));
    }

    public static void log(IStatus status) {
        // Needs an active instance: fgDefault is null before construction and after stop.
        fgDefault.getLog().log(status);
    }

    public static void log(Throwable t) {
        ScriptEnginePlugin.log(new Status(IStatus.ERROR, PLUGIN_ID, "An internal error has occurred", t)); //$NON-NLS-1$
    }
}
