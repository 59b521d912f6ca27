/*
 * Holds an absence record as an EMF object that extends UIItemDTOImpl with a contributor string,
 * start and end timestamps and a whole-day flag. Each property has a setter, an unsetter and an
 * isSet test, with set state kept as bits in ALL_FLAGS; the whole-day value is itself a bit there
 * and has no field. The reflective eGet, eSet, eUnset and eIsSet methods subtract
 * EOFFSET_CORRECTION from the incoming feature ID, dispatch on 7 to 10 and pass other IDs to the
 * superclass. Setters and unsetters send EMF notifications only when eNotificationRequired reports
 * that a listener needs them.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.ContibutorAbsenceDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import java.sql.Timestamp;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ContibutorAbsenceDTOImpl extends UIItemDTOImpl implements ContibutorAbsenceDTO {

	/**
	 * Bits 7 to 11 carry this class's state: the set flags for contributor (7), start date (8) and
	 * end date (9), then the whole-day value (10) and its set flag (11).
	 */
	protected int ALL_FLAGS = 0;

	protected static final String CONTRIBUTOR_EDEFAULT = null;

	protected String contributor = CONTRIBUTOR_EDEFAULT;

	protected static final int CONTRIBUTOR_ESETFLAG = 1 << 7;

	protected static final Timestamp START_DATE_EDEFAULT = null;

	protected Timestamp startDate = START_DATE_EDEFAULT;

	protected static final int START_DATE_ESETFLAG = 1 << 8;

	protected static final Timestamp END_DATE_EDEFAULT = null;

	protected Timestamp endDate = END_DATE_EDEFAULT;

	protected static final int END_DATE_ESETFLAG = 1 << 9;

	protected static final boolean IS_WHOLE_DAY_EDEFAULT = false;

	protected static final int IS_WHOLE_DAY_EFLAG = 1 << 10;

	protected static final int IS_WHOLE_DAY_ESETFLAG = 1 << 11;

	/**
	 * Maps the local numbering 7 to 10 onto the real feature IDs in the CONTIBUTOR_ABSENCE_DTO
	 * class. For example, if contributor has feature ID 12 there, the correction is 5: 7 + 5 = 12
	 * reaches contributor, and eGet(15) switches on 10 and returns the whole-day flag. It is
	 * computed once, when the class loads, from RestPackage.
	 */
	private static final int EOFFSET_CORRECTION = RestPackage.Literals.CONTIBUTOR_ABSENCE_DTO.getFeatureID(RestPackage.Literals.CONTIBUTOR_ABSENCE_DTO__CONTRIBUTOR) - 7;

	protected ContibutorAbsenceDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.CONTIBUTOR_ABSENCE_DTO;
	}

	public String getContributor() {
		return contributor;
	}

	/**
	 * Reads the old set bit before raising it, so the notification's last argument is true only
	 * for the first set after creation or after an unset; setting null still counts as set.
	 */
	public void setContributor(String newContributor) {
		String oldContributor = contributor;
		contributor = newContributor;
		boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
		ALL_FLAGS |= CONTRIBUTOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldContributor, contributor, !oldContributorESet));
	}

	/**
	 * Restores the null default and clears the set bit; the notification marks a change of set
	 * state only when the property had been set.
	 */
	public void unsetContributor() {
		String oldContributor = contributor;
		boolean oldContributorESet = (ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0;
		contributor = CONTRIBUTOR_EDEFAULT;
		ALL_FLAGS &= ~CONTRIBUTOR_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldContributor, CONTRIBUTOR_EDEFAULT, oldContributorESet));
	}

	public boolean isSetContributor() {
		if ((ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public Timestamp getStartDate() {
		return startDate;
	}

	public void setStartDate(Timestamp newStartDate) {
		Timestamp oldStartDate = startDate;
		startDate = newStartDate;
		boolean oldStartDateESet = (ALL_FLAGS & START_DATE_ESETFLAG) != 0;
		ALL_FLAGS |= START_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldStartDate, startDate, !oldStartDateESet));
	}

	public void unsetStartDate() {
		Timestamp oldStartDate = startDate;
		boolean oldStartDateESet = (ALL_FLAGS & START_DATE_ESETFLAG) != 0;
		startDate = START_DATE_EDEFAULT;
		ALL_FLAGS &= ~START_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldStartDate, START_DATE_EDEFAULT, oldStartDateESet));
	}

	public boolean isSetStartDate() {
		if ((ALL_FLAGS & START_DATE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public Timestamp getEndDate() {
		return endDate;
	}

	public void setEndDate(Timestamp newEndDate) {
		Timestamp oldEndDate = endDate;
		endDate = newEndDate;
		boolean oldEndDateESet = (ALL_FLAGS & END_DATE_ESETFLAG) != 0;
		ALL_FLAGS |= END_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 9 + EOFFSET_CORRECTION, oldEndDate, endDate, !oldEndDateESet));
	}

	public void unsetEndDate() {
		Timestamp oldEndDate = endDate;
		boolean oldEndDateESet = (ALL_FLAGS & END_DATE_ESETFLAG) != 0;
		endDate = END_DATE_EDEFAULT;
		ALL_FLAGS &= ~END_DATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9 + EOFFSET_CORRECTION, oldEndDate, END_DATE_EDEFAULT, oldEndDateESet));
	}

	public boolean isSetEndDate() {
		if ((ALL_FLAGS & END_DATE_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public boolean isIsWholeDay() {
		if ((ALL_FLAGS & IS_WHOLE_DAY_EFLAG) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * The value and its set state are two separate bits: bit 10 follows newIsWholeDay and bit 11
	 * is raised. Passing false therefore still makes isSetIsWholeDay true, which tells an explicit
	 * false apart from the unset default.
	 */
	public void setIsWholeDay(boolean newIsWholeDay) {
		boolean oldIsWholeDay = (ALL_FLAGS & IS_WHOLE_DAY_EFLAG) != 0;
		if (newIsWholeDay)
			ALL_FLAGS |= IS_WHOLE_DAY_EFLAG;
		else
			ALL_FLAGS &= ~IS_WHOLE_DAY_EFLAG;
		boolean oldIsWholeDayESet = (ALL_FLAGS & IS_WHOLE_DAY_ESETFLAG) != 0;
		ALL_FLAGS |= IS_WHOLE_DAY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 10 + EOFFSET_CORRECTION, oldIsWholeDay, newIsWholeDay, !oldIsWholeDayESet));
	}

	/**
	 * Clears both bits, so isIsWholeDay returns the false default and isSetIsWholeDay returns
	 * false.
	 */
	public void unsetIsWholeDay() {
		boolean oldIsWholeDay = (ALL_FLAGS & IS_WHOLE_DAY_EFLAG) != 0;
		boolean oldIsWholeDayESet = (ALL_FLAGS & IS_WHOLE_DAY_ESETFLAG) != 0;
		ALL_FLAGS &= ~IS_WHOLE_DAY_EFLAG;
		ALL_FLAGS &= ~IS_WHOLE_DAY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 10 + EOFFSET_CORRECTION, oldIsWholeDay, IS_WHOLE_DAY_EDEFAULT, oldIsWholeDayESet));
	}

	public boolean isSetIsWholeDay() {
		if ((ALL_FLAGS & IS_WHOLE_DAY_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				return getContributor();
			case 8:
				return getStartDate();
			case 9:
				return getEndDate();
			case 10:
				// Boxes the bit into a Boolean because the reflective getter returns objects.
				return isIsWholeDay() ? Boolean.TRUE : Boolean.FALSE;
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				setContributor((String)newValue);
				return;
			case 8:
				setStartDate((Timestamp)newValue);
				return;
			case 9:
				setEndDate((Timestamp)newValue);
				return;
			case 10:
				// The unboxing means a null newValue throws NullPointerException, and any value
				// that is not a Boolean throws ClassCastException.
				setIsWholeDay(((Boolean)newValue).booleanValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				unsetContributor();
				return;
			case 8:
				unsetStartDate();
				return;
			case 9:
				unsetEndDate();
				return;
			case 10:
				unsetIsWholeDay();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID - EOFFSET_CORRECTION) {
			case 7:
				return isSetContributor();
			case 8:
				return isSetStartDate();
			case 9:
				return isSetEndDate();
			case 10:
				return isSetIsWholeDay();
		}
		return super.eIsSet(featureID);
	}

	/**
	 * Translates a feature ID expressed for ContibutorAbsenceDTO into this class's numbering. The
	 * four features keep the same ID, and any other ID from that interface yields -1. IDs from
	 * other base classes go to the superclass.
	 */
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
		if (baseClass == ContibutorAbsenceDTO.class) {
			switch (baseFeatureID - EOFFSET_CORRECTION) {
				case 7:
					return 7 + EOFFSET_CORRECTION;
				case 8:
					return 8 + EOFFSET_CORRECTION;
				case 9:
					return 9 + EOFFSET_CORRECTION;
				case 10:
					return 10 + EOFFSET_CORRECTION;
				default:
					return -1;
			}
		}
		return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
	}

	/**
	 * Proxies print only the superclass text. Otherwise each property is appended after it, with
	 * <unset> wherever its set bit is clear; a record with only a contributor x set ends with
	 * (contributor: x, startDate: <unset>, endDate: <unset>, isWholeDay: <unset>).
	 */
	public String toString() {
		if (eIsProxy())
			return super.toString();
		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (contributor: ");
		if ((ALL_FLAGS & CONTRIBUTOR_ESETFLAG) != 0)
			result.append(contributor);
		else
			result.append("<unset>");
		result.append(", startDate: ");
		if ((ALL_FLAGS & START_DATE_ESETFLAG) != 0)
			result.append(startDate);
		else
			result.append("<unset>");
		result.append(", endDate: ");
		if ((ALL_FLAGS & END_DATE_ESETFLAG) != 0)
			result.append(endDate);
		else
			result.append("<unset>");
		result.append(", isWholeDay: ");
		if ((ALL_FLAGS & IS_WHOLE_DAY_ESETFLAG) != 0)
			result.append((ALL_FLAGS & IS_WHOLE_DAY_EFLAG) != 0);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
