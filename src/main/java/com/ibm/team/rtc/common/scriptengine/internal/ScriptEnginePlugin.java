package com.ibm.team.rtc.common.scriptengine.internal;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

/**
 * Keeps the running instance in a static field so the static log and trace helpers can reach the
 * plug-in log.
 */
public class ScriptEnginePlugin extends Plugin {
	/**
	 * Tells whether or not the script type recognition process should be traced.
	 */
	public static final boolean TRACE_TYPE_RESOLVING = Boolean.parseBoolean(Platform
			.getDebugOption("com.ibm.team.rtc.common.scriptengine/traceTypeResolving"));

	/**
	 * Tells whether or not script compilation should be traced. An unset debug option parses as
	 * false, so all trace flags are off unless set to "true".
	 */
	public static final boolean TRACE_SCRIPT_COMPILATION = Boolean.parseBoolean(Platform
			.getDebugOption("com.ibm.team.rtc.common.scriptengine/traceScriptCompilation"));

	/**
	 * Tells whether or not script execution should be traced.
	 */
	public static final boolean TRACE_SCRIPT_EXECUTION = Boolean.parseBoolean(Platform
			.getDebugOption("com.ibm.team.rtc.common.scriptengine/traceScriptExecution"));

	/**
	 * Tells whether or not script environments are traced
	 */
	public static final boolean TRACE_SCRIPT_ENVIRONMENTS = Boolean.parseBoolean(Platform
			.getDebugOption("com.ibm.team.rtc.common.scriptengine/traceScriptEnvironments"));

	/**
	 * For debugging, force compiling all scripts regardless if they have been modified.
	 */
	public static boolean ALWAYS_RECOMPILE_SCRIPTS = Boolean.getBoolean("com.ibm.team.rtc.scripting.alwaysRecompile");

	/**
	 * The plug id
	 */
	public static final String PLUGIN_ID = "com.ibm.team.rtc.common.scriptengine";

	private static ScriptEnginePlugin fgDefault;

	private DebuggerManager fDebuggerManager;
	
	public ScriptEnginePlugin() {
		super();
		fgDefault = this;
		// Activators are loaded from the extension registry here, before start runs them.
		fDebuggerManager = new DebuggerManager();
	}

	public void start(BundleContext context) throws Exception {
		fDebuggerManager.start();
	}

	public void stop(BundleContext context) throws Exception {
		fDebuggerManager.stop();
		// From here on the static log methods have no instance to log through until a new plug-in
		// instance is created.
		fgDefault = null;
	}

	public static void log(String message, Throwable exception) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, 0, message, exception));
	}

	public static void log(IStatus status) {
		fgDefault.getLog().log(status);
	}

	public static void log(Throwable t) {
		log(new Status(IStatus.ERROR, PLUGIN_ID, "An internal error has occurred", t));
	}

	/**
	 * The message is a String.format pattern filled from args, so a literal percent sign in it
	 * must be written as %%.
	 */
	public static void trace(String format, Object... args) {
		log(new Status(IStatus.INFO, PLUGIN_ID, String.format(format, args)));
	}
}
