package com.ibm.team.build.internal.common.rest.dto.impl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

import com.ibm.team.build.internal.common.rest.dto.BuildPropertyDTO;
import com.ibm.team.build.internal.common.rest.dto.BuildRestDtoPackage;
import com.ibm.team.repository.common.model.impl.HelperImpl;

/**
 * The Build Property data transfer object of the build's REST service, with its features kept in fields.
 */
public class BuildPropertyDTOImpl extends HelperImpl implements BuildPropertyDTO {
	/** One bit a boolean value, and one bit a feature that is set. */
	protected int ALL_FLAGS = GENERIC_EDIT_ALLOWED_EFLAG;

	protected static final String NAME_EDEFAULT = "";

	protected String name = NAME_EDEFAULT;

	protected static final int NAME_ESETFLAG = 1 << 0;

	protected static final String VALUE_EDEFAULT = "";

	protected String value = VALUE_EDEFAULT;

	protected static final int VALUE_ESETFLAG = 1 << 1;

	protected static final String DESCRIPTION_EDEFAULT = "";

	protected String description = DESCRIPTION_EDEFAULT;

	protected static final int DESCRIPTION_ESETFLAG = 1 << 2;

	protected static final String KIND_EDEFAULT = "";

	protected String kind = KIND_EDEFAULT;

	protected static final int KIND_ESETFLAG = 1 << 3;

	protected static final boolean REQUIRED_EDEFAULT = false;

	protected static final int REQUIRED_EFLAG = 1 << 4;

	protected static final int REQUIRED_ESETFLAG = 1 << 5;

	protected static final boolean GENERIC_EDIT_ALLOWED_EDEFAULT = true;

	protected static final int GENERIC_EDIT_ALLOWED_EFLAG = 1 << 6;

	protected static final int GENERIC_EDIT_ALLOWED_ESETFLAG = 1 << 7;

	/** The id of the first feature of this class, after the inherited ones: the switches below count from it. */
	private static final int EOFFSET_CORRECTION = BuildRestDtoPackage.Literals.BUILD_PROPERTY_DTO.getFeatureID(BuildRestDtoPackage.Literals.BUILD_PROPERTY_DTO__NAME);

	protected BuildPropertyDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return BuildRestDtoPackage.Literals.BUILD_PROPERTY_DTO;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newValue) {
		String old = name;
		name = newValue;
		boolean oldESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0 + EOFFSET_CORRECTION, old, name, !oldESet));
	}

	@Override
	public void unsetName() {
		String old = name;
		boolean oldESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0 + EOFFSET_CORRECTION, old, NAME_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	@Override
	public String getValue() {
		return value;
	}

	@Override
	public void setValue(String newValue) {
		String old = value;
		value = newValue;
		boolean oldESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, old, value, !oldESet));
	}

	@Override
	public void unsetValue() {
		String old = value;
		boolean oldESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		value = VALUE_EDEFAULT;
		ALL_FLAGS &= ~VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, old, VALUE_EDEFAULT, oldESet));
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
	public void setDescription(String newValue) {
		String old = description;
		description = newValue;
		boolean oldESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, old, description, !oldESet));
	}

	@Override
	public void unsetDescription() {
		String old = description;
		boolean oldESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, old, DESCRIPTION_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	@Override
	public String getKind() {
		return kind;
	}

	@Override
	public void setKind(String newValue) {
		String old = kind;
		kind = newValue;
		boolean oldESet = (ALL_FLAGS & KIND_ESETFLAG) != 0;
		ALL_FLAGS |= KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, old, kind, !oldESet));
	}

	@Override
	public void unsetKind() {
		String old = kind;
		boolean oldESet = (ALL_FLAGS & KIND_ESETFLAG) != 0;
		kind = KIND_EDEFAULT;
		ALL_FLAGS &= ~KIND_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, old, KIND_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetKind() {
		return (ALL_FLAGS & KIND_ESETFLAG) != 0;
	}

	@Override
	public boolean isRequired() {
		return (ALL_FLAGS & REQUIRED_EFLAG) != 0;
	}

	@Override
	public void setRequired(boolean newValue) {
		boolean old = (ALL_FLAGS & REQUIRED_EFLAG) != 0;
		if (newValue) ALL_FLAGS |= REQUIRED_EFLAG; else ALL_FLAGS &= ~REQUIRED_EFLAG;
		boolean oldESet = (ALL_FLAGS & REQUIRED_ESETFLAG) != 0;
		ALL_FLAGS |= REQUIRED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4 + EOFFSET_CORRECTION, old, newValue, !oldESet));
	}

	@Override
	public void unsetRequired() {
		boolean old = (ALL_FLAGS & REQUIRED_EFLAG) != 0;
		boolean oldESet = (ALL_FLAGS & REQUIRED_ESETFLAG) != 0;
		if (REQUIRED_EDEFAULT) ALL_FLAGS |= REQUIRED_EFLAG; else ALL_FLAGS &= ~REQUIRED_EFLAG;
		ALL_FLAGS &= ~REQUIRED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4 + EOFFSET_CORRECTION, old, REQUIRED_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetRequired() {
		return (ALL_FLAGS & REQUIRED_ESETFLAG) != 0;
	}

	@Override
	public boolean isGenericEditAllowed() {
		return (ALL_FLAGS & GENERIC_EDIT_ALLOWED_EFLAG) != 0;
	}

	@Override
	public void setGenericEditAllowed(boolean newValue) {
		boolean old = (ALL_FLAGS & GENERIC_EDIT_ALLOWED_EFLAG) != 0;
		if (newValue) ALL_FLAGS |= GENERIC_EDIT_ALLOWED_EFLAG; else ALL_FLAGS &= ~GENERIC_EDIT_ALLOWED_EFLAG;
		boolean oldESet = (ALL_FLAGS & GENERIC_EDIT_ALLOWED_ESETFLAG) != 0;
		ALL_FLAGS |= GENERIC_EDIT_ALLOWED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 5 + EOFFSET_CORRECTION, old, newValue, !oldESet));
	}

	@Override
	public void unsetGenericEditAllowed() {
		boolean old = (ALL_FLAGS & GENERIC_EDIT_ALLOWED_EFLAG) != 0;
		boolean oldESet = (ALL_FLAGS & GENERIC_EDIT_ALLOWED_ESETFLAG) != 0;
		if (GENERIC_EDIT_ALLOWED_EDEFAULT) ALL_FLAGS |= GENERIC_EDIT_ALLOWED_EFLAG; else ALL_FLAGS &= ~GENERIC_EDIT_ALLOWED_EFLAG;
		ALL_FLAGS &= ~GENERIC_EDIT_ALLOWED_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5 + EOFFSET_CORRECTION, old, GENERIC_EDIT_ALLOWED_EDEFAULT, oldESet));
	}

	@Override
	public boolean isSetGenericEditAllowed() {
		return (ALL_FLAGS & GENERIC_EDIT_ALLOWED_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return getName();
			case 1:
				return getValue();
			case 2:
				return getDescription();
			case 3:
				return getKind();
			case 4:
				return isRequired() ? Boolean.TRUE : Boolean.FALSE;
			case 5:
				return isGenericEditAllowed() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				setName((String) newValue);
				return;
			case 1:
				setValue((String) newValue);
				return;
			case 2:
				setDescription((String) newValue);
				return;
			case 3:
				setKind((String) newValue);
				return;
			case 4:
				setRequired((Boolean) newValue);
				return;
			case 5:
				setGenericEditAllowed((Boolean) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				unsetName();
				return;
			case 1:
				unsetValue();
				return;
			case 2:
				unsetDescription();
				return;
			case 3:
				unsetKind();
				return;
			case 4:
				unsetRequired();
				return;
			case 5:
				unsetGenericEditAllowed();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 0:
				return isSetName();
			case 1:
				return isSetValue();
			case 2:
				return isSetDescription();
			case 3:
				return isSetKind();
			case 4:
				return isSetRequired();
			case 5:
				return isSetGenericEditAllowed();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, @SuppressWarnings("rawtypes") Class baseClass) {
		if (baseClass == BuildPropertyDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 0: return 0 + EOFFSET_CORRECTION;
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				case 3: return 3 + EOFFSET_CORRECTION;
				case 4: return 4 + EOFFSET_CORRECTION;
				case 5: return 5 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", value: "); //$NON-NLS-1$
		if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) result.append(value); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", description: "); //$NON-NLS-1$
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", kind: "); //$NON-NLS-1$
		if ((ALL_FLAGS & KIND_ESETFLAG) != 0) result.append(kind); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", required: "); //$NON-NLS-1$
		if ((ALL_FLAGS & REQUIRED_ESETFLAG) != 0) result.append((ALL_FLAGS & REQUIRED_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", genericEditAllowed: "); //$NON-NLS-1$
		if ((ALL_FLAGS & GENERIC_EDIT_ALLOWED_ESETFLAG) != 0) result.append((ALL_FLAGS & GENERIC_EDIT_ALLOWED_EFLAG) != 0); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
