/*
 * Holds a name and a value, both strings, as an EMF object. Each lives in a field with a bit in
 * eSetFlags recording whether it was set, so a value explicitly set to null differs from one never
 * set. Setters and unsetters update the field and the bit and send a SET or UNSET notification
 * only when notification is required. The reflective methods route the two feature IDs from
 * BuildPackage to these accessors and pass any other ID to the superclass.
 */
package com.ibm.team.build.internal.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.internal.common.model.BuildPackage;
import com.ibm.team.build.internal.common.model.ConfigurationProperty;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * A property of a configuration element, kept in fields.
 */
public class ConfigurationPropertyImpl extends HelperImpl implements ConfigurationProperty {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	/**
	 * Bit 0 marks the name as set and bit 1 (value 2) marks the value, so with both set eSetFlags
	 * is 3.
	 */
	private static final int NAME_ESETFLAG = 1 << 0;

	protected static final String VALUE_EDEFAULT = null;

	protected String value = VALUE_EDEFAULT;

	private static final int VALUE_ESETFLAG = 1 << 1;

	protected ConfigurationPropertyImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildPackage.Literals.CONFIGURATION_PROPERTY;
	}

	public String getName() {
		return name;
	}

	public void setName(String newValue) {
		String old = name;
		name = newValue;
		// Read before the bit is set, so the notification can report whether this call moved the
		// name from unset to set.
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		eSetFlags |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.CONFIGURATION_PROPERTY__NAME, old, name, !oldESet));
	}

	public void unsetName() {
		String old = name;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		// Restores null: getName then returns null, as it does after setName(null), but isSetName
		// returns false.
		name = NAME_EDEFAULT;
		eSetFlags &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.CONFIGURATION_PROPERTY__NAME, old, NAME_EDEFAULT, oldESet));
	}

	public boolean isSetName() {
		return (eSetFlags & NAME_ESETFLAG) != 0;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String newValue) {
		String old = value;
		value = newValue;
		// Same order as in setName: old value and previous flag are captured before the bit is
		// set, for the notification.
		boolean oldESet = (eSetFlags & VALUE_ESETFLAG) != 0;
		eSetFlags |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BuildPackage.CONFIGURATION_PROPERTY__VALUE, old, value, !oldESet));
	}

	public void unsetValue() {
		String old = value;
		boolean oldESet = (eSetFlags & VALUE_ESETFLAG) != 0;
		// Restores null and clears the bit; the UNSET notification reports whether the value had
		// been set.
		value = VALUE_EDEFAULT;
		eSetFlags &= ~VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, BuildPackage.CONFIGURATION_PROPERTY__VALUE, old, VALUE_EDEFAULT, oldESet));
	}

	public boolean isSetValue() {
		return (eSetFlags & VALUE_ESETFLAG) != 0;
	}


	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case BuildPackage.CONFIGURATION_PROPERTY__NAME:
			return getName();
		case BuildPackage.CONFIGURATION_PROPERTY__VALUE:
			return getValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case BuildPackage.CONFIGURATION_PROPERTY__NAME:
			// Casts to String, so a value of any other type throws ClassCastException.
			setName((String) newValue);
			return;
		case BuildPackage.CONFIGURATION_PROPERTY__VALUE:
			setValue((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case BuildPackage.CONFIGURATION_PROPERTY__NAME:
			unsetName();
			return;
		case BuildPackage.CONFIGURATION_PROPERTY__VALUE:
			unsetValue();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case BuildPackage.CONFIGURATION_PROPERTY__NAME:
			return isSetName();
		case BuildPackage.CONFIGURATION_PROPERTY__VALUE:
			return isSetValue();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		// After setName(null) this prints "name: null", while a name never set prints "name:
		// <unset>".
		if ((eSetFlags & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", value: "); //$NON-NLS-1$
		if ((eSetFlags & VALUE_ESETFLAG) != 0) result.append(value); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
