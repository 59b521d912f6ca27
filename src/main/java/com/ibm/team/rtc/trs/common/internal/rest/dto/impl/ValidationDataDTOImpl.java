/*
 * Base DTO for the validation data types, holding an entry ID with an explicit set state and
 * serving as the superclass that the repair DTOs extend. It owns the ALL_FLAGS bitmask that
 * subclasses share for their own set flags. It answers reflective feature ID 0 itself before
 * deferring other IDs to EObjectImpl.
 */
package com.ibm.team.rtc.trs.common.internal.rest.dto.impl;

import com.ibm.team.rtc.trs.common.internal.rest.dto.TrsRestDtoPackage;
import com.ibm.team.rtc.trs.common.internal.rest.dto.ValidationDataDTO;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class ValidationDataDTOImpl extends EObjectImpl implements ValidationDataDTO
{
    /**
     * Shared by subclasses: bit 1 is entryId here, and subclasses take bits 2 and 4, so new flags
     * must use an unused power of two.
     */
    protected int ALL_FLAGS = 0;
    protected static final String ENTRY_ID_EDEFAULT = null;

    protected String              entryId         = ENTRY_ID_EDEFAULT;

    protected static final int    ENTRY_ID_ESETFLAG = 1;

    protected ValidationDataDTOImpl()
    {
        super();
    }

    @Override
    protected EClass eStaticClass()
    {
        return TrsRestDtoPackage.Literals.VALIDATION_DATA_DTO;
    }


    public String getEntryId()
    {
        return entryId;
    }

    public void setEntryId(String newEntryId)
    {
        String oldEntryId = entryId;
        entryId = newEntryId;
        // Read before the OR so the SET notification marks a set-state change only when entryId
        // was previously unset.
        boolean oldEntryIdESet = (ALL_FLAGS & ENTRY_ID_ESETFLAG) != 0;
        ALL_FLAGS |= ENTRY_ID_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldEntryId, entryId, !oldEntryIdESet));
    }

    public void unsetEntryId()
    {
        String oldEntryId = entryId;
        // Captured before clearing; unsetting resets entryId to its null default and reports
        // whether a set state was removed.
        boolean oldEntryIdESet = (ALL_FLAGS & ENTRY_ID_ESETFLAG) != 0;
        entryId = ENTRY_ID_EDEFAULT;
        ALL_FLAGS &= ~ENTRY_ID_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldEntryId, ENTRY_ID_EDEFAULT, oldEntryIdESet));
    }

    public boolean isSetEntryId()
    {
        return (ALL_FLAGS & ENTRY_ID_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        // Feature ID 0 is entryId; subclasses number their features from 1 and call up to here for
        // ID 0.
        switch(featureID)
        {
            case 0:
                return getEntryId();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue)
    {
        switch(featureID)
        {
            case 0:
                setEntryId((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID)
    {
        switch(featureID)
        {
            case 0:
                unsetEntryId();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID)
    {
        switch(featureID)
        {
            case 0:
                return isSetEntryId();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString()
    {
        if(eIsProxy())
            return super.toString();

        // Subclasses call this and append their own fields after it, so their output begins with "
        // (entryId: ...)" followed by their own list.
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (entryId: ");
        if((ALL_FLAGS & ENTRY_ID_ESETFLAG) != 0)
            result.append(entryId);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }
}
