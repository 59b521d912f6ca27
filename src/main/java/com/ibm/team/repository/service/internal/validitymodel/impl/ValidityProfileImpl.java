package com.ibm.team.repository.service.internal.validitymodel.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.service.internal.validitymodel.IValidityProfileHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValidityProfile;
import com.ibm.team.repository.service.internal.validitymodel.ValidityProfileHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValiditymodelPackage;
import com.ibm.team.repository.service.validity.IValidityProfile;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ValidityProfileImpl extends AuditableImpl implements ValidityProfile {

	/**
	 * Per-instance bitmask recording which attributes were explicitly set. This class uses bit 14
	 * for name and bit 15 for description, so other bits must not be reused for these attributes.
	 */
	protected int ALL_FLAGS = 0;

	protected ValidityProfileImpl() {
		super();
	}
	
	/** Offset correction between the feature IDs of the registered class
	 * and the local IDs 20 (name) and 21 (description).
	 */
	private static final int EOFFSET_CORRECTION = ValiditymodelPackage.Literals.VALIDITY_PROFILE.getFeatureID(ValiditymodelPackage.Literals.VALIDITY_PROFILE__NAME) - 20;
	
	/**
	 * The default value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected static final String NAME_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getName() <em>Name</em>}' attribute.
	 * @see #getName()
	 */
	protected String name = NAME_EDEFAULT;
	/**
	 * The flag representing whether the name attribute has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 14;

	/**
	 * The default value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * @see #getDescription()
	 */
	protected static final String DESCRIPTION_EDEFAULT = null;
	/**
	 * The cached value of the '{@link #getDescription() <em>Description</em>}' attribute.
	 * @see #getDescription()
	 */
	protected String description = DESCRIPTION_EDEFAULT;
	/**
	 * The flag representing whether the description attribute has been set.
	 */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 15;

	@Override
	protected EClass eStaticClass() {
		return ValiditymodelPackage.Literals.VALIDITY_PROFILE;
	}


	/**
	 * The name of the validity profile.
	 */
	public String getName() {
		return name;
	}

	
	/**
	 * The name of the validity profile.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// The previous set state must be read before the flag is raised. Otherwise the
		// notification could never report the first set as a change of set state.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	/**
	 * The name of the validity profile.
	 */
	public void unsetName() {
		String oldName = name;
		// The old set state is captured before the flag is cleared, so the notification reports
		// whether unsetting actually changed it.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		// Unsetting restores the default, null, and clears the flag, so isSetName() then returns
		// false.
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	/**
	 * The name of the validity profile.
	 */
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	/**
	 * A description for this validity profile.
	 */
	public String getDescription() {
		return description;
	}

	
	/**
	 * A description for this validity profile.
	 */
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldDescription, description, !oldDescriptionESet));
	}

	/**
	 * A description for this validity profile.
	 */
	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	/**
	 * A description for this validity profile.
	 */
	public boolean isSetDescription() {
		return (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Incoming IDs are shifted back by the offset so the local constants 20 and 21 match
		// whatever IDs the registered class assigns.
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return getName();
			case 21:
				return getDescription();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				setName((String)newValue);
				return;
			case 21:
				setDescription((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				unsetName();
				return;
			case 21:
				unsetDescription();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return isSetName();
			case 21:
				return isSetDescription();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// The handle types and IValidityProfile expose neither attribute here, so -1 reports that
		// no mapping exists.
		if (baseClass == IValidityProfileHandle.class)	return -1;
		if (baseClass == ValidityProfileHandle.class)	return -1;
		if (baseClass == IValidityProfile.class)	return -1;
		// ValidityProfile declares the same two features, so its IDs map onto this class's IDs
		// unchanged.
		if (baseClass == ValidityProfile.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		// A proxy has no loaded attribute values, so only the base form is printed.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		// An attribute never set prints "<unset>", while one explicitly set to null prints "null".
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}



}
