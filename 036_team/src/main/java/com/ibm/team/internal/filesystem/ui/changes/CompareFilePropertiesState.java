/*
 * Records the executable flag, content type and line delimiter of the two or three sides of a file
 * comparison: left, right and an optional common ancestor. It also keeps a selected content type
 * and delimiter for the left side that the user can change. The constructors copy each side's
 * values once, and the comparison methods answer per property whether two sides agree, using
 * NullUtil.equals for the object-valued ones. The shareable itself is kept and read again later,
 * so isPropertiesDirty and isShareableChanges see its current values rather than the copies.
 */
package com.ibm.team.internal.filesystem.ui.changes;

import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.changemodel.FileState;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.LineDelimiter;
import com.ibm.team.repository.rcp.common.NullUtil;

@SuppressWarnings("deprecation")
public class CompareFilePropertiesState {

	/**
	 * The live left-side item; it is null after the no-arg and two-FileState constructors and may
	 * be null after the three-argument one, and the pane then disables editing.
	 */
	private IShareable shareable;

	/**
	 * The pending left-side choice, seeded from the shareable's values at construction and changed
	 * only through the setters; isPropertiesDirty compares it with the shareable's current values.
	 */
	private String selectedContentType;
	private LineDelimiter selectedLineDelimiter;

	/**
	 * A snapshot of the left side taken at construction; later changes to the shareable do not
	 * update these.
	 */
	private String leftContentType;
	private LineDelimiter leftLineDelimiter;
	private boolean leftExecutable;

	/**
	 * Starts true and is cleared only by the three-argument constructor when right is null, so the
	 * other constructors always report a right side.
	 */
	private boolean hasRight = true;
	private String rightContentType;
	private LineDelimiter rightLineDelimiter;
	private boolean rightExecutable;

	/**
	 * Set only by the three-argument constructor with a non-null ancestor; otherwise the ancestor
	 * fields keep their defaults (null and false), and the ancestor comparisons run against those
	 * defaults.
	 */
	private boolean hasAncestor = false;
	private String ancestorContentType;
	private LineDelimiter ancestorLineDelimiter;
	private boolean ancestorExecutable;

	public CompareFilePropertiesState() {
	}

	/**
	 * When shareable is null the left and selected fields stay null and false; right values come
	 * from the item's content object, while the executable flag comes from the item itself.
	 */
	public CompareFilePropertiesState(IShareable shareable, IFileItem right, IFileItem ancestor) {

		this.shareable = shareable;
		if (shareable != null) {
			this.leftExecutable = shareable.isExecutable();
			this.leftContentType = shareable.getContentType();
			this.leftLineDelimiter = shareable.getLineDelimiter();

			this.selectedContentType = leftContentType;
			this.selectedLineDelimiter = leftLineDelimiter;
		}

		if (right != null) {
			IContent rightContent = right.getContent();
			this.rightExecutable = right.isExecutable();
			this.rightContentType = rightContent.getContentType();
			this.rightLineDelimiter = rightContent.getLineDelimiter();
		} else {
			this.hasRight = false;
		}

		if (ancestor != null) {
			hasAncestor = true;
			IContent ancestorContent = ancestor.getContent();
			this.ancestorExecutable = ancestor.isExecutable();
			this.ancestorContentType = ancestorContent.getContentType();
			this.ancestorLineDelimiter = ancestorContent.getLineDelimiter();
		}
	}

	/**
	 * Both arguments are read directly, so both must be non-null; there is no ancestor, and
	 * hasRight stays true.
	 */
	public CompareFilePropertiesState(IShareable shareable, FileState right) {

		this.shareable = shareable;
		this.leftExecutable = shareable.isExecutable();
		this.leftContentType = shareable.getContentType();
		this.leftLineDelimiter = shareable.getLineDelimiter();

		this.selectedContentType = leftContentType;
		this.selectedLineDelimiter = leftLineDelimiter;

		this.rightExecutable = right.isExectuable();
		this.rightContentType = right.getContentType();
		this.rightLineDelimiter = right.getLineDelimiter();
	}

	/**
	 * No shareable is kept here, so getShareable and the selected values stay null and the pane
	 * shows the left column read-only.
	 */
	public CompareFilePropertiesState(FileState left, FileState right) {

		this.leftExecutable = left.isExectuable();
		this.leftContentType = left.getContentType();
		this.leftLineDelimiter = left.getLineDelimiter();

		this.rightExecutable = right.isExectuable();
		this.rightContentType = right.getContentType();
		this.rightLineDelimiter = right.getLineDelimiter();
	}

	/**
	 * The checks run in a fixed order and the first match wins. No shareable, or one with neither
	 * a content type nor a delimiter, means false. A current value that differs from the original
	 * means true. A value that differs from the right snapshot, including the executable flag,
	 * also means true. Otherwise the result is the selection test. Example: current and original
	 * content types are both "text/plain" and the right is "text/xml", so the third check returns
	 * true.
	 */
	public boolean isShareableChanges() {
		if (shareable == null) {
			return false;
		}
		if (shareable.getContentType() == null && shareable.getLineDelimiter() == null) {
			return false;
		}

		// If the shareable's properties differ from the original, then we have changes
		if (!NullUtil.equals(shareable.getLineDelimiter(), shareable.getOriginalLineDelimiter())
				|| !NullUtil.equals(shareable.getContentType(), shareable.getOriginalContentType())) {
			return true;
		}

		// If the shareable doesn't match what is on the right, we have changes
		if (!NullUtil.equals(rightContentType, shareable.getContentType())
				|| !NullUtil.equals(rightLineDelimiter, shareable.getLineDelimiter())
				|| rightExecutable != shareable.isExecutable()) {
			return true;
		}

		// Otherwise, if properties dirty - we have changes
		return isPropertiesDirty();
	}

	/**
	 * Reads the shareable without a null check, so it needs a non-null shareable; only content
	 * type and delimiter count, since no executable value is ever selected.
	 */
	public boolean isPropertiesDirty() {
		if (NullUtil.equals(selectedContentType, shareable.getContentType())
				&& NullUtil.equals(selectedLineDelimiter, shareable.getLineDelimiter())) {
			return false;
		}
		return true;
	}

	/**
	 * Without an ancestor this compares against false, so a non-executable left side counts as the
	 * same.
	 */
	public boolean isLeftSameAsAncestorExectuable() {
		if (leftExecutable == ancestorExecutable) {
			return true;
		}
		return false;
	}

	public boolean isLeftSameAsAncestorContentType() {
		return NullUtil.equals(leftContentType, ancestorContentType);
	}

	public boolean isLeftSameAsAncestorLineDelimiter() {
		return NullUtil.equals(leftLineDelimiter, ancestorLineDelimiter);
	}

	public boolean isLeftSameAsRightExecutable() {
		if (leftExecutable == rightExecutable) {
			return true;
		}
		return false;
	}

	public boolean isLeftSameAsRightContentType() {
		return NullUtil.equals(leftContentType, rightContentType);
	}

	public boolean isLeftSameAsRightLineDelimiter() {
		return NullUtil.equals(leftLineDelimiter, rightLineDelimiter);
	}

	/**
	 * True only when all three properties agree.
	 */
	public boolean isLeftSameAsRight() {
		if (isLeftSameAsRightContentType() && isLeftSameAsRightLineDelimiter() && isLeftSameAsRightExecutable()) {
			return true;
		}
		return false;
	}

	public boolean isRightSameAsAncestorExecutable() {
		if (rightExecutable == ancestorExecutable) {
			return true;
		}
		return false;
	}

	public boolean isRightSameAsAncestorContentType() {
		return NullUtil.equals(rightContentType, ancestorContentType);
	}

	public boolean isRightSameAsAncestorLineDelimiter() {
		return NullUtil.equals(rightLineDelimiter, ancestorLineDelimiter);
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

	public LineDelimiter getSelectedLineDelimiter() {
		return selectedLineDelimiter;
	}

	public String getLeftContentType() {
		return leftContentType;
	}

	public LineDelimiter getLeftLineDelimiter() {
		return leftLineDelimiter;
	}

	public String getRightContentType() {
		return rightContentType;
	}

	public LineDelimiter getRightLineDelimiter() {
		return rightLineDelimiter;
	}

	public String getAncestorContentType() {
		return ancestorContentType;
	}

	public LineDelimiter getAncestorLineDelimiter() {
		return ancestorLineDelimiter;
	}

	/**
	 * Receives the content-type combo text as chosen in the pane.
	 */
	public void setSelectedContentType(String selectedMime) {
		this.selectedContentType = selectedMime;
	}

	public void setSelectedLineDelimiter(LineDelimiter selectedLineDelimiter) {
		this.selectedLineDelimiter = selectedLineDelimiter;
	}

	public boolean hasAncestor() {
		return hasAncestor;
	}

	public boolean hasRight() {
		return hasRight;
	}
}
