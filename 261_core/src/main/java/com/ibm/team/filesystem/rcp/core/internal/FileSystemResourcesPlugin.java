/*
 * Manages the bundle's lifecycle and keeps the single running instance in a static field. The
 * constructor refuses a second instance while one is recorded. start makes sure the Eclipse
 * workspace exists and registers the linked-resource ignore provider, and stop clears the static
 * field. Static accessors expose the active workspace manager and component sync model singletons,
 * and log sends throwables to this bundle's log.
 */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.ActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.resources.LinkedResourceIgnoreProvider;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The file system resources plugin is the Eclipse integration with the file system repository provider.
 */
public class FileSystemResourcesPlugin extends Plugin {

    public static final String ID = "com.ibm.team.filesystem.rcp.core"; //$NON-NLS-1$
    public static final String PROVIDER_ID = "com.ibm.team.filesystem.rcp.core.provider"; //$NON-NLS-1$
    
    /**
     * Preference keys, kept as plain strings for lookup in preference stores.
     */
    public static final String SHOW_ALL_FLOW_TARGETS_PREFERENCE = "show_all_flow_targets"; //$NON-NLS-1$
    public static final String HIDE_EMPTY_BASELINES_PREFERENCE = "hide_empty_baselines"; //$NON-NLS-1$
    public static final String MAX_CHANGES_PER_CHANGE_SET = "max_changes_per_change_set"; //$NON-NLS-1$
    
    /**
     * Set by the constructor and cleared by stop, so it is non-null only between construction and
     * stop.
     */
    private static FileSystemResourcesPlugin plugin;
    
    public FileSystemResourcesPlugin() {
        super();
        
        // Because stop clears the field, a new instance can be constructed after the previous one
        // has stopped.
        if(plugin != null) {
            throw new IllegalStateException("FileSystemResourcesPlugin is being instantiated twice."); //$NON-NLS-1$
        }
        
        plugin = this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        
        // Make sure the workspace is initialized
        ResourcesPlugin.getWorkspace();
        
        // The provider is registered under the key linkResourceIgnores with a null third argument,
        // on the sharing manager's shared ignore manager.
        SharingManager.getInstance().getIgnoreManager().addIgnoreProvider("linkResourceIgnores", LinkedResourceIgnoreProvider.getInstance(), null); //$NON-NLS-1$
    }

    @Override
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // After this, getDefault returns null, so log must only be called while the plugin is
        // running.
        plugin = null;
    }

    /**
     * @return the <code>Plugin</code> instance or <code>null</code> if not started.
     */
    public static FileSystemResourcesPlugin getDefault() {
        return plugin;
    }

    public static IActiveWorkspaceManager getActiveWorkspaceManager() {
        return ActiveWorkspaceManager.getInstance();
    }
    
    public static IComponentSyncModel getComponentSyncModel() {
        return ComponentSyncModel.getInstance();
    }

    public static void log(Throwable e) {
        // The status is built against this bundle, so entries are attributed to this plugin.
        getDefault().getLog().log(StatusUtil.newStatus(getDefault().getBundle(), e));
    }

}
