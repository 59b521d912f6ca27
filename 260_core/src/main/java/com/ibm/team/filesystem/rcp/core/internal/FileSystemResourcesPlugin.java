/*
 * Plug-in activator for the filesystem core bundle. It keeps its single instance in a static
 * field, set by the constructor and cleared by stop, and it starts and stops the ignore-manager
 * event connector together with the bundle. It also holds the bundle's preference keys and
 * defaults, which static helpers read. One helper applies the refresh and non-atomic commit
 * settings to a file system operation, and another builds an external auto-resolve merger from the
 * tool policy, path and arguments. Default initialization turns a legacy on/off setting for the
 * external tool into the policy key.
 */
package com.ibm.team.filesystem.rcp.core.internal;

import com.ibm.team.filesystem.client.internal.IFileContentMerger;
import com.ibm.team.filesystem.client.internal.operations.DelegatingFileContentMerger;
import com.ibm.team.filesystem.client.operations.ICheckinOptions;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.client.operations.IRefreshingOperation;
import com.ibm.team.filesystem.rcp.core.internal.changes.ActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.compare.ExternalCompareToolsUtil;
import com.ibm.team.filesystem.rcp.core.internal.operations.merge.ExternalFileContentMerger;
import com.ibm.team.filesystem.rcp.core.internal.rest.util.IgnoreManagerEventConnector;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;

import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.preferences.IPreferencesService;
import org.osgi.framework.BundleContext;

public class FileSystemResourcesPlugin extends Plugin {

    /**
     * The plug-in ID 
     */
    public static final String ID = "com.ibm.team.filesystem.rcp.core";

    public static final String PROVIDER_ID = ID + ".provider";

    public static final String SHOW_ALL_FLOW_TARGETS_PREFERENCE = "show_all_flow_targets";
    public static final boolean SHOW_ALL_FLOW_TARGETS_PREFERENCE_DEFAULT = false;

    public static final String COMPONENT_HIERARCHY_DISPLAY_PREFERENCE = "show_components_in_hierarchy";
    public static final boolean COMPONENT_HIERARCHY_DISPLAY_PREFERENCE_DEFAULT = true;

    public static final String SHOW_ALL_BASELINES_PREFERENCE = "show_all_baselines";
    public static final boolean SHOW_ALL_BASELINES_PREFERENCE_DEFAULT = true;

    public static final String SET_RESOLVE_INCOMING_BASELINES = "resolve_incoming_baselines";
    public static final boolean SET_RESOLVE_INCOMING_BASELINES_DEFAULT = false;
    
    public static final String SET_RESOLVE_OUTGOING_BASELINES = "resolve_outgoing_baselines";
    public static final boolean SET_RESOLVE_OUTGOING_BASELINES_DEFAULT = false;

    public static final String REPORT_DELETE_DELETE_CONFLICTS_PREFERENCE = "report_delete_delete_conflicts";
    public static final boolean REPORT_DELETE_DELETE_CONFLICTS_PREFERENCE_DEFAULT = false;

    public static final String MAX_CHANGES_PER_CHANGE_SET = "max_changes_per_change_set";
    public static final int MAX_CHANGES_PER_CHANGE_SET_DEFAULT = 1000;

    public static final String LOGICAL_MODEL_SUPPORT = "logical_model_support";
    public static final boolean LOGICAL_MODEL_SUPPORT_DEFAULT = false;
    
    public static final String BACKUP_IN_SHED_ENABLED = "backup_in_shed_enabled";
    public static final boolean BACKUP_IN_SHED_ENABLED_DEFAULT = true;
    public static final String BACKUP_IN_SHED_MAX_FILE_SIZE = "backup_in_shed_max_file_size";
    public static final int BACKUP_IN_SHED_MAX_FILE_SIZE_DEFAULT = 200;
    public static final String BACKUP_IN_SHED_LIFESPAN = "backup_in_shed_lifespan";
    public static final int BACKUP_IN_SHED_LIFESPAN_DEFAULT = 60;
    
    /**
     * No defaults are declared for these two keys. configureOperation reads them with getBoolean
     * and getInt, which yield false and 0 when nothing is set.
     */
    public static final String NON_ATOMIC_COMMIT_PREFERENCE = "non_atomic_commit";
    public static final String NON_ATOMIC_COMMIT_FILE_UPDATE_LIMIT_PREFERENCE = "non_atomic_commit_file_update_limit";
    
    public static final String AUTO_REFRESH_ENABLED = "autorefresh_enabled";
    public static final boolean AUTO_REFRESH_ENABLED_DEFAULT = false;
 
    /**
     * Legacy on/off key, read only to seed the policy key in initializeDefaultPluginPreferences.
     * Its string is the stored key name, so editing it would make the lookup miss values saved
     * under it.
     */
    private static final String EXTERNAL_AUTO_RESOLVE_TOOL_ENABLED = "extneral_auto_resolve_tool_enabled";
    public static final String EXTERNAL_AUTO_RESOLVE_TOOL_PATH = "external_auto_resolve_tool_path";
    public static final String EXTERNAL_AUTO_RESOLVE_TOOL_ARGS = "external_auto_resolve_tool_args";
    
    // policy section
    public static final String EXTERNAL_AUTO_RESOLVE_TOOL_POLICY = "external_auto_resolve_tool_policy";
    /**
     * Allowed values for the policy key. "never" is compared ignoring case and makes the merger
     * getter return null, and any other value is passed through to the merger together with the
     * file patterns.
     */
    public static final String EXTERNAL_AUTO_RESOLVE_TOOL_POLICY_ALWAYS_VALUE = "always";
    public static final String EXTERNAL_AUTO_RESOLVE_TOOL_POLICY_NEVER_VALUE = "never";
    public static final String EXTERNAL_AUTO_RESOLVE_TOOL_POLICY_INCLUSIVE_VALUE = "inclusive";
    public static final String EXTERNAL_AUTO_RESOLVE_TOOL_POLICY_EXCLUSIVE_VALUE = "exclusive";
    public static final String EXTERNAL_AUTO_RESOLVE_TOOL_DEFAULT_POLICY_VALUE = "never";
    public static final String EXTERNAL_AUTO_RESOLVE_TOOL_FILE_PATTERNS = "external_auto_resolve_tool_file_patterns_list";

    /**
     * The single instance, null before construction and again after stop.
     */
    private static FileSystemResourcesPlugin plugin;

    public FileSystemResourcesPlugin() {
        // only allow instantiation of one instance
        if (plugin!= null) {
            // A second construction while an instance is set fails here. Because stop clears the
            // field, a new instance can be built only after the previous one has stopped.
            throw new IllegalStateException("FileSystemResourcesPlugin is being instantiated twice.");
        }
        plugin = this;
    }
    
    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Ensure the workspace is initialized
        ResourcesPlugin.getWorkspace();
        // The workspace is fetched on the line above so that it is initialized before the
        // connector starts.
        IgnoreManagerEventConnector.getInstance().start();
    }
    
    @Override
    public void stop(BundleContext context) throws Exception {
        // Teardown runs in reverse of start. The connector and the external compare-tool threads
        // stop before the bundle itself does, and the static reference is cleared last.
        IgnoreManagerEventConnector.getInstance().stop();
        ExternalCompareToolsUtil.stopAllThreads();
        super.stop(context);
        plugin = null;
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

    public static void log(Throwable e) {
        // Needs a live instance, since both the log and the bundle come from getDefault().
        getDefault().getLog().log(StatusUtil.newStatus(getDefault().getBundle(), e));
    }
    
    public static void configureOperation(IFileSystemOperation operation) {
        Preferences prefStore = getDefault().getPluginPreferences();
        // Refreshing operations are always told not to refresh before running, regardless of
        // preferences.
        if (operation instanceof IRefreshingOperation) {
            ((IRefreshingOperation) operation).setRefreshBeforeRun(false);
        }
        if (operation instanceof ICheckinOptions) {
            // Non-atomic commit is enabled with the stored upload limit only when the flag is
            // true. Otherwise it is disabled explicitly, which overrides anything set on the
            // operation earlier.
            boolean enabled = prefStore.getBoolean(NON_ATOMIC_COMMIT_PREFERENCE);
            if (enabled) {
                int numberUploads = prefStore.getInt(NON_ATOMIC_COMMIT_FILE_UPDATE_LIMIT_PREFERENCE);
                ((ICheckinOptions) operation).enableNonAtomicCommit(numberUploads);
            } else {
                ((ICheckinOptions) operation).disableNonAtomicCommit();
            }
        }
    }
    
    public static IFileContentMerger getConfiguredExternalFileContentMerger() {
        IPreferencesService prefs = Platform.getPreferencesService();
        // Reads the policy from the platform preferences service, falling back to "never" when it
        // is unset. Under that value no merger is built.
        String policy = prefs.getString(ID, EXTERNAL_AUTO_RESOLVE_TOOL_POLICY, EXTERNAL_AUTO_RESOLVE_TOOL_DEFAULT_POLICY_VALUE, null);
        if (EXTERNAL_AUTO_RESOLVE_TOOL_POLICY_NEVER_VALUE.equalsIgnoreCase(policy)) {
            return null;
        }
        String path = prefs.getString(ID, EXTERNAL_AUTO_RESOLVE_TOOL_PATH, "", null);
        String args = prefs.getString(ID, EXTERNAL_AUTO_RESOLVE_TOOL_ARGS, "", null);
        // Both path and arguments are required. If either is empty the result is null, even when
        // the policy is not "never".
        if (!path.isEmpty() && !args.isEmpty()) {
            // The path is quoted so that spaces survive. For example, path /opt/my tool with args
            // -m gives "/opt/my tool" -m.
            String commandLine = "\"" + path + "\" " + args;
            IFileContentMerger externalDelegate = new ExternalFileContentMerger(commandLine);
            DelegatingFileContentMerger merger = new DelegatingFileContentMerger(externalDelegate);
            // The patterns come back as null when unset and are handed, with the raw policy
            // string, to the delegating merger that wraps the external one.
            String filePatterns = prefs.getString(ID, EXTERNAL_AUTO_RESOLVE_TOOL_FILE_PATTERNS, null, null);
            merger.setFilePatterns(filePatterns, policy);
            return merger;
        }
        return null;
    }
    
    @Override
    protected void initializeDefaultPluginPreferences() {
        super.initializeDefaultPluginPreferences();
        Preferences prefs = this.getPluginPreferences();
        // Runs only when no policy is stored yet. The legacy flag, false when absent, becomes
        // "always" or "never" and is written as an explicit value, which takes precedence over the
        // default set below.
        if (!prefs.contains(EXTERNAL_AUTO_RESOLVE_TOOL_POLICY)) {
            boolean value = prefs.getBoolean(EXTERNAL_AUTO_RESOLVE_TOOL_ENABLED);
            prefs.setValue(EXTERNAL_AUTO_RESOLVE_TOOL_POLICY, value ? EXTERNAL_AUTO_RESOLVE_TOOL_POLICY_ALWAYS_VALUE : EXTERNAL_AUTO_RESOLVE_TOOL_POLICY_NEVER_VALUE);
        }
        // The default "never" applies whenever no explicit policy value is stored.
        prefs.setDefault(EXTERNAL_AUTO_RESOLVE_TOOL_POLICY, EXTERNAL_AUTO_RESOLVE_TOOL_DEFAULT_POLICY_VALUE);
    }
    
}
