/*
 * Holds a progress report, a percentage and a ProgressState, as an EMF object with unsettable
 * features. Each feature keeps its value plus a bit in ALL_FLAGS, so an explicit 0 or
 * NOT_STARTED_LITERAL can be told apart from the default. The typed setters and unsetters update
 * both and send SET or UNSET notifications. The reflective eGet, eSet, eUnset and eIsSet send
 * feature ID 0 to percentComplete and ID 1 to state, and pass any other ID to EObjectImpl.
 */
package com.ibm.team.repository.service.internal.dto.impl;

import com.ibm.team.repository.service.internal.dto.DtoPackage;
import com.ibm.team.repository.service.internal.dto.PercentProgressDTO;
import com.ibm.team.repository.service.internal.dto.ProgressState;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class PercentProgressDTOImpl extends EObjectImpl implements PercentProgressDTO {

    /**
     * One bit per feature: bit 0 for percentComplete and bit 1 for state. A cleared bit means the
     * field holds its default and counts as unset.
     */
    protected int ALL_FLAGS = 0;

    protected static final int PERCENT_COMPLETE_EDEFAULT = 0;

    protected int percentComplete = PERCENT_COMPLETE_EDEFAULT;

    protected static final int PERCENT_COMPLETE_ESETFLAG = 1 << 0;

	protected static final ProgressState STATE_EDEFAULT = ProgressState.NOT_STARTED_LITERAL;

    protected ProgressState state = STATE_EDEFAULT;

    protected static final int STATE_ESETFLAG = 1 << 1;

	protected PercentProgressDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.PERCENT_PROGRESS_DTO;
    }

    public int getPercentComplete() {
        return percentComplete;
    }

    /**
     * No range check is made, so values outside 0 to 100 are stored as given. The notification's
     * last argument is true only when this call moves the feature from unset to set.
     */
    public void setPercentComplete(int newPercentComplete) {
        int oldPercentComplete = percentComplete;
        percentComplete = newPercentComplete;
        boolean oldPercentCompleteESet = (ALL_FLAGS & PERCENT_COMPLETE_ESETFLAG) != 0;
        ALL_FLAGS |= PERCENT_COMPLETE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldPercentComplete, percentComplete, !oldPercentCompleteESet));
    }

    /**
     * Example: after setPercentComplete(0), isSetPercentComplete is true. After this call it is
     * false, though the value is still 0. The notification reports whether the feature was set
     * before.
     */
    public void unsetPercentComplete() {
        int oldPercentComplete = percentComplete;
        boolean oldPercentCompleteESet = (ALL_FLAGS & PERCENT_COMPLETE_ESETFLAG) != 0;
        percentComplete = PERCENT_COMPLETE_EDEFAULT;
        ALL_FLAGS &= ~PERCENT_COMPLETE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldPercentComplete, PERCENT_COMPLETE_EDEFAULT, oldPercentCompleteESet));
    }

    public boolean isSetPercentComplete() {
        if ((ALL_FLAGS & PERCENT_COMPLETE_ESETFLAG) != 0)
            return true;
        return false;
    }

    public ProgressState getState() {
        return (ProgressState) state;
    }

    /**
     * A null argument stores NOT_STARTED_LITERAL yet still sets the bit, so isSetState then
     * returns true.
     */
    public void setState(ProgressState newState) {
        ProgressState oldState = state;
        state = newState == null ? STATE_EDEFAULT : newState;
        boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
        ALL_FLAGS |= STATE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldState, state, !oldStateESet));
    }

    public void unsetState() {
        ProgressState oldState = state;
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

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                // Boxes the int because the reflective API returns Object.
                return new Integer(getPercentComplete());
            case 1:
                return getState();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                // Expects a non-null Integer; the cast or the intValue call throws for any other
                // value.
                setPercentComplete(((Integer) newValue).intValue());
                return;
            case 1:
                setState((ProgressState) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetPercentComplete();
                return;
            case 1:
                unsetState();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetPercentComplete();
            case 1:
                return isSetState();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy())
            return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (percentComplete: ");
        // Example output tail: (percentComplete: 40, state: <unset>) when only the percentage was
        // set.
        if ((ALL_FLAGS & PERCENT_COMPLETE_ESETFLAG) != 0)
            result.append(percentComplete);
        else
            result.append("<unset>");
        result.append(", state: ");
        if ((ALL_FLAGS & STATE_ESETFLAG) != 0)
            result.append(state);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
