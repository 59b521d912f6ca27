package com.ibm.team.build.internal.engine;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * Eclipse Plug-in entry point for the build engine
 */
public class BuildEnginePlugin extends Plugin {

    private static BuildEnginePlugin plugin;
    public static final String PLUGIN_ID="com.ibm.team.build.engine"; //$NON-NLS-1$
    
    private Runnable fCleanupTask;

    /**
     * The constructor
     */
    public BuildEnginePlugin() {
    	// The framework creates this object, so the static is assigned here to make getDefault()
    	// work.
    	plugin = this;
    }

    @Override
    public void stop(BundleContext context) throws Exception {
    	if (fCleanupTask != null) {
    		// The cleanup task runs before the shared instance is cleared and before super.stop,
    		// so it can still reach getDefault().
    		fCleanupTask.run();
    	}
    	
    	plugin = null;
		super.stop(context);
	}

    /**
     * Returns the shared instance
     *
     * @return the shared instance
     */
    public static BuildEnginePlugin getDefault() {
        return plugin;
    }
    
    /**
     * Sets a {@link Runnable} to be run when the plug-in is stopped.
     * 
     * @param cleanupTask the {@link Runnable} to be set as the cleanup task
     */
    public void setCleanupTask(Runnable cleanupTask) {
    	// Only one task is held. A later call replaces the earlier task, and null removes it.
    	fCleanupTask = cleanupTask;
    }
}
