/*
 * Holds one boolean value for the REST value DTO model as an EMF data object. Both the value and
 * whether it was ever set are stored as bits of the inherited ALL_FLAGS int rather than in a
 * field. setValue and unsetValue update those bits and, when listeners are attached, send SET or
 * UNSET notifications on feature ID 0. The reflective eGet, eSet, eUnset and eIsSet route feature
 * ID 0 to these accessors and pass every other ID to ValueDTOImpl. toString reads the same bits to
 * print the value or "<unset>".
 */
package com.ibm.team.reports.common.internal.rest.dto.impl;

import com.ibm.team.reports.common.internal.rest.dto.BooleanValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.RestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Boolean Value DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.reports.common.internal.rest.dto.impl.BooleanValueDTOImpl#isValue <em>Value</em>}</li>
 * </ul>
 * </p>
 */
public class BooleanValueDTOImpl extends ValueDTOImpl implements BooleanValueDTO {
    /**
     * The default value of the '{@link #isValue() <em>Value</em>}' attribute.
     * @see #isValue()
     */
    protected static final boolean VALUE_EDEFAULT = false;

    /**
     * The flag representing the value of the '{@link #isValue() <em>Value</em>}' attribute.
     * @see #isValue()
     */
    protected static final int VALUE_EFLAG = 1 << 0;

    /**
     * The flag representing whether the Value attribute has been set.
     */
    protected static final int VALUE_ESETFLAG = 1 << 1;

    protected BooleanValueDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RestPackage.Literals.BOOLEAN_VALUE_DTO;
    }

    public boolean isValue() {
        return (ALL_FLAGS & VALUE_EFLAG) != 0;
    }

    public void setValue(boolean newValue) {
        // The old value is read before any bit changes so that the notification can report what
        // the attribute held before this call.
        boolean oldValue = (ALL_FLAGS & VALUE_EFLAG) != 0;
        if (newValue) ALL_FLAGS |= VALUE_EFLAG; else ALL_FLAGS &= ~VALUE_EFLAG;
        boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
        // On a fresh object, setValue(true) moves ALL_FLAGS from 0 to 1 on the line above and to 3
        // here. setValue(false) ends at 2, so a value explicitly set to false stays distinct from
        // an unset one (0).
        ALL_FLAGS |= VALUE_ESETFLAG;
        // The last notification argument is true only when this call moves the attribute from
        // unset to set, as on the first set or the first set after an unset.
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 0, oldValue, newValue, !oldValueESet));
    }

    public void unsetValue() {
        boolean oldValue = (ALL_FLAGS & VALUE_EFLAG) != 0;
        boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
        // Clearing the value bit as well as the set bit makes isValue return the default false
        // after an unset.
        ALL_FLAGS &= ~VALUE_EFLAG;
        ALL_FLAGS &= ~VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 0, oldValue, VALUE_EDEFAULT, oldValueESet));
    }

    public boolean isSetValue() {
        return (ALL_FLAGS & VALUE_ESETFLAG) != 0;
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
                // A null argument fails here with a NullPointerException, and a non-Boolean one
                // with a ClassCastException, before any flag changes.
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
        // The set bit, not the value bit, decides the output, so an explicitly set false prints
        // "false" while an unset attribute prints "<unset>".
        if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) result.append((ALL_FLAGS & VALUE_EFLAG) != 0); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }
}
