package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.dto.impl.RestFactoryImpl;

import org.eclipse.emf.ecore.EFactory;

/**
 * Creates the planning REST services' data transfer objects.
 */
public interface RestFactory extends EFactory {
	RestFactory eINSTANCE = RestFactoryImpl.init();

	AttachedPageDTO createAttachedPageDTO();

	CALMServiceDescriptorDTO createCALMServiceDescriptorDTO();

	CALMServiceProviderDTO createCALMServiceProviderDTO();

	CategoryItemDTO createCategoryItemDTO();

	ColorizeDTO createColorizeDTO();

	ConfigurationDTO createConfigurationDTO();

	ConfigurationElementsDTO createConfigurationElementsDTO();

	ContibutorAbsenceDTO createContibutorAbsenceDTO();

	ContributedPageDTO createContributedPageDTO();

	ContributorDTO createContributorDTO();

	CustomAttributeValueDTO createCustomAttributeValueDTO();

	IterationPlanProgressDTO createIterationPlanProgressDTO();

	MappingEntryDTO createMappingEntryDTO();

	NodeDTO createNodeDTO();

	PlanEditorTabConfigurationDTO createPlanEditorTabConfigurationDTO();

	PlanModeDTO createPlanModeDTO();

	ProgressInformationDTO createProgressInformationDTO();

	PropertyDTO createPropertyDTO();

	ScriptDTO createScriptDTO();

	SearchResultDTO createSearchResultDTO();

	SnapshotTypeDTO createSnapshotTypeDTO();

	StateResolutionPairDTO createStateResolutionPairDTO();

	StateTransitionDTO createStateTransitionDTO();

	UIItemCollectionDTO createUIItemCollectionDTO();

	UIItemHierarchyDTO createUIItemHierarchyDTO();

	UIItemMappingDTO createUIItemMappingDTO();

	WorkItemAttributeDTO createWorkItemAttributeDTO();

	WorkItemDTO createWorkItemDTO();

	WorkItemProgressDTO createWorkItemProgressDTO();

	WorkItemTypeDTO createWorkItemTypeDTO();

	WorkItemsProgressDTO createWorkItemsProgressDTO();

	WorkdayDTO createWorkdayDTO();

	WorkflowActionDTO createWorkflowActionDTO();

	WorkflowInfoDTO createWorkflowInfoDTO();

	WorkflowResolutionDTO createWorkflowResolutionDTO();

	WorkflowStateDTO createWorkflowStateDTO();

	WorkflowStateGroupDTO createWorkflowStateGroupDTO();

}
