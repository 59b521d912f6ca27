package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.NullValueDTO;

import org.eclipse.emf.ecore.EClass;

/**
 * The null value of a report data row: a value with no features.
 */
public class NullValueDTOImpl extends ValueDTOImpl implements NullValueDTO {

	protected NullValueDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.NULL_VALUE_DTO;
	}
}
