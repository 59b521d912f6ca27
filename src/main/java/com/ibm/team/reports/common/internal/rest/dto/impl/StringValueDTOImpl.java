/*
 * Holds a single string value with an explicit set state, so a value set to null differs from one
 * never set. The state lives in bit 0 of the inherited ALL_FLAGS; setValue and unsetValue update
 * the value and that bit together and send EMF notifications, and the reflective calls route
 * feature ID 0 to them.
 */
package com.ibm.team.reports.common.internal.rest.dto.impl;

import com.ibm.team.reports.common.internal.rest.dto.RestPackage;
import com.ibm.team.reports.common.internal.rest.dto.StringValueDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class StringValueDTOImpl extends ValueDTOImpl implements StringValueDTO {

	protected static final String VALUE_EDEFAULT = null;

	protected String value = VALUE_EDEFAULT;

	protected static final int VALUE_ESETFLAG = 1 << 0;

	protected StringValueDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RestPackage.Literals.STRING_VALUE_DTO;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String newValue) {
		String oldValue = value;
		value = newValue;
		// Read before the bit is raised, so the notification's last argument is true only on the
		// first set; setting twice reports a set-state change once.
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldValue, value, !oldValueESet));
	}

	public void unsetValue() {
		String oldValue = value;
		// Read before clearing, so the UNSET notification reports a set-state change only when a
		// value had been set.
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		value = VALUE_EDEFAULT;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldValue, VALUE_EDEFAULT, oldValueESet));
	}

	public boolean isSetValue() {
		return (ALL_FLAGS & VALUE_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		if (featureID == 0) return getValue();
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		if (featureID == 0) {
			setValue((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		if (featureID == 0) {
			unsetValue();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		if (featureID == 0) return isSetValue();
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		// Uses the set bit, not a null check: after setValue(null) this prints "(value: null)",
		// before any set it prints "(value: <unset>)".
		return super.toString() + " (value: " + (isSetValue() ? value : "<unset>") + ')'; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
