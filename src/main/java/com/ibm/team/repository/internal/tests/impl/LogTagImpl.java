package com.ibm.team.repository.internal.tests.impl;

import com.ibm.team.repository.common.model.impl.HelperImpl;
import com.ibm.team.repository.internal.tests.LogTag;
import com.ibm.team.repository.internal.tests.TestsPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Log Tag</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * <ul>
 *   <li>{@link com.ibm.team.repository.internal.tests.impl.LogTagImpl#getValue_2 <em>Value</em>}</li>
 * </ul>
 * </p>
 *
 * @generated
 */
public class LogTagImpl extends HelperImpl implements LogTag {
	private static final long serialVersionUID = 1L;

	/**
     * All Flags
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getValue_2 <em>Value</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getValue_2
     * @generated
     * @ordered
     */
    protected static final String VALUE_EDEFAULT = ""; //$NON-NLS-1$

    /**
     * The cached value of the '{@link #getValue_2 <em>Value</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * <p>Used for internal storage of a value for a model attribute.
     * This should never be accessed directly, it is here for performance reasons only.
     * It may be removed in future releases or replaced with a generated HashMap or similar.
     * </p>
     * <p>Accessing this value may be out of sync with the actual value in that the actual value may have changed
     * without updating this value, provided the change does not require any notification.
     * For example: a proxy may have been resolved
     * </p>
     * @see #getValue_2
     * @generated
     * @ordered
     */
    protected String value = VALUE_EDEFAULT;

    /**
     * The flag representing whether the value attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int VALUE_ESETFLAG = 2;

    protected LogTagImpl() {
    }
    
    /**
	 * Correction to convert a feature ID from the current class feature IDs
	 * to the combined List of the super and current class
	 * depends on the ordering of the features in the model
	 */
	private static final int EOFFSET_CORRECTION = TestsPackage.Literals.LOG_TAG
			.getFeatureID(TestsPackage.Literals.LOG_TAG__VALUE) - 1;
    
    /**
     * <!-- begin-user-doc -->
     * This method must be overriden in subclasses
     * to avoid any initialization/memory overhead
     * when instantiating the class.
     * The code above is often is used to avoid this,
     * but EMF supports multiple inheritance and you
     * must assume that someone else may make this call.
     * <!-- end-user-doc -->
     * @return the meta object for this class
     * @generated
     */
    @Override
	protected EClass eStaticClass() {
        return TestsPackage.Literals.LOG_TAG;
    }

    public String getValue_2() {
        return value;
    }

    public void setValue(String newValue) {
        String oldValue = value;
        value = newValue;
        boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
        ALL_FLAGS |= VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, 1 + EOFFSET_CORRECTION, oldValue, value, !oldValueESet));
    }

    public void unsetValue() {
        String oldValue = value;
        boolean oldValueESet = (ALL_FLAGS & VALUE_ESETFLAG) != 0;
        value = VALUE_EDEFAULT;
        ALL_FLAGS &= ~VALUE_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, 1 + EOFFSET_CORRECTION, oldValue, VALUE_EDEFAULT, oldValueESet));
    }

    public boolean isSetValue() {
        if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) {
            return true;
        }        return false;
	}

    @Override
	public Object eGet(int featureID, boolean resolve, boolean coreType) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return getValue_2();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    @Override
	public void eSet(int featureID, Object newValue) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                setValue((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    @Override
	public void eUnset(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                unsetValue();
                return;
        }
        super.eUnset(featureID);
    }

    @Override
	public boolean eIsSet(int featureID) {
        switch (featureID - EOFFSET_CORRECTION) {
            case 1:
                return isSetValue();
        }
        return super.eIsSet(featureID);
    }
    
    @Override
	public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass) {
        if (baseClass == LogTag.class) {
            switch (baseFeatureID - EOFFSET_CORRECTION) {
                case 1: return 1 + EOFFSET_CORRECTION;
                default: return -1;
            }
        }        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    @Override
	public String toString() {
        if (eIsProxy()) return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (value: "); //$NON-NLS-1$
        if ((ALL_FLAGS & VALUE_ESETFLAG) != 0) result.append(value); else result.append("<unset>"); //$NON-NLS-1$
        result.append(')');
        return result.toString();
    }

} //LogTagImpl
