/*
 * Represents a key with a list of string values as an EMF object. The key keeps its set state in
 * bit 1 of ALL_FLAGS, while the values list tracks its own, and the reflective methods map feature
 * ID 0 to the values and 1 to the key, passing other IDs to the superclass.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.MappingEntryDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;
import org.eclipse.emf.ecore.util.EDataTypeUniqueEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * An implementation of the model object '<em><b>Mapping Entry DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.MappingEntryDTOImpl#getValues <em>Values</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.MappingEntryDTOImpl#getKey <em>Key</em>}</li>
 * </ul>
 */
public class MappingEntryDTOImpl extends EObjectImpl implements MappingEntryDTO {
	protected int ALL_FLAGS = 0;
	
	/**
	 * The cached value of the '{@link #getValues() <em>Values</em>}' attribute list.
	 * @see #getValues()
	 */
	protected EList values;

	/**
	 * The default value of the '{@link #getKey() <em>Key</em>}' attribute.
	 * @see #getKey()
	 */
	protected static final String KEY_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getKey() <em>Key</em>}' attribute.
	 * @see #getKey()
	 */
	protected String key = KEY_EDEFAULT;

	/**
	 * The flag representing whether the key attribute has been set.
	 */
	protected static final int KEY_ESETFLAG = 1;

	protected MappingEntryDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.MAPPING_ENTRY_DTO;
	}

	/**
	 * Creates the list lazily; it holds Strings under feature ID 0 and keeps them unique, so
	 * adding a value already present does not add a second copy.
	 */
	public List getValues() {
		if (values == null) {
			values = new EDataTypeUniqueEList.Unsettable(String.class, this, 0);
		}
		return values;
	}

	/**
	 * Does nothing if the list was never created; otherwise empties it and marks it unset.
	 */
	public void unsetValues() {
		if (values != null) ((InternalEList.Unsettable)values).unset();
	}

	public boolean isSetValues() {
		// Checks for null first so the query does not create the list.
		return values != null && ((InternalEList.Unsettable)values).isSet();
	}

	public String getKey() {
		return key;
	}

	/**
	 * Sets bit 1 even for a null key, so a key explicitly set to null still reads as set, unlike
	 * one that was unset.
	 */
	public void setKey(String newKey) {
		String oldKey = key;
		key = newKey;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		ALL_FLAGS |= KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldKey, key, !oldKeyESet));
	}

	/**
	 * Restores the null default and clears bit 1; the notification flags a set-state change only
	 * if the key had been set.
	 */
	public void unsetKey() {
		String oldKey = key;
		boolean oldKeyESet = (ALL_FLAGS & KEY_ESETFLAG) != 0;
		key = KEY_EDEFAULT;
		ALL_FLAGS &= ~KEY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldKey, KEY_EDEFAULT, oldKeyESet));
	}

	public boolean isSetKey() {
		return (ALL_FLAGS & KEY_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getValues();
			case 1:
				return getKey();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	/**
	 * Replaces the values in place; because the list is unique, a collection with repeats ends up
	 * with one copy of each, and the list counts as set afterwards even when empty.
	 */
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				getValues().clear();
				getValues().addAll((Collection)newValue);
				return;
			case 1:
				setKey((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetValues();
				return;
			case 1:
				unsetKey();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetValues();
			case 1:
				return isSetKey();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * The values field is appended directly, so a list never created prints as null rather than as
	 * an empty list; the key shows <unset> when its bit is clear.
	 */
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (values: ");
		result.append(values);
		result.append(", key: ");
		if ((ALL_FLAGS & KEY_ESETFLAG) != 0) result.append(key); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //MappingEntryDTOImpl
