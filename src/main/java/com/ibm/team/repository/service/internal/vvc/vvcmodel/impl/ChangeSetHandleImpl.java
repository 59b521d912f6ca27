package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.ChangeSetHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Change Set Handle</b></em>'.
 * <!-- end-user-doc -->
 */
public class ChangeSetHandleImpl extends SimpleItemHandleImpl implements ChangeSetHandle
{
    protected int ALL_FLAGS = 0;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    protected ChangeSetHandleImpl()
    {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated NOT
     */
    protected EClass eStaticClass()
    {
        return VvcmodelPackage.Literals.CHANGE_SET_HANDLE;
    }

} //ChangeSetHandleImpl
