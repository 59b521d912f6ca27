package com.ibm.team.interop.ide.ui;

import org.eclipse.core.runtime.Status;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The Interop IDE UI plug-in class.
 */
public class InteropIdeUIPlugin extends AbstractUIPlugin {

    /**
     * The plug-in identifier.
     */
    public static final String PLUGIN_ID = "com.ibm.team.interop.ide.ui"; //$NON-NLS-1$
    
    /**
     * The external proxy editor input ID.
     */
    public static final String EXTERNAL_PROXY_EDITOR = "com.ibm.team.interop.externalProxyEditor"; //$NON-NLS-1$
    
    /**
     * The sync rule editor input ID.
     */
    public static final String SYNC_RULE_EDITOR = "com.ibm.team.interop.syncRuleEditor"; //$NON-NLS-1$
    
    /**
     * The sync rules view ID.
     */
    public static final String SYNC_RULES_VIEW = "com.ibm.team.interop.syncRulesView"; //$NON-NLS-1$

    /**
     * The sync status view ID.
     */
    public static final String SYNC_STATUS_VIEW = "com.ibm.team.interop.syncStatusView"; //$NON-NLS-1$
    
    /**
     * The sync rules view context ID.
     */
    public static final String SYNC_RULES_VIEW_CONTEXT_ID = "com.ibm.team.interop.ide.ui.syncRulesView"; //$NON-NLS-1$

    /**
     * The sync status view context ID.
     */
    public static final String SYNC_STATUS_VIEW_CONTEXT_ID = "com.ibm.team.interop.ide.ui.syncStatusView"; //$NON-NLS-1$
    
    /**
     * The sync status display overview context ID.
     */
    public static final String SYNC_STATUS_DISPLAY_OVERVIEW_CONTEXT_ID = "com.ibm.team.interop.ide.ui.syncStatusDisplayOverview"; //$NON-NLS-1$
    
    /**
     * The sync rule editor overview context ID.
     */
    public static final String SYNC_RULE_EDITOR_OVERVIEW_CONTEXT_ID = "com.ibm.team.interop.ide.ui.syncRuleEditorOverview"; //$NON-NLS-1$
    
    /**
     * The work item property mappings dialog context ID.
     */
    public static final String PROPERTY_MAPPINGS_DIALOG_CONTEXT_ID = "com.ibm.team.interop.ide.ui.propertyMappingsDialog"; //$NON-NLS-1$
    
    /**
     * The required properties dialog context ID.
     */
    public static final String REQUIRED_PROPERTIES_DIALOG_CONTEXT_ID = "com.ibm.team.interop.ide.ui.requiredPropertiesDialog"; //$NON-NLS-1$
    
    /**
     * The work item value mappings dialog context ID.
     */
    public static final String VALUE_MAPPINGS_DIALOG_CONTEXT_ID = "com.ibm.team.interop.ide.ui.valueMappingsDialog"; //$NON-NLS-1$
    
    /**
     * The external repository connections dialog context ID.
     */
    public static final String EXTERNAL_REPOSITORY_CONNECTIONS_DIALOG_CONTEXT_ID = "com.ibm.team.interop.ide.ui.externalRepositoryConnectionDialog"; //$NON-NLS-1$
    
    /**
     * The external repository connections wizard context ID.
     */
    public static final String EXTERNAL_REPOSITORY_CONNECTIONS_WIZARD_CONTEXT_ID = "com.ibm.team.interop.ide.ui.externalRepositoryConnectionWizard"; //$NON-NLS-1$
    
    /**
     * The sync rule editor show archived team areas preference ID.
     */
    public static final String SYNC_RULE_EDITOR_SHOW_ARCHIVED_TEAM_AREAS_PREFERENCE = "syncRuleEditor.showArchivedTeamAreas"; //$NON-NLS-1$
    
    /**
     * The sync rules view show archived project areas preference ID.
     */
    public static final String SYNC_RULES_VIEW_SHOW_ARCHIVED_PROJECT_AREAS_PREFERENCE = "syncRulesView.showArchivedProjectAreas"; //$NON-NLS-1$
    
    /**
     * The export action image descriptor.
     */
    public static final ImageDescriptor EXPORT_ACTION_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/elcl16/export.gif"); //$NON-NLS-1$
    
    /**
     * The import action image descriptor.
     */
    public static final ImageDescriptor IMPORT_ACTION_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/elcl16/import.gif"); //$NON-NLS-1$

    /**
     * The first action image descriptor.
     */
    public static final ImageDescriptor FIRST_ACTION_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/elcl16/first_nav.gif"); //$NON-NLS-1$
    
    /**
     * The "last" action image descriptor.
     */
    public static final ImageDescriptor LAST_ACTION_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/elcl16/last_nav.gif"); //$NON-NLS-1$
    
    /**
     * The "previous" action image descriptor.
     */
    public static final ImageDescriptor PREVIOUS_ACTION_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/elcl16/previous_nav.gif"); //$NON-NLS-1$
    
    /**
     * The "next" action image descriptor.
     */
    public static final ImageDescriptor NEXT_ACTION_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/elcl16/next_nav.gif"); //$NON-NLS-1$
    
    /**
     * The "refresh" action image descriptor.
     */
    public static final ImageDescriptor REFRESH_ACTION_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/elcl16/refresh.gif"); //$NON-NLS-1$
    
    /**
     * The default image descriptor.
     */
    public static final ImageDescriptor DEFAULT_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/obj16/default_tbl.gif"); //$NON-NLS-1$
    
    /**
     * The empty image descriptor.
     */
    public static final ImageDescriptor EMPTY_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/obj16/empty_tbl.gif"); //$NON-NLS-1$
    
    /**
     * The identifier image descriptor.
     */
    public static final ImageDescriptor IDENTIFIER_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/obj16/identifier_tbl.gif"); //$NON-NLS-1$
    
    /**
     * The "in" image descriptor.
     */
    public static final ImageDescriptor IN_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/obj16/in_tbl.gif"); //$NON-NLS-1$
    
    /**
     * The "in-out" image descriptor.
     */
    public static final ImageDescriptor IN_OUT_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/obj16/inout_tbl.gif"); //$NON-NLS-1$
    
    /**
     * The "out" image descriptor.
     */
    public static final ImageDescriptor OUT_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/obj16/out_tbl.gif"); //$NON-NLS-1$
    
    /**
     * An external repository's connected icon.
     */
    public static final ImageDescriptor EXTERNAL_REPO_CONNECTED_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/obj16/external_repo_obj.gif"); //$NON-NLS-1$
    
    /**
     * An external repository's unknown icon.
     */
    public static final ImageDescriptor EXTERNAL_REPO_UNKNOWN_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/obj16/external_repo_unk_obj.gif"); //$NON-NLS-1$
    
    /**
     * An external repository's disabled icon.
     */
    public static final ImageDescriptor EXTERNAL_REPO_DISABLED_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/obj16/external_repo_dis_obj.gif"); //$NON-NLS-1$

    /**
     * An external repositories icon.
     */
    public static final ImageDescriptor EXTERNAL_REPOS_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/obj16/external_repos_obj.gif"); //$NON-NLS-1$
    
    /**
     * The work item property mappings wizard banner image descriptor.
     */
    public static final ImageDescriptor PROPERTY_MAPPINGS_WIZBAN_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/wizban/property_mappings_wizban.gif"); //$NON-NLS-1$
    
    /**
     * The work item value mappings wizard banner image descriptor.
     */
    public static final ImageDescriptor VALUE_MAPPINGS_WIZBAN_IMAGE_DESCRIPTOR = imageDescriptorFromPlugin(PLUGIN_ID, "icons/wizban/value_mappings_wizban.gif"); //$NON-NLS-1$
    
    /**
     * The single plug-in instance.
     */
    private static InteropIdeUIPlugin fgPlugin;
    
    /**
     * Creates an instance.
     */
    public InteropIdeUIPlugin() {
        super();
    }
    
    /**
     * Calls super.start first so getDefault never hands out an instance whose bundle has not
     * finished starting.
     */
    public void start(BundleContext context) throws Exception {
        super.start(context);
        fgPlugin = this;
    }
    
    /**
     * Clears the singleton before super.stop, so from here on getDefault returns null rather than
     * a plug-in that is shutting down.
     */
    public void stop(BundleContext context) throws Exception {
        fgPlugin = null;
        super.stop(context);
    }

    /**
     * Returns the single plug-in instance.
     * 
     * @return the single plug-in instance
     */
    public static InteropIdeUIPlugin getDefault() {
        // Returns null before start and after stop, so callers during those windows must handle
        // null.
        return fgPlugin;
    }

    /**
     * Convenience method to obtain the active workbench page.
     *
     * @return the active workbench page - may be null
     */
    public static IWorkbenchPage getWorkbenchPage() {
        // PlatformUI.getWorkbench throws IllegalStateException if the workbench is not running, so
        // this method is only usable once the workbench exists.
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        // There is no active window when none has focus or when this runs off the UI thread. In
        // that case the first open window is used, and null is returned only when no window is
        // open.
        if (window == null) {
            if (workbench.getWorkbenchWindowCount() > 0) {
                IWorkbenchWindow windows[] = workbench.getWorkbenchWindows();
                window = windows[0];
            } else {
                return null;
            }
        }
        // The same fallback applies to pages: use the active page, else the window's first page,
        // else null.
        IWorkbenchPage page = window.getActivePage();
        if (page == null) {
            if (window.getPages().length > 0) {
                IWorkbenchPage pages[] = window.getPages();
                page = pages[0];
            } else {
                // A window with no pages yields null, not an exception.
                return null;
            }
        }
        return page;
    }
    
    /**
     * Log an exception.
     * 
     * @param message The message to log.
     * @param exception The exception to log.
     */
    public void log(String message, Throwable exception) {
        // Logged at ERROR severity with plug-in code 0. The exception may be null, and the status
        // then carries only the message.
        getLog().log(new Status(Status.ERROR, PLUGIN_ID, 0, message, exception));
    }
    
    /**
     * Log a warning message.
     * 
     * @param message The message to log.
     */
    public void log(String message) {
        // Logged at WARNING severity with no exception attached.
        getLog().log(new Status(Status.WARNING, PLUGIN_ID, message));
    }
    
}
