/*
 * Holds one EMF map entry whose key is a String and whose value is a list of ConfigurationElement
 * references. The key records its set-state as a bit in ALL_FLAGS, while the list tracks its own
 * set-state. Both sit behind feature IDs 0 and 1 in the reflective switch. The Map.Entry methods
 * delegate to the typed accessors, and the key's hash is cached.
 */
package com.ibm.team.dashboard.common.internal.dto.impl;

import com.ibm.team.dashboard.common.internal.dto.ConfigurationElement;
import com.ibm.team.dashboard.common.internal.dto.DtoPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class ConfigurationElementEntryImpl extends EObjectImpl implements BasicEMap.Entry {
    
    protected ConfigurationElementEntryImpl() {
        super();
    }

    // Bit set recording which attributes have been explicitly set
    protected int ALL_FLAGS = 0;
        
    protected static final String KEY_EDEFAULT = null;
    
    protected String key = KEY_EDEFAULT;

    protected static final int KEY_ESETFLAG = 1 << 0;
        
    /**
     * Created by the first call to getTypedValue and null until then.
     */
    protected EList value;
        
    protected EClass eStaticClass() {
        return DtoPackage.Literals.CONFIGURATION_ELEMENT_ENTRY;
    }
        
    public String getTypedKey() {
        return key;
    }
        
    public void setTypedKey(String newKey) {
        String oldKey = key;
        key = newKey;
        // Read before the bit is raised, so the notification reports a set-state change only when
        // the key was unset before.
        boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        ALL_FLAGS |= KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldKey, key, !oldKeyESet));
    }
        
    public void unsetTypedKey() {
    	String oldKey = key;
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
    
    /**
     * Creates the list lazily as a resolving, unsettable list, so it references elements without
     * owning them and records whether it has been changed. Any read, including eGet, allocates the
     * list.
     */
    public List getTypedValue() {
        if (value == null) {
            value = new EObjectResolvingEList.Unsettable(ConfigurationElement.class, this, 1);
        }
        return value;
    }
        
    /**
     * Does nothing if the list was never created; otherwise it clears the list and marks it unset.
     */
    public void unsetTypedValue() {
        if (value != null) ((InternalEList.Unsettable)value).unset();
    }
        
    /**
     * False until the list exists and has been changed, and false again after unsetTypedValue.
     */
    public boolean isSetTypedValue() {
        return value != null && ((InternalEList.Unsettable)value).isSet();
    }
    
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getTypedKey();
            case 1:
                return getTypedValue();
        }
        return super.eGet(featureID, resolve, coreType);
    }
        
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setTypedKey((String)newValue);
                return;
            case 1:
                // Replaces the list's contents rather than the list object, so anyone holding the
                // list sees the change; newValue must be a Collection.
                getTypedValue().clear();
                getTypedValue().addAll((Collection)newValue);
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
        // Only the key is printed; the list is left out.
        if ((ALL_FLAGS & KEY_ESETFLAG) != 0)
            result.append(key);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }
    
    /**
     * The cached hash code
     */
    protected int hash = -1;

    /**
     * Caches the key's hash on the first call, using 0 for a null key; a cached -1 means not yet
     * computed.
     */
    public int getHash()
    {
      if (hash == -1)
      {
        Object theKey = getKey();
        hash = (theKey == null ? 0 : theKey.hashCode());
      }
      return hash;
    }

    public void setHash(int hash)
    {
      this.hash = hash;
    }

    public Object getKey()
    {
      return getTypedKey();
    }

    public void setKey(Object key)
    {
      setTypedKey((String)key);
    }

    public Object getValue()
    {
      return getTypedValue();
    }

    /**
     * The returned old value is the same list object that is then cleared and refilled, so it
     * shows the new contents, not the contents before the call.
     */
    public Object setValue(Object value)
    {
      Object oldValue = getValue();
      getTypedValue().clear();
      getTypedValue().addAll((Collection)value);
      return oldValue;
    }

    /**
     * Null when the entry is not contained; otherwise the container's value for its containment
     * feature.
     */
    public EMap getEMap()
    {
      EObject container = eContainer();
      return container == null ? null : (EMap)container.eGet(eContainmentFeature());
    }

} //ConfigurationElementEntryImpl
