package com.ibm.team.rtc.trs.common.internal.trs.model.impl;

import com.ibm.team.repository.common.model.impl.SimpleItemHandleImpl;
import com.ibm.team.rtc.trs.common.internal.trs.model.TrsPackage;
import com.ibm.team.rtc.trs.common.internal.trs.model.ValidationResultHandle;

import org.eclipse.emf.ecore.EClass;

/**
 * <!-- begin-user-doc --> An implementation of the model object '<em><b>ValidationResultHandle</b></em>'. <!--
 * end-user-doc -->
 * 
 * @generated
 */
public class ValidationResultHandleImpl
        extends SimpleItemHandleImpl
        implements ValidationResultHandle
{
    /**
     * The flags representing which features have been set. All flags are or-ed together.
     * @generated not
     */
    protected int ALL_FLAGS = 0;

    protected ValidationResultHandleImpl() {
        super();
    }

    protected EClass eStaticClass() {
        return TrsPackage.Literals.VALIDATION_RESULT_HANDLE;
    }

} //ValidationResultHandleImpl
