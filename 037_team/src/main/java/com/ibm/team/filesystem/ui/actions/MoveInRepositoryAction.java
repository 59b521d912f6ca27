/*
 * Moves selected local files and folders, share roots included, to a repository folder the user
 * picks, either within a component or across components. For each workspace connection, the
 * selection is grouped by component. The moved items are collected as forbidden targets, and so is
 * every share root of that connection when a share root is among them. pickComponent then opens a
 * single-choice folder picker whose RepositoryFilesMovePicker refuses any path through those
 * items. One move operation gets a request per source component, and moving share roots into a
 * component no sandbox has loaded must first be confirmed in a dialog listing the nested shares.
 */
package com.ibm.team.filesystem.ui.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ISharingDescriptor;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.TempHelper;
import com.ibm.team.filesystem.client.internal.copyfileareas.CopyFileAreaUtil;
import com.ibm.team.filesystem.client.internal.namespace.ItemNamespace;
import com.ibm.team.filesystem.client.internal.namespace.WorkspaceNamespace;
import com.ibm.team.filesystem.client.internal.snapshot.NamespaceSetId;
import com.ibm.team.filesystem.client.internal.snapshot.SnapshotId;
import com.ibm.team.filesystem.client.internal.utils.LoadedConfigurationDescriptor;
import com.ibm.team.filesystem.client.operations.IMoveVersionablesOperation;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.DetailsDialog;
import com.ibm.team.filesystem.ide.ui.internal.dialogs.ListDetailsDialog;
import com.ibm.team.filesystem.ui.actions.teamplace.CommonAction;
import com.ibm.team.filesystem.ui.views.SimplePartInput;
import com.ibm.team.filesystem.ui.wrapper.FolderItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.WorkspaceComponentWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryFilesPicker;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryFilesPickerInput;
import com.ibm.team.internal.filesystem.ui.picker.RepositoryFilesPickerOutput;
import com.ibm.team.internal.filesystem.ui.util.WarnMoveFoldersUser;
import com.ibm.team.jface.labelProviders.BaseLabelProvider;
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
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.IFilter;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchPage;

public class MoveInRepositoryAction extends CommonAction {

	public MoveInRepositoryAction() {
		super();
	}

	@Override
	public void run(final Shell shell, IWorkbenchPage page, IStructuredSelection ss) {
		
		if (ss == null || ss.isEmpty()) return;
		
		// The runnable receives a workspace connection and the selected objects and reports its
		// outcome as a status; the progress bar is split into 100 units.
		runOnSelection(ss, new ITeamPlaceRunnable() {

			@Override
			public IStatus run(final IWorkspaceConnection teamPlace, Object[] selection, IProgressMonitor monitor) {
				
				SubMonitor sub = SubMonitor.convert(monitor, Messages.MoveShareRootAction_MovingShareRoots, 100);

				// A set, so each sandbox is queried only once when loaded components are looked up
				// for a cross-component move.
				Collection<ISandbox> allSandboxes = new HashSet<ISandbox>();
				
				IShareable[] shareables = extractShareables(selection);
		
				for (IShareable shareable: shareables) {
					allSandboxes.add(shareable.getSandbox());
				}
				
				Map<IComponentHandle, IShareable[]> componentToShareables;
				try {
					// Grouping by component lets each source component get its own move request
					// with its own comments.
					componentToShareables = partitionByComponent(shareables, sub.newChild(1));
				} catch (FileSystemException e1) {
					throw TempHelper.throwEx(e1);
				}
				
				Map<IComponentHandle, IVersionableHandle[]> componentToItems = new HashMap<IComponentHandle, IVersionableHandle[]>();
				Map<IComponentHandle, String> componentToNames = new HashMap<IComponentHandle, String>();
				Map<UUID, String> itemToName = new HashMap<UUID, String>();
				// disabledItems holds item ids that the picker must refuse as a target or as any
				// folder on the path to it; disabledComponents holds ids of selected items that
				// are the root of their own share.
				Set<UUID> disabledItems = new HashSet<UUID>();
				Set<UUID> disabledComponents = new HashSet<UUID>();
				
				sub.setWorkRemaining(shareables.length + componentToShareables.size() + 99);
				for (Map.Entry<IComponentHandle, IShareable[]> entry : componentToShareables.entrySet()) {
					List<IVersionableHandle> items = new ArrayList<IVersionableHandle>(entry.getValue().length);
					for (IShareable shareable : entry.getValue()) {
						try {
							IVersionableHandle handle = shareable.getVersionable(sub.newChild(1));
							items.add(handle);
							UUID uuid = handle.getItemId();
							// A moved item cannot be its own destination, so it is blocked in the
							// picker, and its local name is kept for the move description.
							disabledItems.add(uuid);
							itemToName.put(uuid, shareable.getLocalPath().getName());
							IShare share = shareable.getShare(sub.newChild(1));
							if (share != null) {
								// Only a shareable that is its share's root counts here; a folder
								// inside a share is not recorded.
								if (share.getShareable().equals(shareable)) {
									disabledComponents.add(uuid);
								}
							}
						} catch (FileSystemException e) {
							TempHelper.throwEx(e);
						}
					}
					componentToItems.put(entry.getKey(), items.toArray(new IVersionableHandle[items.size()]));
					// All shareables in a group belong to one component, so the first one's
					// sharing descriptor supplies the component name used in the cross-component
					// comment.
					IShareable shareable = entry.getValue()[0];
					try {
						ISharingDescriptor sharingDescriptor = shareable.getShare(sub.newChild(1)).getSharingDescriptor();
						String name = sharingDescriptor.getComponentName();
						componentToNames.put(entry.getKey(), name);
					} catch (FileSystemException e) {
						TempHelper.throwEx(e);
					}
				}		
				
				// When share roots are moved, every share root bound to this connection is blocked
				// as a target too; if listing shares fails, only the moved items stay blocked.
				if (!disabledComponents.isEmpty()) {
					try {
						IShare[] shares = SharingManager.getInstance().allShares(sub.newChild(1));
						for (IShare share : shares) {
							ISharingDescriptor sharingDescriptor = share.getSharingDescriptor();
							if (sharingDescriptor.isAssociatedWithConnection(teamPlace)) {
								disabledItems.add(sharingDescriptor.getRootVersionable().getItemId());
							}
						}
					} catch (FileSystemException t) {
						// ignore
					}
				}
				// One-element arrays let pickComponent and its anonymous callback hand back the
				// chosen folder, component and component name.
				final IFolderHandle[] targetHandle = new IFolderHandle[1];
				final IComponentHandle[] targetComponent = new IComponentHandle[1];
				final String[] targetComponentName = new String[1];
				
				try {
					pickComponent(shell, teamPlace, disabledItems, targetHandle, targetComponent, targetComponentName, sub.newChild(9));
				} catch (TeamRepositoryException e1) {
					return StatusUtil.newStatus(this, e1);
				}
				// No folder means the picker closed without a choice, so nothing is moved.
				if (targetHandle[0] == null) {
					return Status.CANCEL_STATUS;
				}
				 
				// A single operation gathers the requests for all source components and runs them
				// together at the end.
				IMoveVersionablesOperation op = IOperationFactory.instance.getMoveVersionablesOperation(new WarnMoveFoldersUser(shell, Messages.MoveShareRootAction_Dilemma));
				Collection<UUID> loadedComponents = null;
				Collection<UUID> itemsToDelete = new TreeSet<UUID>();
				for (Map.Entry<IComponentHandle, IVersionableHandle[]> entry : componentToItems.entrySet()) {
					IComponentHandle sourceComponent = entry.getKey();
					IVersionableHandle[] itemsToMove = entry.getValue();
					
					final String projectsDesc;
					// The description names the single item as folder or file, else counts them:
					// three items give MoveInRepositoryAction_2 bound to 3.
					if (itemsToMove.length == 1) {
						if (itemsToMove[0] instanceof IFolderHandle) {
							projectsDesc = NLS.bind(Messages.MoveInRepositoryAction_0, itemToName.get(itemsToMove[0].getItemId()));
						} else {
							projectsDesc = NLS.bind(Messages.MoveInRepositoryAction_1, itemToName.get(itemsToMove[0].getItemId()));
						}
					} else {
						projectsDesc = NLS.bind(Messages.MoveInRepositoryAction_2, itemsToMove.length);
					}
					
					// One target entry per moved item, all pointing at the one chosen folder.
					IFolderHandle[] targetHandles = new IFolderHandle[itemsToMove.length];
					for (int i = 0; i < targetHandles.length; i++) {
						targetHandles[i] = targetHandle[0];
					}
					
					// Same component as the target gives a plain move; otherwise a cross-component
					// request with a comment on each side.
					if (targetComponent[0].sameItemId(sourceComponent)) {
						String comment = NLS.bind(Messages.MoveShareRootAction_MoveWithinComponent, projectsDesc);
						op.addMoveWithinComponentRequest(teamPlace, sourceComponent, itemsToMove, targetHandles, comment);
					} else {
						// Loaded components are collected lazily, once, and only when some group
						// needs a cross-component move.
						if (loadedComponents == null) {
							loadedComponents = new HashSet<UUID>();
							for (ISandbox sandbox : allSandboxes) {
								try {
									for (LoadedConfigurationDescriptor config : sandbox.allLoadedConfigurations(null)) {
										loadedComponents.add(config.getComponentHandle().getItemId());
									}
								} catch (FileSystemException e) {
									// A failure here logs and returns the error before any move
									// has run.
									IStatus status = new Status(IStatus.ERROR, "com.ibm.team.filesystem.ide.ui", e.getMessage(), e); //$NON-NLS-1$
									StatusUtil.log(status);
									return status;
								}
							}
						}
						// Share roots moved into a component no sandbox has loaded are recorded in
						// itemsToDelete, which brings up the confirmation dialog below.
						if (!loadedComponents.contains(targetComponent[0].getItemId())) {
							for (IVersionableHandle itemHandle : itemsToMove) {
								if (disabledComponents.contains(itemHandle.getItemId())) {
									itemsToDelete.add(itemHandle.getItemId());
								}
							}
						}
						// The source-side comment names the target component and the target-side
						// comment names the source component.
						String fromMessage = NLS.bind(Messages.EditWorkspaceOperation_moveSrcComment, projectsDesc, targetComponentName[0]);
						String toMessage = NLS.bind(Messages.EditWorkspaceOperation_moveDestComment, projectsDesc, componentToNames.get(sourceComponent));
						op.addMoveVersionablesAcrossComponentRequest(teamPlace, sourceComponent, itemsToMove, targetComponent[0], targetHandles, fromMessage, toMessage);
					}
				}
				try {
					if (!itemsToDelete.isEmpty()) {
						// Defaults to proceed and is overwritten by the dialog's answer on the UI
						// thread.
						final boolean[] result = new boolean[] {true};
						// syncExec blocks until the dialog closes, so result[0] is set before it
						// is read.
						shell.getDisplay().syncExec(new Runnable() {
							@Override
							public void run() {
								
								// A TreeSet keeps the "path (component)" entries sorted and free
								// of duplicates; if nested shares can't be read, the list is shown
								// as far as it got.
								Collection<String> allNested = new TreeSet<String>();
								
								try {
								
									for (IShareable shareable : shareables) {
										for (IShare share : CopyFileAreaUtil.getNestedShares(shareable)) {
											StringBuilder b = new StringBuilder();
											b.append(share.getPath());
											b.append(" ("); //$NON-NLS-1$
											b.append(share.getSharingDescriptor().getComponentName());
											b.append(')');
											allNested.add(b.toString());
										}
									}
								
								} catch (FileSystemException e) {
									// ignore
								}
								
								String title = Messages.MoveShareRootAction_title;
								String msg;
								
								int size = itemsToDelete.size();
								// The nested wording is chosen when more nested shares are found
								// than share roots to delete, e.g. one root to delete with two
								// listed shares gives the One_Nested message.
								boolean nestedShares = allNested.size() > itemsToDelete.size();
								
								if (size == 1) {
									if (nestedShares) {
										msg = NLS.bind(Messages.MoveShareRootAction_MoveToUnloadedComponent_One_Nested, targetComponentName[0]);
									} else {
										msg = NLS.bind(Messages.MoveShareRootAction_MoveToUnloadedComponent_One, targetComponentName[0]);
									}
								} else {
									if (nestedShares) {
										msg = NLS.bind(Messages.MoveShareRootAction_MoveToUnloadedComponent_Many_Nested, size, targetComponentName[0]);
									} else {
										msg = NLS.bind(Messages.MoveShareRootAction_MoveToUnloadedComponent_Many, size, targetComponentName[0]);
									}
								}
								int shellStyle = 2;
								ListDetailsDialog dialog = new ListDetailsDialog(shell, title, msg, shellStyle, DetailsDialog.ButtonBar.OkCancelDetails, allNested);
								// Cancel is the default button, so pressing Enter does not confirm
								// the move.
								dialog.setDefaultButtonId(IDialogConstants.CANCEL_ID);
								dialog.setLabelProvider(new BaseLabelProvider() {
									@Override
									public void updateLabel(ViewerLabel label, Object element) {
										label.setText((String) element);
									}
								});
								result[0] = dialog.open() == Window.OK;
							}
						});
						// Declining returns OK with nothing moved, not an error.
						if (!result[0]) {
							return Status.OK_STATUS;
						}
					}
					// The last 90 progress units go to running all collected move requests.
					op.run(sub.newChild(90));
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
	 * Lets the user pick a destination folder, or a whole component meaning its root folder, among
	 * every component of the workspace; filterUUID marks folders the picker must refuse. Results
	 * go into the one-element arrays, and targetHandle[0] stays null if nothing was chosen.
	 */
	private static void pickComponent(final Shell shell, IWorkspaceConnection teamPlace, Set<UUID> filterUUID, final IFolderHandle[] targetHandle, final IComponentHandle[] targetComponent, final String[] targetComponentName, IProgressMonitor monitor) throws TeamRepositoryException {
		
		List<IComponentHandle> components = teamPlace.getComponents();
		Set<ItemNamespace> namespaces = new HashSet<ItemNamespace>();
		for (IComponentHandle component : components) {
			namespaces.add(WorkspaceNamespace.create(teamPlace, component));
		}
		// Arguments in order: folders only, component output allowed, the prompt, single
		// selection, no initial selection, no filter, and the blocked ids.
		final MovePartInput input = new MovePartInput(
				NamespaceSetId.create(teamPlace.teamRepository(), namespaces),
				true,
				true,
				Messages.MoveShareRootAction_PickerMessage,
				false,
				Collections.<SiloedItemId<IVersionable>> emptySet(),
				null,
				filterUUID);
		
		IPartResult<RepositoryFilesPickerOutput> partResult = new IPartResult<RepositoryFilesPickerOutput>() {
			public void setResult(RepositoryFilesPickerOutput output) {
				List<SiloedItemId<IVersionable>> itemIds = output.getItemIds();
				// A chosen folder gives its component and handle; otherwise the first chosen
				// component stands for its root folder.
				if (itemIds.size() > 0) {
					SiloedItemId<IVersionable> id = itemIds.get(0);
					targetComponent[0] = id.getComponentHandle();
					targetHandle[0] = (IFolderHandle)id.toHandle();
				} else {
					List<WorkspaceComponentWrapper> components = output.getComponents();
					IComponent component = components.get(0).getComponent();
					targetComponent[0] = component;
					targetComponentName[0] = component.getName(); // shortcut even though not harden
					targetHandle[0] = component.getRootFolder();
				}
			}
		};
		// The modal picker runs on the UI thread, and this call blocks until it closes, so the
		// arrays are filled before they are checked below.
		JFaceUtils.syncExec(new Runnable() {
			@Override
			public void run() {
				Parts
					.openModalDialog(
						shell,
						new SimplePartInput<RepositoryFilesPickerInput, RepositoryFilesPickerOutput>(input, partResult),
						new PartFactory(RepositoryFilesMovePicker.class));
			}});
		// A folder pick yields only a component handle, so the name comes from the handle's full
		// state or is fetched from the repository.
		if (targetComponent[0] != null) {
			if (targetComponent[0].hasFullState()) {
				targetComponentName[0] = ((IComponent)targetComponent[0].getFullState()).getName();
			} else {
				IComponent target = (IComponent)teamPlace.teamRepository().itemManager().fetchCompleteItem(targetComponent[0], 0, null);
				targetComponentName[0] = target.getName();
			}
		}
	}

	
	/**
	 * Picker input that also carries the set of item ids the move picker must block.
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
	 * Created by PartFactory with the picker input, which must be a MovePartInput because the
	 * constructor casts it.
	 */
	public static class RepositoryFilesMovePicker extends RepositoryFilesPicker {

		private Set<UUID> disabler;

		public RepositoryFilesMovePicker(IControlSite site, SimplePartInput<RepositoryFilesPickerInput, RepositoryFilesPickerOutput> newInput) {
			super(site, newInput);
			MovePartInput mInput = (MovePartInput)newInput.getInput();
			this.disabler = mInput.getDisabler();
		}

		@Override
		protected void updateSelection() {
			FolderItemWrapper problem = null;
			for (TreePath path : getSelection().getPaths()) {
				for (int i = 0; i < path.getSegmentCount(); ++i) {
					Object o = path.getSegment(i);
					if (o instanceof FolderItemWrapper) {
						FolderItemWrapper f = (FolderItemWrapper)o;
						if (disabler.contains(f.getItem().getItemUUID())) {
							problem = f;
							break;
						}
					}
				}
			}
			if (problem != null) {
				String name = problem.getFQName();
				// A leading slash is dropped for display, e.g. "/proj/src" becomes "proj/src"; a
				// lone "/" is kept.
				if (name != null && name.length() > 1 && name.charAt(0) == '/') {
					name = name.substring(1);
				}
				setStatus(StatusUtil.newStatus(this, NLS.bind(Messages.MoveShareRootAction_1, name)));
				// The error stays shown and OK stays off until a later selection passes the check.
				setOkayEnabled(false);
			} else {
				setStatus(Status.OK_STATUS);
				// Only a valid selection reaches the base picker's own selection handling.
				super.updateSelection();
			}
		}
		
	}
}
