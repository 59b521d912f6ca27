/*
 * An EMF map entry that pairs a UUID key with an IComponentDirectoryHandle value, so that it can
 * be stored as an element of an EMap held by a containing object. The typed accessors store each
 * feature and set a bit in ALL_FLAGS to record that it was explicitly set. They also send SET,
 * UNSET or RESOLVE notifications when listeners need them. The reflective eGet, eSet, eUnset and
 * eIsSet methods turn feature IDs into local numbers and route them to those accessors, passing
 * any other ID to HelperImpl. The untyped Map.Entry methods delegate to the typed ones, and
 * getHash caches the key's hash code.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.IComponentDirectoryHandle;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ComponentDirectoryEntryImpl extends HelperImpl  implements BasicEMap.Entry
{
	/**
	 * Records which features were explicitly set: bit value 2 is the key and 4 is the value, so a
	 * key that was never set can be told apart from one set to null.
	 */
	protected int ALL_FLAGS = 0;

	protected static final UUID KEY_EDEFAULT = null;

	protected UUID key = KEY_EDEFAULT;
	protected static final int KEY_ESETFLAG = 1 << 1;

	protected IComponentDirectoryHandle value = null;
	protected static final int VALUE_ESETFLAG = 1 << 2;

	// Shift between the local feature numbers (key = 1, value = 2) and the real feature IDs
	private static final int EOFFSET_CORRECTION = ScdPackage.Literals.COMPONENT_DIRECTORY_ENTRY.getFeatureID(ScdPackage.Literals.COMPONENT_DIRECTORY_ENTRY__KEY)-1;

	protected ComponentDirectoryEntryImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return ScdPackage.Literals.COMPONENT_DIRECTORY_ENTRY;
	}

	public UUID getTypedKey() {
		return key;
	}

	public void setTypedKey(UUID newKey) {
		UUID oldKey = key;
		key = newKey;
		// The old set state is read before the flag is raised, so the notification's last argument
		// is true only when this call changes the key from unset to set.
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		ALL_FLAGS |= KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldKey, key, !oldKeyESet));
	}

	public void unsetTypedKey() {
		UUID oldKey = key;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		// Unsetting restores the null default and clears the flag. The UNSET notification reports
		// a set-state change only if the key had been set.
		key = KEY_EDEFAULT;
		ALL_FLAGS &= ~KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION,
					oldKey, KEY_EDEFAULT, oldKeyESet));
	}

	public boolean isSetTypedKey() {
		return (ALL_FLAGS & KEY_ESETFLAG) != 0;
	}

	public IComponentDirectoryHandle getTypedValue() {
		// A proxy value is resolved on read and the result replaces the field, so later reads skip
		// resolution. RESOLVE is sent only when resolution returned a different object.
		if (value != null && ((EObject) value).eIsProxy()) {
			InternalEObject oldValue = (InternalEObject) value;
			value = (IComponentDirectoryHandle) eResolveProxy(oldValue);
			if (value != oldValue) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2 + EOFFSET_CORRECTION, oldValue, value));
			}
		}
		return value;
	}

	/**
	 * Returns the stored field without resolving a proxy; eGet uses it when resolve is false.
	 */
	public IComponentDirectoryHandle basicGetTypedValue() {
		return value;
	}

	public void setTypedValue(IComponentDirectoryHandle newValue) {
		IComponentDirectoryHandle oldValue = value;
		value = newValue;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldValue, value, !oldValueESet));
	}

	public void unsetTypedValue() {
		IComponentDirectoryHandle oldValue = value;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		value = null;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION,
					oldValue, null, oldValueESet));
	}

	public boolean isSetTypedValue() {
		return (ALL_FLAGS & VALUE_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {

		// Subtracting the offset turns a real feature ID into the local number, where 1 is the key
		// and 2 is the value. For example, if the package gave the key ID 5, the offset is 4 and
		// ID 6 lands on case 2.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getTypedKey();
			case 2:
				// The resolve flag chooses between the proxy-resolving getter and the raw field.
				if (resolve) return getTypedValue();
				return basicGetTypedValue();
		}
	
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {

		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				// The cast throws ClassCastException if newValue is neither null nor a UUID.
				setTypedKey((UUID) newValue);
				return;
			case 2:
				setTypedValue((IComponentDirectoryHandle) newValue);
				return;
		}
	
		super.eSet(featureID, newValue);
		return;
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
		return;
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
		// Only IDs requested through Map.Entry are translated here; the two local features map
		// onto their own IDs, and any other ID gives -1.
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
		// A proxy prints only the inherited text. Otherwise the key is appended, or <unset> when
		// its flag is clear; the value is never printed.
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (key: ");
		if ((ALL_FLAGS & KEY_ESETFLAG) != 0)
			result.append(key);
		else
			result.append("<unset>");

		result.append(')');
		return result.toString();
	}

        /**
         * Cached hash of the key, where -1 means not yet computed; a key whose hash really is -1
         * is therefore recomputed on every call.
         */
        protected int hash = -1;

        public int getHash()
        {
            // A null key hashes to 0.
            if (hash == -1)
            {
               Object theKey = getKey();
               hash = (theKey == null ? 0 : theKey.hashCode());
            }
            return hash;
        }

        /**
         * Overwrites the cached hash; passing -1 makes the next getHash recompute it from the key.
         */
        public void setHash(int hash)
        {
            this.hash = hash;
        }
 	    
	    @Override
		public Object getKey() {
			return getTypedKey();
		}


		public void setKey(Object key) {
			setTypedKey((UUID)key);
		}

 	    @Override
		public Object getValue() {
			return getTypedValue();
		}

		public Object setValue(Object value) {
			// The old value is read through getValue, which resolves a proxy first, so the
			// returned object is the resolved one.
			Object oldValue = getValue();
			setTypedValue((IComponentDirectoryHandle)value);
			return oldValue;
		}

	/**
	 * Reads the containment feature's value from the container and casts it to EMap. Returns null
	 * when the entry has no container.
	 */
	public EMap getEMap() {
		EObject container = eContainer();
		return container == null ? null : (EMap)container.eGet(eContainmentFeature());
	}
}
