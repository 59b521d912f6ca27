/*
 * Holds a name string, a success boolean and two long times as an EMF object in which each feature
 * records whether it was explicitly set, apart from its value. The typed setters and unsetters
 * change the value and the shared ALL_FLAGS bit mask, then send a SET or UNSET notification to any
 * attached adapters. The reflective switches route feature IDs 0 to 3 to those typed methods.
 * toString reads the same mask to print unset features.
 */
package com.ibm.team.datawarehouse.common.internal.dto.impl;

import com.ibm.team.datawarehouse.common.internal.dto.DtoPackage;
import com.ibm.team.datawarehouse.common.internal.dto.EtlJobDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class EtlJobDTOImpl extends EObjectImpl implements EtlJobDTO {
	/**
	 * Bit mask shared by all four features. Bit 0 marks name as set, bit 1 holds the success value
	 * itself, bit 2 marks success as set, and bits 3 and 4 mark the start and end times as set.
	 */
	protected int ALL_FLAGS = 0;
	protected static final String NAME_EDEFAULT = null;
	protected String name = NAME_EDEFAULT;
	protected static final int NAME_ESETFLAG = 1 << 0;
	protected static final boolean SUCCESSFUL_EDEFAULT = false;
	protected static final int SUCCESSFUL_EFLAG = 1 << 1;
	protected static final int SUCCESSFUL_ESETFLAG = 1 << 2;
	protected static final long START_TIME_EDEFAULT = 0L;
	protected long startTime = START_TIME_EDEFAULT;
	protected static final int START_TIME_ESETFLAG = 1 << 3;
	protected static final long END_TIME_EDEFAULT = 0L;
	protected long endTime = END_TIME_EDEFAULT;
	protected static final int END_TIME_ESETFLAG = 1 << 4;
	
	protected EtlJobDTOImpl() {
		super();
	}
	
	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.ETL_JOB_DTO;
	}
	
	@Override
	public String getName() {
		return name;
	}
	
	@Override
	public void setName(String newName) {
		String oldName = name;
		name = newName;
		// The earlier set state is read before the flag is raised, so the notification can report
		// whether this call moved the feature from unset to set.
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		ALL_FLAGS |= NAME_ESETFLAG;
		// The last argument is true only on the first set after construction or after an unset:
		// setName("a") on a fresh object reports true, and a second setName reports false.
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldName, name, !oldNameESet));
	}
	
	@Override
	public void unsetName() {
		String oldName = name;
		boolean oldNameESet = (ALL_FLAGS & NAME_ESETFLAG) != 0;
		// Both the reset and the cleared bit matter: afterwards getName returns null and isSetName
		// returns false.
		name = NAME_EDEFAULT;
		ALL_FLAGS &= ~NAME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldName, NAME_EDEFAULT, oldNameESet));
	}

	@Override
	public boolean isSetName() {
		return (ALL_FLAGS & NAME_ESETFLAG) != 0;
	}

	@Override
	public boolean isSuccessful() {
		return (ALL_FLAGS & SUCCESSFUL_EFLAG) != 0;
	}
	
	@Override
	public void setSuccessful(boolean newSuccessful) {
		// Success has no field of its own; its value lives in bit 1, so the old value must be read
		// before the next line overwrites it.
		boolean oldSuccessful = (ALL_FLAGS & SUCCESSFUL_EFLAG) != 0;
		if (newSuccessful) ALL_FLAGS |= SUCCESSFUL_EFLAG; else ALL_FLAGS &= ~SUCCESSFUL_EFLAG;
		boolean oldSuccessfulESet = (ALL_FLAGS & SUCCESSFUL_ESETFLAG) != 0;
		// Example on a fresh object: setSuccessful(true) turns ALL_FLAGS from 0 to 2 and then to
		// 6, while setSuccessful(false) gives 0 and then 4, so false still counts as set.
		ALL_FLAGS |= SUCCESSFUL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldSuccessful, newSuccessful, !oldSuccessfulESet));
	}

	@Override
	public void unsetSuccessful() {
		boolean oldSuccessful = (ALL_FLAGS & SUCCESSFUL_EFLAG) != 0;
		boolean oldSuccessfulESet = (ALL_FLAGS & SUCCESSFUL_ESETFLAG) != 0;
		// Clearing both the value bit and the set bit returns success to false and unset; for
		// example, ALL_FLAGS 6 becomes 0.
		ALL_FLAGS &= ~SUCCESSFUL_EFLAG;
		ALL_FLAGS &= ~SUCCESSFUL_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldSuccessful, SUCCESSFUL_EDEFAULT, oldSuccessfulESet));
	}

	@Override
	public boolean isSetSuccessful() {
		return (ALL_FLAGS & SUCCESSFUL_ESETFLAG) != 0;
	}

	@Override
	public long getStartTime() {
		return startTime;
	}

	@Override
	public void setStartTime(long newStartTime) {
		long oldStartTime = startTime;
		// Storing the default 0 still raises the set bit, so isSetStartTime tells an explicit 0
		// apart from a value never set.
		startTime = newStartTime;
		boolean oldStartTimeESet = (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldStartTime, startTime, !oldStartTimeESet));
	}

	@Override
	public void unsetStartTime() {
		long oldStartTime = startTime;
		boolean oldStartTimeESet = (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
		startTime = START_TIME_EDEFAULT;
		ALL_FLAGS &= ~START_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldStartTime, START_TIME_EDEFAULT, oldStartTimeESet));
	}

	@Override
	public boolean isSetStartTime() {
		return (ALL_FLAGS & START_TIME_ESETFLAG) != 0;
	}

	@Override
	public long getEndTime() {
		return endTime;
	}

	@Override
	public void setEndTime(long newEndTime) {
		long oldEndTime = endTime;
		endTime = newEndTime;
		boolean oldEndTimeESet = (ALL_FLAGS & END_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= END_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldEndTime, endTime, !oldEndTimeESet));
	}

	@Override
	public void unsetEndTime() {
		long oldEndTime = endTime;
		boolean oldEndTimeESet = (ALL_FLAGS & END_TIME_ESETFLAG) != 0;
		endTime = END_TIME_EDEFAULT;
		ALL_FLAGS &= ~END_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldEndTime, END_TIME_EDEFAULT, oldEndTimeESet));
	}

	@Override
	public boolean isSetEndTime() {
		return (ALL_FLAGS & END_TIME_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return getName();
		case 1:
			return isSuccessful() ? Boolean.TRUE : Boolean.FALSE;
		case 2:
			return new Long(getStartTime());
		case 3:
			return new Long(getEndTime());
		}
		return super.eGet(featureID, resolve, coreType);
	}
	
	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setName((String)newValue);
			return;
		case 1:
			setSuccessful((Boolean)newValue);
			return;
		case 2:
			setStartTime((Long)newValue);
			return;
		case 3:
			setEndTime((Long)newValue);
			return;
		}
		super.eSet(featureID, newValue);
	}
	
	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetName();
			return;
		case 1:
			unsetSuccessful();
			return;
		case 2:
			unsetStartTime();
			return;
		case 3:
			unsetEndTime();
			return;
		}
		super.eUnset(featureID);
	}
	
	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetName();
		case 1:
			return isSetSuccessful();
		case 2:
			return isSetStartTime();
		case 3:
			return isSetEndTime();
		}
		return super.eIsSet(featureID);
	}
	
	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (name: ");
		// Output follows the set bits, not a comparison with defaults, so an explicitly set null
		// name prints "null" while a never-set one prints "<unset>".
		if ((ALL_FLAGS & NAME_ESETFLAG) != 0) result.append(name); else result.append("<unset>");
		result.append(", successful: ");
		if ((ALL_FLAGS & SUCCESSFUL_ESETFLAG) != 0) result.append((ALL_FLAGS & SUCCESSFUL_EFLAG) != 0); else result.append("<unset>");
		result.append(", startTime: ");
		if ((ALL_FLAGS & START_TIME_ESETFLAG) != 0) result.append(startTime); else result.append("<unset>");
		result.append(", endTime: ");
		if ((ALL_FLAGS & END_TIME_ESETFLAG) != 0) result.append(endTime); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
