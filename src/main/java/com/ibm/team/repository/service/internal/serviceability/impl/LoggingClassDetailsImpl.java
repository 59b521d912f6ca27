package com.ibm.team.repository.service.internal.serviceability.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemImpl;
import com.ibm.team.repository.service.internal.serviceability.ILoggingClassDetails;
import com.ibm.team.repository.service.internal.serviceability.ILoggingClassDetailsHandle;
import com.ibm.team.repository.service.internal.serviceability.LoggingClassDetails;
import com.ibm.team.repository.service.internal.serviceability.LoggingClassDetailsHandle;
import com.ibm.team.repository.service.internal.serviceability.ServiceabilityPackage;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.ENotificationImpl;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Logging Class Details</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * <li>{@link com.ibm.team.repository.service.internal.serviceability.impl.LoggingClassDetailsImpl#getClassName
 * <em>Class Name</em>}</li>
 * </ul>
 *
 * @generated
 */
public class LoggingClassDetailsImpl
        extends SimpleItemImpl
        implements LoggingClassDetails
{
    /**
     * Bit flags recording which features have been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    /**
     * The default value of the '{@link #getClassName() <em>Class Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getClassName()
     * @generated
     * @ordered
     */
    protected static final String CLASS_NAME_EDEFAULT = null;

    /**
     * The cached value of the '{@link #getClassName() <em>Class Name</em>}' attribute.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @see #getClassName()
     * @generated
     * @ordered
     */
    protected String className = CLASS_NAME_EDEFAULT;

    /**
     * The flag representing whether the Class Name attribute has been set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected static final int CLASS_NAME_ESETFLAG = 1 << 11;

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    protected LoggingClassDetailsImpl()
    {
        super();
    }


    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    protected EClass eStaticClass()
    {
        return ServiceabilityPackage.Literals.LOGGING_CLASS_DETAILS;
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    public String getClassName()
    {
        return className;
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    public void setClassName(String newClassName)
    {
        String oldClassName = className;
        className = newClassName;
        boolean oldClassNameESet = (ALL_FLAGS & CLASS_NAME_ESETFLAG) != 0;
        ALL_FLAGS |= CLASS_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.SET, ServiceabilityPackage.LOGGING_CLASS_DETAILS__CLASS_NAME + EOFFSET_CORRECTION, oldClassName, className, !oldClassNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    public void unsetClassName()
    {
        String oldClassName = className;
        boolean oldClassNameESet = (ALL_FLAGS & CLASS_NAME_ESETFLAG) != 0;
        className = CLASS_NAME_EDEFAULT;
        ALL_FLAGS &= ~CLASS_NAME_ESETFLAG;
        if (eNotificationRequired())
            eNotify(new ENotificationImpl(this, Notification.UNSET, ServiceabilityPackage.LOGGING_CLASS_DETAILS__CLASS_NAME + EOFFSET_CORRECTION, oldClassName, CLASS_NAME_EDEFAULT, oldClassNameESet));
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    public boolean isSetClassName()
    {
        if ((ALL_FLAGS & CLASS_NAME_ESETFLAG) != 0)
        {
            return true;
        }
        return false;
    }

    private static final int EOFFSET_CORRECTION = ServiceabilityPackage.Literals.LOGGING_CLASS_DETAILS.getFeatureID(ServiceabilityPackage.Literals.LOGGING_CLASS_DETAILS__CLASS_NAME) - 17;
    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public Object eGet(int featureID, boolean resolve, boolean coreType)
    {
        switch (featureID - EOFFSET_CORRECTION) {
            case ServiceabilityPackage.LOGGING_CLASS_DETAILS__CLASS_NAME:
                return getClassName();
        }
        return super.eGet(featureID, resolve, coreType);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public void eSet(int featureID, Object newValue)
    {
        switch (featureID - EOFFSET_CORRECTION) {
            case ServiceabilityPackage.LOGGING_CLASS_DETAILS__CLASS_NAME:
                setClassName((String)newValue);
                return;
        }
        super.eSet(featureID, newValue);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public void eUnset(int featureID)
    {
        switch (featureID - EOFFSET_CORRECTION) {
            case ServiceabilityPackage.LOGGING_CLASS_DETAILS__CLASS_NAME:
                unsetClassName();
                return;
        }
        super.eUnset(featureID);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public boolean eIsSet(int featureID)
    {
        switch (featureID - EOFFSET_CORRECTION) {
            case ServiceabilityPackage.LOGGING_CLASS_DETAILS__CLASS_NAME:
                return isSetClassName();
        }
        return super.eIsSet(featureID);
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public int eDerivedStructuralFeatureID(int baseFeatureID, Class baseClass)
    {
        if (baseClass == ILoggingClassDetailsHandle.class)
        {
            return -1;
        }
        if (baseClass == LoggingClassDetailsHandle.class)
        {
            return -1;
        }
        if (baseClass == ILoggingClassDetails.class)
        {
            return -1;
        }
        if (baseClass == LoggingClassDetails.class)
        {
            switch (baseFeatureID - EOFFSET_CORRECTION)
            {
                case ServiceabilityPackage.LOGGING_CLASS_DETAILS__CLASS_NAME:
                    return ServiceabilityPackage.LOGGING_CLASS_DETAILS__CLASS_NAME + EOFFSET_CORRECTION;
                default:
                    return -1;
            }
        }
        return super.eDerivedStructuralFeatureID(baseFeatureID, baseClass);
    }

    /**
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    @Override
    public String toString()
    {
        if (eIsProxy())
            return super.toString();

        StringBuffer result = new StringBuffer(super.toString());
        result.append(" (className: ");
        if ((ALL_FLAGS & CLASS_NAME_ESETFLAG) != 0)
            result.append(className);
        else
            result.append("<unset>");
        result.append(')');
        return result.toString();
    }

} //LoggingClassDetailsImpl
