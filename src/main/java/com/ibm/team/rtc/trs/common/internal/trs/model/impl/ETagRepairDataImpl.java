/*
 * Adds one optional string, the expected value, to the inherited validation data, and tracks
 * whether it was explicitly set with bit 2 of the inherited ALL_FLAGS word. Typed accessors update
 * the field and the flag and send EMF notifications. The reflective methods subtract
 * EOFFSET_CORRECTION, handle local feature number 2, and send every other ID to
 * ValidationDataImpl.
 */
package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import com.ibm.team.rtc.trs.common.IValidationData;
import com.ibm.team.rtc.trs.common.internal.trs.model.ETagRepairData;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '
 * <em><b>ETag Repair Data</b></em>'. <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 * <li>{@link com.ibm.team.rtc.trs.common.internal.trs.model.impl.ETagRepairDataImpl#getExpectedValue
 * <em>Expected Value</em>}</li>
 * </ul>
 * </p>
 * 
 */
public class ETagRepairDataImpl extends ValidationDataImpl implements
        ETagRepairData {
    /**
     * The default value of the '{@link #getExpectedValue() <em>Expected Value</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getExpectedValue()
     */
    protected static final String EXPECTED_VALUE_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getExpectedValue() <em>Expected Value</em>}'
     * attribute. <!-- begin-user-doc --> <!-- end-user-doc -->
     * 
     * @see #getExpectedValue()
     */
    protected String expectedValue = EXPECTED_VALUE_EDEFAULT;

    /**
     * Shares ALL_FLAGS with the superclass, so it must not reuse a bit that inherited state sets,
     * or the two set states would read as one.
     */
    protected static final int EXPECTED_VALUE_ESETFLAG = 1 << 2;

    // Offset between the package's feature IDs and the local numbers used below.
    private static final int EOFFSET_CORRECTION = TrsPackage.Literals.ETAG_REPAIR_DATA
            .getFeatureID(TrsPackage.Literals.ETAG_REPAIR_DATA__EXPECTED_VALUE)
            - 2;

    protected ETagRepairDataImpl() {
        super();
    }

    /**
     * EOFFSET_CORRECTION is derived from this metaclass, so its feature order decides the IDs used
     * by the reflective methods.
     */
    protected EClass eStaticClass() {
        return TrsPackage.Literals.ETAG_REPAIR_DATA;
    }

    public String getExpectedValue() {
        return expectedValue;
    }

    /**
     * Null counts as an explicit set. The prior set state is captured before the bit is raised, so
     * the notification marks a set-state change only on the first set since construction or since
     * an unset.
     */
    public void setExpectedValue(String newExpectedValue) {
        String oldExpectedValue = expectedValue;
        expectedValue = newExpectedValue;
        boolean oldExpectedValueESet = (ALL_FLAGS & EXPECTED_VALUE_ESETFLAG) != 0;
        ALL_FLAGS |= EXPECTED_VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET,
                    2 + EOFFSET_CORRECTION,
                    oldExpectedValue, expectedValue, !oldExpectedValueESet));
    }

    /**
     * Restores null and clears the bit. The notification reports a set-state change only if the
     * value had been set.
     */
    public void unsetExpectedValue() {
        String oldExpectedValue = expectedValue;
        boolean oldExpectedValueESet = (ALL_FLAGS & EXPECTED_VALUE_ESETFLAG) != 0;
        expectedValue = EXPECTED_VALUE_EDEFAULT;
        ALL_FLAGS &= ~EXPECTED_VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET,
                    2 + EOFFSET_CORRECTION,
                    oldExpectedValue, EXPECTED_VALUE_EDEFAULT,
                    oldExpectedValueESet));
    }

    public boolean isSetExpectedValue() {
        return (ALL_FLAGS & EXPECTED_VALUE_ESETFLAG) != 0;
    }

    /**
     * Example: if the package gave expectedValue ID 5, the offset would be 3, and an incoming 5
     * maps to local 2. Any other ID is handled by the superclass.
     */
    public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 2:
            return getExpectedValue();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * A non-null value that is not a String fails the cast with ClassCastException.
     */
    public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 2:
            setExpectedValue((String) newValue);
            return;
        }
        super.eSet(featureID, newValue);
    }

    public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 2:
            unsetExpectedValue();
            return;
        }
        super.eUnset(featureID);
    }

    /**
     * Reports the set bit, so an explicitly set null reads as set.
     */
    public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
        case 2:
            return isSetExpectedValue();
        }
        return super.eIsSet(featureID);
    }

    /**
     * IValidationData declares no feature of this class, so it gives -1. ETagRepairData shares
     * this numbering, so its one ID maps to itself and any other ID maps to -1.
     */
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == IValidationData.class)
            return -1;
        if (baseClass == ETagRepairData.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
            case 2:
                return 2 + EOFFSET_CORRECTION;
            default:
                return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * A proxy prints only the inherited text. Otherwise " (expectedValue: <unset>)" or the value
     * is appended, and an explicit null prints as "null".
     */
    public String toString() {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (expectedValue: ");
        if ((ALL_FLAGS & EXPECTED_VALUE_ESETFLAG) != 0)
            result.append(expectedValue);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

}
