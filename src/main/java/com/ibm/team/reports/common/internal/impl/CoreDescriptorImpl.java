/*
 * Abstract base for repository items that carry a name and a description, both Strings. Each
 * feature records whether it is set in its own bit of ALL_FLAGS (bit 11 for name, bit 12 for
 * description), apart from its value. The reflective eGet, eSet, eUnset and eIsSet shift package
 * ids by EOFFSET_CORRECTION so that name is local 17 and description is local 18, then call the
 * typed accessors. Every other id goes to SimpleItemImpl.
 */
package com.ibm.team.reports.common.internal.impl;

import com.ibm.team.reports.common.ICoreDescriptor;
import com.ibm.team.reports.common.ICoreDescriptorHandle;
import com.ibm.team.reports.common.internal.CoreDescriptor;
import com.ibm.team.reports.common.internal.CoreDescriptorHandle;
import com.ibm.team.reports.common.internal.ReportsPackage;
import com.ibm.team.repository.common.model.impl.SimpleItemImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Core Descriptor</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.reports.common.internal.impl.CoreDescriptorImpl#getName <em>Name</em>}</li>
 *   <li>{@link com.ibm.team.reports.common.internal.impl.CoreDescriptorImpl#getDescription <em>Description</em>}</li>
 * </ul>
 * </p>
 */
public abstract class CoreDescriptorImpl extends SimpleItemImpl implements CoreDescriptor {
	/**
	 * Bit flags recording which features have been set.
	 */
	protected int ALL_FLAGS = 0;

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
	 * This is true if the Name attribute has been set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 11;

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
	 * This is true if the Description attribute has been set.
	 */
	protected static final int DESCRIPTION_ESETFLAG = 1 << 12;

	/**
	 * Offset between the package feature ids and the local feature numbers used below.
	 */
	private static final int EOFFSET_CORRECTION = ReportsPackage.Literals.CORE_DESCRIPTOR
			.getFeatureID(ReportsPackage.Literals.CORE_DESCRIPTOR__NAME) - 17;

	/**
	 * Concrete subclasses create instances, and both features start unset with null values.
	 */
	protected CoreDescriptorImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return ReportsPackage.Literals.CORE_DESCRIPTOR;
	}

	public String getName() {
		return name;
	}

	/**
	 * Null is stored like any other value and still marks the name as set. The notification's last
	 * argument is true only on the first set.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	/**
	 * Restores the null default and clears bit 11, so isSetName returns false even though getName
	 * returned null before as well.
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * Follows the same set-flag rules as setName, using bit 12 and local id 18.
	 */
	public void setDescription(String newDescription) {
		String oldDescription = description;
		description = newDescription;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		ALL_FLAGS |= DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldDescription, description, !oldDescriptionESet));
	}

	/**
	 * Clears bit 12 and notifies with isSetChange true only if the description had been set.
	 */
	public void unsetDescription() {
		String oldDescription = description;
		boolean oldDescriptionESet = (ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0;
		description = DESCRIPTION_EDEFAULT;
		ALL_FLAGS &= ~DESCRIPTION_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldDescription, DESCRIPTION_EDEFAULT, oldDescriptionESet));
	}

	public boolean isSetDescription() {
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// The correction is the package id of name minus 17. For example, if name had id n, the
		// correction is n - 17, so name maps to 17 and description, at n + 1, maps to 18.
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getName();
			case 18:
				return getDescription();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setName((String)newValue);
				return;
			case 18:
				setDescription((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetName();
				return;
			case 18:
				unsetDescription();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetName();
			case 18:
				return isSetDescription();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// The handle interfaces and ICoreDescriptor declare no features mapped here, so every id
		// yields -1.
		if (baseClass == ICoreDescriptorHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == CoreDescriptorHandle.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		if (baseClass == ICoreDescriptor.class) {
			switch (baseFeatureID) {
				default: return -1;
			}
		}
		// Only CoreDescriptor's two features map back to this class's ids, and any other id yields
		// -1.
		if (baseClass == CoreDescriptor.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17: return 17 + EOFFSET_CORRECTION;
				case 18: return 18 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		// Unset features print as <unset> rather than null, so a name set to null prints as null.
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", description: ");
		if ((ALL_FLAGS & DESCRIPTION_ESETFLAG) != 0) result.append(description); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} // CoreDescriptorImpl
