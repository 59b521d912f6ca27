package com.ibm.team.enterprise.packaging.common.internal.model.impl;

import com.ibm.team.enterprise.packaging.common.internal.model.ModelPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>String To String Map Entry</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.StringToStringMapEntryImpl#getTypedKey <em>Key</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.packaging.common.internal.model.impl.StringToStringMapEntryImpl#getTypedValue <em>Value</em>}</li>
 * </ul>
 */
public class StringToStringMapEntryImpl extends HelperImpl implements BasicEMap.Entry {
	/**
	 * Bit flags recording which attributes have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getTypedKey() <em>Key</em>}' attribute.
	 * @see #getTypedKey()
	 */
	protected static final String KEY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTypedKey() <em>Key</em>}' attribute.
	 * @see #getTypedKey()
	 */
	protected String key = KEY_EDEFAULT;

	/**
	 * The flag representing whether the key attribute has been set.
	 */
	protected static final int KEY_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getTypedValue() <em>Value</em>}' attribute.
	 * @see #getTypedValue()
	 */
	protected static final String VALUE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTypedValue() <em>Value</em>}' attribute.
	 * @see #getTypedValue()
	 */
	protected String value = VALUE_EDEFAULT;

	/**
	 * The flag representing whether the value attribute has been set.
	 */
	protected static final int VALUE_ESETFLAG = 1 << 2;

	// Shifts local feature ids (key = 1, value = 2) to the ids used by the EClass.
	private static final int EOFFSET_CORRECTION = ModelPackage.Literals.STRING_TO_STRING_MAP_ENTRY.getFeatureID(ModelPackage.Literals.STRING_TO_STRING_MAP_ENTRY__KEY) - 1;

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
	 * Marks the key as set even when newKey is null, so isSetTypedKey then returns true while
	 * getTypedKey returns null.
	 */
	public void setTypedKey(String newKey) {
		String oldKey = key;
		key = newKey;
		// The old set state must be read before the next line changes the flag: the notification's
		// last argument is true only when this call turns an unset key into a set one.
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		ALL_FLAGS |= KEY_ESETFLAG;
		// No notification object is built when nothing is listening.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldKey, key, !oldKeyESet));
	}

	public void unsetTypedKey() {
		String oldKey = key;
		// Read before the flag is cleared: the UNSET notification reports a set-state change only
		// if the key was set before, and unsetting an already unset key still notifies with that
		// flag false.
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		key = KEY_EDEFAULT;
		ALL_FLAGS &= ~KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldKey, KEY_EDEFAULT, oldKeyESet));
	}

	public boolean isSetTypedKey() {
		return (ALL_FLAGS & KEY_ESETFLAG) != 0;
	}

	public String getTypedValue() {
		return value;
	}

	/**
	 * Same rules as setTypedKey: null counts as set, and the old flag is read before it is
	 * changed.
	 */
	public void setTypedValue(String newValue) {
		String oldValue = value;
		value = newValue;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldValue, value, !oldValueESet));
	}

	public void unsetTypedValue() {
		String oldValue = value;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		value = VALUE_EDEFAULT;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldValue, VALUE_EDEFAULT, oldValueESet));
	}

	public boolean isSetTypedValue() {
		return (ALL_FLAGS & VALUE_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Local ids are the EClass ids minus EOFFSET_CORRECTION; e.g. if the EClass gives the key
		// id 5, the correction is 4, so key becomes 1 and value (id 6) becomes 2. Every other id
		// belongs to inherited HelperImpl features.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1: // key
				return getTypedKey();
			case 2: // value
				return getTypedValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1: // key
				// A value that is not a String throws ClassCastException.
				setTypedKey((String)newValue);
				return;
			case 2: // value
				setTypedValue((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1: // key
				unsetTypedKey();
				return;
			case 2: // value
				unsetTypedValue();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1: // key
				return isSetTypedKey();
			case 2: // value
				return isSetTypedValue();
		}
		return super.eIsSet(featureID);
	}

    /**
     * For Map.Entry the key and value ids map to themselves; any other Map.Entry id returns -1,
     * meaning no matching feature.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == Map.Entry.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                case 2: return 2 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		// An unset attribute prints as <unset>, while one set to null prints as null, so the two
		// states stay distinct.
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (key: ");
		if ((ALL_FLAGS & KEY_ESETFLAG) != 0) result.append(key); else result.append("<unset>");
		result.append(", value: ");
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) result.append(value); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	/**
	 * -1 means not yet computed, so a key whose hashCode is -1 is recomputed on every call.
	 */
	protected int hash = -1;

	public int getHash() {
		if (hash == -1) {
			Object theKey = getKey();
			// A null key hashes to 0.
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

    public void setKey(Object key) {
		setTypedKey((String)key);
	}

	public Object getValue() {
		return getTypedValue();
	}

	/**
	 * Returns the previous value, as Map.Entry.setValue requires.
	 */
	public Object setValue(Object value) {
		Object oldValue = getValue();
		setTypedValue((String)value);
		return oldValue;
	}

	/**
	 * Null when the entry has no container; otherwise the containing feature's value, which must
	 * be an EMap or the cast fails.
	 */
	public EMap getEMap() {
		EObject container = eContainer();
		return container == null ? null : (EMap)container.eGet(eContainmentFeature());
	}

}
