/*
 * Holds a committer's name, email and contributor reference as an EMF helper, and remembers for
 * each of the three features whether it was explicitly set. Setters store the value, raise the
 * feature's bit in ALL_FLAGS and send a SET notification when eNotificationRequired says one is
 * needed. Unset methods restore the default and clear the bit. The reflective eGet, eSet, eUnset
 * and eIsSet methods shift the incoming ID by EOFFSET_CORRECTION onto the local numbers 1 to 3 and
 * call the typed accessors, passing any other ID to HelperImpl.
 */
package com.ibm.team.git.common.internal.model.impl;

import com.ibm.team.git.common.internal.model.CommitterInfo;
import com.ibm.team.git.common.internal.model.GitPackage;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class CommitterInfoImpl extends HelperImpl implements CommitterInfo {
	
	/**
	 * Set-state bits: name, email and contributor use bits 1, 2 and 3, so a new instance reports
	 * all three as unset.
	 */
	protected int ALL_FLAGS = 0;

	
	protected static final String NAME_EDEFAULT = ""; //$NON-NLS-1$

	
	/**
	 * Reads as the empty default until set, so only isSetName can tell an unset name from one set
	 * to the empty string.
	 */
	protected String name = NAME_EDEFAULT;
	
	protected static final int NAME_ESETFLAG = 1 << 1;

	
	protected static final String EMAIL_EDEFAULT = ""; //$NON-NLS-1$

	
	protected String email = EMAIL_EDEFAULT;

	
	protected static final int EMAIL_ESETFLAG = 1 << 2;

	
	protected IContributorHandle contributor;

	
	protected static final int CONTRIBUTOR_ESETFLAG = 1 << 3;

	// Maps the local feature numbers (name = 1) onto the package's feature IDs
	private static final int EOFFSET_CORRECTION = GitPackage.Literals.COMMITTER_INFO.getFeatureID(GitPackage.Literals.COMMITTER_INFO__NAME) - 1;

	
	protected CommitterInfoImpl() {
		super();
	}

	
	@Override
	protected EClass eStaticClass() {
		return GitPackage.Literals.COMMITTER_INFO;
	}

	
	public String getName() {
		return name;
	}

	
	/**
	 * The old bit is read before it is raised, so the notification reports a set-state change only
	 * on the first set after creation or after unsetName. Null is stored as given and still counts
	 * as set.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	
	/**
	 * Listeners receive the prior set bit, so unsetting an already unset name reports no set-state
	 * change.
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	
	public String getEmail() {
		return email;
	}

	
	public void setEmail(String newEmail) {
		String oldEmail = email;
		email = newEmail;
		boolean oldEmailESet = (ALL_FLAGS & EMAIL_ESETFLAG) != 0;
		ALL_FLAGS |= EMAIL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldEmail, email, !oldEmailESet));
	}

	
	public void unsetEmail() {
		String oldEmail = email;
		boolean oldEmailESet = (ALL_FLAGS & EMAIL_ESETFLAG) != 0;
		email = EMAIL_EDEFAULT;
		ALL_FLAGS &= ~EMAIL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldEmail, EMAIL_EDEFAULT, oldEmailESet));
	}

	
	public boolean isSetEmail() {
		return (ALL_FLAGS & EMAIL_ESETFLAG) != 0;
	}

	
	public IContributorHandle getContributor() {
		// A proxy is resolved and written back to the field, so later calls skip resolution.
		// RESOLVE is sent only when a different object came back, and null is returned unchanged.
		if (contributor != null && ((EObject)contributor).eIsProxy()) {
			InternalEObject oldContributor = (InternalEObject)contributor;
			contributor = (IContributorHandle)eResolveProxy(oldContributor);
			if (contributor != oldContributor) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 3 + EOFFSET_CORRECTION, oldContributor, contributor));
			}
		}
		return contributor;
	}

	
	/**
	 * Returns the stored reference without resolving it; eGet uses this when its resolve argument
	 * is false.
	 */
	public IContributorHandle basicGetContributor() {
		return contributor;
	}

	
	public void setContributor(IContributorHandle newContributor) {
		IContributorHandle oldContributor = contributor;
		contributor = newContributor;
		boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
		ALL_FLAGS |= CONTRIBUTOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldContributor, contributor, !oldContributorESet));
	}

	
	public void unsetContributor() {
		IContributorHandle oldContributor = contributor;
		boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
		// The contributor has no default constant and returns to null, unlike name and email.
		contributor = null;
		ALL_FLAGS &= ~CONTRIBUTOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldContributor, null, oldContributorESet));
	}

	
	public boolean isSetContributor() {
		return (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
	}

	
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// If the package gives name the ID 5, the correction is 4, so IDs 5, 6 and 7 select name,
		// email and contributor. ID 8 becomes local 4, matches no case and falls to HelperImpl.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getName();
			case 2:
				return getEmail();
			case 3:
				if (resolve) return getContributor();
				return basicGetContributor();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	
	@Override
	public void eSet(int featureID, Object newValue) {
		// A value of the wrong type throws ClassCastException from the cast before any field or
		// bit changes.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setName((String)newValue);
				return;
			case 2:
				setEmail((String)newValue);
				return;
			case 3:
				setContributor((IContributorHandle)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	
	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetName();
				return;
			case 2:
				unsetEmail();
				return;
			case 3:
				unsetContributor();
				return;
		}
		super.eUnset(featureID);
	}

	
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetName();
			case 2:
				return isSetEmail();
			case 3:
				return isSetContributor();
		}
		return super.eIsSet(featureID);
	}

	
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		// IDs asked for in terms of CommitterInfo map onto themselves within the three features
		// and to -1 otherwise; any other base class goes to HelperImpl.
		if (baseClass == CommitterInfo.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	
	@Override
	public String toString() {
		// A proxy prints only the superclass form. Otherwise name and email print as <unset> while
		// their bit is clear, and the contributor is not printed.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", email: ");
		if ((ALL_FLAGS & EMAIL_ESETFLAG) != 0) result.append(email); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
