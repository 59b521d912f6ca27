/*
 * EMF implementation of the old simple test type, holding two string attributes on top of the base
 * simple item. Each attribute has a value field and a bit in ALL_FLAGS that records whether it is
 * set, so an unset attribute and one set to null are told apart. The typed accessors update value
 * and bit together and notify listeners. The reflective eGet, eSet, eUnset and eIsSet route
 * feature ids to those accessors after subtracting EOFFSET_CORRECTION, and hand any other id to
 * the base class.
 */
package com.ibm.team.repository.internal.tests.omtest.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.internal.tests.omtest.OmtestPackage;
import com.ibm.team.repository.internal.tests.omtest.SimpleOldType0;
import com.ibm.team.repository.internal.tests.omtest.SimpleOldType0Handle;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class SimpleOldType0Impl extends SimpleItemImpl implements SimpleOldType0 {
	/**
	 * Is-set bits for this class: bit 11 (2048) for attrib1 and bit 12 (4096) for attrib2; every
	 * operation here changes only its own bit.
	 */
	protected int ALL_FLAGS = 0;

	protected static final String ATTRIB1_EDEFAULT = null;

	protected String attrib1 = ATTRIB1_EDEFAULT;

	protected static final int ATTRIB1_ESETFLAG = 1 << 11;

	protected static final String ATTRIB2_EDEFAULT = null;

	protected String attrib2 = ATTRIB2_EDEFAULT;

	protected static final int ATTRIB2_ESETFLAG = 1 << 12;

	// Shift between the generated feature IDs (17, 18) and the actual ones in the EClass.
	private static final int EOFFSET_CORRECTION = OmtestPackage.Literals.SIMPLE_OLD_TYPE0
			.getFeatureID(OmtestPackage.Literals.SIMPLE_OLD_TYPE0__ATTRIB1) - 17;

	protected SimpleOldType0Impl() {
		super();
	}

	protected EClass eStaticClass() {
		return OmtestPackage.Literals.SIMPLE_OLD_TYPE0;
	}

	@Override
	public String getAttrib1() {
		return attrib1;
	}

	/**
	 * Reads the old value and old is-set bit before changing either, so the notification can
	 * report both; its last flag is true when this call moves attrib1 from unset to set. The id
	 * sent is the EClass's real one, e.g. 20 when the correction is 3.
	 */
	@Override
	public void setAttrib1(String newAttrib1) {
		String oldAttrib1 = attrib1;
		attrib1 = newAttrib1;
		boolean oldAttrib1ESet = (ALL_FLAGS & ATTRIB1_ESETFLAG) != 0;
		ALL_FLAGS |= ATTRIB1_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 17 + EOFFSET_CORRECTION, oldAttrib1,
					attrib1, !oldAttrib1ESet));
	}

	/**
	 * Restores the null default and clears the bit; the notification's last flag tells whether
	 * attrib1 was set before, and a notification is still sent when it was already unset.
	 */
	@Override
	public void unsetAttrib1() {
		String oldAttrib1 = attrib1;
		boolean oldAttrib1ESet = (ALL_FLAGS & ATTRIB1_ESETFLAG) != 0;
		attrib1 = ATTRIB1_EDEFAULT;
		ALL_FLAGS &= ~ATTRIB1_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 17 + EOFFSET_CORRECTION, oldAttrib1,
					ATTRIB1_EDEFAULT, oldAttrib1ESet));
	}

	@Override
	public boolean isSetAttrib1() {
		return (ALL_FLAGS & ATTRIB1_ESETFLAG) != 0;
	}

	@Override
	public String getAttrib2() {
		return attrib2;
	}

	/**
	 * Mirrors setAttrib1 for attrib2, using generated id 18 and bit 12.
	 */
	@Override
	public void setAttrib2(String newAttrib2) {
		String oldAttrib2 = attrib2;
		attrib2 = newAttrib2;
		boolean oldAttrib2ESet = (ALL_FLAGS & ATTRIB2_ESETFLAG) != 0;
		ALL_FLAGS |= ATTRIB2_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 18 + EOFFSET_CORRECTION, oldAttrib2,
					attrib2, !oldAttrib2ESet));
	}

	@Override
	public void unsetAttrib2() {
		String oldAttrib2 = attrib2;
		boolean oldAttrib2ESet = (ALL_FLAGS & ATTRIB2_ESETFLAG) != 0;
		attrib2 = ATTRIB2_EDEFAULT;
		ALL_FLAGS &= ~ATTRIB2_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 18 + EOFFSET_CORRECTION, oldAttrib2,
					ATTRIB2_EDEFAULT, oldAttrib2ESet));
	}

	@Override
	public boolean isSetAttrib2() {
		return (ALL_FLAGS & ATTRIB2_ESETFLAG) != 0;
	}

	/**
	 * Shifts the real id back to the generated one first, e.g. with a correction of 3 an id of 21
	 * becomes 18 and returns attrib2; any id that does not land on 17 or 18 goes to the base
	 * class.
	 */
	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return getAttrib1();
			case 18:
				return getAttrib2();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				setAttrib1((String) newValue);
				return;
			case 18:
				setAttrib2((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
		return;
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				unsetAttrib1();
				return;
			case 18:
				unsetAttrib2();
				return;
		}
		super.eUnset(featureID);
		return;
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 17:
				return isSetAttrib1();
			case 18:
				return isSetAttrib2();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * For the handle interface every id gives -1, as it declares no features. For SimpleOldType0
	 * an id that shifts to 17 or 18 comes back unchanged, and any other id gives -1. All other
	 * interfaces are resolved by the superclass.
	 */
	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == SimpleOldType0Handle.class) {
			switch (baseFeatureID) {
				default:
					return -1;
			}
		}
		if (baseClass == SimpleOldType0.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 17:
					return 17 + EOFFSET_CORRECTION;
				case 18:
					return 18 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * Proxies print only the base text. Otherwise each attribute prints its value, or <unset> when
	 * its bit is clear, e.g. " (attrib1: a, attrib2: <unset>)", while a value explicitly set to
	 * null prints null.
	 */
	@Override
	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer sb = new StringBuffer(super.toString());
		sb.append(" (attrib1: ");
		if ((ALL_FLAGS & ATTRIB1_ESETFLAG) != 0)
			sb.append(attrib1);
		else
			sb.append("<unset>");
		sb.append(", attrib2: ");
		if ((ALL_FLAGS & ATTRIB2_ESETFLAG) != 0)
			sb.append(attrib2);
		else
			sb.append("<unset>");
		sb.append(')');
		return sb.toString();
	}

}
