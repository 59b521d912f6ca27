package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.WorkdayDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Workday DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.WorkdayDTOImpl#getDay <em>Day</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.WorkdayDTOImpl#getEndTime <em>End Time</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.WorkdayDTOImpl#getWorkingTime <em>Working Time</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class WorkdayDTOImpl extends EObjectImpl implements WorkdayDTO {
	/**
	 * The default value of the '{@link #getDay() <em>Day</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDay()
	 * @generated
	 * @ordered
	 */
	protected static final int DAY_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getDay() <em>Day</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getDay()
	 * @generated
	 * @ordered
	 */
	protected int day = DAY_EDEFAULT;

	/**
	 * The flag representing whether the Day attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @ordered
	 */
	protected static final int DAY_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getEndTime() <em>End Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getEndTime()
	 * @generated
	 * @ordered
	 */
	protected static final long END_TIME_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getEndTime() <em>End Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getEndTime()
	 * @generated
	 * @ordered
	 */
	protected long endTime = END_TIME_EDEFAULT;

	/**
	 * The flag representing whether the End Time attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @ordered
	 */
	protected static final int END_TIME_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getWorkingTime() <em>Working Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWorkingTime()
	 * @generated
	 * @ordered
	 */
	protected static final long WORKING_TIME_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getWorkingTime() <em>Working Time</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWorkingTime()
	 * @generated
	 * @ordered
	 */
	protected long workingTime = WORKING_TIME_EDEFAULT;

	/**
	 * The flag representing whether the Working Time attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @ordered
	 */
	protected static final int WORKING_TIME_ESETFLAG = 1 << 2;

	/**
	 * Bit flags holding the set states of the attributes.
	 * @ordered
	 */
	protected int ALL_FLAGS = 0;

	protected WorkdayDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.WORKDAY_DTO;
	}

	public int getDay() {
		return day;
	}

	public void setDay(int newDay) {
		int oldDay = day;
		day = newDay;
		boolean oldDayESet = (ALL_FLAGS & DAY_ESETFLAG) != 0;
		ALL_FLAGS |= DAY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldDay, day, !oldDayESet));
	}

	public void unsetDay() {
		int oldDay = day;
		boolean oldDayESet = (ALL_FLAGS & DAY_ESETFLAG) != 0;
		day = DAY_EDEFAULT;
		ALL_FLAGS &= ~DAY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldDay, DAY_EDEFAULT, oldDayESet));
	}

	public boolean isSetDay() {
		if ((ALL_FLAGS & DAY_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long newEndTime) {
		long oldEndTime = endTime;
		endTime = newEndTime;
		boolean oldEndTimeESet = (ALL_FLAGS & END_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= END_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldEndTime, endTime,
					!oldEndTimeESet));
	}

	public void unsetEndTime() {
		long oldEndTime = endTime;
		boolean oldEndTimeESet = (ALL_FLAGS & END_TIME_ESETFLAG) != 0;
		endTime = END_TIME_EDEFAULT;
		ALL_FLAGS &= ~END_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldEndTime,
					END_TIME_EDEFAULT, oldEndTimeESet));
	}

	public boolean isSetEndTime() {
		if ((ALL_FLAGS & END_TIME_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public long getWorkingTime() {
		return workingTime;
	}

	public void setWorkingTime(long newWorkingTime) {
		long oldWorkingTime = workingTime;
		workingTime = newWorkingTime;
		boolean oldWorkingTimeESet = (ALL_FLAGS & WORKING_TIME_ESETFLAG) != 0;
		ALL_FLAGS |= WORKING_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldWorkingTime,
					workingTime, !oldWorkingTimeESet));
	}

	public void unsetWorkingTime() {
		long oldWorkingTime = workingTime;
		boolean oldWorkingTimeESet = (ALL_FLAGS & WORKING_TIME_ESETFLAG) != 0;
		workingTime = WORKING_TIME_EDEFAULT;
		ALL_FLAGS &= ~WORKING_TIME_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldWorkingTime,
					WORKING_TIME_EDEFAULT, oldWorkingTimeESet));
	}

	public boolean isSetWorkingTime() {
		if ((ALL_FLAGS & WORKING_TIME_ESETFLAG) != 0) {
			return true;
		}
		return false;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
		case 0:
			return new Integer(getDay());
		case 1:
			return new Long(getEndTime());
		case 2:
			return new Long(getWorkingTime());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
		case 0:
			setDay(((Integer) newValue).intValue());
			return;
		case 1:
			setEndTime(((Long) newValue).longValue());
			return;
		case 2:
			setWorkingTime(((Long) newValue).longValue());
			return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
		case 0:
			unsetDay();
			return;
		case 1:
			unsetEndTime();
			return;
		case 2:
			unsetWorkingTime();
			return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
		case 0:
			return isSetDay();
		case 1:
			return isSetEndTime();
		case 2:
			return isSetWorkingTime();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy())
			return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (day: ");
		if ((ALL_FLAGS & DAY_ESETFLAG) != 0)
			result.append(day);
		else
			result.append("<unset>");
		result.append(", endTime: ");
		if ((ALL_FLAGS & END_TIME_ESETFLAG) != 0)
			result.append(endTime);
		else
			result.append("<unset>");
		result.append(", workingTime: ");
		if ((ALL_FLAGS & WORKING_TIME_ESETFLAG) != 0)
			result.append(workingTime);
		else
			result.append("<unset>");
		result.append(')');
		return result.toString();
	}

}
