/*
 * Represents one entry of an EMF map: a string key and a list of strings. The key and value are
 * reachable through typed accessors and through the reflective eGet/eSet/eUnset/eIsSet switches,
 * where feature 0 is the key and 1 is the value. A bit flag records whether the key was ever set,
 * so an unset key and a key set to null stay distinct. The hash the owning map uses is cached from
 * the key.
 */
package com.ibm.team.qp.views.services.model.impl;

import com.ibm.team.qp.views.services.model.ModelPackage;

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
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class EntryImpl extends EObjectImpl implements BasicEMap.Entry {

	/**
	 * Only KEY_ESETFLAG is used here, so bit 0 set means the key has been assigned, even if it was
	 * assigned null.
	 */
	protected int ALL_FLAGS = 0;
	protected EntryImpl() {
		super();
	}
	
	protected EClass eStaticClass() {
		return ModelPackage.Literals.ENTRY;
	}

	protected static final String KEY_EDEFAULT = null;

	protected String key = KEY_EDEFAULT;

	protected static final int KEY_ESETFLAG = 1 << 0;

	protected EList value;

	public String getTypedKey() {
		return key;
	}

	public void setTypedKey(String newKey) {
		String oldKey = key;
		key = newKey;
		// This is read before the flag is raised, so the notification reports a set-state change
		// only on the first set after an unset state.
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		ALL_FLAGS |= KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldKey, key, !oldKeyESet));
	}

	public void unsetTypedKey() {
		String oldKey = key;
		// Unsetting a key that was already unset still notifies, but with the set-state change
		// reported as false.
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

	public List getTypedValue() {
		// The list is built on first read as a unique, unsettable string list owned by this object
		// as feature 1, so any read makes value non-null.
		if (value == null) {
			value = (EList)new EDataTypeUniqueEList.Unsettable(String.class, this, 1);
		}
		return value;
	}

	public void unsetTypedValue() {
		if (value != null) ((InternalEList.Unsettable)value).unset();
	}

	public boolean isSetTypedValue() {
		if (value != null) return ((InternalEList.Unsettable)value).isSet();
		return false;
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
				// The existing list is refilled rather than replaced, newValue must be a
				// Collection, and duplicate strings are dropped because the list is unique.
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
		// The flag is tested instead of null, so a key set to null prints null and a key never set
		// prints <unset>. The value prints null until the list is first read.
		if ((ALL_FLAGS & KEY_ESETFLAG) != 0) result.append(key); else result.append("<unset>");
		result.append(", value: ");
		result.append(value);
		result.append(')');
		return result.toString();
	}

	protected int hash = -1;

	public int getHash() {
		// -1 marks the hash as not yet computed. The first call caches the key's hashCode, or 0
		// for a null key. A key whose hash happens to be -1 is recomputed on every call.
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
		setTypedKey((String)key);
	}

	public Object getValue() {
		return getTypedValue();
	}

	public Object setValue(Object value) {
		Object oldValue = getValue();
		getTypedValue().clear();
		getTypedValue().addAll((Collection)value);
		return oldValue;
	}

	public EMap getEMap() {
		EObject container = eContainer();
		return container == null ? null : (EMap)container.eGet(eContainmentFeature());
	}

}
