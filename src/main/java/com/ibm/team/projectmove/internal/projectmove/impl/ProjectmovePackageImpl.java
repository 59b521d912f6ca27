package com.ibm.team.projectmove.internal.projectmove.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.ibm.team.projectmove.analysisreport.IComponentAnalysisReport;
import com.ibm.team.projectmove.analysisreport.IComponentAnalysisReportHandle;
import com.ibm.team.projectmove.analysisreport.IItemResolution;
import com.ibm.team.projectmove.analysisreport.IReportItem;
import com.ibm.team.projectmove.analysisreport.IReportItemHandle;
import com.ibm.team.projectmove.common.IProjectMoveStatus;
import com.ibm.team.projectmove.common.IProjectMoveStatusHandle;
import com.ibm.team.projectmove.common.IStackTrace;
import com.ibm.team.projectmove.common.IURLMapping;
import com.ibm.team.projectmove.common.IURLMappingHandle;
import com.ibm.team.projectmove.internal.projectmove.ComponentAnalysisReport;
import com.ibm.team.projectmove.internal.projectmove.ComponentAnalysisReportHandle;
import com.ibm.team.projectmove.internal.projectmove.ItemResolution;
import com.ibm.team.projectmove.internal.projectmove.ItemStatesCopied;
import com.ibm.team.projectmove.internal.projectmove.ItemStatesCopiedHandle;
import com.ibm.team.projectmove.internal.projectmove.ItemStatesProcessedCount;
import com.ibm.team.projectmove.internal.projectmove.ItemStatesProcessedCountHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectInfo;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveComponentDescriptor;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveComponentDescriptorHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveDataDescriptor;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveDataDescriptorHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveEndPoint;
import com.ibm.team.projectmove.internal.projectmove.ProjectMovePhase;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveState;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveStatus;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveStatusHandle;
import com.ibm.team.projectmove.internal.projectmove.ProjectMoveType;
import com.ibm.team.projectmove.internal.projectmove.ProjectmoveFactory;
import com.ibm.team.projectmove.internal.projectmove.ProjectmovePackage;
import com.ibm.team.projectmove.internal.projectmove.ReportItem;
import com.ibm.team.projectmove.internal.projectmove.ReportItemHandle;
import com.ibm.team.projectmove.internal.projectmove.ReportType;
import com.ibm.team.projectmove.internal.projectmove.StackTrace;
import com.ibm.team.projectmove.internal.projectmove.URLMapping;
import com.ibm.team.projectmove.internal.projectmove.URLMappingHandle;
import com.ibm.team.repository.common.model.RepositoryPackage;

/**
 * Builds the project-move metamodel: the move's status and URL mappings, the descriptors of the
 * components and data taking part, the counts of copied item states and the analysis reports with
 * their items and resolutions. Item classes derive from the repository's simple item (their own
 * features follow its 17), their handles from its handle; project infos, resolutions and stack
 * traces are helpers. Registered under the namespace URI that the item types are found by.
 */
public class ProjectmovePackageImpl extends EPackageImpl implements ProjectmovePackage {
	private EClass urlMappingEClass = null;

	private EClass urlMappingHandleEClass = null;

	private EClass urlMappingHandleFacadeEClass = null;

	private EClass urlMappingFacadeEClass = null;

	private EClass projectMoveStatusEClass = null;

	private EClass projectMoveStatusHandleEClass = null;

	private EClass projectMoveStatusHandleFacadeEClass = null;

	private EClass projectMoveStatusFacadeEClass = null;

	private EClass projectInfoEClass = null;

	private EClass projectMoveComponentDescriptorEClass = null;

	private EClass projectMoveComponentDescriptorHandleEClass = null;

	private EClass projectMoveDataDescriptorEClass = null;

	private EClass projectMoveDataDescriptorHandleEClass = null;

	private EClass itemStatesCopiedEClass = null;

	private EClass itemStatesCopiedHandleEClass = null;

	private EClass itemStatesProcessedCountEClass = null;

	private EClass itemStatesProcessedCountHandleEClass = null;

	private EClass componentAnalysisReportEClass = null;

	private EClass componentAnalysisReportHandleEClass = null;

	private EClass componentAnalysisReportHandleFacadeEClass = null;

	private EClass componentAnalysisReportFacadeEClass = null;

	private EClass reportItemEClass = null;

	private EClass reportItemHandleEClass = null;

	private EClass reportItemHandleFacadeEClass = null;

	private EClass reportItemFacadeEClass = null;

	private EClass itemResolutionEClass = null;

	private EClass itemResolutionFacadeEClass = null;

	private EClass stackTraceEClass = null;

	private EClass stackTraceFacadeEClass = null;

	private EEnum projectMoveTypeEEnum = null;

	private EEnum projectMovePhaseEEnum = null;

	private EEnum projectMoveStateEEnum = null;

	private EEnum projectMoveEndPointEEnum = null;

	private EEnum reportTypeEEnum = null;

	private ProjectmovePackageImpl() {
		super(eNS_URI, ProjectmoveFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	public static ProjectmovePackage init() {
		if (isInited) return (ProjectmovePackage) EPackage.Registry.INSTANCE.getEPackage(ProjectmovePackage.eNS_URI);
		ProjectmovePackageImpl thePackage = (ProjectmovePackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof ProjectmovePackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new ProjectmovePackageImpl());
		isInited = true;
		// The classes derive from the repository's simple item, handle and helper: that package
		// must be registered before this one is typed.
		RepositoryPackage.eINSTANCE.eClass();
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		// Made while the factory interface is still being initialized (the factory looks the package
		// up first), the package has no factory yet: it gets the one the factory then takes from it.
		if (thePackage.getEFactoryInstance() == null)
			thePackage.setEFactoryInstance(new ProjectmoveFactoryImpl());
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(ProjectmovePackage.eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getURLMapping() {
		return urlMappingEClass;
	}

	public EAttribute getURLMapping_TargetURL() {
		return (EAttribute) urlMappingEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getURLMapping_SourceURL() {
		return (EAttribute) urlMappingEClass.getEStructuralFeatures().get(1);
	}

	public EReference getURLMapping_ProjectMoveStatus() {
		return (EReference) urlMappingEClass.getEStructuralFeatures().get(2);
	}

	public EClass getURLMappingHandle() {
		return urlMappingHandleEClass;
	}

	public EClass getURLMappingHandleFacade() {
		return urlMappingHandleFacadeEClass;
	}

	public EClass getURLMappingFacade() {
		return urlMappingFacadeEClass;
	}

	public EClass getProjectMoveStatus() {
		return projectMoveStatusEClass;
	}

	public EAttribute getProjectMoveStatus_SourceRepositoryURL() {
		return (EAttribute) projectMoveStatusEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getProjectMoveStatus_TargetRepositoryURL() {
		return (EAttribute) projectMoveStatusEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getProjectMoveStatus_EndPoint() {
		return (EAttribute) projectMoveStatusEClass.getEStructuralFeatures().get(2);
	}

	public EReference getProjectMoveStatus_ProjectsMoved() {
		return (EReference) projectMoveStatusEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getProjectMoveStatus_Type() {
		return (EAttribute) projectMoveStatusEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getProjectMoveStatus_Phase() {
		return (EAttribute) projectMoveStatusEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getProjectMoveStatus_State() {
		return (EAttribute) projectMoveStatusEClass.getEStructuralFeatures().get(6);
	}

	public EReference getProjectMoveStatus_StackTraces() {
		return (EReference) projectMoveStatusEClass.getEStructuralFeatures().get(7);
	}

	public EClass getProjectMoveStatusHandle() {
		return projectMoveStatusHandleEClass;
	}

	public EClass getProjectMoveStatusHandleFacade() {
		return projectMoveStatusHandleFacadeEClass;
	}

	public EClass getProjectMoveStatusFacade() {
		return projectMoveStatusFacadeEClass;
	}

	public EClass getProjectInfo() {
		return projectInfoEClass;
	}

	public EAttribute getProjectInfo_Url() {
		return (EAttribute) projectInfoEClass.getEStructuralFeatures().get(0);
	}

	public EReference getProjectInfo_Item() {
		return (EReference) projectInfoEClass.getEStructuralFeatures().get(1);
	}

	public EClass getProjectMoveComponentDescriptor() {
		return projectMoveComponentDescriptorEClass;
	}

	public EAttribute getProjectMoveComponentDescriptor_ComponentId() {
		return (EAttribute) projectMoveComponentDescriptorEClass.getEStructuralFeatures().get(0);
	}

	public EReference getProjectMoveComponentDescriptor_ProjectMoveStatus() {
		return (EReference) projectMoveComponentDescriptorEClass.getEStructuralFeatures().get(1);
	}

	public EClass getProjectMoveComponentDescriptorHandle() {
		return projectMoveComponentDescriptorHandleEClass;
	}

	public EClass getProjectMoveDataDescriptor() {
		return projectMoveDataDescriptorEClass;
	}

	public EAttribute getProjectMoveDataDescriptor_ComponentId() {
		return (EAttribute) projectMoveDataDescriptorEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getProjectMoveDataDescriptor_Marker() {
		return (EAttribute) projectMoveDataDescriptorEClass.getEStructuralFeatures().get(1);
	}

	public EReference getProjectMoveDataDescriptor_ProjectMoveStatus() {
		return (EReference) projectMoveDataDescriptorEClass.getEStructuralFeatures().get(2);
	}

	public EClass getProjectMoveDataDescriptorHandle() {
		return projectMoveDataDescriptorHandleEClass;
	}

	public EClass getItemStatesCopied() {
		return itemStatesCopiedEClass;
	}

	public EAttribute getItemStatesCopied_Id() {
		return (EAttribute) itemStatesCopiedEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getItemStatesCopied_CopiedItemId() {
		return (EAttribute) itemStatesCopiedEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getItemStatesCopied_CopiedStateId() {
		return (EAttribute) itemStatesCopiedEClass.getEStructuralFeatures().get(2);
	}

	public EReference getItemStatesCopied_ProjectMoveStatus() {
		return (EReference) itemStatesCopiedEClass.getEStructuralFeatures().get(3);
	}

	public EClass getItemStatesCopiedHandle() {
		return itemStatesCopiedHandleEClass;
	}

	public EClass getItemStatesProcessedCount() {
		return itemStatesProcessedCountEClass;
	}

	public EAttribute getItemStatesProcessedCount_ProcessedItemCount() {
		return (EAttribute) itemStatesProcessedCountEClass.getEStructuralFeatures().get(0);
	}

	public EReference getItemStatesProcessedCount_ProjectMoveStatus() {
		return (EReference) itemStatesProcessedCountEClass.getEStructuralFeatures().get(1);
	}

	public EClass getItemStatesProcessedCountHandle() {
		return itemStatesProcessedCountHandleEClass;
	}

	public EClass getComponentAnalysisReport() {
		return componentAnalysisReportEClass;
	}

	public EAttribute getComponentAnalysisReport_Name() {
		return (EAttribute) componentAnalysisReportEClass.getEStructuralFeatures().get(0);
	}

	public EReference getComponentAnalysisReport_MoveStatus() {
		return (EReference) componentAnalysisReportEClass.getEStructuralFeatures().get(1);
	}

	public EClass getComponentAnalysisReportHandle() {
		return componentAnalysisReportHandleEClass;
	}

	public EClass getComponentAnalysisReportHandleFacade() {
		return componentAnalysisReportHandleFacadeEClass;
	}

	public EClass getComponentAnalysisReportFacade() {
		return componentAnalysisReportFacadeEClass;
	}

	public EClass getReportItem() {
		return reportItemEClass;
	}

	public EAttribute getReportItem_Description() {
		return (EAttribute) reportItemEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getReportItem_Type() {
		return (EAttribute) reportItemEClass.getEStructuralFeatures().get(1);
	}

	public EReference getReportItem_PossibleResolutions() {
		return (EReference) reportItemEClass.getEStructuralFeatures().get(2);
	}

	public EReference getReportItem_ComponentAnalysisReport() {
		return (EReference) reportItemEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getReportItem_Order() {
		return (EAttribute) reportItemEClass.getEStructuralFeatures().get(4);
	}

	public EReference getReportItem_SelectedResolution() {
		return (EReference) reportItemEClass.getEStructuralFeatures().get(5);
	}

	public EClass getReportItemHandle() {
		return reportItemHandleEClass;
	}

	public EClass getReportItemHandleFacade() {
		return reportItemHandleFacadeEClass;
	}

	public EClass getReportItemFacade() {
		return reportItemFacadeEClass;
	}

	public EClass getItemResolution() {
		return itemResolutionEClass;
	}

	public EAttribute getItemResolution_Description() {
		return (EAttribute) itemResolutionEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getItemResolution_NewValue() {
		return (EAttribute) itemResolutionEClass.getEStructuralFeatures().get(1);
	}

	public EClass getItemResolutionFacade() {
		return itemResolutionFacadeEClass;
	}

	public EClass getStackTrace() {
		return stackTraceEClass;
	}

	public EAttribute getStackTrace_Flattened() {
		return (EAttribute) stackTraceEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getStackTrace_Component() {
		return (EAttribute) stackTraceEClass.getEStructuralFeatures().get(1);
	}

	public EClass getStackTraceFacade() {
		return stackTraceFacadeEClass;
	}

	public EEnum getProjectMoveType() {
		return projectMoveTypeEEnum;
	}

	public EEnum getProjectMovePhase() {
		return projectMovePhaseEEnum;
	}

	public EEnum getProjectMoveState() {
		return projectMoveStateEEnum;
	}

	public EEnum getProjectMoveEndPoint() {
		return projectMoveEndPointEEnum;
	}

	public EEnum getReportType() {
		return reportTypeEEnum;
	}

	public ProjectmoveFactory getProjectmoveFactory() {
		return (ProjectmoveFactory) getEFactoryInstance();
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;
		urlMappingEClass = createEClass(URL_MAPPING);
		createEAttribute(urlMappingEClass, URL_MAPPING__TARGET_URL);
		createEAttribute(urlMappingEClass, URL_MAPPING__SOURCE_URL);
		createEReference(urlMappingEClass, URL_MAPPING__PROJECT_MOVE_STATUS);
		urlMappingHandleEClass = createEClass(URL_MAPPING_HANDLE);
		urlMappingHandleFacadeEClass = createEClass(URL_MAPPING_HANDLE_FACADE);
		urlMappingFacadeEClass = createEClass(URL_MAPPING_FACADE);

		projectMoveStatusEClass = createEClass(PROJECT_MOVE_STATUS);
		createEAttribute(projectMoveStatusEClass, PROJECT_MOVE_STATUS__SOURCE_REPOSITORY_URL);
		createEAttribute(projectMoveStatusEClass, PROJECT_MOVE_STATUS__TARGET_REPOSITORY_URL);
		createEAttribute(projectMoveStatusEClass, PROJECT_MOVE_STATUS__END_POINT);
		createEReference(projectMoveStatusEClass, PROJECT_MOVE_STATUS__PROJECTS_MOVED);
		createEAttribute(projectMoveStatusEClass, PROJECT_MOVE_STATUS__TYPE);
		createEAttribute(projectMoveStatusEClass, PROJECT_MOVE_STATUS__PHASE);
		createEAttribute(projectMoveStatusEClass, PROJECT_MOVE_STATUS__STATE);
		createEReference(projectMoveStatusEClass, PROJECT_MOVE_STATUS__STACK_TRACES);
		projectMoveStatusHandleEClass = createEClass(PROJECT_MOVE_STATUS_HANDLE);
		projectMoveStatusHandleFacadeEClass = createEClass(PROJECT_MOVE_STATUS_HANDLE_FACADE);
		projectMoveStatusFacadeEClass = createEClass(PROJECT_MOVE_STATUS_FACADE);

		projectInfoEClass = createEClass(PROJECT_INFO);
		createEAttribute(projectInfoEClass, PROJECT_INFO__URL);
		createEReference(projectInfoEClass, PROJECT_INFO__ITEM);

		projectMoveComponentDescriptorEClass = createEClass(PROJECT_MOVE_COMPONENT_DESCRIPTOR);
		createEAttribute(projectMoveComponentDescriptorEClass, PROJECT_MOVE_COMPONENT_DESCRIPTOR__COMPONENT_ID);
		createEReference(projectMoveComponentDescriptorEClass, PROJECT_MOVE_COMPONENT_DESCRIPTOR__PROJECT_MOVE_STATUS);
		projectMoveComponentDescriptorHandleEClass = createEClass(PROJECT_MOVE_COMPONENT_DESCRIPTOR_HANDLE);

		projectMoveDataDescriptorEClass = createEClass(PROJECT_MOVE_DATA_DESCRIPTOR);
		createEAttribute(projectMoveDataDescriptorEClass, PROJECT_MOVE_DATA_DESCRIPTOR__COMPONENT_ID);
		createEAttribute(projectMoveDataDescriptorEClass, PROJECT_MOVE_DATA_DESCRIPTOR__MARKER);
		createEReference(projectMoveDataDescriptorEClass, PROJECT_MOVE_DATA_DESCRIPTOR__PROJECT_MOVE_STATUS);
		projectMoveDataDescriptorHandleEClass = createEClass(PROJECT_MOVE_DATA_DESCRIPTOR_HANDLE);

		itemStatesCopiedEClass = createEClass(ITEM_STATES_COPIED);
		createEAttribute(itemStatesCopiedEClass, ITEM_STATES_COPIED__ID);
		createEAttribute(itemStatesCopiedEClass, ITEM_STATES_COPIED__COPIED_ITEM_ID);
		createEAttribute(itemStatesCopiedEClass, ITEM_STATES_COPIED__COPIED_STATE_ID);
		createEReference(itemStatesCopiedEClass, ITEM_STATES_COPIED__PROJECT_MOVE_STATUS);
		itemStatesCopiedHandleEClass = createEClass(ITEM_STATES_COPIED_HANDLE);

		itemStatesProcessedCountEClass = createEClass(ITEM_STATES_PROCESSED_COUNT);
		createEAttribute(itemStatesProcessedCountEClass, ITEM_STATES_PROCESSED_COUNT__PROCESSED_ITEM_COUNT);
		createEReference(itemStatesProcessedCountEClass, ITEM_STATES_PROCESSED_COUNT__PROJECT_MOVE_STATUS);
		itemStatesProcessedCountHandleEClass = createEClass(ITEM_STATES_PROCESSED_COUNT_HANDLE);

		componentAnalysisReportEClass = createEClass(COMPONENT_ANALYSIS_REPORT);
		createEAttribute(componentAnalysisReportEClass, COMPONENT_ANALYSIS_REPORT__NAME);
		createEReference(componentAnalysisReportEClass, COMPONENT_ANALYSIS_REPORT__MOVE_STATUS);
		componentAnalysisReportHandleEClass = createEClass(COMPONENT_ANALYSIS_REPORT_HANDLE);
		componentAnalysisReportHandleFacadeEClass = createEClass(COMPONENT_ANALYSIS_REPORT_HANDLE_FACADE);
		componentAnalysisReportFacadeEClass = createEClass(COMPONENT_ANALYSIS_REPORT_FACADE);

		reportItemEClass = createEClass(REPORT_ITEM);
		createEAttribute(reportItemEClass, REPORT_ITEM__DESCRIPTION);
		createEAttribute(reportItemEClass, REPORT_ITEM__TYPE);
		createEReference(reportItemEClass, REPORT_ITEM__POSSIBLE_RESOLUTIONS);
		createEReference(reportItemEClass, REPORT_ITEM__COMPONENT_ANALYSIS_REPORT);
		createEAttribute(reportItemEClass, REPORT_ITEM__ORDER);
		createEReference(reportItemEClass, REPORT_ITEM__SELECTED_RESOLUTION);
		reportItemHandleEClass = createEClass(REPORT_ITEM_HANDLE);
		reportItemHandleFacadeEClass = createEClass(REPORT_ITEM_HANDLE_FACADE);
		reportItemFacadeEClass = createEClass(REPORT_ITEM_FACADE);

		itemResolutionEClass = createEClass(ITEM_RESOLUTION);
		createEAttribute(itemResolutionEClass, ITEM_RESOLUTION__DESCRIPTION);
		createEAttribute(itemResolutionEClass, ITEM_RESOLUTION__NEW_VALUE);
		itemResolutionFacadeEClass = createEClass(ITEM_RESOLUTION_FACADE);

		stackTraceEClass = createEClass(STACK_TRACE);
		createEAttribute(stackTraceEClass, STACK_TRACE__FLATTENED);
		createEAttribute(stackTraceEClass, STACK_TRACE__COMPONENT);
		stackTraceFacadeEClass = createEClass(STACK_TRACE_FACADE);

		projectMoveTypeEEnum = createEEnum(PROJECT_MOVE_TYPE);
		projectMovePhaseEEnum = createEEnum(PROJECT_MOVE_PHASE);
		projectMoveStateEEnum = createEEnum(PROJECT_MOVE_STATE);
		projectMoveEndPointEEnum = createEEnum(PROJECT_MOVE_END_POINT);
		reportTypeEEnum = createEEnum(REPORT_TYPE);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);
		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);

		// The repository's class comes first: its features take the IDs before the class's own.
		urlMappingEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		urlMappingEClass.getESuperTypes().add(this.getURLMappingHandle());
		urlMappingEClass.getESuperTypes().add(this.getURLMappingFacade());
		urlMappingHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		urlMappingHandleEClass.getESuperTypes().add(this.getURLMappingHandleFacade());
		projectMoveStatusEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		projectMoveStatusEClass.getESuperTypes().add(this.getProjectMoveStatusHandle());
		projectMoveStatusEClass.getESuperTypes().add(this.getProjectMoveStatusFacade());
		projectMoveStatusHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		projectMoveStatusHandleEClass.getESuperTypes().add(this.getProjectMoveStatusHandleFacade());
		projectInfoEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		projectMoveComponentDescriptorEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		projectMoveComponentDescriptorEClass.getESuperTypes().add(this.getProjectMoveComponentDescriptorHandle());
		projectMoveComponentDescriptorHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		projectMoveDataDescriptorEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		projectMoveDataDescriptorEClass.getESuperTypes().add(this.getProjectMoveDataDescriptorHandle());
		projectMoveDataDescriptorHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		itemStatesCopiedEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		itemStatesCopiedEClass.getESuperTypes().add(this.getItemStatesCopiedHandle());
		itemStatesCopiedHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		itemStatesProcessedCountEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		itemStatesProcessedCountEClass.getESuperTypes().add(this.getItemStatesProcessedCountHandle());
		itemStatesProcessedCountHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		componentAnalysisReportEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		componentAnalysisReportEClass.getESuperTypes().add(this.getComponentAnalysisReportHandle());
		componentAnalysisReportEClass.getESuperTypes().add(this.getComponentAnalysisReportFacade());
		componentAnalysisReportHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		componentAnalysisReportHandleEClass.getESuperTypes().add(this.getComponentAnalysisReportHandleFacade());
		reportItemEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItem());
		reportItemEClass.getESuperTypes().add(this.getReportItemHandle());
		reportItemEClass.getESuperTypes().add(this.getReportItemFacade());
		reportItemHandleEClass.getESuperTypes().add(theRepositoryPackage.getSimpleItemHandle());
		reportItemHandleEClass.getESuperTypes().add(this.getReportItemHandleFacade());
		itemResolutionEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		itemResolutionEClass.getESuperTypes().add(this.getItemResolutionFacade());
		stackTraceEClass.getESuperTypes().add(theRepositoryPackage.getHelper());
		stackTraceEClass.getESuperTypes().add(this.getStackTraceFacade());

		initEClass(urlMappingEClass, URLMapping.class, "URLMapping", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getURLMapping_TargetURL(), ecorePackage.getEString(), "targetURL", "", 0, 1, URLMapping.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEAttribute(getURLMapping_SourceURL(), ecorePackage.getEString(), "sourceURL", "", 0, 1, URLMapping.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEReference(getURLMapping_ProjectMoveStatus(), this.getProjectMoveStatusHandleFacade(), null, "projectMoveStatus", null, 0, 1, URLMapping.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEClass(urlMappingHandleEClass, URLMappingHandle.class, "URLMappingHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(urlMappingHandleFacadeEClass, IURLMappingHandle.class, "URLMappingHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(urlMappingFacadeEClass, IURLMapping.class, "URLMappingFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(projectMoveStatusEClass, ProjectMoveStatus.class, "ProjectMoveStatus", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getProjectMoveStatus_SourceRepositoryURL(), ecorePackage.getEString(), "sourceRepositoryURL", null, 0, 1, ProjectMoveStatus.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getProjectMoveStatus_TargetRepositoryURL(), ecorePackage.getEString(), "targetRepositoryURL", null, 0, 1, ProjectMoveStatus.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getProjectMoveStatus_EndPoint(), this.getProjectMoveEndPoint(), "endPoint", null, 0, 1, ProjectMoveStatus.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getProjectMoveStatus_ProjectsMoved(), this.getProjectInfo(), null, "projectsMoved", null, 0, -1, ProjectMoveStatus.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getProjectMoveStatus_Type(), this.getProjectMoveType(), "type", null, 0, 1, ProjectMoveStatus.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getProjectMoveStatus_Phase(), this.getProjectMovePhase(), "phase", null, 0, 1, ProjectMoveStatus.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getProjectMoveStatus_State(), this.getProjectMoveState(), "state", null, 0, 1, ProjectMoveStatus.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getProjectMoveStatus_StackTraces(), this.getStackTraceFacade(), null, "stackTraces", null, 0, -1, ProjectMoveStatus.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEClass(projectMoveStatusHandleEClass, ProjectMoveStatusHandle.class, "ProjectMoveStatusHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(projectMoveStatusHandleFacadeEClass, IProjectMoveStatusHandle.class, "ProjectMoveStatusHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(projectMoveStatusFacadeEClass, IProjectMoveStatus.class, "ProjectMoveStatusFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(projectInfoEClass, ProjectInfo.class, "ProjectInfo", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getProjectInfo_Url(), ecorePackage.getEString(), "url", null, 0, 1, ProjectInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getProjectInfo_Item(), theRepositoryPackage.getItemHandleFacade(), null, "item", null, 0, 1, ProjectInfo.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$

		initEClass(projectMoveComponentDescriptorEClass, ProjectMoveComponentDescriptor.class, "ProjectMoveComponentDescriptor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getProjectMoveComponentDescriptor_ComponentId(), ecorePackage.getEString(), "componentId", null, 0, 1, ProjectMoveComponentDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getProjectMoveComponentDescriptor_ProjectMoveStatus(), this.getProjectMoveStatusHandleFacade(), null, "projectMoveStatus", null, 0, 1, ProjectMoveComponentDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEClass(projectMoveComponentDescriptorHandleEClass, ProjectMoveComponentDescriptorHandle.class, "ProjectMoveComponentDescriptorHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(projectMoveDataDescriptorEClass, ProjectMoveDataDescriptor.class, "ProjectMoveDataDescriptor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getProjectMoveDataDescriptor_ComponentId(), ecorePackage.getEString(), "componentId", null, 0, 1, ProjectMoveDataDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getProjectMoveDataDescriptor_Marker(), ecorePackage.getEString(), "marker", null, 0, 1, ProjectMoveDataDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getProjectMoveDataDescriptor_ProjectMoveStatus(), this.getProjectMoveStatusHandleFacade(), null, "projectMoveStatus", null, 0, 1, ProjectMoveDataDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEClass(projectMoveDataDescriptorHandleEClass, ProjectMoveDataDescriptorHandle.class, "ProjectMoveDataDescriptorHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(itemStatesCopiedEClass, ItemStatesCopied.class, "ItemStatesCopied", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getItemStatesCopied_Id(), ecorePackage.getELong(), "id", null, 0, 1, ItemStatesCopied.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getItemStatesCopied_CopiedItemId(), theRepositoryPackage.getUUID(), "copiedItemId", null, 0, 1, ItemStatesCopied.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getItemStatesCopied_CopiedStateId(), theRepositoryPackage.getUUID(), "copiedStateId", null, 0, 1, ItemStatesCopied.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getItemStatesCopied_ProjectMoveStatus(), this.getProjectMoveStatusHandleFacade(), null, "projectMoveStatus", null, 0, 1, ItemStatesCopied.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEClass(itemStatesCopiedHandleEClass, ItemStatesCopiedHandle.class, "ItemStatesCopiedHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(itemStatesProcessedCountEClass, ItemStatesProcessedCount.class, "ItemStatesProcessedCount", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getItemStatesProcessedCount_ProcessedItemCount(), ecorePackage.getELong(), "processedItemCount", null, 0, 1, ItemStatesProcessedCount.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getItemStatesProcessedCount_ProjectMoveStatus(), this.getProjectMoveStatusHandleFacade(), null, "projectMoveStatus", null, 0, 1, ItemStatesProcessedCount.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEClass(itemStatesProcessedCountHandleEClass, ItemStatesProcessedCountHandle.class, "ItemStatesProcessedCountHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(componentAnalysisReportEClass, ComponentAnalysisReport.class, "ComponentAnalysisReport", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getComponentAnalysisReport_Name(), ecorePackage.getEString(), "name", null, 0, 1, ComponentAnalysisReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getComponentAnalysisReport_MoveStatus(), this.getProjectMoveStatusHandleFacade(), null, "moveStatus", null, 0, 1, ComponentAnalysisReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEClass(componentAnalysisReportHandleEClass, ComponentAnalysisReportHandle.class, "ComponentAnalysisReportHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(componentAnalysisReportHandleFacadeEClass, IComponentAnalysisReportHandle.class, "ComponentAnalysisReportHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(componentAnalysisReportFacadeEClass, IComponentAnalysisReport.class, "ComponentAnalysisReportFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(reportItemEClass, ReportItem.class, "ReportItem", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getReportItem_Description(), ecorePackage.getEString(), "description", "", 0, 1, ReportItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEAttribute(getReportItem_Type(), this.getReportType(), "type", null, 0, 1, ReportItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getReportItem_PossibleResolutions(), this.getItemResolutionFacade(), null, "possibleResolutions", null, 0, -1, ReportItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getReportItem_ComponentAnalysisReport(), this.getComponentAnalysisReportHandleFacade(), null, "componentAnalysisReport", null, 0, 1, ReportItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getReportItem_Order(), ecorePackage.getELong(), "order", null, 0, 1, ReportItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEReference(getReportItem_SelectedResolution(), this.getItemResolutionFacade(), null, "selectedResolution", null, 0, 1, ReportItem.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEClass(reportItemHandleEClass, ReportItemHandle.class, "ReportItemHandle", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(reportItemHandleFacadeEClass, IReportItemHandle.class, "ReportItemHandleFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEClass(reportItemFacadeEClass, IReportItem.class, "ReportItemFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(itemResolutionEClass, ItemResolution.class, "ItemResolution", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getItemResolution_Description(), ecorePackage.getEString(), "description", null, 0, 1, ItemResolution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEAttribute(getItemResolution_NewValue(), ecorePackage.getEString(), "newValue", null, 0, 1, ItemResolution.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEClass(itemResolutionFacadeEClass, IItemResolution.class, "ItemResolutionFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		initEClass(stackTraceEClass, StackTrace.class, "StackTrace", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$
		initEAttribute(getStackTrace_Flattened(), ecorePackage.getEString(), "flattened", "", 0, 1, StackTrace.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$ //$NON-NLS-2$
		initEAttribute(getStackTrace_Component(), ecorePackage.getEString(), "component", null, 0, 1, StackTrace.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED); //$NON-NLS-1$
		initEClass(stackTraceFacadeEClass, IStackTrace.class, "StackTraceFacade", IS_ABSTRACT, IS_INTERFACE, !IS_GENERATED_INSTANCE_CLASS); //$NON-NLS-1$

		// Each enum's first literal is the default of the attributes typed by it.
		initEEnum(projectMoveTypeEEnum, ProjectMoveType.class, "ProjectMoveType"); //$NON-NLS-1$
		addEEnumLiteral(projectMoveTypeEEnum, ProjectMoveType.ANALYZE_ONLY_LITERAL);
		addEEnumLiteral(projectMoveTypeEEnum, ProjectMoveType.MOVE_PROJECTS_LITERAL);

		initEEnum(projectMovePhaseEEnum, ProjectMovePhase.class, "ProjectMovePhase"); //$NON-NLS-1$
		addEEnumLiteral(projectMovePhaseEEnum, ProjectMovePhase.INIITALIZE_MOVE_IN_SOURCE_LITERAL);
		addEEnumLiteral(projectMovePhaseEEnum, ProjectMovePhase.INIITALIZE_MOVE_IN_TARGET_LITERAL);
		addEEnumLiteral(projectMovePhaseEEnum, ProjectMovePhase.ANALYZE_ITEMS_LITERAL);
		addEEnumLiteral(projectMovePhaseEEnum, ProjectMovePhase.COPYING_ITEMS_LITERAL);
		addEEnumLiteral(projectMovePhaseEEnum, ProjectMovePhase.COPYING_DATA_LITERAL);
		addEEnumLiteral(projectMovePhaseEEnum, ProjectMovePhase.POST_PROCESSING_TARGET_ITEMS_LITERAL);
		addEEnumLiteral(projectMovePhaseEEnum, ProjectMovePhase.POST_PROCESSING_SOURCE_ITEMS_LITERAL);
		addEEnumLiteral(projectMovePhaseEEnum, ProjectMovePhase.DELETE_ITEMS_LITERAL);
		addEEnumLiteral(projectMovePhaseEEnum, ProjectMovePhase.DELETE_DATA_LITERAL);
		addEEnumLiteral(projectMovePhaseEEnum, ProjectMovePhase.FINALIZE_MOVE_IN_SOURCE_LITERAL);
		addEEnumLiteral(projectMovePhaseEEnum, ProjectMovePhase.FINALIZE_MOVE_IN_TARGET_LITERAL);

		initEEnum(projectMoveStateEEnum, ProjectMoveState.class, "ProjectMoveState"); //$NON-NLS-1$
		addEEnumLiteral(projectMoveStateEEnum, ProjectMoveState.NOT_STARTED_LITERAL);
		addEEnumLiteral(projectMoveStateEEnum, ProjectMoveState.IN_PROGRESS_LITERAL);
		addEEnumLiteral(projectMoveStateEEnum, ProjectMoveState.COMPLETED_LITERAL);
		addEEnumLiteral(projectMoveStateEEnum, ProjectMoveState.CANCELLED_LITERAL);
		addEEnumLiteral(projectMoveStateEEnum, ProjectMoveState.SUSPENDED_LITERAL);
		addEEnumLiteral(projectMoveStateEEnum, ProjectMoveState.FAILED_LITERAL);

		initEEnum(projectMoveEndPointEEnum, ProjectMoveEndPoint.class, "ProjectMoveEndPoint"); //$NON-NLS-1$
		addEEnumLiteral(projectMoveEndPointEEnum, ProjectMoveEndPoint.SOURCE_REPO_LITERAL);
		addEEnumLiteral(projectMoveEndPointEEnum, ProjectMoveEndPoint.TARGET_REPO_LITERAL);

		initEEnum(reportTypeEEnum, ReportType.class, "ReportType"); //$NON-NLS-1$
		addEEnumLiteral(reportTypeEEnum, ReportType.INFO_LITERAL);
		addEEnumLiteral(reportTypeEEnum, ReportType.WARNING_LITERAL);
		addEEnumLiteral(reportTypeEEnum, ReportType.ERROR_LITERAL);

		createResource(eNS_URI);
	}
}
