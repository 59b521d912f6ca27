/*
 * Holds an added issue as a model object: a file index, an issue index and a reference to an
 * IIssue, each with a bit in one mask that records whether it was explicitly set. Setters and
 * unsetters change the value and the bit together and notify listeners only when
 * eNotificationRequired reports any. The reflective methods map feature numbers 0 to 2 onto the
 * same accessors, so typed and reflective access share one state.
 */
package com.ibm.team.filesystem.reviews.common.internal.dto.impl;

import com.ibm.team.filesystem.reviews.common.IIssue;
import com.ibm.team.filesystem.reviews.common.internal.dto.AddedIssue;
import com.ibm.team.filesystem.reviews.common.internal.dto.DtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class AddedIssueImpl extends EObjectImpl implements AddedIssue {

	/**
	 * Bits 1, 2 and 4 mark fileIndex, issueIndex and issue as set; after setIssueIndex(3) and then
	 * unsetIssueIndex(), the mask is back to 0 and issueIndex is 0.
	 */
	protected int ALL_FLAGS = 0;
	protected static final int FILE_INDEX_EDEFAULT = 0;
	protected int fileIndex = FILE_INDEX_EDEFAULT;
	protected static final int FILE_INDEX_ESETFLAG = 1 << 0;
	protected static final int ISSUE_INDEX_EDEFAULT = 0;
	protected int issueIndex = ISSUE_INDEX_EDEFAULT;
	protected static final int ISSUE_INDEX_ESETFLAG = 1 << 1;
	protected IIssue issue;
	protected static final int ISSUE_ESETFLAG = 1 << 2;

	protected AddedIssueImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.ADDED_ISSUE;
	}

	public int getFileIndex() {
		return fileIndex;
	}

	public void setFileIndex(int newFileIndex) {
		int oldFileIndex = fileIndex;
		fileIndex = newFileIndex;
		boolean oldFileIndexESet = (ALL_FLAGS & FILE_INDEX_ESETFLAG) != 0;
		ALL_FLAGS |= FILE_INDEX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldFileIndex, fileIndex, !oldFileIndexESet));
	}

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

	/**
	 * The set bit is independent of the value, so setIssueIndex(0) makes isSetIssueIndex true
	 * although issueIndex still equals its default.
	 */
	public void setIssueIndex(int newIssueIndex) {
		int oldIssueIndex = issueIndex;
		issueIndex = newIssueIndex;
		boolean oldIssueIndexESet = (ALL_FLAGS & ISSUE_INDEX_ESETFLAG) != 0;
		ALL_FLAGS |= ISSUE_INDEX_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldIssueIndex, issueIndex, !oldIssueIndexESet));
	}

	/**
	 * The notice carries the old value, the default 0 and whether the index was set before, so
	 * listeners can tell a real unset from a repeated one.
	 */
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
	 * Resolves a proxy issue in place on first access; the RESOLVE notice goes out only if the
	 * resolved object differs from the proxy.
	 */
	public IIssue getIssue() {
		if (issue != null && ((EObject)issue).eIsProxy()) {
			InternalEObject oldIssue = (InternalEObject)issue;
			issue = (IIssue)eResolveProxy(oldIssue);
			if (issue != oldIssue) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2, oldIssue, issue));
			}
		}
		return issue;
	}

	public IIssue basicGetIssue() {
		return issue;
	}

	public void setIssue(IIssue newIssue) {
		IIssue oldIssue = issue;
		issue = newIssue;
		boolean oldIssueESet = (ALL_FLAGS & ISSUE_ESETFLAG) != 0;
		ALL_FLAGS |= ISSUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldIssue, issue, !oldIssueESet));
	}

	/**
	 * Resets the reference to null and clears bit 4, so isSetIssue and getIssue reflect the unset
	 * state together.
	 */
	public void unsetIssue() {
		IIssue oldIssue = issue;
		boolean oldIssueESet = (ALL_FLAGS & ISSUE_ESETFLAG) != 0;
		issue = null;
		ALL_FLAGS &= ~ISSUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldIssue, null, oldIssueESet));
	}

	public boolean isSetIssue() {
		if ((ALL_FLAGS & ISSUE_ESETFLAG) != 0) return true;
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// The two indexes come back boxed; for feature 2, resolve false yields the stored
		// reference through basicGetIssue, which may still be an unresolved proxy.
		switch (featureID) {
			case 0:
				return new Integer(getFileIndex());
			case 1:
				return new Integer(getIssueIndex());
			case 2:
				if (resolve) return getIssue();
				return basicGetIssue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// Casts newValue to Integer or IIssue according to the feature; an unknown feature number
		// goes to the superclass.
		switch (featureID) {
			case 0:
				setFileIndex(((Integer)newValue).intValue());
				return;
			case 1:
				setIssueIndex(((Integer)newValue).intValue());
				return;
			case 2:
				setIssue((IIssue)newValue);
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
				unsetIssue();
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
				return isSetIssue();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy shows only the superclass text; otherwise both indexes are listed, with <unset>
		// when the bit is clear, and the issue reference is left out.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (fileIndex: ");
		if ((ALL_FLAGS & FILE_INDEX_ESETFLAG) != 0) result.append(fileIndex); else result.append("<unset>");
		result.append(", issueIndex: ");
		if ((ALL_FLAGS & ISSUE_INDEX_ESETFLAG) != 0) result.append(issueIndex); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //AddedIssueImpl
