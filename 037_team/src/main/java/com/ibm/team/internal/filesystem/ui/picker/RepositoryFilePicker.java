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
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.util.SiloedItemId;

import java.util.Collections;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.viewers.ITreeSelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.swt.widgets.Shell;

/**
 * File picker over the repository files tree that enables OK only while every selected item is a
 * file.
 */
public class RepositoryFilePicker extends RepositoryFilesPicker {

	/**
	 * Creates a new repository file picker with the provided input
	 * 
	 * @param site
	 *            site for the treepicker part
	 * @param newInput
	 *            input for the repository files picker
	 *            {@link RepositoryFilesPickerInput}
	 */
	public RepositoryFilePicker(IControlSite site, SimplePartInput<RepositoryFilesPickerInput, RepositoryFilesPickerOutput> newInput) {
		super(Messages.RepositoryFilePicker_SiteTitle, site, newInput);
	}

	@Override
	protected void updateSelection() {
		ITreeSelection selection = getSelection();
		if (!selection.isEmpty()) {
			TreePath[] paths = selection.getPaths();
			boolean okEnabled = true;
			IStatus status = Status.OK_STATUS;
			// The first offending path sets the error and stops the scan, so only that one item is
			// reported. Nodes of any other type leave OK enabled.
			loop: for (TreePath treePath : paths) {
				Object selected = treePath.getLastSegment();
				if (selected instanceof AbstractFileSystemItemWrapper) {
					// Only file items keep ok enabled.
					AbstractFileSystemItemWrapper item = (AbstractFileSystemItemWrapper) selected;
					// Any item whose type is not a file item disables OK and is reported with the
					// folder-selected message.
					if (!IFileItem.ITEM_TYPE.equals(item.getItem().getItemType())) {                      
						status = FileSystemStatusUtil.getStatusFor(
								IStatus.ERROR,
								NLS.bind(
										Messages.RepositoryFilePicker_FolderSelectedErrorMessage,
										item.getName()));
						okEnabled = false;
						break loop;
					}
				} else if (selected instanceof RepositoryFilesComponentNode) {
					// If its a component, root or files folder, ok is not
					// enabled.
					RepositoryFilesComponentNode node = (RepositoryFilesComponentNode) selected;
					IComponent component = getComponent(node);
					// With no component resolved, the generic invalid-selection message is used
					// instead.
					String message = component != null? NLS.bind(
							Messages.RepositoryFilePicker_ComponentSelectedErrorMessage,
							component.getName()) : Messages.RepositoryFilePicker_InvalidSelectionErrorMessage;
					status = FileSystemStatusUtil.getStatusFor(
							IStatus.ERROR,
							message);
					okEnabled = false;
					break loop;
				}
			}
			setStatus(status);
			setOkayEnabled(okEnabled);
		} else {
			// If nothing is selected, ok is enabled.
			setStatus(Status.OK_STATUS);
			setOkayEnabled(true);
		}
	}

	/**
	 * Returns null when the node's wrapper is not an AbstractWrapper.
	 */
	private static IComponent getComponent(RepositoryFilesComponentNode node) {
		IComponent component = null;
		if (node.getWrapper() instanceof AbstractWrapper) {
			AbstractWrapper wrapper = (AbstractWrapper) node.getWrapper();
			component = WorkspaceUtil.getComponent(wrapper);
		}
		return component;
	}
	
    /**
     * Pops up a modal dialog containing a repository file picker that only
     * accepts files, and returns the selected file.
     * 
     * @param shell parent shell for the modal dialog
     * @param repo
     * @param workspace
     * @param message
     * @param initialSelection
     *            current selection to set (may be <code>null</code>)
     * @return a {@link RepositoryFilesPickerOutput}
     */
	public static RepositoryFilesPickerOutput pickFile(Shell shell, ITeamRepository repo, IWorkspaceHandle workspace, String message, Set<SiloedItemId<IVersionable>> initialSelection) {
		// Single-select variant of pickFiles.
		return pickFiles(shell, repo, workspace, message, initialSelection, false);
	}
	
	/**
	 * @param shell parent shell for the modal dialog
	 * @param repo
	 * @param workspace
	 * @param message
	 * @param initialSelection
	 *            current selection to set (may be <code>null</code>)
	 * @param multiSelect
	 *            true for multi select
	 * @return a {@link RepositoryFilesPickerOutput} (may contain a single or
	 *         multiple files depending on the input)
	 */
	public static RepositoryFilesPickerOutput pickFiles(Shell shell, ITeamRepository repo, IWorkspaceHandle workspace,
			String message, Set<SiloedItemId<IVersionable>> initialSelection, boolean multiSelect) {

		// A null initial selection becomes an empty set, so the input never holds null.
		RepositoryFilesPickerInput input = new RepositoryFilesPickerInput(WorkspaceId.create(repo, workspace), false, false, message, multiSelect,
				initialSelection == null ? Collections.<SiloedItemId<IVersionable>>emptySet() : initialSelection, null);
		
		// Create part result that will store the user selection
		final RepositoryFilesPickerOutput[] items = new RepositoryFilesPickerOutput[1];
		// The one-element array lets the anonymous callback store the result, since a captured
		// local cannot be reassigned.
		IPartResult<RepositoryFilesPickerOutput> result = new IPartResult<RepositoryFilesPickerOutput>() {
			@Override
			public void setResult(RepositoryFilesPickerOutput result) {
				items[0] = result;
			}
		};
		
		Parts.openModalDialog(shell, new SimplePartInput<RepositoryFilesPickerInput,RepositoryFilesPickerOutput>(input, result), new PartFactory(RepositoryFilePicker.class));

		// Read after the dialog call returns. This is null if the part never called setResult.
		return items[0];
	}

}
