/*
 * Holds a single repository UUID value with a separate set state. Both setValue and unsetValue
 * change the value and bit 0 of the ALL_FLAGS field inherited from ValueDTOImpl together and then
 * notify listeners; the reflective calls route feature ID 0 to these accessors and pass other IDs
 * to the superclass.
 */
package com.ibm.team.reports.common.internal.rest.dto.impl;

import com.ibm.team.reports.common.internal.rest.dto.RestPackage;
import com.ibm.team.reports.common.internal.rest.dto.UUIDValueDTO;
import com.ibm.team.repository.common.UUID;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class UUIDValueDTOImpl extends ValueDTOImpl implements UUIDValueDTO {
	protected static final UUID VALUE_EDEFAULT = null;

	protected UUID value = VALUE_EDEFAULT;

	/**
	 * Same bit position as in the other value subclasses, since each keeps one value in the shared
	 * ALL_FLAGS.
	 */
	protected static final int VALUE_ESETFLAG = 1;

	protected UUIDValueDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RestPackage.Literals.UUID_VALUE_DTO;
	}

	public UUID getValue() {
		return value;
	}

	public void setValue(UUID newValue) {
		UUID oldValue = value;
		value = newValue;
		// Taken before the bit is raised: the first set reports a set-state change, while later
		// sets report only the value change.
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldValue, value, !oldValueESet));
	}

	public void unsetValue() {
		UUID oldValue = value;
		// Taken before the bit is cleared, so the UNSET notification reports a set-state change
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
		case 0:
			return getValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			// An object of any other type fails this cast with ClassCastException and leaves the
			// value unchanged.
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
		// A UUID set to null still counts as set and prints "null"; only a never-set or unset
		// value prints "<unset>".
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0)
			result.append(value);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //UUIDValueDTOImpl
