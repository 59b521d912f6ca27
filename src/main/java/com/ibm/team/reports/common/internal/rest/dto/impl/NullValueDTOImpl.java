package com.ibm.team.reports.common.internal.rest.dto.impl;

import com.ibm.team.reports.common.internal.rest.dto.NullValueDTO;
import com.ibm.team.reports.common.internal.rest.dto.RestPackage;

import org.eclipse.emf.ecore.EClass;

public class NullValueDTOImpl extends ValueDTOImpl implements NullValueDTO
{
    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    protected NullValueDTOImpl()
    {
        super();
    }

    /**
     * <!-- begin-user-doc -->
     * <!-- end-user-doc -->
     * @generated
     */
    @Override
    protected EClass eStaticClass()
    {
        return RestPackage.Literals.NULL_VALUE_DTO;
    }

} //NullValueDTOImpl
