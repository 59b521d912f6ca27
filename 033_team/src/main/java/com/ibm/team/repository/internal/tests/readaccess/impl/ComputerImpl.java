/*
 * Adds an os string attribute to the capitalId and category attributes inherited from CapitalImpl.
 * Its set state is kept as bit 65536 in the inherited ALL_FLAGS, beside the capital bits 16384 and
 * 32768. The typed accessors keep the field and its bit in step and notify listeners. The generic
 * eGet, eSet, eUnset and eIsSet methods handle only the ID that maps to 22 and pass every other ID
 * to CapitalImpl.
 */
package com.ibm.team.repository.internal.tests.readaccess.impl;

import com.ibm.team.repository.internal.tests.readaccess.Computer;
import com.ibm.team.repository.internal.tests.readaccess.ComputerHandle;
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ComputerImpl extends CapitalImpl implements Computer {
	/**
	 * The cached value of the Os attribute.
	 */
	protected String os;

	/**
	 * Difference between the runtime feature IDs and the IDs used in the switches below.
	 */
	private static final int EOFFSET_CORRECTION = ReadaccessPackage.Literals.COMPUTER.getFeatureID(ReadaccessPackage.Literals.COMPUTER__OS) - 22;

	/**
	 * The default value of the Os attribute.
	 */
	protected static final String OS_EDEFAULT = null;
	/**
	 * Flag bit marking the Os attribute as set.
	 */
	protected static final int OS_ESETFLAG = 65536;

	@Override
	protected EClass eStaticClass() {
		return ReadaccessPackage.Literals.COMPUTER;
	}

	@Override
	public String getOs() {
		return os;
	}

	@Override
	public void setOs(String newOs) {
		String oldOs = os;
		os = newOs;
		// The OR and AND-NOT on the shared int touch only the os bit, so the capitalId and
		// category bits keep their state.
		boolean oldOsESet = (ALL_FLAGS & OS_ESETFLAG) != 0;
		ALL_FLAGS |= OS_ESETFLAG;
		if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 22 + EOFFSET_CORRECTION, oldOs, os, !oldOsESet));
	}

	@Override
	public void unsetOs() {
		String oldOs = os;
		boolean oldOsESet = (ALL_FLAGS & OS_ESETFLAG) != 0;
		os = OS_EDEFAULT;
		ALL_FLAGS &= ~OS_ESETFLAG;
		if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 22 + EOFFSET_CORRECTION, oldOs, OS_EDEFAULT, oldOsESet));
	}

	@Override
	public boolean isSetOs() {
		return (ALL_FLAGS & OS_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// This class has its own correction, the os runtime ID minus 22, so os reaches case 22
		// whatever the inherited feature IDs are.
		switch (featureID - EOFFSET_CORRECTION) {
			case 22:
				return getOs();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 22:
				setOs((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 22:
				unsetOs();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 22:
				return isSetOs();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		// ComputerHandle features give -1 and Computer IDs other than os give -1, while lookups
		// for Capital fall through to CapitalImpl.
		if (baseClass == ComputerHandle.class) {
			return -1;
		}
		if (baseClass == Computer.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 22: return 22 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		// The superclass output already holds the capital group, so os is added as a second group,
		// for example "(capitalId: C1, category: <unset>) (os: linux)".
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (os: ");
		if ((ALL_FLAGS & OS_ESETFLAG) != 0) result.append(os); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	protected ComputerImpl() {
		super();
		// os starts as null with its bit clear, after the superclass constructor has reset the
		// capital attributes.
		os = OS_EDEFAULT;
	}

}
