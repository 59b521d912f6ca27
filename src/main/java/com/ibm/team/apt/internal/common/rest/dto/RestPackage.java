package com.ibm.team.apt.internal.common.rest.dto;

import com.ibm.team.apt.internal.common.rest.dto.impl.RestPackageImpl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

/**
 * The metamodel of the planning REST services' data transfer objects.
 */
public interface RestPackage extends EPackage {
	String eNAME = "rest"; //$NON-NLS-1$

	/**
	 * The namespace URI under which the package is registered.
	 */
	String eNS_URI = "com.ibm.team.apt.rest.dto"; //$NON-NLS-1$

	String eNS_PREFIX = "aptRESTDTO"; //$NON-NLS-1$

	RestPackage eINSTANCE = RestPackageImpl.init();

	EClass getAttachedPageDTO();

	EAttribute getAttachedPageDTO_PageContent();

	EClass getCALMServiceDescriptorDTO();

	EClass getCALMServiceProviderDTO();

	EAttribute getCALMServiceProviderDTO_LinkTypeId();

	EClass getCategoryItemDTO();

	EAttribute getCategoryItemDTO_CategoryId();

	EClass getColorizeDTO();

	EClass getComplexityAttributeDTO();

	EClass getConfigurationDTO();

	EClass getConfigurationElementsDTO();

	EClass getContibutorAbsenceDTO();

	EAttribute getContibutorAbsenceDTO_Contributor();

	EClass getContributedPageDTO();

	EClass getContributorDTO();

	EAttribute getContributorDTO_PhotoURL();

	EClass getCustomAttributeValueDTO();

	EClass getIterationPlanProgressDTO();

	EClass getMappingEntryDTO();

	EClass getNodeDTO();

	EClass getPlanEditorTabConfigurationDTO();

	EAttribute getPlanEditorTabConfigurationDTO_Priority();

	EClass getPlanModeDTO();

	EClass getPlanPageDTO();

	EClass getProgressInformationDTO();

	EClass getPropertyDTO();

	EClass getScriptDTO();

	EClass getSearchResultDTO();

	EAttribute getSearchResultDTO_Token();

	EClass getSnapshotTypeDTO();

	EAttribute getSnapshotTypeDTO_Id();

	EClass getStateResolutionPairDTO();

	EClass getStateTransitionDTO();

	EAttribute getStateTransitionDTO_TransitionDate();

	EClass getUIItemCollectionDTO();

	EAttribute getUIItemCollectionDTO_Items();

	EClass getUIItemHierarchyDTO();

	EAttribute getUIItemHierarchyDTO_Focus();

	EClass getUIItemMappingDTO();

	EReference getUIItemMappingDTO_Mappings();

	EClass getWorkItemAttributeDTO();

	EAttribute getWorkItemAttributeDTO_PublicId();

	EClass getWorkItemDTO();

	EAttribute getWorkItemDTO_AttributeValues();

	EClass getWorkItemProgressDTO();

	EClass getWorkItemTypeDTO();

	EAttribute getWorkItemTypeDTO_TopLevel();

	EClass getWorkItemsProgressDTO();

	EClass getWorkdayDTO();

	EClass getWorkflowActionDTO();

	EAttribute getWorkflowActionDTO_Id();

	EClass getWorkflowInfoDTO();

	EAttribute getWorkflowInfoDTO_Id();

	EClass getWorkflowResolutionDTO();

	EAttribute getWorkflowResolutionDTO_Id();

	EClass getWorkflowStateDTO();

	EAttribute getWorkflowStateDTO_StateGroup();

	EClass getWorkflowStateGroupDTO();

	EAttribute getWorkflowStateGroupDTO_Id();

	/**
	 * The classes and the features that the implementations name.
	 */
	interface Literals {
		EClass ATTACHED_PAGE_DTO = eINSTANCE.getAttachedPageDTO();

		EAttribute ATTACHED_PAGE_DTO__PAGE_CONTENT = eINSTANCE.getAttachedPageDTO_PageContent();

		EClass CALM_SERVICE_DESCRIPTOR_DTO = eINSTANCE.getCALMServiceDescriptorDTO();

		EClass CALM_SERVICE_PROVIDER_DTO = eINSTANCE.getCALMServiceProviderDTO();

		EAttribute CALM_SERVICE_PROVIDER_DTO__LINK_TYPE_ID = eINSTANCE.getCALMServiceProviderDTO_LinkTypeId();

		EClass CATEGORY_ITEM_DTO = eINSTANCE.getCategoryItemDTO();

		EAttribute CATEGORY_ITEM_DTO__CATEGORY_ID = eINSTANCE.getCategoryItemDTO_CategoryId();

		EClass COLORIZE_DTO = eINSTANCE.getColorizeDTO();
		EClass COMPLEXITY_ATTRIBUTE_DTO = eINSTANCE.getComplexityAttributeDTO();

		EClass CONFIGURATION_DTO = eINSTANCE.getConfigurationDTO();

		EClass CONFIGURATION_ELEMENTS_DTO = eINSTANCE.getConfigurationElementsDTO();

		EClass CONTIBUTOR_ABSENCE_DTO = eINSTANCE.getContibutorAbsenceDTO();

		EAttribute CONTIBUTOR_ABSENCE_DTO__CONTRIBUTOR = eINSTANCE.getContibutorAbsenceDTO_Contributor();

		EClass CONTRIBUTED_PAGE_DTO = eINSTANCE.getContributedPageDTO();

		EClass CONTRIBUTOR_DTO = eINSTANCE.getContributorDTO();

		EAttribute CONTRIBUTOR_DTO__PHOTO_URL = eINSTANCE.getContributorDTO_PhotoURL();

		EClass CUSTOM_ATTRIBUTE_VALUE_DTO = eINSTANCE.getCustomAttributeValueDTO();
		EClass ITERATION_PLAN_PROGRESS_DTO = eINSTANCE.getIterationPlanProgressDTO();

		EClass MAPPING_ENTRY_DTO = eINSTANCE.getMappingEntryDTO();

		EClass NODE_DTO = eINSTANCE.getNodeDTO();

		EClass PLAN_EDITOR_TAB_CONFIGURATION_DTO = eINSTANCE.getPlanEditorTabConfigurationDTO();

		EAttribute PLAN_EDITOR_TAB_CONFIGURATION_DTO__PRIORITY = eINSTANCE.getPlanEditorTabConfigurationDTO_Priority();

		EClass PLAN_MODE_DTO = eINSTANCE.getPlanModeDTO();

		EClass PLAN_PAGE_DTO = eINSTANCE.getPlanPageDTO();

		EClass PROGRESS_INFORMATION_DTO = eINSTANCE.getProgressInformationDTO();

		EClass PROPERTY_DTO = eINSTANCE.getPropertyDTO();

		EClass SCRIPT_DTO = eINSTANCE.getScriptDTO();

		EClass SEARCH_RESULT_DTO = eINSTANCE.getSearchResultDTO();

		EAttribute SEARCH_RESULT_DTO__TOKEN = eINSTANCE.getSearchResultDTO_Token();

		EClass SNAPSHOT_TYPE_DTO = eINSTANCE.getSnapshotTypeDTO();

		EAttribute SNAPSHOT_TYPE_DTO__ID = eINSTANCE.getSnapshotTypeDTO_Id();

		EClass STATE_RESOLUTION_PAIR_DTO = eINSTANCE.getStateResolutionPairDTO();

		EClass STATE_TRANSITION_DTO = eINSTANCE.getStateTransitionDTO();

		EAttribute STATE_TRANSITION_DTO__TRANSITION_DATE = eINSTANCE.getStateTransitionDTO_TransitionDate();

		EClass UI_ITEM_COLLECTION_DTO = eINSTANCE.getUIItemCollectionDTO();

		EAttribute UI_ITEM_COLLECTION_DTO__ITEMS = eINSTANCE.getUIItemCollectionDTO_Items();

		EClass UI_ITEM_HIERARCHY_DTO = eINSTANCE.getUIItemHierarchyDTO();

		EAttribute UI_ITEM_HIERARCHY_DTO__FOCUS = eINSTANCE.getUIItemHierarchyDTO_Focus();

		EClass UI_ITEM_MAPPING_DTO = eINSTANCE.getUIItemMappingDTO();

		EReference UI_ITEM_MAPPING_DTO__MAPPINGS = eINSTANCE.getUIItemMappingDTO_Mappings();

		EClass WORK_ITEM_ATTRIBUTE_DTO = eINSTANCE.getWorkItemAttributeDTO();

		EAttribute WORK_ITEM_ATTRIBUTE_DTO__PUBLIC_ID = eINSTANCE.getWorkItemAttributeDTO_PublicId();

		EClass WORK_ITEM_DTO = eINSTANCE.getWorkItemDTO();

		EAttribute WORK_ITEM_DTO__ATTRIBUTE_VALUES = eINSTANCE.getWorkItemDTO_AttributeValues();

		EClass WORK_ITEM_PROGRESS_DTO = eINSTANCE.getWorkItemProgressDTO();

		EClass WORK_ITEM_TYPE_DTO = eINSTANCE.getWorkItemTypeDTO();

		EAttribute WORK_ITEM_TYPE_DTO__TOP_LEVEL = eINSTANCE.getWorkItemTypeDTO_TopLevel();

		EClass WORK_ITEMS_PROGRESS_DTO = eINSTANCE.getWorkItemsProgressDTO();

		EClass WORKDAY_DTO = eINSTANCE.getWorkdayDTO();

		EClass WORKFLOW_ACTION_DTO = eINSTANCE.getWorkflowActionDTO();

		EAttribute WORKFLOW_ACTION_DTO__ID = eINSTANCE.getWorkflowActionDTO_Id();

		EClass WORKFLOW_INFO_DTO = eINSTANCE.getWorkflowInfoDTO();

		EAttribute WORKFLOW_INFO_DTO__ID = eINSTANCE.getWorkflowInfoDTO_Id();

		EClass WORKFLOW_RESOLUTION_DTO = eINSTANCE.getWorkflowResolutionDTO();

		EAttribute WORKFLOW_RESOLUTION_DTO__ID = eINSTANCE.getWorkflowResolutionDTO_Id();

		EClass WORKFLOW_STATE_DTO = eINSTANCE.getWorkflowStateDTO();

		EAttribute WORKFLOW_STATE_DTO__STATE_GROUP = eINSTANCE.getWorkflowStateDTO_StateGroup();

		EClass WORKFLOW_STATE_GROUP_DTO = eINSTANCE.getWorkflowStateGroupDTO();

		EAttribute WORKFLOW_STATE_GROUP_DTO__ID = eINSTANCE.getWorkflowStateGroupDTO_Id();
	}
}
