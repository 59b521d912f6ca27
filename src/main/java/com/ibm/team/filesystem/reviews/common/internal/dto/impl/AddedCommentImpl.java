/*
 * Holds an added comment as a model object: two integer indexes and a reference to an IssueEvent,
 * each tracked as set or unset through one bit mask. Every setter stores the value and marks its
 * bit, and every unset restores the default and clears the bit; each sends a SET or UNSET notice
 * when listeners are attached. The reflective eGet, eSet, eUnset and eIsSet route feature numbers
 * 0, 1 and 2 to these accessors and hand any other number to the superclass.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto.impl;

import com.ibm.team.filesystem.reviews.common.internal.IssueEvent;
import com.ibm.team.filesystem.reviews.common.internal.dto.AddedComment;
import com.ibm.team.filesystem.reviews.common.internal.dto.DtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class AddedCommentImpl extends EObjectImpl implements AddedComment {

	/**
	 * Bit mask of explicitly set features: 1 for fileIndex, 2 for issueIndex, 4 for comment. After
	 * setFileIndex(0) and setComment(c) it holds 5, so a fileIndex of 0 counts as set even though
	 * it equals the default.
	 */
	protected int ALL_FLAGS = 0;
	protected static final int FILE_INDEX_EDEFAULT = 0;
	protected int fileIndex = FILE_INDEX_EDEFAULT;
	protected static final int FILE_INDEX_ESETFLAG = 1 << 0;
	protected static final int ISSUE_INDEX_EDEFAULT = 0;
	protected int issueIndex = ISSUE_INDEX_EDEFAULT;
	protected static final int ISSUE_INDEX_ESETFLAG = 1 << 1;
	protected IssueEvent comment;
	protected static final int COMMENT_ESETFLAG = 1 << 2;

	protected AddedCommentImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.ADDED_COMMENT;
	}

	public int getFileIndex() {
		return fileIndex;
	}

	/**
	 * The old set-state is read before the bit is raised, so the notice's last argument is true
	 * only on the first set; a later set to any value passes false.
	 */
	public void setFileIndex(int newFileIndex) {
		int oldFileIndex = fileIndex;
		fileIndex = newFileIndex;
		boolean oldFileIndexESet = (ALL_FLAGS & FILE_INDEX_ESETFLAG) != 0;
		ALL_FLAGS |= FILE_INDEX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldFileIndex, fileIndex, !oldFileIndexESet));
	}

	/**
	 * The UNSET notice reports a change only when the index had been set; the value returns to 0
	 * either way.
	 */
	public void unsetFileIndex() {
		int oldFileIndex = fileIndex;
		boolean oldFileIndexESet = (ALL_FLAGS & FILE_INDEX_ESETFLAG) != 0;
		fileIndex = FILE_INDEX_EDEFAULT;
		ALL_FLAGS &= ~FILE_INDEX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldFileIndex, FILE_INDEX_EDEFAULT, oldFileIndexESet));
	}

	public boolean isSetFileIndex() {
		if ((ALL_FLAGS & FILE_INDEX_ESETFLAG) != 0) return true;
		return false;
	}

	public int getIssueIndex() {
		return issueIndex;
	}

	public void setIssueIndex(int newIssueIndex) {
		int oldIssueIndex = issueIndex;
		issueIndex = newIssueIndex;
		boolean oldIssueIndexESet = (ALL_FLAGS & ISSUE_INDEX_ESETFLAG) != 0;
		ALL_FLAGS |= ISSUE_INDEX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldIssueIndex, issueIndex, !oldIssueIndexESet));
	}

	public void unsetIssueIndex() {
		int oldIssueIndex = issueIndex;
		boolean oldIssueIndexESet = (ALL_FLAGS & ISSUE_INDEX_ESETFLAG) != 0;
		issueIndex = ISSUE_INDEX_EDEFAULT;
		ALL_FLAGS &= ~ISSUE_INDEX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldIssueIndex, ISSUE_INDEX_EDEFAULT, oldIssueIndexESet));
	}

	public boolean isSetIssueIndex() {
		if ((ALL_FLAGS & ISSUE_INDEX_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * If the stored reference is an unresolved proxy, it is resolved and the result is kept in the
	 * field, so later calls skip resolution; a RESOLVE notice goes out only when resolution yields
	 * a different object.
	 */
	public IssueEvent getComment() {
		if (comment != null && ((EObject)comment).eIsProxy()) {
			InternalEObject oldComment = (InternalEObject)comment;
			comment = (IssueEvent)eResolveProxy(oldComment);
			if (comment != oldComment) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2, oldComment, comment));
			}
		}
		return comment;
	}

	/**
	 * Returns the stored reference as is, without proxy resolution; eGet uses it when resolve is
	 * false.
	 */
	public IssueEvent basicGetComment() {
		return comment;
	}

	/**
	 * A null argument still marks the comment as set, so isSetComment then returns true while
	 * getComment returns null.
	 */
	public void setComment(IssueEvent newComment) {
		IssueEvent oldComment = comment;
		comment = newComment;
		boolean oldCommentESet = (ALL_FLAGS & COMMENT_ESETFLAG) != 0;
		ALL_FLAGS |= COMMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldComment, comment, !oldCommentESet));
	}

	public void unsetComment() {
		IssueEvent oldComment = comment;
		boolean oldCommentESet = (ALL_FLAGS & COMMENT_ESETFLAG) != 0;
		comment = null;
		ALL_FLAGS &= ~COMMENT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldComment, null, oldCommentESet));
	}

	public boolean isSetComment() {
		if ((ALL_FLAGS & COMMENT_ESETFLAG) != 0) return true;
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// The integer features are boxed; for the comment, resolve chooses between getComment,
		// which may resolve a proxy, and basicGetComment.
		switch (featureID) {
			case 0:
				return new Integer(getFileIndex());
			case 1:
				return new Integer(getIssueIndex());
			case 2:
				if (resolve) return getComment();
				return basicGetComment();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// newValue must be an Integer for features 0 and 1 and an IssueEvent or null for feature
		// 2; any other type fails the cast.
		switch (featureID) {
			case 0:
				setFileIndex(((Integer)newValue).intValue());
				return;
			case 1:
				setIssueIndex(((Integer)newValue).intValue());
				return;
			case 2:
				setComment((IssueEvent)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetFileIndex();
				return;
			case 1:
				unsetIssueIndex();
				return;
			case 2:
				unsetComment();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetFileIndex();
			case 1:
				return isSetIssueIndex();
			case 2:
				return isSetComment();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass text. Otherwise unset indexes show as <unset>, so an
		// explicit 0 and a default 0 read differently; the comment reference is not printed.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (fileIndex: ");
		if ((ALL_FLAGS & FILE_INDEX_ESETFLAG) != 0) result.append(fileIndex); else result.append("<unset>");
		result.append(", issueIndex: ");
		if ((ALL_FLAGS & ISSUE_INDEX_ESETFLAG) != 0) result.append(issueIndex); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //AddedCommentImpl
