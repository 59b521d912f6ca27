/*
 * Plug-in activator for the desktop work item UI. On start it registers three adapter factories
 * (unless Utils.PLUGIN_TEST is set), binds the global configuration manager to this bundle's
 * instance preferences, starts a self-rescheduling job that refreshes connected project areas,
 * starts feeds migration, and schedules a background job that hooks the workflow participant into
 * activation and each repository's work item client. Stop undoes this in a fixed order and writes
 * the history model to an XML file. The lazily loaded history model is shared by getModel and stop
 * under one lock. Static helpers run runnables on or off the UI thread, pick a repository, open
 * URIs in a browser and turn arbitrary objects into work item handles.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.foundation.client.util.FoundationJob;
import com.ibm.team.foundation.common.util.FoundationLog;
import com.ibm.team.foundation.rcp.core.internal.EMFStorageHelper;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.ITeamRepositoryService;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.GlobalConfigurationManager;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IComponentConfigurationClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.internal.util.ResolvedWorkItem;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;
import com.ibm.team.workitem.rcp.core.ClientModel;
import com.ibm.team.workitem.rcp.core.WorkItemEditorHistoryEntry;
import com.ibm.team.workitem.rcp.core.activation.IWorkItemActivationManager;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;
import com.ibm.team.workitem.rcp.ui.internal.activation.WorkItemWorkflowParticipant;
import com.ibm.team.workitem.rcp.ui.internal.feed.FeedsMigration;
import com.ibm.team.workitem.rcp.ui.internal.history.CategorySelectionHistoryManager;
import com.ibm.team.workitem.rcp.ui.internal.models.ModelsFactory;
import com.ibm.team.workitem.rcp.ui.internal.models.WorkItemRCPUIModel;
import com.ibm.team.workitem.rcp.ui.internal.models.impl.WorkItemRCPUIModelImpl;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.resource.LocalResourceManager;
import org.eclipse.jface.resource.ResourceManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.dialogs.ListDialog;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.eclipse.ui.progress.UIJob;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class WorkItemRCPUIPlugin extends AbstractUIPlugin {

    /**
     * Group within the {@link TeamArtifactTrimElement} dedicated to the Quick
     * Search. Its contributor is {@link QuickSearchContributionItem}.
     */
    public static final String QUICK_SEARCH_TRIM_GROUP = "com.ibm.team.workitem.rcp.ui.SearchBarGroup"; //$NON-NLS-1$

    /**
     * Preference to toggle the trim visibility using the View menu or filter combo.
     */
    public static final String ACTIVE_WORKITEM_TRIM_PREFERENCE = "com.ibm.team.workitem.active.trim"; //$NON-NLS-1$

    /**
     * Group within the {@link TeamArtifactTrimElement} dedicated to the Work Item
     * activation. Its contributor is {@link WorkItemActivationContributionItem}.
     */
    public static final String ACTIVE_WORKITEM_GROUP_PREFERENCE = "com.ibm.team.workitem.rcp.ui.WorkitemActivationGroup"; //$NON-NLS-1$

    /**
     * Flag to tell whether or not editors should be re-used instead of opening
     * new editors all the time.
     */
    private static final String REUSE_WORKITEM_EDITOR_PREF = "com.ibm.team.workitem.rcp.ui.reuseWorkItemEditor"; //$NON-NLS-1$

    /**
     * Identifier used for log statuses, plug-in image lookup and the location of the stored
     * history model.
     */
    public static final String PLUGIN_ID = "com.ibm.team.workitem.rcp.ui"; //$NON-NLS-1$

    /**
     * System job that refreshes connected project areas and then reschedules itself
     * UPDATE_INTERVAL later, forming a chain that ends only when the job is cancelled or its
     * monitor reports cancellation. Because it holds REFRESH_RULE it never runs at the same time
     * as another job holding an ExclusiveSchedulingRule.
     */
    private class InternalUpdaterJob extends FoundationJob {

        /**
         * 10 * 60 * 1000 = 600000 milliseconds between the end of one refresh and the start of the
         * next.
         */
        private static final long UPDATE_INTERVAL = 10 * 60 * 1000; // 10 minutes

        public InternalUpdaterJob() {
            super(Messages.WorkItemRCPUIPlugin_REFRESHING_PROJECT_AREAS);
            setSystem(true);
            setPriority(Job.LONG);
            // REFRESH_RULE is a static field, so it is already initialized when the first job
            // instance is created even though it is declared further down.
            setRule(REFRESH_RULE);
        }

        protected IStatus runProtected(IProgressMonitor monitor) {
            try {
                ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
                for (ITeamRepository repo : repos) {
                    // Repositories that are logged out or report a non-zero error state are
                    // skipped for this round; they are checked again on the next run.
                    if (repo.loggedIn() && repo.getErrorState() == 0) {
                        IItemManager itemManager = repo.itemManager();
                        List<IProjectAreaHandle> areas = new ArrayList<IProjectAreaHandle>();
                        List<IProjectAreaHandle> connectedAreas = ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(repo);
                        for (IProjectAreaHandle handle : connectedAreas) {
                            // Only areas already present in the shared item cache are refreshed,
                            // so the job updates what the client has seen and never loads areas it
                            // has not fetched before.
                            if (itemManager.getSharedItemIfKnown(handle) != null) {
                                areas.add(handle);
                            }
                        }
                        // Avoids a server call for repositories with no cached connected areas;
                        // all qualifying areas of one repository go out in a single batch.
                        if (!areas.isEmpty()) {
                            itemManager.fetchPartialItems(areas, 1, Collections.emptyList(), monitor);
                        }
                    }
                }

                // Rescheduling happens here rather than by a fixed repeat, so the next run is
                // timed from the end of this one; once stop cancels the job, the chain is broken.
                if (!monitor.isCanceled()) {
                    start();
                }
                return Status.OK_STATUS;
            } catch (TeamRepositoryException x) {
                if (!monitor.isCanceled()) {
                    start();
                }
                return Status.OK_STATUS;
            }
        }

        /**
         * Schedules with a delay, so the first refresh after plug-in start happens ten minutes
         * later, not immediately.
         */
        public void start() {
            schedule(UPDATE_INTERVAL);
        }

    }

    /**
     * Rule that contains only itself but conflicts with every instance of this class, including
     * itself, so the job manager runs jobs holding such rules one at a time.
     */
    private static class ExclusiveSchedulingRule implements ISchedulingRule {

        public boolean contains(ISchedulingRule rule) {
            if (rule == this) {
                return true;
            }
            return false;
        }

        public boolean isConflicting(ISchedulingRule rule) {
            if (rule instanceof ExclusiveSchedulingRule) {
                return true;
            }
            return false;
        }

    }

    /**
     * Public so other refresh jobs can take the same rule and be serialized with
     * InternalUpdaterJob.
     */
    public final static ISchedulingRule REFRESH_RULE = new ExclusiveSchedulingRule();

    /**
     * View id shown by openArtifactNavigator.
     */
    private static final String ARTIFACT_NAVIGATOR = "com.ibm.team.process.rcp.ui.teamArtifactsNavigator"; //$NON-NLS-1$

    // The shared instance.
    private static WorkItemRCPUIPlugin fgPlugin;

    /**
     * File name of the persisted history model; loaded by getModel and written by stop under the
     * plug-in's model URI.
     */
    private static final String MODEL_FILENAME = "data2.xml"; //$NON-NLS-1$

    private ResourceManager fResourceManager;
    private ResourceBundle fResourceBundle;
    private InternalUpdaterJob fUpdaterJob;

    private FeedsMigration fFeedsMigration;

    /**
     * Single participant registered with the activation manager, the repository service and every
     * work item client in start's background job; stop removes it only from the activation
     * manager.
     */
    private final WorkItemWorkflowParticipant fWorkflowParticipant = new WorkItemWorkflowParticipant();

    /**
     * {@link LinkDetectorConnectionManager} instance
     */
    private LinkDetectorConnectionManager fLinkDetectorConnectionManager;

    /**
     * This is the data model for the work item history. It's lazily loaded in
     * {@link #getModel()} and saved in {@link #stop(BundleContext)}.
     * It contains the latest/main editors and the category selections.
     */
    private WorkItemRCPUIModel fModel;
    /**
     * Guards fModel so that a lazy load in getModel and the save-and-clear in stop cannot
     * interleave.
     */
    private final Object fModelLock = new Object();

    /**
     * Assigned in start; getEclipsePreferences returns null before that.
     */
    private IEclipsePreferences fPreferences;

    /**
     * The constructor.
     */
    public WorkItemRCPUIPlugin() {
        // Set on construction and cleared at the very end of stop, so getDefault returns null once
        // the plug-in has stopped.
        fgPlugin = this;

        try {
            // A missing bundle is not an error: the field stays null and callers of
            // getResourceBundle must allow for that.
            fResourceBundle = ResourceBundle.getBundle("com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPluginResources"); //$NON-NLS-1$
        } catch (MissingResourceException x) {
            fResourceBundle = null;
        }
    }

    /**
     * Returns the shared instance.
     */
    public static WorkItemRCPUIPlugin getDefault() {
        return fgPlugin;
    }

    @SuppressWarnings("restriction")
    public void start(BundleContext context) throws Exception {
        // Superclass start runs first so bundle services such as getBundle are ready for the steps
        // below.
        super.start(context);

        // Each factory is registered for both IWorkItemHandle and IReference, so either kind of
        // element can be adapted to read-state, activation and subject-relationship trackers;
        // getWorkItemHandle relies on the adapter manager populated here.
        if (!Utils.PLUGIN_TEST) {
            IAdapterManager manager = Platform.getAdapterManager();
            IAdapterFactory factory = new ReadStateTrackerFactory();
            manager.registerAdapters(factory, IWorkItemHandle.class);
            manager.registerAdapters(factory, IReference.class);
            factory = new ActivationTrackerFactory();
            manager.registerAdapters(factory, IWorkItemHandle.class);
            manager.registerAdapters(factory, IReference.class);
            factory = new SubjectRelationshipTrackerFactory();
            manager.registerAdapters(factory, IWorkItemHandle.class);
            manager.registerAdapters(factory, IReference.class);
        }

        // Instance scope node keyed by the bundle's symbolic name; the same node is handed to
        // GlobalConfigurationManager so both share one store.
        fPreferences = InstanceScope.INSTANCE.getNode(getBundle().getSymbolicName());
        GlobalConfigurationManager.getInstance().setPreferencesStore(fPreferences);

        fUpdaterJob = new InternalUpdaterJob();
        // First run is delayed by UPDATE_INTERVAL; see InternalUpdaterJob.start.
        fUpdaterJob.start();

        // register listeners for any changes to feeds preferences and start
        // server if it was dynamically enabled
        fFeedsMigration = new FeedsMigration();
        fFeedsMigration.start();

        // register activation listeners and initialize component configurations in the background
        final ITeamRepositoryService service = TeamPlatform.getTeamRepositoryService();
        // Runs off the calling thread so start returns quickly. fLinkDetectorConnectionManager is
        // only assigned at the end of this job, which is why stop checks it for null.
        FoundationJob j = new FoundationJob(Messages.WorkItemRCPUIPlugin_ACTIVATING_PLUGIN) {
            protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                IWorkItemActivationManager m = ClientModel.getWorkItemActivationManager();
                m.addActivationParticipant(fWorkflowParticipant);
                service.addRepositoryServiceListener(fWorkflowParticipant);
                ITeamRepository[] repos = service.getTeamRepositories();
                for (ITeamRepository repo : repos) {
                    // A failure to initialize component configurations is logged and, through the
                    // continue below, also skips adding the work item listener for that
                    // repository; repositories that are not logged in skip initialization but
                    // still get the listener.
                    try {
                        if (repo.loggedIn()) {
                            IComponentConfigurationClient configManager = (IComponentConfigurationClient) repo.getClientLibrary(IComponentConfigurationClient.class);
                            configManager.initialize(monitor);
                        }
                    } catch (TeamRepositoryException e) {
                        log(NLS.bind("Error initializing the ComponentConfigurationClient for the Jazz repository: {0}", repo.getRepositoryURI(), new Object[0]), e); //$NON-NLS-1$
                        continue;
                    }
                    IWorkItemClient workItemClient = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
                    // A repository without a work item client library is simply skipped.
                    if (workItemClient != null) {
                        workItemClient.addWorkItemListener(fWorkflowParticipant);
                    }
                }
                fLinkDetectorConnectionManager = new LinkDetectorConnectionManager();
                return Status.OK_STATUS;
            }
        };
        // System job, so it stays out of the user-visible progress list.
        j.setSystem(true);
        j.schedule();

        // Listen for component configurations updates.
        service.addRepositoryServiceListener(fComponentConfigurationsRepoListener);
    }

    /**
     * Teardown order: stop listening, dispose the link detector, detach the workflow participant,
     * write category histories, free resources, cancel the updater, save the model, stop feeds,
     * save connected areas, then call super.stop and clear the shared instance last so getDefault
     * still works during teardown.
     */
    @SuppressWarnings("restriction")
    public void stop(BundleContext context) throws Exception {
        // Stop listening for component configurations updates.
        TeamPlatform.getTeamRepositoryService().removeRepositoryServiceListener(fComponentConfigurationsRepoListener);

        if (fLinkDetectorConnectionManager != null) {
            fLinkDetectorConnectionManager.dispose();
        }
        IWorkItemActivationManager m = ClientModel.getWorkItemActivationManager();
        m.removeActivationParticipant(fWorkflowParticipant);
        CategorySelectionHistoryManager.writeHistories();

        if (fResourceManager != null) {
            fResourceManager.dispose();
            fResourceManager = null;
        }
        // Cancelling breaks the updater's self-rescheduling chain; a run already in progress sees
        // a cancelled monitor and does not reschedule.
        if (fUpdaterJob != null) {
            fUpdaterJob.cancel();
            fUpdaterJob = null;
        }
        synchronized (fModelLock) {
            try {
                // Calling getModel inside the lock is allowed because Java monitors are reentrant;
                // if no model was loaded yet it is loaded or created first, so the file is written
                // on every stop. The cast assumes the model is the generated implementation class.
                EMFStorageHelper.storeModel(EMFStorageHelper.getModelURI(PLUGIN_ID, MODEL_FILENAME), (WorkItemRCPUIModelImpl) getModel());
            } catch (IOException e) {
                log("Problems storing the history model", e); //$NON-NLS-1$
            }
            // Clearing the field makes a later getModel reload from disk rather than reuse stale
            // state.
            fModel = null;
        }

        // fFeedsMigration is only set by start, so stop assumes start has run.
        fFeedsMigration.stop();
        ConnectedProjectAreas.saveState();

        super.stop(context);
        fgPlugin = null;
    }

    /**
     * @return <code>true</code> if the quick search trim contribution group is
     *         visible; <code>false</code> otherwise.
     */
    public boolean getQuickSearchTrimVisibilityPreference() {
        // Registering the default on every call makes the trim visible until the user explicitly
        // stores false.
        IPreferenceStore preferenceStore = getPreferenceStore();
        preferenceStore.setDefault(QUICK_SEARCH_TRIM_GROUP, true);
        return preferenceStore.getBoolean(QUICK_SEARCH_TRIM_GROUP);
    }

    /**
     * Sets the visibility state of the quick search trim contribution group.
     * 
     * @param visible
     *            <code>true</code> to make the quick search trim contribution
     *            group visible; <code>false</code> otherwise.
     */
    public void setQuickSearchTrimVisibilityPreference(boolean visible) {
        IPreferenceStore preferenceStore = getPreferenceStore();
        preferenceStore.setValue(QUICK_SEARCH_TRIM_GROUP, visible);
    }

    /**
     * Get preference that tells whether or not editors should be re-used
     * instead of opening new editors all the time.
     */
    public boolean getReuseWorkItemEditorPref() {
        // Same default pattern: editor reuse is on unless the user has stored false.
        getPreferenceStore().setDefault(REUSE_WORKITEM_EDITOR_PREF, true);
        return getPreferenceStore().getBoolean(REUSE_WORKITEM_EDITOR_PREF);
    }

    /**
     * Set preference that tells whether or not editors should be re-used
     * instead of opening new editors all the time.
     */
    public void setReuseWorkItemEditorPref(boolean reuse) {
        getPreferenceStore().setValue(REUSE_WORKITEM_EDITOR_PREF, reuse);
    }

    /**
     * @deprecated use
     *             {@link WorkItemUI#showWorkItems(IWorkbenchWindow, String, IWorkItemHandle[])}
     *             instead
     */
    @Deprecated
    public static void showWorkItems(IWorkbenchWindow window, String title, IWorkItemHandle[] workItems) {
        WorkItemUI.showWorkItems(window, title, workItems);
    }

    /**
     * @deprecated do not use
     */
    @Deprecated
    public static void openArtifactNavigator(IWorkbenchWindow window, ISelection selection) {
        try {
            // showView opens the view or brings it to front; the selection is only applied when
            // the view's site exposes a selection provider.
            IViewPart viewPart = window.getActivePage().showView(ARTIFACT_NAVIGATOR);
            ISelectionProvider p = viewPart.getSite().getSelectionProvider();
            if (p != null) {
                p.setSelection(selection);
            }
        } catch (PartInitException e) {
            WorkItemRCPUIPlugin.getDefault().log("can't open artifact navigator", e); //$NON-NLS-1$
        }
    }

    /**
     * Created lazily on top of the shared JFace resources; stop disposes it and sets it to null,
     * so a later call builds a fresh one.
     */
    private ResourceManager getResourceManager() {
        if (fResourceManager == null) {

            fResourceManager = new LocalResourceManager(JFaceResources.getResources());
        }
        return fResourceManager;
    }

    /**
     * Returns the plugin's resource bundle.
     */
    public ResourceBundle getResourceBundle() {
        return fResourceBundle;
    }

    /**
     * Returns an image descriptor for the image file at the given plug-in
     * relative path.
     * 
     * @param pathRelativeToPlugin
     *            the path
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(String pathRelativeToPlugin) {
        // The descriptor is also registered with JazzResources together with its plug-in id and
        // path before being returned.
        ImageDescriptor id = imageDescriptorFromPlugin(PLUGIN_ID, pathRelativeToPlugin);

        JazzResources.registerPath(id, PLUGIN_ID, pathRelativeToPlugin);
        return id;
    }

    /**
     * @deprecated use {@link JazzResources#getImageWithDefault(ResourceManager, ImageDescriptor)} instead
     */
    @Deprecated
    public static Image getImage(ImageDescriptor imageDesc) {
        // Images come from the plug-in's own resource manager, so they are released when stop
        // disposes it.
        return JazzResources.getImageWithDefault(getDefault().getResourceManager(), imageDesc);
    }

    public void log(String message, Throwable exception) {
        // Wraps the message and exception in an ERROR status with code 0 under PLUGIN_ID.
        log(new Status(IStatus.ERROR, PLUGIN_ID, 0, message, exception));
    }

    public void log(IStatus status) {
        FoundationLog.log(status);
    }

    // TODO handle cancellation
    public static IStatus run(final String name, final IRunnableWithProgress runnable, IProgressMonitor monitor) {
        // Runs the runnable synchronously on the calling thread. An InvocationTargetException
        // becomes an ERROR status and an InterruptedException a CANCEL status, both naming the
        // operation and carrying the exception; normal completion gives OK.
        try {
            runnable.run(monitor);
        } catch (InvocationTargetException x) {
            return new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, NLS.bind(Messages.WorkItemRCPUIPlugin_EXCEPTION_EXECUTING, name, new Object[0]), x);
        } catch (InterruptedException x) {
            return new Status(IStatus.CANCEL, PLUGIN_ID, IStatus.CANCEL, NLS.bind(Messages.WorkItemRCPUIPlugin_INTERRUPTED_EXECUTING, name, new Object[0]), x);
        }
        return Status.OK_STATUS;
    }

    public static IStatus runInBackground(final String name, final IRunnableWithProgress runnable, final IProgressMonitor monitor) {
        // Display.getCurrent is null off the UI thread, so there the runnable runs inline and its
        // real status is returned. On the UI thread a system job is scheduled and OK is returned
        // at once; the job's own status is then the only record of the outcome, and the caller's
        // monitor is not passed on.
        if (Display.getCurrent() == null) {
            return run(name, runnable, monitor);
        } else {
            Job job = new FoundationJob(name) {
                public IStatus runProtected(IProgressMonitor monitor) {
                    IStatus status = WorkItemRCPUIPlugin.run(name, runnable, null); // TODO: cancellation
                    return status;
                }
            };
            job.setSystem(true);
            job.schedule();
            return Status.OK_STATUS;
        }
    }

    public static IStatus runInUI(final String name, final IRunnableWithProgress runnable, final IProgressMonitor monitor) {
        // Mirror of runInBackground: inline on the UI thread with its real status, otherwise a UI
        // job is scheduled and OK is returned before the runnable has run.
        if (Display.getCurrent() != null) {
            return run(name, runnable, monitor);
        }
        UIJob job = new FoundationUIJob(name) {
            public IStatus runProtectedInUI(IProgressMonitor monitor) {
                IStatus status = WorkItemRCPUIPlugin.run(name, runnable, monitor); // TODO: cancellation
                return status;
            }
        };
        job.setSystem(true);
        job.schedule();
        return Status.OK_STATUS;
    }

    /**
     * Logged-in repositories are preferred; if none is logged in, all known repositories are
     * offered. Example: three repositories with one logged in gives that one without a dialog.
     * More than one candidate opens a dialog preselecting the first; cancelling or choosing
     * nothing returns null, as does having no repositories at all.
     */
    public static ITeamRepository selectTeamRepository(Shell parentShell) {
        ITeamRepositoryService teamRepositoryService = TeamPlatform.getTeamRepositoryService();

        ITeamRepository[] repos = teamRepositoryService.getTeamRepositories();
        List<ITeamRepository> loggedin = new ArrayList<ITeamRepository>();
        for (int i = 0; i < repos.length; i++) {
            if (repos[i].loggedIn()) {
                loggedin.add(repos[i]);
            }
        }

        if (loggedin.size() > 0) {
            repos = loggedin.toArray(new ITeamRepository[loggedin.size()]);
        }

        if (repos.length > 1) {
            ListDialog dialog = new ListDialog(parentShell);
            dialog.setTitle(Messages.WorkItemRCPUIPlugin_SELECT_TEAM_REPOSITORY_TITLE);
            dialog.setLabelProvider(new StandardLabelProvider(new ElementRemovedNotifierImpl()));
            // Minimal provider that hands back the array passed to setInput as the list elements.
            dialog.setContentProvider(new IStructuredContentProvider() {
                private Object[] fInput;

                public Object[] getElements(Object inputElement) {
                    return fInput;
                }

                public void dispose() {
                }

                public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
                    fInput = (Object[]) newInput;
                }
            });
            dialog.setInput(repos);
            if (repos.length > 0) {
                dialog.setInitialSelections(new ITeamRepository[] { repos[0] });
            }

            int returnCode = dialog.open();

            // Only the first selected element is returned even if the dialog yields several.
            if (returnCode == Window.OK && dialog.getResult().length > 0) {
                Object[] result = dialog.getResult();
                return result != null ? (ITeamRepository) result[0] : null;
            }
        }

        // Reached with a single candidate, or after a dialog that was cancelled, in which case the
        // length is above one and null is returned.
        if (repos.length == 1) {
            return repos[0];
        }

        return null;
    }

    /**
     * Open the specified URI in an external or internal browser. If an
     * internal browser cannot be opened the error is logged.
     * 
     * @param input
     *            the URI to open
     * @return the browser instance opened or null if the link could not be
     *         opened
     */
    public static IWebBrowser openInBrowser(URI input) {
        // The mailto scheme always goes to the external browser; other URIs use the internal
        // browser when available. An internal browser failure is logged and returns null without
        // falling back to the external one.
        IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();

        // try to open internal browser
        String scheme = input.getScheme();
        boolean showExternal = "mailto".equals(scheme); //$NON-NLS-1$

        if (!showExternal && browserSupport.isInternalWebBrowserAvailable()) {
            try {
                // Internal browser shows location bar, navigation bar and status line.
                int style = IWorkbenchBrowserSupport.LOCATION_BAR | IWorkbenchBrowserSupport.NAVIGATION_BAR | IWorkbenchBrowserSupport.STATUS;
                IWebBrowser browser = browserSupport.createBrowser(style, "com.ibm.team.feed.core.ui.displayNews", null, input.toString()); //$NON-NLS-1$
                browser.openURL(input.toURL());
                return browser;
            } catch (PartInitException e) {
                WorkItemRCPUIPlugin.getDefault().log(e.getMessage(), e);
            } catch (MalformedURLException e) {
                WorkItemRCPUIPlugin.getDefault().log(e.getMessage(), e);
            }
        } else {
            try {
                IWebBrowser externalBrowser = browserSupport.getExternalBrowser();
                externalBrowser.openURL(input.toURL());

                return externalBrowser;

            } catch (PartInitException e) {
                // If the external browser cannot be opened, the URI is handed to the operating
                // system's associated program; null is still returned because no browser object
                // exists.
                Program.launch(input.toString());
            } catch (MalformedURLException e) {
                WorkItemRCPUIPlugin.getDefault().log(e.getMessage(), e);
            }
        }
        return null;
    }

    /**
     * The handle's origin is taken to be its team repository; the work item is resolved with the
     * small profile through the auditable client, which may contact the server, and formatted with
     * WorkItemTextUtilities.
     */
    public static String getWorkItemDescription(IWorkItemHandle workItemHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        ITeamRepository teamRepository = (ITeamRepository) workItemHandle.getOrigin();
        IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);
        IWorkItem wi = (IWorkItem) auditableClient.resolveAuditable(workItemHandle, IWorkItem.SMALL_PROFILE, monitor);
        return WorkItemTextUtilities.getWorkItemText(wi);
    }

    /**
     * Checks in order: null, a handle itself, an editor history entry, a resolved work item, the
     * object's own getAdapter, and finally the platform adapter manager. An IAdaptable's own
     * answer is returned as is, even when null, so the adapter manager is consulted directly only
     * for objects that are not IAdaptable.
     */
    public static IWorkItemHandle getWorkItemHandle(Object object) {
        if (object == null) {
            return null;
        }
        if (object instanceof IWorkItemHandle) {
            return (IWorkItemHandle) object;
        }
        if (object instanceof WorkItemEditorHistoryEntry) {
            WorkItemEditorHistoryEntry entry = (WorkItemEditorHistoryEntry) object;
            return entry.getWorkItem();
        }
        if (object instanceof ResolvedWorkItem) {
            return ((ResolvedWorkItem) object).getWorkItem();
        }
        if (object instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) object;
            return (IWorkItemHandle) adaptable.getAdapter(IWorkItemHandle.class);
        }
        IAdapterManager manager = Platform.getAdapterManager();
        return (IWorkItemHandle) manager.getAdapter(object, IWorkItemHandle.class);
    }

    /**
     * True exactly when getWorkItemHandle finds a handle, so it accepts the same kinds of input.
     */
    public static boolean canOpenAsWorkItem(Object input) {
        if (getWorkItemHandle(input) != null) {
            return true;
        }
        return false;
    }

    /**
     * Get or create the data model for the work item UI history manager.
     * 
     * @return The model.
     */
    public WorkItemRCPUIModel getModel() {
        // Loaded from the stored file on first use; when nothing can be loaded a new empty model
        // is created, so callers never receive null.
        synchronized (fModelLock) {
            if (fModel == null) {
                fModel = (WorkItemRCPUIModel) EMFStorageHelper.loadModel(EMFStorageHelper.getModelURI(PLUGIN_ID, MODEL_FILENAME));
                if (fModel == null) {
                    fModel = ModelsFactory.eINSTANCE.createWorkItemRCPUIModel();
                }
            }
            return fModel;
        }
    }

    /**
     * Get the eclipse preference store for the work item data model. If a
     * preference entry is created, it is written to the repository-independent
     * instance preference node for this plug-in.
     * 
     * @return The preferences.
     * @see InstanceScope
     */
    public IEclipsePreferences getEclipsePreferences() {
        // Null until start has run.
        return fPreferences;
    }

    /**
     * Listener for repository services so that we can update component
     * configurations.
     * 
     */
    private final ITeamRepositoryService.IRepositoryServiceListener fComponentConfigurationsRepoListener = new ITeamRepositoryService.IRepositoryServiceListener() {

        // Removing a repository needs no action here.
        public void removedRepository(ITeamRepository repository) {
        }

        // Each repository added after start gets a background system job that initializes its
        // component configurations.
        public void addedRepository(final ITeamRepository repository) {
            FoundationJob j = new FoundationJob(Messages.WorkItemRCPUIPlugin_COMPONENT_CONFIGURATIONS_INITIALIZATION) {

                protected IStatus runProtected(IProgressMonitor monitor) throws Exception {
                    IComponentConfigurationClient configManager = (IComponentConfigurationClient) repository.getClientLibrary(IComponentConfigurationClient.class);
                    configManager.initialize(monitor);
                    return Status.OK_STATUS;
                }
            };
            j.setSystem(true);
            j.schedule();
        }

    };

}
