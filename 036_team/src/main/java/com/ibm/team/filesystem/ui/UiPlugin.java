/*
 * Plug-in activator for the Eclipse file system UI bundle, with a static singleton set by the
 * constructor. start registers action filters, an adapter factory, working-set and corruption
 * listeners, the auto-commit participant and a conflict dialog factory, then schedules a
 * background job that resolves an in-process local daemon. stop removes those listeners, filters
 * and adapters and disposes the lazily built colours and console. The class also holds the
 * preference keys, seeds their defaults, and turns repository icon URLs into cached local files
 * and image descriptors.
 */
package com.ibm.team.filesystem.ui;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.HardcodedPermissionUtils;
import com.ibm.team.filesystem.client.internal.PlatformDetector;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.daemon.FSDaemon;
import com.ibm.team.filesystem.client.internal.daemon.trace.DaemonTraceConfigurator;
import com.ibm.team.filesystem.client.internal.namespace.impl.WorkspaceContext;
import com.ibm.team.filesystem.client.rest.ILifecycleRestClient;
import com.ibm.team.filesystem.client.restproxy.Discovery2;
import com.ibm.team.filesystem.client.restproxy.IDaemonHandle;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.ide.ui.internal.preferences.PreferencesListener;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.AutoCommitManager;
import com.ibm.team.filesystem.rcp.core.internal.compare.ExternalCompareToolManager;
import com.ibm.team.filesystem.rcp.core.internal.compare.IExternalCompareTool;
import com.ibm.team.filesystem.rcp.core.internal.resources.RepositoryProviderChangeNotifier;
import com.ibm.team.filesystem.rcp.core.patches.PatchModel;
import com.ibm.team.filesystem.rcp.ui.internal.util.DialogUtil;
import com.ibm.team.filesystem.rcp.ui.internal.util.IConflictDialogFactory;
import com.ibm.team.filesystem.ui.autocommit.AutoCommitParticipant;
import com.ibm.team.filesystem.ui.changes.actions.ResolveWithProposed;
import com.ibm.team.filesystem.ui.editor.SharedFormColors;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.filesystem.ui.wrapper.ContributorAdapterFactory;
import com.ibm.team.filesystem.ui.wrapper.ContributorWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.changes.ColorRegistry;
import com.ibm.team.internal.filesystem.ui.corruption.CorruptCopyFileAreaListener;
import com.ibm.team.internal.filesystem.ui.ignore.IdeIgnoreManagerEventConnector;
import com.ibm.team.internal.filesystem.ui.util.WorkingSetUtils;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewNode;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.client.util.ThreadCheck;
import com.ibm.team.repository.common.LogFactory;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.internal.utils.StandardActionFilter;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.transport.client.ITeamRawRestServiceClient;
import com.ibm.team.scm.client.SCMPlatform;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProduct;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.console.ConsolePlugin;
import org.eclipse.ui.console.IConsole;
import org.eclipse.ui.console.IConsoleManager;
import org.eclipse.ui.console.MessageConsole;
import org.eclipse.ui.console.MessageConsoleStream;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.forms.FormColors;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.osgi.framework.BundleContext;

/**
 * The main plug-in class to be used in the desktop.
 */
public class UiPlugin extends AbstractUIPlugin {

    /**
     * Bundle symbolic id of this plug-in.
     */
    public final static String PLUGIN_ID = "com.ibm.team.filesystem.ide.ui"; //$NON-NLS-1$

    // Test launch applications
    private static final List TEST_APPLICATIONS = Arrays.asList(new String[] {
            "org.eclipse.test.uitestapplication", //$NON-NLS-1$
            "org.eclipse.test.coretestapplication", //$NON-NLS-1$
            "org.eclipse.pde.junit.runtime.uitestapplication", //$NON-NLS-1$
            "org.eclipse.pde.junit.runtime.coretestapplication", //$NON-NLS-1$
            "org.eclipse.pde.junit.runtime.legacyUItestapplication", //$NON-NLS-1$
            "org.eclipse.pde.junit.runtime.legacyCoretestapplication", //$NON-NLS-1$
    });

    /** Application id property and command line argument. */
    private static final String APPLICATION_PROPERTY = "eclipse.application"; //$NON-NLS-1$
    /**
     * Command-line switch that getAppId looks for; the application id is the argument that follows
     * it.
     */
    private static final String APPLICATION_ARG = "-application"; //$NON-NLS-1$

    /**
     * Markup tracing switch, false unless the static block below turns it on.
     */
    public static boolean TRACE_AML_MARKUP= false;
    // trace preferences
    static {
        // The static block runs once, when the class is loaded. The flag is read only in debug
        // mode, and becomes true only when the trace option's value equals "true", ignoring case.
        if (Platform.inDebugMode()) {
            TRACE_AML_MARKUP=
                    "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.filesystem.ide.ui/trace.process.markup")); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Keys into this plug-in's preference store. initializeDefaultPreferences seeds defaults for
     * most of them, so getBoolean on a key that was never set returns the seeded value.
     */
    public static final String AUTO_COMMIT_PREFERENCE = "auto commit";//$NON-NLS-1$
    public static final String AUTO_MERGE_CONTENT_PROMPT = "com.ibm.team.filesystem.ide.ui.prompt_auto_merge_content"; //$NON-NLS-1$
    public static final String SHOW_NOT_LOADED_COMPONENTS = "com.ibm.team.filesystem.ide.ui.show_not_loaded_components";
    /**
     * Together with the other SHOW_ keys, this is one of the properties that isChangeProperty
     * reports as a change property.
     */
    public static final String SHOW_COMPONENTS_WITH_NO_CHANGES_PREFERENCE = "com.ibm.team.filesystem.ide.ui.prefs_show_with_no_changes"; //$NON-NLS-1$
    public static final String PREF_SHOW_UNTRACKED_WORKSPACES = "com.ibm.team.filesystem.ide.ui.prefs_show_untracked_workspaces"; //$NON-NLS-1$
    public static final String SHOW_ADDED_REMOVED_COMPONENT = "com.ibm.team.filesystem.ide.ui.show_added_removed_components";
    public static final String SHOW_SUSPENDED_CHANGE_SETS_PREFERENCE = "com.ibm.team.filesystem.ide.ui.prefs_show_suspended_change_sets"; //$NON-NLS-1$
    public static final String USE_CURRENT_PROJECTAREA_FORWORKITEMPROMPTS = "com.ibm.team.filesystem.ide.ui.prefs_use_currentproject_workitem_prompts"; //$NON-NLS-1$
    public static final String SHOW_PENDING_VIEW_ON_CHANGES = "com.ibm.team.filesystem.ide.ui.prefs_show_pending_view_on_changes";//$NON-NLS-1$
    public static final String SHOW_CONFLICT_PROMPT_DIALOG_ON_CONFLICT = "com.ibm.team.filesystem.ide.ui.prefs_show_conflict_prompt_dialog_on_conflict";//$NON-NLS-1$
    public static final String ATTEMPT_TO_AUTO_RESOLVE_CONFLICTS = "com.ibm.team.filesystem.ide.ui.prefs_attempt_to_auto_resolve_conflicts_on_accept";//$NON-NLS-1$
    /**
     * Seeded as false in initializeDefaultPreferences.
     */
    public static final String SHOW_METRONOME_TRIM = "prefs_show_metronome_trim";//$NON-NLS-1$
    public final static String ENABLED_MODEL_PROVIDERS = "prefs_enabled_model_providers"; //$NON-NLS-1$
    public final static String REFRESH_ECLIPSE_RESOURCE_WHEN_REFRESHING_SANDBOX = "prefs_skip_eclipse_resources_whenrefreshing"; //$NON-NLS-1$
    public final static String PREF_HISTORY_VIEW_ORIENTATION = "prefs_history_view_orientation"; //$NON-NLS-1$
    /**
     * Singleton assigned in the constructor. stop never clears it, so isShutdown() must also check
     * the isShutdown flag.
     */
    private static UiPlugin plugin;
    /**
     * start registers this same array with StandardActionFilter and stop unregisters it, so both
     * calls see identical classes.
     */
    private Class[] classesWithActionFilters = new Class[] {
        AbstractWrapper.class,
        StructuralChangesViewNode.class,
    };

    /**
     * Reset to false in start and set to true only after super.stop returns, so isShutdown()
     * reports the bundle as running for the whole of stop.
     */
    private boolean isShutdown = false;
    /**
     * Built lazily by getColorRegistry on the UI thread and disposed in stop.
     */
    private ColorRegistry colorRegistry;

    /**
     * These are plain Object tokens with no value, so they can only be compared by reference.
     */
    public static final Object PROP_NEW_WORKSPACE_COMPARE = new Object();
    public static final Object PROP_NEW_UPDATE_REPORT = new Object();

    public static final String ADD_A_DESCRIPTION = ""; //$NON-NLS-1$

    // Decorator Preferences
    public static final String COMPONENT_TEAM_PLACES_DECORATION_PREFERENCE = "COMPONENT_TEAM_PLACES_DECORATION_PREFERENCE";//$NON-NLS-1$
    /**
     * Decoration preference keys; initializeDefaultPreferences seeds each one and isChangeProperty
     * recognises all of them.
     */
    public static final String ACTIVITY_MODIFIED_DECORATION_PREFERENCE = "ACTIVITY_MODIFIED_DECORATION";//$NON-NLS-1$
    public static final String ACTIVITY_LINK_DECORATION_PREFERENCE = "ACTIVITY_LINK_DECORATION";//$NON-NLS-1$
    public static final String SOURCE_CONNECTION_STATUS_DECORATION_PREFERENCE = "SOURCE_CONNECTION_STATUS_DECORATION_PREFERENCE";//$NON-NLS-1$
    public static final String CHANGE_SUMMARY_TYPE_DECORATION_PREFERENCE = "CHANGE_SUMMARY_TYPE_DECORATION";//$NON-NLS-1$
    public static final String BASIS_COMPONENT_DECORATION = "BASIS_COMPONENT_DECORATION";//$NON-NLS-1$
    public static final String CHANGE_SUMMARY_CONFLICT_TYPE_DECORATION_PREFERENCE = "CHANGE_SUMMARY_CONFLICT_TYPE_DECORATION";//$NON-NLS-1$
    public static final String ACTIVITY_MODIFIED_BY_DECORATION_PREFERENCE = "ACTIVITY_MODIFIED_BY_DECORATION";//$NON-NLS-1$
    public static final String SHOW_ALL_OCCURRENCES = "SHOW_ALL_OCCURRENCES";//$NON-NLS-1$
    public static final String SHOW_VERSION_IDENTIFIERS = "SHOW_VERSION_IDENTIFIERS";//$NON-NLS-1$

    /**
     * Auto-commit keys. Their defaults are commit on save true, on blur false, interval disabled,
     * minimum interval 0, maximum interval 30 and minimum idle 0. AUTOCOMMIT_ON_SHUTDOWN is not
     * seeded here.
     */
    public static final String AUTOCOMMIT_ON_SAVE_PREFERENCE = "commit_on_save";//$NON-NLS-1$
    public static final String AUTOCOMMIT_ON_BLUR_PREFERENCE = "commit_on_blur";//$NON-NLS-1$
    public static final String AUTOCOMMIT_MAX_INTERVAL_PREFERENCE = "max_commit_interval";//$NON-NLS-1$
    public static final String AUTOCOMMIT_MIN_INTERVAL_PREFERENCE = "min_commit_interval";//$NON-NLS-1$
    public static final String AUTOCOMMIT_INTERVAL_ENABLED_PREFERENCE = "commit_interval_enabled";//$NON-NLS-1$
    public static final String AUTOCOMMIT_MIN_IDLE_PREFERENCE = "keyboard_idle_commit";//$NON-NLS-1$
    public static final String AUTOCOMMIT_ON_SHUTDOWN = "commit_on_shutdown";//$NON-NLS-1$

    /**
     * Registered for the "map" and "unmap" provider events in start, and purged from the notifier
     * in stop.
     */
    private WorkingSetUtils workingSetUtils= new WorkingSetUtils();
    private SharedFormColors sharedFormColors;
    /**
     * Created on first call to getCorePreferenceStore. It is scoped to the core plug-in's instance
     * preferences, not this bundle's.
     */
    private ScopedPreferenceStore corePreferenceStore; //scopedpreferencestore for .core preferences

    // unchecked In prompt
    public final static String PREF_UNCHECKED_IN_CHANGES = "uncheckedInChanges"; //$NON-NLS-1$
    /**
     * Several keys in this group are seeded as integers (0, 1 or -1) rather than booleans, so they
     * have to be read with getInt to get the seeded value.
     */
    public final static String PREF_UNCHECKED_IN_CHANGES_SUSPEND = "uncheckedInChangesForSuspend"; //$NON-NLS-1$
    public final static String PREF_UNCHECKED_IN_UNSHARE_CHANGES = "uncheckedInUnshareChanges"; //$NON-NLS-1$
    public final static String PREF_CHECKIN_LINK_WARNINGS = "checkinLinkWarnings"; //$NON-NLS-1$
    public final static String PREF_WARN_DISCONNECTED_COMPONENTS = "warn_disconnected_components"; //$NON-NLS-1$
    /**
     * Seeded as -1. PREF_LOCKS_WERE_HELD, unlike its neighbours, is seeded as a boolean true.
     */
    public final static String PREF_LOCK_BEING_HELD = "lockBeingHeld"; //$NON-NLS-1$
    public final static String PREF_LOCKS_WERE_HELD = "locksWereHeld"; //$NON-NLS-1$
    public final static String PREF_LOCKS_TO_RELEASE = "locksToRelease"; //$NON-NLS-1$
    public final static String PREF_SHOW_FILES_NOT_PATCHED = "show_files_not_patched"; //$NON-NLS-1$
    public final static String PREF_PROMPT_SORT_HISTORY = "prompt_sort_history"; //$NON-NLS-1$
    public final static String PREF_INFO_APPLY_PATCH = "info_apply_patch"; //$NON-NLS-1$
    public final static String PREF_INFO_CREATE_PATCH = "info_create_patch"; //$NON-NLS-1$
    public final static String PREF_INFO_LOAD_PROBLEMS = "info_load_problems"; //$NON-NLS-1$
    public final static String PREF_PROMPT_LOAD_WITHOUT_PROJECT_CREATION = "prompt_load_without_project_creation"; //$NON-NLS-1$
    public final static String PREF_WARN_IGNORE_CHANGED_RESOURCE = "warn_ignore_changed_resource"; //$NON-NLS-1$
    public final static String PREF_WARN_COMMIT_INACCESSIBLE_CHANGES = "warn_commit_inaccessible_changes"; //$NON-NLS-1$
    public final static String PREF_PROMPT_SIBLINGS_SHARES_TO_ADD = "prompt_sibling_shares_to_add"; //$NON-NLS-1$
    public final static String PREF_PROMPT_DISCONNECT_PROJECT = "pref_prompt_disconnect_project"; //$NON-NLS-1$
    public final static String PREF_PROMPT_STREAMS_LOCK_UNLOCK_DIALOG = "pref_prompt_streams_lock_unlock_dialog"; //$NON-NLS-1$
    public final static String PREF_COMPARE_PROPERTIES = "compare_properties";//$NON-NLS-1$
    /**
     * Not seeded in initializeDefaultPreferences.
     */
    public final static String PREVIOUS_ECLIPSE_IGNORES_PREFERENCE = "previous_ignore_patterns";//$NON-NLS-1$

    // Changes View resource refresh preferences
    public final static String PREF_PENDING_CHANGES_REFRESH_ACTION = "prefs_pending_changes_refresh_action"; //$NON-NLS-1$
    /**
     * The two values used for PREF_PENDING_CHANGES_REFRESH_ACTION; REMOTE is the seeded default.
     */
    public final static String PREF_PENDING_CHANGES_REFRESH_ACTION_REMOTE_VALUE = "REMOTE"; //$NON-NLS-1$
    public final static String PREF_PENDING_CHANGES_REFRESH_ACTION_SANDBOXES_VALUE = "SANDBOXES"; //$NON-NLS-1$

    /**
     * The details pane key defaults to false and its incomplete-change prompt key defaults to
     * true.
     */
    public final static String PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE = "PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE"; //$NON-NLS-1$
    public final static String PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE_PROMPT_ON_INCOMPLETE_CHANGE = "PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE_PROMPT_ON_INCOMPLETE_CHANGE"; //$NON-NLS-1$

    // External Compare Preferences
    @Deprecated
    private static final String EXTERNAL_COMPARE_DEFAULT_COMPARE_TOOL = "external_compare_default_tool_preference_key"; //$NON-NLS-1$
    /**
     * Key that holds the external compare tool picked last. Its seeded default is the constant on
     * the next line.
     */
    public final static String EXTERNAL_COMPARE_PREVIOUSY_SELECTED_COMPARE_TOOL = "external_compare_previously_selected_compare_tool"; //$NON-NLS-1$
    public static final String EXTERNAL_COMPARE_PREVIOUSY_SELECTED_COMPARE_TOOL_DEFAULT = ""; //$NON-NLS-1$
    /**
     * Policy key that takes one of the four values below. When the key is absent,
     * initializeDefaultPreferences migrates it from the deprecated boolean key.
     */
    public static final String EXTERNAL_COMPARE_TOOL_POLICY = "external_compare_tool_policy"; //$NON-NLS-1$
    public static final String EXTERNAL_COMPARE_TOOL_POLICY_ALWAYS_VALUE = "always"; //$NON-NLS-1$
    public static final String EXTERNAL_COMPARE_TOOL_POLICY_NEVER_VALUE = "never"; //$NON-NLS-1$
    public static final String EXTERNAL_COMPARE_TOOL_POLICY_INCLUSIVE_VALUE = "inclusive"; //$NON-NLS-1$
    public static final String EXTERNAL_COMPARE_TOOL_POLICY_EXCLUSIVE_VALUE = "exclusive"; //$NON-NLS-1$
    /**
     * The default policy is the "never" value.
     */
    public static final String EXTERNAL_COMPARE_TOOL_POLICY_DEFAULT_VALUE = EXTERNAL_COMPARE_TOOL_POLICY_NEVER_VALUE;
    /**
     * Pattern list that goes with the inclusive and exclusive policies. It is seeded with the
     * default constant on the next line.
     */
    public static final String EXTERNAL_COMPARE_FILE_PATTERNS_LIST = "external_compare_file_patterns_list"; //$NON-NLS-1$
    public static final String EXTERNAL_COMPARE_FILE_PATTERNS_LIST_DEFAULT_VALUE = ""; //$NON-NLS-1$

    public final static String PT_ADVISOR_TAG = "advisor_tag"; //$NON-NLS-1$
    public final static String PT_SANDOBOX_PICKER = "sandboxPicker"; //$NON-NLS-1$
    public final static String PT_SANDOBOX_FILE_EDITOR = "sandboxEditorInputSource"; //$NON-NLS-1$

    /**
     * Dialog and prompt keys. Each is seeded in initializeDefaultPreferences, as true unless noted
     * there.
     */
    public final static String PREF_SHOW_CLOSE_PORT_EDITOR_DIALOG = "com.ibm.team.filesystem.ide.ui.show_close_port_editor_dialog"; //$NON-NLS-1$
    public final static String PREF_SHOW_HIDING_OUTGOING_CHANGES_DIALOG = "com.ibm.team.filesystem.ide.ui.show_hiding_outgoing_changes_dialog"; //$NON-NLS-1$
    public final static String PREF_SHOW_RESOLVED_PORT_CHANGES = "com.ibm.team.filesystem.ide.ui.show_resolved_port_changes"; //$NON-NLS-1$
    public final static String PREF_PROCESS_MERGE_QUEUE_AFTER_COMPLETE = "com.ibm.team.filesystem.ide.ui.process_merge_queue_after_complete"; //$NON-NLS-1$
    public final static String PREF_HIDE_ADD_SANDBOX_WARNING = "com.ibm.team.filesystem.ide.ui.hide_sandbox_warning"; //$NON-NLS-1$
    public final static String PREF_PROMPT_COMMENT_NEW_CHANGE_SET = "com.ibm.team.filesystem.ide.ui.prompt_comment_new_change_set"; //$NON-NLS-1$
    public final static String PREF_PROMPT_NOTFIY_BEFORE_LOCK = "com.ibm.team.filesystem.ide.ui.prompt_notify_before_lock"; //$NON-NLS-1$
    /**
     * The four per-operation lock-release keys are seeded as the integer -1, like
     * PREF_LOCKS_TO_RELEASE.
     */
    public final static String PREF_SUSPEND_LOCKS_TO_RELEASE = "suspend_locksToRelease"; //$NON-NLS-1$
    public final static String PREF_DISCARD_LOCKS_TO_RELEASE = "discard_locksToRelease"; //$NON-NLS-1$
    public final static String PREF_UNDO_LOCKS_TO_RELEASE = "undo_locksToRelease"; //$NON-NLS-1$
    public final static String PREF_RESUME_LOCKS_TO_RELEASE = "resume_locksToRelease"; //$NON-NLS-1$
    public final static String PREF_WARN_NO_BACKUP_BASELINE_BEFORE_REMOVE = "warn_no_backup_baseline_before_remove"; //$NON-NLS-1$
    public final static String PREF_WARN_NO_BACKUP_BASELINE_BEFORE_REPLACE = "warn_no_backup_baseline_before_replace"; //$NON-NLS-1$

    /**
     * Key and default pairs for the component hierarchy options. The defaults sit in constants so
     * callers can reuse them.
     */
    public static final String ADD_COMPONENT_FROM_WORKSPACE_WITH_HIERARCHY_PREF_KEY = "com.ibm.team.filesystem.ide.ui.add_component_from_workspace_with_hierarchy"; //$NON-NLS-1$
    public static final boolean ADD_COMPONENT_FROM_WORKSPACE_WITH_HIERARCHY_PREF_DEFAULT_VALUE = true;
    public static final String REPLACE_COMPONENT_FROM_WORKSPACE_WITH_HIERARCHY_PREF_KEY = "com.ibm.team.filesystem.ide.ui.replace_component_from_workspace_with_hierarchy"; //$NON-NLS-1$
    public static final boolean REPLACE_COMPONENT_FROM_WORKSPACE_WITH_HIERARCHY_PREF_DEFAULT_VALUE = true;
    public static final String REPLACE_WITH_BASELINE_HIERARCHY_PREF_KEY = "com.ibm.team.filesystem.ide.ui.replace_with_hierarchy"; //$NON-NLS-1$
    public static final boolean REPLACE_WITH_BASELINE_HIERARCHY_PREF_DEFAULT_VALUE = false;

    /**
     * Private prefixes. The two static methods below add a repository id and a component id to
     * them to build per-component keys.
     */
    private static final String GRAPHICAL_BASELINE_DEFAULT_STREAMS = "com.ibm.team.filesystem.ide.ui.graphical_baseline_default_stream"; //$NON-NLS-1$
    private static final String GRAPHICAL_BASELINE_PREFS = "com.ibm.team.filesystem.ide.ui.graphical_baseline_prefs"; //$NON-NLS-1$

    /**
     * Builds prefix:repoId:componentId. For example, repoId "r1" and componentId "c1" give
     * GRAPHICAL_BASELINE_DEFAULT_STREAMS + ":r1:c1". A null id is concatenated as the text "null".
     */
    public static String getGraphicalBaselineDefaultStreamsPreferenceKey(String repoId, String componentId) {
        return GRAPHICAL_BASELINE_DEFAULT_STREAMS + ":" + repoId + ":" + componentId; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * Same layout as the method above, but with the baseline prefs prefix. The same ids therefore
     * yield a different key, so the two kinds of setting stay apart.
     */
    public static String getGraphicalBaselinesPreferenceKey(String repoId, String componentId) {
        return GRAPHICAL_BASELINE_PREFS + ":" + repoId + ":" + componentId; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    public static final String GRAPHICAL_BASELINE_STREAMS_SEPARATOR = ","; //$NON-NLS-1$

    public static final String GRAPHICAL_BASELINE_HIDE_LIFECYCLE_DIALOG = ".graphical_baseline_lifecycle_dialog"; //$NON-NLS-1$

    public static final String USE_EXTERNAL_BROWSER = "prefs_use_external_browser"; //$NON-NLS-1$
    public static final String CONFIRM_DELIVERY = "pref_confirm_deliver"; //$NON-NLS-1$

    /**
     * Both are created lazily by the synchronized getters below. stop removes the console from the
     * console manager and clears both references.
     */
    private MessageConsole console;
    private MessageConsoleStream consoleStream;

    /**
     * The framework instantiates the activator. Storing this here is what makes getDefault and the
     * static helpers work.
     */
    public UiPlugin() {
        plugin= this;
    }

    @Override
    public void start(BundleContext context) throws Exception {
        // super.start runs first so the bundle context and preference machinery are ready before
        // anything below uses them.
        super.start(context);
        // Unlike TRACE_AML_MARKUP, this is not gated on debug mode. A missing option comes back as
        // null, and equalsIgnoreCase treats null as false.
        WorkspaceContext.TRACE_CONTEXT = "true".equalsIgnoreCase(Platform.getDebugOption("com.ibm.team.filesystem.ide.ui/trace.workspace.context")); //$NON-NLS-1$ //$NON-NLS-2$
        // Incoming-event and listener tracing follow the same single switch.
        WorkspaceContext.TRACE_INCOMING_EVENTS= WorkspaceContext.TRACE_CONTEXT;
        WorkspaceContext.TRACE_LISTENERS= WorkspaceContext.TRACE_CONTEXT;
        // Cleared here so that a bundle restarted after stop reports itself as running again.
        isShutdown = false;
        // Lets action filter lookups work for wrapper and structural-change node objects; undone
        // in stop.
        StandardActionFilter.register(classesWithActionFilters);
        // Registers the contributor adapter factory for ContributorWrapper objects.
        Platform.getAdapterManager().registerAdapters(new ContributorAdapterFactory(), ContributorWrapper.class);
        // WorkingSetUtils listens for both provider map and unmap events; one purge call in stop
        // removes both registrations.
        RepositoryProviderChangeNotifier.getInstance().addGenericListener("map", workingSetUtils);//$NON-NLS-1$
        RepositoryProviderChangeNotifier.getInstance().addGenericListener("unmap", workingSetUtils);//$NON-NLS-1$

        // Paired with stop() on the same singleton in this class's stop.
        IdeIgnoreManagerEventConnector.getInstance().start();

        // The application id decides whether the UI-only setup below runs. Test runner ids in
        // TEST_APPLICATIONS skip it.
        final String appId= getAppId(context);

        // Don't do the following if running under test
        if (!TEST_APPLICATIONS.contains(appId)) {
            // If start runs on a display thread, long operations are prohibited there at once.
            // Otherwise, if the workbench is running, the call is posted to the workbench display
            // thread. If neither holds, nothing is prohibited.
            if (Display.getCurrent() != null) {
                ThreadCheck.prohibitLongOps();
            } else if (PlatformUI.isWorkbenchRunning()) {
                // asyncExec queues the Runnable and returns at once, so start does not wait for
                // the UI thread.
                PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        ThreadCheck.prohibitLongOps();
                    }
                });
            }
            // The cast to SharingManager is needed because addListener is called on the concrete
            // class. Another implementation would make the cast throw ClassCastException. stop
            // removes the same listener without checking the application id.
            ISharingManager manager = FileSystemCore.getSharingManager();
            ((SharingManager)manager).addListener(CorruptCopyFileAreaListener.getInstance());
        }

        // Installs the participant that the auto-commit manager calls; stop sets it back to null.
        AutoCommitManager.getInstance().setParticipant(new AutoCommitParticipant());
        // Starts listening against the component sync model; stopped in stop.
        PreferencesListener.start(FileSystemResourcesPlugin.getComponentSyncModel());

        //kick off patch model initialization
        PatchModel.loadAsynchronously();

        // Stores a factory in a static field of DialogUtil, so conflict dialogs created there are
        // built by ResolveWithProposed.createConflictDialog.
        DialogUtil.conflictDialogFactory = new IConflictDialogFactory() {
            public ListDialog createConflictDialog(Shell shell, Collection<ILogicalChange> conflictItems,
                    String title, String message) {
                return ResolveWithProposed.createConflictDialog(shell, conflictItems, title, message);
            }
        };
        // Any exception from daemon setup is logged and swallowed, so the bundle still starts when
        // daemon configuration fails.
        try {
            startDaemon(context);
        } catch (Exception e) {
            LogFactory.getLog(getClass().getName()).error(Messages.UiPlugin_0, e);
        }
    }

    /**
     * Configures discovery parameters on the calling thread, then hands resolution of the daemon
     * to a system job, so start does not wait for the daemon.
     */
    protected void startDaemon(BundleContext context) throws IOException {

        // Make sure we have a daemon running in the localhost:
        final Discovery2.DiscoveryParams parms = new Discovery2.DiscoveryParams();
        // The daemon may be started if absent, runs inside this process and collects stats. Its
        // lifecycle client interface is ILifecycleRestClient, and the launcher type is Eclipse.
        // Permissions come from the process environment.
        parms.setAllowStart(true).setEnableStats(true)
            .setRunInProcess(true)
            .setInterface(ILifecycleRestClient.class)
            .setPermissionUtils(new HardcodedPermissionUtils(PlatformDetector.LauncherType.ECLIPSE, System.getenv()))
            .setLauncherType(PlatformDetector.LauncherType.ECLIPSE);

        // Adds trace settings to the same parameter object, based on the user configuration
        // directory and the environment.
        DaemonTraceConfigurator.configure(parms,
                FileSystemCore.getUserConfigDir().getConfigDirAsFile(),
                System.getenv(), null);

        // Computed again here because the anonymous job needs it as a final value.
        final String appId= getAppId(context);

        // The job captures parms and appId. It resolves the daemon, finds its handle, and labels
        // the in-process server with the application id.
        Job j= new Job(Messages.UiPlugin_1) {

            protected IStatus run(IProgressMonitor monitor) {
                try {

                    // resolve may start the daemon, because setAllowStart(true) was set. find then
                    // maps the result to a handle, and because the daemon runs in process, the
                    // handle exposes the in-process server.
                    Object resolved = Discovery2.RESOLVER.resolve(parms, monitor);
                    IDaemonHandle daemonHandle = Discovery2.RESOLVER.find(resolved);
                    FSDaemon fsd= daemonHandle.getInProcessServer();
                    // The second argument to setDescription is null.
                    fsd.setDescription(appId, null);

                } catch (Exception e) {
                    // Failures are only logged. The job returns OK_STATUS either way, so no error
                    // status reaches the job framework.
                    LogFactory.getLog(getClass().getName()).error(Messages.UiPlugin_0, e);
                }
                // OK is returned even after an exception, because the catch above only logs.
                return Status.OK_STATUS;
            }

        };
        // As a system job it is hidden from the standard progress views.
        j.setSystem(true);
        j.schedule();
    }

    /**
     * Looks in three places in order: an "-application <id>" pair on the command line, then the
     * bundle context property, then the running product's application.
     */
    private String getAppId(BundleContext context) {

        // Grab the application id from command line args,
        // there should be "-application <id>" on the end

        String[] args= Platform.getCommandLineArgs();
        // Starts at length - 2 because a value must follow the switch, and scans backwards so the
        // last occurrence wins. For example, with args -data, w, -application, x.y (length 4), i
        // starts at 2, matches, and returns "x.y". With fewer than two args the loop body never
        // runs.
        for (int i= args.length - 2; i >= 0; i--) {
            if (args[i].equals(APPLICATION_ARG)) {
                // A value that begins with "-" is taken to be another switch, so that occurrence
                // is skipped and the scan continues.
                if ((i < args.length - 1) && !args[i + 1].startsWith("-")) { //$NON-NLS-1$
                    return args[i + 1];
                }
            }
        }

        // If -application was not specified, then see if eclipse has set it in a system
        // property

        String id = context.getProperty(APPLICATION_PROPERTY);
        // Used when no usable command-line pair was found.
        if (id != null) {
            return id;
        }

        // Otherwise use the careful, "official" way to get it

        IProduct product= Platform.getProduct();
        // Returns null when there is no product, so callers must handle a null id.
        return (product != null) ? product.getApplication() : null;
    }

    /**
     * Undoes the registrations made in start and releases lazily created UI resources before the
     * framework stops the bundle.
     */
    @Override
    public void stop(BundleContext context) throws Exception {
        AutoCommitManager.getInstance().setParticipant(null);

        IdeIgnoreManagerEventConnector.getInstance().stop();

        ((SharingManager)FileSystemCore.getSharingManager()).removeListener(CorruptCopyFileAreaListener.getInstance());

        // Unregisters the same array instance that start registered.
        StandardActionFilter.unregister(classesWithActionFilters);
        // One purge removes the workingSetUtils listener from both the map and unmap
        // registrations.
        RepositoryProviderChangeNotifier.getInstance().purgeTypedListener(workingSetUtils);
        Platform.getAdapterManager().unregisterAdapters(new ContributorAdapterFactory(), ContributorWrapper.class);
        PreferencesListener.stop();

        // Disposes the registry's colours and nulls the field, so a later getColorRegistry call
        // would build a new one.
        if (colorRegistry != null) {
            colorRegistry.dispose();
            colorRegistry = null;
        }

        // Form colours are disposed the same way.
        if(sharedFormColors != null) {
            sharedFormColors.dispose();
            sharedFormColors = null;
        }
        // Removes the console from the console manager and drops both references. The console and
        // the stream from it are then recreated together on next use.
        if (console != null) {
            IConsoleManager consoleManager= ConsolePlugin.getDefault().getConsoleManager();
            consoleManager.removeConsoles(new IConsole[] { console });
            console= null;
            consoleStream= null;
        }
        // The flag is set only after super.stop returns, so getBooleanPreference still reads the
        // store while stop runs.
        super.stop(context);
        isShutdown = true;
    }

    /**
     * Returns null before the constructor has run.
     */
    public static UiPlugin getDefault() {
        return plugin;
    }

    /**
     * Whether the plug-in is not running.
     *
     * @return <code>true</code> if the plug-in has not been created or has been stopped.
     */
    public static boolean isShutdown() {
        // Returns false only when an instance exists and has not been stopped. No instance, or a
        // stopped one, both count as shut down.
        if (plugin != null && !plugin.isShutdown) {
            return false;
        }
        return true;
    }

    /**
     * Set up our default preference values.
     */
    protected void initializeDefaultPreferences(IPreferenceStore store) {
        // determine default value for external compare
        if (!store.contains(EXTERNAL_COMPARE_TOOL_POLICY)) {
            // provide transition of stored value
            boolean value= store.getBoolean(EXTERNAL_COMPARE_DEFAULT_COMPARE_TOOL);
            // One-time migration. If the policy key is absent, the deprecated boolean is read
            // (false when unset) and stored as "always" for true or "never" for false. After that
            // the key exists, so this branch is skipped.
            store.putValue(EXTERNAL_COMPARE_TOOL_POLICY, value ? EXTERNAL_COMPARE_TOOL_POLICY_ALWAYS_VALUE : EXTERNAL_COMPARE_TOOL_POLICY_NEVER_VALUE);
        }
        // AbstractUIPlugin calls this method when it first builds the preference store. The
        // setDefault calls below only change defaults; values the user has stored still take
        // precedence.
        store.setDefault(AUTO_COMMIT_PREFERENCE, false);
        store.setDefault(COMPONENT_TEAM_PLACES_DECORATION_PREFERENCE, true);
        store.setDefault(ACTIVITY_MODIFIED_DECORATION_PREFERENCE, false);
        store.setDefault(ACTIVITY_LINK_DECORATION_PREFERENCE, true);
        store.setDefault(SOURCE_CONNECTION_STATUS_DECORATION_PREFERENCE, true);
        store.setDefault(SHOW_VERSION_IDENTIFIERS, true);

        //Autocommit
        store.setDefault(AUTOCOMMIT_ON_SAVE_PREFERENCE, true);
        store.setDefault(AUTOCOMMIT_ON_BLUR_PREFERENCE, false);
        store.setDefault(AUTOCOMMIT_MIN_INTERVAL_PREFERENCE, 0);
        store.setDefault(AUTOCOMMIT_MAX_INTERVAL_PREFERENCE, 30);
        store.setDefault(AUTOCOMMIT_INTERVAL_ENABLED_PREFERENCE, false);
        store.setDefault(AUTOCOMMIT_MIN_IDLE_PREFERENCE, 0);

        store.setDefault(CHANGE_SUMMARY_TYPE_DECORATION_PREFERENCE, false);
        store.setDefault(CHANGE_SUMMARY_CONFLICT_TYPE_DECORATION_PREFERENCE, false);
        store.setDefault(BASIS_COMPONENT_DECORATION, false);
        store.setDefault(ACTIVITY_MODIFIED_BY_DECORATION_PREFERENCE, true);
        store.setDefault(SHOW_ALL_OCCURRENCES, true);
        store.setDefault(SHOW_NOT_LOADED_COMPONENTS, true);
        store.setDefault(SHOW_ADDED_REMOVED_COMPONENT, true);
        store.setDefault(SHOW_COMPONENTS_WITH_NO_CHANGES_PREFERENCE, true);
        store.setDefault(PREF_SHOW_UNTRACKED_WORKSPACES, true);
        store.setDefault(SHOW_SUSPENDED_CHANGE_SETS_PREFERENCE, true);
        store.setDefault(USE_CURRENT_PROJECTAREA_FORWORKITEMPROMPTS, false);
        // Default is the string "prompt" rather than a boolean, so this key must be read as a
        // string.
        store.setDefault(AUTO_MERGE_CONTENT_PROMPT, "prompt"); //$NON-NLS-1$
        store.setDefault(PREF_WARN_IGNORE_CHANGED_RESOURCE, true);
        store.setDefault(PREF_PROMPT_DISCONNECT_PROJECT, true);
        store.setDefault(PREF_PROMPT_STREAMS_LOCK_UNLOCK_DIALOG, true);
        store.setDefault(SHOW_PENDING_VIEW_ON_CHANGES, true);
        store.setDefault(SHOW_CONFLICT_PROMPT_DIALOG_ON_CONFLICT, true);
        store.setDefault(ATTEMPT_TO_AUTO_RESOLVE_CONFLICTS, false);
        store.setDefault(SHOW_METRONOME_TRIM, false);
        store.setDefault(USE_EXTERNAL_BROWSER, false);
        store.setDefault(CONFIRM_DELIVERY, true);
        store.setDefault(REFRESH_ECLIPSE_RESOURCE_WHEN_REFRESHING_SANDBOX, true);
        // Default of 10 content transfer threads; the value is clamped further down before use.
        store.setDefault("content_threads", 10); //$NON-NLS-1$

        // set initial value of EXTERNAL_COMPARE_PREVIOUSLY_SELECTED_COMPARE_TOOL
        store.setDefault(EXTERNAL_COMPARE_PREVIOUSY_SELECTED_COMPARE_TOOL, EXTERNAL_COMPARE_PREVIOUSY_SELECTED_COMPARE_TOOL_DEFAULT);
        store.setDefault(EXTERNAL_COMPARE_TOOL_POLICY, EXTERNAL_COMPARE_TOOL_POLICY_DEFAULT_VALUE);
        store.setDefault(EXTERNAL_COMPARE_FILE_PATTERNS_LIST, EXTERNAL_COMPARE_FILE_PATTERNS_LIST_DEFAULT_VALUE);

        store.setDefault(PREF_INFO_CREATE_PATCH, true);
        store.setDefault(PREF_INFO_LOAD_PROBLEMS, true);
        store.setDefault(PREF_PROMPT_LOAD_WITHOUT_PROJECT_CREATION, true);
        store.setDefault(PREF_INFO_APPLY_PATCH, true);
        store.setDefault(PREF_PROMPT_SORT_HISTORY, true);
        store.setDefault(PREF_WARN_DISCONNECTED_COMPONENTS, true);
        store.setDefault(PREF_WARN_NO_BACKUP_BASELINE_BEFORE_REMOVE, true);
        store.setDefault(PREF_WARN_NO_BACKUP_BASELINE_BEFORE_REPLACE, true);
        // Integer defaults: 0 here, 1 for link warnings, and -1 for the lock-related keys.
        store.setDefault(PREF_UNCHECKED_IN_CHANGES, 0);
        store.setDefault(PREF_CHECKIN_LINK_WARNINGS, 1);
        store.setDefault(PREF_LOCK_BEING_HELD, -1);
        store.setDefault(PREF_LOCKS_TO_RELEASE, -1);
        store.setDefault(PREF_LOCKS_WERE_HELD, true);
        store.setDefault(PREF_SHOW_FILES_NOT_PATCHED, true);
        // Refresh action defaults to the REMOTE value.
        store.setDefault(PREF_PENDING_CHANGES_REFRESH_ACTION, PREF_PENDING_CHANGES_REFRESH_ACTION_REMOTE_VALUE);
        store.setDefault(PREF_WARN_COMMIT_INACCESSIBLE_CHANGES, true);
        store.setDefault(PREF_PROMPT_SIBLINGS_SHARES_TO_ADD, -1);
        store.setDefault(PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE, false);
        store.setDefault(PREF_CHANGE_SUMMARY_SHOW_DETAILS_PANE_PROMPT_ON_INCOMPLETE_CHANGE, true);
        store.setDefault(PREF_SHOW_CLOSE_PORT_EDITOR_DIALOG, true);
        store.setDefault(PREF_SHOW_HIDING_OUTGOING_CHANGES_DIALOG, true);
        store.setDefault(PREF_SHOW_RESOLVED_PORT_CHANGES, true);
        store.setDefault(PREF_PROCESS_MERGE_QUEUE_AFTER_COMPLETE, true);
        store.setDefault(PREF_HIDE_ADD_SANDBOX_WARNING, false);

        store.setDefault(PREF_PROMPT_COMMENT_NEW_CHANGE_SET, false);
        store.setDefault(PREF_PROMPT_NOTFIY_BEFORE_LOCK, true);
        store.setDefault(PREF_SUSPEND_LOCKS_TO_RELEASE, -1);
        store.setDefault(PREF_DISCARD_LOCKS_TO_RELEASE, -1);
        store.setDefault(PREF_UNDO_LOCKS_TO_RELEASE, -1);
        store.setDefault(PREF_RESUME_LOCKS_TO_RELEASE, -1);
        store.setDefault(ADD_COMPONENT_FROM_WORKSPACE_WITH_HIERARCHY_PREF_KEY, ADD_COMPONENT_FROM_WORKSPACE_WITH_HIERARCHY_PREF_DEFAULT_VALUE);
        store.setDefault(REPLACE_WITH_BASELINE_HIERARCHY_PREF_KEY, REPLACE_WITH_BASELINE_HIERARCHY_PREF_DEFAULT_VALUE);

        // Each registered external compare tool supplies seven key and default pairs: the 2-way
        // executable, local and remote arguments, the 3-way merge executable and arguments, and
        // the auto-resolve executable and arguments.
        IExternalCompareTool[] externalTools = ExternalCompareToolManager.getExternalCompareToolsArray();
        for (int i = 0; i < externalTools.length; i++) {
            store.setDefault(externalTools[i].get2WayCompareExecutablePathPrefKey(), externalTools[i].get2WayCompareExecutablePathPrefDefaultValue());
            store.setDefault(externalTools[i].get2WayLocalCompareArgumentsPrefKey(), externalTools[i].get2WayLocalCompareArgumentsPrefDefaultValue());
            store.setDefault(externalTools[i].get2WayRemoteCompareArgumentsPrefKey(), externalTools[i].get2WayRemoteCompareArgumentsPrefDefaultValue());
            store.setDefault(externalTools[i].get3WayMergeExecutablePathPrefKey(), externalTools[i].get3WayMergeExecutablePathPrefDefaultValue());
            store.setDefault(externalTools[i].get3WayMergeArgumentsPrefKey(), externalTools[i].get3WayMergeArgumentsPrefDefaultValue());
            store.setDefault(externalTools[i].getAutoResolveExecutablePathPrefKey(), externalTools[i].getAutoResolveExecutablePathPrefDefaultValue());
            store.setDefault(externalTools[i].getAutoResolveArgumentsPrefKey(), externalTools[i].getAutoResolveArgumentsPrefDefaultValue());
        }

        // Reads the stored or default thread count and clamps it to the range 0 to 50. For
        // example, 80 becomes 50 and -3 becomes 0. The result is passed to SCMPlatform each time
        // defaults are initialised.
        int contentTransferThreads = store.getInt("content_threads"); //$NON-NLS-1$
        contentTransferThreads = Math.max(0, Math.min(50, contentTransferThreads));
        SCMPlatform.setMaxContentThreads(contentTransferThreads);
    }

    /**
     * A null filename yields the shared folder image. Otherwise the editor registry picks an image
     * by matching the file name.
     */
    public static ImageDescriptor getFileSystemImageDescriptor(String filename) {
        if (filename == null) {
            return PlatformUI.getWorkbench().getSharedImages().getImageDescriptor(ISharedImages.IMG_OBJ_FOLDER);
        }
        return PlatformUI.getWorkbench().getEditorRegistry().getImageDescriptor(filename);
    }

    /**
     * Returns the first repository, in service order, that has an alias URI which is a string
     * prefix of the URL. Returns null when none matches.
     */
    private static ITeamRepository getTeamRepositoryFromURL(URL url) {
        ITeamRepository[] repositories = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        for (ITeamRepository repo : repositories) {
            for(Iterator iterator = repo.getAliasRepositoryURIs().iterator(); iterator.hasNext();){
                String repoUri = (String) iterator.next();
                if(url.toString().startsWith(repoUri)){ // bluntly assume that this is the correct url
                    return repo;
                }
            }
        }
        return null;
    }

    /**
     * Streams the URL's content into localFile through the repository's raw REST connection, in
     * BUFF_LEN chunks.
     */
    private static void download(final ITeamRepository repo, URL url, File localFile) throws IOException {
        ITeamRawRestServiceClient.IRawRestClientConnection connection;
        try {
            // A malformed URI is rethrown as an IOException, so callers deal with a single
            // exception type.
            connection = repo.getRawRestServiceClient().getConnection(url.toURI());
        } catch(URISyntaxException e) {
            throw new IOException(e);
        }
        // The wrapper defers the GET request until the first read. If opening the response fails,
        // the stack trace is printed and -1 is returned, which the copy loop treats as end of
        // stream.
        InputStream inputStream = new InputStream() {
            private InputStream realInput = null;
            @Override
            public int read() throws IOException {
                if(realInput == null) {
                    try {
                        realInput = connection.doGet().getResponseStream();
                    } catch(Exception e) {
                        e.printStackTrace();
                        return -1;
                    }
                }
                return realInput.read();
            }
        };
        @SuppressWarnings("resource")
        FileOutputStream outputStream = new FileOutputStream(localFile);
        // BUFF_LEN is 2000, so the copy loop moves at most 2000 bytes per pass.
        byte[] buf = new byte[BUFF_LEN];
        int readCount;
        try {
            while((readCount = inputStream.read(buf, 0, BUFF_LEN)) != -1) {
                outputStream.write(buf, 0, readCount);
            }

        } finally {
            // Both streams are closed in finally, so the output file handle is released even when
            // a read or write throws.
            inputStream.close();
            outputStream.close();
        }

    }
    /**
     * URLs that belong to no known repository are handed to createImageURL unchanged. Repository
     * URLs are cached under the resource root as host_lastSegment. For example, host h with path
     * /x/icon.gif maps to h_icon.gif. A cached file is reused without downloading again.
     */
    private static URL createFileFromServer(Display display, IOperationRunner runner, URL url) throws IOException, FileNotFoundException {
        final ITeamRepository repo = getTeamRepositoryFromURL(url);
        if(repo == null) {
            return JazzResources.createImageURL(url);
        }
        Path relpath = new Path(url.getFile());
        final File localFile = new File((JazzResources.getRootURL().append(url.getHost() + "_" + relpath.lastSegment()).toOSString())); //$NON-NLS-1$

        // The download runs only when no cached copy exists.
        if(!localFile.exists()) {
            final URL finalURL = url;
            // The FutureTask wraps the download so this thread can wait on its result while the
            // runner executes it.
            FutureTask<Boolean> task = new FutureTask<Boolean>(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    download(repo, finalURL, localFile);
                    return true;
                }
            });
            boolean succeeded = false;
            // The task runs inside a repository operation queued on the runner; this thread only
            // waits for it.
            runner.enqueue("Download Icon Image ...", new RepositoryOperation() { //$NON-NLS-1$
                public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems)
                        throws TeamRepositoryException, OperationFailedException {
                    task.run();
                }
            });
            // Waits in 5-second slices. An interrupt retries the wait. A failed download or a
            // timeout stops waiting and leaves succeeded false.
            while(!task.isDone()) {
                try {
                    succeeded = task.get(5,TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    continue;
                } catch(ExecutionException e ) {
                    e.printStackTrace();
                    break;
                } catch (TimeoutException e) {
                    e.printStackTrace();
                    break;
                }
            }
            // Returns null if the task did not report success or the file is missing afterwards.
            if(!succeeded || !localFile.exists()) {
                return null;
            }
        }
        return localFile.toURL();
    }

    /**
     * Returns null for a null URL, a failed download or an IOException. Otherwise it builds a
     * descriptor from the local URL and registers that URL against it with the shared resource
     * helper.
     */
    public static ImageDescriptor getImageDescriptor(Display display, IOperationRunner runner, URL url) {
        if(url != null) {
            try {
                URL localurl = createFileFromServer(display, runner, url);
                if(localurl == null) {
                    return null;
                }
                ImageDescriptor descriptor = ImageDescriptor.createFromURL(localurl);
                JazzResources.registerUrl(descriptor, localurl);
                return descriptor;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Chunk size used by download.
     */
    private static int BUFF_LEN = 2000;

    /**
     * Must run on the UI thread: Display.getCurrent() is null elsewhere and Assert then throws.
     * The registry is created once per plug-in instance and disposed in stop.
     */
    public ColorRegistry getColorRegistry() {
        Display display= Display.getCurrent();
        Assert.isNotNull(display, "Must be called from UI thread."); //$NON-NLS-1$
        if (colorRegistry == null) {
            colorRegistry= new ColorRegistry(display);
        }
        return colorRegistry;
    }

    /**
     * Returns false whenever the plug-in is missing or stopped, whatever the stored or default
     * value.
     */
    public static boolean getBooleanPreference(String preference) {
        if (isShutdown()) {
            return false;
        }
        return UiPlugin.getDefault().getPreferenceStore().getBoolean(preference);
    }

    /**
     * True for exactly fifteen decoration and view-filter keys. A null property throws
     * NullPointerException, because equals is called on it.
     */
    public static boolean isChangeProperty(String property) {

        if(property.equals(COMPONENT_TEAM_PLACES_DECORATION_PREFERENCE) ||
        property.equals(ACTIVITY_MODIFIED_DECORATION_PREFERENCE) ||
        property.equals(ACTIVITY_LINK_DECORATION_PREFERENCE) ||
        property.equals(CHANGE_SUMMARY_TYPE_DECORATION_PREFERENCE) ||
        property.equals(CHANGE_SUMMARY_CONFLICT_TYPE_DECORATION_PREFERENCE) ||
        property.equals(ACTIVITY_MODIFIED_BY_DECORATION_PREFERENCE) ||
        property.equals(SHOW_ALL_OCCURRENCES) ||
        property.equals(SHOW_NOT_LOADED_COMPONENTS) ||
        property.equals(SHOW_COMPONENTS_WITH_NO_CHANGES_PREFERENCE) || property.equals(BASIS_COMPONENT_DECORATION) ||
        property.equals(SOURCE_CONNECTION_STATUS_DECORATION_PREFERENCE) || property.equals(SHOW_VERSION_IDENTIFIERS) ||
        property.equals(SHOW_SUSPENDED_CHANGE_SETS_PREFERENCE) ||
        property.equals(PREF_SHOW_UNTRACKED_WORKSPACES) || property.equals(SHOW_ADDED_REMOVED_COMPONENT)) {
            return true;
        }
        return false;

    }

    /**
     * The SharedFormColors holder is created once and kept; each call asks it for form colours for
     * the given display. stop disposes it.
     */
    public FormColors getSharedFormColors(Display display) {
        if(sharedFormColors == null) {
            sharedFormColors = new SharedFormColors();
        }
        return sharedFormColors.getFormColors(display);
    }

    /**
     * Return ScopedPreferenceStore for the .core plugin.
     *
     *
     * @return IPreferenceStore
     */
    public IPreferenceStore getCorePreferenceStore(){
        // Created on first call and kept, so later calls return the same store.
        if (corePreferenceStore == null) {
            corePreferenceStore = new ScopedPreferenceStore(new InstanceScope(), "com.ibm.team.filesystem.rcp.core"); //$NON-NLS-1$
        }
        return corePreferenceStore;
    }

    /**
     * Reads a system property that defaults to "true". parseBoolean returns true only for "true"
     * in any case, so any other value disables it.
     */
    public static boolean isDistributedUI() {
        String distributed = System.getProperty("filesystem.ide.ui.distributed", "true");  // defaults to true - enabled //$NON-NLS-1$ //$NON-NLS-2$
        return Boolean.parseBoolean(distributed);
    }

    /**
     * Get the console that the users can see error messages in
     */
    public synchronized MessageConsole getConsole() {
        // Synchronized so concurrent callers create and register only one console with the console
        // manager.
        if (console == null) {
            console= new MessageConsole(Messages.UiPlugin_2, null);
            IConsoleManager consoleManager= ConsolePlugin.getDefault().getConsoleManager();
            consoleManager.addConsoles(new IConsole[] {console });
        }
        return console;
    }

    public synchronized MessageConsoleStream getMessageStream() {
        // Locks the same monitor as getConsole, which can be called here because Java monitors are
        // reentrant. The stream comes from the console returned by getConsole.
        if (consoleStream == null) {
            MessageConsole mc= getConsole();
            consoleStream= mc.newMessageStream();
        }
        return consoleStream;
    }

}
