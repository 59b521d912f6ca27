/*
 * Base for Ant tasks that copies Ant project properties into JVM system properties and keeps a
 * thread pool shared by all tasks. init hands the full project property map to BuildPropertyTable,
 * then copies the debug and logging settings into team.build.extensions.debug.* system properties.
 * initializeSystemPropeties does the same for SCM and toolkit keys, but init never calls it. The
 * logMsg overloads forward to the inherited dbg logger. The static executor lasts until
 * staticMemoryReset replaces it.
 */
package com.ibm.team.enterprise.build.ant.tasks;

import com.ibm.team.build.common.IStaticReset;
import com.ibm.team.build.extensions.common.debug.Debug;
import com.ibm.team.build.extensions.toolkit.ant.AbstractExtensionsTask;
import com.ibm.team.enterprise.common.common.BuildPropertyTable;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class AbstractEETask extends AbstractExtensionsTask implements IStaticReset {
	
	/**
	 * Core and maximum sizes are both five and the queue is unbounded, so extra jobs wait in the
	 * queue rather than being rejected; the 90 second keep-alive only affects threads above core
	 * size, so here it has no effect.
	 */
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 90, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	
	protected AbstractEETask() {
		super();
	}
	
	@Override
	public void init(){
		
		super.init();
		
		// The table gets the project properties as they are at init time; properties the build
		// sets later are not in it.
		BuildPropertyTable.getInstance().set(getProject().getProperties());

		String debugOn = getProject().getProperty("debugOn");
		String timerOn = getProject().getProperty("timerOn");
		String fatal = getProject().getProperty("fatal");
		String error = getProject().getProperty("error");
		String warn = getProject().getProperty("warn");
		String info = getProject().getProperty("info");
		String flow = getProject().getProperty("flow");
		String debug = getProject().getProperty("debug");
		String trace = getProject().getProperty("trace");
		String items = getProject().getProperty("items");

		// Each copy runs only when the project defines the key and the JVM does not, so a value
		// passed with -D wins. Example: with -Dteam.build.extensions.debug.debug=true and project
		// debug=false, the value stays true.
		if (debugOn != null && System.getProperty("team.build.extensions.debug.debugOn") == null) {
			System.setProperty("team.build.extensions.debug.debugOn", debugOn);
		}
		if (timerOn != null && System.getProperty("team.build.extensions.debug.timerOn") == null) {
			System.setProperty("team.build.extensions.debug.timerOn", timerOn);
		}
		if (fatal != null && System.getProperty("team.build.extensions.debug.fatal") == null) {
			System.setProperty("team.build.extensions.debug.fatal", fatal);
		}
		if (error != null && System.getProperty("team.build.extensions.debug.error") == null) {
			System.setProperty("team.build.extensions.debug.error", error);
		}
		if (warn != null && System.getProperty("team.build.extensions.debug.warn") == null) {
			System.setProperty("team.build.extensions.debug.warn", warn);
		}
		if (info != null && System.getProperty("team.build.extensions.debug.info") == null) {
			System.setProperty("team.build.extensions.debug.info", info);
		}
		if (flow != null && System.getProperty("team.build.extensions.debug.flow") == null) {
			System.setProperty("team.build.extensions.debug.flow", flow);
		}
		if (debug != null && System.getProperty("team.build.extensions.debug.debug") == null) {
			System.setProperty("team.build.extensions.debug.debug", debug);
		}
		if (trace != null && System.getProperty("team.build.extensions.debug.trace") == null) {
			System.setProperty("team.build.extensions.debug.trace", trace);
		}
		if (items != null && System.getProperty("team.build.extensions.debug.items") == null) {
			System.setProperty("team.build.extensions.debug.items", items);
		}
	}    
	
    // shortcut for logging a formatted message at the default level.
    public void logMsg(String msg) {
            // Level 2 is the default for every overload that takes no level.
            dbg.log(Debug.format(msg), 2);
    }
    
    public void logMsg(Throwable t) {
        // Only the throwable's message is logged, not its stack trace; to keep the throwable, use
        // the overload that passes t.
        dbg.log(Debug.format(t.getMessage()), 2);
    }

    public void logMsg(String msg, int msgLevel) {
            dbg.log(Debug.format(msg), msgLevel);
    }
    
    public void logMsg(Throwable t, int msgLevel) {
        dbg.log(t, msgLevel);
    }

    public void logMsg(String msg, Throwable t, int msgLevel) {
            dbg.log(Debug.format(msg), t, msgLevel);
    }
    
    /**
     * Callers must invoke this themselves. Each key is copied only when the JVM lacks it and the
     * project defines it.
     */
    public void initializeSystemPropeties() {
		
		if (System.getProperty("team.enterprise.scm.fetchDestination") == null) {
			String fetchDestination = getProject().getProperty("team.enterprise.scm.fetchDestination");
			if (fetchDestination != null)
				System.setProperty("team.enterprise.scm.fetchDestination", fetchDestination);	
		}

		if (System.getProperty("buildLabel") == null) {
			String buildLabel = getProject().getProperty("buildLabel");
			if (buildLabel != null)
				System.setProperty("buildLabel", buildLabel);
		}
		
		if (System.getProperty("team.enterprise.scm.log.loading") == null) {
			String tracingProperty = getProject().getProperty("team.enterprise.scm.log.loading");
			if (tracingProperty != null)
				System.setProperty("team.enterprise.scm.log.loading", tracingProperty);
		}

		if (System.getProperty("team.enterprise.ibmi.toolkit.ASPName") == null) {
			String value = getProject().getProperty("team.enterprise.ibmi.toolkit.ASPName");
			if (value != null)
				System.setProperty("team.enterprise.ibmi.toolkit.ASPName", value);
		}

		if (System.getProperty("team.enterprise.ibmi.toolkit.setASP") == null) {
			String value = getProject().getProperty("team.enterprise.ibmi.toolkit.setASP");
			if (value != null)
				System.setProperty("team.enterprise.ibmi.toolkit.setASP", value);
		}
	}

	/**
	 * This returns whichever pool is current; a reference kept across staticMemoryReset points to
	 * the old, shut-down pool.
	 */
	public static ThreadPoolExecutor getExecutor() {
		return executor;
	}

	public static void staticMemoryReset() {
		// shutdownNow interrupts running jobs and drops queued ones, and the pool refuses new jobs
		// after that, so it is replaced with a new pool of the same shape.
		executor.shutdownNow();
		
		executor = new ThreadPoolExecutor(5, 5, 90, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
	}

}
