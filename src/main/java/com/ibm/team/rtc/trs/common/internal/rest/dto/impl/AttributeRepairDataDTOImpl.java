/*
 * Holds an attribute name and an expected value on top of the entry ID inherited from
 * ValidationDataDTOImpl. Each is reachable through typed accessors and through the numeric-ID
 * reflective methods eGet, eSet, eUnset and eIsSet. Both features keep an explicit "set" state in
 * the inherited ALL_FLAGS bitmask, separate from the value, so a feature set to null still counts
 * as set. Each change sends an EMF notification when listeners require one, and toString reports
 * unset features as "<unset>".
 */
package com.ibm.team.rtc.trs.common.internal.rest.dto.impl;

import com.ibm.team.rtc.trs.common.internal.rest.dto.AttributeRepairDataDTO;
import com.ibm.team.rtc.trs.common.internal.rest.dto.TrsRestDtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

public class AttributeRepairDataDTOImpl extends ValidationDataDTOImpl implements AttributeRepairDataDTO
{
    protected static final String ATTRIBUTE_NAME_EDEFAULT = null;

    protected String              attributeName         = ATTRIBUTE_NAME_EDEFAULT;

    /**
     * Bit 1 of ALL_FLAGS belongs to the inherited entryId, so this class uses bits 2 and 4;
     * reusing 1 would make entryId and attributeName share one set state.
     */
    protected static final int    ATTRIBUTE_NAME_ESETFLAG = 2;

    protected static final String EXPECTED_VALUE_EDEFAULT = null;

    protected String              expectedValue         = EXPECTED_VALUE_EDEFAULT;
 
    protected static final int EXPECTED_VALUE_ESETFLAG = 4;

    protected AttributeRepairDataDTOImpl()
    {
        super();
    }

    @Override
    protected EClass eStaticClass()
    {
        return TrsRestDtoPackage.Literals.ATTRIBUTE_REPAIR_DATA_DTO;
    }


    public String getAttributeName()
    {
        return attributeName;
    }

    public void setAttributeName(String newAttributeName)
    {
        String oldAttributeName = attributeName;
        attributeName = newAttributeName;
        // The previous set state is read before the bit is ORed in; reading it afterwards would
        // always give true. The last notification argument is true only when this call moves the
        // feature from unset to set.
        boolean oldAttributeNameESet = (ALL_FLAGS & ATTRIBUTE_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= ATTRIBUTE_NAME_ESETFLAG;
        if(eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1, oldAttributeName, attributeName, !oldAttributeNameESet));
    }

    public void unsetAttributeName()
    {
        String oldAttributeName = attributeName;
        // Captured before the bit is cleared so the UNSET notification can report whether a set
        // state was actually removed; unsetting an already unset feature sends false.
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

    /**
     * Feature IDs 1 and 2 belong to this class; ID 0 (entryId) and any others go to the
     * superclass, so these numbers must stay in step with the inherited feature numbering.
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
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

    /**
     * Proxies print only the superclass text. Otherwise a set value is appended as is, so a value
     * explicitly set to null prints as null while a never-set one prints <unset>, for example "
     * (attributeName: null, expectedValue: <unset>)".
     */
    @Override
    public String toString()
    {
        if(eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (attributeName: ");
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
