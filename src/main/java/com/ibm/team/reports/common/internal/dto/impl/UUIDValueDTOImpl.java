/*
 * Holds one UUID value as an EMF object and tracks whether it has been set in a bit of the
 * inherited ALL_FLAGS mask, separately from the value itself, so an explicitly set null differs
 * from an unset value. The reflective eGet, eSet, eUnset and eIsSet methods route feature ID 0 to
 * the typed accessors and pass other IDs to the superclass.
 */
package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.UUIDValueDTO;
import com.ibm.team.repository.common.UUID;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class UUIDValueDTOImpl extends ValueDTOImpl implements UUIDValueDTO {
	/**
	 * The default value of the '{@link #getValue() <em>Value</em>}' attribute.
	 * 
	 * @see #getValue()
	 */
	protected static final UUID VALUE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getValue() <em>Value</em>}' attribute.
	 * 
	 * @see #getValue()
	 */
	protected UUID value = VALUE_EDEFAULT;

	/**
	 * The flag representing whether the value attribute has been set.
	 * 
	 * @see #unsetValue()
	 * @see #isSetValue()
	 * @see #value
	 */
	protected static final int VALUE_ESETFLAG = 1;

	protected UUIDValueDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.UUID_VALUE_DTO;
	}

	public UUID getValue() {
		return value;
	}

	public void setValue(UUID newValue) {
		UUID oldValue = value;
		value = newValue;
		// The flag is read before it is set, so the notification's last argument is true only on
		// the first set after an unset state.
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		// OR-ing in bit 1 leaves any other bits in ALL_FLAGS untouched.
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldValue, value, !oldValueESet));
	}

	public void unsetValue() {
		UUID oldValue = value;
		// The flag is read before clearing, so the UNSET notification reports a set-state change
		// only if a value had been set.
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
		switch (featureID) {
		// Feature ID 0 is the value attribute.
		case 0:
			return getValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setValue((UUID) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetValue();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetValue();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (value: ");
		// This tests the flag rather than the value, so a value set to null prints "null" rather
		// than "<unset>".
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0)
			result.append(value);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //UUIDValueDTOImpl
