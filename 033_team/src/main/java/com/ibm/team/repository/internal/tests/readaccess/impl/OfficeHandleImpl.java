package com.ibm.team.repository.internal.tests.readaccess.impl;

import com.ibm.team.repository.internal.tests.readaccess.OfficeHandle;
import com.ibm.team.repository.internal.tests.readaccess.ReadaccessPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Office Handle</b></em>'.
 * <!-- end-user-doc -->
 * <p>
 * </p>
 *
 * @generated
 */
public class OfficeHandleImpl extends CapitalHandleImpl implements OfficeHandle {
    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected OfficeHandleImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return ReadaccessPackage.Literals.OFFICE_HANDLE;
    }

} //OfficeHandleImpl
