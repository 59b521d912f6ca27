/*
 * Abstract base of the typed value objects; it owns the ALL_FLAGS bit field that subclasses use to
 * record whether their value was set.
 */
package com.ibm.team.reports.common.internal.rest.dto.impl;

import com.ibm.team.reports.common.internal.rest.dto.RestPackage;
import com.ibm.team.reports.common.internal.rest.dto.ValueDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.sdo.impl.EDataObjectImpl;

public abstract class ValueDTOImpl extends EDataObjectImpl implements ValueDTO {

	protected int ALL_FLAGS = 0;

	protected ValueDTOImpl() {
		super();
	}

	@Override
	protected EClass eStaticClass() {
		return RestPackage.Literals.VALUE_DTO;
	}

} //ValueDTOImpl
