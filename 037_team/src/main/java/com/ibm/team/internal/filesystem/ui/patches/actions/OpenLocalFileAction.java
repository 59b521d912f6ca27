/*
 * Open-local-file action for patch entries. It turns the first selected element into a versionable
 * path and returns every local shareable mapped to that path. A PatchOpHandle supplies its file
 * path unless its operation targets a symbolic link, and a PatchFile supplies its own path.
 * selectionChanged uses the same resolution, so the action is enabled only when a path can be
 * found.
 */
package com.ibm.team.internal.filesystem.ui.patches.actions;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.ISymbolicLink;
import com.ibm.team.filesystem.common.changemodel.VersionablePath;
import com.ibm.team.filesystem.ide.ui.internal.actions.AbstractOpenLocalFileAction;
import com.ibm.team.filesystem.rcp.core.internal.CoreShareablesUtil;
import com.ibm.team.filesystem.rcp.core.patches.PatchFile;
import com.ibm.team.filesystem.rcp.core.patches.PatchOp;
import com.ibm.team.filesystem.rcp.core.patches.PatchOpHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;

public class OpenLocalFileAction extends AbstractOpenLocalFileAction {

	protected Collection<IShareable> getShareablesFor(IStructuredSelection selection, IProgressMonitor monitor) throws FileSystemException, TeamRepositoryException {
		VersionablePath vp = getVersionablePath(selection);
		// Without a path there is nothing to open, so an empty collection is returned.
		if (vp == null) {
			return Collections.emptyList();
		}
		// Note: A given versionable path may be mapped at several local locations.
		return CoreShareablesUtil.getShareablesFor(vp, monitor);
	}

	private VersionablePath getVersionablePath(IStructuredSelection selection) {
		Object selected = selection.getFirstElement();
		VersionablePath vp = null;
		if (selected instanceof PatchOpHandle) {
			PatchOpHandle hunk = (PatchOpHandle) selected;
			PatchOp op = hunk.getOp();
			IItemType itemType = op.getItemType();
			if (itemType == null || !itemType.equals(ISymbolicLink.ITEM_TYPE)) {
				vp = hunk.getFilePath();
			}
		} 
		// This is a separate check, not an else-if, so an element that is also a PatchFile takes
		// the PatchFile's path.
		if (selected instanceof PatchFile) {
			PatchFile file = (PatchFile)selected;
			vp = file.getVersionablePath();
		}
		return vp;
	}
	
	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		// Non-structured selections leave the action enabled. A structured selection enables it
		// only when a path resolves, so an empty selection, whose first element is null, disables
		// it.
		boolean enabled = true;
		if (selection instanceof IStructuredSelection) {
			IStructuredSelection ss = (IStructuredSelection) selection;
			VersionablePath vp = getVersionablePath(ss);
			enabled = vp != null;
		}
		action.setEnabled(enabled);
	}

}
