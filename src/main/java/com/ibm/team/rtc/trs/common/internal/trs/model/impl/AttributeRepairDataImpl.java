package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import com.ibm.team.rtc.trs.common.IValidationData;
import com.ibm.team.rtc.trs.common.internal.trs.model.AttributeRepairData;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Attribute Repair Data</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.AttributeRepairDataImpl#getAttributeName <em>Attribute Name</em>}</li>
 *   <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.AttributeRepairDataImpl#getExpectedValue <em>Expected Value</em>}</li>
 * </ul>
 *
 * @generated
 */
public class AttributeRepairDataImpl extends ValidationDataImpl implements AttributeRepairData {

    /**
     * The default value of the '{@link #getAttributeName() <em>Attribute Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getAttributeName()
     * @generated
     * @ordered
     */
    protected static final String ATTRIBUTE_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getAttributeName() <em>Attribute Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getAttributeName()
     * @generated
     * @ordered
     */
    protected String attributeName = ATTRIBUTE_NAME_EDEFAULT;

    /**
     * This is true if the Attribute Name attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int ATTRIBUTE_NAME_ESETFLAG = 1 << 2;

    /**
     * The default value of the '{@link #getExpectedValue() <em>Expected Value</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getExpectedValue()
     * @generated
     * @ordered
     */
    protected static final String EXPECTED_VALUE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getExpectedValue() <em>Expected Value</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getExpectedValue()
     * @generated
     * @ordered
     */
    protected String expectedValue = EXPECTED_VALUE_EDEFAULT;

    /**
     * This is true if the Expected Value attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int EXPECTED_VALUE_ESETFLAG = 1 << 3;

    /**
     * Offset between the package feature IDs of this class and the local
     * feature indices used below.
     * @generated
     */
    private static final int EOFFSET_CORRECTION = TrsPackage.Literals.ATTRIBUTE_REPAIR_DATA.getFeatureID(TrsPackage.Literals.ATTRIBUTE_REPAIR_DATA__ATTRIBUTE_NAME) - 2;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected AttributeRepairDataImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return TrsPackage.Literals.ATTRIBUTE_REPAIR_DATA;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String getAttributeName() {
        return attributeName;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setAttributeName(String newAttributeName) {
        String oldAttributeName = attributeName;
        attributeName = newAttributeName;
        boolean oldAttributeNameESet = (ALL_FLAGS & ATTRIBUTE_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= ATTRIBUTE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 2 + EOFFSET_CORRECTION, oldAttributeName, attributeName, !oldAttributeNameESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetAttributeName() {
        String oldAttributeName = attributeName;
        boolean oldAttributeNameESet = (ALL_FLAGS & ATTRIBUTE_NAME_ESETFLAG) != 0;
        attributeName = ATTRIBUTE_NAME_EDEFAULT;
        ALL_FLAGS &= ~ATTRIBUTE_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 2 + EOFFSET_CORRECTION, oldAttributeName, ATTRIBUTE_NAME_EDEFAULT, oldAttributeNameESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetAttributeName() {
        return (ALL_FLAGS & ATTRIBUTE_NAME_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public String getExpectedValue() {
        return expectedValue;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void setExpectedValue(String newExpectedValue) {
        String oldExpectedValue = expectedValue;
        expectedValue = newExpectedValue;
        boolean oldExpectedValueESet = (ALL_FLAGS & EXPECTED_VALUE_ESETFLAG) != 0;
        ALL_FLAGS |= EXPECTED_VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 3 + EOFFSET_CORRECTION, oldExpectedValue, expectedValue, !oldExpectedValueESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public void unsetExpectedValue() {
        String oldExpectedValue = expectedValue;
        boolean oldExpectedValueESet = (ALL_FLAGS & EXPECTED_VALUE_ESETFLAG) != 0;
        expectedValue = EXPECTED_VALUE_EDEFAULT;
        ALL_FLAGS &= ~EXPECTED_VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 3 + EOFFSET_CORRECTION, oldExpectedValue, EXPECTED_VALUE_EDEFAULT, oldExpectedValueESet));
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    public boolean isSetExpectedValue() {
        return (ALL_FLAGS & EXPECTED_VALUE_ESETFLAG) != 0;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 2:
            return getAttributeName();
        case 3:
            return getExpectedValue();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 2:
            setAttributeName((String)newValue);
            return;
        case 3:
            setExpectedValue((String)newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 2:
            unsetAttributeName();
            return;
        case 3:
            unsetExpectedValue();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 2:
            return isSetAttributeName();
        case 3:
            return isSetExpectedValue();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IValidationData.class) {
            return -1;
        }
        if (baseClass == AttributeRepairData.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 2: return 2 + EOFFSET_CORRECTION;
            case 3: return 3 + EOFFSET_CORRECTION;
            default: return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (attributeName: ");
        if ((ALL_FLAGS & ATTRIBUTE_NAME_ESETFLAG) != 0) result.append(attributeName); else result.append("<unset>");
        result.append(", expectedValue: ");
        if ((ALL_FLAGS & EXPECTED_VALUE_ESETFLAG) != 0) result.append(expectedValue); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
