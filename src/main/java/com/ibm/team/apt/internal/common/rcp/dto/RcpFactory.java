package com.ibm.team.apt.internal.common.rcp.dto;

import com.ibm.team.apt.internal.common.rcp.dto.impl.RcpFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the planning service's rich client data transfer objects.
 */
public interface RcpFactory extends EFactory {

	RcpFactory eINSTANCE = RcpFactoryImpl.init();

	DTO_IterationPlanProgress2 createDTO_IterationPlanProgress2();
}
