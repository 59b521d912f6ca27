/*
 * Lets a user view and change the read permission context of selected files, folders and symbolic
 * links, grouped by the component each one belongs to. The action is enabled only when every
 * selected element resolves to a repository and all of them share one repository id. On run, it
 * checks the selection, then in a forked, cancelable progress dialog groups the selected item ids
 * by component and reads their current permissions to preselect an access kind and scope in the
 * picker. The picker's result is then applied per component in a queued background operation.
 * Elements are read directly as wrappers or structural-change nodes, or else adapted through an
 * IShareable adapter.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.team;

import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.utils.RepositoryUtils;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.AccessControlPicker;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFileNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewFolderNode;
import com.ibm.team.internal.filesystem.ui.views.structuralchanges.nodes.StructuralChangesViewSymbolicLinkNode;
import com.ibm.team.process.client.IAccessGroupClientService;
import com.ibm.team.process.common.IAccessGroupHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.utils.AbstractActionDelegate;
import com.ibm.team.scm.client.IConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IPermissionContextProvider;
import com.ibm.team.scm.common.dto.IVersionablePermissionsReport;
import com.ibm.team.scm.common.internal.util.ItemId;
import com.ibm.team.scm.common.internal.util.StateId;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class ConfigureVersionableAccessControlAction extends AbstractActionDelegate {
	
    /**
     * Carries the picker's result back to run. The provider stays null when the picker is not
     * confirmed, and run skips applying permissions in that case; applyToChildren defaults to
     * false.
     */
    private class PermissionParameter {
        
        private IPermissionContextProvider provider = null;
        private boolean applyToChildren = false;
        
        public PermissionParameter() {
            
        }
        
        public IPermissionContextProvider getProvider() {
            return provider;
        }
        
        public void setProvider(IPermissionContextProvider provider) {
            this.provider = provider;
        }
        
        public boolean isApplyToChildren() {
            return applyToChildren;
        }
        
        public void setApplyToChildren(boolean applyToChildren) {
            this.applyToChildren = applyToChildren;
        }
        
    }
    
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        super.selectionChanged(action, selection);
        // Enablement is recomputed on every selection change, so adapted elements go through the
        // remote lookups in adapt each time.
        action.setEnabled(isEnabledFor(selection));
    }
    
    /**
     * Returns false for an empty or non-structured selection, for any element whose repository
     * cannot be resolved, and when two elements resolve to repositories with different ids.
     * Repositories are compared by getId rather than by identity. For example, two files from one
     * repository give true, and adding one element that adapts to nothing gives false.
     */
    private boolean isEnabledFor(ISelection selection) {
        if (selection.isEmpty() || !(selection instanceof IStructuredSelection)) {
            return false;
        }
        ITeamRepository singleRepository = null;
        IStructuredSelection ss = (IStructuredSelection) selection;
        for (Iterator iterator = ss.iterator(); iterator.hasNext(); ) {
            Object next = iterator.next();
            ITeamRepository repository = getRepository(next);
            if (repository == null) {
                return false;
            }
            if (singleRepository == null) {
                singleRepository = repository;
            }
            else if (!singleRepository.getId().equals(repository.getId())) {
                // Selection from multiple repositories is not supported
                return false;
            }
        }
        return true;
    }
    
    /**
     * Checks the wrapper type and the three structural-change node types in that order. Any other
     * object goes through adapt, which makes remote calls on TempHelper.MONITOR. Returns null when
     * nothing applies.
     */
    private ITeamRepository getRepository(Object object) {
        if (object instanceof AbstractFileSystemItemWrapper) {
            AbstractFileSystemItemWrapper w = (AbstractFileSystemItemWrapper) object;
            return w.getRepository();
        } else if (object instanceof StructuralChangesViewFileNode) {
            StructuralChangesViewFileNode node = (StructuralChangesViewFileNode) object;
            return node.getNamespace().getRepository();
        } else if (object instanceof StructuralChangesViewFolderNode) {
            StructuralChangesViewFolderNode node = (StructuralChangesViewFolderNode) object;
            return node.getNamespace().getRepository();
        } else if (object instanceof StructuralChangesViewSymbolicLinkNode) {
            StructuralChangesViewSymbolicLinkNode node = (StructuralChangesViewSymbolicLinkNode) object;
            return node.getNamespace().getRepository();
        } else {
            AbstractFileSystemItemWrapper input = adapt(object);
            if (input != null) {
                return input.getRepository();
            }
            return null;
        }
    }
    
    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // Only the first element is asked for the repository; isEnabledFor has already required
        // every element to share that repository id.
        final ITeamRepository repository = getTeamRepository(selection);
        // Single-element arrays let the anonymous runnable, which can only capture effectively
        // final locals, hand results back to this method. putAll runs only after grouping
        // succeeds, so on failure the map stays empty and the picker still opens with an item
        // count of 0.
        final Map<ItemId<IComponent>, Set<ItemId>>[] versionableResult = new Map[] { new HashMap<ItemId<IComponent>, Set<ItemId>>() };
        // A null access kind or scope means the picker gets no preselection for that value.
        final AccessControlPicker.Access[] currentAccess = new AccessControlPicker.Access[] { null };
        final IAuditable [] scope = new IAuditable [] { null };
        
        // reject the selection if its first recognized element is deleted in both the initial and the final state
        if (!checkSelection(selection)) {
            JFaceUtils.showMessageBlocking(Messages.ConfigureVersionableAccessControlAction_inaccessibleSelectionTitle,
                    Messages.ConfigureVersionableAccessControlAction_inaccessibleSelectionMessage,
                    2);
            return;
        }
        
        // Collect the selected versionables and fetch their current permission context
        ProgressMonitorDialog d = new ProgressMonitorDialog(shell);
        try {
            // With fork set to true the runnable runs off the UI thread while d.run blocks here
            // until it ends. Progress is split into 30 units for grouping and 70 for the
            // permission lookups.
            d.run(/*fork*/true, /*cancelable*/true, new IRunnableWithProgress() {
                @Override
                public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    SubMonitor progress = SubMonitor.convert(monitor, 100);
                    try {
                        Map<ItemId<IComponent>, Set<ItemId>> versionablesByComponent = getVersionablesByComponent(selection, progress.newChild(30));
                        versionableResult[0].putAll(versionablesByComponent);
                        IWorkspaceManager wm = SCMPlatform.getWorkspaceManager(repository);
                        // Two ticks per component: one for getPermissions and one for fetching the
                        // read-context item. For example, three components give six ticks inside
                        // the 70.
                        SubMonitor loopProgress =  progress.newChild(70).setWorkRemaining(2 * versionablesByComponent.size());

                        // The first component whose report decides the outcome ends the runnable
                        // through return. An empty report, a split report, or one common context
                        // whose read context is a contributor, process area or access group
                        // decides it. A common context whose read context is null or of another
                        // type moves on to the next component.
                        for (Map.Entry<ItemId<IComponent>, Set<ItemId>> entry : versionablesByComponent.entrySet()) {
                            IComponentHandle componentHandle = (IComponentHandle) entry.getKey().toHandle();
                            IVersionableHandle[] versionables = new IVersionableHandle[entry.getValue().size()];
                            int i=0;
                            for (ItemId versionable : entry.getValue()) {
                                versionables[i++] = (IVersionableHandle) versionable.toHandle();
                            }
                            
                            IVersionablePermissionsReport[] permissions = wm.getPermissions(versionables, componentHandle, loopProgress.newChild(1));
                            // An empty report means no explicit permission context is set, so the
                            // component-level access is preselected.
                            if (permissions.length ==0) {
                                // There exists no explicitly defined permission context => no restriction
                                currentAccess[0] = AccessControlPicker.Access.COMPONENT;
                                return;
                                
                            } else if (permissions.length==1 && permissions[0].getItemsIds().size() == versionables.length) {
                                // a common permission context exists
                                IPermissionContextProvider context = permissions[0].getContext();
                                // A common context needs exactly one report whose id count equals
                                // the number of handles asked for, e.g. four handles and one
                                // report listing four ids. The read context stays null when the
                                // report has no context provider.
                                IAuditableHandle readContext = null;
                                if (context != null) {
                                    readContext = context.getReadContext();
                                }
                                // The type of the read-context handle picks the access kind.
                                // Contributors and process areas are fetched as complete items to
                                // serve as the scope. An access group is looked up by its item id
                                // through the access group client service.
                                if (readContext instanceof IContributorHandle) {
                                    currentAccess[0] = AccessControlPicker.Access.CONTRIBUTOR;
                                    scope[0] = (IAuditable) repository.itemManager().fetchCompleteItem(readContext, 0, loopProgress.newChild(1));
                                    return;
                                    
                                } else if (readContext instanceof IProcessAreaHandle) {
                                    currentAccess[0] = AccessControlPicker.Access.PROCESS_AREA;
                                    scope[0] = (IAuditable) repository.itemManager().fetchCompleteItem(readContext, 0, loopProgress.newChild(1));
                                    return;
                                    
                                } else if (readContext instanceof IAccessGroupHandle) {
                                    currentAccess[0] = AccessControlPicker.Access.ACCESS_GROUP;
                                    IAccessGroupClientService accessGroupService = (IAccessGroupClientService) repository.getClientLibrary(IAccessGroupClientService.class);
                                    scope[0] = accessGroupService.getAccessGroupForGroupContextId(readContext.getItemId(), progress.newChild(1));
                                    return;
                                    
                                }                     
                                
                            } else {
                                // a common permission context does not exist -> set provider unknown
                                currentAccess[0] = null;
                                // Several reports, or one report covering only some of the items,
                                // mean the items differ, so no access kind is preselected.
                                return;
                            }
                        }
                    } catch (TeamRepositoryException e) {
                        // Wrapping the exception lets the dialog rethrow it on the calling thread,
                        // where it is caught below.
                        throw new InvocationTargetException(e);
                    } finally {
                        // Completes the monitor on every path, including the early returns inside
                        // the loop.
                        progress.done();
                    }
                }
            });
        } catch (InvocationTargetException e) {
            // A failed or cancelled lookup is only logged as a warning. The action still opens the
            // picker with whatever values were gathered before the failure.
            UiPlugin.getDefault().getLog().log(StatusUtil.newStatus(this, IStatus.WARNING, Messages.ConfigureVersionableAccessControlAction_cannotRetrievePermissionValue, e));
        } catch (InterruptedException e) {
            UiPlugin.getDefault().getLog().log(StatusUtil.newStatus(this, IStatus.WARNING, Messages.ConfigureVersionableAccessControlAction_cannotRetrievePermissionValue, e));
        }
        
        // Prompt for permission context
        PermissionParameter permissionParameter = promptForPermissionsContext(shell, repository, currentAccess[0], scope[0], versionableResult[0]);
        // A null provider means the picker was closed without confirming, so nothing is applied.
        IPermissionContextProvider provider = permissionParameter.getProvider();

        // perform set permissions
        if (provider!=null) {
            performSetPermissions(repository, versionableResult[0], permissionParameter.getProvider(), permissionParameter.isApplyToChildren()); 
        }
    }

    /**
     * Only the first element of a recognized kind decides the result. Elements that are not
     * recognized and do not adapt are skipped, and an empty or fully unrecognized selection gives
     * false. A folder node is rejected if any of its changes is deleted in both states. For
     * example, a selection of an unknown object followed by a file node whose change is deleted in
     * both states gives false.
     */
    private boolean checkSelection(IStructuredSelection selection) {
        for(Iterator i = selection.iterator(); i.hasNext();) {
            Object next = i.next();
            if (next instanceof StructuralChangesViewFolderNode) {
                StructuralChangesViewFolderNode node = (StructuralChangesViewFolderNode) next;
                Set<FileChange> folderChanges = node.getChangeFolder().getChanges();
                for (FileChange change : folderChanges) {
                    if (change.getInitial().isDeleted() && change.getFinal().isDeleted()) {
                        return false;
                    }
                }
                return true;
            } else if (next instanceof StructuralChangesViewFileNode) {
                StructuralChangesViewFileNode node = (StructuralChangesViewFileNode) next;
                FileChange change = node.getChange();
                return !(change.getInitial().isDeleted() && change.getFinal().isDeleted());
            } else if (next instanceof StructuralChangesViewSymbolicLinkNode) {
                StructuralChangesViewSymbolicLinkNode node = (StructuralChangesViewSymbolicLinkNode) next;
                FileChange change = node.getChange();
                return !(change.getInitial().isDeleted() && change.getFinal().isDeleted());
            } else if (next instanceof AbstractFileSystemItemWrapper) {
                return true;
            } else {
                AbstractFileSystemItemWrapper input = adapt(next);
                if (input != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the workspace of the first element that is a folder wrapper, a folder node, or an
     * element that adapt can wrap. It returns null when there is none, and the apply step then
     * uses the workspace manager instead of a connection.
     */
    private ItemNamespace getNamespace(IStructuredSelection selection) {
        for(Iterator iterator = selection.iterator(); iterator.hasNext();) {
            Object obj = iterator.next();
            if (obj instanceof FolderItemWrapper) {
                FolderItemWrapper wrapper = (FolderItemWrapper) obj;
                return wrapper.getWorkspace();
            } else if (obj instanceof StructuralChangesViewFolderNode) {
                StructuralChangesViewFolderNode node = (StructuralChangesViewFolderNode) obj;
                return node.getNamespace();
            } else {
                AbstractFileSystemItemWrapper wrapper = adapt(obj);
                if (wrapper != null) {
                    return wrapper.getWorkspace();
                }
            }
        }
        return null;
    }

    /**
     * Counts the selected items and notes whether any folder and any non-folder item is present.
     * Every item whose type is not the folder type counts as a file, symbolic links included.
     */
    private PermissionParameter promptForPermissionsContext(Shell shell, ITeamRepository repository, AccessControlPicker.Access currentAccess, IAuditable scope, Map<ItemId<IComponent>, Set<ItemId>> selectedItems) {
        boolean containsFiles = false;
        boolean containsFolders = false;
        int itemCount = 0;
        
        if (selectedItems != null) {
            for(Set<ItemId> items : selectedItems.values()) {
                if (items != null) {
                    itemCount += items.size();
                    for(ItemId item : items) {
                        // The break only stops flag scanning within the current set. itemCount was
                        // already increased by the whole set's size, so the count stays exact.
                        if (containsFiles && containsFolders) {
                            break;
                        }
                        if (item.getItemType() == IFolder.ITEM_TYPE) {
                            containsFolders = true;
                        } else {
                            containsFiles = true;
                        }
                    }
                }
            }
        }
        
        // Exactly one item uses the single folder or single file text; otherwise the text is
        // chosen for mixed items, folders only, or files only. For example, two files and one
        // folder across components give itemCount 3 with both flags set, so the files-and-folders
        // text is bound with 3.
        final String dialogDescription;
        if (itemCount == 1) {
            if (containsFolders) {
                dialogDescription = Messages.ConfigureVersionableAccessControlAction_DialogDescriptionForAFolder;
            } else {
                dialogDescription = NLS.bind(Messages.ConfigureVersionableAccessControlAction_DialogDescriptionForAFile, itemCount);
            }
        } else if (containsFiles && containsFolders) {
            dialogDescription = NLS.bind(Messages.ConfigureVersionableAccessControlAction_DialogDescriptionForFilesAndFolders, itemCount);
        } else if (containsFolders) {
            dialogDescription = NLS.bind(Messages.ConfigureVersionableAccessControlAction_DialogDescriptionForFolders, itemCount);
        } else {
            dialogDescription = NLS.bind(Messages.ConfigureVersionableAccessControlAction_DialogDescriptionForFiles, itemCount);
        }
        
        // The picker receives whether any folder is selected and the access kind preselected by
        // the lookup.
        AccessControlPicker picker = new AccessControlPicker(shell, repository,
                dialogDescription,
                containsFolders, currentAccess, getOperationRunner());
        // The dialog is built before the scope is set and before it is opened.
        picker.create();
        PermissionParameter permissionParameter = new PermissionParameter();
        if (scope!=null) {
            picker.setScopeSelection(scope);
        }
        // Return code 0 is the JFace OK code. A null access context is replaced by a clear
        // provider, so confirming without choosing a context still yields a non-null provider and
        // clears the permissions.
        if (picker.open()==0) {
            IPermissionContextProvider accessContext = picker.getAccessContext();
            if (accessContext == null) {
                accessContext = IPermissionContextProvider.FACTORY.createClear();
            }
            permissionParameter.setProvider(accessContext);
            permissionParameter.setApplyToChildren(picker.getApplyToChildren());
        }
        return permissionParameter;
    }

    /**
     * Perform the set permission on all components.
     * @param repository 
     * @param versionables The list of versionables to be updated
     * @param context The permission context to set
     * @param applyToFolders true if permissions should also be set recursively to child folders
     */
    private void performSetPermissions(final ITeamRepository repository, final Map<ItemId<IComponent>, Set<ItemId>> versionables, final IPermissionContextProvider context, boolean applyToFolders) {
        // The namespace is read from the delegate's current structured selection, and only when
        // permissions should also reach children.
        ItemNamespace namespace = null;
        if (applyToFolders) {
            namespace = getNamespace(getStructuredSelection());
        }
        final ItemNamespace namespaceParameter = namespace;
        // The operation is queued on the operation runner and runs later in the background, so
        // this method returns before any permission is set.
        getOperationRunner().enqueue(NLS.bind(Messages.ConfigureVersionableAccessControlAction_1, repository.getName()),
                new Operation() {
                    public void run(IProgressMonitor monitor, IStatusCollector problems) throws OperationFailedException {
                        SubMonitor progress = SubMonitor.convert(monitor, 100);
                        try {
                            // One tick per component. Fetching the connection draws one more tick
                            // from the same budget.
                            progress.setWorkRemaining(versionables.size());
                            IConnection connection = null;
                            // The namespace only decides the channel: with a connection, each
                            // component goes through the connection's setVersionablePermissions;
                            // otherwise it goes through the workspace manager's setPermissions.
                            if (namespaceParameter != null) {
                                connection = namespaceParameter.getConnection(progress.newChild(1));
                            }
                            for (Map.Entry<ItemId<IComponent>, Set<ItemId>> entry : versionables.entrySet()) {
                                // This local array shadows the captured map of the same name for
                                // the rest of the loop body.
                                IVersionableHandle[] versionables = new IVersionableHandle[(entry.getValue()).size()];
                                int count = 0;
                                for (ItemId itemId : entry.getValue()) {
                                    versionables[count++] = (IVersionableHandle) itemId.toHandle();
                                }
                                if (connection == null) {
                                    performSetPermissions(repository, entry.getKey(), versionables, context, progress.newChild(1));
                                } else {
                                    performSetPermissions(repository, entry.getKey(), versionables, connection, context, progress.newChild(1));
                                }
                            }
                        } catch (TeamRepositoryException e) {
                            // The first failure ends the loop, so later components are not
                            // updated, and the failure is reported as an operation status.
                            throw new OperationFailedException(StatusUtil.newStatus(this, e));
                        } finally {
                            monitor.done();
                        }
                    }
                });
    }
    
    private void performSetPermissions(ITeamRepository repository, ItemId<IComponent> componentId,
            IVersionableHandle[] versionables, IConnection connection, IPermissionContextProvider context,
            SubMonitor monitor) throws TeamRepositoryException {
        
        connection.setVersionablePermissions(versionables, (IComponentHandle) componentId.toHandle(), context, monitor);
    }

    /**
     * Looks up the workspace manager for the repository on every call and sets the permissions for
     * one component's handles.
     */
    private void performSetPermissions(ITeamRepository repository, ItemId<IComponent> componentId,
            IVersionableHandle[] versionables, IPermissionContextProvider context,
            SubMonitor monitor) throws TeamRepositoryException {
        
        IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repository);
        manager.setPermissions(versionables, (IComponentHandle) componentId.toHandle(), context, monitor);
    }

    
    /**
     * Uses only the first element, matching the single-repository rule enforced by isEnabledFor.
     */
    private ITeamRepository getTeamRepository(IStructuredSelection selection) {
        return getRepository(selection.getFirstElement());
    }
    
    /**
     * Groups item ids under the component id of each element's namespace. Elements without a
     * namespace or an item id are skipped, and the HashSet drops repeated ids. Wrappers give their
     * file item's id, and folder nodes give their path's item id. For example, two files in
     * component A and one folder in component B give {A: {f1, f2}, B: {d}}.
     */
    private Map<ItemId<IComponent>, Set<ItemId>> getVersionablesByComponent(IStructuredSelection selection, IProgressMonitor monitor) throws TeamRepositoryException {
        Map<ItemId<IComponent>, Set<ItemId>> versionables = new HashMap<ItemId<IComponent>, Set<ItemId>>();
        for(Iterator iterator = selection.iterator(); iterator.hasNext();) {
            Object next = iterator.next();
            ItemNamespace namespace = null;
            ItemId itemId = null;
            AbstractFileSystemItemWrapper wrapper = null;
            if (next instanceof AbstractFileSystemItemWrapper) {
                wrapper = (AbstractFileSystemItemWrapper) next;
                namespace = wrapper.getWorkspace();
                itemId = wrapper.getFileItem().getItemId();
            } else if (next instanceof StructuralChangesViewFileNode) {
                StructuralChangesViewFileNode node = (StructuralChangesViewFileNode) next;
                namespace = node.getNamespace();
                itemId = node.getChange().getItemId();
            } else if (next instanceof StructuralChangesViewFolderNode) {
                StructuralChangesViewFolderNode node = (StructuralChangesViewFolderNode) next;
                namespace = node.getNamespace();
                itemId = node.getChangeFolder().getPath().getItemId();
            } else if (next instanceof StructuralChangesViewSymbolicLinkNode) {
                StructuralChangesViewSymbolicLinkNode node = (StructuralChangesViewSymbolicLinkNode) next;
                namespace = node.getNamespace();
                itemId = node.getChange().getItemId();
            } else if ( next != null) {
                wrapper = adapt(next);
                if (wrapper != null) {
                    namespace = wrapper.getWorkspace();
                    itemId = wrapper.getItem();
                }
            }
            if (namespace != null && itemId != null) {
                // Each element makes its own component lookup on the same unsplit monitor, even
                // when elements share a namespace.
                ItemId<IComponent> componentId = namespace.fetchComponentId(monitor);
                Set<ItemId> list = versionables.get(componentId);
                if (list == null) {
                    list = new HashSet<ItemId>();
                    versionables.put(componentId, list);
                }
                list.add(itemId);
            }
        }
         
        return versionables;
    }


    /**
     * Returns null for null, for objects that are not IAdaptable, and for objects without an
     * IShareable adapter. A repository failure is handed to TempHelper.throwEx, and the return
     * after it runs only if that call returns normally.
     */
    private AbstractFileSystemItemWrapper adapt(Object element) {
        if (element == null) {
            return null;
        }
        if (element instanceof IAdaptable) {
            // get shareable from the workbench element
            IShareable shareable = (IShareable) ((IAdaptable) element).getAdapter(IShareable.class);
            if (shareable != null) {
                try {
                    return getWrapper(shareable, TempHelper.MONITOR );
                } catch (TeamRepositoryException e) {
                    TempHelper.throwEx(e);
                    return null;
                }
            }
        }
        return null;
    }


    /**
     * Spends half the progress on the remote lookup and half on the share lookup. It returns null
     * when there is no remote versionable, no share, or a repository that cannot be resolved; that
     * last exception is swallowed here.
     */
    private AbstractFileSystemItemWrapper getWrapper(IShareable shareable, IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
        try {
            IVersionableHandle versionable = shareable.getRemote(progress.newChild(50));
            if (versionable == null) {
                return null;
            }
            IShare share = shareable.getShare(progress.newChild(50));
            if (share == null) {
                return null;
            }
            ISharingDescriptor descr = share.getSharingDescriptor();
            ITeamRepository repository;
            try {
                repository = RepositoryUtils.getTeamRepository(descr);
            } catch (TeamRepositoryException e) {
                return null;
            }
            // The state is built from the remote versionable handle.
            StateId state = new StateId(versionable);

            // The namespace comes from the sharing descriptor's connection handle and component,
            // and the wrapper gets the shareable's full path in OS form.
            ItemNamespace namespace = CoreShareablesUtil.getNamespace(repository, descr.getConnectionHandle(), descr.getComponent());

            return AbstractFileSystemItemWrapper.newWrapper(state, shareable.getFullPath().toOSString(), namespace);
        } finally {
            progress.done();
        }
    }
    
}
