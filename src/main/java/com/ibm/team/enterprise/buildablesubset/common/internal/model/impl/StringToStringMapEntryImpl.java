/*
 * Holds one String key and one String value as an EMF model object that can serve as an entry of
 * an EMap through BasicEMap.Entry. Each attribute has a field plus a "set" bit in ALL_FLAGS, so an
 * attribute explicitly set to null is told apart from one never set. Typed setters and unsetters
 * update both and send SET or UNSET notifications when listeners exist. The reflective eGet, eSet,
 * eUnset and eIsSet methods map a feature ID to local number 1 (key) or 2 (value) and call the
 * typed accessors. The untyped Map.Entry methods wrap those same accessors.
 */
package com.ibm.team.enterprise.buildablesubset.common.internal.model.impl;

import com.ibm.team.enterprise.buildablesubset.common.internal.model.ModelPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>String To String Map Entry</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.StringToStringMapEntryImpl#getTypedKey <em>Key</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.buildablesubset.common.internal.model.impl.StringToStringMapEntryImpl#getTypedValue <em>Value</em>}</li>
 * </ul>
 */
public class StringToStringMapEntryImpl extends HelperImpl implements BasicEMap.Entry {
	/**
     * Bit flags
     */
	protected int ALL_FLAGS = 0;

	/**
     * The default value of the '{@link #getTypedKey() <em>Key</em>}' attribute.
     *
     * @see #getTypedKey()
     */
	protected static final String KEY_EDEFAULT = null;

	/**
     * The cached value of the '{@link #getTypedKey() <em>Key</em>}' attribute.
     *
     * @see #getTypedKey()
     */
	protected String key = KEY_EDEFAULT;

	/**
     * This is true if the Key attribute has been set.
     */
	protected static final int KEY_ESETFLAG = 1 << 1;

	/**
     * The default value of the '{@link #getTypedValue() <em>Value</em>}' attribute.
     *
     * @see #getTypedValue()
     */
	protected static final String VALUE_EDEFAULT = null;

	/**
     * The cached value of the '{@link #getTypedValue() <em>Value</em>}' attribute.
     *
     * @see #getTypedValue()
     */
	protected String value = VALUE_EDEFAULT;

	/**
     * This is true if the Value attribute has been set.
     */
	protected static final int VALUE_ESETFLAG = 1 << 2;

	/**
	 * Makes featureID - EOFFSET_CORRECTION equal 1 for the key; the code treats the value's ID as
	 * the key's plus one. For example, a key feature ID of 5 gives a correction of 4, so the key
	 * maps to 1 and ID 6 maps to 2.
	 */
	private static final int EOFFSET_CORRECTION = ModelPackage.Literals.STRING_TO_STRING_MAP_ENTRY.getFeatureID(ModelPackage.Literals.STRING_TO_STRING_MAP_ENTRY__KEY) - 1;

	protected StringToStringMapEntryImpl() {
        super();
    }

	@Override
    protected EClass eStaticClass() {
        return ModelPackage.Literals.STRING_TO_STRING_MAP_ENTRY;
    }


	public String getTypedKey() {
        return key;
    }


	public void setTypedKey(String newKey) {
        final String oldKey = key;
        key = newKey;
        // The set bit is read before it is turned on, so the notification's last argument is true
        // only when this call moves the key from unset to set.
        final boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        ALL_FLAGS |= KEY_ESETFLAG;
        // The notification object is built only when someone listens, so setting with no adapters
        // costs nothing extra.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldKey, key, !oldKeyESet));
    }


	public void unsetTypedKey() {
        final String oldKey = key;
        // Here the old set state is passed through unchanged: the UNSET notification marks a
        // set-state change only if the key had been set.
        final boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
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


	public void setTypedValue(String newValue) {
        final String oldValue = value;
        value = newValue;
        final boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
        ALL_FLAGS |= VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldValue, value, !oldValueESet));
    }


	public void unsetTypedValue() {
        final String oldValue = value;
        final boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
        value = VALUE_EDEFAULT;
        ALL_FLAGS &= ~VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldValue, VALUE_EDEFAULT, oldValueESet));
    }


	public boolean isSetTypedValue() {
        return (ALL_FLAGS & VALUE_ESETFLAG) != 0;
    }

	@Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Shifts the incoming ID into the local 1 and 2 numbering; IDs of inherited features fall
        // through to the superclass.
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getTypedKey();
            case 2:
                return getTypedValue();
        }
        return super.eGet(featureID, resolve, coreType);
    }


	@Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setTypedKey((String)newValue);
                return;
            case 2:
                setTypedValue((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }


	@Override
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


	@Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetTypedKey();
            case 2:
                return isSetTypedValue();
        }
        return super.eIsSet(featureID);
    }


	@Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // Answers only for Map.Entry: local key and value IDs map to themselves, and any other
        // Map.Entry feature gives -1.
        if (baseClass == Map.Entry.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1:
                    return 1 + EOFFSET_CORRECTION;
                case 2:
                    return 2 + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }


	@Override
    public String toString() {
        // A proxy has no loaded attributes, so only the base text is printed.
        if (eIsProxy()) return super.toString();

        final StringBuffer result = new StringBuffer(super.toString());
        result.append(" (key: ");
        // An unset key prints "<unset>", while a key set to null prints "null", which keeps the
        // set bit visible.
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


	/**
	 * Cached hash code of the key; -1 until computed.
	 */
	protected int hash = -1;

	public int getHash() {
        // -1 marks "not yet computed". The first call stores the key's hashCode, or 0 for a null
        // key. setTypedKey does not reset it, so after a key change the stored hash stays until
        // setHash is called.
        if (hash == -1) {
			Object theKey = getKey();
			hash = (theKey == null ? 0 : theKey.hashCode());
		}
		return hash;
	}

	public void setHash(int hash) {
		this.hash = hash;
	}

	/**
	 * Delegates to getTypedKey.
	 */
	@Override
	public Object getKey() {
		return getTypedKey();
	}

	/**
	 * Delegates to setTypedKey.
	 */
	public void setKey(Object key) {
		// A non-String key throws ClassCastException from this cast.
		setTypedKey((String) key);
	}

	/**
	 * Delegates to getTypedValue.
	 */
	@Override
	public Object getValue() {
		return getTypedValue();
	}

	/**
	 * Delegates to setTypedValue and returns the previous value.
	 */
	public Object setValue(Object value) {
		// The old value is read before the setter overwrites it, so the caller gets the previous
		// value, as Map.Entry.setValue requires.
		Object oldValue = getValue();
		setTypedValue((String) value);
		return oldValue;
	}

	/**
	 * Returns the map containing this entry, or null if it has no container.
	 */
	public EMap getEMap() {
		EObject container = eContainer();
		// The owning map is the container's value for the containment feature that holds this
		// entry. With no container, null is returned instead of calling eGet on it.
		return container == null ? null : (EMap)container.eGet(eContainmentFeature());
	}

} //StringToStringMapEntryImpl
