/*
 * Provides a refresh button with a drop-down menu that finds remote changes, local changes in all
 * registered sandboxes, or local changes in one chosen sandbox, each queued as a repository
 * operation on the supplied runner. A preference value of SANDBOXES together with at least one
 * registered sandbox makes the combined local-and-remote refresh the button's default, and also
 * decides its icon, its tooltip and the menu's default item. The drop-down menu is built lazily
 * and cached. Preference changes update the icon and tooltip; selected sharing events also drop
 * the cached menu so it is rebuilt with the current sandboxes. Listeners added in the constructor
 * are removed in dispose.
 */
package com.ibm.team.filesystem.ui.changes.actions;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ICopyFileAreaEvent;
import com.ibm.team.filesystem.client.ICopyFileAreaListener;
import com.ibm.team.filesystem.client.ILocalChangeManager.RefreshType;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingManager;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.Trace;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.rcp.core.internal.FileSystemResourcesPlugin;
import com.ibm.team.filesystem.rcp.core.internal.changes.ActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.IActiveWorkspaceManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncModel;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IWorkspaceSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.OfflineManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.util.ModelUtil;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.ImagePool;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.MenuAdapter;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Refresh action with a drop-down menu for finding remote changes and local changes in sandboxes.
 */
public class RefreshSandboxAction extends Action implements IMenuCreator, ICopyFileAreaListener, IPropertyChangeListener {
    /**
     * Cached drop-down menu. It is null until getMenu first builds it, and becomes null again
     * after reset or dispose, which forces a rebuild.
     */
    private MenuManager menuManager;
    /**
     * Refreshes local changes in all registered sandboxes and then remote changes; used both as a
     * menu entry and as the button's preferred action.
     */
    private Action findRemoteChangesAndSandboxes;
    /**
     * Remote-only refresh. It is the button's action when sandboxes are not preferred or none are
     * registered.
     */
    private Action findRemoteChangesAction;
    private IOperationRunner runner;
    /**
     * Parent shell for the per-sandbox selection dialog.
     */
    private final Shell shell;
    private IPreferenceStore prefStore;

    public RefreshSandboxAction(Shell shell, IOperationRunner runner) {
        this.shell = shell;
        this.runner = runner;

        // The store must be set before getRefreshIcon below, which reads it.
        prefStore = UiPlugin.getDefault().getPreferenceStore();
        prefStore.addPropertyChangeListener(this);

        setText(Messages.LocalWorkspaceChangesView_5);
        setImageDescriptor(getRefreshIcon());
        PlatformUI.getWorkbench().getHelpSystem().setHelp(this, "com.ibm.team.filesystem.ide.ui.action_refreshpendingchanges"); //$NON-NLS-1$

        // Both actions are built before the menu creator is set, so the first getMenu call can add
        // them.
        createLocalChangesAction();
        createRemoteChangesAction();

        setMenuCreator(this);

        ISharingManager sharingManager = FileSystemCore.getSharingManager();
        // Registered so sharing events reach change(); removed again in dispose.
        sharingManager.addListener(this);
    }

    public void propertyChange(PropertyChangeEvent event) {
        final String property = event.getProperty();
        // Only the refresh-preference key matters; other preference changes are ignored.
        if ("prefs_pending_changes_refresh_action".equals(property)) { //$NON-NLS-1$
            setImageDescriptor(getRefreshIcon());
            setToolTipText(getToolTipText());
        }
    }

    public ImageDescriptor getRefreshIcon() {
        ImageDescriptor icon = ImagePool.REFRESH_ICON;
        String prefValue = prefStore.getString("prefs_pending_changes_refresh_action"); //$NON-NLS-1$
        // Example: a preference of SANDBOXES with no registered sandboxes keeps the plain refresh
        // icon, while one or more sandboxes switch to the sandbox icon.
        if (prefValue.equals("SANDBOXES") && FileSystemCore.getSharingManager().getRegisteredSandboxes().size() != 0) { //$NON-NLS-1$
            icon = ImagePool.REFRESH_SANDBOX_ENABLED_ICON;
        }
        return icon;
    }

    public String getToolTipText() {
        String tooltipText = Messages.LocalWorkspaceChangesView_4;
        String prefValue = prefStore.getString("prefs_pending_changes_refresh_action"); //$NON-NLS-1$
        // Uses the same condition as the icon. One sandbox gives the single-sandbox message, and
        // three give the find-all-local-changes message.
        if (prefValue.equals("SANDBOXES") && FileSystemCore.getSharingManager().getRegisteredSandboxes().size() != 0) { //$NON-NLS-1$
            int count = FileSystemCore.getSharingManager().getRegisteredSandboxes().size();
            tooltipText = count > 1 ? Messages.RefreshSandboxAction_FindAllLocalChanges : Messages.RefreshSandboxAction_0;
        }
        return tooltipText;
    }

    private void createRemoteChangesAction() {
        findRemoteChangesAction = new Action(Messages.RefreshSandboxAction_FindAllRemoteChanges) {
            @Override
            public void run() {

                // The repositories are read when the action runs and passed to the operation.
                final List<ITeamRepository> repos = Arrays.asList(FileSystemResourcesPlugin.getComponentSyncModel().getTeamRepositories());
                runner.enqueue(Messages.LocalWorkspaceChangesView_1, new RepositoryOperation(repos) {
                    @Override
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, OperationFailedException {
                        refreshRemoteChanges(monitor, problems);
                    };
                });
            }
        };
        findRemoteChangesAction.setActionDefinitionId("com.ibm.team.filesystem.ide.ui.command.findAllRemoteChanges"); //$NON-NLS-1$
        findRemoteChangesAction.setImageDescriptor(ImagePool.REFRESH_ICON);
    }

    /**
     * Refreshes the component sync model once, then refreshes each workspace context whose
     * resolved workspace the active-workspace manager tracks. Untracked contexts are skipped, and
     * they are logged only when refresh tracing is on.
     */
    private void refreshRemoteChanges(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
        long start = Trace.LOG_ELAPSED_TIME ? Trace.startTrace() : 0;

        try {
            IComponentSyncModel model = FileSystemResourcesPlugin.getComponentSyncModel();

            IWorkspaceSyncContext[] workspaceSyncContexts = model.getWorkspaceSyncContexts();
            // One unit covers the model refresh, plus one per context. Skipped contexts leave
            // their unit unused: three contexts with one untracked give four units, of which three
            // are used.
            SubMonitor progress = SubMonitor.convert(monitor, 1 + workspaceSyncContexts.length);

            problems.setProblemSummary(Messages.LocalWorkspaceChangesView_2, Messages.LocalWorkspaceChangesView_3);
            OfflineManager.getInstance().requestUpdate();
            model.refresh(true, progress.newChild(1));

            for (IWorkspaceSyncContext workspaceSyncContext : workspaceSyncContexts) {
                
                IActiveWorkspaceManager manager = ActiveWorkspaceManager.getInstance();
                if (manager.isWorkspaceTracked(workspaceSyncContext.getLocal().getResolvedWorkspace())) {
                    workspaceSyncContext.getLocal().refresh(progress.newChild(1));
                } else {
                    if (ModelUtil.TRACE_REFRESH) {
                        ModelUtil.log(String.format("%s.refreshRemoteChanges(): Skipping untracked workspace %s", this.getClass().getSimpleName(), workspaceSyncContext.getLocal().getResolvedWorkspace().getName()));
                    }
                }
            }
        } catch (FileSystemException e) {
            // A file-system failure is reported as a problem instead of failing the operation;
            // TeamRepositoryException still propagates to the caller.
            problems.reportProblem(FileSystemStatusUtil.getStatusFor(e));
        } finally {
            // Elapsed time is logged in finally, so failed refreshes are traced too.
            if (Trace.LOG_ELAPSED_TIME) {
                Trace.endTrace(start, getClass().getSimpleName() + ":refreshRemoteChanges()"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Refreshes local changes for the shares of the given sandboxes. Shares connected to
     * workspaces the active-workspace manager does not track are left out, and shares with any
     * other kind of context handle are always kept.
     */
    private static void refreshLocalChangesFiltered(final ISandbox[] sandboxes, final RefreshType traversalType, ISharingManager sharingManager, IProgressMonitor monitor)
            throws FileSystemException {
        // One unit per sandbox covers listing its shares, plus 100 for the single refresh call;
        // for example, two sandboxes give 102 units.
        SubMonitor progress = SubMonitor.convert(monitor, 100 + sandboxes.length);
        IActiveWorkspaceManager manager = ActiveWorkspaceManager.getInstance();
        // Only refresh local changes of shares that are not in untracked workspaces.
        List<IShare> allShares = new ArrayList<IShare>();
        List<IShare> nonExcludedShares = new ArrayList<IShare>();
        for (ISandbox sandbox : sandboxes) {
            IShare[] shares = sandbox.allShares(progress.newChild(1));
            for (IShare share : shares) {
            	IContextHandle contextHandle = share.getSharingDescriptor().getConnectionHandle();
            	
            	// Example: a share on an untracked workspace is excluded, while a share on a
            	// tracked workspace, or one whose handle is not a workspace handle, is kept.
            	boolean isUntrackedWorkspace = contextHandle instanceof IWorkspaceHandle 
            	  && !manager.isWorkspaceTracked((IWorkspaceHandle)contextHandle);

                if (!isUntrackedWorkspace) {
                    // ask sandboxing to remind the listeners about the shares
                    SharingManager.getInstance().remindSandboxListener(share);
                    nonExcludedShares.add(share);
                }
            }
            // This sandbox's kept shares move into the combined list, and the scratch list is
            // cleared for the next sandbox.
            allShares.addAll(nonExcludedShares);
            nonExcludedShares.clear();
        }
        // With no kept shares the local change manager is not called at all, and the 100 units
        // stay unused.
        if (!allShares.isEmpty()) {
            sharingManager.getLocalChangeManager().refreshChanges(allShares.toArray(new IShare[allShares.size()]), traversalType, true, progress.newChild(100));
        }
    }

    private void createLocalChangesAction() {
        findRemoteChangesAndSandboxes = new Action(Messages.RefreshSandboxAction_FindAllLocalChanges) {
            @Override
            public void run() {
                runner.enqueue(Messages.RefreshSandboxAction_FindAllLocalChangeTsask, new RepositoryOperation() {
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                        // Two units: one for the local refresh and one for the remote refresh that
                        // always follows it.
                        SubMonitor progress = SubMonitor.convert(monitor, 2);
                        ISharingManager sharingManager = FileSystemCore.getSharingManager();

                        Collection<ISandbox> sandboxes = sharingManager.getRegisteredSandboxes();
                        // With no registered sandboxes, only the remote refresh runs.
                        if (!sandboxes.isEmpty()) {
                            // A preference value of true selects full traversal with recompute of
                            // known changes, and false selects optimized traversal.
                            // refreshShareables and refreshSandbox use the same mapping.
                            boolean refreshEclipseResources = UiPlugin.getDefault().getPluginPreferences().getBoolean("prefs_skip_eclipse_resources_whenrefreshing"); //$NON-NLS-1$
                            refreshLocalChangesFiltered(sandboxes.toArray(new ISandbox[sandboxes.size()]), refreshEclipseResources ? RefreshType.TRAVERSE_ALL_WITH_RECOMPUTE_OF_KNOWN
                                    : RefreshType.OPTIMIZED_TRAVERSAL, sharingManager, progress.newChild(1));
                        }
                        refreshRemoteChanges(progress.newChild(1), problems);
                    };
                });
            }
        };
        findRemoteChangesAndSandboxes.setActionDefinitionId("com.ibm.team.filesystem.ide.ui.command.findAllLocalChanges"); //$NON-NLS-1$
        findRemoteChangesAndSandboxes.setImageDescriptor(ImagePool.REFRESH_SANDBOX_ENABLED_ICON);
    }

    /**
     * Releases the cached menu and detaches both listeners added by the constructor.
     */
    public void dispose() {
        if (menuManager != null) {
            menuManager.dispose();
            menuManager = null;
        }
        ISharingManager sharingManager = FileSystemCore.getSharingManager();
        sharingManager.removeListener(this);

        if (prefStore != null) {
            prefStore.removePropertyChangeListener(this);
        }
    }

    /**
     * Builds the menu on the first call and returns the cached one afterwards. The per-sandbox
     * entries reflect the sandboxes registered at build time until reset clears the cache.
     */
    public Menu getMenu(Control parent) {
        Menu menu;
        if (menuManager == null) {
            menuManager = new MenuManager();
            menu = menuManager.createContextMenu(parent);
            menu.addMenuListener(new MenuAdapter() {
                @Override
                public void menuShown(MenuEvent e) {
                    // Items are in the order they were added: index 0 is the remote refresh, index
                    // 1 the all-local refresh, then a separator and one entry per sandbox.
                    final MenuItem[] items = menu.getItems();
                    if (items.length <= 1) {
                        // no local changes entry to update
                        return;
                    }

                    // The sandbox count is read each time the menu opens, so the default item,
                    // text and enabled state follow current registration even though the
                    // per-sandbox entries do not.
                    int count = FileSystemCore.getSharingManager().getRegisteredSandboxes().size();

                    // if local sync is a preferred action, make it so
                    int defaultItem = 0;
                    String prefValue = prefStore.getString("prefs_pending_changes_refresh_action"); //$NON-NLS-1$
                    if (prefValue.equals("SANDBOXES") && count != 0) { //$NON-NLS-1$
                        defaultItem = 1;
                    }
                    menu.setDefaultItem(items[defaultItem]);

                    String text = count > 1 ? Messages.RefreshSandboxAction_FindAllLocalChanges : Messages.RefreshSandboxAction_0;
                    items[1].setText(text);
                    // With no sandboxes the all-local entry stays visible but disabled.
                    items[1].setEnabled(count != 0);
                }
            });

            menuManager.add(findRemoteChangesAction);
            menuManager.add(findRemoteChangesAndSandboxes);

            ISharingManager sharingManager = FileSystemCore.getSharingManager();
            Collection<ISandbox> sandboxes = sharingManager.getRegisteredSandboxes();
            // The separator and sandbox entries are added only when at least one sandbox is
            // registered.
            if (sandboxes.size() > 0) {
                menuManager.add(new Separator());
                addSandboxesToMenu(menuManager, sandboxes);
            }
            // Forces the contribution items into the menu before it is returned.
            menuManager.update(true);
        } else {
            menu = menuManager.getMenu();
        }
        return menu;
    }

    private void addSandboxesToMenu(MenuManager menuManager, Collection<ISandbox> sandboxes) {
        // Sorts a copy by the OS form of each root path, so entries appear in lexicographic path
        // order without reordering the caller's collection.
        List<ISandbox> result = new ArrayList<ISandbox>(sandboxes);
        Collections.sort(result, new Comparator<ISandbox>(){
            public int compare(ISandbox o1, ISandbox o2) {
                return o1.getRoot().toOSString().compareTo(o2.getRoot().toOSString());
            }
        });
        for (final ISandbox sandbox : result) {
            menuManager.add(createRefreshActionFor(sandbox));
        }
    }

    /**
     * Each sandbox entry first asks which shareables to refresh. Cancelling the dialog gives null,
     * and then nothing is queued.
     */
    private IAction createRefreshActionFor(final ISandbox sandbox) {
        String title = NLS.bind(Messages.RefreshSandboxAction_FindLocalChangesInSandbox, sandbox.getRoot().toOSString());
        Action refresh = new Action(title) {
            @Override
            public void run() {
                Collection<IShareable> shareables = promptForSharablesToRefresh(sandbox, Messages.RefreshSandboxAction_1);
                if (shareables == null)
                    return;

                runner.enqueue(NLS.bind(Messages.RefreshSandboxAction_FindLocalChangesInSandboxTask, sandbox.getRoot().toOSString()), new RepositoryOperation() {
                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                        // An empty selection from the dialog refreshes the whole sandbox;
                        // otherwise only the chosen shareables are refreshed.
                        if (shareables.isEmpty()) {
                            refreshSandbox(sandbox, monitor);
                        } else {
                            refreshShareables(shareables, monitor);
                        }
                    }
                });
            }
        };
        return refresh;
    }

    /**
     * No submenu form is offered; only the menu created for a control is used.
     */
    public Menu getMenu(Menu parent) {
        return null;
    }

    /*
     * Runs the preferred refresh: local and remote changes when sandboxes are preferred and registered,
     * otherwise remote changes only.
     */
    @Override
    public void run() {
        // The remote-only refresh is the fallback when the sandbox preference does not apply.
        Action actionToRun = findRemoteChangesAction;

        String prefValue = prefStore.getString("prefs_pending_changes_refresh_action"); //$NON-NLS-1$
        if (prefValue.equals("SANDBOXES") && FileSystemCore.getSharingManager().getRegisteredSandboxes().size() != 0) { //$NON-NLS-1$
            actionToRun = findRemoteChangesAndSandboxes;
        }
        actionToRun.run();
    }

    /**
     * Drops the cached menu so the next getMenu rebuilds it with the current sandboxes, then
     * recomputes the icon and tooltip.
     */
    void reset() {
        if (menuManager != null) {
            menuManager.dispose();
            menuManager = null;
        }
        setImageDescriptor(getRefreshIcon());
        setToolTipText(getToolTipText());
    }

    public void change(ICopyFileAreaEvent[] events) {
        boolean reset = false;
        // Stops at the first event with either reason code, since one match is enough to trigger a
        // reset.
        for (ICopyFileAreaEvent event : events) {
            // reasons after which the menu and icon are rebuilt
            if (event.getReason() == 9 || event.getReason() == 10) {
                reset = true;
                break;
            }
        }
        if (reset)
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    reset();
                }
            });
    }

    /**
     * Returns the dialog's shareables on OK, or null when the dialog closes any other way.
     */
    Collection<IShareable> promptForSharablesToRefresh(ISandbox sandbox, String title) {
        RefreshSandboxDialog dialog = new RefreshSandboxDialog(getShell(), sandbox, title);
        int result = dialog.open();
        if (result == Window.OK) {
            return dialog.getShareables();
        }
        return null;
    }

    private void refreshShareables(Collection<IShareable> shareables, IProgressMonitor monitor) throws FileSystemException {
        final boolean doTrace = Trace.LOG_ELAPSED_TIME;
        long start = doTrace ? Trace.startTrace() : 0;

        ISharingManager sharingManager = FileSystemCore.getSharingManager();
        // The traversal mapping matches the other refreshes. The local change manager is cast to
        // LocalChangeManager to reach its overload that takes a collection of shareables.
        boolean refreshEclipseResources = UiPlugin.getDefault().getPluginPreferences().getBoolean("prefs_skip_eclipse_resources_whenrefreshing"); //$NON-NLS-1$
        ((LocalChangeManager) sharingManager.getLocalChangeManager()).refreshChanges(shareables, refreshEclipseResources ? RefreshType.TRAVERSE_ALL_WITH_RECOMPUTE_OF_KNOWN
                : RefreshType.OPTIMIZED_TRAVERSAL, monitor);
        if (doTrace) {
            Trace.endTrace(start, getClass().getName() + ":refreshShareables()"); //$NON-NLS-1$
        }
    }

    /**
     * Refreshes one whole sandbox through the sandbox-array overload, tracing elapsed time when
     * that is enabled.
     */
    void refreshSandbox(ISandbox sandbox, IProgressMonitor monitor) throws FileSystemException {
        final boolean doTrace = Trace.LOG_ELAPSED_TIME;
        long start = doTrace ? Trace.startTrace() : 0;

        ISharingManager sharingManager = FileSystemCore.getSharingManager();
        boolean refreshEclipseResources = UiPlugin.getDefault().getPluginPreferences().getBoolean("prefs_skip_eclipse_resources_whenrefreshing"); //$NON-NLS-1$
        sharingManager.getLocalChangeManager().refreshChanges(new ISandbox[] { sandbox }, refreshEclipseResources ? RefreshType.TRAVERSE_ALL_WITH_RECOMPUTE_OF_KNOWN
                : RefreshType.OPTIMIZED_TRAVERSAL, monitor);
        if (doTrace) {
            Trace.endTrace(start, getClass().getSimpleName() + ":refreshSandbox()"); //$NON-NLS-1$
        }

    }

    public Shell getShell() {
        return shell;
    }
}
