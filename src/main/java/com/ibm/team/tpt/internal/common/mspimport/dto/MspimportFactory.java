package com.ibm.team.tpt.internal.common.mspimport.dto;

import org.eclipse.emf.ecore.EFactory;

import com.ibm.team.tpt.internal.common.mspimport.dto.impl.MspimportFactoryImpl;

/**
 * Creates the objects of the Microsoft Project import model.
 */
public interface MspimportFactory extends EFactory {

	MspimportFactory eINSTANCE = MspimportFactoryImpl.init();

	ImportResultDTO createImportResultDTO();

	ImportProgressDTO createImportProgressDTO();

	XMLDataMappingDTO createXMLDataMappingDTO();

	ResourceMappingDTO createResourceMappingDTO();

	ContributorResultDTO createContributorResultDTO();

	ContributorDTO createContributorDTO();

	DoneStatesDTO createDoneStatesDTO();

	DoneStatesForWorkItemTypeDTO createDoneStatesForWorkItemTypeDTO();

	DoneStatesForWorkItemTypeResultDTO createDoneStatesForWorkItemTypeResultDTO();
}
