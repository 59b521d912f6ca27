/*
 * Holds a state string paired with a resolution string as a plain EMF object that adds nothing
 * beyond EObjectImpl. Each string has a set bit in ALL_FLAGS, bit 0 for state and bit 1 for
 * resolution, so an explicit null differs from a value never given. Feature ids 0 and 1 are used
 * directly in the reflective methods and in notifications, with no offset, and any other id goes
 * to EObjectImpl.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.StateResolutionPairDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class StateResolutionPairDTOImpl extends EObjectImpl implements StateResolutionPairDTO {
    protected StateResolutionPairDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RestPackage.Literals.STATE_RESOLUTION_PAIR_DTO;
    }
    
    protected int ALL_FLAGS = 0;
    protected static final String STATE_EDEFAULT = null;
    protected String state = STATE_EDEFAULT;
    protected static final int STATE_ESETFLAG = 1 << 0;
    public String getState() {
        return state;
    }
    public void setState(String newState) {
        String oldState = state;
        state = newState;
        // The old bit is captured before it is set, so the notification's last argument is true
        // only when this call first sets state.
        boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
        ALL_FLAGS |= STATE_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 0, oldState, state, !oldStateESet));
    }
    public void unsetState() {
        String oldState = state;
        boolean oldStateESet = (ALL_FLAGS & STATE_ESETFLAG) != 0;
        // Writes null back and drops bit 0, so a later eIsSet(0) returns false.
        state = STATE_EDEFAULT;
        ALL_FLAGS &= ~STATE_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldState, STATE_EDEFAULT, oldStateESet));
    }
    public boolean isSetState() {
        return (ALL_FLAGS & STATE_ESETFLAG) != 0;
    }
    protected static final String RESOLUTION_EDEFAULT = null;
    protected String resolution = RESOLUTION_EDEFAULT;
    protected static final int RESOLUTION_ESETFLAG = 1 << 1;
    public String getResolution() {
        return resolution;
    }
    public void setResolution(String newResolution) {
        String oldResolution = resolution;
        resolution = newResolution;
        boolean oldResolutionESet = (ALL_FLAGS & RESOLUTION_ESETFLAG) != 0;
        ALL_FLAGS |= RESOLUTION_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 1, oldResolution, resolution, !oldResolutionESet));
    }
    public void unsetResolution() {
        String oldResolution = resolution;
        boolean oldResolutionESet = (ALL_FLAGS & RESOLUTION_ESETFLAG) != 0;
        resolution = RESOLUTION_EDEFAULT;
        ALL_FLAGS &= ~RESOLUTION_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldResolution, RESOLUTION_EDEFAULT, oldResolutionESet));
    }
    public boolean isSetResolution() {
        return (ALL_FLAGS & RESOLUTION_ESETFLAG) != 0;
    }
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Ids are used as they are: 0 means state and 1 means resolution, the same numbers passed
        // to ENotificationImpl by the setters and unsetters.
        switch (featureID) {
            case 0: return getState();
            case 1: return getResolution();
        }
        return super.eGet(featureID, resolve, coreType);
    }
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            // The value is cast to String, so any other type throws ClassCastException; null is
            // stored and counts as set.
            case 0: setState((String)newValue); return;
            case 1: setResolution((String)newValue); return;
        }
        super.eSet(featureID, newValue);
    }
    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0: unsetState(); return;
            case 1: unsetResolution(); return;
        }
        super.eUnset(featureID);
    }
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0: return isSetState();
            case 1: return isSetResolution();
        }
        return super.eIsSet(featureID);
    }
    @Override
    public String toString() {
        // A proxy prints only the superclass form, without state or resolution.
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (state: ");
        // A pair with only state set to "open" prints " (state: open, resolution: <unset>)" after
        // the superclass text.
        if ((ALL_FLAGS & STATE_ESETFLAG) != 0) result.append(state); else result.append("<unset>");
        result.append(", resolution: ");
        if ((ALL_FLAGS & RESOLUTION_ESETFLAG) != 0) result.append(resolution); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }
}
