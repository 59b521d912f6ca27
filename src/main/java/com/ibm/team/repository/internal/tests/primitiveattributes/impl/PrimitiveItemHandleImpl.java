package com.ibm.team.repository.internal.tests.primitiveattributes.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveItemHandle;
import com.ibm.team.repository.internal.tests.primitiveattributes.PrimitiveattributesPackage;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Primitive Item Handle</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class PrimitiveItemHandleImpl extends SimpleItemHandleImpl implements PrimitiveItemHandle {

    private static final long serialVersionUID = 1L;

    protected int ALL_FLAGS = 0;

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected PrimitiveItemHandleImpl() {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    protected EClass eStaticClass() {
        return PrimitiveattributesPackage.Literals.PRIMITIVE_ITEM_HANDLE;
    }

} //PrimitiveItemHandleImpl
