/*
 * Holds two string identifiers, an OSLC type id and a work item type id, as an EMF model object
 * whose EClass comes from DtoPackage. Each attribute keeps its value in a field and its own bit in
 * ALL_FLAGS that records whether it was explicitly set. A value set to null therefore still counts
 * as set, while an unset attribute reads back as the null default. The typed setters and unsetters
 * update field and bit together, then fire an EMF notification if listeners need one. The
 * reflective eGet, eSet, eUnset and eIsSet map feature ids 0 and 1 onto those same methods.
 */
package com.ibm.team.workitem.service.process.internal.dto.model.impl;

import com.ibm.team.workitem.service.process.internal.dto.model.DtoPackage;
import com.ibm.team.workitem.service.process.internal.dto.model.OSLCTypeBinding;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class OSLCTypeBindingImpl extends EObjectImpl implements OSLCTypeBinding {
    protected OSLCTypeBindingImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return DtoPackage.Literals.OSLC_TYPE_BINDING;
    }

    protected static final String OSLC_TYPE_ID_EDEFAULT = null;

    protected String oslcTypeId = OSLC_TYPE_ID_EDEFAULT;

    /**
     * Bit 1 of ALL_FLAGS; the work item type id uses bit 2, so the two set-states never overlap.
     */
    protected static final int OSLC_TYPE_ID_ESETFLAG = 1;

    public String getOslcTypeId() {
        return oslcTypeId;
    }

    public void setOslcTypeId(String newOslcTypeId) {
        String oldOslcTypeId = oslcTypeId;
        oslcTypeId = newOslcTypeId;
        // The old set-state is read before the bit is raised, so the notification can report
        // whether this call moved the attribute from unset to set; with flags 0, wasSet is false
        // and isSetChange is true.
        boolean oldOslcTypeIdESet = (ALL_FLAGS & OSLC_TYPE_ID_ESETFLAG) != 0;
        ALL_FLAGS |= OSLC_TYPE_ID_ESETFLAG;
        // Skipped when no adapter is listening, so no notification object is built; feature id 0
        // here matches the case in eGet and eSet.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldOslcTypeId, oslcTypeId, !oldOslcTypeIdESet));
    }

    public void unsetOslcTypeId() {
        String oldOslcTypeId = oslcTypeId;
        // Captured before clearing so listeners learn whether unsetting changed the set-state;
        // unsetting an attribute that is already unset reports false.
        boolean oldOslcTypeIdESet = (ALL_FLAGS & OSLC_TYPE_ID_ESETFLAG) != 0;
        oslcTypeId = OSLC_TYPE_ID_EDEFAULT;
        // Clearing only this bit leaves the work item type id's set-state intact: flags 3 become
        // 2.
        ALL_FLAGS &= ~OSLC_TYPE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldOslcTypeId, OSLC_TYPE_ID_EDEFAULT, oldOslcTypeIdESet));
    }

    public boolean isSetOslcTypeId() {
        return (ALL_FLAGS & OSLC_TYPE_ID_ESETFLAG) != 0;
    }

    protected static final String WORK_ITEM_TYPE_ID_EDEFAULT = null;

    protected String workItemTypeId = WORK_ITEM_TYPE_ID_EDEFAULT;

    protected static final int WORK_ITEM_TYPE_ID_ESETFLAG = 2;

    public String getWorkItemTypeId() {
        return workItemTypeId;
    }

    public void setWorkItemTypeId(String newWorkItemTypeId) {
        String oldWorkItemTypeId = workItemTypeId;
        workItemTypeId = newWorkItemTypeId;
        boolean oldWorkItemTypeIdESet = (ALL_FLAGS & WORK_ITEM_TYPE_ID_ESETFLAG) != 0;
        ALL_FLAGS |= WORK_ITEM_TYPE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldWorkItemTypeId, workItemTypeId, !oldWorkItemTypeIdESet));
    }

    public void unsetWorkItemTypeId() {
        String oldWorkItemTypeId = workItemTypeId;
        boolean oldWorkItemTypeIdESet = (ALL_FLAGS & WORK_ITEM_TYPE_ID_ESETFLAG) != 0;
        workItemTypeId = WORK_ITEM_TYPE_ID_EDEFAULT;
        ALL_FLAGS &= ~WORK_ITEM_TYPE_ID_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldWorkItemTypeId, WORK_ITEM_TYPE_ID_EDEFAULT, oldWorkItemTypeIdESet));
    }

    public boolean isSetWorkItemTypeId() {
        return (ALL_FLAGS & WORK_ITEM_TYPE_ID_ESETFLAG) != 0;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0 :
                return getOslcTypeId();
            case 1 :
                return getWorkItemTypeId();
        }
        // Any other feature id is handed to the EObjectImpl base class.
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0 :
                // The cast is unchecked, so a non-String value throws ClassCastException before
                // any state changes.
                setOslcTypeId((String) newValue);
                return;
            case 1 :
                setWorkItemTypeId((String) newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
            case 0 :
                unsetOslcTypeId();
                return;
            case 1 :
                unsetWorkItemTypeId();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0 :
                return isSetOslcTypeId();
            case 1 :
                return isSetWorkItemTypeId();
        }
        return super.eIsSet(featureID);
    }

    public String toString() {
        // A proxy's attributes are not loaded, so only the base description is printed.
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (oslcTypeId: ");
        // Tests the flag rather than the value: an attribute explicitly set to null prints as
        // null, and one never set prints as <unset>.
        if ((ALL_FLAGS & OSLC_TYPE_ID_ESETFLAG) != 0)
            result.append(oslcTypeId);
        else
            result.append("<unset>");
        result.append(", workItemTypeId: ");
        if ((ALL_FLAGS & WORK_ITEM_TYPE_ID_ESETFLAG) != 0)
            result.append(workItemTypeId);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

    /**
     * Bit set of explicitly set attributes, shared by both; it starts at 0, so a new object
     * reports neither attribute as set.
     */
    protected int ALL_FLAGS = 0;

} //OSLCTypeBindingImpl
