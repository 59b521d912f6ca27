package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.ScheduledTaskDTO;
import com.ibm.team.repository.service.internal.dto.TaskStates;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * An implementation of the model object '<em><b>Scheduled Task DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ScheduledTaskDTOImpl#getTaskId <em>Task Id</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ScheduledTaskDTOImpl#getState <em>State</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ScheduledTaskDTOImpl#getStackTrace <em>Stack Trace</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ScheduledTaskDTOImpl#getFixedDelay <em>Fixed Delay</em>}</li>
 *   <li>{@link com.ibm.team.repository.service.internal.dto.impl.ScheduledTaskDTOImpl#getRunAsUserId <em>Run As User Id</em>}</li>
 * </ul>
 * </p>
 */
public class ScheduledTaskDTOImpl extends EObjectImpl implements ScheduledTaskDTO {
	// Bit flags recording which attributes have been set.
	protected int ALL_FLAGS = 0;

	/**
	 * The default value of the '{@link #getTaskId() <em>Task Id</em>}' attribute.
	 * @see #getTaskId()
	 */
	protected static final String TASK_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getTaskId() <em>Task Id</em>}' attribute.
	 * @see #getTaskId()
	 */
	protected String taskId = TASK_ID_EDEFAULT;

	/**
	 * The flag in {@code ALL_FLAGS} recording whether the Task Id attribute has been set.
	 */
	protected static final int TASK_ID_ESETFLAG = 1;

	/**
	 * The default value of the '{@link #getState() <em>State</em>}' attribute.
	 * @see #getState()
	 */
	protected static final TaskStates STATE_EDEFAULT = TaskStates.CREATED_LITERAL;

	/**
	 * The cached value of the '{@link #getState() <em>State</em>}' attribute.
	 * @see #getState()
	 */
	protected TaskStates state = STATE_EDEFAULT;

	/**
	 * The flag in {@code ALL_FLAGS} recording whether the State attribute has been set.
	 */
	protected static final int STATE_ESETFLAG = 2;

	/**
	 * The default value of the '{@link #getStackTrace() <em>Stack Trace</em>}' attribute.
	 * @see #getStackTrace()
	 */
	protected static final String STACK_TRACE_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getStackTrace() <em>Stack Trace</em>}' attribute.
	 * @see #getStackTrace()
	 */
	protected String stackTrace = STACK_TRACE_EDEFAULT;

	/**
	 * The flag in {@code ALL_FLAGS} recording whether the Stack Trace attribute has been set.
	 */
	protected static final int STACK_TRACE_ESETFLAG = 4;

	/**
	 * The default value of the '{@link #getFixedDelay() <em>Fixed Delay</em>}' attribute.
	 * @see #getFixedDelay()
	 */
	protected static final long FIXED_DELAY_EDEFAULT = 0L;

	/**
	 * The cached value of the '{@link #getFixedDelay() <em>Fixed Delay</em>}' attribute.
	 * @see #getFixedDelay()
	 */
	protected long fixedDelay = FIXED_DELAY_EDEFAULT;

	/**
	 * The flag in {@code ALL_FLAGS} recording whether the Fixed Delay attribute has been set.
	 */
	protected static final int FIXED_DELAY_ESETFLAG = 8;

	/**
	 * The default value of the '{@link #getRunAsUserId() <em>Run As User Id</em>}' attribute.
	 * @see #getRunAsUserId()
	 */
	protected static final String RUN_AS_USER_ID_EDEFAULT = null;

	/**
	 * The cached value of the '{@link #getRunAsUserId() <em>Run As User Id</em>}' attribute.
	 * @see #getRunAsUserId()
	 */
	protected String runAsUserId = RUN_AS_USER_ID_EDEFAULT;

	/**
	 * The flag in {@code ALL_FLAGS} recording whether the Run As User Id attribute has been set.
	 */
	protected static final int RUN_AS_USER_ID_ESETFLAG = 16;

	/**
	 * Each of the five attributes owns one bit of ALL_FLAGS (1, 2, 4, 8, 16) and one feature ID (0
	 * to 4). The ID in each notification must match its case in eGet, eSet, eUnset and eIsSet.
	 */
	protected ScheduledTaskDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return DtoPackage.Literals.SCHEDULED_TASK_DTO;
	}

	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String newTaskId) {
		String oldTaskId = taskId;
		// Null is stored as given and still marks the attribute set, unlike setState, which
		// replaces null with a default.
		taskId = newTaskId;
		// Read before the bit is set so the notification marks a set-state change only on the
		// first set. Example: ALL_FLAGS 6 (State and StackTrace set) becomes 6 | 1 = 7.
		boolean oldTaskIdESet = (ALL_FLAGS & TASK_ID_ESETFLAG) != 0;
		ALL_FLAGS |= TASK_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldTaskId, taskId, !oldTaskIdESet));
	}

	public void unsetTaskId() {
		String oldTaskId = taskId;
		boolean oldTaskIdESet = (ALL_FLAGS & TASK_ID_ESETFLAG) != 0;
		taskId = TASK_ID_EDEFAULT;
		// Clears only bit 1: 7 & ~1 = 6, leaving the other four flags as they were.
		ALL_FLAGS &= ~TASK_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldTaskId, TASK_ID_EDEFAULT, oldTaskIdESet));
	}

	public boolean isSetTaskId() {
		return (ALL_FLAGS & TASK_ID_ESETFLAG) != 0;
	}

	public TaskStates getState() {
		return state;
	}

	public void setState(TaskStates newState) {
		TaskStates oldState = state;
		// A null state is stored as the default CREATED_LITERAL but still marks the attribute set,
		// so isSetState is true even though the value equals the unset default.
		state = newState == null ? STATE_EDEFAULT : newState;
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		ALL_FLAGS |= STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 1, oldState, state, !oldStateESet));
	}

	public void unsetState() {
		TaskStates oldState = state;
		boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
		// Unsetting restores CREATED_LITERAL, not null.
		state = STATE_EDEFAULT;
		ALL_FLAGS &= ~STATE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldState, STATE_EDEFAULT, oldStateESet));
	}

	public boolean isSetState() {
		return (ALL_FLAGS & STATE_ESETFLAG) != 0;
	}

	public String getStackTrace() {
		return stackTrace;
	}

	public void setStackTrace(String newStackTrace) {
		String oldStackTrace = stackTrace;
		stackTrace = newStackTrace;
		boolean oldStackTraceESet = (ALL_FLAGS & STACK_TRACE_ESETFLAG) != 0;
		ALL_FLAGS |= STACK_TRACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 2, oldStackTrace, stackTrace, !oldStackTraceESet));
	}

	public void unsetStackTrace() {
		String oldStackTrace = stackTrace;
		boolean oldStackTraceESet = (ALL_FLAGS & STACK_TRACE_ESETFLAG) != 0;
		stackTrace = STACK_TRACE_EDEFAULT;
		ALL_FLAGS &= ~STACK_TRACE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldStackTrace, STACK_TRACE_EDEFAULT, oldStackTraceESet));
	}

	public boolean isSetStackTrace() {
		return (ALL_FLAGS & STACK_TRACE_ESETFLAG) != 0;
	}

	public long getFixedDelay() {
		return fixedDelay;
	}

	public void setFixedDelay(long newFixedDelay) {
		long oldFixedDelay = fixedDelay;
		// An explicit 0 and the unset default 0L hold the same value; only isSetFixedDelay tells
		// them apart.
		fixedDelay = newFixedDelay;
		boolean oldFixedDelayESet = (ALL_FLAGS & FIXED_DELAY_ESETFLAG) != 0;
		ALL_FLAGS |= FIXED_DELAY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 3, oldFixedDelay, fixedDelay, !oldFixedDelayESet));
	}

	public void unsetFixedDelay() {
		long oldFixedDelay = fixedDelay;
		boolean oldFixedDelayESet = (ALL_FLAGS & FIXED_DELAY_ESETFLAG) != 0;
		// Resets to 0L and clears bit 8; the notification's last argument is true only if the
		// delay had been set.
		fixedDelay = FIXED_DELAY_EDEFAULT;
		ALL_FLAGS &= ~FIXED_DELAY_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 3, oldFixedDelay, FIXED_DELAY_EDEFAULT, oldFixedDelayESet));
	}

	public boolean isSetFixedDelay() {
		return (ALL_FLAGS & FIXED_DELAY_ESETFLAG) != 0;
	}

	public String getRunAsUserId() {
		return runAsUserId;
	}

	public void setRunAsUserId(String newRunAsUserId) {
		String oldRunAsUserId = runAsUserId;
		runAsUserId = newRunAsUserId;
		boolean oldRunAsUserIdESet = (ALL_FLAGS & RUN_AS_USER_ID_ESETFLAG) != 0;
		ALL_FLAGS |= RUN_AS_USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 4, oldRunAsUserId, runAsUserId, !oldRunAsUserIdESet));
	}

	public void unsetRunAsUserId() {
		String oldRunAsUserId = runAsUserId;
		boolean oldRunAsUserIdESet = (ALL_FLAGS & RUN_AS_USER_ID_ESETFLAG) != 0;
		runAsUserId = RUN_AS_USER_ID_EDEFAULT;
		ALL_FLAGS &= ~RUN_AS_USER_ID_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.UNSET, 4, oldRunAsUserId, RUN_AS_USER_ID_EDEFAULT, oldRunAsUserIdESet));
	}

	public boolean isSetRunAsUserId() {
		return (ALL_FLAGS & RUN_AS_USER_ID_ESETFLAG) != 0;
	}

	/**
	 * IDs 0 to 4 are handled here; any other ID goes to EObjectImpl.
	 */
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
		switch (featureID) {
			case 0:
				return getTaskId();
			case 1:
				return getState();
			case 2:
				return getStackTrace();
			case 3:
				// Boxed because the reflective getter returns Object.
				return new Long(getFixedDelay());
			case 4:
				return getRunAsUserId();
		}
		return super.eGet(featureID, resolve, coreType);
	}

	public void eSet(int featureID, Object newValue) {
		switch (featureID) {
			case 0:
				setTaskId((String)newValue);
				return;
			case 1:
				// A null here reaches setState and becomes CREATED_LITERAL.
				setState((TaskStates)newValue);
				return;
			case 2:
				setStackTrace((String)newValue);
				return;
			case 3:
				// Expects a Long: null fails unboxing with NullPointerException and any other type
				// throws ClassCastException, both before any field changes.
				setFixedDelay(((Long)newValue).longValue());
				return;
			case 4:
				setRunAsUserId((String)newValue);
				return;
		}
		super.eSet(featureID, newValue);
	}

	public void eUnset(int featureID) {
		switch (featureID) {
			case 0:
				unsetTaskId();
				return;
			case 1:
				unsetState();
				return;
			case 2:
				unsetStackTrace();
				return;
			case 3:
				unsetFixedDelay();
				return;
			case 4:
				unsetRunAsUserId();
				return;
		}
		super.eUnset(featureID);
	}

	public boolean eIsSet(int featureID) {
		switch (featureID) {
			case 0:
				return isSetTaskId();
			case 1:
				return isSetState();
			case 2:
				return isSetStackTrace();
			case 3:
				return isSetFixedDelay();
			case 4:
				return isSetRunAsUserId();
		}
		return super.eIsSet(featureID);
	}

	public String toString() {
		// Proxies print only the base description, without attribute values.
		if (eIsProxy()) return super.toString();

		StringBuffer result = new StringBuffer(super.toString());
		result.append(" (TaskId: ");
		// Each value is printed only when its bit is set and <unset> appears otherwise, so a set
		// null prints as null.
		if ((ALL_FLAGS & TASK_ID_ESETFLAG) != 0) result.append(taskId); else result.append("<unset>");
		result.append(", State: ");
		if ((ALL_FLAGS & STATE_ESETFLAG) != 0) result.append(state); else result.append("<unset>");
		result.append(", StackTrace: ");
		if ((ALL_FLAGS & STACK_TRACE_ESETFLAG) != 0) result.append(stackTrace); else result.append("<unset>");
		result.append(", FixedDelay: ");
		// An unset delay shows <unset> rather than 0.
		if ((ALL_FLAGS & FIXED_DELAY_ESETFLAG) != 0) result.append(fixedDelay); else result.append("<unset>");
		result.append(", RunAsUserId: ");
		if ((ALL_FLAGS & RUN_AS_USER_ID_ESETFLAG) != 0) result.append(runAsUserId); else result.append("<unset>");
		result.append(')');
		return result.toString();
	}

} //ScheduledTaskDTOImpl
