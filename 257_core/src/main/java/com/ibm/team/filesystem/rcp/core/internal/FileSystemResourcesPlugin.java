/*
 * OSGi plugin activator for this bundle. It keeps a single static instance and defines preference
 * keys and their defaults. It also hands out the active workspace manager and component sync
 * model, logs throwables, and applies preferences to file system operations. The constructor sets
 * the instance, start initializes the resources workspace, and stop shuts down external compare
 * threads and clears the instance. getDefault is null before construction and after stop, so log
 * and configureOperation need the plugin to be running.
 */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.filesystem.client.operations.ICheckinOptions;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.client.operations.IRefreshingOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.ActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.externalcompare.ExternalCompareToolsUtil;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.osgi.framework.BundleContext;

public class FileSystemResourcesPlugin extends Plugin {

	public static final String ID = "com.ibm.team.filesystem.rcp.core"; //$NON-NLS-1$
	
	/**
	 * Derived from ID, giving "com.ibm.team.filesystem.rcp.core.provider".
	 */
	public static final String PROVIDER_ID = ID + ".provider"; //$NON-NLS-1$

	public static final String SHOW_ALL_FLOW_TARGETS_PREFERENCE = "show_all_flow_targets";//$NON-NLS-1$

	public static final boolean SHOW_ALL_FLOW_TARGETS_PREFERENCE_DEFAULT = false;

	public static final String HIDE_EMPTY_BASELINES_PREFERENCE = "hide_empty_baselines";//$NON-NLS-1$

	public static final boolean HIDE_EMPTY_BASELINES_PREFERENCE_DEFAULT = false;

	public static final String MAX_CHANGES_PER_CHANGE_SET = "max_changes_per_change_set";//$NON-NLS-1$

	public static final int MAX_CHANGES_PER_CHANGE_SET_DEFAULT = 1000;

	public static final String LOGICAL_MODEL_SUPPORT = "logical_model_support";//$NON-NLS-1$

	public static final boolean LOGICAL_MODEL_SUPPORT_DEFAULT = false;

	public final static String BACKUP_IN_SHED_ENABLED = "backup_in_shed_enabled";//$NON-NLS-1$

	public final static boolean BACKUP_IN_SHED_ENABLED_DEFAULT = false;

	public final static String BACKUP_IN_SHED_MAX_FILE_SIZE = "backup_in_shed_max_file_size";//$NON-NLS-1$

	public final static int BACKUP_IN_SHED_MAX_FILE_SIZE_DEFAULT = 1;

	public final static String BACKUP_IN_SHED_LIFESPAN = "backup_in_shed_lifespan";//$NON-NLS-1$

	public final static int BACKUP_IN_SHED_LIFESPAN_DEFAULT = 7;

	/**
	 * Neither non-atomic commit key has a default constant declared here. configureOperation reads
	 * both directly from the plugin preferences.
	 */
	public final static String NON_ATOMIC_COMMIT_PREFERENCE = "non_atomic_commit";//$NON-NLS-1$

	public final static String NON_ATOMIC_COMMIT_FILE_UPDATE_LIMIT_PREFERENCE = "non_atomic_commit_file_update_limit";//$NON-NLS-1$

	public static final String AUTO_REFRESH_ENABLED = "autorefresh_enabled";//$NON-NLS-1$

	public static final boolean AUTO_REFRESH_ENABLED_DEFAULT = false;

	private static FileSystemResourcesPlugin plugin;

	public FileSystemResourcesPlugin() {
		// A second instance throws while one is live. Because stop resets the field, a new
		// instance may be built after a stop.
		if (plugin != null)
			throw new IllegalStateException(
					"FileSystemResourcesPlugin is being instantiated twice.");//$NON-NLS-1$
		plugin = this;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// Make sure the resources workspace is initialized
		org.eclipse.core.resources.ResourcesPlugin.getWorkspace();
	}
	
	@Override
	public void stop(BundleContext context) throws Exception {
		// Compare threads are stopped before super.stop, while the bundle is still active.
		ExternalCompareToolsUtil.stopAllThreads();
		super.stop(context);
		// getDefault returns null from here on, so log and configureOperation would fail if called
		// after stop.
		plugin = null;
	}

	public static FileSystemResourcesPlugin getDefault() {
		return plugin;
	}

	/**
	 * Both accessors delegate to the target class's shared instance and keep no state in this
	 * plugin.
	 */
	public static IActiveWorkspaceManager getActiveWorkspaceManager() {
		return ActiveWorkspaceManager.getInstance();
	}

	public static IComponentSyncModel getComponentSyncModel() {
		return ComponentSyncModel.getInstance();
	}

	/**
	 * The status is attached to this bundle and written to this plugin's own log.
	 */
	public static void log(Throwable e) {
		getDefault().getLog().log(
				StatusUtil.newStatus(getDefault().getBundle(), e));
	}

	public static void configureOperation(IFileSystemOperation operation) {
		Preferences prefStore = getDefault().getPluginPreferences();
		// Refresh-before-run is switched off for every refreshing operation, whatever the
		// preferences say.
		if (operation instanceof IRefreshingOperation) {
			((IRefreshingOperation)operation).setRefreshBeforeRun(false);
		}
		// An operation may implement both interfaces, in which case both blocks apply.
		if (operation instanceof ICheckinOptions) {
			// An unset boolean key with no registered default reads as false from Preferences,
			// which disables non-atomic commit.
			boolean enabled = prefStore.getBoolean(NON_ATOMIC_COMMIT_PREFERENCE);
			if (enabled) {
				// The upload limit is read only when non-atomic commit is enabled. An unset int
				// key reads as 0.
				int numberUploads = prefStore.getInt(NON_ATOMIC_COMMIT_FILE_UPDATE_LIMIT_PREFERENCE);
				((ICheckinOptions) operation).enableNonAtomicCommit(numberUploads);
			} else {
				((ICheckinOptions) operation).disableNonAtomicCommit();
			}
		}
	}
}
