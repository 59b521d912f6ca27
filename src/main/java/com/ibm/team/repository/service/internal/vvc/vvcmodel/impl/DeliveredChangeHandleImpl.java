package com.ibm.team.repository.service.internal.vvc.vvcmodel.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.DeliveredChangeHandle;
import com.ibm.team.repository.service.internal.vvc.vvcmodel.VvcmodelPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>Delivered Change Handle</b></em>'. <!--
 * end-user-doc -->
 * <p>
 * </p>
 * 
 * @generated
 */
public class DeliveredChangeHandleImpl
    extends SimpleItemHandleImpl
    implements DeliveredChangeHandle
{
    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation. <!-- end-user-doc -->
     * 
     * @generated
     */
    protected int ALL_FLAGS = 0;

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    protected DeliveredChangeHandleImpl()
    {
        super();
    }

    /**
     * <!-- begin-user-doc --> This field/method will be replaced during code generation <!-- end-user-doc -->
     * 
     * @generated
     */
    protected EClass eStaticClass()
    {
        return VvcmodelPackage.Literals.DELIVERED_CHANGE_HANDLE;
    }

} // DeliveredChangeHandleImpl
