/*
 * Implements an EMF model object that pairs one versionable handle reference with a contained,
 * unsettable list of IIssue objects. The reference records its set state in the
 * VERSIONABLE_ESETFLAG bit of ALL_FLAGS and resolves proxies lazily when read. The issue list is
 * created on first access and owns its elements. The reflective eGet, eSet, eUnset, eIsSet and
 * eInverseRemove calls subtract EOFFSET_CORRECTION from the runtime feature ID, so local 1 means
 * versionable and 2 means issues. Any other ID is handled by the superclass.
 */
package com.ibm.team.filesystem.reviews.common.internal.impl;

import com.ibm.team.filesystem.reviews.common.IIssue;
import com.ibm.team.filesystem.reviews.common.IVersionableIssueGroup;
import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.filesystem.reviews.common.internal.VersionableIssueGroup;
import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.scm.common.IVersionableHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class VersionableIssueGroupImpl extends HelperImpl implements
		VersionableIssueGroup {
	protected int ALL_FLAGS = 0;

	protected IVersionableHandle versionable;

	protected EList issues;

	// Shift between the runtime feature IDs and the local feature numbering
	private static final int EOFFSET_CORRECTION = ReviewsPackage.Literals.VERSIONABLE_ISSUE_GROUP
			.getFeatureID(ReviewsPackage.Literals.VERSIONABLE_ISSUE_GROUP__VERSIONABLE) - 1;

	protected VersionableIssueGroupImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ReviewsPackage.Literals.VERSIONABLE_ISSUE_GROUP;
	}

	@Override
	public IVersionableHandle getVersionable() {
		// When the stored handle is an unresolved proxy, it is resolved and written back to the
		// field, so later reads skip resolution. Listeners get a RESOLVE notification only when
		// resolution produced a different object.
		if (versionable != null && ((EObject) versionable).eIsProxy()) {
			InternalEObject oldVersionable = (InternalEObject) versionable;
			versionable = (IVersionableHandle) eResolveProxy(oldVersionable);
			if (versionable != oldVersionable) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(
							this,
							Notification.RESOLVE,
							1 + EOFFSET_CORRECTION,
							oldVersionable, versionable));
			}
		}
		return versionable;
	}

	/**
	 * Returns the field as stored, which may still be an unresolved proxy.
	 */
	public IVersionableHandle basicGetVersionable() {
		return versionable;
	}

	/**
	 * Bit value 2 in ALL_FLAGS. It records that the reference was explicitly set, even to null,
	 * which the field value alone cannot show.
	 */
	protected static final int VERSIONABLE_ESETFLAG = 1 << 1;

	@Override
	public void setVersionable(IVersionableHandle newVersionable) {
		IVersionableHandle oldVersionable = versionable;
		versionable = newVersionable;
		// The old set state is read before the bit is raised. As a result, the notification's last
		// argument is true only on the first set after an unset state.
		boolean oldVersionableESet = (ALL_FLAGS & VERSIONABLE_ESETFLAG) != 0;
		ALL_FLAGS |= VERSIONABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(
					this,
					Notification.SET,
					1 + EOFFSET_CORRECTION,
					oldVersionable, versionable, !oldVersionableESet));
	}

	@Override
	public void unsetVersionable() {
		IVersionableHandle oldVersionable = versionable;
		// Captured before clearing, so the UNSET notification reports whether the reference had
		// been set.
		boolean oldVersionableESet = (ALL_FLAGS & VERSIONABLE_ESETFLAG) != 0;
		versionable = null;
		ALL_FLAGS &= ~VERSIONABLE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(
					this,
					Notification.UNSET,
					1 + EOFFSET_CORRECTION,
					oldVersionable, null, oldVersionableESet));
	}

	@Override
	public boolean isSetVersionable() {
		if ((ALL_FLAGS & VERSIONABLE_ESETFLAG) != 0)
			return true;
		return false;
	}

	@Override
	public List getIssues() {
		if (issues == null) {
			// Containment list: adding an issue makes this group its container, and the list uses
			// owner feature ID 2 + EOFFSET_CORRECTION.
			issues = new EObjectContainmentEList.Unsettable(IIssue.class, this,
					2 + EOFFSET_CORRECTION);
		}
		return issues;
	}

	@Override
	public void unsetIssues() {
		if (issues != null)
			((InternalEList.Unsettable) issues).unset();
	}

	@Override
	public boolean isSetIssues() {
		if (issues != null && ((InternalEList.Unsettable) issues).isSet())
			return true;
		return false;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd,
			int featureID, NotificationChain msgs) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 2:
			// Reached when a contained issue is detached from the other end. basicRemove drops it
			// from the list without calling back into the issue.
			return ((InternalEList) getIssues()).basicRemove(otherEnd, msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// For example, if versionable's runtime ID were 7, the correction would be 6, so 7 selects
		// case 1 and 8 selects case 2.
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			// With resolve false, the caller gets a possible proxy without loading the referenced
			// object.
			if (resolve)
				return getVersionable();
			return basicGetVersionable();
		case 2:
			return getIssues();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			setVersionable((IVersionableHandle) newValue);
			return;
		case 2:
			// Clearing first makes the new collection replace, rather than extend, the contained
			// issues.
			getIssues().clear();
			getIssues().addAll((Collection) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			unsetVersionable();
			return;
		case 2:
			unsetIssues();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return isSetVersionable();
		case 2:
			return isSetIssues();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IVersionableIssueGroup.class) {
			// IVersionableIssueGroup maps none of these features, so every ID yields -1.
			switch (baseFeatureID) {
			default:
				return -1;
			}
		}
		if (baseClass == VersionableIssueGroup.class) {
			// Both local features keep their numbers in VersionableIssueGroup, so a matched ID
			// maps back to itself.
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 1:
				return 1 + EOFFSET_CORRECTION;
			case 2:
				return 2 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

}
