package com.ibm.team.apt.internal.common.rest.dto.impl;

import com.ibm.team.apt.internal.common.rest.dto.AttachedPageDTO;
import com.ibm.team.apt.internal.common.rest.dto.CALMServiceDescriptorDTO;
import com.ibm.team.apt.internal.common.rest.dto.CALMServiceProviderDTO;
import com.ibm.team.apt.internal.common.rest.dto.CategoryItemDTO;
import com.ibm.team.apt.internal.common.rest.dto.ColorizeDTO;
import com.ibm.team.apt.internal.common.rest.dto.ComplexityAttributeDTO;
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
import com.ibm.team.apt.internal.common.rest.dto.PlanPageDTO;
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
import com.ibm.team.apt.internal.common.rest.dto.WorkItemAttributeType;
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
import com.ibm.team.apt.internal.common.rest.items.dto.ItemsPackage;
import com.ibm.team.apt.internal.common.rest.items.dto.ResultDTO;
import com.ibm.team.apt.internal.common.rest.items.dto.UIItemDTO;
import com.ibm.team.repository.common.model.RepositoryPackage;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

/**
 * Builds the metamodel in code: class ids in the order below, each class's own features after the ones it
 * inherits, in the order the implementations number them.
 */
public class RestPackageImpl extends EPackageImpl implements RestPackage {
	private EClass attachedPageDTOEClass = null;

	private EClass calmServiceDescriptorDTOEClass = null;

	private EClass calmServiceProviderDTOEClass = null;

	private EClass categoryItemDTOEClass = null;

	private EClass colorizeDTOEClass = null;

	private EClass configurationDTOEClass = null;

	private EClass configurationElementsDTOEClass = null;

	private EClass contibutorAbsenceDTOEClass = null;

	private EClass contributedPageDTOEClass = null;

	private EClass contributorDTOEClass = null;

	private EClass customAttributeValueDTOEClass = null;

	private EClass mappingEntryDTOEClass = null;

	private EClass nodeDTOEClass = null;

	private EClass planEditorTabConfigurationDTOEClass = null;

	private EClass planModeDTOEClass = null;

	private EClass planPageDTOEClass = null;

	private EClass progressInformationDTOEClass = null;

	private EClass propertyDTOEClass = null;

	private EClass scriptDTOEClass = null;

	private EClass searchResultDTOEClass = null;

	private EClass snapshotTypeDTOEClass = null;

	private EClass stateResolutionPairDTOEClass = null;

	private EClass stateTransitionDTOEClass = null;

	private EClass uiItemCollectionDTOEClass = null;

	private EClass uiItemHierarchyDTOEClass = null;

	private EClass uiItemMappingDTOEClass = null;

	private EClass workItemAttributeDTOEClass = null;

	private EClass workItemDTOEClass = null;

	private EClass workItemProgressDTOEClass = null;

	private EClass workItemTypeDTOEClass = null;

	private EClass workItemsProgressDTOEClass = null;

	private EClass workdayDTOEClass = null;

	private EClass workflowActionDTOEClass = null;

	private EClass workflowInfoDTOEClass = null;

	private EClass workflowResolutionDTOEClass = null;

	private EClass workflowStateDTOEClass = null;

	private EClass workflowStateGroupDTOEClass = null;

	private EEnum workItemAttributeTypeEEnum = null;

	private EClass complexityAttributeDTOEClass = null;

	private EClass iterationPlanProgressDTOEClass = null;

	private RestPackageImpl() {
		super(eNS_URI, RestFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	/**
	 * Builds and registers the package on the first call; later calls return the registered one.
	 */
	public static RestPackage init() {
		if (isInited)
			return (RestPackage) EPackage.Registry.INSTANCE.getEPackage(eNS_URI);

		RestPackageImpl theRestPackage = (RestPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof RestPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new RestPackageImpl());
		isInited = true;
		// the supertypes UIItemDTO and ResultDTO come from the items package
		ItemsPackage.eINSTANCE.eClass();
		theRestPackage.createPackageContents();
		theRestPackage.initializePackageContents();
		theRestPackage.freeze();
		EPackage.Registry.INSTANCE.put(eNS_URI, theRestPackage);
		return theRestPackage;
	}

	public EClass getAttachedPageDTO() {
		return attachedPageDTOEClass;
	}

	public EAttribute getAttachedPageDTO_PageContent() {
		return (EAttribute) attachedPageDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getCALMServiceDescriptorDTO() {
		return calmServiceDescriptorDTOEClass;
	}

	public EClass getCALMServiceProviderDTO() {
		return calmServiceProviderDTOEClass;
	}

	public EAttribute getCALMServiceProviderDTO_LinkTypeId() {
		return (EAttribute) calmServiceProviderDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getCategoryItemDTO() {
		return categoryItemDTOEClass;
	}

	public EAttribute getCategoryItemDTO_CategoryId() {
		return (EAttribute) categoryItemDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getColorizeDTO() {
		return colorizeDTOEClass;
	}

	public EClass getComplexityAttributeDTO() {
		return complexityAttributeDTOEClass;
	}

	public EClass getConfigurationDTO() {
		return configurationDTOEClass;
	}

	public EClass getConfigurationElementsDTO() {
		return configurationElementsDTOEClass;
	}

	public EClass getContibutorAbsenceDTO() {
		return contibutorAbsenceDTOEClass;
	}

	public EAttribute getContibutorAbsenceDTO_Contributor() {
		return (EAttribute) contibutorAbsenceDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getContributedPageDTO() {
		return contributedPageDTOEClass;
	}

	public EClass getContributorDTO() {
		return contributorDTOEClass;
	}

	public EAttribute getContributorDTO_PhotoURL() {
		return (EAttribute) contributorDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getCustomAttributeValueDTO() {
		return customAttributeValueDTOEClass;
	}

	public EClass getIterationPlanProgressDTO() {
		return iterationPlanProgressDTOEClass;
	}

	public EClass getMappingEntryDTO() {
		return mappingEntryDTOEClass;
	}

	public EClass getNodeDTO() {
		return nodeDTOEClass;
	}

	public EClass getPlanEditorTabConfigurationDTO() {
		return planEditorTabConfigurationDTOEClass;
	}

	public EAttribute getPlanEditorTabConfigurationDTO_Priority() {
		return (EAttribute) planEditorTabConfigurationDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getPlanModeDTO() {
		return planModeDTOEClass;
	}

	public EClass getPlanPageDTO() {
		return planPageDTOEClass;
	}

	public EClass getProgressInformationDTO() {
		return progressInformationDTOEClass;
	}

	public EClass getPropertyDTO() {
		return propertyDTOEClass;
	}

	public EClass getScriptDTO() {
		return scriptDTOEClass;
	}

	public EClass getSearchResultDTO() {
		return searchResultDTOEClass;
	}

	public EAttribute getSearchResultDTO_Token() {
		return (EAttribute) searchResultDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getSnapshotTypeDTO() {
		return snapshotTypeDTOEClass;
	}

	public EAttribute getSnapshotTypeDTO_Id() {
		return (EAttribute) snapshotTypeDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getStateResolutionPairDTO() {
		return stateResolutionPairDTOEClass;
	}

	public EClass getStateTransitionDTO() {
		return stateTransitionDTOEClass;
	}

	public EAttribute getStateTransitionDTO_TransitionDate() {
		return (EAttribute) stateTransitionDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getUIItemCollectionDTO() {
		return uiItemCollectionDTOEClass;
	}

	public EAttribute getUIItemCollectionDTO_Items() {
		return (EAttribute) uiItemCollectionDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getUIItemHierarchyDTO() {
		return uiItemHierarchyDTOEClass;
	}

	public EAttribute getUIItemHierarchyDTO_Focus() {
		return (EAttribute) uiItemHierarchyDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getUIItemMappingDTO() {
		return uiItemMappingDTOEClass;
	}

	public EReference getUIItemMappingDTO_Mappings() {
		return (EReference) uiItemMappingDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getWorkItemAttributeDTO() {
		return workItemAttributeDTOEClass;
	}

	public EAttribute getWorkItemAttributeDTO_PublicId() {
		return (EAttribute) workItemAttributeDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getWorkItemDTO() {
		return workItemDTOEClass;
	}

	public EAttribute getWorkItemDTO_AttributeValues() {
		return (EAttribute) workItemDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getWorkItemProgressDTO() {
		return workItemProgressDTOEClass;
	}

	public EClass getWorkItemTypeDTO() {
		return workItemTypeDTOEClass;
	}

	public EAttribute getWorkItemTypeDTO_TopLevel() {
		return (EAttribute) workItemTypeDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getWorkItemsProgressDTO() {
		return workItemsProgressDTOEClass;
	}

	public EClass getWorkdayDTO() {
		return workdayDTOEClass;
	}

	public EClass getWorkflowActionDTO() {
		return workflowActionDTOEClass;
	}

	public EAttribute getWorkflowActionDTO_Id() {
		return (EAttribute) workflowActionDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getWorkflowInfoDTO() {
		return workflowInfoDTOEClass;
	}

	public EAttribute getWorkflowInfoDTO_Id() {
		return (EAttribute) workflowInfoDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getWorkflowResolutionDTO() {
		return workflowResolutionDTOEClass;
	}

	public EAttribute getWorkflowResolutionDTO_Id() {
		return (EAttribute) workflowResolutionDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getWorkflowStateDTO() {
		return workflowStateDTOEClass;
	}

	public EAttribute getWorkflowStateDTO_StateGroup() {
		return (EAttribute) workflowStateDTOEClass.getEStructuralFeatures().get(0);
	}

	public EClass getWorkflowStateGroupDTO() {
		return workflowStateGroupDTOEClass;
	}

	public EAttribute getWorkflowStateGroupDTO_Id() {
		return (EAttribute) workflowStateGroupDTOEClass.getEStructuralFeatures().get(0);
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated)
			return;
		isCreated = true;

		attachedPageDTOEClass = createEClass(0);
		createEAttribute(attachedPageDTOEClass, 7);
		createEAttribute(attachedPageDTOEClass, 8);
		createEAttribute(attachedPageDTOEClass, 9);
		createEAttribute(attachedPageDTOEClass, 10);
		calmServiceDescriptorDTOEClass = createEClass(1);
		createEAttribute(calmServiceDescriptorDTOEClass, 0);
		createEAttribute(calmServiceDescriptorDTOEClass, 1);
		createEAttribute(calmServiceDescriptorDTOEClass, 2);
		calmServiceProviderDTOEClass = createEClass(2);
		createEAttribute(calmServiceProviderDTOEClass, 7);
		createEAttribute(calmServiceProviderDTOEClass, 8);
		createEAttribute(calmServiceProviderDTOEClass, 9);
		createEAttribute(calmServiceProviderDTOEClass, 10);
		createEAttribute(calmServiceProviderDTOEClass, 11);
		categoryItemDTOEClass = createEClass(3);
		createEAttribute(categoryItemDTOEClass, 7);
		createEAttribute(categoryItemDTOEClass, 8);
		createEAttribute(categoryItemDTOEClass, 9);
		createEAttribute(categoryItemDTOEClass, 10);
		createEAttribute(categoryItemDTOEClass, 11);
		colorizeDTOEClass = createEClass(4);
		createEAttribute(colorizeDTOEClass, 0);
		createEAttribute(colorizeDTOEClass, 1);
		createEAttribute(colorizeDTOEClass, 2);
		createEAttribute(colorizeDTOEClass, 3);
		createEAttribute(colorizeDTOEClass, 4);
		configurationDTOEClass = createEClass(5);
		createEAttribute(configurationDTOEClass, 7);
		createEAttribute(configurationDTOEClass, 8);
		createEAttribute(configurationDTOEClass, 9);
		createEAttribute(configurationDTOEClass, 10);
		createEAttribute(configurationDTOEClass, 11);
		createEReference(configurationDTOEClass, 12);
		configurationElementsDTOEClass = createEClass(6);
		createEReference(configurationElementsDTOEClass, 0);
		createEReference(configurationElementsDTOEClass, 1);
		createEReference(configurationElementsDTOEClass, 2);
		createEReference(configurationElementsDTOEClass, 3);
		createEReference(configurationElementsDTOEClass, 4);
		createEReference(configurationElementsDTOEClass, 5);
		contibutorAbsenceDTOEClass = createEClass(7);
		createEAttribute(contibutorAbsenceDTOEClass, 7);
		createEAttribute(contibutorAbsenceDTOEClass, 8);
		createEAttribute(contibutorAbsenceDTOEClass, 9);
		createEAttribute(contibutorAbsenceDTOEClass, 10);
		contributedPageDTOEClass = createEClass(8);
		createEAttribute(contributedPageDTOEClass, 0);
		createEAttribute(contributedPageDTOEClass, 1);
		contributorDTOEClass = createEClass(9);
		createEAttribute(contributorDTOEClass, 7);
		createEAttribute(contributorDTOEClass, 8);
		createEAttribute(contributorDTOEClass, 9);
		createEAttribute(contributorDTOEClass, 10);
		customAttributeValueDTOEClass = createEClass(10);
		createEAttribute(customAttributeValueDTOEClass, 0);
		createEAttribute(customAttributeValueDTOEClass, 1);
		mappingEntryDTOEClass = createEClass(11);
		createEAttribute(mappingEntryDTOEClass, 0);
		createEAttribute(mappingEntryDTOEClass, 1);
		nodeDTOEClass = createEClass(12);
		createEAttribute(nodeDTOEClass, 0);
		createEAttribute(nodeDTOEClass, 1);
		planEditorTabConfigurationDTOEClass = createEClass(13);
		createEAttribute(planEditorTabConfigurationDTOEClass, 13);
		planModeDTOEClass = createEClass(14);
		createEAttribute(planModeDTOEClass, 0);
		createEAttribute(planModeDTOEClass, 1);
		createEAttribute(planModeDTOEClass, 2);
		createEAttribute(planModeDTOEClass, 3);
		createEReference(planModeDTOEClass, 4);
		createEReference(planModeDTOEClass, 5);
		createEReference(planModeDTOEClass, 6);
		createEReference(planModeDTOEClass, 7);
		createEReference(planModeDTOEClass, 8);
		createEReference(planModeDTOEClass, 9);
		createEAttribute(planModeDTOEClass, 10);
		planPageDTOEClass = createEClass(15);
		progressInformationDTOEClass = createEClass(16);
		createEAttribute(progressInformationDTOEClass, 0);
		createEAttribute(progressInformationDTOEClass, 1);
		createEAttribute(progressInformationDTOEClass, 2);
		createEAttribute(progressInformationDTOEClass, 3);
		createEAttribute(progressInformationDTOEClass, 4);
		createEAttribute(progressInformationDTOEClass, 5);
		createEAttribute(progressInformationDTOEClass, 6);
		createEAttribute(progressInformationDTOEClass, 7);
		createEAttribute(progressInformationDTOEClass, 8);
		createEAttribute(progressInformationDTOEClass, 9);
		propertyDTOEClass = createEClass(17);
		createEAttribute(propertyDTOEClass, 0);
		createEAttribute(propertyDTOEClass, 1);
		scriptDTOEClass = createEClass(18);
		createEAttribute(scriptDTOEClass, 0);
		createEAttribute(scriptDTOEClass, 1);
		searchResultDTOEClass = createEClass(19);
		createEAttribute(searchResultDTOEClass, 6);
		createEAttribute(searchResultDTOEClass, 7);
		createEAttribute(searchResultDTOEClass, 8);
		snapshotTypeDTOEClass = createEClass(20);
		createEAttribute(snapshotTypeDTOEClass, 7);
		createEAttribute(snapshotTypeDTOEClass, 8);
		stateResolutionPairDTOEClass = createEClass(21);
		createEAttribute(stateResolutionPairDTOEClass, 0);
		createEAttribute(stateResolutionPairDTOEClass, 1);
		stateTransitionDTOEClass = createEClass(22);
		createEAttribute(stateTransitionDTOEClass, 7);
		createEAttribute(stateTransitionDTOEClass, 8);
		uiItemCollectionDTOEClass = createEClass(23);
		createEAttribute(uiItemCollectionDTOEClass, 7);
		uiItemHierarchyDTOEClass = createEClass(24);
		createEAttribute(uiItemHierarchyDTOEClass, 7);
		createEReference(uiItemHierarchyDTOEClass, 8);
		uiItemMappingDTOEClass = createEClass(25);
		createEReference(uiItemMappingDTOEClass, 7);
		workItemAttributeDTOEClass = createEClass(26);
		createEAttribute(workItemAttributeDTOEClass, 7);
		createEAttribute(workItemAttributeDTOEClass, 8);
		createEAttribute(workItemAttributeDTOEClass, 9);
		createEAttribute(workItemAttributeDTOEClass, 10);
		createEAttribute(workItemAttributeDTOEClass, 11);
		createEAttribute(workItemAttributeDTOEClass, 12);
		workItemDTOEClass = createEClass(27);
		createEAttribute(workItemDTOEClass, 7);
		createEReference(workItemDTOEClass, 8);
		createEAttribute(workItemDTOEClass, 9);
		createEAttribute(workItemDTOEClass, 10);
		createEAttribute(workItemDTOEClass, 11);
		createEAttribute(workItemDTOEClass, 12);
		workItemProgressDTOEClass = createEClass(28);
		createEAttribute(workItemProgressDTOEClass, 10);
		createEAttribute(workItemProgressDTOEClass, 11);
		workItemTypeDTOEClass = createEClass(29);
		createEAttribute(workItemTypeDTOEClass, 7);
		createEAttribute(workItemTypeDTOEClass, 8);
		createEAttribute(workItemTypeDTOEClass, 9);
		createEAttribute(workItemTypeDTOEClass, 10);
		workItemsProgressDTOEClass = createEClass(30);
		createEReference(workItemsProgressDTOEClass, 0);
		workdayDTOEClass = createEClass(31);
		createEAttribute(workdayDTOEClass, 0);
		createEAttribute(workdayDTOEClass, 1);
		createEAttribute(workdayDTOEClass, 2);
		workflowActionDTOEClass = createEClass(32);
		createEAttribute(workflowActionDTOEClass, 7);
		createEAttribute(workflowActionDTOEClass, 8);
		createEAttribute(workflowActionDTOEClass, 9);
		createEAttribute(workflowActionDTOEClass, 10);
		workflowInfoDTOEClass = createEClass(33);
		createEAttribute(workflowInfoDTOEClass, 7);
		createEAttribute(workflowInfoDTOEClass, 8);
		createEAttribute(workflowInfoDTOEClass, 9);
		createEAttribute(workflowInfoDTOEClass, 10);
		createEAttribute(workflowInfoDTOEClass, 11);
		workflowResolutionDTOEClass = createEClass(34);
		createEAttribute(workflowResolutionDTOEClass, 7);
		workflowStateDTOEClass = createEClass(35);
		createEAttribute(workflowStateDTOEClass, 7);
		createEAttribute(workflowStateDTOEClass, 8);
		workflowStateGroupDTOEClass = createEClass(36);
		createEAttribute(workflowStateGroupDTOEClass, 7);
		createEAttribute(workflowStateGroupDTOEClass, 8);
		createEReference(workflowStateGroupDTOEClass, 9);
		workItemAttributeTypeEEnum = createEEnum(37);
		complexityAttributeDTOEClass = createEClass(38);
		createEAttribute(complexityAttributeDTOEClass, 7);
		createEAttribute(complexityAttributeDTOEClass, 8);
		iterationPlanProgressDTOEClass = createEClass(39);
		createEAttribute(iterationPlanProgressDTOEClass, 10);
		createEAttribute(iterationPlanProgressDTOEClass, 11);
		createEAttribute(iterationPlanProgressDTOEClass, 12);
		createEAttribute(iterationPlanProgressDTOEClass, 13);
		createEReference(iterationPlanProgressDTOEClass, 14);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized)
			return;
		isInitialized = true;

		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		ItemsPackage theItemsPackage = ItemsPackage.eINSTANCE;

		attachedPageDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		calmServiceProviderDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		categoryItemDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		configurationDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		contibutorAbsenceDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		contributedPageDTOEClass.getESuperTypes().add(getPlanPageDTO());
		contributorDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		planEditorTabConfigurationDTOEClass.getESuperTypes().add(getConfigurationDTO());
		searchResultDTOEClass.getESuperTypes().add(theItemsPackage.getResultDTO());
		snapshotTypeDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		stateTransitionDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		uiItemCollectionDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		uiItemHierarchyDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		uiItemMappingDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		workItemAttributeDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		workItemDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		workItemProgressDTOEClass.getESuperTypes().add(getProgressInformationDTO());
		workItemTypeDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		workflowActionDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		workflowInfoDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		workflowResolutionDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		workflowStateDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		workflowStateGroupDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		complexityAttributeDTOEClass.getESuperTypes().add(theItemsPackage.getUIItemDTO());
		iterationPlanProgressDTOEClass.getESuperTypes().add(getProgressInformationDTO());

		initEClass(attachedPageDTOEClass, AttachedPageDTO.class, "AttachedPageDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) attachedPageDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "pageContent", null, 0, 1, AttachedPageDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) attachedPageDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "wikiSource", null, 0, 1, AttachedPageDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) attachedPageDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "wikiId", null, 0, 1, AttachedPageDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) attachedPageDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEString(), "owner", null, 0, 1, AttachedPageDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(calmServiceDescriptorDTOEClass, CALMServiceDescriptorDTO.class, "CALMServiceDescriptorDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) calmServiceDescriptorDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "title", null, 0, 1, CALMServiceDescriptorDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) calmServiceDescriptorDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "workItemType", null, 0, 1, CALMServiceDescriptorDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) calmServiceDescriptorDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "url", null, 0, 1, CALMServiceDescriptorDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(calmServiceProviderDTOEClass, CALMServiceProviderDTO.class, "CALMServiceProviderDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) calmServiceProviderDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "linkTypeId", null, 0, 1, CALMServiceProviderDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) calmServiceProviderDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "linkName", null, 0, 1, CALMServiceProviderDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) calmServiceProviderDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "serviceDocumentUrl", null, 0, 1, CALMServiceProviderDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) calmServiceProviderDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEBoolean(), "hasSelectionDialog", null, 0, 1, CALMServiceProviderDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) calmServiceProviderDTOEClass.getEStructuralFeatures().get(4), ecorePackage.getEBoolean(), "hasCreationDialog", null, 0, 1, CALMServiceProviderDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(categoryItemDTOEClass, CategoryItemDTO.class, "CategoryItemDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) categoryItemDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "categoryId", null, 0, 1, CategoryItemDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) categoryItemDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "parent", null, 0, 1, CategoryItemDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) categoryItemDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEBoolean(), "archived", null, 0, 1, CategoryItemDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) categoryItemDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEBoolean(), "unassigned", null, 0, 1, CategoryItemDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) categoryItemDTOEClass.getEStructuralFeatures().get(4), ecorePackage.getEString(), "defaultTeamArea", null, 0, 1, CategoryItemDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(colorizeDTOEClass, ColorizeDTO.class, "ColorizeDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) colorizeDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "label", null, 0, 1, ColorizeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) colorizeDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEBoolean(), "enabled", null, 0, 1, ColorizeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) colorizeDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "color", null, 0, 1, ColorizeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) colorizeDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEInt(), "priority", null, 0, 1, ColorizeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) colorizeDTOEClass.getEStructuralFeatures().get(4), ecorePackage.getEString(), "expression", null, 0, 1, ColorizeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(configurationDTOEClass, ConfigurationDTO.class, "ConfigurationDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) configurationDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "id", null, 0, 1, ConfigurationDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) configurationDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "name", null, 0, 1, ConfigurationDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) configurationDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "description", null, 0, 1, ConfigurationDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) configurationDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEString(), "implementation", null, 0, 1, ConfigurationDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) configurationDTOEClass.getEStructuralFeatures().get(4), ecorePackage.getEString(), "deprecated", null, 0, 1, ConfigurationDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEReference((EReference) configurationDTOEClass.getEStructuralFeatures().get(5), getPropertyDTO(), null, "parameters", null, 0, -1, ConfigurationDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEClass(configurationElementsDTOEClass, ConfigurationElementsDTO.class, "ConfigurationElementsDTO", false, false, true); //$NON-NLS-1$
		initEReference((EReference) configurationElementsDTOEClass.getEStructuralFeatures().get(0), getConfigurationDTO(), null, "styles", null, 0, -1, ConfigurationElementsDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEReference((EReference) configurationElementsDTOEClass.getEStructuralFeatures().get(1), getConfigurationDTO(), null, "groupings", null, 0, -1, ConfigurationElementsDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEReference((EReference) configurationElementsDTOEClass.getEStructuralFeatures().get(2), getConfigurationDTO(), null, "sortings", null, 0, -1, ConfigurationElementsDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEReference((EReference) configurationElementsDTOEClass.getEStructuralFeatures().get(3), getConfigurationDTO(), null, "filters", null, 0, -1, ConfigurationElementsDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEReference((EReference) configurationElementsDTOEClass.getEStructuralFeatures().get(4), getConfigurationDTO(), null, "bars", null, 0, -1, ConfigurationElementsDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEReference((EReference) configurationElementsDTOEClass.getEStructuralFeatures().get(5), getConfigurationDTO(), null, "columns", null, 0, -1, ConfigurationElementsDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEClass(contibutorAbsenceDTOEClass, ContibutorAbsenceDTO.class, "ContibutorAbsenceDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) contibutorAbsenceDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "contributor", null, 0, 1, ContibutorAbsenceDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) contibutorAbsenceDTOEClass.getEStructuralFeatures().get(1), RepositoryPackage.eINSTANCE.getTimestamp(), "startDate", null, 0, 1, ContibutorAbsenceDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) contibutorAbsenceDTOEClass.getEStructuralFeatures().get(2), RepositoryPackage.eINSTANCE.getTimestamp(), "endDate", null, 0, 1, ContibutorAbsenceDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) contibutorAbsenceDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEBoolean(), "isWholeDay", null, 0, 1, ContibutorAbsenceDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(contributedPageDTOEClass, ContributedPageDTO.class, "ContributedPageDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) contributedPageDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "pluginId", null, 0, 1, ContributedPageDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) contributedPageDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "widgetId", null, 0, 1, ContributedPageDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(contributorDTOEClass, ContributorDTO.class, "ContributorDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) contributorDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "photoURL", null, 0, 1, ContributorDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) contributorDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "userId", null, 0, 1, ContributorDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) contributorDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "emailAddress", null, 0, 1, ContributorDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) contributorDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEBoolean(), "archived", null, 0, 1, ContributorDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(customAttributeValueDTOEClass, CustomAttributeValueDTO.class, "CustomAttributeValueDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) customAttributeValueDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "attributeId", null, 0, 1, CustomAttributeValueDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) customAttributeValueDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "value", null, 0, 1, CustomAttributeValueDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(mappingEntryDTOEClass, MappingEntryDTO.class, "MappingEntryDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) mappingEntryDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "values", null, 0, -1, MappingEntryDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) mappingEntryDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "key", null, 0, 1, MappingEntryDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(nodeDTOEClass, NodeDTO.class, "NodeDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) nodeDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "outgoing", null, 0, -1, NodeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) nodeDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "value", null, 0, 1, NodeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(planEditorTabConfigurationDTOEClass, PlanEditorTabConfigurationDTO.class, "PlanEditorTabConfigurationDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) planEditorTabConfigurationDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEInt(), "priority", null, 0, 1, PlanEditorTabConfigurationDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(planModeDTOEClass, PlanModeDTO.class, "PlanModeDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) planModeDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "id", null, 0, 1, PlanModeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) planModeDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "name", null, 0, 1, PlanModeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) planModeDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "store", null, 0, 1, PlanModeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) planModeDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEString(), "sharedPlanModeId", null, 0, 1, PlanModeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEReference((EReference) planModeDTOEClass.getEStructuralFeatures().get(4), getConfigurationDTO(), null, "viewMode", null, 0, 1, PlanModeDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEReference((EReference) planModeDTOEClass.getEStructuralFeatures().get(5), getConfigurationDTO(), null, "groupProvider", null, 0, 1, PlanModeDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEReference((EReference) planModeDTOEClass.getEStructuralFeatures().get(6), getConfigurationDTO(), null, "sortMode", null, 0, 1, PlanModeDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEReference((EReference) planModeDTOEClass.getEStructuralFeatures().get(7), getConfigurationDTO(), null, "filters", null, 0, -1, PlanModeDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEReference((EReference) planModeDTOEClass.getEStructuralFeatures().get(8), getConfigurationDTO(), null, "barMode", null, 0, 1, PlanModeDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEReference((EReference) planModeDTOEClass.getEStructuralFeatures().get(9), getColorizeDTO(), null, "colors", null, 0, -1, PlanModeDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) planModeDTOEClass.getEStructuralFeatures().get(10), ecorePackage.getEString(), "columns", null, 0, -1, PlanModeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(planPageDTOEClass, PlanPageDTO.class, "PlanPageDTO", true, false, true); //$NON-NLS-1$
		initEClass(progressInformationDTOEClass, ProgressInformationDTO.class, "ProgressInformationDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) progressInformationDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getELong(), "workHoursDone", null, 0, 1, ProgressInformationDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) progressInformationDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getELong(), "workHoursLeft", null, 0, 1, ProgressInformationDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) progressInformationDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getELong(), "complexityUnitsDone", null, 0, 1, ProgressInformationDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) progressInformationDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getELong(), "complexityUnitsLeft", null, 0, 1, ProgressInformationDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) progressInformationDTOEClass.getEStructuralFeatures().get(4), ecorePackage.getELong(), "realTimeDone", null, 0, 1, ProgressInformationDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) progressInformationDTOEClass.getEStructuralFeatures().get(5), ecorePackage.getELong(), "realTimeLeft", null, 0, 1, ProgressInformationDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) progressInformationDTOEClass.getEStructuralFeatures().get(6), ecorePackage.getEInt(), "openCount", null, 0, 1, ProgressInformationDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) progressInformationDTOEClass.getEStructuralFeatures().get(7), ecorePackage.getEInt(), "closeCount", null, 0, 1, ProgressInformationDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) progressInformationDTOEClass.getEStructuralFeatures().get(8), ecorePackage.getEInt(), "estimatedCount", null, 0, 1, ProgressInformationDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) progressInformationDTOEClass.getEStructuralFeatures().get(9), ecorePackage.getEInt(), "complexityUnitsEstimatedCount", null, 0, 1, ProgressInformationDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(propertyDTOEClass, PropertyDTO.class, "PropertyDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) propertyDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "key", null, 0, 1, PropertyDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) propertyDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "value", null, 0, 1, PropertyDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(scriptDTOEClass, ScriptDTO.class, "ScriptDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) scriptDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "name", null, 0, 1, ScriptDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) scriptDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "source", null, 0, 1, ScriptDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(searchResultDTOEClass, SearchResultDTO.class, "SearchResultDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) searchResultDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "token", null, 0, 1, SearchResultDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) searchResultDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEInt(), "resultIndex", null, 0, 1, SearchResultDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) searchResultDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEInt(), "totalPlans", null, 0, 1, SearchResultDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(snapshotTypeDTOEClass, SnapshotTypeDTO.class, "SnapshotTypeDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) snapshotTypeDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "id", null, 0, 1, SnapshotTypeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) snapshotTypeDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "name", null, 0, 1, SnapshotTypeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(stateResolutionPairDTOEClass, StateResolutionPairDTO.class, "StateResolutionPairDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) stateResolutionPairDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "state", null, 0, 1, StateResolutionPairDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) stateResolutionPairDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "resolution", null, 0, 1, StateResolutionPairDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(stateTransitionDTOEClass, StateTransitionDTO.class, "StateTransitionDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) stateTransitionDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getELong(), "transitionDate", null, 0, 1, StateTransitionDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) stateTransitionDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEInt(), "workItemId", null, 0, 1, StateTransitionDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(uiItemCollectionDTOEClass, UIItemCollectionDTO.class, "UIItemCollectionDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) uiItemCollectionDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "items", null, 0, -1, UIItemCollectionDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(uiItemHierarchyDTOEClass, UIItemHierarchyDTO.class, "UIItemHierarchyDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) uiItemHierarchyDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "focus", null, 0, 1, UIItemHierarchyDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEReference((EReference) uiItemHierarchyDTOEClass.getEStructuralFeatures().get(1), getNodeDTO(), null, "nodes", null, 0, -1, UIItemHierarchyDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEClass(uiItemMappingDTOEClass, UIItemMappingDTO.class, "UIItemMappingDTO", false, false, true); //$NON-NLS-1$
		initEReference((EReference) uiItemMappingDTOEClass.getEStructuralFeatures().get(0), getMappingEntryDTO(), null, "mappings", null, 0, -1, UIItemMappingDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEClass(workItemAttributeDTOEClass, WorkItemAttributeDTO.class, "WorkItemAttributeDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workItemAttributeDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "publicId", null, 0, 1, WorkItemAttributeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workItemAttributeDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "internalId", null, 0, 1, WorkItemAttributeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workItemAttributeDTOEClass.getEStructuralFeatures().get(2), workItemAttributeTypeEEnum, "attributeType", "STRING", 0, 1, WorkItemAttributeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$ //$NON-NLS-2$
		initEAttribute((EAttribute) workItemAttributeDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEString(), "referenceType", null, 0, 1, WorkItemAttributeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workItemAttributeDTOEClass.getEStructuralFeatures().get(4), ecorePackage.getEString(), "valueSet", null, 0, -1, WorkItemAttributeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workItemAttributeDTOEClass.getEStructuralFeatures().get(5), ecorePackage.getEString(), "nullValue", null, 0, 1, WorkItemAttributeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(workItemDTOEClass, WorkItemDTO.class, "WorkItemDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workItemDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "attributeValues", null, 0, -1, WorkItemDTO.class, false, false, true, true, false, false, false, true); //$NON-NLS-1$
		initEReference((EReference) workItemDTOEClass.getEStructuralFeatures().get(1), getProgressInformationDTO(), null, "progressInformation", null, 0, 1, WorkItemDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workItemDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "workflow", null, 0, 1, WorkItemDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workItemDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEString(), "parent", null, 0, 1, WorkItemDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workItemDTOEClass.getEStructuralFeatures().get(4), ecorePackage.getEString(), "workItemType", null, 0, 1, WorkItemDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workItemDTOEClass.getEStructuralFeatures().get(5), ecorePackage.getEString(), "projectArea", null, 0, 1, WorkItemDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(workItemProgressDTOEClass, WorkItemProgressDTO.class, "WorkItemProgressDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workItemProgressDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "itemId", null, 0, 1, WorkItemProgressDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workItemProgressDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "descendants", null, 0, -1, WorkItemProgressDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(workItemTypeDTOEClass, WorkItemTypeDTO.class, "WorkItemTypeDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workItemTypeDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEBoolean(), "topLevel", null, 0, 1, WorkItemTypeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workItemTypeDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "workflow", null, 0, 1, WorkItemTypeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workItemTypeDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEBoolean(), "oslcPlanItem", null, 0, 1, WorkItemTypeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workItemTypeDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEString(), "supportedAttributes", null, 0, -1, WorkItemTypeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(workItemsProgressDTOEClass, WorkItemsProgressDTO.class, "WorkItemsProgressDTO", false, false, true); //$NON-NLS-1$
		initEReference((EReference) workItemsProgressDTOEClass.getEStructuralFeatures().get(0), getWorkItemProgressDTO(), null, "workItems", null, 0, -1, WorkItemsProgressDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$
		initEClass(workdayDTOEClass, WorkdayDTO.class, "WorkdayDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workdayDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEInt(), "day", null, 0, 1, WorkdayDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workdayDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getELong(), "endTime", null, 0, 1, WorkdayDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workdayDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getELong(), "workingTime", null, 0, 1, WorkdayDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(workflowActionDTOEClass, WorkflowActionDTO.class, "WorkflowActionDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workflowActionDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "id", null, 0, 1, WorkflowActionDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workflowActionDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "startStates", null, 0, -1, WorkflowActionDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workflowActionDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "endState", null, 0, 1, WorkflowActionDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workflowActionDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEString(), "resolutions", null, 0, -1, WorkflowActionDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(workflowInfoDTOEClass, WorkflowInfoDTO.class, "WorkflowInfoDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workflowInfoDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "id", null, 0, 1, WorkflowInfoDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workflowInfoDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "states", null, 0, -1, WorkflowInfoDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workflowInfoDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "resolutions", null, 0, -1, WorkflowInfoDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workflowInfoDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEString(), "actions", null, 0, -1, WorkflowInfoDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workflowInfoDTOEClass.getEStructuralFeatures().get(4), ecorePackage.getEString(), "startAction", null, 0, 1, WorkflowInfoDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(workflowResolutionDTOEClass, WorkflowResolutionDTO.class, "WorkflowResolutionDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workflowResolutionDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "id", null, 0, 1, WorkflowResolutionDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(workflowStateDTOEClass, WorkflowStateDTO.class, "WorkflowStateDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workflowStateDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEInt(), "stateGroup", null, 0, 1, WorkflowStateDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workflowStateDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "id", null, 0, 1, WorkflowStateDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(workflowStateGroupDTOEClass, WorkflowStateGroupDTO.class, "WorkflowStateGroupDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workflowStateGroupDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "id", null, 0, 1, WorkflowStateGroupDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) workflowStateGroupDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "topLevelGroupId", null, 0, 1, WorkflowStateGroupDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEReference((EReference) workflowStateGroupDTOEClass.getEStructuralFeatures().get(2), getStateResolutionPairDTO(), null, "stateResolutionPairs", null, 0, -1, WorkflowStateGroupDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$

		initEClass(complexityAttributeDTOEClass, ComplexityAttributeDTO.class, "ComplexityAttributeDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) complexityAttributeDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "attributeId", null, 0, 1, ComplexityAttributeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) complexityAttributeDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEString(), "unit", null, 0, 1, ComplexityAttributeDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEClass(iterationPlanProgressDTOEClass, IterationPlanProgressDTO.class, "IterationPlanProgressDTO", false, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) iterationPlanProgressDTOEClass.getEStructuralFeatures().get(0), ecorePackage.getEString(), "planId", null, 0, 1, IterationPlanProgressDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) iterationPlanProgressDTOEClass.getEStructuralFeatures().get(1), ecorePackage.getEBoolean(), "useComplexity", null, 0, 1, IterationPlanProgressDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) iterationPlanProgressDTOEClass.getEStructuralFeatures().get(2), ecorePackage.getEString(), "labelProviderImplementation", null, 0, 1, IterationPlanProgressDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEAttribute((EAttribute) iterationPlanProgressDTOEClass.getEStructuralFeatures().get(3), ecorePackage.getEString(), "computerImplementation", null, 0, 1, IterationPlanProgressDTO.class, false, false, true, true, false, true, false, true); //$NON-NLS-1$
		initEReference((EReference) iterationPlanProgressDTOEClass.getEStructuralFeatures().get(4), getComplexityAttributeDTO(), null, "complexityAttribute", null, 0, 1, IterationPlanProgressDTO.class, false, false, true, false, true, true, true, false, true); //$NON-NLS-1$

		initEEnum(workItemAttributeTypeEEnum, WorkItemAttributeType.class, "WorkItemAttributeType"); //$NON-NLS-1$
		addEEnumLiteral(workItemAttributeTypeEEnum, WorkItemAttributeType.STRING_LITERAL);
		addEEnumLiteral(workItemAttributeTypeEEnum, WorkItemAttributeType.HTML_LITERAL);
		addEEnumLiteral(workItemAttributeTypeEEnum, WorkItemAttributeType.INTEGER_LITERAL);
		addEEnumLiteral(workItemAttributeTypeEEnum, WorkItemAttributeType.FLOAT_LITERAL);
		addEEnumLiteral(workItemAttributeTypeEEnum, WorkItemAttributeType.DECIMAL_LITERAL);
		addEEnumLiteral(workItemAttributeTypeEEnum, WorkItemAttributeType.BOOLEAN_LITERAL);
		addEEnumLiteral(workItemAttributeTypeEEnum, WorkItemAttributeType.DATE_LITERAL);
		addEEnumLiteral(workItemAttributeTypeEEnum, WorkItemAttributeType.TAGS_LITERAL);
		addEEnumLiteral(workItemAttributeTypeEEnum, WorkItemAttributeType.DURATION_LITERAL);
		addEEnumLiteral(workItemAttributeTypeEEnum, WorkItemAttributeType.UUID_LITERAL);
		addEEnumLiteral(workItemAttributeTypeEEnum, WorkItemAttributeType.ITEM_LITERAL);
		addEEnumLiteral(workItemAttributeTypeEEnum, WorkItemAttributeType.ENUMERATION_LITERAL);
		addEEnumLiteral(workItemAttributeTypeEEnum, WorkItemAttributeType.STATE_LITERAL);
		addEEnumLiteral(workItemAttributeTypeEEnum, WorkItemAttributeType.RESOLUTION_LITERAL);
		addEEnumLiteral(workItemAttributeTypeEEnum, WorkItemAttributeType.OTHER_LITERAL);

		createResource(eNS_URI);
	}
}
