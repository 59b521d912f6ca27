/*
 * Implements the leaf helper, whose string name keeps its set state apart from its value in bit
 * NAME_ESETFLAG of ALL_FLAGS. setName and unsetName change the value and that bit together and
 * send EMF change notifications. The reflective switches route corrected feature ID 1 to these
 * methods and all other IDs to HelperImpl.
 */
package com.ibm.team.repository.internal.tests.nestedhelperlists.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.nestedhelperlists.Level3;
import com.ibm.team.repository.internal.tests.nestedhelperlists.NestedhelperlistsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class Level3Impl extends HelperImpl implements Level3 {

	private static final long serialVersionUID = 1L;

	protected int ALL_FLAGS = 0;

	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	/**
	 * Bit 1 (value 2) of ALL_FLAGS decides isSetName on its own, so a name set to null still
	 * counts as set.
	 */
	protected static final int NAME_ESETFLAG = 1 << 1;

	/**
	 * This is the name's live metadata ID minus its constant position, 1.
	 */
	private static final int EOFFSET_CORRECTION = NestedhelperlistsPackage.Literals.LEVEL3
			.getFeatureID(NestedhelperlistsPackage.Literals.LEVEL3__NAME) - 1;

	protected Level3Impl() {
		super();
	}

	protected EClass eStaticClass() {
		return NestedhelperlistsPackage.Literals.LEVEL3;
	}

	public String getName() {
		return name;
	}

	/**
	 * Marks the feature as set even when newName is null or equal to the old value. The last
	 * notification argument is true only when this call moves the name from unset to set.
	 */
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1
					+ EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	/**
	 * Restores the null default and clears the set bit. The notification reports whether the name
	 * had been set before this call.
	 */
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1
					+ EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return getName();
		default:
			return super.eGet(featureID, resolve, coreType);
		}
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			setName((String) newValue);
			return;
		default:
			super.eSet(featureID, newValue);
			return;
		}
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			unsetName();
			return;
		default:
			super.eUnset(featureID);
			return;
		}
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
		case 1:
			return isSetName();
		default:
			return super.eIsSet(featureID);
		}
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == Level3.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
			case 1:
				return 1 + EOFFSET_CORRECTION;
			default:
				return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * Prints the name only while the set bit is on. For example, setName("a") gives "(name: a)"
	 * and unsetName gives "(name: <unset>)". Proxies use the base form alone.
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0)
			result.append(name);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}
}
