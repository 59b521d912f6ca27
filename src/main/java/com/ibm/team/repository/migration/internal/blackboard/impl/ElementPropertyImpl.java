/*
 * Stores one text key and text value as an EMF object, so that an EcoreEMap can hold it as an
 * entry. The typed getters and setters hold the two fields and send a SET notification when one is
 * needed. The reflective eGet, eSet, eUnset and eIsSet route the ELEMENT_PROPERTY__KEY and
 * ELEMENT_PROPERTY__VALUE ids to those typed methods. The BasicEMap.Entry methods (getKey,
 * setValue, getHash, setHash) are the ones the map itself calls.
 */
package com.ibm.team.repository.migration.internal.blackboard.impl;

import com.ibm.team.repository.migration.internal.blackboard.BlackboardPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An entry of the properties map of {@link ArbitraryPropertiesImpl}: a property's name and its
 * value, as text.
 */
public class ElementPropertyImpl extends EObjectImpl implements BasicEMap.Entry {

	protected String key;

	protected String value;

	/**
	 * The hash of the key, or -1 while it is not worked out.
	 */
	protected int hash = -1;

	protected ElementPropertyImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BlackboardPackage.Literals.ELEMENT_PROPERTY;
	}

	public String getTypedKey() {
		return key;
	}

	public void setTypedKey(String newKey) {
		String oldKey = key;
		key = newKey;
		// The notification carries both the old and the new key. It is built only when
		// eNotificationRequired reports that an adapter is attached and delivery is on.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BlackboardPackage.ELEMENT_PROPERTY__KEY, oldKey, key));
	}

	public String getTypedValue() {
		return value;
	}

	public void setTypedValue(String newValue) {
		String oldValue = value;
		value = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, BlackboardPackage.ELEMENT_PROPERTY__VALUE, oldValue, value));
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Key and value come back as String whatever resolve and coreType say; any other id goes
		// to EObjectImpl.
		switch (featureID) {
			case BlackboardPackage.ELEMENT_PROPERTY__KEY:
				return getTypedKey();
			case BlackboardPackage.ELEMENT_PROPERTY__VALUE:
				return getTypedValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case BlackboardPackage.ELEMENT_PROPERTY__KEY:
				// A value that is not a String fails here with ClassCastException; null is
				// accepted.
				setTypedKey((String) newValue);
				return;
			case BlackboardPackage.ELEMENT_PROPERTY__VALUE:
				setTypedValue((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case BlackboardPackage.ELEMENT_PROPERTY__KEY:
				// Unsetting stores null, which eIsSet below then reports as not set.
				setTypedKey(null);
				return;
			case BlackboardPackage.ELEMENT_PROPERTY__VALUE:
				setTypedValue(null);
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case BlackboardPackage.ELEMENT_PROPERTY__KEY:
				return key != null;
			case BlackboardPackage.ELEMENT_PROPERTY__VALUE:
				return value != null;
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		// A proxy keeps EObjectImpl's text. Otherwise key "a" and value "1" give "a=1", and a null
		// key gives "null=1".
		if (eIsProxy())
			return super.toString();
		return key + '=' + value;
	}

	@Override
	public int getHash() {
		// Worked out once from the key, and a null key hashes to 0. For example, key "a" caches
		// "a".hashCode(), which is 97. A key whose hash really is -1 is worked out again on every
		// call, since -1 marks the hash as not yet known.
		if (hash == -1) {
			Object theKey = getKey();
			hash = (theKey == null ? 0 : theKey.hashCode());
		}
		return hash;
	}

	@Override
	public void setHash(int hash) {
		// The map may store a hash it has already computed, and later getHash calls then return
		// that value unchanged.
		this.hash = hash;
	}

	@Override
	public Object getKey() {
		return getTypedKey();
	}

	@Override
	public void setKey(Object key) {
		setTypedKey((String) key);
	}

	@Override
	public Object getValue() {
		return getTypedValue();
	}

	@Override
	public Object setValue(Object value) {
		// The previous value is returned, as the Map.Entry contract asks.
		Object oldValue = getValue();
		setTypedValue((String) value);
		return oldValue;
	}

	/**
	 * @return the map that holds this entry, or <code>null</code>
	 */
	public EMap getEMap() {
		// The single-argument eGet asks for the core type, so for an entry held in
		// ArbitraryPropertiesImpl's properties this yields the EcoreEMap itself rather than a
		// java.util.Map view.
		EObject container = eContainer();
		return container == null ? null : (EMap) container.eGet(eContainmentFeature());
	}
}
