/*
 * Holds one float as an EMF model object whose value can be set, unset and tested for being set.
 * Each setter or unsetter updates the field, records the set state in bit 1 of the inherited
 * ALL_FLAGS field, and then notifies attached adapters. The reflective eGet, eSet, eUnset and
 * eIsSet methods route feature ID 0 to these accessors and pass every other ID to ValueDTOImpl.
 */
package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.FloatValueDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class FloatValueDTOImpl extends ValueDTOImpl implements FloatValueDTO {
	protected static final float VALUE_EDEFAULT = 0.0F;
	/**
	 * Read this together with bit 1 of ALL_FLAGS, because a stored 0.0 may be an explicit value or
	 * the default left by unsetValue.
	 */
	protected float value = 0.0F;
	protected static final int VALUE_ESETFLAG = 1;

	protected FloatValueDTOImpl() {
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.FLOAT_VALUE_DTO;
	}

	@Override
	public float getValue() {
		return this.value;
	}

	@Override
	public void setValue(float newValue) {
		float oldValue = this.value;
		this.value = newValue;
		// The old set state is read before the bit is raised, so the notification's last argument
		// is true only when this call moves the feature from unset to set.
		boolean oldValueESet = (this.ALL_FLAGS & 1) != 0;
		this.ALL_FLAGS |= 1;
		// Event type 1 is EMF's Notification.SET and 2 is Notification.UNSET; no notification
		// object is built when no adapter needs one.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, 1, 0, oldValue, this.value, !oldValueESet));
	}

	@Override
	public void unsetValue() {
		float oldValue = this.value;
		boolean oldValueESet = (this.ALL_FLAGS & 1) != 0;
		this.value = 0.0F;
		// -2 has every bit but the lowest, so any higher bits kept in ALL_FLAGS stay unchanged.
		this.ALL_FLAGS &= -2;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, 2, 0, oldValue, 0.0F, oldValueESet));
	}

	@Override
	public boolean isSetValue() {
		if ((this.ALL_FLAGS & 1) != 0) {
			return true;
		}
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return new Float(getValue());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			// A null or non-Float argument throws here before setValue runs.
			setValue(((Float) newValue).floatValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetValue();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetValue();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (value: ");
		// This tests the set flag, not the value, so an unset feature prints <unset> rather than
		// 0.0.
		if ((this.ALL_FLAGS & 1) != 0)
			result.append(this.value);
		else {
			result.append("<unset>");
		}
		result.append(')');
		return result.toString();
	}
}
