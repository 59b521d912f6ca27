/*
 * Implements one key/value entry of an EMF map with String keys and values, so a map feature can
 * hold such entries as contained objects. Key and value each have a field plus an is-set bit in
 * ALL_FLAGS. The typed accessors, the reflective eGet/eSet/eUnset/eIsSet switch and the untyped
 * getKey/setKey/getValue/setValue all funnel into the same setters, so every path fires the same
 * notifications. The hash is computed lazily from the key and cached.
 */
package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.TestsPackage;

import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class LogEntryDataEntryImpl extends HelperImpl
    implements BasicEMap.Entry {
    private static final long serialVersionUID = 1L;

    /**
     * Is-set markers: bit 1 is the key and bit 2 the value.
     */
    protected int ALL_FLAGS = 0;

    protected static final String KEY_EDEFAULT = null;

    protected String key = KEY_EDEFAULT;

    protected static final int KEY_ESETFLAG = 1 << 1;

    protected static final String VALUE_EDEFAULT = null;

    protected String value = VALUE_EDEFAULT;

    protected static final int VALUE_ESETFLAG = 1 << 2;

    /**
     * Offset between the EClass's real ID for the key feature and the local number 1 used below,
     * with the value at local 2. If the EClass reported the key as 4, the correction is 3 and
     * feature ID 5 resolves to the value.
     */
    private static final int EOFFSET_CORRECTION = TestsPackage.Literals.LOG_ENTRY_DATA_ENTRY.getFeatureID(TestsPackage.Literals.LOG_ENTRY_DATA_ENTRY__KEY) - 1;

    protected LogEntryDataEntryImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return TestsPackage.Literals.LOG_ENTRY_DATA_ENTRY;
    }

    public String getTypedKey() {
        return key;
    }

    public void setTypedKey(String newKey) {
        String oldKey = key;
        key = newKey;
        // The old bit is read before it is raised so the SET notification can report whether this
        // was the first set.
        boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        ALL_FLAGS |= KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldKey, key, !oldKeyESet));
    }

    public void unsetTypedKey() {
        String oldKey = key;
        boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        key = KEY_EDEFAULT;
        ALL_FLAGS &= ~KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldKey, KEY_EDEFAULT, oldKeyESet));
    }

    public boolean isSetTypedKey() {
        if ((ALL_FLAGS & KEY_ESETFLAG) != 0)
            return true;
        return false;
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
        if ((ALL_FLAGS & VALUE_ESETFLAG) != 0)
            return true;
        return false;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Feature IDs other than local 1 and 2 go to HelperImpl.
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
                setTypedKey((String)newValue);
                return;
            case 2:
                setTypedValue((String)newValue);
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

    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        // Only Map.Entry contributes features that map onto this class: its key and value IDs map
        // to the corrected local IDs, and unknown IDs give -1.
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

    /**
     * Cached hash, where -1 means not yet computed.
     */
    protected int hash = -1;

    /**
     * On first use this hashes getKey and caches the result: a null key gives 0 and a String key
     * gives its hashCode. A key whose hashCode is exactly -1 looks uncomputed and is rehashed on
     * every call, and setHash overwrites the cache directly.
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
     * The untyped setters cast to String, so a non-String key or value throws ClassCastException
     * before any field changes.
     */
    public void setKey(Object key) {
        setTypedKey((String)key);
    }

    public Object getValue() {
        return getTypedValue();
    }

    /**
     * Returns the value held before the change, as Map.Entry.setValue does, and notifies through
     * setTypedValue.
     */
    public Object setValue(Object value) {
        Object oldValue = getValue();
        setTypedValue((String)value);
        return oldValue;
    }

    /**
     * Finds the owning map by asking the container for the value of the feature that contains this
     * entry; returns null when the entry has no container.
     */
    public EMap getEMap() {
        EObject container = eContainer();
        return container == null ? null : (EMap)container.eGet(eContainmentFeature());
    }

}
