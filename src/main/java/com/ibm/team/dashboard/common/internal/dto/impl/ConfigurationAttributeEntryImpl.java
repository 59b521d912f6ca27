/*
 * Holds one String-to-String EMF map entry, which ConfigurationElementImpl uses as the entry class
 * of its attributes map. Key and value sit behind feature IDs 0 and 1, and each has a set bit in
 * ALL_FLAGS. The typed accessors, the reflective eGet/eSet/eUnset/eIsSet switch and toString all
 * read those bits. The Map.Entry methods delegate to the typed accessors, and the key's hash is
 * computed once and then cached.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.DtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class ConfigurationAttributeEntryImpl extends EObjectImpl implements BasicEMap.Entry {
    
    protected ConfigurationAttributeEntryImpl() {
        super();
    }

    // Bit set recording which attributes have been explicitly set
    protected int ALL_FLAGS = 0;
        
    protected static final String KEY_EDEFAULT = null;
    
    protected String key = KEY_EDEFAULT;

    /**
     * Bit 0 of ALL_FLAGS, with VALUE_ESETFLAG on bit 1, so a set key and a set value give
     * ALL_FLAGS == 3.
     */
    protected static final int KEY_ESETFLAG = 1 << 0;
        
    protected static final String VALUE_EDEFAULT = null;
    
    protected String value = VALUE_EDEFAULT;

    protected static final int VALUE_ESETFLAG = 1 << 1;
        
    protected EClass eStaticClass() {
        return DtoPackage.Literals.CONFIGURATION_ATTRIBUTE_ENTRY;
    }
        
    public String getTypedKey() {
        return key;
    }
        
    public void setTypedKey(String newKey) {
        String oldKey = key;
        key = newKey;
        // The old set-state is read before the bit is raised, so the notification's last argument
        // is true only when this call turns an unset key into a set one. Assigning null still
        // counts as set.
        boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        ALL_FLAGS |= KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldKey, key, !oldKeyESet));
    }
        
    public void unsetTypedKey() {
    	String oldKey = key;
    	// The UNSET notification reports a set-state change only if the key had been set; the key
    	// then returns to null.
    	boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
    	key = KEY_EDEFAULT;
    	ALL_FLAGS &= ~KEY_ESETFLAG;
    	if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldKey, KEY_EDEFAULT, oldKeyESet));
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
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldValue, value, !oldValueESet));
    }
        
    public void unsetTypedValue() {
    	String oldValue = value;
    	boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
    	value = VALUE_EDEFAULT;
    	ALL_FLAGS &= ~VALUE_ESETFLAG;
    	if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldValue, VALUE_EDEFAULT, oldValueESet));
    }
        
    public boolean isSetTypedValue() {
        if ((ALL_FLAGS & VALUE_ESETFLAG) != 0)
            return true;
        return false;
    }
    
    /**
     * Feature IDs match those used in the notifications: 0 is the key and 1 is the value. Any
     * other ID goes to EObjectImpl.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getTypedKey();
            case 1:
                return getTypedValue();
        }
        return super.eGet(featureID, resolve, coreType);
    }
        
    /**
     * The new value is cast to String, so a value of any other type throws ClassCastException.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setTypedKey((String)newValue);
                return;
            case 1:
                setTypedValue((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }
        
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetTypedKey();
                return;
            case 1:
                unsetTypedValue();
                return;
        }
        super.eUnset(featureID);
    }
        
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetTypedKey();
            case 1:
                return isSetTypedValue();
        }
        return super.eIsSet(featureID);
    }
    
    public String toString() {
        if (eIsProxy()) return super.toString();
             
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (key: ");
        // An unset field prints as <unset> while a set null prints as null, for example (key: a,
        // value: <unset>).
        if ((ALL_FLAGS & KEY_ESETFLAG) != 0)
            result.append(key);
        else
            result.append("<unset>");
        result.append(", value: ");
        if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) result.append(value); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }
    
    /**
     * -1 marks the hash as not yet computed.
     */
    protected int hash = -1;

    /**
     * Computes the hash from the key on the first call and caches it; a null key hashes to 0. A
     * key whose hashCode is itself -1 is recomputed on every call.
     */
    public int getHash() {
        if (hash == -1) {
            Object theKey = getKey();
                hash = (theKey == null ? 0 : theKey.hashCode());
        }
        return hash;
    }
        
    /**
     * Replaces the cached hash; passing -1 makes the next getHash recompute it from the key.
     */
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
     * Captures the value held before the call and returns it, as Map.Entry requires. The new value
     * goes through setTypedValue, which marks it set and notifies.
     */
    public Object setValue(Object value) {
        Object oldValue = getValue();
        setTypedValue((String)value);
        return oldValue;
    }

    /**
     * Finds the owning map by reading the container's containment feature; returns null when the
     * entry has no container.
     */
    public EMap getEMap() {
        EObject container = eContainer();
        return container == null ? null : (EMap)container.eGet(eContainmentFeature());
    }

} //ConfigurationAttributeEntryImpl
