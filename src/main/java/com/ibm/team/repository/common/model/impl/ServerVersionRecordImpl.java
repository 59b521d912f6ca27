/*
 * Adds two optional text features, a vertical id and a vertical version, to the simple item state
 * it extends. A bit in eSetFlags records whether each was set, apart from its value. Typed setters
 * and unsetters update the field and the bit and notify attached listeners. The reflective eGet,
 * eSet, eUnset and eIsSet map this class's two feature IDs to those methods and pass every other
 * ID to SimpleItemImpl, which handles the predecessor and forwards anything further up. toString
 * appends both features after the inherited text.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.ServerVersionRecord;

/**
 * The ServerVersionRecord of the repository metamodel, with its features kept in fields.
 */
public class ServerVersionRecordImpl extends SimpleItemImpl implements ServerVersionRecord {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final String VERTICAL_ID_EDEFAULT = null;

	protected String verticalId = VERTICAL_ID_EDEFAULT;

	/**
	 * Bit 0 here does not collide with SimpleItemImpl's own bit 0 for the predecessor, because
	 * each class keeps its own private eSetFlags. A record with both verticals and a predecessor
	 * set holds 3 in this word and 1 in the inherited one.
	 */
	private static final int VERTICAL_ID_ESETFLAG = 1 << 0;

	protected static final String VERTICAL_VERSION_EDEFAULT = null;

	protected String verticalVersion = VERTICAL_VERSION_EDEFAULT;

	private static final int VERTICAL_VERSION_ESETFLAG = 1 << 1;

	protected ServerVersionRecordImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.SERVER_VERSION_RECORD;
	}

	public String getVerticalId() {
		return verticalId;
	}

	public void setVerticalId(String newValue) {
		String old = verticalId;
		verticalId = newValue;
		// The old set state is captured before the bit is raised, so the SET notification's last
		// argument is true only on the first set after construction or after an unset. A null
		// value still counts as set.
		boolean oldESet = (eSetFlags & VERTICAL_ID_ESETFLAG) != 0;
		eSetFlags |= VERTICAL_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.SERVER_VERSION_RECORD__VERTICAL_ID, old, verticalId, !oldESet));
	}

	public void unsetVerticalId() {
		String old = verticalId;
		// The old value and flag are read before anything is cleared, so the UNSET notification
		// can carry both the previous value and whether it had been set.
		boolean oldESet = (eSetFlags & VERTICAL_ID_ESETFLAG) != 0;
		verticalId = VERTICAL_ID_EDEFAULT;
		eSetFlags &= ~VERTICAL_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.SERVER_VERSION_RECORD__VERTICAL_ID, old, VERTICAL_ID_EDEFAULT, oldESet));
	}

	public boolean isSetVerticalId() {
		return (eSetFlags & VERTICAL_ID_ESETFLAG) != 0;
	}

	public String getVerticalVersion() {
		return verticalVersion;
	}

	public void setVerticalVersion(String newValue) {
		String old = verticalVersion;
		verticalVersion = newValue;
		// Same capture-then-raise order as for the vertical id, keeping the notification's
		// set-change flag accurate.
		boolean oldESet = (eSetFlags & VERTICAL_VERSION_ESETFLAG) != 0;
		eSetFlags |= VERTICAL_VERSION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.SERVER_VERSION_RECORD__VERTICAL_VERSION, old, verticalVersion, !oldESet));
	}

	public void unsetVerticalVersion() {
		String old = verticalVersion;
		boolean oldESet = (eSetFlags & VERTICAL_VERSION_ESETFLAG) != 0;
		verticalVersion = VERTICAL_VERSION_EDEFAULT;
		eSetFlags &= ~VERTICAL_VERSION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.SERVER_VERSION_RECORD__VERTICAL_VERSION, old, VERTICAL_VERSION_EDEFAULT, oldESet));
	}

	public boolean isSetVerticalVersion() {
		return (eSetFlags & VERTICAL_VERSION_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Unmatched IDs, such as the inherited predecessor, are resolved by the superclass.
		switch (featureID) {
		case RepositoryPackage.SERVER_VERSION_RECORD__VERTICAL_ID:
			return getVerticalId();
		case RepositoryPackage.SERVER_VERSION_RECORD__VERTICAL_VERSION:
			return getVerticalVersion();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.SERVER_VERSION_RECORD__VERTICAL_ID:
			// The cast throws ClassCastException for a value of another type; null is accepted and
			// marks the feature set.
			setVerticalId((String) newValue);
			return;
		case RepositoryPackage.SERVER_VERSION_RECORD__VERTICAL_VERSION:
			setVerticalVersion((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.SERVER_VERSION_RECORD__VERTICAL_ID:
			unsetVerticalId();
			return;
		case RepositoryPackage.SERVER_VERSION_RECORD__VERTICAL_VERSION:
			unsetVerticalVersion();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.SERVER_VERSION_RECORD__VERTICAL_ID:
			return isSetVerticalId();
		case RepositoryPackage.SERVER_VERSION_RECORD__VERTICAL_VERSION:
			return isSetVerticalVersion();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy skips the feature list and prints only the inherited text.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (verticalId: "); //$NON-NLS-1$
		// A bit test rather than a null test: an explicit null prints "null", an unset feature
		// prints "<unset>".
		if ((eSetFlags & VERTICAL_ID_ESETFLAG) != 0) result.append(verticalId); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", verticalVersion: "); //$NON-NLS-1$
		if ((eSetFlags & VERTICAL_VERSION_ESETFLAG) != 0) result.append(verticalVersion); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
