package com.ibm.team.reports.common.internal.dto.impl;

import com.ibm.team.reports.common.internal.dto.DtoPackage;
import com.ibm.team.reports.common.internal.dto.ValueDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * Abstract base of the value DTOs. Subclasses claim bits of ALL_FLAGS for their set flags, so each
 * bit must have only one owner.
 */
public abstract class ValueDTOImpl extends EObjectImpl implements ValueDTO {

	/**
	 * Bitmask to use for the flags in this class, in order to hold the is set
	 * information of the attributes of this interface
	 */
	protected int ALL_FLAGS = 0;

	protected ValueDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return DtoPackage.Literals.VALUE_DTO;
	}

} //ValueDTOImpl
