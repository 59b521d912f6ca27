/*
 * Lets the user pick files from a repository workspace with at most one file per component, and
 * refuses folders and component nodes. updateSelection checks each selected path in turn. It
 * records the component node at the root of each file path in a set, so a second file under the
 * same root is rejected. pickFilePerComponent opens the picker modally with multi-selection on. It
 * returns a copy of the chosen item IDs, collected through an IPartResult callback.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.ui.views.SimplePartInput;
import com.ibm.team.filesystem.ui.wrapper.AbstractFileSystemItemWrapper;
import com.ibm.team.filesystem.ui.wrapper.AbstractWrapper;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WorkspaceUtil;
import com.ibm.team.internal.filesystem.ui.views.repositoryfiles.RepositoryFilesComponentNode;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.rcp.ui.parts.IControlSite;
import com.ibm.team.repository.rcp.ui.parts.PartFactory;
import com.ibm.team.repository.rcp.ui.parts.Parts;
import com.ibm.team.repository.rcp.ui.parts.impl.IPartResult;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Shell;

public class RepositoryFilePerComponentPicker extends RepositoryFilesPicker {
	
	public RepositoryFilePerComponentPicker(
			IControlSite site,
			SimplePartInput<RepositoryFilesPickerInput, RepositoryFilesPickerOutput> newInput) {
		super(Messages.RepositoryFilePerComponentPicker_title, site, newInput);
	}

	/**
	 * Stops at the first failing path. After an error, status and OK reflect only that failure.
	 */
	protected void updateSelection() {
		ITreeSelection sel= getSelection();
		if (!sel.isEmpty()) {
			TreePath[] paths= sel.getPaths();
			// Holds the root component node of every file already accepted. Duplicate detection
			// relies on the nodes' equals/hashCode.
			Set<RepositoryFilesComponentNode> components = new HashSet<RepositoryFilesComponentNode>();
			boolean okEnabled = true;
			IStatus status = Status.OK_STATUS;
			for (TreePath treePath : paths) {
				Object last = treePath.getLastSegment();
				// Path ends that are neither file-system wrappers nor component nodes pass through
				// the loop without any check.
				if (last instanceof AbstractFileSystemItemWrapper) {
					AbstractFileSystemItemWrapper item = (AbstractFileSystemItemWrapper)last;
					// Any item whose type differs from IFileItem.ITEM_TYPE, such as a folder, is
					// rejected with a message that names the item.
					if (!IFileItem.ITEM_TYPE.equals(item.getItem().getItemType())) {
						status = FileSystemStatusUtil.getStatusFor(IStatus.ERROR, NLS.bind(Messages.RepositoryFilePerComponentPicker_0, item.getName()));
						okEnabled = false;
						break;
					}
					// Assumes the first segment of every file path is its component node; any
					// other node type here throws ClassCastException.
					RepositoryFilesComponentNode node = (RepositoryFilesComponentNode) treePath.getFirstSegment();
					// Example: file A and file B both under component C. A adds C to the set, then
					// B finds C already there, and the error names C.
					if (components.contains(node)) {
						IComponent component = getComponent(node);
						String message;
						if (component != null) {
							message = NLS.bind(Messages.RepositoryFilePerComponentPicker_1, component.getName());
						} else {
							message = Messages.RepositoryFilePerComponentPicker_2;
						}
						status = FileSystemStatusUtil.getStatusFor(IStatus.ERROR, message);
						okEnabled = false;
						break;
					} else {
						components.add(node);
					}
				} else if (last instanceof RepositoryFilesComponentNode) {
					RepositoryFilesComponentNode node = (RepositoryFilesComponentNode) last;
					IComponent component = getComponent(node);
					String message;
					if (component != null) {
						message = NLS.bind(Messages.RepositoryFilePerComponentPicker_0, component.getName());
					} else {
						message = Messages.RepositoryFilePerComponentPicker_2;
					}
					status = FileSystemStatusUtil.getStatusFor(IStatus.ERROR, message);
					okEnabled = false;
					break;
				}
			}
			
			setStatus(status);
			setOkayEnabled(okEnabled);
		} else {
			setStatus(Status.OK_STATUS);
			setOkayEnabled(true);
		}
	}
	
	/**
	 * Returns null unless the node's wrapper is an AbstractWrapper and WorkspaceUtil resolves a
	 * component from it.
	 */
	private static IComponent getComponent(RepositoryFilesComponentNode node) {
		IComponent component = null;
		if (node.getWrapper() instanceof AbstractWrapper) {
			AbstractWrapper wrapper = (AbstractWrapper) node.getWrapper();
			component =  WorkspaceUtil.getComponent(wrapper);
		}
		return component;
	}
	
	/**
	 * Multi-selection is always on here. The third constructor argument is true, where pickFiles
	 * passes false. A null initialSelection becomes the empty set.
	 */
	public static Set<SiloedItemId<IVersionable>> pickFilePerComponent(Shell shell, ITeamRepository repo,
			IWorkspace workspace, String message,
			Set<SiloedItemId<IVersionable>> initialSelection) {
		RepositoryFilesPickerInput input = new RepositoryFilesPickerInput(WorkspaceId
				.create(repo, (IWorkspaceHandle) workspace.getItemHandle()), false, true, message, true, initialSelection == null ? Collections.EMPTY_SET : initialSelection, null);
		final Set<SiloedItemId<IVersionable>>[] items = new Set[1];
		IPartResult<RepositoryFilesPickerOutput> result = new IPartResult<RepositoryFilesPickerOutput>() {
			public void setResult(RepositoryFilesPickerOutput output) {
				// Copies the output's item IDs into a new HashSet, so the caller owns the returned
				// set.
				items[0] = new HashSet<SiloedItemId<IVersionable>>(output.getItemIds());
			}
		};
		Parts.openModalDialog(shell, new SimplePartInput<RepositoryFilesPickerInput, RepositoryFilesPickerOutput>(input, result), new PartFactory(RepositoryFilePerComponentPicker.class));
		// Returns null if the dialog never called setResult.
		return items[0];
	}
}
