/*
 * An EMF map entry that pairs a UUID key with a StateList value and can serve as one entry of an
 * EMap held by a containing object. Key and value each own a bit in ALL_FLAGS, so "unset" differs
 * from "set to null". Each setter and unsetter updates that bit and sends a SET or UNSET
 * notification when listeners exist. The reflective eGet, eSet, eUnset and eIsSet methods subtract
 * OFFSET_CORRECTION from the feature ID to reach the typed accessors. The Map.Entry methods wrap
 * the typed ones and cache the key's hash.
 */
package com.ibm.team.filesystem.reviews.common.internal.impl;

import com.ibm.team.filesystem.reviews.common.internal.ReviewsPackage;
import com.ibm.team.filesystem.reviews.common.internal.StateList;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import java.util.Map;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationChain;
import org.eclipse.emf.common.util.BasicEMap;
import org.eclipse.emf.common.util.EMap;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class FileIdToStatesListImpl extends HelperImpl
	implements BasicEMap.Entry
{
	/**
	 * The default value of the '{@link #getTypedKey() <em>Key</em>}' attribute.
	 * @see #getTypedKey()
	 */
	protected static final UUID KEY_EDEFAULT = null;

	/**
	 * The flag indicating whether the Value reference has been set.
	 * @see #getTypedValue()
	 */
	protected static final int VALUE_ESETFLAG = 1 << 2;

	/**
	 * The flag indicating whether the Key attribute has been set.
	 * @see #getTypedKey()
	 */
	protected static final int KEY_ESETFLAG = 1 << 1;

	/**
	 * The flags recording which features have been set
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Offset of this class's features within its EClass
	 */
	private static final int OFFSET_CORRECTION = ReviewsPackage.Literals.FILE_ID_TO_STATES_LIST.getFeatureID(ReviewsPackage.Literals.FILE_ID_TO_STATES_LIST__KEY) - 1;

	protected FileIdToStatesListImpl()
	{
		super();
	}

	@Override
	protected EClass eStaticClass()
	{
		return ReviewsPackage.Literals.FILE_ID_TO_STATES_LIST;
	}

	/**
	 * The key
	 */
	protected UUID key = KEY_EDEFAULT;

	/**
	 * The value
	 */
	protected StateList value;

	public UUID getTypedKey()
	{
		return this.key;
	}

	/**
	 * Marks the key as explicitly set even when newKey is null; the notification's last argument
	 * is true only when the key was unset before, which signals a change of set-state.
	 */
	public void setTypedKey(UUID newKey)
	{
		UUID oldKey = this.key;
		this.key = newKey;

		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		ALL_FLAGS |= KEY_ESETFLAG;
		if(eNotificationRequired())
		{
			// The key's feature ID is OFFSET_CORRECTION + 1, which the reflective methods map back
			// to case 1.
			eNotify(new ENotificationImpl(this, Notification.SET, OFFSET_CORRECTION + 1,
				oldKey, this.key, !oldKeyESet));
		}
	}

	/**
	 * Clears both the key and its set bit; the UNSET notification flags a set-state change only if
	 * the key had been set.
	 */
	public void unsetTypedKey()
	{
		UUID oldKey = this.key;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		this.key = KEY_EDEFAULT;
		ALL_FLAGS &= ~KEY_ESETFLAG;
		if(eNotificationRequired())
		{
			eNotify(new ENotificationImpl(this, Notification.UNSET, OFFSET_CORRECTION + 1,
				oldKey, KEY_EDEFAULT, oldKeyESet));
		}
	}

	public boolean isSetTypedKey()
	{
		if((ALL_FLAGS & KEY_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	public StateList getTypedValue()
	{
		return this.value;
	}

	/**
	 * Stores the value and sets its bit without touching the StateList's side; the SET
	 * notification is appended to the caller's chain rather than sent at once, and the chain,
	 * possibly newly created, is returned for the caller to dispatch.
	 */
	public NotificationChain basicSetTypedValue(StateList newValue, NotificationChain msgs)
	{
		StateList oldValue = this.value;
		this.value = newValue;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if(eNotificationRequired())
		{
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, OFFSET_CORRECTION + 2,
				oldValue, newValue, !oldValueESet);
			if(msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void setTypedValue(StateList newValue)
	{
		// When the StateList differs, the old one is detached and the new one attached before
		// storing, and all resulting notifications go out in one dispatch.
		if(newValue != this.value)
		{
			NotificationChain msgs = null;
			// -3 - OFFSET_CORRECTION equals -1 minus the value feature ID (OFFSET_CORRECTION + 2),
			// the form EMF uses when the other end has no opposite feature of its own.
			if(this.value != null)
				msgs = ((InternalEObject)this.value).eInverseRemove(this, -3 - OFFSET_CORRECTION, null, msgs);
			if(newValue != null)
				msgs = ((InternalEObject)newValue).eInverseAdd(this, -3 - OFFSET_CORRECTION, null, msgs);
			msgs = basicSetTypedValue(newValue, msgs);
			if(msgs != null)
				msgs.dispatch();
		}
		else
		{
			// Same value again, including null to null: only the set bit changes, and a SET
			// notification with equal old and new values still fires so listeners see the feature
			// become set.
			boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
			ALL_FLAGS |= VALUE_ESETFLAG;
			if(eNotificationRequired())
			{
				eNotify(new ENotificationImpl(this, Notification.SET, OFFSET_CORRECTION + 2, newValue, newValue, !oldValueESet));
			}
		}
	}

	/**
	 * Counterpart of basicSetTypedValue that nulls the value and clears its bit; unsetTypedValue
	 * and eInverseRemove both use it.
	 */
	public NotificationChain basicUnsetTypedValue(NotificationChain msgs)
	{
		StateList oldValue = this.value;
		this.value = null;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if(eNotificationRequired())
		{
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, OFFSET_CORRECTION + 2,
				oldValue, null, oldValueESet);
			if(msgs == null)
				msgs = notification;
			else
				msgs.add(notification);
		}
		return msgs;
	}

	public void unsetTypedValue()
	{
		// A present value is detached first so its side drops this entry; with no value only the
		// set bit and an UNSET notification are involved.
		if(value != null)
		{
			NotificationChain msgs = null;
			msgs = ((InternalEObject)value).eInverseRemove(this, -3 - OFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetTypedValue(msgs);
			if(msgs != null)
				msgs.dispatch();
		}
		else
		{
			boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
			ALL_FLAGS &= ~VALUE_ESETFLAG;
			if(eNotificationRequired())
			{
				eNotify(new ENotificationImpl(this, Notification.UNSET, OFFSET_CORRECTION + 2, null, null, oldValueESet));
			}
		}
	}

	public boolean isSetTypedValue()
	{
		if((ALL_FLAGS & VALUE_ESETFLAG) != 0)
		{
			return true;
		}
		return false;
	}

	/**
	 * Case 2 clears the value without calling back into the StateList, so the removal started from
	 * that end does not loop.
	 */
	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs)
	{
		// Feature IDs are relative to OFFSET_CORRECTION: if the key's ID in the EClass is 5, the
		// offset is 4, so ID 5 gives case 1, ID 6 gives case 2, and any other ID goes to the
		// superclass.
		switch(featureID - OFFSET_CORRECTION)
		{
			case 2:
				return basicUnsetTypedValue(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType)
	{
		switch(featureID - OFFSET_CORRECTION)
		{
			case 1:
				return getTypedKey();
			case 2:
				return getTypedValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue)
	{
		switch(featureID - OFFSET_CORRECTION)
		{
			case 1:
				// The casts throw ClassCastException if newValue is not a UUID or a StateList.
				setTypedKey((UUID)newValue);
				return;
			case 2:
				setTypedValue((StateList)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID)
	{
		switch(featureID - OFFSET_CORRECTION)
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

	@Override
	public boolean eIsSet(int featureID)
	{
		switch(featureID - OFFSET_CORRECTION)
		{
			case 1:
				return isSetTypedKey();
			case 2:
				return isSetTypedValue();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Maps Map.Entry feature IDs onto this class's, keeping key at OFFSET_CORRECTION + 1 and value
	 * at OFFSET_CORRECTION + 2; any other Map.Entry ID yields -1.
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass)
	{
		if(baseClass == Map.Entry.class)
		{
			switch(baseFeatureID - OFFSET_CORRECTION)
			{
				case 1:
					return OFFSET_CORRECTION + 1;
				case 2:
					return OFFSET_CORRECTION + 2;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString()
	{
		if(eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (key: ");
		// Prints "<unset>" only when the key bit is clear; a key explicitly set to null prints as
		// null.
		if((ALL_FLAGS & KEY_ESETFLAG) != 0)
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
	 * Cached hash code of the key; -1 until computed.
	 */
	protected int hash = -1;

	public int getHash()
	{
		// The hash comes from the key (0 for a null key) and is cached; -1 marks "not computed",
		// so a key whose hashCode is -1 is recomputed on every call. setHash overwrites the cache
		// directly.
		if(hash == -1)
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
		setTypedKey((UUID)key);
	}

	public Object getValue()
	{
		return getTypedValue();
	}

	/**
	 * Returns the previous StateList as Map.Entry requires; a non-StateList argument fails the
	 * cast.
	 */
	public Object setValue(Object value)
	{
		Object oldValue = getValue();
		setTypedValue((StateList)value);
		return oldValue;
	}

	public EMap getEMap()
	{
		EObject container = eContainer();
		// Reads the feature that holds this entry from its container to get the owning map; an
		// entry with no container yields null.
		return container == null ? null : (EMap)container.eGet(eContainmentFeature());
	}

} //FileIdToStatesListImpl
