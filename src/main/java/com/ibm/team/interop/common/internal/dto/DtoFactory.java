/*
 * Declares the EMF factory for the dto model, with one create method per concrete DTO class plus
 * access to the package. The shared eINSTANCE is built by DtoFactoryImpl.init() when the interface
 * is first initialized.
 */
package com.ibm.team.interop.common.internal.dto;

import com.ibm.team.interop.common.internal.dto.impl.DtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface DtoFactory extends EFactory {

	public static final DtoFactory eINSTANCE = DtoFactoryImpl.init();

	ManagerInfoDTO createManagerInfoDTO();

	TypeInfoDTO createTypeInfoDTO();

	PropertyInfoDTO createPropertyInfoDTO();

	TransformerInfoDTO createTransformerInfoDTO();

	InteropProjectAreaDTO createInteropProjectAreaDTO();

	InteropSyncConfigRequestDTO createInteropSyncConfigRequestDTO();

	DtoPackage getDtoPackage();

}
