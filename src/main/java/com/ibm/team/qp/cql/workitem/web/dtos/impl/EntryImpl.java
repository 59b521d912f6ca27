/*
 * Implements a string-to-string map entry as a model object, so lists of these entries can act as
 * a map. The key and the value each have a field, a set-flag bit in ALL_FLAGS, and setters that
 * notify listeners with old and new values. The reflective eGet, eSet, eUnset and eIsSet route by
 * feature ID to the typed methods. The Map.Entry style getKey, setKey, getValue and setValue wrap
 * the typed methods with casts. The key's hash is cached on first use, and getEMap finds the
 * owning map through the containing object.
 */
package com.ibm.team.qp.cql.workitem.web.dtos.impl;

import com.ibm.team.qp.cql.workitem.web.dtos.DtosPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Entry</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.qp.cql.workitem.web.dtos.impl.EntryImpl#getTypedKey <em>Key</em>}</li>
 *   <li>{@link com.ibm.team.qp.cql.workitem.web.dtos.impl.EntryImpl#getTypedValue <em>Value</em>}</li>
 * </ul>
 * </p>
 */
public class EntryImpl extends EObjectImpl implements BasicEMap.Entry {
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
     * The flag representing whether the Key attribute has been set.
     */
    protected static final int KEY_ESETFLAG = 1 << 0;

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
     * The flag representing whether the Value attribute has been set.
     */
    protected static final int VALUE_ESETFLAG = 1 << 1;

    /**
     * Protected, so code outside the package and its subclasses gets instances through
     * DtosFactoryImpl.createEntry.
     */
    protected EntryImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtosPackage.Literals.ENTRY;
    }

    public String getTypedKey() {
        return key;
    }

    public void setTypedKey(String newKey) {
        String oldKey = key;
        key = newKey;
        // The flag is read before it is set so the notification can report whether this call
        // changed the key from unset to set. On a first set, ALL_FLAGS goes from 0 to 1 and the
        // last argument is true.
        boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        ALL_FLAGS |= KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtosPackage.ENTRY__KEY, oldKey, key, !oldKeyESet));
    }

    public void unsetTypedKey() {
        String oldKey = key;
        // The flag is read before it is cleared. Unsetting a key that was never set still
        // notifies, but with false as the set-change argument.
        boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
        key = KEY_EDEFAULT;
        // Clears only bit 0. With both attributes set, ALL_FLAGS goes from 3 to 2 and the value
        // stays set.
        ALL_FLAGS &= ~KEY_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtosPackage.ENTRY__KEY, oldKey, KEY_EDEFAULT, oldKeyESet));
    }

    /**
     * True after any setTypedKey call, even setTypedKey(null), because it tests the flag and not
     * the value.
     */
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
        // Bit 1, worth 2, is independent of the key bit.
        ALL_FLAGS |= VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, DtosPackage.ENTRY__VALUE, oldValue, value, !oldValueESet));
    }

    public void unsetTypedValue() {
        String oldValue = value;
        boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
        value = VALUE_EDEFAULT;
        ALL_FLAGS &= ~VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, DtosPackage.ENTRY__VALUE, oldValue, VALUE_EDEFAULT, oldValueESet));
    }

    public boolean isSetTypedValue() {
        return (ALL_FLAGS & VALUE_ESETFLAG) != 0;
    }

    /**
     * Any other feature ID goes to the superclass.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case DtosPackage.ENTRY__KEY:
                return getTypedKey();
            case DtosPackage.ENTRY__VALUE:
                return getTypedValue();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case DtosPackage.ENTRY__KEY:
                // A non-String argument throws ClassCastException here.
                setTypedKey((String)newValue);
                return;
            case DtosPackage.ENTRY__VALUE:
                setTypedValue((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
            case DtosPackage.ENTRY__KEY:
                unsetTypedKey();
                return;
            case DtosPackage.ENTRY__VALUE:
                unsetTypedValue();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case DtosPackage.ENTRY__KEY:
                return isSetTypedKey();
            case DtosPackage.ENTRY__VALUE:
                return isSetTypedValue();
        }
        return super.eIsSet(featureID);
    }

    public String toString() {
        // A proxy prints only the base form, without reading its attributes.
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (key: ");
        // The flag decides the text. A key set to null prints as null, while a key never set
        // prints as <unset>.
        if ((ALL_FLAGS & KEY_ESETFLAG) != 0) result.append(key); else result.append("<unset>");
        result.append(", value: ");
        if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) result.append(value); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

    /**
     * Cached hash of the key; -1 until first computed.
     */
    protected int hash = -1;

    public int getHash() {
        // -1 means not yet computed, and a null key hashes to 0. A key whose own hashCode is -1 is
        // computed again on every call.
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

    public void setKey(Object newKey) {
        setTypedKey((String)newKey);
    }

    public Object getValue() {
        return getTypedValue();
    }

    /**
     * Returns the previous value, as Map.Entry.setValue requires. The cast makes a non-String
     * argument throw.
     */
    public Object setValue(Object newValue) {
        Object oldValue = getValue();
        setTypedValue((String)newValue);
        return oldValue;
    }

    public EMap getEMap() {
        EObject container = eContainer();
        // Null when the entry has no container. Otherwise it is the value of the feature that
        // contains this entry, such as a proposal's additionalInfo, cast to EMap.
        return container == null ? null : (EMap)container.eGet(eContainmentFeature());
    }

} //EntryImpl
