package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.PlanPageDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.impl.EObjectImpl;

/**
 * A plan editor page with no features of its own; the subclasses use ALL_FLAGS from bit 0.
 */
public abstract class PlanPageDTOImpl extends EObjectImpl implements PlanPageDTO {
	/**
	 * One bit a single-valued feature: set once the feature was given a value, even null.
	 */
	protected int ALL_FLAGS = 0;

	protected PlanPageDTOImpl() {
		super();
	}

	protected EClass eStaticClass() {
		return RestPackage.Literals.PLAN_PAGE_DTO;
	}

}
