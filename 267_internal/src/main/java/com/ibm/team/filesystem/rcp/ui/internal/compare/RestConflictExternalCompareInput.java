/*
 * Opens a conflict in a compare input built on a fresh configuration, and after the inherited save
 * it refreshes local changes. The save takes two progress ticks: one for the superclass save and
 * one for the refresh. The refresh runs only when the compare result's left side is a file storage
 * element that has a shareable, and it covers just that one shareable.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.localchanges.LocalChangeManager;
import com.ibm.team.filesystem.rcp.core.internal.changes.model.IAbstractConflictItem;

import java.util.Collections;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.CompareEditorInput;
import org.eclipse.compare.ITypedElement;
import org.eclipse.compare.structuremergeviewer.ICompareInput;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

/**
 * Compare input for a conflict. After saving, the local changes of the edited
 * shareable are refreshed.
 */
public class RestConflictExternalCompareInput extends
		ConflictCompareEditorInput {

	/**
	 * Callers get a new input through this factory because the constructor is private.
	 */
	public static CompareEditorInput create(IAbstractConflictItem conflict) {
		return new RestConflictExternalCompareInput(conflict);
	}

	private RestConflictExternalCompareInput(IAbstractConflictItem conflict) {
		super(new CompareConfiguration(), conflict, null, true);
	}

	protected void saveRequested(IProgressMonitor monitor) throws CoreException, FileSystemException {
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		// The inherited save runs before the refresh, so the refresh sees the content just
		// written.
		super.saveRequested(progress.newChild(1));
		Object compareResult = getCompareResult();
		if (compareResult instanceof ICompareInput) {
			ICompareInput ci = (ICompareInput) compareResult;
			ITypedElement left = ci.getLeft();
			if (left instanceof FileStorageTypedElement) {
				IShareable shareable = ((FileStorageTypedElement) left)
						.getShareable();
				// With a null shareable, or with any other kind of left element, no refresh
				// happens and the second progress tick goes unused.
				if (shareable != null)
					LocalChangeManager.getInstance().refreshChanges(
							Collections.singletonList(shareable),
							progress.newChild(1));
			}
		}
	}
}
