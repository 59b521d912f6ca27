package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.AttachedPageDTO;
import com.ibm.team.apt.internal.common.rest.dto.CALMServiceDescriptorDTO;
import com.ibm.team.apt.internal.common.rest.dto.CALMServiceProviderDTO;
import com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO;
import com.ibm.team.apt.internal.common.rest.dto.ColorizeDTO;
import com.ibm.team.apt.internal.common.rest.dto.ConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.dto.ConfigurationElementsDTO;
import com.ibm.team.apt.internal.common.rest.dto.ContibutorAbsenceDTO;
import com.ibm.team.apt.internal.common.rest.dto.ContributedPageDTO;
import com.ibm.team.apt.internal.common.rest.dto.ContributorDTO;
import com.ibm.team.apt.internal.common.rest.dto.CustomAttributeValueDTO;
import com.ibm.team.apt.internal.common.rest.dto.IterationPlanProgressDTO;
import com.ibm.team.apt.internal.common.rest.dto.MappingEntryDTO;
import com.ibm.team.apt.internal.common.rest.dto.NodeDTO;
import com.ibm.team.apt.internal.common.rest.dto.PlanEditorTabConfigurationDTO;
import com.ibm.team.apt.internal.common.rest.dto.PlanModeDTO;
import com.ibm.team.apt.internal.common.rest.dto.ProgressInformationDTO;
import com.ibm.team.apt.internal.common.rest.dto.PropertyDTO;
import com.ibm.team.apt.internal.common.rest.dto.RestFactory;
import com.ibm.team.apt.internal.common.rest.dto.RestPackage;
import com.ibm.team.apt.internal.common.rest.dto.ScriptDTO;
import com.ibm.team.apt.internal.common.rest.dto.SearchResultDTO;
import com.ibm.team.apt.internal.common.rest.dto.SnapshotTypeDTO;
import com.ibm.team.apt.internal.common.rest.dto.StateResolutionPairDTO;
import com.ibm.team.apt.internal.common.rest.dto.StateTransitionDTO;
import com.ibm.team.apt.internal.common.rest.dto.UIItemCollectionDTO;
import com.ibm.team.apt.internal.common.rest.dto.UIItemHierarchyDTO;
import com.ibm.team.apt.internal.common.rest.dto.UIItemMappingDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemAttributeDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemProgressDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemTypeDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkItemsProgressDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkdayDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowActionDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowInfoDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowResolutionDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowStateDTO;
import com.ibm.team.apt.internal.common.rest.dto.WorkflowStateGroupDTO;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.impl.EFactoryImpl;

/**
 * Makes the objects of RestPackage by class id.
 */
public class RestFactoryImpl extends EFactoryImpl implements RestFactory {
	/**
	 * The factory registered under the package's namespace URI, else a new one.
	 */
	public static RestFactory init() {
		Object registered = EPackage.Registry.INSTANCE.getEFactory(RestPackage.eNS_URI);
		if (registered instanceof RestFactory)
			return (RestFactory) registered;
		return new RestFactoryImpl();
	}

	public EObject create(EClass eClass) {
		switch (eClass.getClassifierID()) {
			case 0: return createAttachedPageDTO();
			case 1: return createCALMServiceDescriptorDTO();
			case 2: return createCALMServiceProviderDTO();
			case 3: return createCategoryItemDTO();
			case 4: return createColorizeDTO();
			case 5: return createConfigurationDTO();
			case 6: return createConfigurationElementsDTO();
			case 7: return createContibutorAbsenceDTO();
			case 8: return createContributedPageDTO();
			case 9: return createContributorDTO();
			case 10: return createCustomAttributeValueDTO();
			case 11: return createMappingEntryDTO();
			case 12: return createNodeDTO();
			case 13: return createPlanEditorTabConfigurationDTO();
			case 14: return createPlanModeDTO();
			case 16: return createProgressInformationDTO();
			case 17: return createPropertyDTO();
			case 18: return createScriptDTO();
			case 19: return createSearchResultDTO();
			case 20: return createSnapshotTypeDTO();
			case 21: return createStateResolutionPairDTO();
			case 22: return createStateTransitionDTO();
			case 23: return createUIItemCollectionDTO();
			case 24: return createUIItemHierarchyDTO();
			case 25: return createUIItemMappingDTO();
			case 26: return createWorkItemAttributeDTO();
			case 27: return createWorkItemDTO();
			case 28: return createWorkItemProgressDTO();
			case 29: return createWorkItemTypeDTO();
			case 30: return createWorkItemsProgressDTO();
			case 31: return createWorkdayDTO();
			case 32: return createWorkflowActionDTO();
			case 33: return createWorkflowInfoDTO();
			case 34: return createWorkflowResolutionDTO();
			case 35: return createWorkflowStateDTO();
			case 36: return createWorkflowStateGroupDTO();
			case 38: return new ComplexityAttributeDTOImpl();
			case 39: return createIterationPlanProgressDTO();
			default:
				throw new IllegalArgumentException("The class '" + eClass.getName() + "' is not a valid classifier"); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	public AttachedPageDTO createAttachedPageDTO() {
		return new AttachedPageDTOImpl();
	}

	public CALMServiceDescriptorDTO createCALMServiceDescriptorDTO() {
		return new CALMServiceDescriptorDTOImpl();
	}

	public CALMServiceProviderDTO createCALMServiceProviderDTO() {
		return new CALMServiceProviderDTOImpl();
	}

	public CategoryItemDTO createCategoryItemDTO() {
		return new CategoryItemDTOImpl();
	}

	public ColorizeDTO createColorizeDTO() {
		return new ColorizeDTOImpl();
	}

	public ConfigurationDTO createConfigurationDTO() {
		return new ConfigurationDTOImpl();
	}

	public ConfigurationElementsDTO createConfigurationElementsDTO() {
		return new ConfigurationElementsDTOImpl();
	}

	public ContibutorAbsenceDTO createContibutorAbsenceDTO() {
		return new ContibutorAbsenceDTOImpl();
	}

	public ContributedPageDTO createContributedPageDTO() {
		return new ContributedPageDTOImpl();
	}

	public ContributorDTO createContributorDTO() {
		return new ContributorDTOImpl();
	}

	public CustomAttributeValueDTO createCustomAttributeValueDTO() {
		return new CustomAttributeValueDTOImpl();
	}

	public IterationPlanProgressDTO createIterationPlanProgressDTO() {
		return new IterationPlanProgressDTOImpl();
	}

	public MappingEntryDTO createMappingEntryDTO() {
		return new MappingEntryDTOImpl();
	}

	public NodeDTO createNodeDTO() {
		return new NodeDTOImpl();
	}

	public PlanEditorTabConfigurationDTO createPlanEditorTabConfigurationDTO() {
		return new PlanEditorTabConfigurationDTOImpl();
	}

	public PlanModeDTO createPlanModeDTO() {
		return new PlanModeDTOImpl();
	}

	public ProgressInformationDTO createProgressInformationDTO() {
		return new ProgressInformationDTOImpl();
	}

	public PropertyDTO createPropertyDTO() {
		return new PropertyDTOImpl();
	}

	public ScriptDTO createScriptDTO() {
		return new ScriptDTOImpl();
	}

	public SearchResultDTO createSearchResultDTO() {
		return new SearchResultDTOImpl();
	}

	public SnapshotTypeDTO createSnapshotTypeDTO() {
		return new SnapshotTypeDTOImpl();
	}

	public StateResolutionPairDTO createStateResolutionPairDTO() {
		return new StateResolutionPairDTOImpl();
	}

	public StateTransitionDTO createStateTransitionDTO() {
		return new StateTransitionDTOImpl();
	}

	public UIItemCollectionDTO createUIItemCollectionDTO() {
		return new UIItemCollectionDTOImpl();
	}

	public UIItemHierarchyDTO createUIItemHierarchyDTO() {
		return new UIItemHierarchyDTOImpl();
	}

	public UIItemMappingDTO createUIItemMappingDTO() {
		return new UIItemMappingDTOImpl();
	}

	public WorkItemAttributeDTO createWorkItemAttributeDTO() {
		return new WorkItemAttributeDTOImpl();
	}

	public WorkItemDTO createWorkItemDTO() {
		return new WorkItemDTOImpl();
	}

	public WorkItemProgressDTO createWorkItemProgressDTO() {
		return new WorkItemProgressDTOImpl();
	}

	public WorkItemTypeDTO createWorkItemTypeDTO() {
		return new WorkItemTypeDTOImpl();
	}

	public WorkItemsProgressDTO createWorkItemsProgressDTO() {
		return new WorkItemsProgressDTOImpl();
	}

	public WorkdayDTO createWorkdayDTO() {
		return new WorkdayDTOImpl();
	}

	public WorkflowActionDTO createWorkflowActionDTO() {
		return new WorkflowActionDTOImpl();
	}

	public WorkflowInfoDTO createWorkflowInfoDTO() {
		return new WorkflowInfoDTOImpl();
	}

	public WorkflowResolutionDTO createWorkflowResolutionDTO() {
		return new WorkflowResolutionDTOImpl();
	}

	public WorkflowStateDTO createWorkflowStateDTO() {
		return new WorkflowStateDTOImpl();
	}

	public WorkflowStateGroupDTO createWorkflowStateGroupDTO() {
		return new WorkflowStateGroupDTOImpl();
	}

}
