/*
 * Adds an attribute name and an expected value to the inherited entry ID, with the same field
 * layout and feature numbering as AttributeRepairDataDTOImpl but its own EClass from eStaticClass.
 * Each feature stores its value and, separately, an "is set" bit in the inherited ALL_FLAGS mask.
 * Unset restores the null default and clears the bit, while set marks the bit even for null.
 * Changes raise SET or UNSET notifications when listeners need them, and the reflective eGet,
 * eSet, eUnset and eIsSet methods route feature IDs 1 and 2 to these accessors.
 */
package com.ibm.team.rtc.trs.common.internal.rest.dto.impl;

import com.ibm.team.rtc.trs.common.internal.rest.dto.MissingBaseEntryRepairDataDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.TrsRestDtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class MissingBaseEntryRepairDataDTOImpl extends ValidationDataDTOImpl implements MissingBaseEntryRepairDataDTO
{
    protected static final String ATTRIBUTE_NAME_EDEFAULT = null;

    protected String              attributeName         = ATTRIBUTE_NAME_EDEFAULT;

    protected static final int    ATTRIBUTE_NAME_ESETFLAG = 2;

    protected static final String EXPECTED_VALUE_EDEFAULT = null;

    protected String              expectedValue         = EXPECTED_VALUE_EDEFAULT;
 
    /**
     * Bits 2 and 4 sit above the inherited entryId bit 1; for example, with only expectedValue set
     * ALL_FLAGS is 4, or 5 once entryId is also set.
     */
    protected static final int EXPECTED_VALUE_ESETFLAG = 4;

    protected MissingBaseEntryRepairDataDTOImpl()
    {
        super();
    }

    @Override
    protected EClass eStaticClass()
    {
        return TrsRestDtoPackage.Literals.MISSING_BASE_ENTRY_REPAIR_DATA_DTO;
    }


    public String getAttributeName()
    {
        return attributeName;
    }

    public void setAttributeName(String newAttributeName)
    {
        String oldAttributeName = attributeName;
        attributeName = newAttributeName;
        // Order matters: the old state must be sampled before the OR below, otherwise every call
        // would look like a repeat set and the notification's set-change flag would always be
        // false.
        boolean oldAttributeNameESet = (ALL_FLAGS & ATTRIBUTE_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= ATTRIBUTE_NAME_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldAttributeName, attributeName, !oldAttributeNameESet));
    }

    public void unsetAttributeName()
    {
        String oldAttributeName = attributeName;
        // Taken before clearing the bit; the UNSET notification carries true only if the feature
        // was set before this call.
        boolean oldAttributeNameESet = (ALL_FLAGS & ATTRIBUTE_NAME_ESETFLAG) != 0;
        attributeName = ATTRIBUTE_NAME_EDEFAULT;
        ALL_FLAGS &= ~ATTRIBUTE_NAME_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldAttributeName, ATTRIBUTE_NAME_EDEFAULT, oldAttributeNameESet));
    }

    public boolean isSetAttributeName()
    {
        return (ALL_FLAGS & ATTRIBUTE_NAME_ESETFLAG) != 0;
    }

    public String getExpectedValue()
    {
        return expectedValue;
    }

    public void setExpectedValue(String newExpectedValue)
    {
        String oldExpectedValue = expectedValue;
        expectedValue = newExpectedValue;
        boolean oldExpectedValueESet = (ALL_FLAGS & EXPECTED_VALUE_ESETFLAG) != 0;
        ALL_FLAGS |= EXPECTED_VALUE_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2, oldExpectedValue, expectedValue, !oldExpectedValueESet));
    }

    public void unsetExpectedValue()
    {
        String oldExpectedValue = expectedValue;
        boolean oldExpectedValueESet = (ALL_FLAGS & EXPECTED_VALUE_ESETFLAG) != 0;
        expectedValue = EXPECTED_VALUE_EDEFAULT;
        ALL_FLAGS &= ~EXPECTED_VALUE_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2, oldExpectedValue, EXPECTED_VALUE_EDEFAULT, oldExpectedValueESet));
    }

    public boolean isSetExpectedValue()
    {
        return (ALL_FLAGS & EXPECTED_VALUE_ESETFLAG) != 0;
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        // IDs not handled here, such as 0 for entryId, fall through to the superclass after the
        // switch.
        switch(featureID)
        {
            case 1:
                return getAttributeName();
            case 2:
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
                // The cast throws ClassCastException for a non-String value; null passes and marks
                // the feature set.
                setAttributeName((String)newValue);
                return;
            case 2:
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
                unsetAttributeName();
                return;
            case 2:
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
                return isSetAttributeName();
            case 2:
                return isSetExpectedValue();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString()
    {
        // Proxy objects print only the superclass form without the feature list.
        if(eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (attributeName: ");
        // The flag, not a null check, decides between the value and <unset>.
        if((ALL_FLAGS & ATTRIBUTE_NAME_ESETFLAG) != 0)
            result.append(attributeName);
        else
            result.append("<unset>");
        result.append(", expectedValue: ");
        if((ALL_FLAGS & EXPECTED_VALUE_ESETFLAG) != 0)
            result.append(expectedValue);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }
}
