/*
 * Pairs an item-side string value with an external string value and adds two booleans,
 * defaultItemValue and defaultExternalValue; each of the four features is tracked as set or unset
 * apart from its value. The set bits and both boolean values share the int ALL_FLAGS, while the
 * strings have their own fields. Typed setters and unsetters update state and notify attached
 * listeners, and the reflective eGet, eSet, eUnset and eIsSet shift incoming feature IDs by
 * EOFFSET_CORRECTION to reach them, passing other IDs to the superclass. validate rejects a
 * mapping in which either string is null.
 */
package com.ibm.team.interop.common.internal.impl;

import com.ibm.team.interop.common.IValueMapping;
import com.ibm.team.interop.common.internal.InteropPackage;
import com.ibm.team.interop.common.internal.ValueMapping;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ValueMappingImpl extends HelperImpl implements ValueMapping {
	/**
	 * Bits 1 and 2 mark the two strings as set; bits 3 and 5 hold the two boolean values and bits
	 * 4 and 6 mark those as set.
	 */
	protected int ALL_FLAGS = 0;

	protected ValueMappingImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return InteropPackage.Literals.VALUE_MAPPING;
	}
	/**
	 * Strings start as a non-null default, so a freshly built mapping passes validate.
	 */
	protected static final String ITEM_VALUE_EDEFAULT = "";

	protected String itemValue = ITEM_VALUE_EDEFAULT;

	protected static final int ITEM_VALUE_ESETFLAG = 1 << 1;

	public String getItemValue() {
		return itemValue;
	}

	public void setItemValue(String newItemValue) {
		String oldItemValue = itemValue;
		itemValue = newItemValue;
		// Read before raising the bit so the SET notification flags a first-time set; passing null
		// is stored and marks the feature set, but validate then rejects it.
		boolean oldItemValueESet = (ALL_FLAGS & ITEM_VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= ITEM_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldItemValue, itemValue, !oldItemValueESet));
	}

	public void unsetItemValue() {
		String oldItemValue = itemValue;
		boolean oldItemValueESet = (ALL_FLAGS & ITEM_VALUE_ESETFLAG) != 0;
		// Unset restores the non-null default, so an unset value passes validate again; the UNSET
		// notification flags a set-state change only if the value had been set.
		itemValue = ITEM_VALUE_EDEFAULT;
		ALL_FLAGS &= ~ITEM_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldItemValue, ITEM_VALUE_EDEFAULT, oldItemValueESet));
	}

	public boolean isSetItemValue() {
		if ((ALL_FLAGS & ITEM_VALUE_ESETFLAG) != 0) return true;
		return false;
	}

	protected static final String EXTERNAL_VALUE_EDEFAULT = "";

	protected String externalValue = EXTERNAL_VALUE_EDEFAULT;

	protected static final int EXTERNAL_VALUE_ESETFLAG = 1 << 2;

	public String getExternalValue() {
		return externalValue;
	}

	public void setExternalValue(String newExternalValue) {
		String oldExternalValue = externalValue;
		externalValue = newExternalValue;
		// Same pattern as itemValue, on bit 2 and local feature ID 2.
		boolean oldExternalValueESet = (ALL_FLAGS & EXTERNAL_VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= EXTERNAL_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldExternalValue, externalValue, !oldExternalValueESet));
	}

	public void unsetExternalValue() {
		String oldExternalValue = externalValue;
		boolean oldExternalValueESet = (ALL_FLAGS & EXTERNAL_VALUE_ESETFLAG) != 0;
		externalValue = EXTERNAL_VALUE_EDEFAULT;
		ALL_FLAGS &= ~EXTERNAL_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldExternalValue, EXTERNAL_VALUE_EDEFAULT, oldExternalValueESet));
	}

	public boolean isSetExternalValue() {
		if ((ALL_FLAGS & EXTERNAL_VALUE_ESETFLAG) != 0) return true;
		return false;
	}

	protected static final boolean DEFAULT_ITEM_VALUE_EDEFAULT = false;

	protected static final int DEFAULT_ITEM_VALUE_EFLAG = 1 << 3;

	protected static final int DEFAULT_ITEM_VALUE_ESETFLAG = 1 << 4;

	public boolean isDefaultItemValue() {
		if ((ALL_FLAGS & DEFAULT_ITEM_VALUE_EFLAG) != 0) return true;
		return false;
	}

	public void setDefaultItemValue(boolean newDefaultItemValue) {
		boolean oldDefaultItemValue = (ALL_FLAGS & DEFAULT_ITEM_VALUE_EFLAG) != 0;
		// The value bit is written first, then the set bit; e.g. setDefaultItemValue(true) on a
		// fresh object gives ALL_FLAGS 8 | 16 = 24, and a later setDefaultItemValue(false) leaves
		// 16, set but false.
		if (newDefaultItemValue) ALL_FLAGS |= DEFAULT_ITEM_VALUE_EFLAG;
		else ALL_FLAGS &= ~DEFAULT_ITEM_VALUE_EFLAG;
		boolean oldDefaultItemValueESet = (ALL_FLAGS & DEFAULT_ITEM_VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= DEFAULT_ITEM_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldDefaultItemValue, newDefaultItemValue, !oldDefaultItemValueESet));
	}

	public void unsetDefaultItemValue() {
		boolean oldDefaultItemValue = (ALL_FLAGS & DEFAULT_ITEM_VALUE_EFLAG) != 0;
		boolean oldDefaultItemValueESet = (ALL_FLAGS & DEFAULT_ITEM_VALUE_ESETFLAG) != 0;
		// Both bits are cleared, so isDefaultItemValue returns the false default and
		// isSetDefaultItemValue returns false.
		ALL_FLAGS &= ~DEFAULT_ITEM_VALUE_EFLAG;
		ALL_FLAGS &= ~DEFAULT_ITEM_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldDefaultItemValue, DEFAULT_ITEM_VALUE_EDEFAULT, oldDefaultItemValueESet));
	}

	public boolean isSetDefaultItemValue() {
		if ((ALL_FLAGS & DEFAULT_ITEM_VALUE_ESETFLAG) != 0) return true;
		return false;
	}

	protected static final boolean DEFAULT_EXTERNAL_VALUE_EDEFAULT = false;

	protected static final int DEFAULT_EXTERNAL_VALUE_EFLAG = 1 << 5;

	protected static final int DEFAULT_EXTERNAL_VALUE_ESETFLAG = 1 << 6;

	public boolean isDefaultExternalValue() {
		if ((ALL_FLAGS & DEFAULT_EXTERNAL_VALUE_EFLAG) != 0) return true;
		return false;
	}

	public void setDefaultExternalValue(boolean newDefaultExternalValue) {
		boolean oldDefaultExternalValue = (ALL_FLAGS & DEFAULT_EXTERNAL_VALUE_EFLAG) != 0;
		// Same layout on bits 5 (value, 32) and 6 (set, 64), with local feature ID 4.
		if (newDefaultExternalValue) ALL_FLAGS |= DEFAULT_EXTERNAL_VALUE_EFLAG;
		else ALL_FLAGS &= ~DEFAULT_EXTERNAL_VALUE_EFLAG;
		boolean oldDefaultExternalValueESet = (ALL_FLAGS & DEFAULT_EXTERNAL_VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= DEFAULT_EXTERNAL_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, oldDefaultExternalValue, newDefaultExternalValue, !oldDefaultExternalValueESet));
	}

	public void unsetDefaultExternalValue() {
		boolean oldDefaultExternalValue = (ALL_FLAGS & DEFAULT_EXTERNAL_VALUE_EFLAG) != 0;
		boolean oldDefaultExternalValueESet = (ALL_FLAGS & DEFAULT_EXTERNAL_VALUE_ESETFLAG) != 0;
		ALL_FLAGS &= ~DEFAULT_EXTERNAL_VALUE_EFLAG;
		ALL_FLAGS &= ~DEFAULT_EXTERNAL_VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, oldDefaultExternalValue, DEFAULT_EXTERNAL_VALUE_EDEFAULT, oldDefaultExternalValueESet));
	}

	public boolean isSetDefaultExternalValue() {
		if ((ALL_FLAGS & DEFAULT_EXTERNAL_VALUE_ESETFLAG) != 0) return true;
		return false;
	}

	/**
	 * Maps local IDs 1 to 4 onto the package's feature IDs; e.g. if itemValue has package ID 5,
	 * the correction is 4 and ID 8 reaches case 4, defaultExternalValue.
	 */
	private static final int EOFFSET_CORRECTION = InteropPackage.Literals.VALUE_MAPPING.getFeatureID(InteropPackage.Literals.VALUE_MAPPING__ITEM_VALUE) - 1;

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getItemValue();
			case 2:
				return getExternalValue();
			case 3:
				// Booleans come back boxed as the shared Boolean constants.
				return isDefaultItemValue() ? Boolean.TRUE : Boolean.FALSE;
			case 4:
				return isDefaultExternalValue() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				// Casts assume a String for IDs 1 and 2 and a non-null Boolean for IDs 3 and 4,
				// since those are unboxed.
				setItemValue((String)newValue);
				return;
			case 2:
				setExternalValue((String)newValue);
				return;
			case 3:
				setDefaultItemValue(((Boolean)newValue).booleanValue());
				return;
			case 4:
				setDefaultExternalValue(((Boolean)newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetItemValue();
				return;
			case 2:
				unsetExternalValue();
				return;
			case 3:
				unsetDefaultItemValue();
				return;
			case 4:
				unsetDefaultExternalValue();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetItemValue();
			case 2:
				return isSetExternalValue();
			case 3:
				return isSetDefaultItemValue();
			case 4:
				return isSetDefaultExternalValue();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == IValueMapping.class) {
			// This class maps no feature onto IValueMapping, so every ID gives -1.
			switch (baseFeatureID) {
				default:
					return -1;
			}
		}
		if (baseClass == ValueMapping.class) {
			// ValueMapping IDs 1 to 4, after correction, map to the same ID here; any other ID
			// gives -1.
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1:
					return 1 + EOFFSET_CORRECTION;
				case 2:
					return 2 + EOFFSET_CORRECTION;
				case 3:
					return 3 + EOFFSET_CORRECTION;
				case 4:
					return 4 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		// Proxies print only the superclass text; unset features print <unset>, so a string set to
		// null prints as null instead.
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (itemValue: ");
		if ((ALL_FLAGS & ITEM_VALUE_ESETFLAG) != 0) result.append(itemValue);
		else result.append("<unset>");
		result.append(", externalValue: ");
		if ((ALL_FLAGS & EXTERNAL_VALUE_ESETFLAG) != 0) result.append(externalValue);
		else result.append("<unset>");
		result.append(", defaultItemValue: ");
		if ((ALL_FLAGS & DEFAULT_ITEM_VALUE_ESETFLAG) != 0) result.append((ALL_FLAGS & DEFAULT_ITEM_VALUE_EFLAG) != 0);
		else result.append("<unset>");
		result.append(", defaultExternalValue: ");
		if ((ALL_FLAGS & DEFAULT_EXTERNAL_VALUE_ESETFLAG) != 0) result.append((ALL_FLAGS & DEFAULT_EXTERNAL_VALUE_EFLAG) != 0);
		else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	@Override
	public void validate() {
		// Only null is rejected, item side checked first; an empty string passes, and the message
		// text is looked up by key.
		if (this.getItemValue() == null)
			throw new IllegalArgumentException(Messages.getCommonString("ValueMappingImpl_ERROR_INVALID_ITEM_PROPERTY_VALUE")); //$NON-NLS-1$
		if (this.getExternalValue() == null)
			throw new IllegalArgumentException(Messages.getCommonString("ValueMappingImpl_ERROR_INVALID_EXTERNAL_PROPERTY_VALUE")); //$NON-NLS-1$
	}

} //ValueMappingImpl
