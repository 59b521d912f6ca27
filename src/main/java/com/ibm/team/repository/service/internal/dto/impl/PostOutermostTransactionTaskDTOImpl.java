/*
 * Holds an identifier, a TaskStates value and a stack trace string as an EMF object whose three
 * features are unsettable. Each field is paired with a bit in ALL_FLAGS, so an explicit null or
 * CREATED_LITERAL differs from the default. Setters set the bit and unsetters restore the default
 * and clear it; both send notifications when listeners need them. Reflective access maps feature
 * IDs 0, 1 and 2 to taskId, state and stackTrace, and passes other IDs to EObjectImpl.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.PostOutermostTransactionTaskDTO;
import com.ibm.team.repository.service.internal.dto.TaskStates;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class PostOutermostTransactionTaskDTOImpl extends EObjectImpl implements PostOutermostTransactionTaskDTO {

    /**
     * Bits 0, 1 and 2 mark taskId, state and stackTrace as set. The notifications and the switch
     * cases use the same numbers 0, 1 and 2 as feature IDs.
     */
    protected int ALL_FLAGS = 0;

    protected static final String TASK_ID_EDEFAULT = null;

    protected String taskId = TASK_ID_EDEFAULT;

    protected static final int TASK_ID_ESETFLAG = 1 << 0;

	protected static final TaskStates STATE_EDEFAULT = TaskStates.CREATED_LITERAL;

    protected TaskStates state = STATE_EDEFAULT;

    protected static final int STATE_ESETFLAG = 1 << 1;

	protected static final String STACK_TRACE_EDEFAULT = null;

    protected String stackTrace = STACK_TRACE_EDEFAULT;

    protected static final int STACK_TRACE_ESETFLAG = 1 << 2;

	protected PostOutermostTransactionTaskDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.POST_OUTERMOST_TRANSACTION_TASK_DTO;
    }

    public String getTaskId() {
        return taskId;
    }

    /**
     * A null ID still marks the feature set. The last notification argument is true only when the
     * feature was unset before this call.
     */
    public void setTaskId(String newTaskId) {
        String oldTaskId = taskId;
        taskId = newTaskId;
        boolean oldTaskIdESet = (ALL_FLAGS & TASK_ID_ESETFLAG) != 0;
        ALL_FLAGS |= TASK_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldTaskId, taskId, !oldTaskIdESet));
    }

    /**
     * Restores null and clears bit 0. Listeners learn through the last argument whether the ID had
     * been set.
     */
    public void unsetTaskId() {
        String oldTaskId = taskId;
        boolean oldTaskIdESet = (ALL_FLAGS & TASK_ID_ESETFLAG) != 0;
        taskId = TASK_ID_EDEFAULT;
        ALL_FLAGS &= ~TASK_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldTaskId, TASK_ID_EDEFAULT, oldTaskIdESet));
    }

    public boolean isSetTaskId() {
        if ((ALL_FLAGS & TASK_ID_ESETFLAG) != 0)
            return true;
        return false;
    }

    public TaskStates getState() {
        return (TaskStates) state;
    }

    /**
     * Null is replaced by CREATED_LITERAL, so this setter never stores null, but the bit is still
     * set and isSetState reports true.
     */
    public void setState(TaskStates newState) {
        TaskStates oldState = state;
        state = newState == null ? STATE_EDEFAULT : newState;
        boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
        ALL_FLAGS |= STATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldState, state, !oldStateESet));
    }

    /**
     * Returns state to CREATED_LITERAL and clears bit 1, so the value alone no longer shows
     * whether it was chosen explicitly.
     */
    public void unsetState() {
        TaskStates oldState = state;
        boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
        state = STATE_EDEFAULT;
        ALL_FLAGS &= ~STATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldState, STATE_EDEFAULT, oldStateESet));
    }

    public boolean isSetState() {
        if ((ALL_FLAGS & STATE_ESETFLAG) != 0)
            return true;
        return false;
    }

    public String getStackTrace() {
        return stackTrace;
    }

    /**
     * Same pattern as setTaskId, using feature ID 2 and bit 2; the string is stored as given.
     */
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
        if ((ALL_FLAGS & STACK_TRACE_ESETFLAG) != 0)
            return true;
        return false;
    }

    /**
     * IDs 0 to 2 must match the IDs the package assigns these features, because the notifications
     * use the same numbers. An ID outside that range goes to EObjectImpl.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return getTaskId();
            case 1:
                return getState();
            case 2:
                return getStackTrace();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                // A cast throws ClassCastException when newValue has the wrong type. A null passes
                // the casts and reaches the setters, where a null state becomes CREATED_LITERAL.
                setTaskId((String) newValue);
                return;
            case 1:
                setState((TaskStates) newValue);
                return;
            case 2:
                setStackTrace((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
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
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetTaskId();
            case 1:
                return isSetState();
            case 2:
                return isSetStackTrace();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (TaskId: ");
        // Example: with only taskId t1 set, the tail reads (TaskId: t1, State: <unset>,
        // StackTrace: <unset>). An explicitly set null prints as null.
        if ((ALL_FLAGS & TASK_ID_ESETFLAG) != 0)
            result.append(taskId);
        else
            result.append("<unset>");
        result.append(", State: ");
        if ((ALL_FLAGS & STATE_ESETFLAG) != 0)
            result.append(state);
        else
            result.append("<unset>");
        result.append(", StackTrace: ");
        if ((ALL_FLAGS & STACK_TRACE_ESETFLAG) != 0)
            result.append(stackTrace);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
