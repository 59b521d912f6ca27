/*
 * Holds the key and value of one map entry as an EMF object, and caches the key's hash for lookups
 * through BasicEMap. Setting the key clears that cache, and the reflective methods route the KEY
 * and VALUE feature IDs to the plain accessors.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * An entry of one of an item's extension maps: a helper holding a key and its value. All the
 * extension entry classes lay out their features alike, so this class serves each of them.
 */
public class ExtensionEntryImpl extends HelperImpl implements BasicEMap.Entry<String, Object> {

	protected String key;

	protected Object value;

	/**
	 * -1 means not yet computed; getHash fills it from the key.
	 */
	protected int hash = -1;

	/**
	 * eSetClass makes this instance report the given class instead of eStaticClass().
	 */
	protected ExtensionEntryImpl(EClass eClass) {
		super();
		eSetClass(eClass);
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.STRING_EXTENSION_ENTRY;
	}

	public String getKey() {
		return key;
	}

	/**
	 * Resets the cached hash so the next getHash uses the new key.
	 */
	public void setKey(String newKey) {
		String oldKey = key;
		key = newKey;
		hash = -1;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.STRING_EXTENSION_ENTRY__KEY, oldKey, key));
	}

	/**
	 * A null key gives 0. A key whose hashCode() is -1 is recomputed on every call, because that
	 * value matches the "not computed" marker.
	 */
	public int getHash() {
		if (hash == -1) {
			hash = key == null ? 0 : key.hashCode();
		}
		return hash;
	}

	public void setHash(int hash) {
		this.hash = hash;
	}

	public Object getValue() {
		return value;
	}

	/**
	 * Returns the previous value, as Map.Entry.setValue does.
	 */
	public Object setValue(Object newValue) {
		Object oldValue = value;
		value = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.STRING_EXTENSION_ENTRY__VALUE, oldValue, value));
		return oldValue;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.STRING_EXTENSION_ENTRY__KEY:
			return getKey();
		case RepositoryPackage.STRING_EXTENSION_ENTRY__VALUE:
			return getValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.STRING_EXTENSION_ENTRY__KEY:
			setKey((String) newValue);
			return;
		case RepositoryPackage.STRING_EXTENSION_ENTRY__VALUE:
			setValue(newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}

	/**
	 * Unset here means null, and eIsSet reports a feature as set for any non-null key or value;
	 * there are no separate set flags.
	 */
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.STRING_EXTENSION_ENTRY__KEY:
			setKey(null);
			return;
		case RepositoryPackage.STRING_EXTENSION_ENTRY__VALUE:
			setValue(null);
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.STRING_EXTENSION_ENTRY__KEY:
			return key != null;
		case RepositoryPackage.STRING_EXTENSION_ENTRY__VALUE:
			return value != null;
		}
		return super.eIsSet(featureID);
	}

	/**
	 * A key "a" with value 1 prints "a=1"; a null key or value prints as "null".
	 */
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		return key + "=" + value; //$NON-NLS-1$
	}
}
