/*
 * Stores two UUID features, an id and a state id, each in a field with its own bit in eSetFlags,
 * so whether a feature is set is tracked apart from its value. Setters and unsetters change the
 * field and the bit together and send a SET or UNSET notification when listeners need one. eGet,
 * eSet, eUnset and eIsSet route this class's two feature IDs to them and pass other IDs to
 * HelperImpl, and toString reads the bits.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.ContributorIdentity;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The ContributorIdentity of the repository metamodel, with its features kept in fields.
 */
public class ContributorIdentityImpl extends HelperImpl implements ContributorIdentity {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final UUID ID_EDEFAULT = null;

	protected UUID id = ID_EDEFAULT;

	/**
	 * Bit 0, value 1, marks id and bit 1, value 2, marks stateId, so with both set eSetFlags is 3.
	 */
	private static final int ID_ESETFLAG = 1 << 0;

	protected static final UUID STATE_ID_EDEFAULT = null;

	protected UUID stateId = STATE_ID_EDEFAULT;

	private static final int STATE_ID_ESETFLAG = 1 << 1;

	protected ContributorIdentityImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.CONTRIBUTOR_IDENTITY;
	}

	public UUID getId() {
		return id;
	}

	/**
	 * Null is accepted and still counts as set: after setId(null), isSetId is true while getId
	 * returns null. The notification's last flag is true only on the first change from unset to
	 * set.
	 */
	public void setId(UUID newValue) {
		UUID old = id;
		id = newValue;
		boolean oldESet = (eSetFlags & ID_ESETFLAG) != 0;
		eSetFlags |= ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTRIBUTOR_IDENTITY__ID, old, id, !oldESet));
	}

	/**
	 * The old value is read before the reset so the UNSET notification carries it; its flag is
	 * true only if id was set before.
	 */
	public void unsetId() {
		UUID old = id;
		boolean oldESet = (eSetFlags & ID_ESETFLAG) != 0;
		id = ID_EDEFAULT;
		eSetFlags &= ~ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTRIBUTOR_IDENTITY__ID, old, ID_EDEFAULT, oldESet));
	}

	public boolean isSetId() {
		return (eSetFlags & ID_ESETFLAG) != 0;
	}

	public UUID getStateId() {
		return stateId;
	}

	public void setStateId(UUID newValue) {
		UUID old = stateId;
		stateId = newValue;
		boolean oldESet = (eSetFlags & STATE_ID_ESETFLAG) != 0;
		eSetFlags |= STATE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.CONTRIBUTOR_IDENTITY__STATE_ID, old, stateId, !oldESet));
	}

	public void unsetStateId() {
		UUID old = stateId;
		boolean oldESet = (eSetFlags & STATE_ID_ESETFLAG) != 0;
		stateId = STATE_ID_EDEFAULT;
		eSetFlags &= ~STATE_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.CONTRIBUTOR_IDENTITY__STATE_ID, old, STATE_ID_EDEFAULT, oldESet));
	}

	public boolean isSetStateId() {
		return (eSetFlags & STATE_ID_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_IDENTITY__ID:
			return getId();
		case RepositoryPackage.CONTRIBUTOR_IDENTITY__STATE_ID:
			return getStateId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_IDENTITY__ID:
			// The cast throws ClassCastException for a value that is not a UUID; null passes
			// through and marks the feature set.
			setId((UUID) newValue);
			return;
		case RepositoryPackage.CONTRIBUTOR_IDENTITY__STATE_ID:
			setStateId((UUID) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_IDENTITY__ID:
			unsetId();
			return;
		case RepositoryPackage.CONTRIBUTOR_IDENTITY__STATE_ID:
			unsetStateId();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.CONTRIBUTOR_IDENTITY__ID:
			return isSetId();
		case RepositoryPackage.CONTRIBUTOR_IDENTITY__STATE_ID:
			return isSetStateId();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy prints only the inherited form, leaving its fields out.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (id: "); //$NON-NLS-1$
		// The flag, not the value, chooses the text: after setId(null) with stateId never set,
		// this part reads "(id: null, stateId: <unset>)".
		if ((eSetFlags & ID_ESETFLAG) != 0) result.append(id); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", stateId: "); //$NON-NLS-1$
		if ((eSetFlags & STATE_ID_ESETFLAG) != 0) result.append(stateId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
