package com.ibm.team.workitem.rcp.ui;

import com.ibm.team.foundation.rcp.core.hyperlinks.Hyperlinks;
import com.ibm.team.foundation.rcp.core.hyperlinks.StandardContextProvider;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIJob;
import com.ibm.team.foundation.rcp.ui.util.FoundationUIUtils;
import com.ibm.team.jface.JazzResources;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.URIService;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.model.IPriority;
import com.ibm.team.workitem.common.model.ISeverity;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.rcp.ui.internal.ImagePool;
import com.ibm.team.workitem.rcp.ui.internal.ProjectAreaPicker;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemLabelProvider;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.queries.IShowsQuery;
import com.ibm.team.workitem.rcp.ui.internal.queries.Queries;
import com.ibm.team.workitem.rcp.ui.internal.wizards.NewWorkItemWizard;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.OpenStrategy;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivity;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.eclipse.ui.ide.IDE;

/**
 * Provides UI services for the RCP UI.
 */
public class WorkItemUI {

    /**
     * The work item type for opening a work item.
     */
    public static final String JAZZ_WORKITEM_TYPE = "jazz_workitem";

    private static final String JAZZ_ACTIVITY_ID = "com.ibm.team.jazz";

    private static ContributorColors fgContributorColors;

    /**
     * Creates a new instance of the default work item label provider for use with work item client items.
     * 
     * @return label provider for work items
     */
    public static ILabelProvider createWorkItemLabelProvider() {
        return new WorkItemLabelProvider();
    }

    /**
     * Returns an image descriptor for the specified url, or the default if none is found
     * 
     * @param url
     *              the url
     * @param defaultDescriptor
     *              the default if none was found
     * @return
     *              the image descriptor for the specified URL if found, otherwise the default descriptor
     */
    public static ImageDescriptor getImageDescriptor(URL url, ImageDescriptor defaultDescriptor) {
        if (url != null) {
            try {
            	// For non-file URLs, encoded spaces are turned back into literal spaces before
            	// resolving, for example "a/b%20c.gif" becomes "a/b c.gif". File URLs are passed
            	// through unchanged.
            	if(!("file".equals(url.getProtocol())) && url.toString().contains("%20")) {
            		url = new URL(url.toString().replace("%20", " "));
            	}
                final URL localurl = JazzResources.createImageURL(url);
                // If no local image URL can be made, the caller's default is returned and nothing
                // is registered.
                if (localurl == null)
                    return defaultDescriptor;
                final ImageDescriptor descriptor = ImageDescriptor.createFromURL(localurl);
                // Pairs the descriptor with its local URL; the createImageURL methods later hand
                // the descriptor back to JazzResources.createURL.
                JazzResources.registerUrl(descriptor, localurl);
                return descriptor;
            } catch (FileNotFoundException e) {
                WorkItemRCPUIPlugin.getDefault().log(
                        NLS.bind(Messages.WorkItemUI_URL_NOT_FOUND, url.toString()),
                        null);
                return defaultDescriptor;
            } catch (IOException e) {
                WorkItemRCPUIPlugin.getDefault().log(Messages.WorkItemUI_ERROR_CREATING_URL, e);
                return defaultDescriptor;
            }
        } else {
            return defaultDescriptor;
        }
    }

    /**
     * Returns an image descriptor for the specified url, or an empty image if none is found
     * 
     * @param url
     *              the url
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(URL url) {
        return WorkItemUI.getImageDescriptor(url, ImagePool.EMPTY);
    }

    /**
     * Returns an image descriptor for the specified work item type
     * 
     * @param type
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(IWorkItemType type) {
        // A null type falls through to the null-URL path, which yields ImagePool.EMPTY.
        final URL url = (type != null ? type.getIconURL() : null);
        return WorkItemUI.getImageDescriptor(url);
    }

    /**
     * Returns an image URL for the specified work item type
     * 
     * @param type
     * @return the image URL
     */
    public static URL createImageURL(IWorkItemType type) {
        final ImageDescriptor descriptor = WorkItemUI.getImageDescriptor(type);
        return JazzResources.createURL(descriptor);
    }

    /**
     * Returns an image descriptor for the specified severity
     * 
     * @param severity
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(ISeverity severity) {
        final URL url = (severity != null ? severity.getIconURL() : null);
        return WorkItemUI.getImageDescriptor(url);
    }

    /**
     * Returns an image URL for the specified severity
     * 
     * @param severity
     * @return the image URL
     */
    public static URL createImageURL(ISeverity severity) {
        final ImageDescriptor descriptor = WorkItemUI.getImageDescriptor(severity);
        return JazzResources.createURL(descriptor);
    }

    /**
     * Returns an image descriptor for the specified priority
     * 
     * @param priority
     * @return the image descriptor
     */
    public static ImageDescriptor getImageDescriptor(IPriority priority) {
        final URL url = (priority != null ? priority.getIconURL() : null);
        return WorkItemUI.getImageDescriptor(url);
    }

    /**
     * Returns an image URL for the specified priority
     * 
     * @param priority
     * @return the image URL
     */
    public static URL createImageURL(IPriority priority) {
        final ImageDescriptor descriptor = WorkItemUI.getImageDescriptor(priority);
        return JazzResources.createURL(descriptor);
    }

    /**
     * Returns an image descriptor for the specified contributor
     * 
     * @param contributor
     * @return the image descriptor
     * @deprecated
     */
    @Deprecated
    public static ImageDescriptor getImageDescriptor(IContributorHandle contributor) {
        // Returns the self image if the contributor is logged in on any connected repository,
        // otherwise the generic user image.
        ITeamRepository[] repos = TeamPlatform.getTeamRepositoryService().getTeamRepositories();
        for (int i = 0; i < repos.length; i++) {
            IContributor loggedInContributor = repos[i].loggedInContributor();
            if (loggedInContributor != null && contributor.sameItemId(loggedInContributor)) {
                return ImagePool.WORKITEM_SELF;
            }
        }
        return ImagePool.WORKITEM_USER;
    }

    /**
     * Returns the default editor registered for handling work items.
     * 
     * @param activePage
     * @param input
     * @return default editor
     * @throws PartInitException
     */
    public static IEditorPart getDefaultEditor(IWorkbenchPage activePage, final IEditorInput input) throws PartInitException {
        IEditorPart editor = null;
        IWorkbenchWindow activeWindow = activePage.getWorkbenchWindow();
        IWorkbench workbench = activeWindow.getWorkbench();
        IEditorRegistry editorRegistry = workbench.getEditorRegistry();
        // A default editor may not be found while the com.ibm.team.jazz capability is disabled. In
        // that case the user is asked to enable it, and the lookup is repeated.
        IEditorDescriptor editorDescriptor = editorRegistry.getDefaultEditor(JAZZ_WORKITEM_TYPE);
        if (editorDescriptor == null) {
            IWorkbenchActivitySupport activitySupport = workbench.getActivitySupport();
            IActivityManager activityManager = activitySupport.getActivityManager();
            @SuppressWarnings("unchecked")
            Set<String> enabledActivities = activityManager.getEnabledActivityIds();
            IActivity activity = activityManager.getActivity(JAZZ_ACTIVITY_ID);
            // If the activity is not defined, it cannot be enabled, so this is only logged and
            // null is returned.
            if (activity.isDefined()) {
                if (!enabledActivities.contains(JAZZ_ACTIVITY_ID)) {
                    Boolean result = MessageDialog.openConfirm(activeWindow.getShell(),
                            Messages.WorkItemUI_ENABLE_CAPABLITY,
                            Messages.WorkItemUI_ENABLE_JAZZ_SOURCE_CONTROL);
                    if (result) {
                        // setEnabledActivityIds replaces the whole enabled set. The current ids
                        // are therefore copied and extended, so that no other capability gets
                        // switched off.
                        Set<String> newEnabledActivites = new HashSet<String>(enabledActivities);
                        newEnabledActivites.add(JAZZ_ACTIVITY_ID);
                        activitySupport.setEnabledActivityIds(newEnabledActivites);
                        // The lookup is repeated because enabling the capability may make the
                        // editor visible in the registry.
                        editorDescriptor = editorRegistry.getDefaultEditor(JAZZ_WORKITEM_TYPE);
                    }
                }
            } else {
                WorkItemRCPUIPlugin.getDefault().log(Messages.WorkItemUI_NO_JAZZ_CAPABILITY,
                        null);
            }
        }
        // The descriptor is still null if the user declined or the capability is undefined; no
        // editor is opened and null is returned.
        if (editorDescriptor != null) {
            String id = editorDescriptor.getId();
            // Whether the new editor takes focus follows the workbench open strategy preference.
            boolean activate = OpenStrategy.activateOnOpen();
            editor = IDE.openEditor(activePage, input, id, activate);
        }
        return editor;
    }

    /**
     * Opens an editor on the selection if possible
     * 
     * @param activePage
     * @param input
     * @return editor or <code>null</code> if not found
     */
    public static IEditorPart openEditor(IWorkbenchPage activePage, Object input) {
        IWorkItemHandle workItemHandle = WorkItemRCPUIPlugin.getWorkItemHandle(input);
        if (workItemHandle != null) {
            // loadAdapter is used rather than getAdapter so that the plug-in contributing the
            // adapter can be activated if needed.
            final IEditorInput editorInput = (IEditorInput) Platform.getAdapterManager()
                    .loadAdapter(workItemHandle, IEditorInput.class.getName());
            if (editorInput != null) {
                try {
                    // A PartInitException is logged, and execution falls through to the hyperlink
                    // fallback below.
                    return getDefaultEditor(activePage, editorInput);
                } catch (PartInitException e) {
                    WorkItemRCPUIPlugin.getDefault().log(Messages.WorkItemUI_CANNOT_OPEN_WORK_ITEM_EDITOR, e);
                }
            } else {
                // No editor input adapters registered
                WorkItemRCPUIPlugin.getDefault().log(Messages.WorkItemUI_COULD_NOT_CREATE_EDITOR_INPUT,
                        null);
            }
        }

        // If we are here, no editor was opened so, try to open some work item element in the default UI
        URI uri = createURI2(input);
        // This path is also reached for inputs that are not work items. The method still returns
        // null even when a hyperlink is opened here, so open() reports false in that case.
        if (uri != null) {
            StandardContextProvider ectx = new StandardContextProvider(null);
            ectx.setUIContext(activePage);
            Hyperlinks.open(uri, ectx);
        }
        return null;
    }

    /**
     * @param input
     * @return the URI or <code>null</code> if not convertible
     */
    private static URI createURI2(Object input) {
        if (input instanceof URI) {
            return (URI) input;
        } else if (input instanceof IReference) {
            // IReference inputs are converted through ClientUtils with a null first argument.
            return ClientUtils.createURI(null, (IReference) input);
        } else {
            IAuditableHandle handle = getAuditableHandle(input);
            if (handle != null) {
                // The handle's origin is cast to ITeamRepository.
                return URIService.createAuditableURI(
                        (ITeamRepository) handle.getOrigin(), handle);
            }
            return null;
        }
    }

    /**
     * gets the IAuditableHandle from the input.
     * 
     * @param input
     * @return the auditable handle or <code>null</code> if none
     */
    private static IAuditableHandle getAuditableHandle(Object input) {
        // Checks run in this order: a direct handle first, then the object's own adapter, then the
        // platform adapter manager. Each may return null.
        if (input == null) {
            return null;
        } else if (input instanceof IAuditableHandle) {
            return (IAuditableHandle) input;
        } else if (input instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) input;
            return (IAuditableHandle) adaptable.getAdapter(IAuditableHandle.class);
        } else {
            IAdapterManager manager = Platform.getAdapterManager();
            return (IAuditableHandle) manager.getAdapter(input,
                    IAuditableHandle.class);
        }
    }

    /**
     * Open the selection, which should be a work item object.
     * 
     * @param activePage
     * @param object
     * @return <code>true</code> if successful
     */
    public static boolean open(IWorkbenchPage activePage, Object object) {
        // This is true only when an editor was opened. A hyperlink fallback or a failed open gives
        // false.
        Object result = openEditor(activePage, object);
        if (result != null) {
            return true;
        }
        return false;
    }

    /**
     * Returns the contributor colors used by contributors.
     * 
     * @return
     *              the shared Contributor colors
     */
    public static ContributorColors getContributorColors() {
        // The instance is created lazily on first use and then shared by all callers.
        if (fgContributorColors == null) {
            fgContributorColors = new ContributorColors();
        }
        return fgContributorColors;
    }

    /**
     * Select a team repository from the user's connections in a modal Dialog.
     * 
     * @param parentShell
     * @return ITeamRepository or null if none selected.
     */
    public static ITeamRepository selectTeamRepository(Shell parentShell) {
        ITeamRepository repo = WorkItemRCPUIPlugin.selectTeamRepository(parentShell);
        // An error dialog is shown when no repository is chosen.
        if (repo == null) {
            MessageDialog.openError(parentShell, Messages.WorkItemUI_ERROR,
                    Messages.WorkItemUI_NOT_CONNECTED_TOANY_REPO);
            return null;
        }
        // A repository whose validation status is anything other than OK is treated the same as no
        // selection.
        if (FoundationUIUtils.validateRepository(repo, true, null).getSeverity() == IStatus.OK) {
            return repo;
        }
        return null;
    }

    /**
     * Select a Project Area from a selected repository.
     * 
     * @param parentShell
     * @return the selected project area
     */
    public static IProjectAreaHandle selectProjectArea(Shell parentShell) {
        return ProjectAreaPicker.showDialog(parentShell, false);
    }

    /**
     * Shows the work items in the work item explorer.
     * 
     * @param window
     * @param query
     * @param list
     */
    public static void showWorkItems(IWorkbenchWindow window, String query, IWorkItemHandle[] list) {
        showWorkItems(window, null, query, list);
    }

    /**
     * Shows the work items in the work item explorer.
     * 
     * @param window
     * @param projectArea
     * @param query
     * @param list
     */
    public static void showWorkItems(IWorkbenchWindow window, IProjectAreaHandle projectArea, String query, IWorkItemHandle[] list) {
        try {
            IViewPart explorer = Queries.findWorkItemExplorer(window);
            if (explorer instanceof IShowsQuery) {
                IShowsQuery queryExplorer = (IShowsQuery) explorer;
                queryExplorer.showWorkItems(projectArea, query, list);
            }
        } catch (PartInitException e) {
            WorkItemRCPUIPlugin.getDefault().log(
                    Messages.WorkItemUI_CANNOT_OPEN_WORK_ITEM_EXPLORER,
                    e);
        }
    }

    /**
     * Open a modal dialog telling the user that the item of the given type was not found
     * 
     * @param typeDisplayName
     */
    public static void openItemNotFoundDialog(final String typeDisplayName) {
        // Display.getCurrent() is null off the UI thread. In that case the dialog is shown later
        // from a system job, and this method returns without waiting for it.
        if (Display.getCurrent() == null) {
            //Need to be on the UI threaed to do this, so schedule it as a job.
            Job job = new FoundationUIJob(
                    NLS.bind(Messages.WorkItemUI_TYPE_NOT_FOUND_JOB_NAME, typeDisplayName)) {

				@Override
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
					openItemNotFoundDialogInUI(typeDisplayName);
					return Status.OK_STATUS;
				}
            	
            };
            // As a system job it stays out of the progress views.
            job.setSystem(true);
            job.schedule();
            return;
        } else {
        	openItemNotFoundDialogInUI(typeDisplayName);
        }
    }
    
    private static void openItemNotFoundDialogInUI(final String typeDisplayName) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        // Falls back to the first open window. With no window at all, the dialog opens with a null
        // parent shell.
        if (window == null) {
        	if (workbench.getWorkbenchWindowCount() > 0) {
        		window = workbench.getWorkbenchWindows()[0];
        	}
        }
        // The type name is bound into both the title and the message.
        String message = NLS.bind(Messages.WorkItemUI_TYPE_NOT_FOUND_MESSAGE, typeDisplayName);
        String title = NLS.bind(Messages.WorkItemUI_TYPE_NOT_FOUND_DIALOG_TITLE, typeDisplayName);
        MessageDialog.openInformation(window != null ? window.getShell() : null, title, message);
    }

    /**
     * Open a modal dialog telling the user that operation failed due to permission problem.
     * 
     * @param typeDisplayName
     */
    public static void openPermissionDeniedDialog(final String typeDisplayName) {
        // Uses the same threading rule as openItemNotFoundDialog.
        if (Display.getCurrent() == null) {
            //Need to be on the UI threaed to do this, so schedule it as a job.
            Job job = new FoundationUIJob(NLS.bind(Messages.WorkItemUI_PERMISSION_DENIED_OPEN, typeDisplayName)) {

				@Override
				public IStatus runProtectedInUI(IProgressMonitor monitor) {
					WorkItemUI.openPermissionDeniedDialogInUI(typeDisplayName);
					return Status.OK_STATUS;
				}
            	
            };
            job.setSystem(true);
            job.schedule();
            return;
        } else {
        	WorkItemUI.openPermissionDeniedDialogInUI(typeDisplayName);
        }
    }

    private static void openPermissionDeniedDialogInUI(final String typeDisplayName) {
        IWorkbench workbench = PlatformUI.getWorkbench();
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        if (window == null) {
        	if (workbench.getWorkbenchWindowCount() > 0) {
        		window = workbench.getWorkbenchWindows()[0];
        	}
        }
        // The same message key is also used as the job name in openPermissionDeniedDialog.
        String message = NLS.bind(Messages.WorkItemUI_PERMISSION_DENIED_OPEN, typeDisplayName);
        String title = Messages.WorkItemUI_PERMISSION_DENIED;
        MessageDialog.openInformation(window != null ? window.getShell() : null, title, message);
    }

    /**
     * Opens up the new work items wizard
     * @param shell    the parent shell
     * @param defaultProjectArea the default project area, if null, the user will be prompted for the project area
     * @param initialization  the operation to perform after the work item is created, may be <code>null</code>
     */
	public static void createWorkItem(Shell shell, IProjectAreaHandle defaultProjectArea, WorkItemOperation initialization) {
        // The callback is set before init so it is in place before the wizard pages run.
        NewWorkItemWizard wizard = new NewWorkItemWizard(defaultProjectArea);
        wizard.setPostCreationOperation(initialization);
        wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
        WizardDialog dialog = new WizardDialog(shell, wizard);
        // Blocks until the wizard is closed, so this must be called on the UI thread.
        dialog.open();
	}

}
