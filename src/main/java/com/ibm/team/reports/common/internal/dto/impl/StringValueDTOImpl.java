/*
 * Holds one string value with a separate set state kept in an ALL_FLAGS bit, so a value set to
 * null differs from one never set. setValue and unsetValue fire SET and UNSET notifications when
 * listeners need them. The reflective eGet, eSet, eUnset and eIsSet calls route the value's
 * feature ID to these accessors and every other ID to ValueDTOImpl.
 */
package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.StringValueDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * A text value of a report data row; like the other values, it keeps whether it was set.
 */
public class StringValueDTOImpl extends ValueDTOImpl implements StringValueDTO {

	protected static final String VALUE_EDEFAULT = null;

	protected String value = VALUE_EDEFAULT;

	/**
	 * Bit 0 of ALL_FLAGS, raised by setValue and cleared by unsetValue.
	 */
	protected static final int VALUE_ESETFLAG = 1 << 0;

	protected StringValueDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.STRING_VALUE_DTO;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String newValue) {
		String oldValue = value;
		value = newValue;
		// Read before the bit is raised, so the notification marks a set-state change only on the
		// first set since construction or since the last unset.
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, DtoPackage.STRING_VALUE_DTO__VALUE, oldValue, value, !oldValueESet));
	}

	public void unsetValue() {
		String oldValue = value;
		// The old set state goes into the UNSET notification, so only an unset that clears a
		// raised bit reports a set-state change.
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		value = VALUE_EDEFAULT;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, DtoPackage.STRING_VALUE_DTO__VALUE, oldValue, VALUE_EDEFAULT, oldValueESet));
	}

	public boolean isSetValue() {
		return (ALL_FLAGS & VALUE_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		if (featureID == DtoPackage.STRING_VALUE_DTO__VALUE) return getValue();
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		if (featureID == DtoPackage.STRING_VALUE_DTO__VALUE) {
			setValue((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		if (featureID == DtoPackage.STRING_VALUE_DTO__VALUE) {
			unsetValue();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		if (featureID == DtoPackage.STRING_VALUE_DTO__VALUE) return isSetValue();
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		// Prints <unset> for a value never set, but null for a value explicitly set to null.
		return super.toString() + " (value: " + (isSetValue() ? value : "<unset>") + ')'; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
