/*
 * Stores one UUID-to-file-source-code-data pair so the model can hold it as an EMF EMap entry. The
 * key and the value each keep a "set" bit in ALL_FLAGS apart from the stored object, and each set
 * or unset sends a notification saying whether that set state changed. The reflective
 * eGet/eSet/eUnset/eIsSet calls shift feature IDs by EOFFSET_CORRECTION and route them to the
 * typed accessors. The untyped Map.Entry methods delegate to those typed accessors too.
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.IFileSourceCodeDataHandle;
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

public class FileSourceCodeDataEntryImpl extends HelperImpl implements BasicEMap.Entry
{
	/**
	 * Bit mask for both features: KEY_ESETFLAG (2) and VALUE_ESETFLAG (4) record an explicit set,
	 * so setting null still counts as set.
	 */
	protected int ALL_FLAGS = 0;

	protected static final UUID KEY_EDEFAULT = null;

	protected UUID key = KEY_EDEFAULT;

	protected static final int KEY_ESETFLAG = 1 << 1;

	protected IFileSourceCodeDataHandle value;

	protected static final int VALUE_ESETFLAG = 1 << 2;

	/**
	 * Maps local numbers 1 (key) and 2 (value) onto the package's feature IDs; if the key's ID is
	 * 0, the correction is -1 and the value's ID is 1.
	 */
	private static final int EOFFSET_CORRECTION = ScdPackage.Literals.FILE_SOURCE_CODE_DATA_ENTRY
			.getFeatureID(ScdPackage.Literals.FILE_SOURCE_CODE_DATA_ENTRY__KEY) - 1;

	protected FileSourceCodeDataEntryImpl()
	{
		super();
	}

	protected EClass eStaticClass()
	{
		return ScdPackage.Literals.FILE_SOURCE_CODE_DATA_ENTRY;
	}

	public UUID getTypedKey()
	{
		return key;
	}

	public void setTypedKey(UUID newKey)
	{
		UUID oldKey = key;
		key = newKey;
		// The flag is read before it is raised, so the notification marks a set-state change only
		// on the first set.
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		ALL_FLAGS |= KEY_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION,
					oldKey, key, !oldKeyESet));
		}
	}

	public void unsetTypedKey()
	{
		UUID oldKey = key;
		// Reading the flag before clearing it lets the UNSET notification report a change only if
		// the key had been set.
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		key = KEY_EDEFAULT;
		ALL_FLAGS &= ~KEY_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION,
					oldKey, KEY_EDEFAULT, oldKeyESet));
		}
	}

	public boolean isSetTypedKey()
	{
		if ((ALL_FLAGS & KEY_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	public IFileSourceCodeDataHandle getTypedValue()
	{
		// A proxy is resolved on read and stored back in the field; RESOLVE fires only when
		// resolution returned a different object.
		if (value != null && ((EObject) value).eIsProxy())
		{
			InternalEObject oldValue = (InternalEObject) value;
			value = (IFileSourceCodeDataHandle) eResolveProxy(oldValue);
			if (value != oldValue)
			{
				if (eNotificationRequired())
				{
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 2 + EOFFSET_CORRECTION, oldValue, value));
				}
			}
		}
		return value;
	}

	public IFileSourceCodeDataHandle basicGetTypedValue()
	{
		return value;
	}

	public void setTypedValue(IFileSourceCodeDataHandle newValue)
	{
		IFileSourceCodeDataHandle oldValue = value;
		value = newValue;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION,
					oldValue, value, !oldValueESet));
		}
	}

	public void unsetTypedValue()
	{
		IFileSourceCodeDataHandle oldValue = value;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		value = null;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if (eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION,
					oldValue, null, oldValueESet));
		}
	}

	public boolean isSetTypedValue()
	{
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		// Subtracting the correction gives 1 for the key and 2 for the value; any other ID goes to
		// the superclass.
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 1:
				return getTypedKey();
			case 2:
				if (resolve)
				{
					return getTypedValue();
				}
				return basicGetTypedValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 1:
				setTypedKey((UUID) newValue);
				return;
			case 2:
				setTypedValue((IFileSourceCodeDataHandle) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 1:
				unsetTypedKey();
				return;
			case 2:
				unsetTypedValue();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID)
	{
		switch (featureID - EOFFSET_CORRECTION)
		{
			case 1:
				return isSetTypedKey();
			case 2:
				return isSetTypedValue();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
	{
		// Map.Entry key and value features keep their IDs here; any other Map.Entry feature gives
		// -1.
		if (baseClass == Map.Entry.class)
		{
			switch (baseFeatureID - EOFFSET_CORRECTION)
			{
				case 1:
					return 1 + EOFFSET_CORRECTION;
				case 2:
					return 2 + EOFFSET_CORRECTION;
			}
			return -1;
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString()
	{
		if (eIsProxy())
			return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (key: ");
		// Checks the flag rather than the value, so a key set to null prints "null" while an unset
		// key prints "<unset>".
		if ((ALL_FLAGS & KEY_ESETFLAG) != 0)
		{
			result.append(key);
		}
		else
		{
			result.append("<unset>");
		}
		result.append(')');
		return result.toString();
	}

	/**
	 * -1 means not yet computed; a null key hashes to 0.
	 */
	protected int hash = -1;

	public int getHash()
	{
		// setTypedKey does not reset this cache, so after a key change the old hash stays until
		// setHash is called.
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
		setTypedKey((UUID) key);
	}

	public Object getValue()
	{
		return getTypedValue();
	}

	public Object setValue(Object value)
	{
		// getValue resolves a proxy first, so the returned old value is the resolved object.
		Object oldValue = getValue();
		setTypedValue((IFileSourceCodeDataHandle) value);
		return oldValue;
	}

	public EMap getEMap()
	{
		EObject container = eContainer();
		// A detached entry has no map; otherwise the map is whatever the container holds under the
		// feature containing this entry.
		return container == null ? null : (EMap) container.eGet(eContainmentFeature());
	}

} // FileSourceCodeDataEntryImpl
