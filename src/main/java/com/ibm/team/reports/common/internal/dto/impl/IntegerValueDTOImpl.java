/*
 * Holds one int as an EMF model object that can be set, unset and tested for being set. The value
 * field and bit 1 of the inherited ALL_FLAGS field together record the feature, and setters and
 * unsetters notify adapters only after both are updated. Reflective access maps feature ID 0 to
 * these accessors and sends other IDs to ValueDTOImpl.
 */
package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.IntegerValueDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class IntegerValueDTOImpl extends ValueDTOImpl implements IntegerValueDTO {
	protected static final int VALUE_EDEFAULT = 0;
	protected int value = 0;
	protected static final int VALUE_ESETFLAG = 1;

	protected IntegerValueDTOImpl() {
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.INTEGER_VALUE_DTO;
	}

	@Override
	public int getValue() {
		return this.value;
	}

	@Override
	public void setValue(int newValue) {
		int oldValue = this.value;
		this.value = newValue;
		// The old set state is read before bit 1 is raised, so the notification's last argument is
		// true only on an unset-to-set change; event type 1 is EMF's SET.
		boolean oldValueESet = (this.ALL_FLAGS & 1) != 0;
		this.ALL_FLAGS |= 1;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, 1, 0, oldValue, this.value, !oldValueESet));
	}

	@Override
	public void unsetValue() {
		int oldValue = this.value;
		// Example: after setValue(7), this sends old 7, new 0 and true; afterwards isSetValue
		// returns false and getValue returns 0.
		boolean oldValueESet = (this.ALL_FLAGS & 1) != 0;
		this.value = 0;
		// -2 clears only bit 1 and keeps any other bits in ALL_FLAGS.
		this.ALL_FLAGS &= -2;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, 2, 0, oldValue, 0, oldValueESet));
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
			// Boxes the int as a new Integer for the reflective API.
			return new Integer(getValue());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			// A null or non-Integer argument throws before setValue runs.
			setValue(((Integer) newValue).intValue());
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
		// An unset feature prints <unset>, even though getValue would return 0.
		if ((this.ALL_FLAGS & 1) != 0)
			result.append(this.value);
		else {
			result.append("<unset>");
		}
		result.append(')');
		return result.toString();
	}
}
