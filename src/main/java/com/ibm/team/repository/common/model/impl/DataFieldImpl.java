/*
 * Describes one data field by its name and an integer field type, on top of VirtualImpl's
 * features. Bits 0 and 1 of eSetFlags record whether each of the two has been set. Setters and
 * unsetters update the value and its bit and notify listeners. The reflective eGet, eSet, eUnset
 * and eIsSet dispatch by feature ID to them, handing other IDs to the superclass.
 */
package com.ibm.team.repository.common.model.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.repository.common.model.DataField;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * The DataField of the repository metamodel, with its features kept in fields.
 */
public class DataFieldImpl extends VirtualImpl implements DataField {
	/** One bit a feature of this class: set while the feature holds a value. */
	private int eSetFlags = 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	private static final int NAME_ESETFLAG = 1 << 0;

	/**
	 * Field type of a data field where it was never set or was unset. Because 0 is only a default
	 * here, isSetFieldType tells whether it was actually written.
	 */
	protected static final int FIELD_TYPE_EDEFAULT = 0;

	protected int fieldType = FIELD_TYPE_EDEFAULT;

	private static final int FIELD_TYPE_ESETFLAG = 1 << 1;

	protected DataFieldImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RepositoryPackage.Literals.DATA_FIELD;
	}

	public String getName() {
		return name;
	}

	public void setName(String newValue) {
		String old = name;
		name = newValue;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		// The name counts as set from here on, even if newValue is null.
		eSetFlags |= NAME_ESETFLAG;
		// The notification carries the old and new name, plus whether this call moved the name
		// from unset to set.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DATA_FIELD__NAME, old, name, !oldESet));
	}

	public void unsetName() {
		String old = name;
		boolean oldESet = (eSetFlags & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		eSetFlags &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DATA_FIELD__NAME, old, NAME_EDEFAULT, oldESet));
	}

	public boolean isSetName() {
		return (eSetFlags & NAME_ESETFLAG) != 0;
	}

	public int getFieldType() {
		return fieldType;
	}

	public void setFieldType(int newValue) {
		int old = fieldType;
		fieldType = newValue;
		// On a new field, setFieldType(0) keeps fieldType at 0 but sets bit 1, so eIsSet then
		// reports the feature as set.
		boolean oldESet = (eSetFlags & FIELD_TYPE_ESETFLAG) != 0;
		eSetFlags |= FIELD_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RepositoryPackage.DATA_FIELD__FIELD_TYPE, old, fieldType, !oldESet));
	}

	public void unsetFieldType() {
		int old = fieldType;
		boolean oldESet = (eSetFlags & FIELD_TYPE_ESETFLAG) != 0;
		// Resets to 0 and clears bit 1. The notification's set-change flag is true only if the
		// type had been set.
		fieldType = FIELD_TYPE_EDEFAULT;
		eSetFlags &= ~FIELD_TYPE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RepositoryPackage.DATA_FIELD__FIELD_TYPE, old, FIELD_TYPE_EDEFAULT, oldESet));
	}

	public boolean isSetFieldType() {
		return (eSetFlags & FIELD_TYPE_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case RepositoryPackage.DATA_FIELD__NAME:
			return getName();
		case RepositoryPackage.DATA_FIELD__FIELD_TYPE:
			// The int is boxed, so reflective readers get an Integer.
			return getFieldType();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case RepositoryPackage.DATA_FIELD__NAME:
			setName((String) newValue);
			return;
		case RepositoryPackage.DATA_FIELD__FIELD_TYPE:
			// A reflective write needs an Integer: null throws NullPointerException on unboxing,
			// and another type throws ClassCastException.
			setFieldType(((Integer) newValue).intValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case RepositoryPackage.DATA_FIELD__NAME:
			unsetName();
			return;
		case RepositoryPackage.DATA_FIELD__FIELD_TYPE:
			unsetFieldType();
			return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case RepositoryPackage.DATA_FIELD__NAME:
			return isSetName();
		case RepositoryPackage.DATA_FIELD__FIELD_TYPE:
			return isSetFieldType();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		// The text follows the set bits, so a field set to type 0 prints "fieldType: 0", while one
		// never set prints "fieldType: <unset>".
		if ((eSetFlags & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", fieldType: "); //$NON-NLS-1$
		if ((eSetFlags & FIELD_TYPE_ESETFLAG) != 0) result.append(fieldType); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

}
