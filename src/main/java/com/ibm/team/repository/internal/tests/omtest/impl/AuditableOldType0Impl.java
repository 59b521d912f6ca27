package com.ibm.team.repository.internal.tests.omtest.impl;

import com.ibm.team.repository.common.model.impl.AuditableImpl;
import com.ibm.team.repository.internal.tests.omtest.AuditableOldType0;
import com.ibm.team.repository.internal.tests.omtest.AuditableOldType0Handle;
import com.ibm.team.repository.internal.tests.omtest.OmtestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Auditable Old Type0</b></em>'.
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.omtest.impl.AuditableOldType0Impl#getAttrib1 <em>Attrib1</em>}</li>
 *   <li>{@link com.ibm.team.repository.internal.tests.omtest.impl.AuditableOldType0Impl#getAttrib2 <em>Attrib2</em>}</li>
 * </ul>
 *
 */
public class AuditableOldType0Impl extends AuditableImpl implements AuditableOldType0 {
	/**
	 * A set of flags indicating if certain attributes have been set.
	 */
	protected int ALL_FLAGS = 0;
	/**
	 * The default value of the '{@link #getAttrib1() <em>Attrib1</em>}' attribute.
	 * @see #getAttrib1()
	 */
	protected static final String ATTRIB1_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getAttrib1() <em>Attrib1</em>}' attribute.
	 * @see #getAttrib1()
	 */
	protected String attrib1 = ATTRIB1_EDEFAULT;

	/**
	 * Flag in ALL_FLAGS that is set if the Attrib1 attribute has been set.
	 */
	protected static final int ATTRIB1_ESETFLAG = 1<<14;

	/**
	 * The default value of the '{@link #getAttrib2() <em>Attrib2</em>}' attribute.
	 * @see #getAttrib2()
	 */
	protected static final String ATTRIB2_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getAttrib2() <em>Attrib2</em>}' attribute.
	 * @see #getAttrib2()
	 */
	protected String attrib2 = ATTRIB2_EDEFAULT;

	/**
	 * Flag in ALL_FLAGS that is set if the Attrib2 attribute has been set.
	 */
	protected static final int ATTRIB2_ESETFLAG = 1<<15;

	/* Shift between the generated feature IDs used below and this class's actual feature IDs. */
	private static final int EOFFSET_CORRECTION = OmtestPackage.Literals.AUDITABLE_OLD_TYPE0.getFeatureID(OmtestPackage.Literals.AUDITABLE_OLD_TYPE0__ATTRIB1) - 20;

	protected AuditableOldType0Impl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return OmtestPackage.Literals.AUDITABLE_OLD_TYPE0;
	}

	public String getAttrib1() {
		return attrib1;
	}

	/**
	 * Sets the flag even for null or unchanged values. The notification marks a set-state change
	 * only when the attribute was previously unset.
	 */
	public void setAttrib1(String newAttrib1) {
		String oldAttrib1 = attrib1;
		attrib1 = newAttrib1;
		// Read before the OR below; reversing the order would always report the attribute as
		// already set.
		boolean oldAttrib1ESet = (ALL_FLAGS & ATTRIB1_ESETFLAG) != 0;
		ALL_FLAGS |= ATTRIB1_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 20 + EOFFSET_CORRECTION, oldAttrib1, attrib1, !oldAttrib1ESet));
	}

	/**
	 * Resets to the null default and clears the flag. The UNSET notification carries whether the
	 * attribute had been set.
	 */
	public void unsetAttrib1() {
		String oldAttrib1 = attrib1;
		boolean oldAttrib1ESet = (ALL_FLAGS & ATTRIB1_ESETFLAG) != 0;
		attrib1 = ATTRIB1_EDEFAULT;
		ALL_FLAGS &= ~ATTRIB1_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 20 + EOFFSET_CORRECTION, oldAttrib1, ATTRIB1_EDEFAULT, oldAttrib1ESet));
	}

	public boolean isSetAttrib1() {
		return (ALL_FLAGS & ATTRIB1_ESETFLAG) != 0;
	}

	public String getAttrib2() {
		return attrib2;
	}

	/**
	 * Same rules as attrib1, using bit 15 and relative feature ID 21.
	 */
	public void setAttrib2(String newAttrib2) {
		String oldAttrib2 = attrib2;
		attrib2 = newAttrib2;
		boolean oldAttrib2ESet = (ALL_FLAGS & ATTRIB2_ESETFLAG) != 0;
		ALL_FLAGS |= ATTRIB2_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 21 + EOFFSET_CORRECTION, oldAttrib2, attrib2, !oldAttrib2ESet));
	}

	public void unsetAttrib2() {
		String oldAttrib2 = attrib2;
		boolean oldAttrib2ESet = (ALL_FLAGS & ATTRIB2_ESETFLAG) != 0;
		attrib2 = ATTRIB2_EDEFAULT;
		ALL_FLAGS &= ~ATTRIB2_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 21 + EOFFSET_CORRECTION, oldAttrib2, ATTRIB2_EDEFAULT, oldAttrib2ESet));
	}

	public boolean isSetAttrib2() {
		return (ALL_FLAGS & ATTRIB2_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// Subtracting the correction maps the real ID onto relative cases 20 and 21. For example,
		// real ID 25 with a correction of 5 gives case 20.
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return getAttrib1();
			case 21:
				return getAttrib2();
		}
		// Unmatched IDs fall through to the inherited features.
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				setAttrib1((String)newValue);
				return;
			case 21:
				setAttrib2((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				unsetAttrib1();
				return;
			case 21:
				unsetAttrib2();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 20:
				return isSetAttrib1();
			case 21:
				return isSetAttrib2();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int featureID, Class baseClass) {
		// The handle interface has no features, so every ID maps to -1.
		if (baseClass == AuditableOldType0Handle.class) {
			switch (featureID) {
				default: return -1;
			}
		}
		if (baseClass == AuditableOldType0.class) {
			switch (featureID - EOFFSET_CORRECTION) {
				// Own features map to themselves: the relative ID plus the correction gives the
				// real ID back.
				case 20: return 20 + EOFFSET_CORRECTION;
				case 21: return 21 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(featureID, baseClass);
	}

	@Override
	public String toString() {
		// A proxy prints only the inherited text.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (attrib1: ");
		// An unset attribute prints "<unset>"; one set to null prints "null".
		if ((ALL_FLAGS & ATTRIB1_ESETFLAG) != 0) result.append(attrib1); else result.append("<unset>");
		result.append(", attrib2: ");
		if ((ALL_FLAGS & ATTRIB2_ESETFLAG) != 0) result.append(attrib2); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //AuditableOldType0Impl
