package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.TimestampValueDTO;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Timestamp Value DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.TimestampValueDTOImpl#getValue <em>Value</em>}</li>
 * </ul>
 * </p>
 */
public class TimestampValueDTOImpl extends ValueDTOImpl implements TimestampValueDTO {
	/**
	 * The default value of the '{@link #getValue() <em>Value</em>}' attribute.
	 * @see #getValue()
	 */
	protected static final Timestamp VALUE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getValue() <em>Value</em>}' attribute.
	 * @see #getValue()
	 */
	protected Timestamp value = VALUE_EDEFAULT;

	/**
	 * Bit in ALL_FLAGS marking the value field as set.
	 */
	protected static final int VALUE_ESETFLAG = 1;

	/**
	 * constructor
	 */
	protected TimestampValueDTOImpl() {
		super();
	}

	/**
	 * returns static EClass object for this class
	 */
	protected EClass eStaticClass() {
		return DtoPackage.Literals.TIMESTAMP_VALUE_DTO;
	}

	public Timestamp getValue() {
		return value;
	}

	/**
	 * Setting null still marks the value set. After setValue(null), isSetValue() is true while
	 * getValue() returns the same null as after unsetValue().
	 */
	public void setValue(Timestamp newValue) {
		Timestamp oldValue = value;
		value = newValue;
		// Read before the flag is raised, so the notification flags a set-state change only on the
		// first set after construction or unset.
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldValue, value, !oldValueESet));
	}

	public void unsetValue() {
		Timestamp oldValue = value;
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

	/**
	 * Only feature ID 0 is handled here. Every other ID goes to ValueDTOImpl.
	 */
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

	/**
	 * An unset value prints "<unset>", while a value explicitly set to null prints "null". This
	 * keeps the two states distinct in the output.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (value: ");
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) result.append(value); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //TimestampValueDTOImpl
