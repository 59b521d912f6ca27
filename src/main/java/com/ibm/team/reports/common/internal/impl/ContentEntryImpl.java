/*
 * Implements an EMF map entry that pairs a String key with an IContent value held by containment.
 * Each feature tracks whether it is set using its own bit in ALL_FLAGS, apart from its value, so a
 * feature set to null still counts as set. The reflective methods eGet, eSet, eUnset and eIsSet
 * subtract EOFFSET_CORRECTION from the package feature id and pass local id 1 or 2 to the typed
 * accessors. Changing the value first detaches the old content, then attaches the new one, then
 * stores the field. All notifications from that change go into one chain, which is dispatched at
 * the end.
 */
package com.ibm.team.reports.common.internal.impl;

import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.repository.common.IContent;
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

/**
 * An implementation of the model object '<em><b>Content Entry</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.reports.common.internal.impl.ContentEntryImpl#getTypedKey <em>Key</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.impl.ContentEntryImpl#getTypedValue <em>Value</em>}</li>
 * </ul>
 * </p>
 */
public class ContentEntryImpl extends HelperImpl implements BasicEMap.Entry{
	/**
	 * Bit flags recording which features have been set.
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
	 * This is true if the Key attribute has been set.
	 */
	protected static final int KEY_ESETFLAG = 1 << 1;

	/**
	 * The cached value of the '{@link #getTypedValue() <em>Value</em>}' containment reference.
	 * @see #getTypedValue()
	 */
	protected IContent value;

	/**
	 * This is true if the Value containment reference has been set.
	 */
	protected static final int VALUE_ESETFLAG = 1 << 2;

	/**
	 * Offset between the package feature ids and the local feature numbers used below.
	 */
	private static final int EOFFSET_CORRECTION = ReportsPackage.Literals.CONTENT_ENTRY
			.getFeatureID(ReportsPackage.Literals.CONTENT_ENTRY__KEY) - 1;

	/**
	 * Instances start with both features unset and the hash sentinel at -1.
	 */
	protected ContentEntryImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ReportsPackage.Literals.CONTENT_ENTRY;
	}

	public String getTypedKey() {
		return key;
	}

	/**
	 * Any value, null included, is stored and marks the key as set. The last notification argument
	 * is true only when this call is what makes the key set.
	 */
	public void setTypedKey(String newKey) {
		String oldKey = key;
		key = newKey;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		ALL_FLAGS |= KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldKey, key, !oldKeyESet));
	}

	/**
	 * Restores the null default and clears the flag, so isSetTypedKey returns false afterwards,
	 * unlike after setTypedKey(null).
	 */
	public void unsetTypedKey() {
		String oldKey = key;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		key = KEY_EDEFAULT;
		ALL_FLAGS &= ~KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldKey, KEY_EDEFAULT, oldKeyESet));
	}

	public boolean isSetTypedKey() {
		if ((ALL_FLAGS & KEY_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public IContent getTypedValue() {
		return value;
	}

	/**
	 * Updates only the field and the set flag, with no containment bookkeeping. It starts a
	 * notification chain or adds to the given one, and the caller must dispatch the chain.
	 */
	public NotificationChain basicSetTypedValue(IContent newValue, NotificationChain msgs) {
		IContent oldValue = value;
		value = newValue;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldValue, newValue, !oldValueESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	/**
	 * For a different instance, the containment links are updated before the field changes, and
	 * one chain carries all resulting notifications.
	 */
	public void setTypedValue(IContent newValue) {
		if (newValue != value) {
			NotificationChain msgs = null;
			if (value != null)
				msgs = ((InternalEObject)value).eInverseRemove(this, -3 - EOFFSET_CORRECTION, null, msgs);
			if (newValue != null)
				msgs = ((InternalEObject)newValue).eInverseAdd(this, -3 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicSetTypedValue(newValue, msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			// The same instance, including null to null, needs no containment change but still
			// marks the value as set and notifies with equal old and new values.
			boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
			ALL_FLAGS |= VALUE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, newValue, newValue, !oldValueESet));
		}
	}

	/**
	 * Counterpart of basicSetTypedValue: it nulls the field and clears the flag, and leaves
	 * dispatch to the caller.
	 */
	public NotificationChain basicUnsetTypedValue(NotificationChain msgs) {
		IContent oldValue = value;
		value = null;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if (eNotificationRequired()) {
			ENotificationImpl notification = new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldValue, null, oldValueESet);
			if (msgs == null) msgs = notification; else msgs.add(notification);
		}
		return msgs;
	}

	public void unsetTypedValue() {
		if (value != null) {
			NotificationChain msgs = null;
			// The current content is detached before the field is cleared, so both notifications
			// travel in one chain.
			msgs = ((InternalEObject)value).eInverseRemove(this, -3 - EOFFSET_CORRECTION, null, msgs);
			msgs = basicUnsetTypedValue(msgs);
			if (msgs != null) msgs.dispatch();
		}
		else {
			// With no content present, only the flag is cleared, and listeners still receive an
			// UNSET event.
			boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
			ALL_FLAGS &= ~VALUE_ESETFLAG;
			if (eNotificationRequired())
				eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, null, null, oldValueESet));
		}
	}

	public boolean isSetTypedValue() {
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public NotificationChain eInverseRemove(InternalEObject otherEnd, int featureID, NotificationChain msgs) {
		// When the content is removed through the Value feature, only this side is cleared, with
		// no call back into the content.
		switch (featureID - EOFFSET_CORRECTION) {
			case 2:
				return basicUnsetTypedValue(msgs);
		}
		return super.eInverseRemove(otherEnd, featureID, msgs);
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// If the package gives Key the id k, the correction is k - 1, so Key maps to local 1 and
		// Value, at id k + 1, maps to local 2. Other ids go to the superclass.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getTypedKey();
			case 2:
				return getTypedValue();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setTypedKey((String)newValue);
				return;
			case 2:
				setTypedValue((IContent)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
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
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetTypedKey();
			case 2:
				return isSetTypedValue();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// Ids are mapped only for Map.Entry. Any id outside its two features yields -1.
		if (baseClass == Map.Entry.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (key: ");
		// Only the key is printed, and an unset key prints as <unset>.
		if ((ALL_FLAGS & KEY_ESETFLAG) != 0) result.append(key); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}
	
	/**
	 * A value of -1 means no hash has been computed yet.
	 */
	protected int hash = -1;
	
	public int getHash() {
		// The hash is computed from the key on first use, and a null key gives 0. A key whose
		// hashCode is -1 is recomputed on every call.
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

	/**
	 * Returns the previous value. A non-IContent argument fails the cast.
	 */
	public Object setValue(Object value) {
		Object oldValue = getValue();
		setTypedValue((IContent) value);
		return oldValue;
	}

	public EMap getEMap() {
		// Returns the container's value for the feature holding this entry, or null when the entry
		// has no container.
		EObject container = eContainer();
		return container == null ? null : (EMap)container.eGet(eContainmentFeature());
	}

} // ContentEntryImpl
