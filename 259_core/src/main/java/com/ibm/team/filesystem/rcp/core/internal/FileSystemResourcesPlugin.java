package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.filesystem.rcp.core.internal.changes.ActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.repository.rcp.core.preferences.TempFileStore;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;

/**
 * The plugin class for the File System Client plugin
 */
public class FileSystemResourcesPlugin extends Plugin {
	/**
	 * Bundle symbolic name, also used as the owner of statuses and preferences for this plugin.
	 */
	public static final String ID = "com.ibm.team.filesystem.rcp.core"; //$NON-NLS-1$

	/**
	 * Plugin id of the plugin that is both an extension of the file system client plugin, and also
	 * contains the implementation of the extension points contributed by the file system client plugin.
	 * The FileSystemClientPlugin.getFileSystemClientPlugin().addFileSystemProvider method
	 * should be called with a non-null parameter from the section of the activator of the plugin
	 * with this ID.
	 */
	public static final String PROVIDER_ID = "com.ibm.team.filesystem.rcp.core.provider"; //$NON-NLS-1$
	
	/**
	 * Set by the Flow Targets view when the 'show all flow targets' preference should be saved.  
	 * This ensures other besides the flow targets view see the accurate state of the 'show all flow
	 * targets' toggle.
	 */
	public static final String SHOW_ALL_FLOW_TARGETS_PREFERENCE = "show_all_flow_targets"; //$NON-NLS-1$
	public static final boolean SHOW_ALL_FLOW_TARGETS_PREFERENCE_DEFAULT = false;
	
	/**
	 * Set by pending changes view when 'Hide Empty Baselines' preference should be saved.  This
	 * ensures that other views besides the pending changes view can accurately understand the state
	 * of 'Hide Empty Baseline' toggle.
	 */
	public static final String HIDE_EMPTY_BASELINES_PREFERENCE = "hide_empty_baselines"; //$NON-NLS-1$
	public static final boolean HIDE_EMPTY_BASELINES_PREFERENCE_DEFAULT = false;
	
	/**
	 * Set by pending changes view when the 'Changes Per Changeset' preference changes
	 */
	public static final String MAX_CHANGES_PER_CHANGE_SET = "max_changes_per_change_set";
	/**
	 * Default cap on changes shown per change set in the pending changes view.
	 */
	public static final int MAX_CHANGES_PER_CHANGE_SET_DEFAULT = 1000;
	
	/**
	 * If set to true, Jazz will enable support for binding of logical objects from the workspace model to
	 * components in the logical model in Logical UML models.
	 */
	public static final String LOGICAL_MODEL_SUPPORT = "logical_model_support";
	public static final boolean LOGICAL_MODEL_SUPPORT_DEFAULT = false;
	
	/**
	 * should we backup files that are being overwritten to the shed?
	 */
	public static final String BACKUP_IN_SHED_ENABLED = "backup_in_shed_enabled";
	public static final boolean BACKUP_IN_SHED_ENABLED_DEFAULT = false;
	
	/**
	 * If {@link #BACKUP_IN_SHED_ENABLED} is true, how big is too big to backup?
	 * value is in MB.
	 */
	public static final String BACKUP_IN_SHED_MAX_FILE_SIZE = "backup_in_shed_max_file_size";
	/**
	 * Unit is megabytes, so the default allows files up to 1 MB to be backed up.
	 */
	public static final int BACKUP_IN_SHED_MAX_FILE_SIZE_DEFAULT = 1;

	/**
	 * If {@link #BACKUP_IN_SHED_ENABLED} is true, how long should we keep them in the shed?
	 * value is in days.
	 */
	public static final String BACKUP_IN_SHED_LIFESPAN = "backup_in_shed_lifespan";
	/**
	 * Unit is days: backups are kept for one week by default.
	 */
	public static final int BACKUP_IN_SHED_LIFESPAN_DEFAULT = 7;
	
    @Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The returned workspace is discarded. The call only makes start fail, with
		// IllegalStateException, if the workspace is not available.
		ResourcesPlugin.getWorkspace();
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		super.stop(context);
		// Clearing the singleton lets a new instance be constructed later. After stop,
		// getDefault() returns null.
		plugin = null;
	}

	private static FileSystemResourcesPlugin plugin = null;

	public FileSystemResourcesPlugin() {
		super();
		// Only one instance may exist at a time. A second construction before stop() fails here.
		if (plugin != null) {
			throw new IllegalStateException("FileSystemResourcesPlugin is being instantiated twice."); //$NON-NLS-1$
		}
		plugin = this;
	}

	public static FileSystemResourcesPlugin getDefault() {
		return plugin;
	}

	public static IActiveWorkspaceManager getActiveWorkspaceManager() {
		return ActiveWorkspaceManager.getInstance();
	}
	
	public static IComponentSyncModel getComponentSyncModel() {
		return ComponentSyncModel.getInstance();
	}

	/**
	 * Valid only while the plugin is active, because it dereferences getDefault().
	 */
	public static TempFileStore createStreamStore() {
		return new TempFileStore(getDefault().getBundle(), "patch");
	}
	
	/**
	 * Like createStreamStore, this needs an active plugin. getDefault() is null before
	 * construction and after stop.
	 */
	public static void log( Throwable e ) {
		getDefault().getLog().log(StatusUtil.newStatus(getDefault().getBundle(),e));
	}
}
