package com.ibm.team.repository.service.internal.validitymodel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.service.internal.validitymodel.ValidityContextHandle;
import com.ibm.team.repository.service.internal.validitymodel.ValiditymodelPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Validity Context Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * <p>
 * The following features are implemented:
 * </p>
 * <ul>
 * </ul>
 * </p>
 * @generated
 */
public class ValidityContextHandleImpl extends SimpleItemHandleImpl implements ValidityContextHandle {
    /**
     * Bit set recording which attributes have been explicitly set.
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     * @ordered
     */
    protected int ALL_FLAGS = 0;

    protected ValidityContextHandleImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return ValiditymodelPackage.Literals.VALIDITY_CONTEXT_HANDLE;
    }

} //ValidityContextHandleImpl
