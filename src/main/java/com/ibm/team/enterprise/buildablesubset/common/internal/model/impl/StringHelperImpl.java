/*
 * Holds one string attribute as an EMF model object and tracks with a single bit whether it has
 * been explicitly set, so an unset value differs from one set to the default "". setValue and
 * unsetValue update the field and that bit and notify listeners under feature ID 1 plus
 * EOFFSET_CORRECTION. The reflective methods subtract the offset, handle local ID 1 themselves and
 * pass every other ID to the superclass.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model.impl;

import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelPackage;
import com.ibm.team.enterprise.buildablesubset.common.internal.model.StringHelper;
import com.ibm.team.enterprise.buildablesubset.common.model.IStringHelper;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class StringHelperImpl extends HelperImpl implements StringHelper {
	/**
	 * Only bit 1<<1, the set marker for value, is used in this class.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String VALUE_EDEFAULT = "";

	protected String value = VALUE_EDEFAULT;

	protected static final int VALUE_ESETFLAG = 1 << 1;

	// Maps the inherited feature numbering so that this class's own features start at 1.
	private static final int EOFFSET_CORRECTION = ModelPackage.Literals.STRING_HELPER
			.getFeatureID(ModelPackage.Literals.STRING_HELPER__VALUE) - 1;

	protected StringHelperImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ModelPackage.Literals.STRING_HELPER;
	}

	/**
	 * Returns the field as stored, which can be null if null was passed to setValue.
	 */
	public String getValue_2() {
		return value;
	}

	/**
	 * Accepts null and always marks the feature set. Example: setValue("") on a fresh object
	 * leaves the text unchanged, yet isSetValue turns true and the notification reports
	 * isSetChange=true.
	 */
	public void setValue(String newValue) {
		String oldValue = value;
		value = newValue;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					1 + EOFFSET_CORRECTION, oldValue, value,
					!oldValueESet));
	}

	/**
	 * Restores "" and clears the set bit. The notification's isSetChange is true only if a value
	 * had been set before.
	 */
	public void unsetValue() {
		String oldValue = value;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		value = VALUE_EDEFAULT;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					1 + EOFFSET_CORRECTION, oldValue,
					VALUE_EDEFAULT, oldValueESet));
	}

	public boolean isSetValue() {
		return (ALL_FLAGS & VALUE_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return getValue_2();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * A non-String value throws ClassCastException; null passes the cast and is stored.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			setValue((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			unsetValue();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return isSetValue();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * IStringHelper yields -1 for every ID. StringHelper maps local ID 1 onto itself, and any
	 * other ID to -1.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IStringHelper.class) {
			return -1;
		}
		if (baseClass == StringHelper.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 1:
				return 1 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * When set, the value is appended as is, so a stored null prints as "null". An unset value
	 * prints "<unset>", even though getValue_2 returns "" in that state.
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (value: ");
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0)
			result.append(value);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
}
