/*
 * Moves the selected shared folders under a folder or component root that the user picks in a
 * modal repository picker, all within one workspace connection. The runnable groups the selection
 * by component. It collects each folder's handle and local name and each source component's name.
 * It also builds a set of item ids the picker will not accept as a destination: the selected
 * folders and the roots of local shares tied to this connection. pickComponent writes the chosen
 * folder, component and component name into one-element arrays. The runnable then queues one move
 * request per source component and runs them as a single move operation.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.operations.IMoveFoldersOperation;
import com.ibm.team.filesystem.ui.actions.teamplace.CommonAction;
import com.ibm.team.filesystem.ui.views.SimplePartInput;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryFilesPicker;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryFilesPickerInput;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryFilesPickerOutput;
import com.ibm.team.internal.filesystem.ui.util.WarnMoveFoldersUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.PartFactory;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

// Move the selected project to be under some other folder in a component.
public class MoveProjectAction extends CommonAction {
    @Override
    public void run(Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
        // A null or empty selection ends the action before any job or dialog starts.
        if (selection == null || selection.isEmpty())
            return;
        runOnSelection(selection, new CommonAction.ITeamPlaceRunnable() {
            public IStatus run(IWorkspaceConnection teamPlace, Object[] selection, IProgressMonitor monitor) {
                // The monitor starts with 100 units. One goes to partitioning and one to listing
                // shares; the rest is resized once the counts are known.
                SubMonitor mon = SubMonitor.convert(monitor, Messages.MoveProjectAction_MovingProjects, 100);
                
                IShareable shareables[] = MoveProjectAction.this.extractShareables(selection);
                Map<IComponentHandle, IShareable[]> shareables2;
                try {
                    // A partitioning failure is passed to TempHelper.throwEx and its return value
                    // is thrown, because this run method declares no checked exceptions.
                    shareables2 = MoveProjectAction.this.partitionByComponent(shareables, mon.newChild(1));
                } catch (FileSystemException e1) {
                    throw TempHelper.throwEx(e1);
                }
                
                // handles keeps the folder handles of each source component. componentNames keeps
                // each source component's name for the cross-component comment. folderNames keeps
                // the local name of each folder by item id, for the single-project description.
                Map<IComponentHandle, IFolderHandle[]> handles = new HashMap<IComponentHandle, IFolderHandle[]>();
                Map<IComponentHandle, String> componentNames = new HashMap<IComponentHandle, String>();
                Map<UUID, String> folderNames = new HashMap<UUID, String>();
                
                // Holds the item ids the picker must refuse as destinations, either directly or as
                // an ancestor of the chosen folder.
                Set<UUID> filterUUIDs = new HashSet<UUID>();
                try {
                    // The root of every share whose descriptor belongs to this connection is
                    // refused as a target. If listing the shares fails, the action only loses this
                    // filtering.
                    IShare shares[] = SharingManager.getInstance().allShares(mon.newChild(1));
                    for (IShare share : shares) {
                        ISharingDescriptor desc = share.getSharingDescriptor();
                        if (desc.isAssociatedWithConnection(teamPlace)) {
                            filterUUIDs.add(desc.getRootVersionable().getItemId());
                        }
                    }
                } catch (FileSystemException e) {
                    // Ignored; the shared roots are then not filtered out.
                }
                
                // One unit per shareable for getVersionable, one per component for getShare, 9 for
                // the picker and 90 for the move. For example, 3 projects in 2 components give 3 +
                // 2 + 99 = 104 units.
                mon.setWorkRemaining(shareables.length + shareables2.size() + 99);
                for (Map.Entry<IComponentHandle, IShareable[]> entry : shareables2.entrySet()) {
                    List<IFolderHandle> list = new ArrayList<IFolderHandle>(entry.getValue().length);
                    for (IShareable shareable : entry.getValue()) {
                        try {
                            // The versionable is cast to a folder handle. Adding its id to the
                            // filter stops a project from being moved into itself or into anything
                            // below it. Its local name is kept for the comment text.
                            IFolderHandle folder = (IFolderHandle) shareable.getVersionable(mon.newChild(1));
                            list.add(folder);
                            UUID uuid = folder.getItemId();
                            filterUUIDs.add(uuid);
                            folderNames.put(uuid, shareable.getLocalPath().getName());
                        } catch (FileSystemException e) {
                            TempHelper.throwEx(e);
                        }
                    }
                    handles.put(entry.getKey(), list.toArray(new IFolderHandle[list.size()]));
                    
                    // All shareables in this group share one component key, so the first one's
                    // share descriptor is enough to read the component name.
                    IShareable tmp = entry.getValue()[0];
                    try {
                        ISharingDescriptor desc = tmp.getShare(mon.newChild(1)).getSharingDescriptor();
                        String componentName = desc.getComponentName();
                        componentNames.put(entry.getKey(), componentName);
                    } catch (FileSystemException e) {
                        TempHelper.throwEx(e);
                    }
                }
                
                // Now let's decide where to move the folders.
                final IFolderHandle targetHandle[] = new IFolderHandle[1];
                // Single-element arrays act as out parameters. pickComponent and the picker's
                // result callback write the chosen folder, component and component name into slot
                // 0.
                final IComponentHandle targetComponent[] = new IComponentHandle[1];
                final String targetComponentName[] = new String[1];
                try {
                    pickComponent(shell, teamPlace, filterUUIDs, targetHandle, targetComponent, targetComponentName, mon.newChild(9));
                } catch (TeamRepositoryException e) {
                    return StatusUtil.newStatus(this, e);
                }
                // The target handle stays null when the picker's result callback never set it. The
                // action then returns a cancel status without moving anything.
                if (targetHandle[0] == null)
                    return Status.CANCEL_STATUS;
                
                // Now we can add the operations
                IMoveFoldersOperation moveOp = IOperationFactory.instance.getMoveFoldersOperation(
                        new WarnMoveFoldersUser(shell, Messages.MoveProjectAction_Dilemma));
                
                // Each source component gets one request, and every folder goes to the same chosen
                // destination.
                for (Map.Entry<IComponentHandle, IFolderHandle[]> entry : handles.entrySet()) {
                    IComponentHandle sourceComponent = entry.getKey();
                    IFolderHandle[] foldersToMove = entry.getValue();
                    String projectsDesc;
                    // A single folder is described by its local name from folderNames. Otherwise
                    // the message gets the count, so three folders bind 3 into the plural message.
                    if (foldersToMove.length == 1)
                        projectsDesc = NLS.bind(Messages.EditWorkspaceOperation_moveProject, folderNames.get(foldersToMove[0].getItemId()));
                    else
                        projectsDesc = NLS.bind(Messages.EditWorkspaceOperation_moveProjects, foldersToMove.length);
                    
                    // The request methods take one target per folder, so the chosen destination is
                    // repeated. Three folders give a three-slot array, each slot holding the same
                    // handle.
                    IFolderHandle[] targetHandles = new IFolderHandle[foldersToMove.length];
                    for (int i = 0; i < targetHandles.length; i++)
                        targetHandles[i] = targetHandle[0];
                    
                    // When the component differs, both sides get a comment. The source comment
                    // names the destination component, and the target comment names the source
                    // component from componentNames.
                    if (!targetComponent[0].sameItemId(sourceComponent)) {
                        String sourceComment = NLS.bind(Messages.EditWorkspaceOperation_moveSrcComment, projectsDesc, targetComponentName[0]);
                        String targetComment = NLS.bind(Messages.EditWorkspaceOperation_moveDestComment, projectsDesc, componentNames.get(sourceComponent));
                        moveOp.addMoveAcrossComponentRequest(teamPlace, sourceComponent, foldersToMove, targetComponent[0],
                                targetHandles, sourceComment, targetComment);
                    }
                    else {
                        // A move inside one component needs only the single source comment.
                        String sourceComment = NLS.bind(Messages.MoveProjectAction_MoveWithinComponent, projectsDesc);
                        moveOp.addMoveWithinComponentRequest(teamPlace, sourceComponent, foldersToMove, targetHandles, sourceComment);
                    }
                }
                
                try {
                    // All queued requests run as one operation using the last 90 units. A
                    // repository failure comes back as an error status instead of propagating.
                    moveOp.run(mon.newChild(90));
                } catch (TeamRepositoryException e) {
                    return StatusUtil.newStatus(this, e);
                }
                return Status.OK_STATUS;
            }
        });
    }

    @Override
    protected String getOperationName() {
        // Supplies the operation name that CommonAction uses for this action.
        return Messages.MoveProjectAction_0;
    }

    /**
     * Builds a namespace for each component of the workspace and opens the move picker modally
     * over them. It then resolves the target component's name whenever a component was chosen.
     * Results come back only through the three arrays, and nothing is written if the picker never
     * reports a result.
     */
    private static void pickComponent(final Shell shell, final IWorkspaceConnection teamPlace, final Set<UUID> filterUUID,
            final IFolderHandle[] targetHandle, final IComponentHandle[] targetComponent, final String[] targetComponentName, IProgressMonitor monitor)
            throws TeamRepositoryException {
        
        // Collect the namespaces of all components in the workspace for the picker
        List<IComponentHandle> components = teamPlace.getComponents();
        // A set is used, so the picker gets each namespace once even if the same one is built
        // twice.
        Set<ItemNamespace> namespaces = new HashSet<ItemNamespace>();
        for (IComponentHandle component : components) {
            namespaces.add(WorkspaceNamespace.create(teamPlace, component));
        }
        
        // Folders only, component output allowed, single selection, empty initial selection and no
        // filter. filterUUID travels as the disabler that RepositoryFilesMovePicker checks.
        final MovePartInput input = new MovePartInput(
                NamespaceSetId.create(teamPlace.teamRepository(), namespaces),
                true, true, Messages.MoveProjectAction_PickerMessage, false,
                Collections.EMPTY_SET, null, filterUUID);
        
        // create a result object that extracts a handle on the folder where the user selected or the root folder of the component if the user selected a component
        IPartResult<RepositoryFilesPickerOutput> result = new IPartResult<RepositoryFilesPickerOutput>()
        {
            // If the user picked a folder, the first item id supplies both the component and the
            // folder handle, and the name is resolved later. If the user picked a component, the
            // first component supplies its name and its root folder as the target.
            public void setResult(RepositoryFilesPickerOutput result) {
                List<SiloedItemId> itemIds = result.getItemIds();
                if (!itemIds.isEmpty()) {
                    SiloedItemId siloedItemId = itemIds.get(0);
                    targetComponent[0] = siloedItemId.getComponentHandle();
                    targetHandle[0] = (IFolderHandle)siloedItemId.toHandle();
                }
                else {
                    List<WorkspaceComponentWrapper> resultComponents = result.getComponents();
                    IComponent component = resultComponents.get(0).getComponent();
                    targetComponent[0] = component;
                    targetComponentName[0] = component.getName();
                    targetHandle[0] = component.getRootFolder();
                }
            }
        };
        
        // Opens the picker through JFaceUtils.syncExec using the RepositoryFilesMovePicker part
        // class. The arrays are read only after this call returns.
        JFaceUtils.syncExec(new Runnable()
        {
            public void run() {
                Parts.openModalDialog(shell, new SimplePartInput<MovePartInput, RepositoryFilesPickerOutput>(input, result), new PartFactory(RepositoryFilesMovePicker.class));
            }
        });
        
        // The name comes from the handle's full state when it carries one. Otherwise the complete
        // component is fetched from the repository. This also runs when setResult already set a
        // name.
        if (targetComponent[0] != null) {
            if (targetComponent[0].hasFullState()) {
                targetComponentName[0] = ((IComponent)targetComponent[0].getFullState()).getName();                 
            } else {
                IComponent target = (IComponent)teamPlace.teamRepository().itemManager().fetchCompleteItem(
                    targetComponent[0], 0, null);
                targetComponentName[0] = target.getName();                 
            }
        }
    }
    
    /**
     * Adds the set of refused item ids to the ordinary picker input so that the picker part can
     * reach it through its input.
     */
    private static class MovePartInput extends RepositoryFilesPickerInput {
        private Set<UUID> disabler;
        public MovePartInput(SnapshotId namespace, boolean foldersOnly, boolean allowComponentOutput, String message, boolean multi, Set<SiloedItemId<IVersionable>> initialSelection, IFilter filter, Set<UUID> disabler) {
            super(namespace, foldersOnly, allowComponentOutput, message, multi, initialSelection, null);
            this.disabler = disabler;
        }
        
        public Set<UUID> getDisabler() {
            return disabler;
        }
    }
    
    /**
     * Picker part that rejects any selection whose tree path passes through a refused folder.
     */
    public static class RepositoryFilesMovePicker extends RepositoryFilesPicker {
        private Set<UUID> disabler;
        
        public RepositoryFilesMovePicker(IControlSite site, SimplePartInput<RepositoryFilesPickerInput, RepositoryFilesPickerOutput> newInput) {
            super(site, newInput);
            // The input is cast to MovePartInput, so this part works only with that input type,
            // which is what pickComponent supplies.
            this.disabler = ((MovePartInput)newInput.getInput()).getDisabler();
        }
        
        @Override
        protected void updateSelection() {
            FolderItemWrapper overlap = null;
            // Each selected path is scanned from its top segment down, and the first refused
            // folder in it is recorded. The break leaves only the inner loop, so a later path can
            // replace the recorded folder. A folder nested under a selected project is refused
            // because the project appears as an ancestor segment.
            for (TreePath path : getSelection().getPaths()) {
                for (int i=0; i < path.getSegmentCount(); i++) {
                    Object obj = path.getSegment(i);
                    if (obj instanceof FolderItemWrapper) {
                        FolderItemWrapper wrapper = (FolderItemWrapper)obj;
                        if (disabler.contains(wrapper.getItem().getItemUUID())) {
                            overlap = wrapper;
                            break;
                        }
                    }
                }
            }
            if (overlap != null) {
                String name = overlap.getFQName();
                // The leading slash is dropped for display, so "/proj" becomes "proj". A lone "/"
                // is left alone because the length must exceed one.
                if (name != null && name.length() > 1 && name.charAt(0) == '/')
                    name = name.substring(1);
                
                // Shows an error naming the refused folder and disables OK. With no overlap, the
                // status is cleared and the base class decides.
                setStatus(StatusUtil.newStatus(this, NLS.bind(Messages.MoveProjectAction_1, name)));
                setOkayEnabled(false);
            }
            else {
                setStatus(Status.OK_STATUS);
                super.updateSelection();
            }
        }
    }
}
