/*
 * Supplies the navigator category for connected project areas: it lists them from
 * ConnectedProjectAreaRegistry, labels them, fetches them from their repositories and turns
 * registry change events into tree viewer updates. init() registers the registry listener, and
 * each event is either applied straight to the viewer through DisplayHelper.asyncExec or passed to
 * updateUIForConnectedProjectAreaChange, which lets only one refresh UIJob be pending at a time.
 * setViewer must run before dispose, because dispose disposes the RepositoryListener that
 * setViewer creates. setTeamArtifactsNavigator must run before events arrive, because every UI
 * update calls fTAN.updateDescription(). dispose clears fViewer and fTAN, so events that arrive
 * later return early.
 */
package com.ibm.team.process.rcp.ui.teamnavigator;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.jface.labelProviders.ElementRemovedNotifierImpl;
import com.ibm.team.jface.labelProviders.StandardLabelProvider;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.internal.client.IProcessInternalClientService;
import com.ibm.team.process.internal.rcp.ui.DisplayHelper;
import com.ibm.team.process.internal.rcp.ui.LoginAction;
import com.ibm.team.process.internal.rcp.ui.LogoutAction;
import com.ibm.team.process.internal.rcp.ui.ProcessRCPUIPlugin;
import com.ibm.team.process.internal.rcp.ui.RepositoryLabelProvider;
import com.ibm.team.process.internal.rcp.ui.RepositoryListener;
import com.ibm.team.process.internal.rcp.ui.TeamArtifactsNavigator;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.IElementComparer;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.osgi.util.NLS;
import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.IWorkbenchSite;
import org.eclipse.ui.progress.UIJob;

public class ProjectAreaCategory extends Category implements IProjectAreaCategory {

    private TreeViewer fViewer;
    /**
     * Gives project area elements their text and images through getText and getImage; dispose()
     * releases it.
     */
    private StandardLabelProvider fCategoryLabelProvider = new StandardLabelProvider(
            new ElementRemovedNotifierImpl());
    private TeamArtifactsNavigator fTAN;
    /**
     * Matches handles by item identity rather than object identity, so two handle instances for
     * the same project area are treated as one tree element.
     */
    private IElementComparer fItemHandleComparer = new ItemHandleComparer();
    private RepositoryListener fRepositoryListener;
    /**
     * Runs on whatever thread the registry notifies from, so every viewer change below is posted
     * to the UI thread and nothing touches widgets directly.
     */
    private IConnectedProjectAreaRegistryListener fProjectAreaRegistryListener = new IConnectedProjectAreaRegistryListener() {

        @Override
        public void connectedProjectAreaRegistryChanged(final IConnectedProjectAreaRegistryChangeEvent cchangeEvent) {

            // The view may have been disposed between the time the event
            // was sent and the time we get here.
            final TreeViewer viewer;
            synchronized (this) {
                if (fViewer == null) {
                    return;
                }
                // Copying the field into a local keeps every runnable below on one viewer
                // reference, even if dispose later sets fViewer to null.
                viewer = fViewer;
            }

            final IConnectedProjectAreaRegistryChangeEvent changeEvent = cchangeEvent;

            int type = changeEvent.getType();

            switch (type) {
            // Redraws the whole tree, because no single handle is given.
            case 0:
                updateUIForConnectedProjectAreaChange(null);
                break;

            case 3:
                // When the sort order may change, updating one item in place would leave it in the
                // wrong position, so the whole tree is refreshed instead.
                if (changeEvent.isResortRequired()) {
                    updateUIForConnectedProjectAreaChange(null);
                } else {
                    DisplayHelper.asyncExec(viewer.getControl(), new Runnable() {

                        @Override
                        public void run() {
                            viewer.update(changeEvent.getProjectAreaHandle(), null);
                            fTAN.updateDescription();
                        }
                    });
                }
                break;

            case 4:
                updateUIForConnectedProjectAreaChange(changeEvent.getProjectAreaHandle());
                break;

            case 5:
            case 6:
            case 7:
                // Type 7 never updates the description here, and types 5 and 6 update it only when
                // the change did not come from a shared item; all three then refresh the affected
                // handle.
                if (!changeEvent.isFromSharedItemChange() && type != 7) {
                    DisplayHelper.asyncExec(viewer.getControl(), new Runnable() {

                        @Override
                        public void run() {
                            fTAN.updateDescription();
                        }
                    });
                }
                updateUIForConnectedProjectAreaChange(changeEvent.getProjectAreaHandle());
                break;

            default:
                // A removed project area is checked first, so an event that carries both a removed
                // and an added handle only removes; an event with neither does nothing.
                final IProjectAreaHandle removedProjectArea = changeEvent.getRemovedProjectArea();
                if (removedProjectArea != null) {
                    DisplayHelper.asyncExec(viewer.getControl(), new Runnable() {

                        @Override
                        public void run() {
                            viewer.remove(viewer.getInput(), new Object[] { removedProjectArea });
                            fTAN.updateDescription();
                        }
                    });
                } else {
                    final IProjectAreaHandle addedProjectArea = changeEvent.getAddedProjectArea();
                    if (addedProjectArea != null) {
                        DisplayHelper.asyncExec(viewer.getControl(), new Runnable() {

                            @Override
                            public void run() {
                                viewer.add(viewer.getInput(), addedProjectArea);
                                // Selecting and revealing the new element scrolls it into view
                                // right after it is inserted.
                                viewer.setSelection(new StructuredSelection(addedProjectArea), true);
                                fTAN.updateDescription();
                            }
                        });
                    }
                }
            }
        }
    };
    /**
     * True while a refresh UIJob is scheduled but has not yet finished; requests made in that
     * window are dropped.
     */
    private boolean fRefreshing;

    @Override
    public boolean isTeamAreaCategory() {
        return false;
    }

    /**
     * A null handle means a full refresh. Because pending jobs are coalesced, a later request is
     * lost while one is pending: for example, if a refresh of handle A is queued and a null
     * request arrives, only A is refreshed.
     */
    private void updateUIForConnectedProjectAreaChange(final IProjectAreaHandle projectAreaHandle) {
        final TreeViewer viewer;
        synchronized (this) {
            if (fViewer == null || fRefreshing) {
                return;
            }
            viewer = fViewer;
            fRefreshing = true;
        }
        new UIJob(Messages.ProjectAreaCategory_0) {

            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                try {
                    // The job may run after the navigator closes; returning early still reaches
                    // the finally block, so fRefreshing is always reset.
                    if (viewer.getControl().isDisposed()) {
                        return Status.OK_STATUS;
                    }

                    if (projectAreaHandle == null) {
                        viewer.refresh();
                    } else {
                        viewer.refresh(projectAreaHandle);
                    }
                    fTAN.updateDescription();
                } finally {
                    fRefreshing = false;
                }
                return Status.OK_STATUS;
            }
        }.schedule();
    }

    /**
     * Must be called after setViewer and setTeamArtifactsNavigator, since events can arrive as
     * soon as the listener is registered.
     */
    public void init() {
        ConnectedProjectAreaRegistry.getDefault().addListener(fProjectAreaRegistryListener);
    }

    @Override
    public Object convertModel(Object modelElem) {
        return modelElem;
    }

    @Override
    public Object convertSelection(Object selectionElem) {
        return selectionElem;
    }

    @Override
    public void dispose() {
        ConnectedProjectAreaRegistry.getDefault().removeListener(fProjectAreaRegistryListener);
        // Throws if setViewer was never called, because fRepositoryListener is only created there.
        fRepositoryListener.dispose();

        synchronized (this) {
            fViewer = null;
            fTAN = null;
        }

        fCategoryLabelProvider.dispose();
    }

    @Override
    public Object[] getCategoryElements() {
        // A snapshot of the registry taken at call time; later changes reach the tree through the
        // listener, not through this array.
        return ConnectedProjectAreaRegistry.getDefault().getConnectedProjectAreas(null).toArray();
    }

    @Override
    public Image getImage(Object categoryElement) {
        return fCategoryLabelProvider.getImage(categoryElement);
    }

    @Override
    public String getName() {
        return Messages.ProjectAreaCategory_1;
    }

    @Override
    public String getText(Object categoryElement) {
        return fCategoryLabelProvider.getText(categoryElement);
    }

    @Override
    public boolean isCategoryElement(Object potentialElement) {
        // Only handles that the registry currently reports as connected belong to this category;
        // any other object is rejected.
        if (potentialElement instanceof IProjectAreaHandle) {
            return ConnectedProjectAreaRegistry.getDefault()
                    .isConnectedProjectArea((IProjectAreaHandle) potentialElement);
        }

        return false;
    }

    /**
     * An element counts as valid only when its repository is logged in with no error state and the
     * full item is already in the local cache, so this check never touches the network. Any object
     * that is not a handle is invalid.
     */
    @Override
    public boolean isValid(Object element) {
        if (element instanceof IProjectAreaHandle) {
            IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) element;
            ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
            if (teamRepository.loggedIn() && teamRepository.getErrorState() == 0) {
                return ((ITeamRepository) projectAreaHandle.getOrigin()).itemManager()
                        .getSharedItemIfKnown(projectAreaHandle) != null;
            }
        }

        return false;
    }

    @Override
    public void makeValid(Object element, IProgressMonitor monitor) {
        if (element instanceof IProjectAreaHandle) {
            IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) element;
            ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
            // Logs in only when the repository is disconnected or in an error state; if login
            // fails, the failure is logged and nothing is fetched, so isValid stays false.
            if (!teamRepository.loggedIn()
                    || teamRepository.getErrorState() != 0) {
                try {
                    teamRepository.login(monitor);
                } catch (TeamRepositoryException e) {
                    ProcessRCPUIPlugin.getDefault().log(e);
                    return;
                }
            }
            try {
                // A successful fetch puts the full item into the item manager's cache, which is
                // exactly what isValid checks through getSharedItemIfKnown.
                teamRepository.itemManager().fetchCompleteItem(projectAreaHandle, 1, monitor);
            } catch (ItemNotFoundException e) {
                // The project area no longer exists; drop it from the local item cache
                teamRepository.itemManager().applyItemDeletes(Collections.singletonList(element));
            } catch (TeamRepositoryException e) {
                // ignored
            }
        }
    }

    @Override
    public String getValidationJobName(Object element) {
        if (element instanceof IProjectAreaHandle) {
            IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) element;
            String repoName = RepositoryLabelProvider.getRepositoryText((ITeamRepository) projectAreaHandle
                    .getOrigin());
            // TextProcessor adds bidirectional-text markers only when the platform locale needs
            // them, so repository names read correctly in right-to-left locales.
            return TextProcessor.process(
                    NLS.bind(Messages.ProjectAreaCategory_3, repoName), ""); //$NON-NLS-1$
        }
        return Messages.ProjectAreaCategory_2;
    }

    /**
     * Runs in a background Job so the login and the server fetch never block the UI thread.
     */
    public void refreshCategoryElement(Object element) {
        // start background job to refresh proper handle
        if (element instanceof IProjectAreaHandle) {
            final IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) element;
            Job job = new Job(Messages.ProjectAreaCategory_4) {

                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
                    try {
                        if (!teamRepository.loggedIn()
                                || teamRepository.getErrorState() != 0) {
                            teamRepository.login(monitor);
                        }
                        IItem item = teamRepository.itemManager().fetchCompleteItem(projectAreaHandle,
                                1, monitor);
                        UUID itemState = item.getStateId();
                        UUID repositoryState = projectAreaHandle.getStateId();
                        // The process cache and the tree are refreshed only when the fetched
                        // item's state id equals the handle's state id; a null or different state
                        // id leaves both untouched.
                        if (itemState != null && itemState.equals(repositoryState)) {
                            // now refresh process in cache
                            IProcessInternalClientService processInternalClientService = (IProcessInternalClientService) teamRepository
                                    .getClientLibrary(IProcessInternalClientService.class);
                            processInternalClientService.refreshProcessCache();
                            // now refresh in UI
                            DisplayHelper.asyncExec(fViewer.getControl(), new Runnable() {

                                @Override
                                public void run() {
                                    fViewer.refresh(element);
                                }
                            });
                        }
                    } catch (ItemNotFoundException e) {
                        // The project area no longer exists; drop it from the local item cache
                        teamRepository.itemManager().applyItemDeletes(Collections.singletonList(element));
                    } catch (TeamRepositoryException e) {
                        // A failed login or fetch is reported as an ERROR status from the job
                        // rather than being thrown.
                        return new Status(IStatus.ERROR, "com.ibm.team.process.rcp.ui", 0, //$NON-NLS-1$
                                Messages.ProjectAreaCategory_5, e);
                    }
                    return Status.OK_STATUS;
                }
            };
            job.schedule();
        }
    }

    @Override
    @SuppressWarnings("hiding")
    public boolean open(final IWorkbenchSite site, final Object categoryElement) {
        // The superclass gets the first chance to open the element; this class only steps in when
        // it declines.
        if (super.open(site, categoryElement)) {
            return true;
        }

        // For an element that is not yet valid, the job fetches it in the background and then
        // reopens it on the UI thread. open returns true at once, so callers treat the element as
        // handled while the work is still pending.
        if (!isValid(categoryElement)) {
            UIUpdaterJob updater = new UIUpdaterJob(Messages.ProjectAreaCategory_6) {

                @Override
                public IStatus runInBackground(IProgressMonitor monitor) {
                    // Do the work
                    makeValid(categoryElement, monitor);
                    return super.runInBackground(monitor);
                }

                @Override
                public IStatus runInUI(IProgressMonitor monitor) {

                    if (categoryElement instanceof IProjectAreaHandle) {
                        IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) categoryElement;
                        ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
                        if (teamRepository.loggedIn()
                                && teamRepository.getErrorState() == 0) {
                            Object model = teamRepository.itemManager()
                                    .getSharedItemIfKnown(projectAreaHandle);
                            // Re-enters open with the cached item obtained after makeValid, so the
                            // superclass receives the fetched item instead of the bare handle. If
                            // the repository is still not connected, nothing is reopened.
                            ProjectAreaCategory.this.open(site, model);
                        }
                    }
                    return super.runInUI(monitor);
                }
            };

            updater.schedule();
            return true;
        }

        // Reached when the element is already valid but the superclass declined to open it.
        return false;
    }

    @Override
    public boolean equals(Object e1, Object e2) {
        if (e1 instanceof IProjectAreaHandle && e2 instanceof IProjectAreaHandle) {
            return fItemHandleComparer.equals(e1, e2);
        }
        return super.equals(e1, e2);
    }

    @Override
    public int hashCode(Object element) {
        // Must follow the same rule as equals: handles equal by item identity have to hash alike,
        // or the viewer's element lookups would miss them.
        if (element instanceof IProjectAreaHandle) {
            return fItemHandleComparer.hashCode(element);
        }
        return super.hashCode(element);
    }

    public void setViewer(TreeViewer viewer) {
        fViewer = viewer;
        // The listener is tied to this viewer; calling setViewer again replaces it without
        // disposing the earlier listener.
        fRepositoryListener = new RepositoryListener(fViewer, new String[] { "name" }, //$NON-NLS-1$
                true);
    }

    public void setTeamArtifactsNavigator(TeamArtifactsNavigator tan) {
        fTAN = tan;
    }

    @Override
    public void contributeContextMenuActions(IWorkbenchSite site, IMenuManager manager,
            IStructuredSelection selection) {
        super.contributeContextMenuActions(site, manager, selection);
        // Actions are added only for a single selected project area handle; multiple selections
        // and other element types get only the superclass contributions.
        if (selection.size() == 1) {
            Object object = selection.getFirstElement();
            if (object instanceof IProjectAreaHandle) {
                IProjectAreaHandle projectAreaHandle = (IProjectAreaHandle) object;
                ITeamRepository teamRepository = (ITeamRepository) projectAreaHandle.getOrigin();
                // The same connected-and-no-error test as isValid decides which action is offered:
                // Logout when the repository is usable, Login otherwise. The named group must
                // already exist in the menu, because appendToGroup rejects unknown groups.
                if (teamRepository.loggedIn()
                        && teamRepository.getErrorState() == 0) {
                    manager.appendToGroup("jazz.refactoring.group", new LogoutAction(selection)); //$NON-NLS-1$
                } else {
                    manager.appendToGroup("jazz.refactoring.group", new LoginAction(selection)); //$NON-NLS-1$
                }
            }
        }
    }
}
