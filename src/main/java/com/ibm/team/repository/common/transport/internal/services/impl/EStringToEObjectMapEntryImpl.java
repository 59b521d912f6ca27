/*
 * Serves as one entry of an EMF map from String keys to model objects. The untyped getKey, setKey,
 * getValue and setValue forward to the typed accessors. The value is a non-containment reference
 * that getTypedValue resolves from a proxy, sending a RESOLVE notification when the object
 * changes. Setting the key or value sends SET notifications. The hash is cached in a field and
 * computed from the key when first needed.
 */
package com.ibm.team.repository.common.transport.internal.services.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

import com.ibm.team.repository.common.transport.internal.services.ServicesPackage;

/**
 * An entry of a map from strings to model objects.
 */
public class EStringToEObjectMapEntryImpl extends EObjectImpl implements BasicEMap.Entry {

	protected String key = null;

	protected EObject value = null;

	/**
	 * -1 marks a hash not yet computed; setHash can also store one directly.
	 */
	protected int hash = -1;

	protected EStringToEObjectMapEntryImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ServicesPackage.Literals.ESTRING_TO_EOBJECT_MAP_ENTRY;
	}

	public String getTypedKey() {
		return key;
	}

	public void setTypedKey(String newKey) {
		String oldKey = key;
		key = newKey;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ServicesPackage.ESTRING_TO_EOBJECT_MAP_ENTRY__KEY, oldKey, key));
	}

	public EObject getTypedValue() {
		// Only a proxy is resolved; when eResolveProxy returns the same object nothing is sent,
		// and the stored reference is replaced only by a different resolved object.
		if (value != null && value.eIsProxy()) {
			InternalEObject oldValue = (InternalEObject)value;
			value = eResolveProxy(oldValue);
			if (value != oldValue) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, ServicesPackage.ESTRING_TO_EOBJECT_MAP_ENTRY__VALUE, oldValue, value));
			}
		}
		return value;
	}

	public EObject basicGetTypedValue() {
		return value;
	}

	public void setTypedValue(EObject newValue) {
		EObject oldValue = value;
		value = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, ServicesPackage.ESTRING_TO_EOBJECT_MAP_ENTRY__VALUE, oldValue, value));
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case ServicesPackage.ESTRING_TO_EOBJECT_MAP_ENTRY__KEY:
				return getTypedKey();
			case ServicesPackage.ESTRING_TO_EOBJECT_MAP_ENTRY__VALUE:
				// With resolve false the raw reference comes back, possibly an unresolved proxy.
				if (resolve) return getTypedValue();
				return basicGetTypedValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case ServicesPackage.ESTRING_TO_EOBJECT_MAP_ENTRY__KEY:
				setTypedKey((String)newValue);
				return;
			case ServicesPackage.ESTRING_TO_EOBJECT_MAP_ENTRY__VALUE:
				setTypedValue((EObject)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case ServicesPackage.ESTRING_TO_EOBJECT_MAP_ENTRY__KEY:
				setTypedKey(null);
				return;
			case ServicesPackage.ESTRING_TO_EOBJECT_MAP_ENTRY__VALUE:
				setTypedValue((EObject)null);
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case ServicesPackage.ESTRING_TO_EOBJECT_MAP_ENTRY__KEY:
				return key != null;
			case ServicesPackage.ESTRING_TO_EOBJECT_MAP_ENTRY__VALUE:
				return value != null;
		}
		return super.eIsSet(featureID);
	}

	public int getHash() {
		// Computed from the key's hashCode, 0 for a null key; a key whose hashCode is -1 is
		// recomputed on every call. setTypedKey does not touch the cached hash, so after a key
		// change the old hash stays until setHash stores a new one.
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
	 * Casts to String, so any other key type throws ClassCastException.
	 */
	public void setKey(Object key) {
		setTypedKey((String)key);
	}

	public Object getValue() {
		return getTypedValue();
	}

	public Object setValue(Object value) {
		// The old value is read through getValue, which resolves a proxy first, so the returned
		// old value is the resolved object rather than the proxy.
		Object oldValue = getValue();
		setTypedValue((EObject)value);
		return oldValue;
	}
}
