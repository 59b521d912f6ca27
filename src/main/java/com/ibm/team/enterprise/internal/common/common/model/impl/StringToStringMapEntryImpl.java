/*
 * Implements one string-to-string entry of the configuration's properties map, storing the key and
 * value plus one bit per field that records whether it has been explicitly set. The typed
 * accessors update the field and its flag and send EMF notifications. The reflective
 * eGet/eSet/eUnset/eIsSet methods and the Map.Entry methods all route to those accessors, with
 * feature IDs translated through EOFFSET_CORRECTION.
 */
package com.ibm.team.enterprise.internal.common.common.model.impl;

import com.ibm.team.enterprise.internal.common.common.model.ModelPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class StringToStringMapEntryImpl extends HelperImpl implements BasicEMap.Entry {
	/**
	 * Bit set of is-set flags; this class uses KEY_ESETFLAG (value 2) and VALUE_ESETFLAG (value
	 * 4).
	 */
	protected int ALL_FLAGS = 0;

	protected static final String KEY_EDEFAULT = "";

	protected String key = KEY_EDEFAULT;

	protected static final int KEY_ESETFLAG = 1 << 1;

	protected static final String VALUE_EDEFAULT = "";

	protected String value = VALUE_EDEFAULT;

	protected static final int VALUE_ESETFLAG = 1 << 2;

	protected StringToStringMapEntryImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ModelPackage.Literals.STRING_TO_STRING_MAP_ENTRY;
	}

	public String getTypedKey() {
		return key;
	}

	/**
	 * Setting marks the key as set even when the new value equals the default; the last
	 * notification argument is true only when this call turned the set flag on.
	 */
	public void setTypedKey(String newKey) {
		String oldKey = key;
		key = newKey;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		ALL_FLAGS |= KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION,
					oldKey, key, !oldKeyESet));
	}

	/**
	 * Unsetting restores the empty-string default and clears the flag; the notification reports a
	 * set-state change only if the key had been set.
	 */
	public void unsetTypedKey() {
		String oldKey = key;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		key = KEY_EDEFAULT;
		ALL_FLAGS &= ~KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					1 + EOFFSET_CORRECTION, oldKey, KEY_EDEFAULT, oldKeyESet));
	}

	public boolean isSetTypedKey() {
		return (ALL_FLAGS & KEY_ESETFLAG) != 0;
	}

	public String getTypedValue() {
		return value;
	}

	public void setTypedValue(String newValue) {
		String oldValue = value;
		value = newValue;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET,
					2 + EOFFSET_CORRECTION, oldValue, value, !oldValueESet));
	}

	public void unsetTypedValue() {
		String oldValue = value;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		value = VALUE_EDEFAULT;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET,
					2 + EOFFSET_CORRECTION, oldValue, VALUE_EDEFAULT,
					oldValueESet));
	}

	public boolean isSetTypedValue() {
		return (ALL_FLAGS & VALUE_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Subtracting the offset turns the runtime feature ID into the local 1 or 2; any other ID
		// falls through to HelperImpl.
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return getTypedKey();
		case 2:
			return getTypedValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			setTypedKey((String) newValue);
			return;
		case 2:
			setTypedValue((String) newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			unsetTypedKey();
			return;
		case 2:
			unsetTypedValue();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return isSetTypedKey();
		case 2:
			return isSetTypedValue();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps a Map.Entry feature ID to this class's ID; for Map.Entry, any ID other than key or
	 * value gives -1.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == Map.Entry.class) {
			switch (baseFeatureID
					- EOFFSET_CORRECTION) {
			case 1:
				return 1 + EOFFSET_CORRECTION;
			case 2:
				return 2 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID,
				baseClass);
	}

	/**
	 * Prints <unset> for a field whose flag is clear, even though it holds the empty default; a
	 * proxy prints only the superclass form.
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (key: ");
		if ((ALL_FLAGS & KEY_ESETFLAG) != 0)
			result.append(key);
		else
			result.append("<unset>");
		result.append(", value: ");
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0)
			result.append(value);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	// Shift between the runtime feature IDs and the local ones (key = 1, value = 2)
	private static final int EOFFSET_CORRECTION = ModelPackage.Literals.STRING_TO_STRING_MAP_ENTRY
			.getFeatureID(ModelPackage.Literals.STRING_TO_STRING_MAP_ENTRY__KEY)
			- 1;

	/**
	 * -1 means the hash has not been computed yet.
	 */
	protected int hash = -1;

	/**
	 * Computes the key's hash lazily and caches it, with a null key hashing to 0. A key whose
	 * hashCode is -1 matches the sentinel and is recomputed on each call.
	 */
	public int getHash() {
		if (hash == -1) {
			Object theKey = getKey();
			hash = (theKey == null ? 0 : theKey.hashCode());
		}
		return hash;
	}

	public void setHash(int hash) {
		this.hash = hash;
	}

	public Object getKey() {
		return getTypedKey();
	}

	/**
	 * Casts to String, so a non-String key throws ClassCastException.
	 */
	public void setKey(Object key) {
		setTypedKey((String) key);
	}

	public Object getValue() {
		return getTypedValue();
	}

	/**
	 * Returns the previous value, as the Map.Entry contract requires.
	 */
	public Object setValue(Object value) {
		Object oldValue = getValue();
		setTypedValue((String) value);
		return oldValue;
	}

	/**
	 * Finds the owning map by reading the container's value for the feature that contains this
	 * entry; a detached entry returns null.
	 */
	public EMap getEMap() {
		EObject container = eContainer();
		return container == null ? null
				: (EMap) container.eGet(eContainmentFeature());
	}
}
