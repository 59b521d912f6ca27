/*
 * Holds one double value for the REST value DTO model as an EMF data object. The number lives in
 * the value field, and whether it was set lives in bit 0 of the inherited ALL_FLAGS int. setValue
 * and unsetValue update both and send SET or UNSET notifications on feature ID 0 when listeners
 * are attached. eGet, eSet, eUnset and eIsSet map feature ID 0 to these accessors and defer other
 * IDs to ValueDTOImpl.
 */
package com.ibm.team.reports.common.internal.rest.dto.impl;

import com.ibm.team.reports.common.internal.rest.dto.DoubleValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.RestPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * An implementation of the model object '<em><b>Double Value DTO</b></em>'.
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.reports.common.internal.rest.dto.impl.DoubleValueDTOImpl#getValue <em>Value</em>}</li>
 * </ul>
 * </p>
 */
public class DoubleValueDTOImpl extends ValueDTOImpl implements DoubleValueDTO {
    /**
     * The default value of the '{@link #getValue() <em>Value</em>}' attribute.
     * @see #getValue()
     */
	protected static final double VALUE_EDEFAULT = 0;

    /**
     * The cached value of the '{@link #getValue() <em>Value</em>}' attribute.
     * @see #getValue()
     */
	protected double value = VALUE_EDEFAULT;

    /**
     * The flag representing whether the Value attribute has been set.
     */
	protected static final int VALUE_ESETFLAG = 1 << 0;

    protected DoubleValueDTOImpl() {
        super();
    }

    @Override
    protected EClass eStaticClass() {
        return RestPackage.Literals.DOUBLE_VALUE_DTO;
    }

	public double getValue() {
		return value;
	}

	public void setValue(double newValue) {
		// The old value and old set state are captured before writing so the notification carries
		// the transition. Its last argument is true only when this call moves the attribute from
		// unset to set.
		double oldValue = value;
		value = newValue;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		ALL_FLAGS |= VALUE_ESETFLAG;
		if (eNotificationRequired())
			eNotify(new ENotificationImpl(this, Notification.SET, 0, oldValue, value, !oldValueESet));
	}

	public void unsetValue() {
		double oldValue = value;
		boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
		// Resetting to 0 means getValue cannot tell an unset attribute from an explicit 0.0; only
		// isSetValue can. For example, after setValue(0.0) it returns true and toString prints
		// "0.0".
		value = VALUE_EDEFAULT;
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
                // Each call boxes a new Double, so callers comparing results should use equals
                // rather than ==.
                return new Double(getValue());
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
    public void eSet(int featureID, Object newValue) {
        switch (featureID) {
            case 0:
                // A null or non-Double argument throws here before the value or the set flag
                // changes.
                setValue(((Double)newValue).doubleValue());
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
        // The set flag, not the number, decides the output: a set 2.5 prints "(value: 2.5)", and
        // an unset attribute prints "(value: <unset>)" even though the field holds 0.0.
        if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) result.append(value); else result.append("<unset>");
        result.append(')');
        return result.toString();
    }
}
