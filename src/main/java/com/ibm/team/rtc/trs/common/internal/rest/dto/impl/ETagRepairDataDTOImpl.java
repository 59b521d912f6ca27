/*
 * Carries one expected value in addition to the inherited entry ID, readable and writable both
 * through typed accessors and through the reflective feature-ID methods. Whether the value has
 * been set is kept as bit 2 of the inherited ALL_FLAGS mask, independent of the value itself.
 * Every set or unset fires an EMF notification when one is required.
 */
package com.ibm.team.rtc.trs.common.internal.rest.dto.impl;

import com.ibm.team.rtc.trs.common.internal.rest.dto.ETagRepairDataDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.TrsRestDtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class ETagRepairDataDTOImpl extends ValidationDataDTOImpl implements ETagRepairDataDTO
{

    protected static final String EXPECTED_VALUE_EDEFAULT = null;

    protected String              expectedValue           = EXPECTED_VALUE_EDEFAULT;

    /**
     * Bit 1 is taken by the inherited entryId, so this class starts at bit 2.
     */
    protected static final int    EXPECTED_VALUE_ESETFLAG = 2;

    protected ETagRepairDataDTOImpl()
    {
        super();
    }

    @Override
    protected EClass eStaticClass()
    {
        return TrsRestDtoPackage.Literals.ETAG_REPAIR_DATA_DTO;
    }


    public String getExpectedValue()
    {
        return expectedValue;
    }


    public void setExpectedValue(String newExpectedValue)
    {
        String oldExpectedValue = expectedValue;
        expectedValue = newExpectedValue;
        // Read after the assignment but before the OR, so it reflects the state before this call;
        // the notification flags a set-state change only on the first set.
        boolean oldExpectedValueESet = (ALL_FLAGS & EXPECTED_VALUE_ESETFLAG) != 0;
        ALL_FLAGS |= EXPECTED_VALUE_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldExpectedValue, expectedValue, !oldExpectedValueESet));
    }


    public void unsetExpectedValue()
    {
        String oldExpectedValue = expectedValue;
        // Sampled before the bit is cleared so the UNSET notification reports whether anything was
        // set.
        boolean oldExpectedValueESet = (ALL_FLAGS & EXPECTED_VALUE_ESETFLAG) != 0;
        expectedValue = EXPECTED_VALUE_EDEFAULT;
        ALL_FLAGS &= ~EXPECTED_VALUE_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldExpectedValue, EXPECTED_VALUE_EDEFAULT, oldExpectedValueESet));
    }


    public boolean isSetExpectedValue()
    {
        return (ALL_FLAGS & EXPECTED_VALUE_ESETFLAG) != 0;
    }

    /**
     * Here expectedValue is feature ID 1, directly after the inherited ID 0; any other ID,
     * including 0, is passed to the superclass.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        switch(featureID)
        {
            case 1:
                return getExpectedValue();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue)
    {
        switch(featureID)
        {
            case 1:
                setExpectedValue((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID)
    {
        switch(featureID)
        {
            case 1:
                unsetExpectedValue();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID)
    {
        switch(featureID)
        {
            case 1:
                return isSetExpectedValue();
        }
        return super.eIsSet(featureID);
    }

    /**
     * Shows <unset> only when the flag bit is clear; an explicit null prints as null.
     */
    @Override
    public String toString()
    {
        if(eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (expectedValue: ");
        if((ALL_FLAGS & EXPECTED_VALUE_ESETFLAG) != 0)
            result.append(expectedValue);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }
}
