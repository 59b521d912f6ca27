/*
 * Holds a transition date as a long and a work item id as an int for a state transition, on top of
 * UIItemDTOImpl, with typed accessors and EMF reflective access. Both are primitives whose default
 * is 0, so a set bit in ALL_FLAGS (bit 7 for the date, bit 8 for the id) is the only way to tell
 * an explicit 0 from a value never given. Reflective calls shift the runtime feature id by
 * EOFFSET_CORRECTION onto local numbers 7 and 8 and box or unbox the primitives; any other id goes
 * to UIItemDTOImpl.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.StateTransitionDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.impl.UIItemDTOImpl;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class StateTransitionDTOImpl extends UIItemDTOImpl implements StateTransitionDTO {
    protected StateTransitionDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RestPackage.Literals.STATE_TRANSITION_DTO;
    }
    
    protected int ALL_FLAGS = 0;
    /**
     * 0 is both the default and a legal value, so the getter alone cannot show whether the date
     * was set; isSetTransitionDate must be checked.
     */
    protected static final long TRANSITION_DATE_EDEFAULT = 0L;
    protected long transitionDate = TRANSITION_DATE_EDEFAULT;
    protected static final int TRANSITION_DATE_ESETFLAG = 1 << 7;
    public long getTransitionDate() {
        return transitionDate;
    }
    public void setTransitionDate(long newTransitionDate) {
        long oldTransitionDate = transitionDate;
        transitionDate = newTransitionDate;
        boolean oldTransitionDateESet = (ALL_FLAGS & TRANSITION_DATE_ESETFLAG) != 0;
        ALL_FLAGS |= TRANSITION_DATE_ESETFLAG;
        // The old and new longs go to ENotificationImpl as primitives, and the last argument is
        // true only when this call first sets the date.
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 7 + EOFFSET_CORRECTION, oldTransitionDate, transitionDate, !oldTransitionDateESet));
    }
    public void unsetTransitionDate() {
        long oldTransitionDate = transitionDate;
        boolean oldTransitionDateESet = (ALL_FLAGS & TRANSITION_DATE_ESETFLAG) != 0;
        // Unset writes 0 back, so after unsetTransitionDate the getter returns 0, just as it did
        // before any set.
        transitionDate = TRANSITION_DATE_EDEFAULT;
        ALL_FLAGS &= ~TRANSITION_DATE_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 7 + EOFFSET_CORRECTION, oldTransitionDate, TRANSITION_DATE_EDEFAULT, oldTransitionDateESet));
    }
    public boolean isSetTransitionDate() {
        return (ALL_FLAGS & TRANSITION_DATE_ESETFLAG) != 0;
    }
    protected static final int WORK_ITEM_ID_EDEFAULT = 0;
    protected int workItemId = WORK_ITEM_ID_EDEFAULT;
    protected static final int WORK_ITEM_ID_ESETFLAG = 1 << 8;
    public int getWorkItemId() {
        return workItemId;
    }
    public void setWorkItemId(int newWorkItemId) {
        int oldWorkItemId = workItemId;
        workItemId = newWorkItemId;
        boolean oldWorkItemIdESet = (ALL_FLAGS & WORK_ITEM_ID_ESETFLAG) != 0;
        ALL_FLAGS |= WORK_ITEM_ID_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 8 + EOFFSET_CORRECTION, oldWorkItemId, workItemId, !oldWorkItemIdESet));
    }
    public void unsetWorkItemId() {
        int oldWorkItemId = workItemId;
        boolean oldWorkItemIdESet = (ALL_FLAGS & WORK_ITEM_ID_ESETFLAG) != 0;
        workItemId = WORK_ITEM_ID_EDEFAULT;
        ALL_FLAGS &= ~WORK_ITEM_ID_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 8 + EOFFSET_CORRECTION, oldWorkItemId, WORK_ITEM_ID_EDEFAULT, oldWorkItemIdESet));
    }
    public boolean isSetWorkItemId() {
        return (ALL_FLAGS & WORK_ITEM_ID_ESETFLAG) != 0;
    }
    // Shift between the local feature numbers below and the runtime feature ids of this class
    private static final int EOFFSET_CORRECTION = RestPackage.Literals.STATE_TRANSITION_DTO.getFeatureID(RestPackage.Literals.STATE_TRANSITION_DTO__TRANSITION_DATE) - 7;
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            // The primitives are boxed for the reflective Object return: a Long for the date and
            // an Integer for the work item id.
            case 7: return new Long(getTransitionDate());
            case 8: return new Integer(getWorkItemId());
        }
        return super.eGet(featureID, resolve, coreType);
    }
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            // The value must be a Long for the date and an Integer for the id. A null fails on
            // unboxing with NullPointerException, and an Integer passed for the date throws
            // ClassCastException.
            case 7: setTransitionDate(((Long)newValue).longValue()); return;
            case 8: setWorkItemId(((Integer)newValue).intValue()); return;
        }
        super.eSet(featureID, newValue);
    }
    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 7: unsetTransitionDate(); return;
            case 8: unsetWorkItemId(); return;
        }
        super.eUnset(featureID);
    }
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 7: return isSetTransitionDate();
            case 8: return isSetWorkItemId();
        }
        return super.eIsSet(featureID);
    }
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == StateTransitionDTO.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                // Both numberings share the offset, so in-range interface ids return unchanged,
                // and any other id of this interface yields -1.
                case 7: return 7 + EOFFSET_CORRECTION;
                case 8: return 8 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }
    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (transitionDate: ");
        // Unset features print as "<unset>" instead of 0; with only the work item id set to 0 the
        // text ends " (transitionDate: <unset>, workItemId: 0)".
        if ((ALL_FLAGS & TRANSITION_DATE_ESETFLAG) != 0) result.append(transitionDate); else result.append("<unset>");
        result.append(", workItemId: ");
        if ((ALL_FLAGS & WORK_ITEM_ID_ESETFLAG) != 0) result.append(workItemId); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }
}
