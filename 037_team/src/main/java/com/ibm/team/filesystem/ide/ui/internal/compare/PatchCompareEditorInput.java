/*
 * Shows a patch hunk against a local file in the compare editor. The left side is the local file's
 * element, labelled with its name. The ancestor and right sides are HunkTypedElements built from
 * the file's full path and the hunk, and they differ only in a boolean flag; the right side
 * carries a fixed message label. File properties are not compared, because the property state is
 * always the empty comparison.
 */
package com.ibm.team.filesystem.ide.ui.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.ILocation;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.rcp.core.internal.compare.ComparePropertiesState;
import com.ibm.team.filesystem.rcp.core.internal.patches.Hunk;
import com.ibm.team.filesystem.rcp.ui.internal.compare.AbstractCompareEditorInput;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.patches.actions.HunkTypedElement;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.io.IOException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Compare editor input for patch file hunks
 */
public class PatchCompareEditorInput extends AbstractCompareEditorInput {

    private IShareable shareable;
    private Hunk hunk;

    public PatchCompareEditorInput(CompareConfiguration configuration, IShareable shareable, Hunk hunk) {
        super(configuration, false);
        this.shareable = shareable;
        this.hunk = hunk;
    }

	@Override
	public String getTitle() {
		// The title is the local file name when a shareable is present, and the inherited title
		// otherwise.
		if (shareable != null) {
			return shareable.getLocalPath().getName();
		}

		return super.getTitle();
	}

	@Override
	protected TypedElementAndData computeLeft(IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException {
		// The shareable is passed as this side's data; the ancestor and right sides carry none.
		ITypedElement element = createLeftElement(shareable, monitor);
		String label = element.getName();
		return new TypedElementAndData(element, label, shareable);
	}
	
	@Override
    protected TypedElementAndData computeAncestor(IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException {
        ILocation filePath = this.shareable.getFullPath();
        // The ancestor and right sides are built alike from the same path and hunk. They differ
        // only in this flag, false here and true in computeRight.
        ITypedElement element = new HunkTypedElement(filePath, hunk, false);
        return new TypedElementAndData(element, filePath.getName(), null);
    }

	@Override
	protected TypedElementAndData computeRight(IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException {
        ILocation filePath = this.shareable.getFullPath();
        ITypedElement element = new HunkTypedElement(filePath, hunk, true);
        String label = Messages.OpenHunkAction_1;
        return new TypedElementAndData(element, label, null);
    }

	@Override
	protected ComparePropertiesState createFilePropertyState(TypedElementAndData left, TypedElementAndData right, TypedElementAndData ancestor, IProgressMonitor monitor)
			throws FileSystemException {
		// An empty property comparison means no property differences are reported for the hunk.
		return ComparePropertiesState.getEmptyComparison();
	}

}
