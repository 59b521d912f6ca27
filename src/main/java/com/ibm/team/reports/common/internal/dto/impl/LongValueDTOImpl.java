package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.LongValueDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Long Value DTO</b></em>'.
 */
public class LongValueDTOImpl extends ValueDTOImpl implements LongValueDTO {
	
	/**
	 * The default value of the '{@link #getValue() <em>Value</em>}' attribute.
	 */
	protected static final long VALUE_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getValue() <em>Value</em>}' attribute.
	 */
	protected long value = VALUE_EDEFAULT;
	
	/**
	 * The flag representing whether the value attribute has been set or not.
	 */
	protected static final int VALUE_ESETFLAG = 1 << 0;

	/**
	 * <!-- begin-user-doc -->
	 * Constructs a new long value dto.
	 * <!-- end-user-doc -->
	 */
	protected LongValueDTOImpl() {
		super();
	}
	
	/**
	 * @return <!-- begin-user-doc --> the static eclass object.
	 * <!-- end-user-doc -->
	 */
	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.LONG_VALUE_DTO;
	}
	
	/**
	 * Returns the value of the '<em><b>Value</b></em>' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return the value of the '<em>Value</em>' attribute.
	 * @see #isSetValue()
	 * @see #unsetValue()
	 * @see #setValue(long)
	 */
	public long getValue() {
		return value;
	}

	/**
	 * Sets the value of the '{@link com.ibm.team.reports.common.internal.dto.LongValueDTO#getValue <em>Value</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @param newValue the new value of the '{@link com.ibm.team.reports.common.internal.dto.LongValueDTO#getValue <em>Value</em>}' attribute.
	 * @see #isSetValue()
	 * @see #unsetValue()
	 * @see #getValue()
	 */
	public void setValue(long newValue) {
		long oldValue = value;
		value = newValue;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldValue, 
					value, !oldValueESet));
		}
	}

	/**
	 * Unsets the value of the '{@link com.ibm.team.reports.common.internal.dto.LongValueDTO#getValue <em>Value</em>}' attribute.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @see #isSetValue()
	 * @see #getValue()
	 * @see #setValue(long)
	 */
	public void unsetValue() {
		long oldValue = value;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		value = VALUE_EDEFAULT;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if (eNotificationRequired()) {
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldValue, 
					VALUE_EDEFAULT, oldValueESet));
		}
	}

	/**
	 * Returns whether the value of the '{@link com.ibm.team.reports.common.internal.dto.LongValueDTO#getValue <em>Value</em>}' attribute is set.
	 * <!-- begin-user-doc --> <!-- end-user-doc -->
	 * @return whether the value of the '<em>Value</em>' attribute is set.
	 * @see #unsetValue()
	 * @see #getValue()
	 * @see #setValue(long)
	 */
	public boolean isSetValue() {
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) {
	    	return true;
		} else {
	    	return false;
		}
	
	}

	/**
	 * <!-- begin-user-doc -->  <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return new Long(getValue());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * <!-- begin-user-doc -->  <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setValue(((Long)newValue).longValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * <!-- begin-user-doc -->  <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetValue();
				return;
		}
		super.eUnset(featureID);
	}

	/**
	 * <!-- begin-user-doc -->  <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetValue();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * <!-- begin-user-doc -->  <!-- end-user-doc -->
	 * @generated
	 */
    @Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (value: ");
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) {
	    	result.append(value);
		} else {
	    	result.append("<unset>");
		}
		result.append(')');
		return result.toString();
	}
}

//LongValueDTOImpl
