package com.ibm.team.repository.service.internal.serviceability.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.service.internal.serviceability.LoggingClassDetailsHandle;
import com.ibm.team.repository.service.internal.serviceability.ServiceabilityPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Logging Class Details Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class LoggingClassDetailsHandleImpl
        extends SimpleItemHandleImpl
        implements LoggingClassDetailsHandle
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
     * <!-- begin-user-doc --> <!-- end-user-doc -->
     * @generated NOT
     */
    protected LoggingClassDetailsHandleImpl()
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
        return ServiceabilityPackage.Literals.LOGGING_CLASS_DETAILS_HANDLE;
    }

} //LoggingClassDetailsHandleImpl
