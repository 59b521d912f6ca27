/*
 * Lets the user pick files and folders from a repository workspace, and refuses any selection that
 * includes a component node itself. updateSelection runs against the current tree selection and
 * sets the dialog's status and OK button. pickFiles builds the picker input and opens the dialog
 * modally. It then returns whatever output the dialog handed to an IPartResult callback, using a
 * one-element array to carry it out.
 */
package com.ibm.team.internal.filesystem.ui.picker;

import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.snapshot.WorkspaceId;
import com.ibm.team.filesystem.ui.views.SimplePartInput;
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
 * Tree selection dialog for files/folders in a repository workspace.
 */
public class RepositoryFileAndFolderPicker extends RepositoryFilesPicker {

	public RepositoryFileAndFolderPicker(
			IControlSite site,
			SimplePartInput<RepositoryFilesPickerInput, RepositoryFilesPickerOutput> newInput) {
		super(Messages.RepositoryFileAndFolderPicker_DialogTitle, site, newInput);
	}

	/**
	 * Scans the selected paths and stops at the first one that ends in a component node. That
	 * gives an error status naming the component, or a generic message if the component cannot be
	 * resolved, and disables OK. Example: selecting a folder and a component gives the error.
	 * Selecting two folders, or nothing at all, leaves OK enabled.
	 */
	@Override
	protected void updateSelection() {
		ITreeSelection sel= getSelection();
		if (!sel.isEmpty()) {
			TreePath[] paths= sel.getPaths();
			boolean okEnabled= true;
			IStatus status = Status.OK_STATUS;
			for (TreePath treePath : paths) {
				Object last= treePath.getLastSegment();
				if (last instanceof RepositoryFilesComponentNode) {
					RepositoryFilesComponentNode node = (RepositoryFilesComponentNode)last;
					IComponent component = getComponent(node);
					String message;
					if (component != null) {
						message = NLS.bind(Messages.RepositoryFileAndFolderPicker_ComponentSelectedErrorMessage, component.getName());
					} else {
						message = Messages.RepositoryFileAndFolderPicker_InvalidSelectionErrorMessage;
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
	 * Single-selection form of pickFiles.
	 */
	public static RepositoryFilesPickerOutput pickFile(Shell shell, ITeamRepository repo,
			IWorkspaceHandle workspace, String message,
			Set<SiloedItemId<IVersionable>> initialSelection) {
		return pickFiles(shell, repo, workspace, message, initialSelection, false);
	}

	public static RepositoryFilesPickerOutput pickFiles(Shell shell, ITeamRepository repo,
			IWorkspaceHandle workspace, String message,
			Set<SiloedItemId<IVersionable>> initialSelection, boolean multiSelect) {
		// A null initialSelection is replaced with an empty set, so the input never carries null
		// for it.
		RepositoryFilesPickerInput input = new RepositoryFilesPickerInput(WorkspaceId
				.create(repo, workspace), false, false, message, multiSelect, initialSelection == null ? Collections.<SiloedItemId<IVersionable>> emptySet() : initialSelection, null);
		// The anonymous callback can only write to a final local, so the result is passed out
		// through this array. The method returns null if setResult is never called.
		final RepositoryFilesPickerOutput[] items = new RepositoryFilesPickerOutput[1];
		IPartResult<RepositoryFilesPickerOutput> result = new IPartResult<RepositoryFilesPickerOutput>() {
			public void setResult(RepositoryFilesPickerOutput output) {
				items[0] = output;
			}
		};
		Parts.openModalDialog(shell, new SimplePartInput<RepositoryFilesPickerInput, RepositoryFilesPickerOutput>(input, result), new PartFactory(RepositoryFileAndFolderPicker.class));
		return items[0];
	}
}
