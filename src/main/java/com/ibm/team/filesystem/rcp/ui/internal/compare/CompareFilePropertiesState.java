/*
 * Holds three file properties (executable bit, content type and line delimiter) for the left,
 * right and ancestor sides of a compare. Left values are read from a shareable through refresh, or
 * from a FileState. Right and ancestor values come from file items or FileStates. A separate
 * selected content type and line delimiter start as the left values and can be changed through
 * setters. isPropertiesDirty and isShareableChanges compare these against the left, the original
 * and the right values. Any ancestor value that is never set keeps its default, null or false,
 * when compared.
 */
package com.ibm.team.filesystem.rcp.ui.internal.compare;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.repository.rcp.common.NullUtil;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;

public class CompareFilePropertiesState {
	
	/**
	 * The local left side; when null, refresh does nothing and left values come only from the
	 * FileState-pair constructor.
	 */
	private IShareable shareable;

	
	/**
	 * The user's pending choice, seeded from the left values whenever a shareable is given;
	 * isPropertiesDirty compares it with them.
	 */
	private String selectedContentType;
	private FileLineDelimiter selectedLineDelimiter;	
	private String leftContentType;
	/**
	 * The shareable's original values, against which isShareableChanges checks the current left
	 * values.
	 */
	private String leftOriginalContentType;

	private FileLineDelimiter leftLineDelimiter;
	private FileLineDelimiter leftOriginalLineDelimiter;
	private boolean leftExecutable;
	
	/**
	 * Starts true; only the file-item constructor clears it, when no right item is given.
	 */
	private boolean hasRight = true;

	private String rightContentType;
	private FileLineDelimiter rightLineDelimiter;
	private boolean rightExecutable;

	/**
	 * Set true only by the file-item constructor when an ancestor is given.
	 */
	private boolean hasAncestor = false;

	private String ancestorContentType;
	private FileLineDelimiter ancestorLineDelimiter;

	private boolean ancestorExecutable;


	public CompareFilePropertiesState() {
	}

	public CompareFilePropertiesState(IShareable shareable, IFileItem right,
			IFileItem ancestor , IProgressMonitor monitor) throws FileSystemException {
		this.shareable = shareable;
		if (shareable != null) {
			// refresh must run first, because the selected values copy the left values that it
			// fills.
			refresh(monitor);
			selectedContentType = leftContentType;
			selectedLineDelimiter = leftLineDelimiter;
		} 
		
		if (right != null) {
			// Right side
			IFileContent rightContent = right.getContent();
			rightExecutable = right.isExecutable();
			rightContentType = right.getContentType();
			// The delimiter comes from the item's content rather than from the item itself.
			rightLineDelimiter = rightContent.getLineDelimiter();
		} else {
			hasRight = false;
		}

		if (ancestor != null) {
			hasAncestor  = true;
			IFileContent ancestorContent = ancestor.getContent();
			ancestorExecutable = ancestor.isExecutable();
			ancestorContentType = ancestor.getContentType();
			ancestorLineDelimiter = ancestorContent.getLineDelimiter();
		}	
	}
	
	public CompareFilePropertiesState(IShareable shareable, FileState right,
			IProgressMonitor monitor) throws FileSystemException {
		this.shareable = shareable;
		// With a null shareable refresh returns early, so the left and selected values stay null.
		refresh(monitor);
		selectedContentType = leftContentType;
		selectedLineDelimiter = leftLineDelimiter;
			
		rightExecutable = right.isExectuable();
		rightContentType = right.getContentType();
		rightLineDelimiter = right.getLineDelimiter();
	}

	public void refresh(IProgressMonitor monitor) throws FileSystemException {
		if (shareable == null)
			return;
		// Five reads of 20 units each make up the 100.
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		leftExecutable = shareable.isExecutable(progress.newChild(20));
		leftContentType = shareable.getContentType(progress.newChild(20));
		leftLineDelimiter = shareable.getLineDelimiter(progress.newChild(20));
		leftOriginalLineDelimiter = shareable.getOriginalLineDelimiter(progress.newChild(20));
		leftOriginalContentType = shareable.getOriginalContentType(progress.newChild(20));
	}

	/**
	 * Create a properties state for two non-shareable filestate objects.
	 * 
	 * @param left
	 * @param right
	 */
	public CompareFilePropertiesState(FileState left, FileState right) {
		// No shareable is kept, so refresh does nothing, isShareableChanges is false, and the
		// selected values stay null until a setter is called.
		leftExecutable = left.isExectuable();
		leftContentType = left.getContentType();
		leftLineDelimiter = left.getLineDelimiter();
		
		rightExecutable = right.isExectuable();
		rightContentType = right.getContentType();
		rightLineDelimiter = right.getLineDelimiter();
	}
	
	
	// Pick the left side to determine if any changes have been made
	public boolean isShareableChanges() {
		if (shareable == null)
			return false;
		
		// Both being null means no left properties were read, so nothing is reported.
		if (leftContentType == null && leftLineDelimiter == null)
			return false;

		// Determine if the shareable differs from its original properties
		if (!NullUtil.equals(leftLineDelimiter, leftOriginalLineDelimiter) 
				|| !NullUtil.equals(leftContentType, leftOriginalContentType)) {
			return true;
		}
		// Determine if the shareable differs from the right side
		if (!NullUtil.equals(rightContentType, leftContentType) || 
				!NullUtil.equals(rightLineDelimiter, leftLineDelimiter) || 
						rightExecutable != leftExecutable)
			return true;
		
		return isPropertiesDirty();
		
	}
	
	public boolean isPropertiesDirty() {
		// The executable bit is not part of the selection, so only the content type and line
		// delimiter can make it dirty.
		if (NullUtil.equals(selectedContentType,leftContentType) && NullUtil.equals(selectedLineDelimiter,leftLineDelimiter))
			return false;
		return true;
	}
	
	/*
	 * Executable Bit Handling
	 */
	
	public boolean isLeftSameAsAncestorExectuable() {
		// Without an ancestor, ancestorExecutable stays false, so an executable left file gives
		// false here.
		if (leftExecutable == ancestorExecutable)
			return true;
		return false;
	}
	
	/*
	 * Content Type Handling
	 */
	
	public boolean isLeftSameAsAncestorContentType() {
		return NullUtil.equals(leftContentType,ancestorContentType);
	}
	
	/*
	 * Line Delimiter Handling
	 */
	
	public boolean isLeftSameAsAncestorLineDelimiter() {
		return NullUtil.equals(leftLineDelimiter,ancestorLineDelimiter);
	}
	
	/*
	 * Executable bit handling
	 */
	public boolean isLeftSameAsRightExecutable() {
		if (leftExecutable == rightExecutable)
			return true;
		return false;
	}
	
	/*
	 * Content Type
	 */
	
	public boolean isLeftSameAsRightContentType() {
		return NullUtil.equals(leftContentType, rightContentType);
	}
	
	/*
	 * Line Delimiter Handling
	 */
	
	public boolean isLeftSameAsRightLineDelimiter() {
		return NullUtil.equals(leftLineDelimiter,rightLineDelimiter);
	}
	
	
	public boolean isLeftSameAsRight() {
		// All three must match; a difference in any one of them, such as only the executable bit,
		// makes the sides differ.
		if (isLeftSameAsRightContentType() && isLeftSameAsRightLineDelimiter() && isLeftSameAsRightExecutable())
			return true;
		return false;
	}
	
	/*
	 * Executable bit handling
	 */
	public boolean isRightSameAsAncestorExecutable() {
		if (rightExecutable == ancestorExecutable)
			return true;
		return false;
	}
	
	/**
	 * Right Content Type
	 */
	public boolean isRightSameAsAncestorContentType() {
		return NullUtil.equals(rightContentType,ancestorContentType);
	}
	
	/*
	 * Line Delimiter Handling
	 */
	
	public boolean isRightSameAsAncestorLineDelimiter() {
		return NullUtil.equals(rightLineDelimiter,ancestorLineDelimiter);
	}
	
	public IShareable getShareable() {
		return shareable;
	}
	
	public boolean isLeftExecutable() {
		return leftExecutable;
	}

	public boolean isRightExecutable() {
		return rightExecutable;
	}

	public boolean isAncestorExecutable() {
		return ancestorExecutable;
	}

	public String getSelectedContentType() {
		return selectedContentType;
	}

	public FileLineDelimiter getSelectedLineDelimiter() {
		return selectedLineDelimiter;
	}

	public String getLeftContentType() {
		return leftContentType;
	}

	public FileLineDelimiter getLeftLineDelimiter() {
		return leftLineDelimiter;
	}

	public String getRightContentType() {
		return rightContentType;
	}

	public FileLineDelimiter getRightLineDelimiter() {
		return rightLineDelimiter;
	}

	public String getAncestorContentType() {
		return ancestorContentType;
	}

	public FileLineDelimiter getAncestorLineDelimiter() {
		return ancestorLineDelimiter;
	}

	/**
	 * @param selectedContentType the selectedContentType to set
	 */
	public void setSelectedContentType(String selectedContentType) {
		// Any value other than the left content type makes isPropertiesDirty true, and with it
		// isShareableChanges when a shareable is set.
		this.selectedContentType = selectedContentType;
	}

	/**
	 * @param selectedLineDelimiter the selectedLineDelimiter to set
	 */
	public void setSelectedLineDelimiter(FileLineDelimiter selectedLineDelimiter) {
		this.selectedLineDelimiter = selectedLineDelimiter;
	}
	
	public boolean hasAncestor() {
		return hasAncestor;
	}

	public boolean hasRight() {
		return hasRight;
	}
}
