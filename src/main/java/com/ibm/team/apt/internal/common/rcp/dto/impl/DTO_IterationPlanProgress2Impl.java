package com.ibm.team.apt.internal.common.rcp.dto.impl;

import com.ibm.team.apt.internal.common.rcp.dto.DTO_IterationPlanProgress2;
import com.ibm.team.apt.internal.common.rcp.dto.RcpPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * The progress of an iteration plan: the figures of a work item's progress and the real time done and
 * left in the plan's iteration.
 */
public class DTO_IterationPlanProgress2Impl extends DTO_WorkItemProgressImpl implements DTO_IterationPlanProgress2 {
	protected static final long REAL_TIME_DONE_EDEFAULT = 0L;

	protected long realTimeDone = REAL_TIME_DONE_EDEFAULT;

	protected static final int REAL_TIME_DONE_ESETFLAG = 1 << 8;

	protected static final long REAL_TIME_LEFT_EDEFAULT = 0L;

	protected long realTimeLeft = REAL_TIME_LEFT_EDEFAULT;

	protected static final int REAL_TIME_LEFT_ESETFLAG = 1 << 9;

	protected DTO_IterationPlanProgress2Impl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RcpPackage.Literals.DTO_ITERATION_PLAN_PROGRESS2;
	}

	public long getRealTimeDone() {
		return realTimeDone;
	}

	public void setRealTimeDone(long newRealTimeDone) {
		long oldRealTimeDone = realTimeDone;
		realTimeDone = newRealTimeDone;
		boolean oldRealTimeDoneESet = (ALL_FLAGS & REAL_TIME_DONE_ESETFLAG) != 0;
		ALL_FLAGS |= REAL_TIME_DONE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.DTO_ITERATION_PLAN_PROGRESS2__REAL_TIME_DONE, oldRealTimeDone, realTimeDone, !oldRealTimeDoneESet));
	}

	public void unsetRealTimeDone() {
		long oldRealTimeDone = realTimeDone;
		boolean oldRealTimeDoneESet = (ALL_FLAGS & REAL_TIME_DONE_ESETFLAG) != 0;
		realTimeDone = REAL_TIME_DONE_EDEFAULT;
		ALL_FLAGS &= ~REAL_TIME_DONE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.DTO_ITERATION_PLAN_PROGRESS2__REAL_TIME_DONE, oldRealTimeDone, REAL_TIME_DONE_EDEFAULT, oldRealTimeDoneESet));
	}

	public boolean isSetRealTimeDone() {
		return (ALL_FLAGS & REAL_TIME_DONE_ESETFLAG) != 0;
	}

	public long getRealTimeLeft() {
		return realTimeLeft;
	}

	public void setRealTimeLeft(long newRealTimeLeft) {
		long oldRealTimeLeft = realTimeLeft;
		realTimeLeft = newRealTimeLeft;
		boolean oldRealTimeLeftESet = (ALL_FLAGS & REAL_TIME_LEFT_ESETFLAG) != 0;
		ALL_FLAGS |= REAL_TIME_LEFT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, RcpPackage.DTO_ITERATION_PLAN_PROGRESS2__REAL_TIME_LEFT, oldRealTimeLeft, realTimeLeft, !oldRealTimeLeftESet));
	}

	public void unsetRealTimeLeft() {
		long oldRealTimeLeft = realTimeLeft;
		boolean oldRealTimeLeftESet = (ALL_FLAGS & REAL_TIME_LEFT_ESETFLAG) != 0;
		realTimeLeft = REAL_TIME_LEFT_EDEFAULT;
		ALL_FLAGS &= ~REAL_TIME_LEFT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, RcpPackage.DTO_ITERATION_PLAN_PROGRESS2__REAL_TIME_LEFT, oldRealTimeLeft, REAL_TIME_LEFT_EDEFAULT, oldRealTimeLeftESet));
	}

	public boolean isSetRealTimeLeft() {
		return (ALL_FLAGS & REAL_TIME_LEFT_ESETFLAG) != 0;
	}

	@Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case RcpPackage.DTO_ITERATION_PLAN_PROGRESS2__REAL_TIME_DONE:
				return Long.valueOf(getRealTimeDone());
			case RcpPackage.DTO_ITERATION_PLAN_PROGRESS2__REAL_TIME_LEFT:
				return Long.valueOf(getRealTimeLeft());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	@Override
	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case RcpPackage.DTO_ITERATION_PLAN_PROGRESS2__REAL_TIME_DONE:
				setRealTimeDone(((Long) newValue).longValue());
				return;
			case RcpPackage.DTO_ITERATION_PLAN_PROGRESS2__REAL_TIME_LEFT:
				setRealTimeLeft(((Long) newValue).longValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	@Override
	public void eUnset(int featureID) {
		switch (featureID) {
			case RcpPackage.DTO_ITERATION_PLAN_PROGRESS2__REAL_TIME_DONE:
				unsetRealTimeDone();
				return;
			case RcpPackage.DTO_ITERATION_PLAN_PROGRESS2__REAL_TIME_LEFT:
				unsetRealTimeLeft();
				return;
		}
		super.eUnset(featureID);
	}

	@Override
	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case RcpPackage.DTO_ITERATION_PLAN_PROGRESS2__REAL_TIME_DONE:
				return isSetRealTimeDone();
			case RcpPackage.DTO_ITERATION_PLAN_PROGRESS2__REAL_TIME_LEFT:
				return isSetRealTimeLeft();
		}
		return super.eIsSet(featureID);
	}

	@Override
	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (realTimeDone: "); //$NON-NLS-1$
		if ((ALL_FLAGS & REAL_TIME_DONE_ESETFLAG) != 0) result.append(realTimeDone); else result.append("<unset>"); //$NON-NLS-1$
		result.append(", realTimeLeft: "); //$NON-NLS-1$
		if ((ALL_FLAGS & REAL_TIME_LEFT_ESETFLAG) != 0) result.append(realTimeLeft); else result.append("<unset>"); //$NON-NLS-1$
		result.append(')');
		return result.toString();
	}
}
