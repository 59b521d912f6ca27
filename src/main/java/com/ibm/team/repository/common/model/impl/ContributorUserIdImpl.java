/*
 * Holds one contributor user id string, on top of the features inherited from HelperImpl, with bit
 * 0 of eSetFlags recording whether it has been set. setUserId and unsetUserId change the field and
 * the bit and notify listeners. The reflective eGet, eSet, eUnset and eIsSet map the feature ID to
 * them and pass any other ID to the superclass.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.ContributorUserId;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The ContributorUserId of the repository metamodel, with its features kept in fields.
 */
public class ContributorUserIdImpl extends HelperImpl implements ContributorUserId {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final String USER_ID_EDEFAULT = null;

	protected String userId = USER_ID_EDEFAULT;

	private static final int USER_ID_ESETFLAG = 1 << 0;

	protected ContributorUserIdImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.CONTRIBUTOR_USER_ID;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String newValue) {
		String old = userId;
		userId = newValue;
		boolean oldESet = (eSetFlags & USER_ID_ESETFLAG) != 0;
		// The id is marked set even when newValue is null, so isSetUserId then returns true while
		// getUserId returns null.
		eSetFlags |= USER_ID_ESETFLAG;
		// Listeners get the old and new value, plus a flag that is true only when this call moved
		// the id from unset to set.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTRIBUTOR_USER_ID__USER_ID, old, userId, !oldESet));
	}

	public void unsetUserId() {
		String old = userId;
		boolean oldESet = (eSetFlags & USER_ID_ESETFLAG) != 0;
		// Resets to null and clears the bit. The notification's set-change flag is true only if
		// the id was set before.
		userId = USER_ID_EDEFAULT;
		eSetFlags &= ~USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTRIBUTOR_USER_ID__USER_ID, old, USER_ID_EDEFAULT, oldESet));
	}

	public boolean isSetUserId() {
		return (eSetFlags & USER_ID_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_USER_ID__USER_ID:
			return getUserId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_USER_ID__USER_ID:
			// The cast accepts a String or null; any other type throws ClassCastException.
			setUserId((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_USER_ID__USER_ID:
			unsetUserId();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_USER_ID__USER_ID:
			return isSetUserId();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (userId: "); //$NON-NLS-1$
		// The text depends on the bit, not the value, so an id set to null prints as "null".
		if ((eSetFlags & USER_ID_ESETFLAG) != 0) result.append(userId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
