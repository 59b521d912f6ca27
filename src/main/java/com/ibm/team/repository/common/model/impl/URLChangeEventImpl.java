/*
 * Holds a URL change event's old URL, new URL and derived flag in fields, with one bit per feature
 * in eSetFlags so that "unset" is kept apart from "set to the default". Each setter and unsetter
 * changes the field and its bit, then sends an EMF notification if any listener needs one. The
 * reflective eGet, eSet, eUnset and eIsSet match the feature ID and call the typed accessors,
 * passing other IDs to the superclass. toString reads the same bits.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.repository.common.model.URLChangeEvent;

/**
 * The URLChangeEvent of the repository metamodel, with its features kept in fields.
 */
public class URLChangeEventImpl extends HelperImpl implements URLChangeEvent {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	/**
	 * Each feature's default is what its field starts with and what its unset method puts back.
	 */
	protected static final String OLD_URL_EDEFAULT = null;

	protected String oldURL = OLD_URL_EDEFAULT;

	/**
	 * The bits are 1, 2 and 4; after setOldURL and setDerived, eSetFlags is 1 | 4 = 5, and
	 * isSetNewURL is false.
	 */
	private static final int OLD_URL_ESETFLAG = 1 << 0;

	protected static final String NEW_URL_EDEFAULT = null;

	protected String newURL = NEW_URL_EDEFAULT;

	private static final int NEW_URL_ESETFLAG = 1 << 1;

	protected static final boolean DERIVED_EDEFAULT = false;

	protected boolean derived = DERIVED_EDEFAULT;

	private static final int DERIVED_ESETFLAG = 1 << 2;

	protected URLChangeEventImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.URL_CHANGE_EVENT;
	}

	public String getOldURL() {
		return oldURL;
	}

	public void setOldURL(String newValue) {
		String old = oldURL;
		oldURL = newValue;
		// The bit is read before it is set, so the notification's last argument is true only when
		// this call moves the feature from unset to set.
		boolean oldESet = (eSetFlags & OLD_URL_ESETFLAG) != 0;
		eSetFlags |= OLD_URL_ESETFLAG;
		// Checking first avoids building an ENotificationImpl when no adapter listens.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.URL_CHANGE_EVENT__OLD_URL, old, oldURL, !oldESet));
	}

	public void unsetOldURL() {
		String old = oldURL;
		boolean oldESet = (eSetFlags & OLD_URL_ESETFLAG) != 0;
		// setOldURL(null) and unsetOldURL both leave the field null, but only unset clears the
		// bit; isSetOldURL is what tells them apart.
		oldURL = OLD_URL_EDEFAULT;
		eSetFlags &= ~OLD_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.URL_CHANGE_EVENT__OLD_URL, old, OLD_URL_EDEFAULT, oldESet));
	}

	public boolean isSetOldURL() {
		return (eSetFlags & OLD_URL_ESETFLAG) != 0;
	}

	public String getNewURL() {
		return newURL;
	}

	public void setNewURL(String newValue) {
		String old = newURL;
		newURL = newValue;
		boolean oldESet = (eSetFlags & NEW_URL_ESETFLAG) != 0;
		eSetFlags |= NEW_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.URL_CHANGE_EVENT__NEW_URL, old, newURL, !oldESet));
	}

	public void unsetNewURL() {
		String old = newURL;
		boolean oldESet = (eSetFlags & NEW_URL_ESETFLAG) != 0;
		newURL = NEW_URL_EDEFAULT;
		eSetFlags &= ~NEW_URL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.URL_CHANGE_EVENT__NEW_URL, old, NEW_URL_EDEFAULT, oldESet));
	}

	public boolean isSetNewURL() {
		return (eSetFlags & NEW_URL_ESETFLAG) != 0;
	}

	public boolean isDerived() {
		return derived;
	}

	/**
	 * A call with the current value still sets the bit and sends a notification.
	 */
	public void setDerived(boolean newValue) {
		boolean old = derived;
		derived = newValue;
		boolean oldESet = (eSetFlags & DERIVED_ESETFLAG) != 0;
		eSetFlags |= DERIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.URL_CHANGE_EVENT__DERIVED, old, derived, !oldESet));
	}

	public void unsetDerived() {
		boolean old = derived;
		boolean oldESet = (eSetFlags & DERIVED_ESETFLAG) != 0;
		derived = DERIVED_EDEFAULT;
		eSetFlags &= ~DERIVED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.URL_CHANGE_EVENT__DERIVED, old, DERIVED_EDEFAULT, oldESet));
	}

	public boolean isSetDerived() {
		return (eSetFlags & DERIVED_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// IDs that match none of these cases are features of the superclass and go to super.eGet.
		switch (featureID) {
		case RepositoryPackage.URL_CHANGE_EVENT__OLD_URL:
			return getOldURL();
		case RepositoryPackage.URL_CHANGE_EVENT__NEW_URL:
			return getNewURL();
		case RepositoryPackage.URL_CHANGE_EVENT__DERIVED:
			return isDerived();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.URL_CHANGE_EVENT__OLD_URL:
			setOldURL((String) newValue);
			return;
		case RepositoryPackage.URL_CHANGE_EVENT__NEW_URL:
			setNewURL((String) newValue);
			return;
		case RepositoryPackage.URL_CHANGE_EVENT__DERIVED:
			// The value must be a non-null Boolean; a null value fails on unboxing.
			setDerived(((Boolean) newValue).booleanValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.URL_CHANGE_EVENT__OLD_URL:
			unsetOldURL();
			return;
		case RepositoryPackage.URL_CHANGE_EVENT__NEW_URL:
			unsetNewURL();
			return;
		case RepositoryPackage.URL_CHANGE_EVENT__DERIVED:
			unsetDerived();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.URL_CHANGE_EVENT__OLD_URL:
			return isSetOldURL();
		case RepositoryPackage.URL_CHANGE_EVENT__NEW_URL:
			return isSetNewURL();
		case RepositoryPackage.URL_CHANGE_EVENT__DERIVED:
			return isSetDerived();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy shows only the superclass text, without its feature values.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (oldURL: "); //$NON-NLS-1$
		// The bit, not a null check, picks the text, so a feature set to null prints "null" while
		// an unset one prints "<unset>".
		if ((eSetFlags & OLD_URL_ESETFLAG) != 0) result.append(oldURL); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", newURL: "); //$NON-NLS-1$
		if ((eSetFlags & NEW_URL_ESETFLAG) != 0) result.append(newURL); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", derived: "); //$NON-NLS-1$
		if ((eSetFlags & DERIVED_ESETFLAG) != 0) result.append(derived); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
