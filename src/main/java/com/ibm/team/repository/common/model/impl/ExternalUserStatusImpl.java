/*
 * Holds a validity flag and a message for an external user's status, as an EMF object. Each
 * feature records whether it was set in its own bit of eSetFlags, kept apart from its value, and
 * each set or unset notifies attached listeners. The id-based eGet, eSet, eUnset and eIsSet
 * methods dispatch to the typed accessors.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.ExternalUserStatus;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The ExternalUserStatus of the repository metamodel, with its features kept in fields.
 */
public class ExternalUserStatusImpl extends VirtualImpl implements ExternalUserStatus {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final boolean VALID_EDEFAULT = false;

	/**
	 * Defaults to false, so a status whose validity was never assigned reads as not valid.
	 */
	protected boolean valid = VALID_EDEFAULT;

	/**
	 * Bit value 1 in eSetFlags.
	 */
	private static final int VALID_ESETFLAG = 1 << 0;

	protected static final String MESSAGE_EDEFAULT = null;

	/**
	 * Starts at the null default; a message explicitly set to null still counts as set.
	 */
	protected String message = MESSAGE_EDEFAULT;

	/**
	 * Bit value 2 in eSetFlags; independent of the validity bit.
	 */
	private static final int MESSAGE_ESETFLAG = 1 << 1;

	protected ExternalUserStatusImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.EXTERNAL_USER_STATUS;
	}

	public boolean isValid() {
		return valid;
	}

	/**
	 * Marks validity as set even when the value is unchanged. The notification's last argument is
	 * true only when it was unset before, so listeners see the set-state change.
	 */
	public void setValid(boolean newValue) {
		boolean old = valid;
		valid = newValue;
		boolean oldESet = (eSetFlags & VALID_ESETFLAG) != 0;
		eSetFlags |= VALID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.EXTERNAL_USER_STATUS__VALID, old, valid, !oldESet));
	}

	public void unsetValid() {
		boolean old = valid;
		boolean oldESet = (eSetFlags & VALID_ESETFLAG) != 0;
		valid = VALID_EDEFAULT;
		eSetFlags &= ~VALID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.EXTERNAL_USER_STATUS__VALID, old, VALID_EDEFAULT, oldESet));
	}

	public boolean isSetValid() {
		return (eSetFlags & VALID_ESETFLAG) != 0;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String newValue) {
		String old = message;
		message = newValue;
		boolean oldESet = (eSetFlags & MESSAGE_ESETFLAG) != 0;
		eSetFlags |= MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.EXTERNAL_USER_STATUS__MESSAGE, old, message, !oldESet));
	}

	/**
	 * Restores the null default and clears the bit; the UNSET notification reports a set-state
	 * change only if the message had been set.
	 */
	public void unsetMessage() {
		String old = message;
		boolean oldESet = (eSetFlags & MESSAGE_ESETFLAG) != 0;
		message = MESSAGE_EDEFAULT;
		eSetFlags &= ~MESSAGE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.EXTERNAL_USER_STATUS__MESSAGE, old, MESSAGE_EDEFAULT, oldESet));
	}

	public boolean isSetMessage() {
		return (eSetFlags & MESSAGE_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_USER_STATUS__VALID:
			return isValid();
		case RepositoryPackage.EXTERNAL_USER_STATUS__MESSAGE:
			return getMessage();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_USER_STATUS__VALID:
			// Expects a Boolean box; the unboxed value goes through setValid so the flag and
			// notification rules hold.
			setValid(((Boolean) newValue).booleanValue());
			return;
		case RepositoryPackage.EXTERNAL_USER_STATUS__MESSAGE:
			setMessage((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_USER_STATUS__VALID:
			unsetValid();
			return;
		case RepositoryPackage.EXTERNAL_USER_STATUS__MESSAGE:
			unsetMessage();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.EXTERNAL_USER_STATUS__VALID:
			return isSetValid();
		case RepositoryPackage.EXTERNAL_USER_STATUS__MESSAGE:
			return isSetMessage();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy gets only the inherited text. Otherwise each field is shown or replaced by
		// "<unset>": valid set to true with no message gives "(valid: true, message: <unset>)".
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (valid: "); //$NON-NLS-1$
		if ((eSetFlags & VALID_ESETFLAG) != 0) result.append(valid); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", message: "); //$NON-NLS-1$
		if ((eSetFlags & MESSAGE_ESETFLAG) != 0) result.append(message); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
