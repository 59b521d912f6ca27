package com.ibm.team.tpt.internal.common.mspimport.dto;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import com.ibm.team.tpt.internal.common.mspimport.dto.impl.MspimportPackageImpl;

/**
 * The metamodel of the data that the Microsoft Project import passes between the web client and
 * the server: its classes and their features, registered under the namespace URI
 * com.ibm.team.tpt.import.dto.
 */
public interface MspimportPackage extends EPackage {

	MspimportPackage eINSTANCE = MspimportPackageImpl.init();

	/** Feature ids of the done states of a work item type. */
	int DONE_STATES_FOR_WORK_ITEM_TYPE_DTO__WORK_ITEM_TYPE_ID = 0;

	int DONE_STATES_FOR_WORK_ITEM_TYPE_DTO__DONE_STATES = 1;

	/** Feature id of the done states of the work item types of a project area. */
	int DONE_STATES_FOR_WORK_ITEM_TYPE_RESULT_DTO__DONE_STATES_FOR_WORK_ITEM_TYPES = 0;

	EClass getImportResultDTO();

	EAttribute getImportResultDTO_TaskId();

	EClass getImportProgressDTO();

	EAttribute getImportProgressDTO_WorkItemsCreated();

	EAttribute getImportProgressDTO_AvgTimePerWorkItem();

	EAttribute getImportProgressDTO_SummaryMessage();

	EAttribute getImportProgressDTO_ProgressState();

	EAttribute getImportProgressDTO_WorkItemsUpdated();

	EAttribute getImportProgressDTO_WorkItemsToBeCreated();

	EAttribute getImportProgressDTO_WorkItemsToBeUpdated();

	EAttribute getImportProgressDTO_DuplicateWorkItems();

	EAttribute getImportProgressDTO_IsSuccessful();

	EClass getXMLDataMappingDTO();

	EAttribute getXMLDataMappingDTO_WorkItemsCount();

	EReference getXMLDataMappingDTO_Resources();

	EAttribute getXMLDataMappingDTO_PlanIdInXML();

	EClass getResourceMappingDTO();

	EAttribute getResourceMappingDTO_UserUID();

	EAttribute getResourceMappingDTO_UserID();

	EClass getContributorResultDTO();

	EAttribute getContributorResultDTO_Count();

	EReference getContributorResultDTO_Elements();

	EClass getContributorDTO();

	EAttribute getContributorDTO_EmailAddress();

	EAttribute getContributorDTO_UserId();

	EAttribute getContributorDTO_Name();

	EAttribute getContributorDTO_Archived();

	EAttribute getContributorDTO_StateId();

	EAttribute getContributorDTO_ItemId();

	EClass getDoneStatesDTO();

	EAttribute getDoneStatesDTO_Identifier();

	EAttribute getDoneStatesDTO_Name();

	EClass getDoneStatesForWorkItemTypeDTO();

	EAttribute getDoneStatesForWorkItemTypeDTO_WorkItemTypeId();

	EReference getDoneStatesForWorkItemTypeDTO_DoneStates();

	EClass getDoneStatesForWorkItemTypeResultDTO();

	EReference getDoneStatesForWorkItemTypeResultDTO_DoneStatesForWorkItemTypes();

	MspimportFactory getMspimportFactory();

	/**
	 * The classes of the model.
	 */
	interface Literals {
		EClass IMPORT_RESULT_DTO = eINSTANCE.getImportResultDTO();

		EClass IMPORT_PROGRESS_DTO = eINSTANCE.getImportProgressDTO();

		EClass XML_DATA_MAPPING_DTO = eINSTANCE.getXMLDataMappingDTO();

		EClass RESOURCE_MAPPING_DTO = eINSTANCE.getResourceMappingDTO();

		EClass CONTRIBUTOR_RESULT_DTO = eINSTANCE.getContributorResultDTO();

		EClass CONTRIBUTOR_DTO = eINSTANCE.getContributorDTO();

		EClass DONE_STATES_DTO = eINSTANCE.getDoneStatesDTO();

		EClass DONE_STATES_FOR_WORK_ITEM_TYPE_DTO = eINSTANCE.getDoneStatesForWorkItemTypeDTO();

		EClass DONE_STATES_FOR_WORK_ITEM_TYPE_RESULT_DTO = eINSTANCE.getDoneStatesForWorkItemTypeResultDTO();
	}
}
