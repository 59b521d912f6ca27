/*
 * Static helpers behind the history view. They turn a shareable into a file item wrapper and
 * history input, and open file system and history views. They describe a state by the comment of
 * its oldest containing change set, pick adapted objects out of tree selections, compare a file
 * with its state before the active change sets, and search for a change set. Repository work runs
 * inside RepositoryOperation jobs, and dialogs and editors are then handed to the display thread
 * with asyncExec. The change set search is a chain: findChangeSet opens a picker, which leads to
 * either locateChangeSetInFlows or locateChangeSet, and the flows dialog can start findChangeSet
 * again.
 */
package com.ibm.team.internal.filesystem.ui.views.history;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.queries.IQuery;
import com.ibm.team.filesystem.client.internal.queries.QueryCache;
import com.ibm.team.filesystem.client.internal.queries.QueryPool;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.client.util.ConnectionUtil;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.common.internal.util.ChangeSetUtil;
import com.ibm.team.filesystem.ide.ui.internal.compare.DelegatingSaveableCompareEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.util.ExternalCompareToolUtils;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenShareableInExternalCompareOperation;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileStateRemoteFunction;
import com.ibm.team.filesystem.ui.changes.actions.OpenInCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenInExternalCompareAction;
import com.ibm.team.filesystem.ui.inputs.RepositoryFilesViewInput;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.foundation.common.util.Adapters;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.adapters.ChangeSetSelectionTester;
import com.ibm.team.internal.filesystem.ui.picker.LocationPicker;
import com.ibm.team.internal.filesystem.ui.util.WarnOpenInExternalCompare;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractConfigurationHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.AbstractVersionableHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.BaselinesInWorkspaceHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.WorkspaceConfigurationHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.views.history.inputs.WorkspaceHistoryViewInput;
import com.ibm.team.internal.filesystem.ui.wizards.component.ComponentConfigurationPickerWizard;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.OperationManager;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.changenodes.IChangeNode;
import com.ibm.team.scm.common.dto.IChangeSetFlowReport;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.team.ui.TeamUI;
import org.eclipse.team.ui.history.IHistoryPage;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;

/**
 * Has no fields and only static methods, so calls share no state except what the platform objects
 * passed in carry.
 */
public class HistoryViewUtil {

    /**
     * Returns the item wrapper of the shareable
     */
    public static FileItemWrapper getFileItemWrapper(IShareable shareable, IProgressMonitor monitor) throws TeamRepositoryException {
        // The 100 progress units are split evenly between the remote lookup and the share lookup.
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        IVersionableHandle versionable = shareable.getRemote(progress.newChild(50));
        // A shareable with no remote versionable is not shared, so null is returned before the
        // share is queried; getInputFor passes this null on as "no input".
        if (versionable == null) return null;
        ISharingDescriptor descr = shareable.getShare(progress.newChild(50)).getSharingDescriptor();
        ITeamRepository repository;
        try {
            // A failed repository lookup yields null here, but failures from getRemote or getShare
            // above still propagate to the caller.
            repository = RepositoryUtils.getTeamRepository(descr);
        } catch (TeamRepositoryException e) {
            return null;
        }
        // The state id pins the exact repository state of the remote versionable, while the path
        // is the local OS path of the shareable.
        StateId state = new StateId(versionable);
        // The namespace comes from the sharing descriptor's connection handle and component, so
        // the wrapper resolves against the same workspace component the file is shared from.
        return new FileItemWrapper(state, shareable.getFullPath().toOSString(), CoreShareablesUtil.getNamespace(repository, descr.getConnectionHandle(), descr.getComponent()));
    }

    /**
     * Returns version history view input for a shareable.
     *
     * @return the input, or <code>null</code> if it cannot be computed
     */
    public static AbstractVersionableHistoryViewInput getInputFor(IShareable shareable) {
        // A null shareable gives null without any repository access.
        if (shareable == null)
            return null;
        try {
            FileItemWrapper fiw = getFileItemWrapper(shareable, TempHelper.MONITOR);
            if (fiw == null) return null;
            // Built only when a wrapper exists; an unshared shareable or an unreachable repository
            // ends in null above.
            AbstractVersionableHistoryViewInput result = AbstractVersionableHistoryViewInput.newVersionableHistoryViewInput(fiw);
            return result;
        } catch (TeamRepositoryException e) {
            // The checked repository exception is rethrown through TempHelper; writing it as a
            // throw statement lets the compiler see that this branch never returns.
            throw TempHelper.throwEx(e);
        }
    }

    /**
     * Opens a file system view on an item context.
     *
     * @param page the page to open the view in
     * @param context the context to show in the view
     */
    public static void showFileSystem(IWorkbenchPage page, IItemContext context) {
        // Both overloads open the same view id and differ only in where the namespace comes from:
        // the item context here, the component wrapper below.
        Parts.openView(page, new RepositoryFilesViewInput(context.getNamespace()), "com.ibm.team.filesystem.history.FileSystemView");
    }

    public static void showFileSystem(IWorkbenchPage page, WorkspaceComponentWrapper component) {
        Parts.openView(page, new RepositoryFilesViewInput(component.getNamespace()), "com.ibm.team.filesystem.history.FileSystemView");
    }

    /**
     * Builds the runnable now but runs it later, after loggedInDo has dealt with the repository.
     * By then the workbench may have shut down, so the history view is touched only while it is
     * running.
     */
    private static Runnable getOpenHistoryViewRunnable(final Object viewInput, final IFilter selectionFilter) {
        return new Runnable(){
            public void run() {
                if (PlatformUI.isWorkbenchRunning()) {
                    IHistoryPage page = TeamUI.getHistoryView().showHistoryFor(viewInput);
                    if (selectionFilter != null) {
                        // The selection filter only applies when the returned page adapts to
                        // HistoryView; otherwise the history still opens but nothing is
                        // preselected.
                        HistoryView theView = (HistoryView)Adapters.getAdapter(page, HistoryView.class);
                        if (theView != null) {
                            theView.setSelection(selectionFilter);
                        }
                    }
                }
            }
        };
    }

    /**
     * Shows an object that has history.
     *
     * @param context the context to use
     * @param timeline the object to show history for
     */
    public static void showHistory(UIContext context, AbstractHistoryViewInput timeline) {
        // The input's own selection tester becomes the filter, so entries it matches are selected
        // once the history view shows the input.
        com.ibm.team.internal.filesystem.ui.util.RepositoryUtils.loggedInDo(context, timeline.getRepository(), getOpenHistoryViewRunnable(timeline, timeline.getSelectionTester()));
    }

    /**
     * Shows an object that has history.
     *
     * @param context the context to use
     * @param input the input to show the view on
     */
    public static void showHistory(UIContext context, WorkspaceHistoryViewInput input) {
        // Workspace history inputs open with no selection filter.
        com.ibm.team.internal.filesystem.ui.util.RepositoryUtils.loggedInDo(context, input.getRepository(), getOpenHistoryViewRunnable(input, null));
    }

    public static String computeComment(ITeamRepository repo, IChangeSet toDescribe, IProgressMonitor progress) throws TeamRepositoryException {
        return toDescribe.getComment();
    }

    /**
     * Returns a description of the state to show in the view's description line.
     */
	public static String computeDescription(final ITeamRepository repo, StateId state, IProgressMonitor monitor) throws TeamRepositoryException {
		// Starts a SubMonitor on the caller's monitor; the query below is charged through
		// mon.newChild.
		SubMonitor mon = SubMonitor.convert(monitor, 1);
        // The query asks for change sets whose after state is this state, and QueryCache runs it.
        IQuery originChangeSets = QueryPool.getChangeSetsContainingAfterState(repo, state);
        List changeSets = QueryCache.execute(originChangeSets, mon.newChild(1));
        IChangeSet oldest = null;
        // Keeps the change set with the earliest last change date. The current pick is replaced
        // when none is chosen yet, when its own date is null, or when the next date is non-null
        // and earlier. For example A(T2), B(null), C(T1) with T1 before T2: A is chosen, B is
        // skipped because its date is null, and C replaces A. Ties keep the earlier element.
        for (Iterator iter = changeSets.iterator(); iter.hasNext();) {
            IChangeSet next = (IChangeSet) iter.next();
            Date oldestDate = oldest == null ? null : oldest.getLastChangeDate();
            Date nextDate = next.getLastChangeDate();
			if (oldest == null || oldestDate == null || (nextDate != null && oldestDate.compareTo(nextDate) > 0)) {
				oldest = next;
			}
        }
        // No change set contains the state as an after state, so it is shown as the initial state.
        if (oldest == null) {
            return Messages.HistoryViewUtil_initialStateLabel;
        } else {
			// The description is the comment of the oldest change set found.
			return computeComment(repo, oldest, mon.newChild(1));
        }
    }

    /**
     * Searches the selection for a unique object that will adapt to the given type.
     *
     * @return the uniquely selected object that adapts, or <code>null</code>
     */
    public static Object getSelected(Class type, ITreeSelection sel) {
        // Needs exactly one distinct adapted object; zero matches or several different ones give
        // null. Because findSelected collects into a set, several paths adapting to equal objects
        // still count as one.
        Collection coll = findSelected(type, sel);
        if(coll.size() != 1)
            return null;
        return coll.iterator().next();
    }

    /**
     * Searches the tree selection whenever possible to find a path that contains
     * an object that adapts to the given type.
     *
     * @return a collection of objects that adapt, or an empty collection
     */
    public static Collection findSelected(Class type, ITreeSelection sel) {
        // A HashSet drops equal adapters, and its iteration order is unspecified.
        HashSet found = new HashSet();
        TreePath[] paths = sel.getPaths();
        for(int i = 0; i < paths.length; i++){
            TreePath next = paths[i];
            // Walks every segment from leaf to root and keeps each one that adapts, not just the
            // first. For a path [component, folder, file] where the component and the file adapt,
            // both are added.
            for(int seg = next.getSegmentCount() - 1; seg >= 0; seg--){
                Object element = next.getSegment(seg);
                Object selected = Adapters.getAdapter(element, type);
                if(selected != null)
                    found.add(selected);
            }
        }
        return found;
    }

    /**
     * Compares the workspace editions of the item represented by the adapter
     * to the version of the file contributed by the previous change set.
     *
     * @param context the context to use
     * @param adaptable the adaptable item to work on
     */
	public static void compareWithChangeSetPredecessor(final UIContext context, final IAdaptable adaptable) {
        // Display.getCurrent returns null off the UI thread, so this must be called on the display
        // thread; the captured display is used later for asyncExec from the job thread.
        final Display d = Display.getCurrent();
        OperationManager.runOperation(Messages.HistoryViewUtil_locatingStreamJobName, new RepositoryOperation() {

            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException {
                SubMonitor progress = SubMonitor.convert(monitor, Messages.HistoryViewUtil_locatingWorkspaceJobName, 100);
                // When the adaptable does not adapt to IShareable, versionable stays null and the
                // not-shared message is shown.
                final IShareable shareable = (IShareable)adaptable.getAdapter(IShareable.class);
                IVersionableHandle versionable;
                try {
                    if(shareable != null) {
                        versionable = shareable.getRemote(progress.newChild(5));
                    } else {
                        versionable = null;
                    }
                    if(versionable == null) {
                        // The message is shown on the display thread. The context shell may be
                        // disposed by then, so the active shell is used instead; the text names
                        // the shareable's path or, without a shareable, the adaptable's string
                        // form.
                        d.asyncExec(new Runnable(){
                            public void run() {
                                Shell s = context.getShell();
                                if(s.isDisposed())
                                    s = d.getActiveShell();
                                MessageDialogFactory.showMessage(s, StatusUtil.newStatus(HistoryViewUtil.class, NLS.bind(Messages.HistoryViewUtil_notSharedErrorMessage, shareable != null ? shareable.getFullPath().toOSString() : String.valueOf(adaptable))));
                            }
                        });
                        return;
                    }

                    // Unlike getFileItemWrapper, a failed repository lookup here throws and is
                    // reported through the catch below.
                    final ISharingDescriptor descr = shareable.getShare(progress.newChild(5)).getSharingDescriptor();
                    final ITeamRepository repository = RepositoryUtils.getTeamRepository(descr);
                    ItemNamespace namespace = CoreShareablesUtil.getContributorPlace(shareable, progress.newChild(10));
                    // No contributor namespace ends the operation with no message.
                    if (namespace == null) return;
                    IConnection nextConnection = namespace.getConnection(progress.newChild(10));
                    ItemId<IComponent> component = namespace.fetchComponentId(progress.newChild(10));
                    ItemId targetItem = new ItemId(versionable);
                    // Only workspace connections are handled; any other connection kind ends the
                    // job without a compare.
                    if(nextConnection instanceof IWorkspaceConnection){
                        IWorkspaceConnection wc = (IWorkspaceConnection)nextConnection;
                        List<ItemId<IChangeSet>> activeChanges = ConnectionUtil.getActiveChangeSets(wc, component);
                        Collection<IChangeSet> activeChangeSets = RepoFetcher.fetchCurrents(wc.teamRepository(), activeChanges, progress.newChild(10)).values();
                        // The before state starts as the current remote state. Each active change
                        // set touching the item replaces it with that change's last merge state,
                        // so if several touch it, the last one iterated wins. For example, with
                        // one active change set changing the file from S1 to S2 and the remote at
                        // S2, the compare uses S1.
                        StateId beforeState = new StateId(versionable);
                        for (IChangeSet next : activeChangeSets) {
                            IChange chg = ChangeSetUtil.getChangeFor(next, targetItem);
                            if(chg != null){
                                beforeState = ChangeSetUtil.getLastMergeState(chg);
                            }
                        }

                        // A final copy is needed because the anonymous runnables below can only
                        // capture final locals.
                        final StateId finalBeforeState = beforeState;

                        // Chooses between an external two-way compare tool and the built-in
                        // compare editor.
                        boolean useExternalCompareTool = ExternalCompareToolUtils.shouldUseExternalCompareTool(shareable);
                        if (useExternalCompareTool) {
                            final OpenInExternalCompareAction.ExternalCommandLinePreference externalCommandLinePreference = OpenInExternalCompareAction.get2WayLocalCompareCommandLine();
                            final String commandLine = externalCommandLinePreference.getCommandLine();
                            // With no external command line configured, the preference dialog is
                            // opened on the shell's display and the operation stops without
                            // comparing.
                            if (commandLine == null) {
                                final Shell shell = context.getShell();
                                SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {
                                    public void run() {
                                        if (!shell.isDisposed()) {
                                            externalCommandLinePreference.openPreferenceDialog(shell, null);
                                        }
                                    }
                                });
                                return;
                            }
                            // Need to convert state-based file item to a 'normal' file item to work with OpenInExternalCompare
                            FileItemWrapper wrapper = new FileItemWrapper(finalBeforeState, shareable.getFullPath().toOSString(), namespace);
                            // The remote function is built from the wrapper's file item, whereas
                            // the built-in editor path below hands the StateId to
                            // FileStateRemoteFunction directly.
                            @SuppressWarnings("unchecked") IRemoteFunction<FileState> remoteStateComputer = (IRemoteFunction) new FileStateRemoteFunction(repository, wrapper.getFileItem());
                            // The remote file state is computed here in the job, before the
                            // external operation is run.
                            FileState remoteFileState = remoteStateComputer.compute(progress.newChild(10));
                            IFileSystemOperation externalCompareOperation = new OpenShareableInExternalCompareOperation(commandLine, shareable, remoteFileState, new WarnOpenInExternalCompare(context));
                            externalCompareOperation.run(monitor);
                            return;
                        }

                        // The compare editor is created on the display thread. The before state is
                        // supplied as a remote function rather than as fetched content, and the
                        // current shareable is the other side.
                        d.asyncExec( new Runnable() {
                            public void run() {
                                OpenInCompareAction.openCompareEditor(
                                    DelegatingSaveableCompareEditorInput.createInput(
                                        context.getPage(),
                                        shareable,
                                        (IRemoteFunction) new FileStateRemoteFunction(repository,finalBeforeState),
                                        false
                                    ),
                                    context.getPage()
                                );
                            }
                        });
                    }
                } catch (TeamRepositoryException e) {
                    // Repository failures go to the status collector instead of propagating; the
                    // not-shared case above uses a dialog instead.
                    problems.reportProblem(FileSystemStatusUtil.getStatusFor(e));
                }
            }

        }, true);
    }

    /**
     * Finds a change set in the streams of interest of a workspace
     *
     * @param context the context to use
     * @param changeSetHandle the change set to find
     * @param defaultWorkspace the default workspace to search
     */
    public static void findChangeSet(final UIContext context, final ItemLocator<IChangeSet> changeSetHandle, final ItemNamespace defaultWorkspace) {
        // Runs through the context's user operation runner, so fetching and picking happen off the
        // display thread.
        context.getUserOperationRunner().enqueue(Messages.HistoryViewUtil_fetchingComponentJobName, new RepositoryOperation() {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                final IWorkspaceConnection connection;
                // A connection is found only when the default namespace is a WorkspaceNamespace;
                // whether one was found is passed to the picker as a flag.
                if(defaultWorkspace instanceof WorkspaceNamespace){
                    WorkspaceNamespace wn = (WorkspaceNamespace)defaultWorkspace;
                    connection = wn.getWorkspaceConnection(progress.newChild(10));
                } else {
                    connection = null;
                }
                try {
                    // The change set is fetched first because its component decides which
                    // configurations the picker offers.
                    final IChangeSet changeSet = ItemFetcher.fetchCurrent(changeSetHandle, progress.newChild(30));
                    ITeamRepository repo = changeSetHandle.getRepository();
                    ItemId<IComponent> componentId = ChangeSetUtil.getComponent(changeSet);
                    // The picker gets a locator for the change set's component in the handle's
                    // repository. Its callback chooses the next step: no result starts the flow
                    // search on the default workspace connection, and a chosen namespace starts
                    // the history search there.
                    LocationPicker.pickLocation(context, Messages.HistoryViewUtil_locatingChangeSetTitle, Messages.HistoryViewUtil_locatingChangeSetText, defaultWorkspace, ItemLocator.create(repo, componentId), connection != null, new IPartResult<ComponentConfigurationPickerWizard.ComponentConfigurationPickerResult>() {
                        public void setResult(ComponentConfigurationPickerWizard.ComponentConfigurationPickerResult result) {
                            if (result == null) {
                                locateChangeSetInFlows(context, connection, changeSet);
                            } else {
                                locateChangeSet(context, result.getItemNamespace(), changeSetHandle.getItemId());
                            }
                        }
                    }, progress);
                } catch (ItemNotFoundException e) {
                    // A missing change set is rethrown with the not-accessible message, keeping
                    // the original exception as the cause.
                    throw new ItemNotFoundException(Messages.AbstractDeliveryHyperlinkHandler_ERROR_CHANGESET_NOTACCESSIBLE, e);
                }
            }
        });
    }

    /**
     * Finds a change set in the streams of interest of a connection. If the change set does not appear in any of the
     * streams of interest of the connection, the dialog is presented to the user indicating the lack of appearance,
     * and the user is given a choice of searching for the change set elsewhere in the repository, or of exploring the
     * entire history of the workspace in a repository workspace history view.
     *
     * @param context the context to use
     * @param connection the connection to search
     * @param changeSet the change set to find
     */
    static void locateChangeSetInFlows(final UIContext context, final IWorkspaceConnection connection, final IChangeSet changeSet) {
        context.getUserOperationRunner().enqueue(Messages.HistoryViewUtil_openingHistoryViewJobName, new RepositoryOperation() {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                // The flow search runs in the job and uses half of the progress; the results
                // dialog is then opened on the UI thread through the context.
                final Collection<IChangeSetFlowReport> report = connection.findChangeSetsInFlows(Collections.singletonList(changeSet), 3, progress.newChild(50));
                context.asyncExec(new Runnable() {
                    public void run() {
                        SearchInFlowsResultsDialog d = new SearchInFlowsResultsDialog(context, connection, changeSet, report);
                        int result = d.open();
                        // Return code 101 starts findChangeSet again for the same change set, with
                        // the connection's namespace for its component as the default. Code 100
                        // opens the workspace configuration history with a tester that selects the
                        // change set. Any other code does nothing. findChangeSet only enqueues a
                        // new job, so repeated searches do not nest calls.
                        if (result == 101) {
                            findChangeSet(context, ItemLocator.create(connection.teamRepository(), changeSet), ItemNamespace.getNamespace(connection, changeSet.getComponent()));
                        } else if (result == 100) {
                            WorkspaceConfigurationHistoryViewInput input = new WorkspaceConfigurationHistoryViewInput(WorkspaceNamespace.create(connection, changeSet.getComponent()), new ChangeSetSelectionTester(ItemId.forItem(changeSet)));
                            showHistory(context, input);
                        }
                    }
                });
            }
        });
    }

    /**
     * Checks whether the history of a namespace contains a change set and, if so, offers to show that history.
     *
     * @param context the context to use
     * @param toSearch the namespace to search
     * @param changeSet the change set to find
     */
    static void locateChangeSet(final UIContext context, final ItemNamespace toSearch, final ItemId<IChangeSet> changeSet) {
        context.getUserOperationRunner().enqueue(Messages.HistoryViewUtil_openingHistoryViewJobName, new RepositoryOperation() {
            @Override
            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                // The context and the history check both run in the job, each using half of the
                // progress.
                final IItemContext itemContext = toSearch.getContext(progress.newChild(50));
                Collection<ItemId<IChangeSet>> changeSetsInHistory = itemContext.changeSetsInHistory(Collections.singleton(changeSet), progress.newChild(50));
                // The change set counts as found when the history check returns any id.
                final boolean hasChangeSets = !changeSetsInHistory.isEmpty();
                // The input is built in the job only when the change set was found; otherwise it
                // stays null and is never used.
                final AbstractHistoryViewInput input = hasChangeSets ? AbstractConfigurationHistoryViewInput.newConfigurationHistoryViewInput(toSearch, changeSet) : null;
                context.asyncExec(new Runnable() {
                    @Override
                    public void run() {
                        if (hasChangeSets) {
                            // The history opens only if the user answers yes.
                            if (MessageDialog.openQuestion(context.getShell(), Messages.HistoryViewUtil_foundTitle, NLS.bind(Messages.HistoryViewUtil_foundText, itemContext.getName()))) {
                                showHistory(context, input);
                            }
                        } else {
                            // Not found is only reported; no view opens.
                            MessageDialog.openInformation(context.getShell(), Messages.HistoryViewUtil_notFoundTitle, NLS.bind(Messages.HistoryViewUtil_targetDoesNotContainChangeSetMessage, itemContext.getName()));
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the baselines in component history view on the given workspace component.
     *
     * @param context the context to use
     * @param wrapper the component to use
     */
    public static void showBaselinesInWorkspace(UIContext context, WorkspaceComponentWrapper wrapper) {
        // The workspace namespace is rebuilt from the wrapper's repository and the item ids of its
        // workspace and component.
        WorkspaceNamespace workspaceNamespace = WorkspaceNamespace.create(wrapper.getNamespace().getRepository(), new ItemId(wrapper.getWorkspace()), new ItemId(wrapper.getComponent()));
        BaselinesInWorkspaceHistoryViewInput timeline = new BaselinesInWorkspaceHistoryViewInput(workspaceNamespace);
        HistoryViewUtil.showHistory(context, timeline);
    }

    /**
     * Maps a change node type to its label by comparing enum constants in turn. Any type not
     * listed, null included, keeps the initial-state label, and MERGE maps to the proposed label.
     */
    public static String getChangeTypeText(IChangeNode.NodeType type) {
        String text = Messages.HistoryView_stateInitial;
        if (type == IChangeNode.NodeType.AFTER) {
            text = Messages.HistoryView_stateModified;
        } else if (type == IChangeNode.NodeType.RENAME) {
            text = Messages.HistoryView_stateRenamed;
        } else if (type == IChangeNode.NodeType.MOVE) {
            text = Messages.HistoryView_stateMoved;
        } else if (type == IChangeNode.NodeType.MERGE) {
            text = Messages.HistoryView_stateProposed;
        } else if (type == IChangeNode.NodeType.DELETE) {
            text = Messages.HistoryView_stateDeleted;
        } else if (type == IChangeNode.NodeType.ADDITION) {
            text = Messages.HistoryView_stateAdded;
        } else if (type == IChangeNode.NodeType.UNDO) {
            text = Messages.HistoryView_stateUndo;
        }
        return text;
    }
}
