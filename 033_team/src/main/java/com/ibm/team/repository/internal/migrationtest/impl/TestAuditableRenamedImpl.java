/*
 * Implements an auditable item with one string attribute, name, whose set state is tracked apart
 * from its value in the NAME_ESETFLAG bit of ALL_FLAGS. The typed accessors change the value and
 * the flag and emit SET or UNSET notifications. The reflective methods subtract EOFFSET_CORRECTION
 * and map local feature number 20 to those accessors, while other IDs go to AuditableImpl.
 */
package com.ibm.team.repository.internal.migrationtest.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.migrationtest.MigrationtestPackage;
import com.ibm.team.repository.internal.migrationtest.TestAuditableRenamed;
import com.ibm.team.repository.internal.migrationtest.TestAuditableRenamedHandle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class TestAuditableRenamedImpl extends AuditableImpl implements TestAuditableRenamed {

	protected  int ALL_FLAGS = 0;

	/**
	 * The default is null, so an unset name and a name set to null hold the same value, and only
	 * the flag tells them apart.
	 */
	protected static final String NAME_EDEFAULT = null;

	protected String name = NAME_EDEFAULT;

	protected static final int NAME_ESETFLAG = 1 << 14;

	protected TestAuditableRenamedImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return MigrationtestPackage.Literals.TEST_AUDITABLE_RENAMED;
	}

	public String getName() {
		return name;
	}

	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// Read before the flag is raised so the SET notification can say whether the attribute was
		// previously unset.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		// Restores the default before the flag is cleared, so getName returns null after an unset.
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	public boolean isSetName() {
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) return true;
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return getName();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				setName((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				unsetName();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return isSetName();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == TestAuditableRenamedHandle.class) return -1;
		if (baseClass == TestAuditableRenamed.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 20: return 20 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	public String toString() {
		// A proxy skips the attribute text and shows only the superclass output.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: "); //$NON-NLS-1$
		// The flag, not the value, decides the output: after setName(null) this prints null, while
		// after unsetName it prints <unset>.
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name);
		else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}

	/**
	 * Shift between the runtime feature IDs and the local feature numbering.
	 */
	private static final int EOFFSET_CORRECTION = MigrationtestPackage.Literals.TEST_AUDITABLE_RENAMED.getFeatureID(MigrationtestPackage.Literals.TEST_AUDITABLE_RENAMED__NAME) - 20;
} //TestAuditableRenamedImpl
