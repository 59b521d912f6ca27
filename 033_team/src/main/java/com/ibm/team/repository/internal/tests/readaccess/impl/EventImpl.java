/*
 * Holds an event's name string and its Date attribute, and records in ALL_FLAGS whether each was
 * explicitly set, using bit 2 for name and bit 4 for date. The typed accessors change the field
 * and its bit together and send EMF notifications when listeners need them. The generic eGet,
 * eSet, eUnset and eIsSet methods map runtime IDs through EOFFSET_CORRECTION to 1 for name and 2
 * for date, and pass any other ID to HelperImpl.
 */
package com.ibm.team.repository.internal.tests.readaccess.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.readaccess.Event;
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage;

import java.util.Date;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class EventImpl extends HelperImpl implements Event {
	/**
	 * The cached value of the Name attribute.
	 */
	protected String name;

	/**
	 * The cached value of the Date attribute.
	 */
	protected Date date;

	/**
	 * Bits recording which attributes have been explicitly set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * Difference between the runtime feature IDs and the IDs used in the switches below.
	 */
	private static final int EOFFSET_CORRECTION = ReadaccessPackage.Literals.EVENT.getFeatureID(ReadaccessPackage.Literals.EVENT__NAME) - 1;

	/**
	 * The default value of the Name attribute.
	 */
	protected static final String NAME_EDEFAULT = null;
	/**
	 * Flag bit marking the Name attribute as set.
	 */
	protected static final int NAME_ESETFLAG = 2;
	/**
	 * The default value of the Date attribute.
	 */
	protected static final Date DATE_EDEFAULT = null;
	/**
	 * Flag bit marking the Date attribute as set.
	 */
	protected static final int DATE_ESETFLAG = 4;

	@Override
	protected EClass eStaticClass() {
		return ReadaccessPackage.Literals.EVENT;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// The bit is read before it is raised, so the last notification argument is true only when
		// name goes from unset to set.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldName, name, !oldNameESet));
	}

	@Override
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldName, NAME_EDEFAULT, oldNameESet));
	}

	@Override
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	@Override
	public Date getDate() {
		// The stored Date object itself is returned, so a caller that changes it changes this
		// attribute without a notification or a flag update.
		return date;
	}

	@Override
	public void setDate(Date newDate) {
		Date oldDate = date;
		// The given Date reference is stored as it is; a null argument still marks date as set.
		date = newDate;
		boolean oldDateESet = (ALL_FLAGS & DATE_ESETFLAG) != 0;
		ALL_FLAGS |= DATE_ESETFLAG;
		if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldDate, date, !oldDateESet));
	}

	@Override
	public void unsetDate() {
		Date oldDate = date;
		// The prior set state is captured first so the UNSET notification can report whether date
		// was actually set.
		boolean oldDateESet = (ALL_FLAGS & DATE_ESETFLAG) != 0;
		date = DATE_EDEFAULT;
		ALL_FLAGS &= ~DATE_ESETFLAG;
		if (eNotificationRequired())
		eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldDate, DATE_EDEFAULT, oldDateESet));
	}

	@Override
	public boolean isSetDate() {
		return (ALL_FLAGS & DATE_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		// For example, if name's runtime ID is 4, the correction is 3, so 4 reaches case 1 and 5
		// reaches case 2. Date must sit directly after name.
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return getName();
			case 2:
				return getDate();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				setName((String) newValue);
				return;
			case 2:
				// Any value other than a Date or null throws ClassCastException before the field
				// changes.
				setDate((Date) newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				unsetName();
				return;
			case 2:
				unsetDate();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 1:
				return isSetName();
			case 2:
				return isSetDate();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class<?> baseClass) {
		// Event's IDs 1 and 2 map back to runtime IDs, and other Event IDs give -1.
		if (baseClass == Event.class) {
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
		result.append(" (name: ");
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", date: ");
		// When set, the date is appended through its own string form; a date explicitly set to
		// null prints null.
		if ((ALL_FLAGS & DATE_ESETFLAG) != 0) result.append(date); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

	protected EventImpl() {
		super();
		// Both attributes start as null with their set bits clear.
		name = NAME_EDEFAULT;
		date = DATE_EDEFAULT;
	}

}
