package com.ibm.team.apt.internal.common.rcp.dto.impl;

import com.ibm.team.apt.internal.common.rcp.dto.DTO_WorkItemProgress;
import com.ibm.team.apt.internal.common.rcp.dto.RcpPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * The progress of a work item as the planning service sends it: the open, closed and estimated counts and
 * the work done and left, in time and in complexity units, each unsettable.
 */
public class DTO_WorkItemProgressImpl extends EObjectImpl implements DTO_WorkItemProgress {
	/**
	 * Which features have been set, one bit a feature; subclasses take the bits after these.
	 */
	protected int ALL_FLAGS = 0;

	protected static final int OPEN_COUNT_EDEFAULT = 0;

	protected int openCount = OPEN_COUNT_EDEFAULT;

	protected static final int OPEN_COUNT_ESETFLAG = 1 << 0;

	protected static final int CLOSE_COUNT_EDEFAULT = 0;

	protected int closeCount = CLOSE_COUNT_EDEFAULT;

	protected static final int CLOSE_COUNT_ESETFLAG = 1 << 1;

	protected static final int ESTIMATED_COUNT_EDEFAULT = 0;

	protected int estimatedCount = ESTIMATED_COUNT_EDEFAULT;

	protected static final int ESTIMATED_COUNT_ESETFLAG = 1 << 2;

	protected static final long WORK_HOURS_DONE_EDEFAULT = 0L;

	protected long workHoursDone = WORK_HOURS_DONE_EDEFAULT;

	protected static final int WORK_HOURS_DONE_ESETFLAG = 1 << 3;

	protected static final long WORK_HOURS_LEFT_EDEFAULT = 0L;

	protected long workHoursLeft = WORK_HOURS_LEFT_EDEFAULT;

	protected static final int WORK_HOURS_LEFT_ESETFLAG = 1 << 4;

	protected static final int COMPLEXITY_UNITS_ESTIMATED_COUNT_EDEFAULT = 0;

	protected int complexityUnitsEstimatedCount = COMPLEXITY_UNITS_ESTIMATED_COUNT_EDEFAULT;

	protected static final int COMPLEXITY_UNITS_ESTIMATED_COUNT_ESETFLAG = 1 << 5;

	protected static final long COMPLEXITY_UNITS_DONE_EDEFAULT = 0L;

	protected long complexityUnitsDone = COMPLEXITY_UNITS_DONE_EDEFAULT;

	protected static final int COMPLEXITY_UNITS_DONE_ESETFLAG = 1 << 6;

	protected static final long COMPLEXITY_UNITS_LEFT_EDEFAULT = 0L;

	protected long complexityUnitsLeft = COMPLEXITY_UNITS_LEFT_EDEFAULT;

	protected static final int COMPLEXITY_UNITS_LEFT_ESETFLAG = 1 << 7;

	protected DTO_WorkItemProgressImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RcpPackage.Literals.DTO_WORK_ITEM_PROGRESS;
	}

	public int getOpenCount() {
		return openCount;
	}

	public void setOpenCount(int newOpenCount) {
		int oldOpenCount = openCount;
		openCount = newOpenCount;
		boolean oldOpenCountESet = (ALL_FLAGS & OPEN_COUNT_ESETFLAG) != 0;
		ALL_FLAGS |= OPEN_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.DTO_WORK_ITEM_PROGRESS__OPEN_COUNT, oldOpenCount, openCount, !oldOpenCountESet));
	}

	public void unsetOpenCount() {
		int oldOpenCount = openCount;
		boolean oldOpenCountESet = (ALL_FLAGS & OPEN_COUNT_ESETFLAG) != 0;
		openCount = OPEN_COUNT_EDEFAULT;
		ALL_FLAGS &= ~OPEN_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.DTO_WORK_ITEM_PROGRESS__OPEN_COUNT, oldOpenCount, OPEN_COUNT_EDEFAULT, oldOpenCountESet));
	}

	public boolean isSetOpenCount() {
		return (ALL_FLAGS & OPEN_COUNT_ESETFLAG) != 0;
	}

	public int getCloseCount() {
		return closeCount;
	}

	public void setCloseCount(int newCloseCount) {
		int oldCloseCount = closeCount;
		closeCount = newCloseCount;
		boolean oldCloseCountESet = (ALL_FLAGS & CLOSE_COUNT_ESETFLAG) != 0;
		ALL_FLAGS |= CLOSE_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.DTO_WORK_ITEM_PROGRESS__CLOSE_COUNT, oldCloseCount, closeCount, !oldCloseCountESet));
	}

	public void unsetCloseCount() {
		int oldCloseCount = closeCount;
		boolean oldCloseCountESet = (ALL_FLAGS & CLOSE_COUNT_ESETFLAG) != 0;
		closeCount = CLOSE_COUNT_EDEFAULT;
		ALL_FLAGS &= ~CLOSE_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.DTO_WORK_ITEM_PROGRESS__CLOSE_COUNT, oldCloseCount, CLOSE_COUNT_EDEFAULT, oldCloseCountESet));
	}

	public boolean isSetCloseCount() {
		return (ALL_FLAGS & CLOSE_COUNT_ESETFLAG) != 0;
	}

	public int getEstimatedCount() {
		return estimatedCount;
	}

	public void setEstimatedCount(int newEstimatedCount) {
		int oldEstimatedCount = estimatedCount;
		estimatedCount = newEstimatedCount;
		boolean oldEstimatedCountESet = (ALL_FLAGS & ESTIMATED_COUNT_ESETFLAG) != 0;
		ALL_FLAGS |= ESTIMATED_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.DTO_WORK_ITEM_PROGRESS__ESTIMATED_COUNT, oldEstimatedCount, estimatedCount, !oldEstimatedCountESet));
	}

	public void unsetEstimatedCount() {
		int oldEstimatedCount = estimatedCount;
		boolean oldEstimatedCountESet = (ALL_FLAGS & ESTIMATED_COUNT_ESETFLAG) != 0;
		estimatedCount = ESTIMATED_COUNT_EDEFAULT;
		ALL_FLAGS &= ~ESTIMATED_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.DTO_WORK_ITEM_PROGRESS__ESTIMATED_COUNT, oldEstimatedCount, ESTIMATED_COUNT_EDEFAULT, oldEstimatedCountESet));
	}

	public boolean isSetEstimatedCount() {
		return (ALL_FLAGS & ESTIMATED_COUNT_ESETFLAG) != 0;
	}

	public long getWorkHoursDone() {
		return workHoursDone;
	}

	public void setWorkHoursDone(long newWorkHoursDone) {
		long oldWorkHoursDone = workHoursDone;
		workHoursDone = newWorkHoursDone;
		boolean oldWorkHoursDoneESet = (ALL_FLAGS & WORK_HOURS_DONE_ESETFLAG) != 0;
		ALL_FLAGS |= WORK_HOURS_DONE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.DTO_WORK_ITEM_PROGRESS__WORK_HOURS_DONE, oldWorkHoursDone, workHoursDone, !oldWorkHoursDoneESet));
	}

	public void unsetWorkHoursDone() {
		long oldWorkHoursDone = workHoursDone;
		boolean oldWorkHoursDoneESet = (ALL_FLAGS & WORK_HOURS_DONE_ESETFLAG) != 0;
		workHoursDone = WORK_HOURS_DONE_EDEFAULT;
		ALL_FLAGS &= ~WORK_HOURS_DONE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.DTO_WORK_ITEM_PROGRESS__WORK_HOURS_DONE, oldWorkHoursDone, WORK_HOURS_DONE_EDEFAULT, oldWorkHoursDoneESet));
	}

	public boolean isSetWorkHoursDone() {
		return (ALL_FLAGS & WORK_HOURS_DONE_ESETFLAG) != 0;
	}

	public long getWorkHoursLeft() {
		return workHoursLeft;
	}

	public void setWorkHoursLeft(long newWorkHoursLeft) {
		long oldWorkHoursLeft = workHoursLeft;
		workHoursLeft = newWorkHoursLeft;
		boolean oldWorkHoursLeftESet = (ALL_FLAGS & WORK_HOURS_LEFT_ESETFLAG) != 0;
		ALL_FLAGS |= WORK_HOURS_LEFT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.DTO_WORK_ITEM_PROGRESS__WORK_HOURS_LEFT, oldWorkHoursLeft, workHoursLeft, !oldWorkHoursLeftESet));
	}

	public void unsetWorkHoursLeft() {
		long oldWorkHoursLeft = workHoursLeft;
		boolean oldWorkHoursLeftESet = (ALL_FLAGS & WORK_HOURS_LEFT_ESETFLAG) != 0;
		workHoursLeft = WORK_HOURS_LEFT_EDEFAULT;
		ALL_FLAGS &= ~WORK_HOURS_LEFT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.DTO_WORK_ITEM_PROGRESS__WORK_HOURS_LEFT, oldWorkHoursLeft, WORK_HOURS_LEFT_EDEFAULT, oldWorkHoursLeftESet));
	}

	public boolean isSetWorkHoursLeft() {
		return (ALL_FLAGS & WORK_HOURS_LEFT_ESETFLAG) != 0;
	}

	public int getComplexityUnitsEstimatedCount() {
		return complexityUnitsEstimatedCount;
	}

	public void setComplexityUnitsEstimatedCount(int newComplexityUnitsEstimatedCount) {
		int oldComplexityUnitsEstimatedCount = complexityUnitsEstimatedCount;
		complexityUnitsEstimatedCount = newComplexityUnitsEstimatedCount;
		boolean oldComplexityUnitsEstimatedCountESet = (ALL_FLAGS & COMPLEXITY_UNITS_ESTIMATED_COUNT_ESETFLAG) != 0;
		ALL_FLAGS |= COMPLEXITY_UNITS_ESTIMATED_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_ESTIMATED_COUNT, oldComplexityUnitsEstimatedCount, complexityUnitsEstimatedCount, !oldComplexityUnitsEstimatedCountESet));
	}

	public void unsetComplexityUnitsEstimatedCount() {
		int oldComplexityUnitsEstimatedCount = complexityUnitsEstimatedCount;
		boolean oldComplexityUnitsEstimatedCountESet = (ALL_FLAGS & COMPLEXITY_UNITS_ESTIMATED_COUNT_ESETFLAG) != 0;
		complexityUnitsEstimatedCount = COMPLEXITY_UNITS_ESTIMATED_COUNT_EDEFAULT;
		ALL_FLAGS &= ~COMPLEXITY_UNITS_ESTIMATED_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_ESTIMATED_COUNT, oldComplexityUnitsEstimatedCount, COMPLEXITY_UNITS_ESTIMATED_COUNT_EDEFAULT, oldComplexityUnitsEstimatedCountESet));
	}

	public boolean isSetComplexityUnitsEstimatedCount() {
		return (ALL_FLAGS & COMPLEXITY_UNITS_ESTIMATED_COUNT_ESETFLAG) != 0;
	}

	public long getComplexityUnitsDone() {
		return complexityUnitsDone;
	}

	public void setComplexityUnitsDone(long newComplexityUnitsDone) {
		long oldComplexityUnitsDone = complexityUnitsDone;
		complexityUnitsDone = newComplexityUnitsDone;
		boolean oldComplexityUnitsDoneESet = (ALL_FLAGS & COMPLEXITY_UNITS_DONE_ESETFLAG) != 0;
		ALL_FLAGS |= COMPLEXITY_UNITS_DONE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_DONE, oldComplexityUnitsDone, complexityUnitsDone, !oldComplexityUnitsDoneESet));
	}

	public void unsetComplexityUnitsDone() {
		long oldComplexityUnitsDone = complexityUnitsDone;
		boolean oldComplexityUnitsDoneESet = (ALL_FLAGS & COMPLEXITY_UNITS_DONE_ESETFLAG) != 0;
		complexityUnitsDone = COMPLEXITY_UNITS_DONE_EDEFAULT;
		ALL_FLAGS &= ~COMPLEXITY_UNITS_DONE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_DONE, oldComplexityUnitsDone, COMPLEXITY_UNITS_DONE_EDEFAULT, oldComplexityUnitsDoneESet));
	}

	public boolean isSetComplexityUnitsDone() {
		return (ALL_FLAGS & COMPLEXITY_UNITS_DONE_ESETFLAG) != 0;
	}

	public long getComplexityUnitsLeft() {
		return complexityUnitsLeft;
	}

	public void setComplexityUnitsLeft(long newComplexityUnitsLeft) {
		long oldComplexityUnitsLeft = complexityUnitsLeft;
		complexityUnitsLeft = newComplexityUnitsLeft;
		boolean oldComplexityUnitsLeftESet = (ALL_FLAGS & COMPLEXITY_UNITS_LEFT_ESETFLAG) != 0;
		ALL_FLAGS |= COMPLEXITY_UNITS_LEFT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_LEFT, oldComplexityUnitsLeft, complexityUnitsLeft, !oldComplexityUnitsLeftESet));
	}

	public void unsetComplexityUnitsLeft() {
		long oldComplexityUnitsLeft = complexityUnitsLeft;
		boolean oldComplexityUnitsLeftESet = (ALL_FLAGS & COMPLEXITY_UNITS_LEFT_ESETFLAG) != 0;
		complexityUnitsLeft = COMPLEXITY_UNITS_LEFT_EDEFAULT;
		ALL_FLAGS &= ~COMPLEXITY_UNITS_LEFT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_LEFT, oldComplexityUnitsLeft, COMPLEXITY_UNITS_LEFT_EDEFAULT, oldComplexityUnitsLeftESet));
	}

	public boolean isSetComplexityUnitsLeft() {
		return (ALL_FLAGS & COMPLEXITY_UNITS_LEFT_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__OPEN_COUNT:
				return Integer.valueOf(getOpenCount());
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__CLOSE_COUNT:
				return Integer.valueOf(getCloseCount());
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__ESTIMATED_COUNT:
				return Integer.valueOf(getEstimatedCount());
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__WORK_HOURS_DONE:
				return Long.valueOf(getWorkHoursDone());
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__WORK_HOURS_LEFT:
				return Long.valueOf(getWorkHoursLeft());
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_ESTIMATED_COUNT:
				return Integer.valueOf(getComplexityUnitsEstimatedCount());
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_DONE:
				return Long.valueOf(getComplexityUnitsDone());
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_LEFT:
				return Long.valueOf(getComplexityUnitsLeft());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__OPEN_COUNT:
				setOpenCount(((Integer) newValue).intValue());
				return;
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__CLOSE_COUNT:
				setCloseCount(((Integer) newValue).intValue());
				return;
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__ESTIMATED_COUNT:
				setEstimatedCount(((Integer) newValue).intValue());
				return;
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__WORK_HOURS_DONE:
				setWorkHoursDone(((Long) newValue).longValue());
				return;
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__WORK_HOURS_LEFT:
				setWorkHoursLeft(((Long) newValue).longValue());
				return;
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_ESTIMATED_COUNT:
				setComplexityUnitsEstimatedCount(((Integer) newValue).intValue());
				return;
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_DONE:
				setComplexityUnitsDone(((Long) newValue).longValue());
				return;
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_LEFT:
				setComplexityUnitsLeft(((Long) newValue).longValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__OPEN_COUNT:
				unsetOpenCount();
				return;
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__CLOSE_COUNT:
				unsetCloseCount();
				return;
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__ESTIMATED_COUNT:
				unsetEstimatedCount();
				return;
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__WORK_HOURS_DONE:
				unsetWorkHoursDone();
				return;
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__WORK_HOURS_LEFT:
				unsetWorkHoursLeft();
				return;
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_ESTIMATED_COUNT:
				unsetComplexityUnitsEstimatedCount();
				return;
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_DONE:
				unsetComplexityUnitsDone();
				return;
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_LEFT:
				unsetComplexityUnitsLeft();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__OPEN_COUNT:
				return isSetOpenCount();
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__CLOSE_COUNT:
				return isSetCloseCount();
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__ESTIMATED_COUNT:
				return isSetEstimatedCount();
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__WORK_HOURS_DONE:
				return isSetWorkHoursDone();
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__WORK_HOURS_LEFT:
				return isSetWorkHoursLeft();
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_ESTIMATED_COUNT:
				return isSetComplexityUnitsEstimatedCount();
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_DONE:
				return isSetComplexityUnitsDone();
			case RcpPackage.DTO_WORK_ITEM_PROGRESS__COMPLEXITY_UNITS_LEFT:
				return isSetComplexityUnitsLeft();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (openCount: "); //$NON-NLS-1$
		if ((ALL_FLAGS & OPEN_COUNT_ESETFLAG) != 0) result.append(openCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", closeCount: "); //$NON-NLS-1$
		if ((ALL_FLAGS & CLOSE_COUNT_ESETFLAG) != 0) result.append(closeCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", estimatedCount: "); //$NON-NLS-1$
		if ((ALL_FLAGS & ESTIMATED_COUNT_ESETFLAG) != 0) result.append(estimatedCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", workHoursDone: "); //$NON-NLS-1$
		if ((ALL_FLAGS & WORK_HOURS_DONE_ESETFLAG) != 0) result.append(workHoursDone); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", workHoursLeft: "); //$NON-NLS-1$
		if ((ALL_FLAGS & WORK_HOURS_LEFT_ESETFLAG) != 0) result.append(workHoursLeft); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", complexityUnitsEstimatedCount: "); //$NON-NLS-1$
		if ((ALL_FLAGS & COMPLEXITY_UNITS_ESTIMATED_COUNT_ESETFLAG) != 0) result.append(complexityUnitsEstimatedCount); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", complexityUnitsDone: "); //$NON-NLS-1$
		if ((ALL_FLAGS & COMPLEXITY_UNITS_DONE_ESETFLAG) != 0) result.append(complexityUnitsDone); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", complexityUnitsLeft: "); //$NON-NLS-1$
		if ((ALL_FLAGS & COMPLEXITY_UNITS_LEFT_ESETFLAG) != 0) result.append(complexityUnitsLeft); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
