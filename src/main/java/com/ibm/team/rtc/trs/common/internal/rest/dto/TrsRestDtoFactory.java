/*
 * Creates each validation DTO type of the rest model through its own create method, and returns
 * the package that holds their metadata.
 */
package com.ibm.team.rtc.trs.common.internal.rest.dto;

import com.ibm.team.rtc.trs.common.internal.rest.dto.impl.TrsRestDtoFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

public interface TrsRestDtoFactory extends EFactory {
	/**
	 * Shared instance built by TrsRestDtoFactoryImpl.init() when this interface is initialized;
	 * callers use it instead of making their own factory.
	 */
	TrsRestDtoFactory eINSTANCE = TrsRestDtoFactoryImpl.init();

	ValidationResultDTO createValidationResultDTO();

	ValidationEntryDTO createValidationEntryDTO();

	ValidationDataDTO createValidationDataDTO();

	ETagRepairDataDTO createETagRepairDataDTO();

	AttributeRepairDataDTO createAttributeRepairDataDTO();

	ValidationResultsDTO createValidationResultsDTO();

	MissingBaseEntryRepairDataDTO createMissingBaseEntryRepairDataDTO();

	TrsRestDtoPackage getTrsRestDtoPackage();

}
