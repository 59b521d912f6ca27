package com.ibm.team.feed.core.model.internal;

import com.ibm.team.feed.core.model.FeedPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Custom Field Entry</b></em>': one key and value
 * of the custom fields map of a channel or news item.
 */
public class CustomFieldEntryImpl extends EObjectImpl implements BasicEMap.Entry {

	protected static final String KEY_EDEFAULT = null;

	protected String key = KEY_EDEFAULT;

	protected static final String VALUE_EDEFAULT = null;

	protected String value = VALUE_EDEFAULT;

	protected int hash = -1;

	protected CustomFieldEntryImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return FeedPackage.Literals.CUSTOM_FIELD_ENTRY;
	}

	public String getTypedKey() {
		return key;
	}

	public void setTypedKey(String newKey) {
		String oldKey = key;
		key = newKey;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldKey, key));
	}

	public String getTypedValue() {
		return value;
	}

	public void setTypedValue(String newValue) {
		String oldValue = value;
		value = newValue;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldValue, value));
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
				setTypedKey((String) newValue);
				return;
			case 1:
				setTypedValue((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				setTypedKey(KEY_EDEFAULT);
				return;
			case 1:
				setTypedValue(VALUE_EDEFAULT);
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return KEY_EDEFAULT == null ? key != null : !KEY_EDEFAULT.equals(key);
			case 1:
				return VALUE_EDEFAULT == null ? value != null : !VALUE_EDEFAULT.equals(value);
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (key: ");
		result.append(key);
		result.append(", value: ");
		result.append(value);
		result.append(')');
		return result.toString();
	}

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

	public void setKey(Object key) {
		setTypedKey((String) key);
	}

	public Object getValue() {
		return getTypedValue();
	}

	public Object setValue(Object value) {
		Object oldValue = getValue();
		setTypedValue((String) value);
		return oldValue;
	}

	/**
	 * The map this entry belongs to: the custom fields of its container.
	 */
	public EMap getEMap() {
		EObject container = eContainer();
		return container == null ? null : (EMap) container.eGet(eContainmentFeature());
	}

} //CustomFieldEntryImpl
