/*
 * Holds two references to TestAuditableRenamedHandle items, a single ref1 and a list refList2.
 * Each can be unset, which is kept apart from holding null or being empty. The reflective eGet,
 * eSet, eUnset and eIsSet methods subtract EOFFSET_CORRECTION from the feature ID. They route
 * local number 20 to ref1, 21 to refList2 and any other ID to AuditableImpl.
 */
package com.ibm.team.repository.internal.migrationtest.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.migrationtest.MigrationtestPackage;
import com.ibm.team.repository.internal.migrationtest.TestAud2;
import com.ibm.team.repository.internal.migrationtest.TestAud2Handle;
import com.ibm.team.repository.internal.migrationtest.TestAuditableRenamedHandle;

import java.util.Collection;
import java.util.List;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.EObjectResolvingEList;
import org.eclipse.emf.ecore.util.InternalEList;

public class TestAud2Impl extends AuditableImpl implements TestAud2 {

	/**
	 * Bit field of set flags; the REF1_ESETFLAG bit (1 << 14, value 16384) records whether ref1
	 * has been explicitly set.
	 */
	protected  int ALL_FLAGS = 0;

	protected TestAuditableRenamedHandle ref1;

	protected static final int REF1_ESETFLAG = 1 << 14;

	protected EList refList2;

	protected TestAud2Impl() {
		super();
	}

	protected EClass eStaticClass() {
		return MigrationtestPackage.Literals.TEST_AUD2;
	}

	public TestAuditableRenamedHandle getRef1() {
		// A proxy reference is resolved on read and the field is replaced, so later reads skip the
		// resolve.
		if (ref1 != null && ((EObject)ref1).eIsProxy()) {
			InternalEObject oldRef1 = (InternalEObject)ref1;
			ref1 = (TestAuditableRenamedHandle)eResolveProxy(oldRef1);
			// A RESOLVE notification is sent only when resolution gave a different object and a
			// listener needs it.
			if (ref1 != oldRef1) {
				if (eNotificationRequired())
					eNotify(new ENotificationImpl(this, Notification.RESOLVE, 20 + EOFFSET_CORRECTION, oldRef1, ref1));
			}
		}
		return ref1;
	}

	public TestAuditableRenamedHandle basicGetRef1() {
		return ref1;
	}

	public void setRef1(TestAuditableRenamedHandle newRef1) {
		TestAuditableRenamedHandle oldRef1 = ref1;
		ref1 = newRef1;
		// Read before the flag is raised so the notification can report whether this set moved the
		// feature out of the unset state.
		boolean oldRef1ESet = (ALL_FLAGS & REF1_ESETFLAG) != 0;
		ALL_FLAGS |= REF1_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldRef1, ref1, !oldRef1ESet));
	}

	public void unsetRef1() {
		TestAuditableRenamedHandle oldRef1 = ref1;
		boolean oldRef1ESet = (ALL_FLAGS & REF1_ESETFLAG) != 0;
		ref1 = null;
		// Clearing the bit makes isSetRef1 false again, whereas setRef1(null) leaves it true.
		ALL_FLAGS &= ~REF1_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldRef1, null, oldRef1ESet));
	}

	public boolean isSetRef1() {
		if ((ALL_FLAGS & REF1_ESETFLAG) != 0) return true;
		return false;
	}

	public List getRefList2() {
		if (refList2 == null) {
			refList2 = new EObjectResolvingEList.Unsettable(TestAuditableRenamedHandle.class, this, 21 + EOFFSET_CORRECTION);
		}
		return refList2;
	}

	/**
	 * A list that was never created is already unset, so nothing is allocated here.
	 */
	public void unsetRefList2() {
		if (refList2 != null) ((InternalEList.Unsettable)refList2).unset();
	}

	public boolean isSetRefList2() {
		if (refList2 != null) return ((InternalEList.Unsettable)refList2).isSet();
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Example: if the package gives REF1 runtime ID 25, the offset is 5, so ID 25 maps to case
		// 20 and ID 26 to case 21.
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				if (resolve) return getRef1();
				return basicGetRef1();
			case 21:
				return getRefList2();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				setRef1((TestAuditableRenamedHandle)newValue);
				return;
			case 21:
				// Replaces the list's contents rather than the list object, so the lazily created
				// list instance is kept.
				getRefList2().clear();
				getRefList2().addAll((Collection)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				unsetRef1();
				return;
			case 21:
				unsetRefList2();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return isSetRef1();
			case 21:
				return isSetRefList2();
		}
		return super.eIsSet(featureID);
	}

	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		// The handle interface contributes no features here, so any ID from it maps to -1.
		if (baseClass == TestAud2Handle.class) return -1;
		if (baseClass == TestAud2.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * Shift between the runtime feature IDs and the local feature numbering.
	 */
	private static final int EOFFSET_CORRECTION = MigrationtestPackage.Literals.TEST_AUD2.getFeatureID(MigrationtestPackage.Literals.TEST_AUD2__REF1) - 20;
} //TestAud2Impl
