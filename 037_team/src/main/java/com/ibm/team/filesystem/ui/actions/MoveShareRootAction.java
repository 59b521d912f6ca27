/*
 * Moves the folders behind the selected local shares to a folder or component root that the user
 * picks in the same workspace connection. The run method turns the selection into shareables and
 * groups them by component. It records each item's UUID and local name, plus the root UUID of
 * every share of that connection, so the picker can block destinations inside them. The picker
 * runs modally and returns its result through one-element arrays filled by a callback. Each source
 * component then adds a within-component or across-component request to one move operation, which
 * runs at the end.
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
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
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

public class MoveShareRootAction extends CommonAction {

	public MoveShareRootAction() {
	}

	@Override
	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection selection) {
		// An empty or missing selection ends the action before any runnable is scheduled.
		if ((selection == null) || selection.isEmpty()) {
			return;
		}
		runOnSelection(selection, new ITeamPlaceRunnable() {
			public IStatus run(IWorkspaceConnection teamPlace, Object[] selection, IProgressMonitor monitor) {
				// The monitor starts with 100 units; the total is reset once the number of
				// shareables and components is known.
				SubMonitor sub = SubMonitor.convert(monitor, Messages.MoveShareRootAction_MovingShareRoots,100);

				IShareable[] allShareables = extractShareables(selection);
				Map<IComponentHandle, IShareable[]> shareables;
				try {
					shareables = partitionByComponent(allShareables,sub.newChild(1));
				} catch (FileSystemException e) {
					throw TempHelper.throwEx(e);
				}
				Map<IComponentHandle, IVersionableHandle[]> handles = new HashMap<IComponentHandle, IVersionableHandle[]>();
				Map<IComponentHandle,String> componentNames = new HashMap<IComponentHandle,String>();
				Map<UUID, String> itemNames = new HashMap<UUID, String>();
				// Holds UUIDs under which the destination may not lie: share roots of this
				// connection, plus every item being moved.
				Set<UUID> filterUUIDs = new HashSet<UUID>();
				try {
					// The catch below does nothing, so if listing shares fails the picker simply
					// excludes fewer roots.
					IShare[] shares = SharingManager.getInstance().allShares(sub.newChild(1));
					for (IShare share : shares) {
						ISharingDescriptor sharingDescriptor = share.getSharingDescriptor();
						if (sharingDescriptor.isAssociatedWithConnection(teamPlace)) {
							filterUUIDs.add(sharingDescriptor.getRootVersionable().getItemId());
						}
					}
				} catch (FileSystemException e) {
					// we're safe to ignore this
				}
				
				// Sized as shareables plus components plus 99, the 99 covering the picker (9) and
				// the move (90); e.g. 3 shareables in 2 components gives 104.
				sub.setWorkRemaining(allShareables.length + shareables.size() + 99);

				for (Map.Entry<IComponentHandle, IShareable[]> entry : shareables.entrySet()) {
					List<IVersionableHandle> items = new ArrayList<IVersionableHandle>(entry.getValue().length);
					for (IShareable shareable : entry.getValue()) {
						try {
							IShare share = shareable.getShare(sub.newChild(1));
							// A shareable whose share is rooted at a different shareable is not
							// itself a share root, so the whole action stops with an error naming
							// its path and nothing is moved.
							if (share != null && !share.getShareable().equals(shareable)) {
								String path = RenameShareRootAction.getPathString(shareable);
								return StatusUtil.newStatus(this, NLS.bind(Messages.MoveShareRootAction_2, path));
							}
							IVersionableHandle handle = shareable.getVersionable(sub.newChild(1));
							items.add(handle);
							UUID uuid = handle.getItemId();
							filterUUIDs.add(uuid);
							// Local names are kept by item UUID so a single-item description can
							// name the item.
							itemNames.put(uuid, shareable.getLocalPath().getName());
						} catch (FileSystemException e1) {
							TempHelper.throwEx(e1);
						}
						
					}
					handles.put(entry.getKey(), items.toArray(new IVersionableHandle[items.size()]));
					// The group's first shareable supplies the component name, later used in the
					// target-side comment of a cross-component move.
					IShareable shareable = entry.getValue()[0];
					try {
						ISharingDescriptor sharingDescriptor = shareable.getShare(sub.newChild(1)).getSharingDescriptor();
						String componentName = sharingDescriptor.getComponentName();
						componentNames.put(entry.getKey(), componentName);
					} catch (FileSystemException e) {
						TempHelper.throwEx(e);
					}
				}
				
				// One-element arrays let the anonymous callback in pickComponent write results
				// back, since captured locals must be final.
				final IFolderHandle[] targetHandle = new IFolderHandle[1];
				final IComponentHandle[] targetComponent = new IComponentHandle[1];
				final String[] targetComponentName = new String[1];
				try {
					pickComponent(shell, teamPlace, filterUUIDs, targetHandle, targetComponent, targetComponentName,sub.newChild(9));
				} catch (TeamRepositoryException e) {
					return StatusUtil.newStatus(this, e);
				}
				
				// A null target means the dialog closed without a choice, so the action cancels
				// with nothing moved.
				if (targetHandle[0] == null) {
					return Status.CANCEL_STATUS;
				}
				
				// One operation collects the requests of every source component and runs them
				// together at the end.
				IMoveFoldersOperation moveOp = IOperationFactory.instance.getMoveFoldersOperation(new WarnMoveFoldersUser(shell, Messages.MoveShareRootAction_Dilemma));
				
				for (Map.Entry<IComponentHandle, IVersionableHandle[]> entry : handles.entrySet()) {
					IComponentHandle sourceComponent = entry.getKey();
					IVersionableHandle[] itemsToMove = entry.getValue();

					// One item is described by its local name, several by their count, e.g. three
					// items bind 3 into the plural message.
					String projectsDesc = itemsToMove.length == 1 ? 
							NLS.bind(Messages.EditWorkspaceOperation_moveProject, itemNames.get(itemsToMove[0].getItemId())) :
								NLS.bind(Messages.EditWorkspaceOperation_moveProjects, itemsToMove.length);
					
					// Every item moves to the same chosen folder; this array runs parallel to
					// itemsToMove.
					IFolderHandle[] targetHandles = new IFolderHandle[itemsToMove.length];
					for (int i=0; i<targetHandles.length; i++) {
						targetHandles[i] = targetHandle[0];
					}
					
					// Matching item ids mean source and target share a component, which needs only
					// one comment.
					if (targetComponent[0].sameItemId(sourceComponent)) {
						String sourceComment = NLS.bind(Messages.MoveShareRootAction_MoveWithinComponent, projectsDesc);
						moveOp.addMoveWithinComponentRequest(teamPlace, sourceComponent, itemsToMove, targetHandles, sourceComment);
					} else {
						IFolderHandle[] foldersToMove = new IFolderHandle[itemsToMove.length];
						for (int i=0; i<itemsToMove.length; i++) {
							// Cross-component requests take only folders; any other item returns
							// an error, and requests added for earlier components are never run.
							if (!(itemsToMove[i] instanceof IFolderHandle)) {
								return new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", Messages.MoveShareRootAction_3);
							}
							foldersToMove[i] = (IFolderHandle)itemsToMove[i];
						}

						// Each side's comment names the other component: the source comment names
						// the target and the target comment names the source.
						String sourceComment = NLS.bind(Messages.EditWorkspaceOperation_moveSrcComment, projectsDesc, targetComponentName[0]);
						String targetComment = NLS.bind(Messages.EditWorkspaceOperation_moveDestComment, projectsDesc, componentNames.get(sourceComponent));
						moveOp.addMoveAcrossComponentRequest(teamPlace, sourceComponent, foldersToMove, targetComponent[0], targetHandles, sourceComment, targetComment);
					}
				}

				try {
					// The move gets the final 90 units of progress.
					moveOp.run(sub.newChild(90));
				} catch (TeamRepositoryException e) {
					return StatusUtil.newStatus(this, e);
				}
				
				return Status.OK_STATUS;
			}
		});

	}

	@Override
	protected String getOperationName() {
		return Messages.MoveShareRootAction_0;
	}

	/**
	 * Offers every component of the workspace as a namespace in a modal picker and blocks until it
	 * closes, leaving the callback's choice in the arrays. When a component was chosen it then
	 * resolves the component's name, fetching the full item from the repository if the handle
	 * lacks state. It throws TeamRepositoryException when listing components or fetching fails.
	 */
	private static void pickComponent(final Shell shell, IWorkspaceConnection teamPlace, Set<UUID> filterUUID, 
			final IFolderHandle[] targetHandle, final IComponentHandle[] targetComponent, final String[] targetComponentName,IProgressMonitor monitor) throws TeamRepositoryException {
		List<IComponentHandle> components = teamPlace.getComponents();
		Set<ItemNamespace> namespaces = new HashSet<ItemNamespace>();
		for (IComponentHandle component : components) {
			namespaces.add(WorkspaceNamespace.create(teamPlace, component));
		}

		final MovePartInput input = new MovePartInput(
				NamespaceSetId.create(teamPlace.teamRepository(), namespaces), // the namespace to pick from
				true,											// the user must pick a folder
				true, 											// a component may be picked as well
				Messages.MoveShareRootAction_PickerMessage, 
				false, 											// the user can pick a single item
				Collections.<SiloedItemId<IVersionable>>emptySet(), 	// no initial selection
				null,											// no filter (all items allowed)
				filterUUID										// set of UUIDs whose folder path needs to be excluded
				);

		// In folder mode the first picked item gives both the target folder and its component, and
		// the name is left for the lookup after the dialog; in component mode the first
		// component's root folder becomes the target.
		IPartResult<RepositoryFilesPickerOutput> result = new IPartResult<RepositoryFilesPickerOutput>() {
			public void setResult(RepositoryFilesPickerOutput result) {
				List<SiloedItemId> itemIds = result.getItemIds();
				if (!itemIds.isEmpty()) {  // a folder was picked
					SiloedItemId siloedItemId = itemIds.get(0);
					targetComponent[0] = siloedItemId.getComponentHandle();
					targetHandle[0] = (IFolderHandle) siloedItemId.toHandle();
				} else {									// we're in component mode
					List<WorkspaceComponentWrapper> resultComponents = result.getComponents();
					IComponent component = resultComponents.get(0).getComponent();
					targetComponent[0] = component;
					targetComponentName[0] = component.getName();
					targetHandle[0] = component.getRootFolder();
				}
			}			
		};
		
		// syncExec waits for the UI thread, so the arrays are filled or still null by the time the
		// check below runs.
		JFaceUtils.syncExec(new Runnable() {
			public void run() {
				Parts.openModalDialog(shell, new SimplePartInput<RepositoryFilesPickerInput, RepositoryFilesPickerOutput>(input, result), new PartFactory(RepositoryFilesMovePicker.class));        	
			}
		});
		
		if (targetComponent[0] != null) {
			// This lookup runs in both modes and replaces any name set by the callback.
			if (targetComponent[0].hasFullState()) {
				targetComponentName[0] = ((IComponent) targetComponent[0].getFullState()).getName();
			} else {
				IComponent target = (IComponent)teamPlace.teamRepository().itemManager().fetchCompleteItem(targetComponent[0], 0, null);
				targetComponentName[0] = target.getName();
			}
		}
	}

	/**
	 * Carries the excluded UUID set so the picker, which PartFactory builds from its class, can
	 * read it back from its input.
	 */
	private static class MovePartInput extends RepositoryFilesPickerInput {
		private Set<UUID> disabler;

		public MovePartInput(SnapshotId namespace, boolean foldersOnly,
				boolean allowComponentOutput, String message, boolean multi,
				Set<SiloedItemId<IVersionable>> initialSelection,
				IFilter filter,
				Set<UUID> disabler) {
			super(namespace, foldersOnly, allowComponentOutput, message, multi,
					initialSelection, null);
			this.disabler = disabler;
		}

		public Set<UUID> getDisabler() {
			return disabler;
		}
	}

	public static class RepositoryFilesMovePicker extends RepositoryFilesPicker {

		private Set<UUID> disabler;

		public RepositoryFilesMovePicker(IControlSite site, SimplePartInput<RepositoryFilesPickerInput, RepositoryFilesPickerOutput> newInput) {
			super(site, newInput);
			// The cast holds for dialogs opened by pickComponent, which always passes a
			// MovePartInput.
			disabler = ((MovePartInput)newInput.getInput()).getDisabler();
		}

		@Override
		protected void updateSelection() {
			FolderItemWrapper overlap = null;
			for (TreePath path : getSelection().getPaths()) {
				for (int segmentIndex=0; segmentIndex<path.getSegmentCount(); segmentIndex++) {
					Object segment = path.getSegment(segmentIndex);
					if (segment instanceof FolderItemWrapper) {
						FolderItemWrapper folder = (FolderItemWrapper) segment;
						if (disabler.contains(folder.getItem().getItemUUID())) {
							overlap = folder;
							break;
						}
					}
				}
			}
			if (overlap != null) {
				String name = overlap.getFQName();
				// A leading slash is dropped, e.g. "/a/b" shows as "a/b", while a bare "/" is kept
				// since its length is 1.
				if (name != null && name.length()>1 && name.charAt(0) == '/') {
					name = name.substring(1);
				}
				setStatus(StatusUtil.newStatus(this,NLS.bind(Messages.MoveShareRootAction_1, name)));
				// With an excluded folder selected, OK stays disabled until the selection changes.
				setOkayEnabled(false);
			} else {
				// The status is cleared before the base class checks the selection, so an earlier
				// overlap message does not stay shown.
				setStatus(Status.OK_STATUS);
				super.updateSelection();
			}
		}
	}
}
