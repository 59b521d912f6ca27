package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.FilterDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * <!-- begin-user-doc -->
 * An implementation of the model object '<em><b>Filter DTO</b></em>'.
 * <!-- end-user-doc -->
 *
 * @generated
 */
public class FilterDTOImpl extends EObjectImpl implements FilterDTO {
    protected int ALL_FLAGS = 0;

	protected FilterDTOImpl() {
        super();
    }

	@Override
    protected EClass eStaticClass() {
        return DtoPackage.Literals.FILTER_DTO;
    }

} //FilterDTOImpl
