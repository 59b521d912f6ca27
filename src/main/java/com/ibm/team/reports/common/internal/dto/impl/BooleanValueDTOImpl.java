package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.BooleanValueDTO;
import com.ibm.team.reports.common.internal.dto.DtoPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Boolean Value DTO</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.reports.common.internal.dto.impl.BooleanValueDTOImpl#isValue <em>Value</em>}</li>
 * </ul>
 *
 * @generated
 */
public class BooleanValueDTOImpl extends ValueDTOImpl implements
        BooleanValueDTO {
    /**
     * The default value of the '{@link #isValue() <em>Value</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #isValue()
     * @generated
     * @ordered
     */
    protected static final boolean VALUE_EDEFAULT = false;

    /** Bit in ALL_FLAGS holding the value. */
    protected static final int VALUE_EFLAG = 1 << 0;

    /** Bit in ALL_FLAGS telling whether the value has been set. */
    protected static final int VALUE_ESETFLAG = 1 << 1;

    protected BooleanValueDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.BOOLEAN_VALUE_DTO;
    }

    @Override
    public boolean isValue() {
        return ((ALL_FLAGS & VALUE_EFLAG) != 0);
    }

    @Override
    public void setValue(boolean newValue) {
        boolean oldValue = (ALL_FLAGS & VALUE_EFLAG) != 0;
        if (newValue)
            ALL_FLAGS |= VALUE_EFLAG;
        else
            ALL_FLAGS &= ~VALUE_EFLAG;
        boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
        ALL_FLAGS |= VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    0, oldValue, newValue,
                    !oldValueESet));
    }

    @Override
    public void unsetValue() {
        boolean oldValue = (ALL_FLAGS & VALUE_EFLAG) != 0;
        boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
        ALL_FLAGS &= ~VALUE_EFLAG;
        ALL_FLAGS &= ~VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    0, oldValue, VALUE_EDEFAULT,
                    oldValueESet));
    }

    @Override
    public boolean isSetValue() {
        return ((ALL_FLAGS & VALUE_ESETFLAG) != 0);
    }

    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID) {
            case 0:
                return isValue() ? Boolean.TRUE : Boolean.FALSE;
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                setValue(((Boolean)newValue).booleanValue());
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
    public void eUnset(int featureID) {
        switch (featureID) {
            case 0:
                unsetValue();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID) {
            case 0:
                return isSetValue();
        }
        return super.eIsSet(featureID);
    }

    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (value: ");
        if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) result.append((ALL_FLAGS & VALUE_EFLAG) != 0); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //BooleanValueDTOImpl
