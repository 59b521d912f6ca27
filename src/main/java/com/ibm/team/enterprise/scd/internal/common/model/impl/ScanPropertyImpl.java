/*
 * Implements an EMF model object that holds three string attributes: name, value and description.
 * Each defaults to the empty string and has its own bit in ALL_FLAGS, so "explicitly set to empty"
 * can be told apart from "never set". The typed setters and unset methods change the field and
 * flip the bit, and when listeners are attached they send a SET or UNSET notification with the old
 * and new values. The reflective entry points eGet, eSet, eUnset and eIsSet subtract
 * EOFFSET_CORRECTION from the incoming feature ID and dispatch to those typed methods; any other
 * ID goes to HelperImpl. toString reads the same bits and shows unassigned attributes as
 * "<unset>".
 */
package com.ibm.team.enterprise.scd.internal.common.model.impl;

import com.ibm.team.enterprise.scd.common.model.IScanProperty;
import com.ibm.team.enterprise.scd.internal.common.model.ScanProperty;
import com.ibm.team.enterprise.scd.internal.common.model.ScdPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Scan Property</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanPropertyImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanPropertyImpl#getValue <em>Value</em>}</li>
 *   <li>{@link com.ibm.team.enterprise.scd.internal.common.model.impl.ScanPropertyImpl#getDescription <em>Description</em>}</li>
 * </ul>
 * </p>
 *
 */

public class ScanPropertyImpl extends HelperImpl implements ScanProperty {
	/**
	 * The flags representing which features have been set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * unsetName restores this empty-string default, and NAME_ESETFLAG records separately whether a
	 * name was ever assigned.
	 */
	protected static final String NAME_EDEFAULT = ""; //$NON-NLS-1$
	protected String name = NAME_EDEFAULT; 
	/**
	 * Name, value and description use bits 1, 2 and 3 (values 2, 4 and 8) of ALL_FLAGS, so the
	 * three set-states never overlap; bit 0 is not used by any flag in this class.
	 */
	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getValue() <em>Value</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected static final String VALUE_EDEFAULT = ""; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getValue() <em>Value</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected String value = VALUE_EDEFAULT;
	protected static final int VALUE_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected static final String DESCRIPTION_EDEFAULT = ""; //$NON-NLS-1$

	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 */
	protected String description = DESCRIPTION_EDEFAULT;
	protected static final int DESCRIPTION_ESETFLAG = 1 << 3;

	protected ScanPropertyImpl() {
		super();
	}

	/**
	 * Returns the package metadata class for this type, which EMF uses to look up this object's
	 * features by ID.
	 */
	protected EClass eStaticClass() {
		return ScdPackage.Literals.SCAN_PROPERTY;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		// The old set-state is read before the bit is raised, so the notification's set-change
		// flag is true only on the first assignment. There is no equality check, so assigning the
		// same string again still notifies. Passing null stores null and leaves the bit set.
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	@Override
	public void unsetName() {
		// Restores the empty default and clears the bit. The UNSET notification marks a set-state
		// change only if a name had been set, so a second unsetName still notifies but with that
		// flag false.
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	@Override
	public boolean isSetName() {
		// True after any setName call, even setName("") or setName(null), until unsetName clears
		// the bit.
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String newValue) {
		// Same pattern as setName, using VALUE_ESETFLAG and feature offset 2.
		String oldValue = value;
		value = newValue;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldValue, value, !oldValueESet));
	}

	@Override
	public void unsetValue() {
		// Same pattern as unsetName, using VALUE_ESETFLAG and feature offset 2.
		String oldValue = value;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		value = VALUE_EDEFAULT;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldValue, VALUE_EDEFAULT, oldValueESet));
	}

	@Override
	public boolean isSetValue() {
		return (ALL_FLAGS & VALUE_ESETFLAG) != 0;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String newDescription) {
		// Same pattern as setName, using DESCRIPTION_ESETFLAG and feature offset 3.
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldDescription, description, !oldDescriptionESet));
	}

	@Override
	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	@Override
	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Subtracting the correction turns an absolute feature ID into 1, 2 or 3. For example, if
		// the name feature's ID is 5, the correction is 4, so IDs 5, 6 and 7 select name, value
		// and description, and any other ID falls through to the superclass. resolve and coreType
		// play no part for these string attributes.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getName();
			case 2:
				return getValue();
			case 3:
				return getDescription();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		// The value is cast to String, so a non-String value for one of these three IDs throws
		// ClassCastException.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setName((String)newValue);
				return;
			case 2:
				setValue((String)newValue);
				return;
			case 3:
				setDescription((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		// Routes to the typed unset methods, so a reflective unset also clears the set bit and
		// restores the empty default.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetName();
				return;
			case 2:
				unsetValue();
				return;
			case 3:
				unsetDescription();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetName();
			case 2:
				return isSetValue();
			case 3:
				return isSetDescription();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		// Features seen through IScanProperty map to -1 (no feature). ScanProperty feature IDs map
		// to themselves, because this class lays them out at the same offsets. Any other base
		// class is handled by the superclass.
		if (baseClass == IScanProperty.class) {
			return -1;
		}
		if (baseClass == ScanProperty.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		// A proxy prints only the superclass form, without attribute values.
		if (eIsProxy()) {
			return super.toString();
		}
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		// The output depends on the set bit, not the field, so a name set to "" prints as empty
		// while a never-set name prints "<unset>".
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) {
			result.append(name); 
		} else {
			result.append("<unset>"); //$NON-NLS-1$
		}
		result.append(", value: "); //$NON-NLS-1$
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) {
			result.append(value); 
		} else {
			result.append("<unset>"); //$NON-NLS-1$
		}
		result.append(", description: "); //$NON-NLS-1$
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) {
			result.append(description); 
		} else {
			result.append("<unset>"); //$NON-NLS-1$
		}
		result.append(')');
		return result.toString();
	}

	/**
	 * Computed once, when the class is loaded, from the package metadata: the name feature's ID
	 * minus one, so name, value and description sit at offsets 1, 2 and 3. Every switch and
	 * notification ID in this class relies on those three features having consecutive IDs starting
	 * at name.
	 */
	private static final int EOFFSET_CORRECTION = ScdPackage.Literals.SCAN_PROPERTY.getFeatureID(ScdPackage.Literals.SCAN_PROPERTY__NAME) - 1;
} //ScanPropertyImpl
