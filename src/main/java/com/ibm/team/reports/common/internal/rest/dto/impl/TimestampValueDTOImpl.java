/*
 * Holds a single java.sql.Timestamp value together with a set state kept apart from the value
 * itself. setValue and unsetValue change the value and bit 0 of the ALL_FLAGS field inherited from
 * ValueDTOImpl in one step and notify listeners, and the reflective calls route feature ID 0 to
 * these accessors.
 */
package com.ibm.team.reports.common.internal.rest.dto.impl;

import com.ibm.team.reports.common.internal.rest.dto.RestPackage;
import com.ibm.team.reports.common.internal.rest.dto.TimestampValueDTO;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class TimestampValueDTOImpl extends ValueDTOImpl implements TimestampValueDTO {
	protected static final Timestamp VALUE_EDEFAULT = null;

	protected Timestamp value = VALUE_EDEFAULT;

	/**
	 * Bit 0 of the inherited ALL_FLAGS; the other value subclasses use the same bit for their own
	 * values.
	 */
	protected static final int VALUE_ESETFLAG = 1;

	protected TimestampValueDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.TIMESTAMP_VALUE_DTO;
	}

	public Timestamp getValue() {
		return value;
	}

	public void setValue(Timestamp newValue) {
		Timestamp oldValue = value;
		value = newValue;
		// Sampled before the bit is set, so the SET notification marks a set-state change only
		// when the value was unset before.
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldValue, value, !oldValueESet));
	}

	public void unsetValue() {
		Timestamp oldValue = value;
		// Sampled before the bit is cleared, so unsetting an already unset value reports no
		// set-state change.
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		value = VALUE_EDEFAULT;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldValue, VALUE_EDEFAULT, oldValueESet));
	}

	public boolean isSetValue() {
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				// An object that is not a Timestamp fails this cast with ClassCastException before
				// the value changes.
				setValue((Timestamp)newValue);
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
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (value: ");
		// Checks the bit, so a value explicitly set to null prints as "null" while a never-set
		// value prints "<unset>".
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) result.append(value); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //TimestampValueDTOImpl
