/*
 * Lets the user compare one selected file's state with its state in another branch or baseline
 * that they pick. run resolves the selection into StateInfo records in a background operation, and
 * exactly one must resolve, otherwise a warning is shown. It then computes the component and, on
 * the UI thread, doCompare opens a location picker. The picker's result starts a second background
 * operation that fetches the file in the chosen context and opens either an external compare tool
 * or the built-in compare editor. getFileStateFor turns each supported selection kind into a
 * StateInfo.
 */
package com.ibm.team.internal.filesystem.ui.patches.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.ClientFileStateFactory;
import com.ibm.team.filesystem.client.internal.namespace.IItemContext;
import com.ibm.team.filesystem.client.internal.namespace.ItemFetcher;
import com.ibm.team.filesystem.client.internal.namespace.ItemLocator;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.client.operations.IFileSystemOperation;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.ide.ui.internal.compare.DelegatingSaveableCompareEditorInput;
import com.ibm.team.filesystem.ide.ui.internal.util.ExternalCompareToolUtils;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.FileChangeFactory;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IComponentSyncContext;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IRemoteChangeSummary;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenFileItemInExternalCompareOperation;
import com.ibm.team.filesystem.rcp.core.internal.compare.OpenShareableInExternalCompareOperation;
import com.ibm.team.filesystem.rcp.core.internal.patches.FileStateFactory;
import com.ibm.team.filesystem.rcp.ui.internal.compare.FileChangeEditorInput;
import com.ibm.team.filesystem.ui.changes.actions.OpenInCompareAction;
import com.ibm.team.filesystem.ui.changes.actions.OpenInExternalCompareAction;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FileItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.SymbolicLinkItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.LocationPicker;
import com.ibm.team.internal.filesystem.ui.util.PendingChangesUtil;
import com.ibm.team.internal.filesystem.ui.util.ShareablesUtil;
import com.ibm.team.internal.filesystem.ui.util.WarnOpenInExternalCompare;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFileNode;
import com.ibm.team.internal.filesystem.ui.wizards.component.ComponentConfigurationPickerWizard;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.SWTUtil;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConstantFunction;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.operations.RepositoryOperation;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.repository.rcp.ui.parts.impl.MessageDialogFactory;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.repository.rcp.ui.utils.UIContext;
import com.ibm.team.scm.client.internal.RepoFetcher;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.ItemWithLinks;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

/**
 * If one file is selected, compare its progress state with its state on a 
 * different branch/baseline.
 */
public class CompareWithAction extends AbstractActionDelegate
{

    /**
     * Holds everything a comparison needs for one selected file. State and component are
     * IRemoteFunctions so that repository work can be deferred until doCompare or run calls
     * compute with a progress monitor. The public constructors wrap values that are already known
     * in ConstantFunction.
     */
    private static final class StateInfo
    {
        /**
         * Left-hand state of the comparison; only computed in doCompare when optionalShareable is
         * null.
         */
        IRemoteFunction<FileState> state;
        ITeamRepository repo;
        ItemId<IFileItem> itemId;
        /**
         * Computed in run, off the UI thread, before the picker is opened for this component.
         */
        IRemoteFunction<ItemId<IComponent>> component;
        /**
         * Starting context handed to the location picker; null for structural change nodes.
         */
        ItemNamespace optionalContext;
        /**
         * Non-null only when the file exists locally; doCompare picks its local-versus-remote
         * paths by testing this.
         */
        IShareable optionalShareable;
        
        /**
         * Used when the state is already in hand; with no shareable, the compare runs between two
         * file states rather than against a local file.
         */
        public StateInfo(FileState state, ITeamRepository repo, ItemId<IFileItem> itemId, ItemId<IComponent> component, ItemNamespace optionalContext) {
            this(new ConstantFunction<FileState>(state), repo, itemId, new ConstantFunction<ItemId<IComponent>>(component), optionalContext, null);
        }

        /**
         * @param optionalShareable Should be specified for the case of a local file
         */
        public StateInfo(IShareable optionalShareable, ITeamRepository repo, ItemId itemId, ItemId<IComponent> component, ItemNamespace optionalContext, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
            // Reads the local file's state eagerly, so building this can throw and is done inside
            // the caller's try block. The shareable is kept so the compare can open the local file
            // itself.
            this(new ConstantFunction<FileState>(FileStateFactory.create(optionalShareable, monitor)), repo, itemId, new ConstantFunction<ItemId<IComponent>>(component), optionalContext, optionalShareable);
        }

        /**
         * Shared target of both public constructors and of the lazily computed cases in
         * getFileStateFor.
         */
        private StateInfo(IRemoteFunction<FileState> state, ITeamRepository repo, ItemId<IFileItem> itemId, IRemoteFunction<ItemId<IComponent>> component, ItemNamespace optionalContext, IShareable optionalShareable) {
            super();
            this.state = state;
            this.repo = repo;
            this.itemId = itemId;
            this.component = component;
            this.optionalContext = optionalContext;
            this.optionalShareable = optionalShareable;
        }

        public IRemoteFunction<FileState> getState() {
            return state;
        }

        public ITeamRepository getRepo() {
            return repo;
        }

        public ItemId<IFileItem> getItemId() {
            return itemId;
        }

        public IRemoteFunction<ItemId<IComponent>> getComponent() {
            return component;
        }
        
        public ItemNamespace getOptionalContext() {
            return optionalContext;
        }
        
        public IShareable getOptionalShareable() {
            return optionalShareable;
        }
    }
    

    @Override
    public void run(final Shell shell, final IWorkbenchPage page, final IStructuredSelection selection) {
        final UIContext context = getContext();
        context.getUserOperationRunner().enqueue(Messages.CompareWithAction_2, new RepositoryOperation() {

            public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                // Splits 100 units: 50 to resolving the selection and 50 to computing the
                // component.
                SubMonitor progress = SubMonitor.convert(monitor, 100);
                List<StateInfo> selectedStates = getStatesFor(selection, progress.newChild(50));
                // Zero resolved elements, for unsupported or failing items, and several resolved
                // elements both end here with a warning.
                if(selectedStates.size() != 1) {
                    context.asyncExec(new Runnable() {
                        public void run() {
                            Shell shell = context.getShell();
                            // Falls back to the display's active shell when the context's shell is
                            // gone; with neither, no dialog is shown.
                            if(shell.isDisposed()) {
                                shell = context.getDisplay().getActiveShell();
                            }
                            if(shell != null)
                                MessageDialogFactory.showMessage(shell, MessageDialog.WARNING , 
                                        Messages.CompareWithAction_0, 
                                        Messages.CompareWithAction_1);
                        }
                    });
                    return;
                }
                // Safe to take the first element because the size check above proved there is
                // exactly one.
                final StateInfo theState = selectedStates.iterator().next();
                // Computed here, in the background, because for file and link wrappers it fetches
                // the component id from the repository.
                ItemId<IComponent> theComponent = theState.getComponent().compute(progress.newChild(50));
                // The picker and later dialogs need the UI thread, so doCompare is posted there.
                context.asyncExec(new Runnable() {
                    public void run() {
                        doCompare(context, theState, theComponent);
                    }
                });
            }

        });
    }

    /**
     * Opens the location picker, whose callback queues the fetch and then the compare, so nothing
     * here blocks the UI thread.
     */
    private void doCompare(final UIContext context, final StateInfo theState, final ItemId<IComponent> theComponent) {
        // Prompt the user for a comparison branch/baseline
        LocationPicker.pickLocation(getContext(), Messages.CompareWithAction_3, Messages.CompareWithAction_4, theState.getOptionalContext(), ItemLocator.create(theState.getRepo(), theComponent), false, new IPartResult<ComponentConfigurationPickerWizard.ComponentConfigurationPickerResult>() {

            public void setResult(final ComponentConfigurationPickerWizard.ComponentConfigurationPickerResult result) {
                // Nothing further happens when the picker returns no result.
                if(result == null) return;
                context.getUserOperationRunner().enqueue(Messages.CompareWithAction_5, new RepositoryOperation() {

                    public void repositoryRun(IProgressMonitor monitor, IStatusCollector problems) throws TeamRepositoryException, FileSystemException, OperationFailedException {
                        // Budget: 20 for the context, 10 for the left state when needed, then the
                        // remainder is reset to 70, of which 20 go to the fetch and 50 to the
                        // external compare.
                        SubMonitor progress = SubMonitor.convert(monitor, 100);
                        // Get the comparison file state on the selected branch
                        IItemContext itemContext = result.getItemNamespace().getContext(progress.newChild(20));
                        final FileState localState;
                        // A local shareable is compared as the file itself, so no state is
                        // computed and localState stays null; it is read only in the branches
                        // where the shareable is null.
                        if(theState.optionalShareable == null) {
                            localState = theState.getState().compute(progress.newChild(10));
                            progress.setWorkRemaining(70);
                        } else {
                            localState = null;
                        }
                        ItemWithLinks<IFileItem> fileItem = null;
                        ItemId itemId = theState.getItemId();
                        try {
                            // If the item is not in the chosen context, ItemNotFoundException
                            // leaves fileItem null and the null is passed on to build the remote
                            // state.
                            fileItem = ItemFetcher.fetchCurrentWithLinks(itemContext, theState.getItemId(), true, progress.newChild(20));
                        } catch (ItemNotFoundException e) {
                            // File doesn't exist on this component
                        } 
                        // Takes the item type from the selected item id, so it is available even
                        // when the fetch found nothing.
                        final FileState remoteState = ClientFileStateFactory.create(itemContext.getNamespace().getRepository(), itemId.getItemType(), fileItem);
                        String remoteFilename = remoteState.getPath().getName();
                        final String contextName = itemContext.getName();
                        // The label combines the remote file name with the chosen context's name.
                        final String remoteName = computeRemoteFilename(remoteFilename, contextName);
                        final IShareable optionalShareable = theState.getOptionalShareable();
                        // The choice between the external tool and the built-in editor is made
                        // from the label built above.
                        boolean useExternalCompareTool = ExternalCompareToolUtils.shouldUseExternalCompareTool(remoteName);
                        
                        if (useExternalCompareTool) {

                            // A local file uses the two-way local command line; a repository-only
                            // state uses the two-way remote one.
                            final OpenInExternalCompareAction.ExternalCommandLinePreference externalCommandLinePreference;
                            if (optionalShareable == null) {
                                externalCommandLinePreference = OpenInExternalCompareAction.get2WayRemoteCompareCommandLine();
                            } else {
                                externalCommandLinePreference = OpenInExternalCompareAction.get2WayLocalCompareCommandLine();
                            }
                            String commandLine = externalCommandLinePreference.getCommandLine();
                            // With no command line set, the preference dialog is opened on the
                            // display's thread and this compare is abandoned; the user has to run
                            // the action again.
                            if (commandLine == null) {
                                final Shell shell = context.getShell();
                                SWTUtil.greedyExec(shell.getDisplay(), new Runnable() {
                                    public void run() {
                                        if (!shell.isDisposed()) {
                                            externalCommandLinePreference.openPreferenceDialog(shell, null);
                                        }
                                    };
                                });
                                return;
                            }
                            
                            progress.setTaskName(Messages.OpenInExternalCompareAction_2);
                            
                            IFileSystemOperation externalCompareOperation;
                            // The local path compares the shareable with remoteState; the other
                            // path compares the two states, labelling the left side with a leading
                            // space plus CompareWithAction_8 and the right side with remoteName.
                            if (optionalShareable != null) {
                                externalCompareOperation = new OpenShareableInExternalCompareOperation(commandLine, 
                                    optionalShareable, remoteState, new WarnOpenInExternalCompare(context));
                                externalCompareOperation.run(progress.newChild(50));
                            } else {
                                externalCompareOperation = new OpenFileItemInExternalCompareOperation(commandLine, localState, 
                                    new StringBuilder(" ").append(Messages.CompareWithAction_8).toString(), remoteState, remoteName, new WarnOpenInExternalCompare(context)); //$NON-NLS-1$
                                externalCompareOperation.run(progress.newChild(50));
                            }
                            
                        } else {
                            // Editors must be opened on the UI thread, so this is posted
                            // asynchronously.
                            context.asyncExec(new Runnable() {
                                public void run() {
                                    // Open the comparison editor
                                    if(optionalShareable != null) {
                                        OpenInCompareAction.openCompareEditor(DelegatingSaveableCompareEditorInput.createInput(context.getPage(), optionalShareable, remoteState, remoteName, false), context.getPage());
                                    } else {
                                        // Both sides are file states here; the left is labelled
                                        // with CompareWithAction_8 and the right with the remote
                                        // label.
                                        FileChangeEditorInput input = FileChangeEditorInput.createFrom(localState, remoteState, false);
                                        input.setLabels(Messages.CompareWithAction_8, remoteName);
                                        OpenInCompareAction.openCompareEditor(input, context.getPage());
                                    }
                                }
                            });
                        }
                    }
                });
            }
        });
    }

    /**
     * Binds CompareWithAction_9 with the file name as the first argument and the context name as
     * the second; doCompare uses the result both as the right-hand label and to choose the compare
     * tool.
     */
    public static String computeRemoteFilename(String remoteFilename, String contextName) {
        final String remoteName = NLS.bind(Messages.CompareWithAction_9, remoteFilename, contextName);
        return remoteName;
    }


    /**
     * Gives each selected element one unit and drops elements that resolve to null, so run's size
     * check counts only elements that could be resolved.
     */
    private static List<StateInfo> getStatesFor(IStructuredSelection selection, IProgressMonitor monitor) {
        List<StateInfo> result = new ArrayList<StateInfo>();
        List sel = selection.toList();
        SubMonitor progress = SubMonitor.convert(monitor, sel.size());
        for (Object next : sel) {
            StateInfo nextState = getFileStateFor(next, progress.newChild(1));
            if(nextState != null) result.add(nextState);
        }
        return result;
    }

    /**
     * The checks run in order and the first match wins. An IAdaptable with no IShareable adapter
     * is not rejected but falls through to the later checks, because the IRemoteChangeSummary test
     * starts a new if rather than an else-if.
     */
    private static StateInfo getFileStateFor(Object object, IProgressMonitor monitor) {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        if(object instanceof StructuralChangesViewFileNode) {
            StructuralChangesViewFileNode fileNode = (StructuralChangesViewFileNode) object;
            // Uses the change's final state, with no picker context and no shareable.
            return new StateInfo(fileNode.getChange().getFinal(), fileNode.getFolder().getRepository(), (ItemId) fileNode.getChange().getItemId(), fileNode.getChange().getSiloedItemId().getComponent(), null);
        } else if(object instanceof IAdaptable) {
            IAdaptable adaptable = (IAdaptable) object;
            
            IShareable shareable = (IShareable) adaptable.getAdapter(IShareable.class);
            if(shareable != null) {
                try {
                    // Five steps of 20 units each; the last 20 go to reading the local file state
                    // in the StateInfo constructor.
                    ItemId item = ShareablesUtil.getItem(shareable, progress.newChild(20));
                    ISharingDescriptor descr = shareable.getShare(progress.newChild(20)).getSharingDescriptor();
                    ITeamRepository repo = RepositoryUtils.getTeamRepository(descr);
                    ItemId<IComponent> component = CoreShareablesUtil.getComponent(shareable, progress.newChild(20));
                    ItemNamespace localNamespace = CoreShareablesUtil.getContributorPlace(shareable, progress.newChild(20));
                    return new StateInfo(shareable, repo, item, component, localNamespace, progress.newChild(20));
                } catch (FileSystemException e) {
                    StatusUtil.log(CompareWithAction.class, e);
                    return null;
                } catch (TeamRepositoryException e) {
                    StatusUtil.log(CompareWithAction.class, e);
                    return null;
                }
            }
        }
        if(object instanceof IRemoteChangeSummary) {
            final IRemoteChangeSummary rcs = (IRemoteChangeSummary) object;
            // Deferred: the change is built from the summary only when doCompare calls compute.
            IRemoteFunction<FileState> remoteState = new IRemoteFunction<FileState>() {
                public FileState compute(IProgressMonitor monitor) throws TeamRepositoryException {
                    FileChange change = FileChangeFactory.createFromRemoteSummary(rcs, false, monitor);
                    return change.getFinal();
                }
            };
            IComponentSyncContext model = rcs.getActivity().getActivitySource().getModel();
            // The component is known at once, so it is wrapped as a constant; the local namespace
            // becomes the picker's starting context.
            return new StateInfo(remoteState, model.localTeamRepository(), ItemId.create(rcs.getItem()), new ConstantFunction<ItemId<IComponent>>(PendingChangesUtil.getComponent(model)), PendingChangesUtil.getLocalNamespace(model), null);
        } if(object instanceof ILocalChange) {
            ILocalChange localChange = (ILocalChange) object;
            IVersionableHandle handle = localChange.getTarget();
            // A local change with no target or no shareable yields no state.
            if(handle == null) return null;
            IShareable shareable = localChange.getShareable();
            if(shareable == null) return null;
            try {
                // Three steps of 25 units; the last goes to reading the local file state.
                ISharingDescriptor descr = shareable.getShare(progress.newChild(25)).getSharingDescriptor();
                ItemNamespace contributorPlace = CoreShareablesUtil.getContributorPlace(shareable, progress.newChild(25));
                return new StateInfo(shareable, RepositoryUtils.getTeamRepository(descr), ShareablesUtil.getItem(localChange), CoreShareablesUtil.getComponent(localChange), contributorPlace, progress.newChild(25));
            } catch (FileSystemException e) {
                StatusUtil.log(CompareWithAction.class, e);
                return null;
            } catch (TeamRepositoryException e) {
                StatusUtil.log(CompareWithAction.class, e);
                return null;
            }
        } else if (object instanceof FileItemWrapper || object instanceof SymbolicLinkItemWrapper) {
            final AbstractFileSystemItemWrapper fiw = (AbstractFileSystemItemWrapper) object;
            return new StateInfo(new IRemoteFunction<FileState>() {
                public FileState compute(IProgressMonitor monitor) throws TeamRepositoryException {
                    StateId<IVersionable> state = fiw.getFileItem();
                    // Fetches the exact versionable state the wrapper refers to, not the current
                    // one.
                    IVersionable fetched = (IVersionable) RepoFetcher.fetchItem(fiw.getRepository(), state, monitor);
                    return ClientFileStateFactory.create(fiw.getRepository(), state.getItemType(), fetched);
                }
            }, fiw.getRepository(), fiw.getItem(), new IRemoteFunction<ItemId<IComponent>>() {
                public ItemId<IComponent> compute(IProgressMonitor monitor) throws TeamRepositoryException {
                    return fiw.getWorkspace().fetchComponentId(monitor);
                }
            }, fiw.getWorkspace(), null);
        }
        // Any other selection kind is unsupported and is skipped by getStatesFor.
        return null;
    }
}
