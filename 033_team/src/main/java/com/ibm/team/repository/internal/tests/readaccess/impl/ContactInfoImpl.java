/*
 * Holds the phone and email string attributes of a helper object and records in ALL_FLAGS whether
 * each was explicitly set, using bit 2 for phone and bit 4 for email. The typed set and unset
 * methods update the field and its bit, then send an EMF SET or UNSET notification when listeners
 * need one. The generic eGet, eSet, eUnset and eIsSet methods subtract EOFFSET_CORRECTION so that
 * phone becomes 1 and email becomes 2, and pass any other ID to HelperImpl.
 */
package com.ibm.team.repository.internal.tests.readaccess.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.readaccess.ContactInfo;
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ContactInfoImpl extends HelperImpl implements ContactInfo {
	/**
	 * The cached value of the Phone attribute.
	 */
	protected String phone;

	/**
	 * The cached value of the Email attribute.
	 */
	protected String email;

	/**
	 * Bits recording which attributes have been explicitly set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Difference between the runtime feature IDs and the IDs used in the switches below.
	 */
	private static final int EOFFSET_CORRECTION = ReadaccessPackage.Literals.CONTACT_INFO.getFeatureID(ReadaccessPackage.Literals.CONTACT_INFO__PHONE) - 1;

	/**
	 * The default value of the Phone attribute.
	 */
	protected static final String PHONE_EDEFAULT = null;
	/**
	 * Flag bit marking the Phone attribute as set.
	 */
	protected static final int PHONE_ESETFLAG = 2;
	/**
	 * The default value of the Email attribute.
	 */
	protected static final String EMAIL_EDEFAULT = null;
	/**
	 * Flag bit marking the Email attribute as set.
	 */
	protected static final int EMAIL_ESETFLAG = 4;

	@Override
	protected EClass eStaticClass() {
		return ReadaccessPackage.Literals.CONTACT_INFO;
	}

	@Override
	public String getPhone() {
		return phone;
	}

	@Override
	public void setPhone(String newPhone) {
		String oldPhone = phone;
		phone = newPhone;
		// The bit is read before it is raised, so the notification reports a set-state change only
		// on the first set since construction or the last unset.
		boolean oldPhoneESet = (ALL_FLAGS & PHONE_ESETFLAG) != 0;
		ALL_FLAGS |= PHONE_ESETFLAG;
		// Notification.SET carries the old and new phone. A repeated set with an equal value still
		// fires.
		if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldPhone, phone, !oldPhoneESet));
	}

	@Override
	public void unsetPhone() {
		String oldPhone = phone;
		// The prior set state is kept because the notification's last argument must say whether
		// this unset actually cleared something.
		boolean oldPhoneESet = (ALL_FLAGS & PHONE_ESETFLAG) != 0;
		phone = PHONE_EDEFAULT;
		ALL_FLAGS &= ~PHONE_ESETFLAG;
		if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldPhone, PHONE_EDEFAULT, oldPhoneESet));
	}

	@Override
	public boolean isSetPhone() {
		return (ALL_FLAGS & PHONE_ESETFLAG) != 0;
	}

	@Override
	public String getEmail() {
		return email;
	}

	@Override
	public void setEmail(String newEmail) {
		String oldEmail = email;
		email = newEmail;
		boolean oldEmailESet = (ALL_FLAGS & EMAIL_ESETFLAG) != 0;
		ALL_FLAGS |= EMAIL_ESETFLAG;
		if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldEmail, email, !oldEmailESet));
	}

	@Override
	public void unsetEmail() {
		String oldEmail = email;
		boolean oldEmailESet = (ALL_FLAGS & EMAIL_ESETFLAG) != 0;
		email = EMAIL_EDEFAULT;
		ALL_FLAGS &= ~EMAIL_ESETFLAG;
		if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldEmail, EMAIL_EDEFAULT, oldEmailESet));
	}

	@Override
	public boolean isSetEmail() {
		return (ALL_FLAGS & EMAIL_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// For example, if CONTACT_INFO gives phone the runtime ID 7, the correction is 6, so 7
		// reaches case 1 and 8 reaches case 2. Email must therefore sit directly after phone.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getPhone();
			case 2:
				return getEmail();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				// A value that is not a String throws ClassCastException here, before any field or
				// flag changes.
				setPhone((String) newValue);
				return;
			case 2:
				setEmail((String) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetPhone();
				return;
			case 2:
				unsetEmail();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetPhone();
			case 2:
				return isSetEmail();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		// Only ContactInfo's IDs 1 and 2 map back to runtime IDs; any other ContactInfo ID gives
		// -1.
		if (baseClass == ContactInfo.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 1: return 1 + EOFFSET_CORRECTION;
				case 2: return 2 + EOFFSET_CORRECTION;
				default: return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (phone: ");
		// An unset attribute prints <unset>, while one explicitly set to null prints null, giving
		// output such as "(phone: 555, email: <unset>)".
		if ((ALL_FLAGS & PHONE_ESETFLAG) != 0) result.append(phone); else result.append("<unset>");
		result.append(", email: ");
		if ((ALL_FLAGS & EMAIL_ESETFLAG) != 0) result.append(email); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	protected ContactInfoImpl() {
		super();
		// Both attributes start as null with their bits clear, so isSetPhone and isSetEmail return
		// false until a setter runs.
		phone = PHONE_EDEFAULT;
		email = EMAIL_EDEFAULT;
	}

}
