/*
 * Holds one custom attribute as an EMF object: a string attribute ID and a string value, each with
 * get, set, unset and isSet methods. Setters and unsetters update the field, keep a set marker in
 * ALL_FLAGS and send SET or UNSET notifications when listeners need them. The reflective eGet,
 * eSet, eUnset and eIsSet map feature 0 to the attribute ID and feature 1 to the value. toString
 * prints each one only when it has been set.
 */
package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.CustomAttributeValueDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.impl.EObjectImpl;

public class CustomAttributeValueDTOImpl extends EObjectImpl implements CustomAttributeValueDTO {
    /**
     * Bit 1 marks attributeId as set and bit 2 marks value as set, whether or not the stored
     * string is null.
     */
    protected int ALL_FLAGS;

    protected static final String ATTRIBUTE_ID_EDEFAULT = null;

    protected String attributeId;

    protected static final int ATTRIBUTE_ID_ESETFLAG = 1;

    protected static final String VALUE_EDEFAULT = null;

    protected String value;

    protected static final int VALUE_ESETFLAG = 2;

    protected CustomAttributeValueDTOImpl() {
        super();
        attributeId = ATTRIBUTE_ID_EDEFAULT;
        value = VALUE_EDEFAULT;
    }

    protected EClass eStaticClass() {
        return RestPackage.Literals.CUSTOM_ATTRIBUTE_VALUE_DTO;
    }

    public String getAttributeId() {
        return attributeId;
    }

    public void setAttributeId(String newAttributeId) {
        String oldAttributeId = attributeId;
        attributeId = newAttributeId;
        // The old set state is captured before the bit is raised, so the notification can report a
        // first-time set.
        boolean oldAttributeIdESet = (ALL_FLAGS & ATTRIBUTE_ID_ESETFLAG) != 0;
        ALL_FLAGS |= ATTRIBUTE_ID_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 0, oldAttributeId, attributeId, !oldAttributeIdESet));
    }

    public void unsetAttributeId() {
        String oldAttributeId = attributeId;
        // Unset keeps the old value and the old set state for the UNSET notification before
        // restoring the null default.
        boolean oldAttributeIdESet = (ALL_FLAGS & ATTRIBUTE_ID_ESETFLAG) != 0;
        attributeId = ATTRIBUTE_ID_EDEFAULT;
        ALL_FLAGS &= ~ATTRIBUTE_ID_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldAttributeId, ATTRIBUTE_ID_EDEFAULT, oldAttributeIdESet));
    }

    public boolean isSetAttributeId() {
        return (ALL_FLAGS & ATTRIBUTE_ID_ESETFLAG) != 0;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String newValue) {
        String oldValue = value;
        value = newValue;
        boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
        ALL_FLAGS |= VALUE_ESETFLAG;
        // Feature ID 1 in the notification matches the eGet case for value.
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.SET, 1, oldValue, value, !oldValueESet));
    }

    public void unsetValue() {
        String oldValue = value;
        boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
        value = VALUE_EDEFAULT;
        ALL_FLAGS &= ~VALUE_ESETFLAG;
        if (eNotificationRequired()) eNotify(new ENotificationImpl(this, Notification.UNSET, 1, oldValue, VALUE_EDEFAULT, oldValueESet));
    }

    public boolean isSetValue() {
        return (ALL_FLAGS & VALUE_ESETFLAG) != 0;
    }

    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        // Feature 0 is attributeId and 1 is value; other IDs go to EObjectImpl, the direct
        // superclass.
        switch (featureID) {
            case 0:
                return getAttributeId();
            case 1:
                return getValue();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                // A non-String newValue throws ClassCastException; null is stored and still marks
                // the feature set.
                setAttributeId((String)newValue);
                return;
            case 1:
                setValue((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetAttributeId();
                return;
            case 1:
                unsetValue();
                return;
        }
        super.eUnset(featureID);
    }

    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetAttributeId();
            case 1:
                return isSetValue();
        }
        return super.eIsSet(featureID);
    }

    public String toString() {
        if (eIsProxy()) return super.toString();
        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (attributeId: ");
        // Prints <unset> for an untouched feature, so a feature set to null shows null instead.
        if ((ALL_FLAGS & ATTRIBUTE_ID_ESETFLAG) != 0) result.append(attributeId); else result.append("<unset>");
        result.append(", value: ");
        if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) result.append(value); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
