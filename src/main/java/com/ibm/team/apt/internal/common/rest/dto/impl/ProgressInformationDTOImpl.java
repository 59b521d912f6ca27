package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.ProgressInformationDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Progress Information DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.ProgressInformationDTOImpl#getWorkHoursDone <em>Work Hours Done</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.ProgressInformationDTOImpl#getWorkHoursLeft <em>Work Hours Left</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.ProgressInformationDTOImpl#getComplexityUnitsDone <em>Complexity Units Done</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.ProgressInformationDTOImpl#getComplexityUnitsLeft <em>Complexity Units Left</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.ProgressInformationDTOImpl#getRealTimeDone <em>Real Time Done</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.ProgressInformationDTOImpl#getRealTimeLeft <em>Real Time Left</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.ProgressInformationDTOImpl#getOpenCount <em>Open Count</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.ProgressInformationDTOImpl#getCloseCount <em>Close Count</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.ProgressInformationDTOImpl#getEstimatedCount <em>Estimated Count</em>}</li>
 *   <li>{@link com.ibm.team.apt.internal.common.rest.dto.impl.ProgressInformationDTOImpl#getComplexityUnitsEstimatedCount <em>Complexity Units Estimated Count</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class ProgressInformationDTOImpl extends EObjectImpl implements ProgressInformationDTO {
	/**
	 * Bit field recording which attributes have been explicitly set.
	 */
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getWorkHoursDone() <em>Work Hours Done</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWorkHoursDone()
	 * @generated
	 * @ordered
	 */
	protected static final long WORK_HOURS_DONE_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getWorkHoursDone() <em>Work Hours Done</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWorkHoursDone()
	 * @generated
	 * @ordered
	 */
	protected long workHoursDone = WORK_HOURS_DONE_EDEFAULT;

	/**
	 * The flag representing whether the Work Hours Done attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int WORK_HOURS_DONE_ESETFLAG = 1 << 0;

	/**
	 * The default value of the '{@link #getWorkHoursLeft() <em>Work Hours Left</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWorkHoursLeft()
	 * @generated
	 * @ordered
	 */
	protected static final long WORK_HOURS_LEFT_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getWorkHoursLeft() <em>Work Hours Left</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getWorkHoursLeft()
	 * @generated
	 * @ordered
	 */
	protected long workHoursLeft = WORK_HOURS_LEFT_EDEFAULT;

	/**
	 * The flag representing whether the Work Hours Left attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int WORK_HOURS_LEFT_ESETFLAG = 1 << 1;

	/**
	 * The default value of the '{@link #getComplexityUnitsDone() <em>Complexity Units Done</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getComplexityUnitsDone()
	 * @generated
	 * @ordered
	 */
	protected static final long COMPLEXITY_UNITS_DONE_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getComplexityUnitsDone() <em>Complexity Units Done</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getComplexityUnitsDone()
	 * @generated
	 * @ordered
	 */
	protected long complexityUnitsDone = COMPLEXITY_UNITS_DONE_EDEFAULT;

	/**
	 * The flag representing whether the Complexity Units Done attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int COMPLEXITY_UNITS_DONE_ESETFLAG = 1 << 2;

	/**
	 * The default value of the '{@link #getComplexityUnitsLeft() <em>Complexity Units Left</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getComplexityUnitsLeft()
	 * @generated
	 * @ordered
	 */
	protected static final long COMPLEXITY_UNITS_LEFT_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getComplexityUnitsLeft() <em>Complexity Units Left</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getComplexityUnitsLeft()
	 * @generated
	 * @ordered
	 */
	protected long complexityUnitsLeft = COMPLEXITY_UNITS_LEFT_EDEFAULT;

	/**
	 * The flag representing whether the Complexity Units Left attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int COMPLEXITY_UNITS_LEFT_ESETFLAG = 1 << 3;

	/**
	 * The default value of the '{@link #getRealTimeDone() <em>Real Time Done</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRealTimeDone()
	 * @generated
	 * @ordered
	 */
	protected static final long REAL_TIME_DONE_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getRealTimeDone() <em>Real Time Done</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRealTimeDone()
	 * @generated
	 * @ordered
	 */
	protected long realTimeDone = REAL_TIME_DONE_EDEFAULT;

	/**
	 * The flag representing whether the Real Time Done attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int REAL_TIME_DONE_ESETFLAG = 1 << 4;

	/**
	 * The default value of the '{@link #getRealTimeLeft() <em>Real Time Left</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRealTimeLeft()
	 * @generated
	 * @ordered
	 */
	protected static final long REAL_TIME_LEFT_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getRealTimeLeft() <em>Real Time Left</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getRealTimeLeft()
	 * @generated
	 * @ordered
	 */
	protected long realTimeLeft = REAL_TIME_LEFT_EDEFAULT;

	/**
	 * The flag representing whether the Real Time Left attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int REAL_TIME_LEFT_ESETFLAG = 1 << 5;

	/**
	 * The default value of the '{@link #getOpenCount() <em>Open Count</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOpenCount()
	 * @generated
	 * @ordered
	 */
	protected static final int OPEN_COUNT_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getOpenCount() <em>Open Count</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getOpenCount()
	 * @generated
	 * @ordered
	 */
	protected int openCount = OPEN_COUNT_EDEFAULT;

	/**
	 * The flag representing whether the Open Count attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int OPEN_COUNT_ESETFLAG = 1 << 6;

	/**
	 * The default value of the '{@link #getCloseCount() <em>Close Count</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCloseCount()
	 * @generated
	 * @ordered
	 */
	protected static final int CLOSE_COUNT_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getCloseCount() <em>Close Count</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getCloseCount()
	 * @generated
	 * @ordered
	 */
	protected int closeCount = CLOSE_COUNT_EDEFAULT;

	/**
	 * The flag representing whether the Close Count attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int CLOSE_COUNT_ESETFLAG = 1 << 7;

	/**
	 * The default value of the '{@link #getEstimatedCount() <em>Estimated Count</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getEstimatedCount()
	 * @generated
	 * @ordered
	 */
	protected static final int ESTIMATED_COUNT_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getEstimatedCount() <em>Estimated Count</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getEstimatedCount()
	 * @generated
	 * @ordered
	 */
	protected int estimatedCount = ESTIMATED_COUNT_EDEFAULT;

	/**
	 * The flag representing whether the Estimated Count attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int ESTIMATED_COUNT_ESETFLAG = 1 << 8;

	/**
	 * The default value of the '{@link #getComplexityUnitsEstimatedCount() <em>Complexity Units Estimated Count</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getComplexityUnitsEstimatedCount()
	 * @generated
	 * @ordered
	 */
	protected static final int COMPLEXITY_UNITS_ESTIMATED_COUNT_EDEFAULT = 0;

	/**
	 * The cached value of the '{@link #getComplexityUnitsEstimatedCount() <em>Complexity Units Estimated Count</em>}' attribute.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @see #getComplexityUnitsEstimatedCount()
	 * @generated
	 * @ordered
	 */
	protected int complexityUnitsEstimatedCount = COMPLEXITY_UNITS_ESTIMATED_COUNT_EDEFAULT;

	/**
	 * The flag representing whether the Complexity Units Estimated Count attribute has been set.
	 * <!-- begin-user-doc -->
	 * <!-- end-user-doc -->
	 * @generated
	 * @ordered
	 */
	protected static final int COMPLEXITY_UNITS_ESTIMATED_COUNT_ESETFLAG = 1 << 9;

	protected ProgressInformationDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.PROGRESS_INFORMATION_DTO;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldWorkHoursDone, workHoursDone, !oldWorkHoursDoneESet));
	}

	public void unsetWorkHoursDone() {
		long oldWorkHoursDone = workHoursDone;
		boolean oldWorkHoursDoneESet = (ALL_FLAGS & WORK_HOURS_DONE_ESETFLAG) != 0;
		workHoursDone = WORK_HOURS_DONE_EDEFAULT;
		ALL_FLAGS &= ~WORK_HOURS_DONE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldWorkHoursDone, WORK_HOURS_DONE_EDEFAULT, oldWorkHoursDoneESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldWorkHoursLeft, workHoursLeft, !oldWorkHoursLeftESet));
	}

	public void unsetWorkHoursLeft() {
		long oldWorkHoursLeft = workHoursLeft;
		boolean oldWorkHoursLeftESet = (ALL_FLAGS & WORK_HOURS_LEFT_ESETFLAG) != 0;
		workHoursLeft = WORK_HOURS_LEFT_EDEFAULT;
		ALL_FLAGS &= ~WORK_HOURS_LEFT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldWorkHoursLeft, WORK_HOURS_LEFT_EDEFAULT, oldWorkHoursLeftESet));
	}

	public boolean isSetWorkHoursLeft() {
		return (ALL_FLAGS & WORK_HOURS_LEFT_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldComplexityUnitsDone, complexityUnitsDone, !oldComplexityUnitsDoneESet));
	}

	public void unsetComplexityUnitsDone() {
		long oldComplexityUnitsDone = complexityUnitsDone;
		boolean oldComplexityUnitsDoneESet = (ALL_FLAGS & COMPLEXITY_UNITS_DONE_ESETFLAG) != 0;
		complexityUnitsDone = COMPLEXITY_UNITS_DONE_EDEFAULT;
		ALL_FLAGS &= ~COMPLEXITY_UNITS_DONE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldComplexityUnitsDone, COMPLEXITY_UNITS_DONE_EDEFAULT, oldComplexityUnitsDoneESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldComplexityUnitsLeft, complexityUnitsLeft, !oldComplexityUnitsLeftESet));
	}

	public void unsetComplexityUnitsLeft() {
		long oldComplexityUnitsLeft = complexityUnitsLeft;
		boolean oldComplexityUnitsLeftESet = (ALL_FLAGS & COMPLEXITY_UNITS_LEFT_ESETFLAG) != 0;
		complexityUnitsLeft = COMPLEXITY_UNITS_LEFT_EDEFAULT;
		ALL_FLAGS &= ~COMPLEXITY_UNITS_LEFT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldComplexityUnitsLeft, COMPLEXITY_UNITS_LEFT_EDEFAULT, oldComplexityUnitsLeftESet));
	}

	public boolean isSetComplexityUnitsLeft() {
		return (ALL_FLAGS & COMPLEXITY_UNITS_LEFT_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldRealTimeDone, realTimeDone, !oldRealTimeDoneESet));
	}

	public void unsetRealTimeDone() {
		long oldRealTimeDone = realTimeDone;
		boolean oldRealTimeDoneESet = (ALL_FLAGS & REAL_TIME_DONE_ESETFLAG) != 0;
		realTimeDone = REAL_TIME_DONE_EDEFAULT;
		ALL_FLAGS &= ~REAL_TIME_DONE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldRealTimeDone, REAL_TIME_DONE_EDEFAULT, oldRealTimeDoneESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 5, oldRealTimeLeft, realTimeLeft, !oldRealTimeLeftESet));
	}

	public void unsetRealTimeLeft() {
		long oldRealTimeLeft = realTimeLeft;
		boolean oldRealTimeLeftESet = (ALL_FLAGS & REAL_TIME_LEFT_ESETFLAG) != 0;
		realTimeLeft = REAL_TIME_LEFT_EDEFAULT;
		ALL_FLAGS &= ~REAL_TIME_LEFT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 5, oldRealTimeLeft, REAL_TIME_LEFT_EDEFAULT, oldRealTimeLeftESet));
	}

	public boolean isSetRealTimeLeft() {
		return (ALL_FLAGS & REAL_TIME_LEFT_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 6, oldOpenCount, openCount, !oldOpenCountESet));
	}

	public void unsetOpenCount() {
		int oldOpenCount = openCount;
		boolean oldOpenCountESet = (ALL_FLAGS & OPEN_COUNT_ESETFLAG) != 0;
		openCount = OPEN_COUNT_EDEFAULT;
		ALL_FLAGS &= ~OPEN_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 6, oldOpenCount, OPEN_COUNT_EDEFAULT, oldOpenCountESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 7, oldCloseCount, closeCount, !oldCloseCountESet));
	}

	public void unsetCloseCount() {
		int oldCloseCount = closeCount;
		boolean oldCloseCountESet = (ALL_FLAGS & CLOSE_COUNT_ESETFLAG) != 0;
		closeCount = CLOSE_COUNT_EDEFAULT;
		ALL_FLAGS &= ~CLOSE_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 7, oldCloseCount, CLOSE_COUNT_EDEFAULT, oldCloseCountESet));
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
			eNotify(new ENotificationImpl(this, Notification.SET, 8, oldEstimatedCount, estimatedCount, !oldEstimatedCountESet));
	}

	public void unsetEstimatedCount() {
		int oldEstimatedCount = estimatedCount;
		boolean oldEstimatedCountESet = (ALL_FLAGS & ESTIMATED_COUNT_ESETFLAG) != 0;
		estimatedCount = ESTIMATED_COUNT_EDEFAULT;
		ALL_FLAGS &= ~ESTIMATED_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 8, oldEstimatedCount, ESTIMATED_COUNT_EDEFAULT, oldEstimatedCountESet));
	}

	public boolean isSetEstimatedCount() {
		return (ALL_FLAGS & ESTIMATED_COUNT_ESETFLAG) != 0;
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
			eNotify(new ENotificationImpl(this, Notification.SET, 9, oldComplexityUnitsEstimatedCount, complexityUnitsEstimatedCount, !oldComplexityUnitsEstimatedCountESet));
	}

	public void unsetComplexityUnitsEstimatedCount() {
		int oldComplexityUnitsEstimatedCount = complexityUnitsEstimatedCount;
		boolean oldComplexityUnitsEstimatedCountESet = (ALL_FLAGS & COMPLEXITY_UNITS_ESTIMATED_COUNT_ESETFLAG) != 0;
		complexityUnitsEstimatedCount = COMPLEXITY_UNITS_ESTIMATED_COUNT_EDEFAULT;
		ALL_FLAGS &= ~COMPLEXITY_UNITS_ESTIMATED_COUNT_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 9, oldComplexityUnitsEstimatedCount, COMPLEXITY_UNITS_ESTIMATED_COUNT_EDEFAULT, oldComplexityUnitsEstimatedCountESet));
	}

	public boolean isSetComplexityUnitsEstimatedCount() {
		return (ALL_FLAGS & COMPLEXITY_UNITS_ESTIMATED_COUNT_ESETFLAG) != 0;
	}

	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return new Long(getWorkHoursDone());
			case 1:
				return new Long(getWorkHoursLeft());
			case 2:
				return new Long(getComplexityUnitsDone());
			case 3:
				return new Long(getComplexityUnitsLeft());
			case 4:
				return new Long(getRealTimeDone());
			case 5:
				return new Long(getRealTimeLeft());
			case 6:
				return new Integer(getOpenCount());
			case 7:
				return new Integer(getCloseCount());
			case 8:
				return new Integer(getEstimatedCount());
			case 9:
				return new Integer(getComplexityUnitsEstimatedCount());
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setWorkHoursDone(((Long)newValue).longValue());
				return;
			case 1:
				setWorkHoursLeft(((Long)newValue).longValue());
				return;
			case 2:
				setComplexityUnitsDone(((Long)newValue).longValue());
				return;
			case 3:
				setComplexityUnitsLeft(((Long)newValue).longValue());
				return;
			case 4:
				setRealTimeDone(((Long)newValue).longValue());
				return;
			case 5:
				setRealTimeLeft(((Long)newValue).longValue());
				return;
			case 6:
				setOpenCount(((Integer)newValue).intValue());
				return;
			case 7:
				setCloseCount(((Integer)newValue).intValue());
				return;
			case 8:
				setEstimatedCount(((Integer)newValue).intValue());
				return;
			case 9:
				setComplexityUnitsEstimatedCount(((Integer)newValue).intValue());
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetWorkHoursDone();
				return;
			case 1:
				unsetWorkHoursLeft();
				return;
			case 2:
				unsetComplexityUnitsDone();
				return;
			case 3:
				unsetComplexityUnitsLeft();
				return;
			case 4:
				unsetRealTimeDone();
				return;
			case 5:
				unsetRealTimeLeft();
				return;
			case 6:
				unsetOpenCount();
				return;
			case 7:
				unsetCloseCount();
				return;
			case 8:
				unsetEstimatedCount();
				return;
			case 9:
				unsetComplexityUnitsEstimatedCount();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetWorkHoursDone();
			case 1:
				return isSetWorkHoursLeft();
			case 2:
				return isSetComplexityUnitsDone();
			case 3:
				return isSetComplexityUnitsLeft();
			case 4:
				return isSetRealTimeDone();
			case 5:
				return isSetRealTimeLeft();
			case 6:
				return isSetOpenCount();
			case 7:
				return isSetCloseCount();
			case 8:
				return isSetEstimatedCount();
			case 9:
				return isSetComplexityUnitsEstimatedCount();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (workHoursDone: ");
		if ((ALL_FLAGS & WORK_HOURS_DONE_ESETFLAG) != 0) result.append(workHoursDone); else result.append("<unset>");
		result.append(", workHoursLeft: ");
		if ((ALL_FLAGS & WORK_HOURS_LEFT_ESETFLAG) != 0) result.append(workHoursLeft); else result.append("<unset>");
		result.append(", complexityUnitsDone: ");
		if ((ALL_FLAGS & COMPLEXITY_UNITS_DONE_ESETFLAG) != 0) result.append(complexityUnitsDone); else result.append("<unset>");
		result.append(", complexityUnitsLeft: ");
		if ((ALL_FLAGS & COMPLEXITY_UNITS_LEFT_ESETFLAG) != 0) result.append(complexityUnitsLeft); else result.append("<unset>");
		result.append(", realTimeDone: ");
		if ((ALL_FLAGS & REAL_TIME_DONE_ESETFLAG) != 0) result.append(realTimeDone); else result.append("<unset>");
		result.append(", realTimeLeft: ");
		if ((ALL_FLAGS & REAL_TIME_LEFT_ESETFLAG) != 0) result.append(realTimeLeft); else result.append("<unset>");
		result.append(", openCount: ");
		if ((ALL_FLAGS & OPEN_COUNT_ESETFLAG) != 0) result.append(openCount); else result.append("<unset>");
		result.append(", closeCount: ");
		if ((ALL_FLAGS & CLOSE_COUNT_ESETFLAG) != 0) result.append(closeCount); else result.append("<unset>");
		result.append(", estimatedCount: ");
		if ((ALL_FLAGS & ESTIMATED_COUNT_ESETFLAG) != 0) result.append(estimatedCount); else result.append("<unset>");
		result.append(", complexityUnitsEstimatedCount: ");
		if ((ALL_FLAGS & COMPLEXITY_UNITS_ESTIMATED_COUNT_ESETFLAG) != 0) result.append(complexityUnitsEstimatedCount); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ProgressInformationDTOImpl
