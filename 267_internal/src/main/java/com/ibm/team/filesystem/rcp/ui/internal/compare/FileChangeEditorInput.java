/*
 * Builds the input for a two-way compare editor from two deferred FileState computations, one per
 * side. Static factories turn repository state ids, paths, fixed FileStates or a FileChange into
 * these functions plus display filenames. When the compare content is computed, computeLeft and
 * computeRight run their functions, wrap a file as a content element or anything else as a folder
 * element, and attach a label and the FileState. createFilePropertyState then compares the two
 * saved states. No ancestor is ever produced.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.FileChange;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.filesystem.rcp.core.internal.compare.ComparePropertiesState;
import com.ibm.team.filesystem.rcp.ui.internal.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.rcp.common.IRemoteFunction;
import com.ibm.team.repository.rcp.ui.internal.viewers.ConstantFunction;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.internal.util.StateId;

import java.io.IOException;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.ITypedElement;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

public class FileChangeEditorInput extends AbstractCompareEditorInput {
	/**
	 * Optional caller labels; while null, computeLeft and computeRight show only the element name.
	 */
	private String leftLabel = null;
	private String rightLabel = null;
	/**
	 * Deferred producers of each side's state, run only during computeLeft/computeRight; these two
	 * alone decide equals and hashCode.
	 */
	private IRemoteFunction<FileState> leftFunction;
    private IRemoteFunction<FileState> rightFunction;
	/**
	 * Used only to build the editor title.
	 */
	private String leftFilename;
	private String rightFilename;
	
	protected FileChangeEditorInput(IRemoteFunction<FileState> left, IRemoteFunction<FileState> right,
			String leftFilename, String rightFilename, boolean isExternal) {
		super(new CompareConfiguration(), isExternal);
		leftFunction = left;
		rightFunction = right;
		this.leftFilename = leftFilename;
		this.rightFilename = rightFilename;
	}

	/**
	 * Each filename is the path's last segment, and an input built this way is never marked
	 * external.
	 */
	public static FileChangeEditorInput createFrom(ITeamRepository repo, StateId<IVersionable> left, IPath leftPath, StateId<IVersionable> right, IPath rightPath) {
		return createFrom(repo, left, getFilename(leftPath), right, getFilename(rightPath), false);
	}
	
	public static FileChangeEditorInput createFrom(ITeamRepository repo, StateId<IVersionable> left, String leftFilename, StateId<IVersionable> right, String rightFilename, boolean isExternal) {
		// Both functions share one computer, so computing either side fetches both states in one
		// request.
		FileStateComputer comp = new FileStateComputer(repo, left, right);
		return createFrom(comp.getLeft(), comp.getRight(), leftFilename, rightFilename, isExternal);
	}

	public static String getFilename(IPath path) {
		String result = path.lastSegment();
		// lastSegment yields null for a path with no segments, such as a root path, so a fixed
		// message is used instead.
		if(result == null)
			return Messages.FileChangeEditorInput_0;
		return result;
	}
	
	public static FileChangeEditorInput createFrom(IRemoteFunction<FileState> left, IRemoteFunction<FileState> right,
			String leftFilename, String rightFilename, boolean isExternal) {
		return new FileChangeEditorInput(left, right, leftFilename, rightFilename, isExternal);
	}
	
	public static FileChangeEditorInput createFrom(FileState left, FileState right, boolean isExternal) {
		// Fixed states are wrapped so that compute hands them back unchanged; the names come from
		// getName.
		return createFrom(new ConstantFunction<FileState>(left), new ConstantFunction<FileState>(right), getName(left), getName(right), isExternal);
	}

	public static FileChangeEditorInput createFrom(FileChange theChange) {
		// The final state goes on the left and the initial state on the right, which is why
		// getTitle reads the right filename as the before name.
		return createFrom(theChange.getFinal(), theChange.getInitial(), false);
	}
	
	@Override
	public String getTitle() {
		String beforeName = rightFilename;
		String afterName = leftFilename;
		// Equal names give that name alone; otherwise both are bound into the message pattern, for
		// example before "a.txt" then after "b.txt".
		boolean sameFile = (beforeName.equals(afterName));
		if(sameFile)
			return afterName;
		else
			return NLS.bind(Messages.FileChangeEditorInput_1, beforeName, afterName);
	}

	/**
	 * Set labels to identify left and right items.  If not set, the element
	 * names are used instead.
	 * 
	 * @param leftLabel	label for the left item
	 * @param rightLabel	label for the right item
	 */
	public void setLabels(String leftLabel, String rightLabel) {
		this.leftLabel = leftLabel;
		this.rightLabel = rightLabel;
	}

	public static String getExtension(FileState state) {
		return state.getPath().getFileExtension();
	}
	
	public static String getName(FileState state) {
		String title = state.getPath().getName();
		// The deleted check runs before the null test, so a deleted state gets the deleted message
		// even when its path has no name.
		if (state.isDeleted())
			title = Messages.FileChangeEditorInput_4;
		if (title == null)
			return Messages.FileChangeEditorInput_5;
		return title;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Filenames and labels play no part; with both functions null the result is 31*(31*1+0)+0
		// = 961.
		result = prime * result + ((leftFunction == null) ? 0 : leftFunction.hashCode());
		result = prime * result + ((rightFunction == null) ? 0 : rightFunction.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Exact class match, so an instance of a subclass never equals this class.
		if (getClass() != obj.getClass())
			return false;
		FileChangeEditorInput other = (FileChangeEditorInput) obj;
		if (leftFunction == null) {
			if (other.leftFunction != null)
				return false;
		} else if (!leftFunction.equals(other.leftFunction))
			return false;
		if (rightFunction == null) {
			if (other.rightFunction != null)
				return false;
		} else if (!rightFunction.equals(other.rightFunction))
			return false;
		return true;
	}

	@Override
	public boolean canRunAsJob() {
		return true;
	}

	@Override
	protected TypedElementAndData computeLeft(IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException {
		// Two units of work: one to compute the state and one to build the file content element;
		// the folder branch never uses the second.
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		FileState fileState = leftFunction.compute(progress.newChild(1));
		ITypedElement element;
		// Only file items get a content-backed element; any other item type is shown as a folder
		// element named through getName.
		if(fileState.getStateId().getItemType().equals(IFileItem.ITEM_TYPE))
			element = InputStreamProviderTypedElement.createTypedElement(fileState, progress.newChild(1));
		else
			element = new FolderTypedElement(getName(fileState));
		// With a caller label set, the versioned element name and that label are bound into one
		// message; otherwise only the bare element name is shown.
		String label = leftLabel == null ? element.getName() : NLS.bind(Messages.FileChangeEditorInput_2, getLabelWithVersion(fileState, element.getName()), leftLabel);
		return new TypedElementAndData(element, label, fileState);
	}

	@Override
	protected TypedElementAndData computeAncestor(IProgressMonitor monitor)
			throws CoreException, TeamRepositoryException, IOException {
		// An empty result, since this input only ever compares two sides.
		return new TypedElementAndData();
	}

	@Override
	protected TypedElementAndData computeRight(IProgressMonitor monitor) throws CoreException, TeamRepositoryException, IOException {
		SubMonitor progress = SubMonitor.convert(monitor, 2);
		// Same steps as computeLeft, using the right function and the right label.
		FileState fileState = rightFunction.compute(progress.newChild(1));
		ITypedElement element;
		if(fileState.getStateId().getItemType().equals(IFileItem.ITEM_TYPE))
			element = InputStreamProviderTypedElement.createTypedElement(fileState, progress.newChild(1));
		else
			element = new FolderTypedElement(getName(fileState));
		String label = rightLabel == null ? element.getName() : NLS.bind(Messages.FileChangeEditorInput_2, getLabelWithVersion(fileState, element.getName()), rightLabel);
		return new TypedElementAndData(element, label, fileState);
	}

	@Override
	protected ComparePropertiesState createFilePropertyState(
			TypedElementAndData left, TypedElementAndData right, TypedElementAndData ancestor, IProgressMonitor monitor) throws FileSystemException {
		// Uses the FileStates saved on the two results by computeLeft and computeRight; the
		// ancestor and the monitor are not used.
		return ComparePropertiesState.createFor(left.getFileState(), right.getFileState());
	}
	
}
