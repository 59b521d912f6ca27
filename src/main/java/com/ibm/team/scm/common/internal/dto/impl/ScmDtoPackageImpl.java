package com.ibm.team.scm.common.internal.dto.impl;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.impl.EPackageImpl;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.scm.common.internal.ScmPackage;
import com.ibm.team.scm.common.internal.dto.NameFilter;
import com.ibm.team.scm.common.internal.dto.DateRange;
import com.ibm.team.scm.common.internal.dto.FlowFilter;
import com.ibm.team.scm.common.internal.dto.WorkspaceEnum;
import com.ibm.team.scm.common.internal.dto.WorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.dto.BaselineSearchCriteria;
import com.ibm.team.scm.common.internal.dto.BaselineSetSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ChangeSetSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ComponentSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ContributorDeferringScope;
import com.ibm.team.scm.common.internal.dto.LockSearchCriteria;
import com.ibm.team.scm.common.internal.dto.PermissionContextProvider;
import com.ibm.team.scm.common.internal.dto.PrivateScope;
import com.ibm.team.scm.common.internal.dto.ProcessAreaScope;
import com.ibm.team.scm.common.internal.dto.PublicScope;
import com.ibm.team.scm.common.internal.dto.VersionablePermissionsReport;
import com.ibm.team.scm.common.internal.dto.FileSearchCriteria;
import com.ibm.team.scm.common.internal.dto.WorkspaceComponentPair;
import com.ibm.team.scm.common.internal.dto.HistoryProvider;
import com.ibm.team.scm.common.internal.dto.ConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.ComponentOperationDescriptor;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.ScmDtoPackage;

/**
 * Builds the scm data transfer metamodel: creates the classes and their features, then types them, and
 * registers the package under its namespace URI.
 */
public class ScmDtoPackageImpl extends EPackageImpl implements ScmDtoPackage {
	private EClass nameFilterEClass = null;
	private EClass dateRangeEClass = null;
	private EClass flowFilterEClass = null;
	private EClass workspaceSearchCriteriaEClass = null;
	private EEnum workspaceEnumEEnum = null;
	private EClass componentSearchCriteriaEClass = null;
	private EClass privateScopeEClass = null;
	private EClass publicScopeEClass = null;
	private EClass contributorDeferringScopeEClass = null;
	private EClass processAreaScopeEClass = null;
	private EClass lockSearchCriteriaEClass = null;
	private EClass permissionContextProviderEClass = null;
	private EClass changeSetSearchCriteriaEClass = null;
	private EClass baselineSetSearchCriteriaEClass = null;
	private EClass versionablePermissionsReportEClass = null;
	private EClass fileSearchCriteriaEClass = null;
	private EClass workspaceComponentPairEClass = null;
	private EClass historyProviderEClass = null;
	private EClass configurationProviderEClass = null;
	private EClass baselineSearchCriteriaEClass = null;
	private EClass componentOperationDescriptorEClass = null;

	private ScmDtoPackageImpl() {
		super(eNS_URI, ScmDtoFactory.eINSTANCE);
	}

	private static boolean isInited = false;

	/**
	 * Creates, initialises and registers the package, once; later calls return the registered one.
	 */
	public static ScmDtoPackage init() {
		if (isInited) return (ScmDtoPackage) EPackage.Registry.INSTANCE.getEPackage(ScmDtoPackage.eNS_URI);
		ScmDtoPackageImpl thePackage = (ScmDtoPackageImpl) (EPackage.Registry.INSTANCE.get(eNS_URI) instanceof ScmDtoPackageImpl ? EPackage.Registry.INSTANCE.get(eNS_URI) : new ScmDtoPackageImpl());
		isInited = true;
		RepositoryPackage.eINSTANCE.eClass();
		ScmPackage.eINSTANCE.eClass();
		thePackage.createPackageContents();
		thePackage.initializePackageContents();
		// Made while the factory interface is still being initialized (the factory looks the package
		// up first), the package has no factory yet: it gets the one the factory then takes from it.
		if (thePackage.getEFactoryInstance() == null)
			thePackage.setEFactoryInstance(new ScmDtoFactoryImpl());
		thePackage.freeze();
		EPackage.Registry.INSTANCE.put(ScmDtoPackage.eNS_URI, thePackage);
		return thePackage;
	}

	public EClass getNameFilter() {
		return nameFilterEClass;
	}

	public EAttribute getNameFilter_MatchPattern() {
		return (EAttribute) nameFilterEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getNameFilter_Exact() {
		return (EAttribute) nameFilterEClass.getEStructuralFeatures().get(1);
	}

	public EAttribute getNameFilter_IgnoreCase() {
		return (EAttribute) nameFilterEClass.getEStructuralFeatures().get(2);
	}

	public EClass getDateRange() {
		return dateRangeEClass;
	}

	public EAttribute getDateRange_Start() {
		return (EAttribute) dateRangeEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getDateRange_End() {
		return (EAttribute) dateRangeEClass.getEStructuralFeatures().get(1);
	}

	public EClass getFlowFilter() {
		return flowFilterEClass;
	}

	public EReference getFlowFilter_Target() {
		return (EReference) flowFilterEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getFlowFilter_FlowKind() {
		return (EAttribute) flowFilterEClass.getEStructuralFeatures().get(1);
	}

	public EClass getWorkspaceSearchCriteria() {
		return workspaceSearchCriteriaEClass;
	}

	public EAttribute getWorkspaceSearchCriteria_Kind() {
		return (EAttribute) workspaceSearchCriteriaEClass.getEStructuralFeatures().get(0);
	}

	public EReference getWorkspaceSearchCriteria_FilterByOwnerOptional() {
		return (EReference) workspaceSearchCriteriaEClass.getEStructuralFeatures().get(1);
	}

	public EReference getWorkspaceSearchCriteria_OptionalNameFilter() {
		return (EReference) workspaceSearchCriteriaEClass.getEStructuralFeatures().get(2);
	}

	public EReference getWorkspaceSearchCriteria_OptionalOwnerNameFilter() {
		return (EReference) workspaceSearchCriteriaEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getWorkspaceSearchCriteria_NameUnion() {
		return (EAttribute) workspaceSearchCriteriaEClass.getEStructuralFeatures().get(4);
	}

	public EReference getWorkspaceSearchCriteria_OptionalDateRange() {
		return (EReference) workspaceSearchCriteriaEClass.getEStructuralFeatures().get(5);
	}

	public EReference getWorkspaceSearchCriteria_OptionalFlowFilter() {
		return (EReference) workspaceSearchCriteriaEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getWorkspaceSearchCriteria_OldestFirst() {
		return (EAttribute) workspaceSearchCriteriaEClass.getEStructuralFeatures().get(7);
	}

	public EClass getComponentSearchCriteria() {
		return componentSearchCriteriaEClass;
	}

	public EReference getComponentSearchCriteria_FilterByOwnerOptional() {
		return (EReference) componentSearchCriteriaEClass.getEStructuralFeatures().get(0);
	}

	public EReference getComponentSearchCriteria_OptionalNameFilter() {
		return (EReference) componentSearchCriteriaEClass.getEStructuralFeatures().get(1);
	}

	public EReference getComponentSearchCriteria_OptionalDateRange() {
		return (EReference) componentSearchCriteriaEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getComponentSearchCriteria_OldestFirst() {
		return (EAttribute) componentSearchCriteriaEClass.getEStructuralFeatures().get(3);
	}

	public EEnum getWorkspaceEnum() {
		return workspaceEnumEEnum;
	}

	public EClass getPrivateScope() {
		return privateScopeEClass;
	}

	public EClass getPublicScope() {
		return publicScopeEClass;
	}

	public EClass getContributorDeferringScope() {
		return contributorDeferringScopeEClass;
	}

	public EReference getContributorDeferringScope_Scope() {
		return (EReference) contributorDeferringScopeEClass.getEStructuralFeatures().get(0);
	}

	public EClass getProcessAreaScope() {
		return processAreaScopeEClass;
	}

	public EReference getProcessAreaScope_ProcessArea() {
		return (EReference) processAreaScopeEClass.getEStructuralFeatures().get(0);
	}

	public EClass getLockSearchCriteria() {
		return lockSearchCriteriaEClass;
	}

	public EReference getLockSearchCriteria_Streams() {
		return (EReference) lockSearchCriteriaEClass.getEStructuralFeatures().get(0);
	}

	public EReference getLockSearchCriteria_Components() {
		return (EReference) lockSearchCriteriaEClass.getEStructuralFeatures().get(1);
	}

	public EReference getLockSearchCriteria_Versionables() {
		return (EReference) lockSearchCriteriaEClass.getEStructuralFeatures().get(2);
	}

	public EReference getLockSearchCriteria_Contributor() {
		return (EReference) lockSearchCriteriaEClass.getEStructuralFeatures().get(3);
	}

	public EClass getPermissionContextProvider() {
		return permissionContextProviderEClass;
	}

	public EReference getPermissionContextProvider_ReadContext() {
		return (EReference) permissionContextProviderEClass.getEStructuralFeatures().get(0);
	}

	public EClass getChangeSetSearchCriteria() {
		return changeSetSearchCriteriaEClass;
	}

	public EReference getChangeSetSearchCriteria_Author() {
		return (EReference) changeSetSearchCriteriaEClass.getEStructuralFeatures().get(0);
	}

	public EReference getChangeSetSearchCriteria_Component() {
		return (EReference) changeSetSearchCriteriaEClass.getEStructuralFeatures().get(1);
	}

	public EReference getChangeSetSearchCriteria_Context() {
		return (EReference) changeSetSearchCriteriaEClass.getEStructuralFeatures().get(2);
	}

	public EReference getChangeSetSearchCriteria_Item() {
		return (EReference) changeSetSearchCriteriaEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getChangeSetSearchCriteria_Name() {
		return (EAttribute) changeSetSearchCriteriaEClass.getEStructuralFeatures().get(4);
	}

	public EAttribute getChangeSetSearchCriteria_ChangeType() {
		return (EAttribute) changeSetSearchCriteriaEClass.getEStructuralFeatures().get(5);
	}

	public EAttribute getChangeSetSearchCriteria_ModifiedAfter() {
		return (EAttribute) changeSetSearchCriteriaEClass.getEStructuralFeatures().get(6);
	}

	public EAttribute getChangeSetSearchCriteria_ModifiedBefore() {
		return (EAttribute) changeSetSearchCriteriaEClass.getEStructuralFeatures().get(7);
	}

	public EReference getChangeSetSearchCriteria_SuspendedBy() {
		return (EReference) changeSetSearchCriteriaEClass.getEStructuralFeatures().get(8);
	}

	public EAttribute getChangeSetSearchCriteria_OldestFirst() {
		return (EAttribute) changeSetSearchCriteriaEClass.getEStructuralFeatures().get(9);
	}

	public EAttribute getChangeSetSearchCriteria_SearchIntermediatesForItem() {
		return (EAttribute) changeSetSearchCriteriaEClass.getEStructuralFeatures().get(10);
	}

	public EAttribute getChangeSetSearchCriteria_SourceId() {
		return (EAttribute) changeSetSearchCriteriaEClass.getEStructuralFeatures().get(11);
	}

	public EClass getBaselineSearchCriteria() {
		return baselineSearchCriteriaEClass;
	}

	public EReference getBaselineSearchCriteria_RequiredComponent() {
		return (EReference) baselineSearchCriteriaEClass.getEStructuralFeatures().get(0);
	}

	public EReference getBaselineSearchCriteria_FilterByCreatorOptional() {
		return (EReference) baselineSearchCriteriaEClass.getEStructuralFeatures().get(1);
	}

	public EReference getBaselineSearchCriteria_OptionalNameFilter() {
		return (EReference) baselineSearchCriteriaEClass.getEStructuralFeatures().get(2);
	}

	public EReference getBaselineSearchCriteria_OptionalDateRange() {
		return (EReference) baselineSearchCriteriaEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getBaselineSearchCriteria_OldestFirst() {
		return (EAttribute) baselineSearchCriteriaEClass.getEStructuralFeatures().get(4);
	}

	public EClass getBaselineSetSearchCriteria() {
		return baselineSetSearchCriteriaEClass;
	}

	public EReference getBaselineSetSearchCriteria_OptionalWorkspace() {
		return (EReference) baselineSetSearchCriteriaEClass.getEStructuralFeatures().get(0);
	}

	public EReference getBaselineSetSearchCriteria_OptionalProcessArea() {
		return (EReference) baselineSetSearchCriteriaEClass.getEStructuralFeatures().get(1);
	}

	public EReference getBaselineSetSearchCriteria_OptionalNameFilter() {
		return (EReference) baselineSetSearchCriteriaEClass.getEStructuralFeatures().get(2);
	}

	public EReference getBaselineSetSearchCriteria_OptionalDateRange() {
		return (EReference) baselineSetSearchCriteriaEClass.getEStructuralFeatures().get(3);
	}

	public EAttribute getBaselineSetSearchCriteria_OldestFirst() {
		return (EAttribute) baselineSetSearchCriteriaEClass.getEStructuralFeatures().get(4);
	}

	public EClass getVersionablePermissionsReport() {
		return versionablePermissionsReportEClass;
	}

	public EAttribute getVersionablePermissionsReport_ItemsIds() {
		return (EAttribute) versionablePermissionsReportEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getVersionablePermissionsReport_ReportOfInaccessible() {
		return (EAttribute) versionablePermissionsReportEClass.getEStructuralFeatures().get(1);
	}

	public EReference getVersionablePermissionsReport_Context() {
		return (EReference) versionablePermissionsReportEClass.getEStructuralFeatures().get(2);
	}

	public EClass getFileSearchCriteria() {
		return fileSearchCriteriaEClass;
	}

	public EAttribute getFileSearchCriteria_NamePattern() {
		return (EAttribute) fileSearchCriteriaEClass.getEStructuralFeatures().get(0);
	}

	public EAttribute getFileSearchCriteria_CaseSensitive() {
		return (EAttribute) fileSearchCriteriaEClass.getEStructuralFeatures().get(1);
	}

	public EReference getFileSearchCriteria_ContextHandle() {
		return (EReference) fileSearchCriteriaEClass.getEStructuralFeatures().get(2);
	}

	public EReference getFileSearchCriteria_Components() {
		return (EReference) fileSearchCriteriaEClass.getEStructuralFeatures().get(3);
	}

	public EClass getWorkspaceComponentPair() {
		return workspaceComponentPairEClass;
	}

	public EReference getWorkspaceComponentPair_Workspace() {
		return (EReference) workspaceComponentPairEClass.getEStructuralFeatures().get(0);
	}

	public EReference getWorkspaceComponentPair_Component() {
		return (EReference) workspaceComponentPairEClass.getEStructuralFeatures().get(1);
	}

	public EClass getHistoryProvider() {
		return historyProviderEClass;
	}

	public EReference getHistoryProvider_WorkspaceComponentPair() {
		return (EReference) historyProviderEClass.getEStructuralFeatures().get(0);
	}

	public EReference getHistoryProvider_Baseline() {
		return (EReference) historyProviderEClass.getEStructuralFeatures().get(1);
	}

	public EReference getHistoryProvider_ChangeHistory() {
		return (EReference) historyProviderEClass.getEStructuralFeatures().get(2);
	}

	public EClass getConfigurationProvider() {
		return configurationProviderEClass;
	}

	public EClass getComponentOperationDescriptor() {
		return componentOperationDescriptorEClass;
	}

	public EAttribute getComponentOperationDescriptor_Kind() {
		return (EAttribute) componentOperationDescriptorEClass.getEStructuralFeatures().get(0);
	}

	public EReference getComponentOperationDescriptor_Component() {
		return (EReference) componentOperationDescriptorEClass.getEStructuralFeatures().get(1);
	}

	public EReference getComponentOperationDescriptor_ReplaceOrAddSeed() {
		return (EReference) componentOperationDescriptorEClass.getEStructuralFeatures().get(2);
	}

	public EAttribute getComponentOperationDescriptor_RequiresDetailedReport() {
		return (EAttribute) componentOperationDescriptorEClass.getEStructuralFeatures().get(3);
	}

	private boolean isCreated = false;

	public void createPackageContents() {
		if (isCreated) return;
		isCreated = true;

		nameFilterEClass = createEClass(NAME_FILTER);
		createEAttribute(nameFilterEClass, NAME_FILTER__MATCH_PATTERN);
		createEAttribute(nameFilterEClass, NAME_FILTER__EXACT);
		createEAttribute(nameFilterEClass, NAME_FILTER__IGNORE_CASE);
		dateRangeEClass = createEClass(DATE_RANGE);
		createEAttribute(dateRangeEClass, DATE_RANGE__START);
		createEAttribute(dateRangeEClass, DATE_RANGE__END);
		flowFilterEClass = createEClass(FLOW_FILTER);
		createEReference(flowFilterEClass, FLOW_FILTER__TARGET);
		createEAttribute(flowFilterEClass, FLOW_FILTER__FLOW_KIND);
		workspaceSearchCriteriaEClass = createEClass(WORKSPACE_SEARCH_CRITERIA);
		createEAttribute(workspaceSearchCriteriaEClass, WORKSPACE_SEARCH_CRITERIA__KIND);
		createEReference(workspaceSearchCriteriaEClass, WORKSPACE_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL);
		createEReference(workspaceSearchCriteriaEClass, WORKSPACE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER);
		createEReference(workspaceSearchCriteriaEClass, WORKSPACE_SEARCH_CRITERIA__OPTIONAL_OWNER_NAME_FILTER);
		createEAttribute(workspaceSearchCriteriaEClass, WORKSPACE_SEARCH_CRITERIA__NAME_UNION);
		createEReference(workspaceSearchCriteriaEClass, WORKSPACE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE);
		createEReference(workspaceSearchCriteriaEClass, WORKSPACE_SEARCH_CRITERIA__OPTIONAL_FLOW_FILTER);
		createEAttribute(workspaceSearchCriteriaEClass, WORKSPACE_SEARCH_CRITERIA__OLDEST_FIRST);
		componentSearchCriteriaEClass = createEClass(COMPONENT_SEARCH_CRITERIA);
		createEReference(componentSearchCriteriaEClass, COMPONENT_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL);
		createEReference(componentSearchCriteriaEClass, COMPONENT_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER);
		createEReference(componentSearchCriteriaEClass, COMPONENT_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE);
		createEAttribute(componentSearchCriteriaEClass, COMPONENT_SEARCH_CRITERIA__OLDEST_FIRST);
		workspaceEnumEEnum = createEEnum(WORKSPACE_ENUM);
		privateScopeEClass = createEClass(PRIVATE_SCOPE);
		publicScopeEClass = createEClass(PUBLIC_SCOPE);
		contributorDeferringScopeEClass = createEClass(CONTRIBUTOR_DEFERRING_SCOPE);
		createEReference(contributorDeferringScopeEClass, CONTRIBUTOR_DEFERRING_SCOPE__SCOPE);
		processAreaScopeEClass = createEClass(PROCESS_AREA_SCOPE);
		createEReference(processAreaScopeEClass, PROCESS_AREA_SCOPE__PROCESS_AREA);
		lockSearchCriteriaEClass = createEClass(LOCK_SEARCH_CRITERIA);
		createEReference(lockSearchCriteriaEClass, LOCK_SEARCH_CRITERIA__STREAMS);
		createEReference(lockSearchCriteriaEClass, LOCK_SEARCH_CRITERIA__COMPONENTS);
		createEReference(lockSearchCriteriaEClass, LOCK_SEARCH_CRITERIA__VERSIONABLES);
		createEReference(lockSearchCriteriaEClass, LOCK_SEARCH_CRITERIA__CONTRIBUTOR);
		permissionContextProviderEClass = createEClass(PERMISSION_CONTEXT_PROVIDER);
		createEReference(permissionContextProviderEClass, PERMISSION_CONTEXT_PROVIDER__READ_CONTEXT);
		changeSetSearchCriteriaEClass = createEClass(CHANGE_SET_SEARCH_CRITERIA);
		createEReference(changeSetSearchCriteriaEClass, CHANGE_SET_SEARCH_CRITERIA__AUTHOR);
		createEReference(changeSetSearchCriteriaEClass, CHANGE_SET_SEARCH_CRITERIA__COMPONENT);
		createEReference(changeSetSearchCriteriaEClass, CHANGE_SET_SEARCH_CRITERIA__CONTEXT);
		createEReference(changeSetSearchCriteriaEClass, CHANGE_SET_SEARCH_CRITERIA__ITEM);
		createEAttribute(changeSetSearchCriteriaEClass, CHANGE_SET_SEARCH_CRITERIA__NAME);
		createEAttribute(changeSetSearchCriteriaEClass, CHANGE_SET_SEARCH_CRITERIA__CHANGE_TYPE);
		createEAttribute(changeSetSearchCriteriaEClass, CHANGE_SET_SEARCH_CRITERIA__MODIFIED_AFTER);
		createEAttribute(changeSetSearchCriteriaEClass, CHANGE_SET_SEARCH_CRITERIA__MODIFIED_BEFORE);
		createEReference(changeSetSearchCriteriaEClass, CHANGE_SET_SEARCH_CRITERIA__SUSPENDED_BY);
		createEAttribute(changeSetSearchCriteriaEClass, CHANGE_SET_SEARCH_CRITERIA__OLDEST_FIRST);
		createEAttribute(changeSetSearchCriteriaEClass, CHANGE_SET_SEARCH_CRITERIA__SEARCH_INTERMEDIATES_FOR_ITEM);
		createEAttribute(changeSetSearchCriteriaEClass, CHANGE_SET_SEARCH_CRITERIA__SOURCE_ID);
		baselineSearchCriteriaEClass = createEClass(BASELINE_SEARCH_CRITERIA);
		createEReference(baselineSearchCriteriaEClass, BASELINE_SEARCH_CRITERIA__REQUIRED_COMPONENT);
		createEReference(baselineSearchCriteriaEClass, BASELINE_SEARCH_CRITERIA__FILTER_BY_CREATOR_OPTIONAL);
		createEReference(baselineSearchCriteriaEClass, BASELINE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER);
		createEReference(baselineSearchCriteriaEClass, BASELINE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE);
		createEAttribute(baselineSearchCriteriaEClass, BASELINE_SEARCH_CRITERIA__OLDEST_FIRST);
		baselineSetSearchCriteriaEClass = createEClass(BASELINE_SET_SEARCH_CRITERIA);
		createEReference(baselineSetSearchCriteriaEClass, BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_WORKSPACE);
		createEReference(baselineSetSearchCriteriaEClass, BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_PROCESS_AREA);
		createEReference(baselineSetSearchCriteriaEClass, BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER);
		createEReference(baselineSetSearchCriteriaEClass, BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE);
		createEAttribute(baselineSetSearchCriteriaEClass, BASELINE_SET_SEARCH_CRITERIA__OLDEST_FIRST);
		versionablePermissionsReportEClass = createEClass(VERSIONABLE_PERMISSIONS_REPORT);
		createEAttribute(versionablePermissionsReportEClass, VERSIONABLE_PERMISSIONS_REPORT__ITEMS_IDS);
		createEAttribute(versionablePermissionsReportEClass, VERSIONABLE_PERMISSIONS_REPORT__REPORT_OF_INACCESSIBLE);
		createEReference(versionablePermissionsReportEClass, VERSIONABLE_PERMISSIONS_REPORT__CONTEXT);
		fileSearchCriteriaEClass = createEClass(FILE_SEARCH_CRITERIA);
		createEAttribute(fileSearchCriteriaEClass, FILE_SEARCH_CRITERIA__NAME_PATTERN);
		createEAttribute(fileSearchCriteriaEClass, FILE_SEARCH_CRITERIA__CASE_SENSITIVE);
		createEReference(fileSearchCriteriaEClass, FILE_SEARCH_CRITERIA__CONTEXT_HANDLE);
		createEReference(fileSearchCriteriaEClass, FILE_SEARCH_CRITERIA__COMPONENTS);
		workspaceComponentPairEClass = createEClass(WORKSPACE_COMPONENT_PAIR);
		createEReference(workspaceComponentPairEClass, WORKSPACE_COMPONENT_PAIR__WORKSPACE);
		createEReference(workspaceComponentPairEClass, WORKSPACE_COMPONENT_PAIR__COMPONENT);
		historyProviderEClass = createEClass(HISTORY_PROVIDER);
		createEReference(historyProviderEClass, HISTORY_PROVIDER__WORKSPACE_COMPONENT_PAIR);
		createEReference(historyProviderEClass, HISTORY_PROVIDER__BASELINE);
		createEReference(historyProviderEClass, HISTORY_PROVIDER__CHANGE_HISTORY);
		configurationProviderEClass = createEClass(CONFIGURATION_PROVIDER);
		componentOperationDescriptorEClass = createEClass(COMPONENT_OPERATION_DESCRIPTOR);
		createEAttribute(componentOperationDescriptorEClass, COMPONENT_OPERATION_DESCRIPTOR__KIND);
		createEReference(componentOperationDescriptorEClass, COMPONENT_OPERATION_DESCRIPTOR__COMPONENT);
		createEReference(componentOperationDescriptorEClass, COMPONENT_OPERATION_DESCRIPTOR__REPLACE_OR_ADD_SEED);
		createEAttribute(componentOperationDescriptorEClass, COMPONENT_OPERATION_DESCRIPTOR__REQUIRES_DETAILED_REPORT);
	}

	private boolean isInitialized = false;

	public void initializePackageContents() {
		if (isInitialized) return;
		isInitialized = true;
		setName(eNAME);
		setNsPrefix(eNS_PREFIX);
		setNsURI(eNS_URI);

		RepositoryPackage theRepositoryPackage = (RepositoryPackage) EPackage.Registry.INSTANCE.getEPackage(RepositoryPackage.eNS_URI);
		ScmPackage theScmPackage = (ScmPackage) EPackage.Registry.INSTANCE.getEPackage(ScmPackage.eNS_URI);

		nameFilterEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		dateRangeEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		flowFilterEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		workspaceSearchCriteriaEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		componentSearchCriteriaEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		privateScopeEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		publicScopeEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		contributorDeferringScopeEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		processAreaScopeEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		lockSearchCriteriaEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		permissionContextProviderEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		changeSetSearchCriteriaEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		baselineSetSearchCriteriaEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		versionablePermissionsReportEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		fileSearchCriteriaEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		workspaceComponentPairEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		historyProviderEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		configurationProviderEClass.getESuperTypes().add(this.getHistoryProvider());
		baselineSearchCriteriaEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());
		componentOperationDescriptorEClass.getESuperTypes().add(theRepositoryPackage.getVirtual());

		initEClass(nameFilterEClass, NameFilter.class, "NameFilter", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getNameFilter_MatchPattern(), ecorePackage.getEString(), "matchPattern", null, 0, 1, NameFilter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getNameFilter_Exact(), ecorePackage.getEBoolean(), "exact", null, 0, 1, NameFilter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getNameFilter_IgnoreCase(), ecorePackage.getEBoolean(), "ignoreCase", null, 0, 1, NameFilter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(dateRangeEClass, DateRange.class, "DateRange", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getDateRange_Start(), theRepositoryPackage.getTimestamp(), "start", null, 0, 1, DateRange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getDateRange_End(), theRepositoryPackage.getTimestamp(), "end", null, 0, 1, DateRange.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(flowFilterEClass, FlowFilter.class, "FlowFilter", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getFlowFilter_Target(), theScmPackage.getWorkspaceHandleFacade(), null, "target", null, 0, 1, FlowFilter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFlowFilter_FlowKind(), ecorePackage.getEInt(), "flowKind", null, 0, 1, FlowFilter.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(workspaceSearchCriteriaEClass, WorkspaceSearchCriteria.class, "WorkspaceSearchCriteria", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getWorkspaceSearchCriteria_Kind(), this.getWorkspaceEnum(), "kind", null, 0, 1, WorkspaceSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getWorkspaceSearchCriteria_FilterByOwnerOptional(), theRepositoryPackage.getAuditableHandleFacade(), null, "filterByOwnerOptional", null, 0, -1, WorkspaceSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getWorkspaceSearchCriteria_OptionalNameFilter(), this.getNameFilter(), null, "optionalNameFilter", null, 0, 1, WorkspaceSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getWorkspaceSearchCriteria_OptionalOwnerNameFilter(), this.getNameFilter(), null, "optionalOwnerNameFilter", null, 0, 1, WorkspaceSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getWorkspaceSearchCriteria_NameUnion(), ecorePackage.getEBoolean(), "nameUnion", null, 0, 1, WorkspaceSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getWorkspaceSearchCriteria_OptionalDateRange(), this.getDateRange(), null, "optionalDateRange", null, 0, 1, WorkspaceSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getWorkspaceSearchCriteria_OptionalFlowFilter(), this.getFlowFilter(), null, "optionalFlowFilter", null, 0, 1, WorkspaceSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getWorkspaceSearchCriteria_OldestFirst(), ecorePackage.getEBoolean(), "oldestFirst", null, 0, 1, WorkspaceSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(componentSearchCriteriaEClass, ComponentSearchCriteria.class, "ComponentSearchCriteria", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getComponentSearchCriteria_FilterByOwnerOptional(), theRepositoryPackage.getAuditableHandleFacade(), null, "filterByOwnerOptional", null, 0, -1, ComponentSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getComponentSearchCriteria_OptionalNameFilter(), this.getNameFilter(), null, "optionalNameFilter", null, 0, 1, ComponentSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getComponentSearchCriteria_OptionalDateRange(), this.getDateRange(), null, "optionalDateRange", null, 0, 1, ComponentSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getComponentSearchCriteria_OldestFirst(), ecorePackage.getEBoolean(), "oldestFirst", null, 0, 1, ComponentSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEClass(privateScopeEClass, PrivateScope.class, "PrivateScope", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(publicScopeEClass, PublicScope.class, "PublicScope", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(contributorDeferringScopeEClass, ContributorDeferringScope.class, "ContributorDeferringScope", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getContributorDeferringScope_Scope(), theRepositoryPackage.getAuditableHandleFacade(), null, "scope", null, 0, 1, ContributorDeferringScope.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(processAreaScopeEClass, ProcessAreaScope.class, "ProcessAreaScope", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getProcessAreaScope_ProcessArea(), theRepositoryPackage.getAuditableHandleFacade(), null, "processArea", null, 0, 1, ProcessAreaScope.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(lockSearchCriteriaEClass, LockSearchCriteria.class, "LockSearchCriteria", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getLockSearchCriteria_Streams(), theScmPackage.getWorkspaceHandleFacade(), null, "streams", null, 0, -1, LockSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getLockSearchCriteria_Components(), theScmPackage.getComponentHandleFacade(), null, "components", null, 0, -1, LockSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getLockSearchCriteria_Versionables(), theScmPackage.getVersionableHandleFacade(), null, "versionables", null, 0, -1, LockSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getLockSearchCriteria_Contributor(), theRepositoryPackage.getContributorHandleFacade(), null, "contributor", null, 0, 1, LockSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(permissionContextProviderEClass, PermissionContextProvider.class, "PermissionContextProvider", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getPermissionContextProvider_ReadContext(), theRepositoryPackage.getAuditableHandleFacade(), null, "readContext", null, 0, 1, PermissionContextProvider.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(changeSetSearchCriteriaEClass, ChangeSetSearchCriteria.class, "ChangeSetSearchCriteria", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getChangeSetSearchCriteria_Author(), theRepositoryPackage.getContributorHandleFacade(), null, "author", null, 0, 1, ChangeSetSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getChangeSetSearchCriteria_Component(), theScmPackage.getComponentHandleFacade(), null, "component", null, 0, 1, ChangeSetSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getChangeSetSearchCriteria_Context(), theRepositoryPackage.getAuditableHandleFacade(), null, "context", null, 0, 1, ChangeSetSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getChangeSetSearchCriteria_Item(), theScmPackage.getVersionableHandleFacade(), null, "item", null, 0, 1, ChangeSetSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeSetSearchCriteria_Name(), ecorePackage.getEString(), "name", null, 0, 1, ChangeSetSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeSetSearchCriteria_ChangeType(), ecorePackage.getEInt(), "changeType", "-1", 0, 1, ChangeSetSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeSetSearchCriteria_ModifiedAfter(), theRepositoryPackage.getTimestamp(), "modifiedAfter", null, 0, 1, ChangeSetSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeSetSearchCriteria_ModifiedBefore(), theRepositoryPackage.getTimestamp(), "modifiedBefore", null, 0, 1, ChangeSetSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getChangeSetSearchCriteria_SuspendedBy(), theRepositoryPackage.getContributorHandleFacade(), null, "suspendedBy", null, 0, 1, ChangeSetSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeSetSearchCriteria_OldestFirst(), ecorePackage.getEBoolean(), "oldestFirst", null, 0, 1, ChangeSetSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeSetSearchCriteria_SearchIntermediatesForItem(), ecorePackage.getEBoolean(), "searchIntermediatesForItem", null, 0, 1, ChangeSetSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getChangeSetSearchCriteria_SourceId(), theRepositoryPackage.getUUID(), "sourceId", null, 0, 1, ChangeSetSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(baselineSearchCriteriaEClass, BaselineSearchCriteria.class, "BaselineSearchCriteria", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getBaselineSearchCriteria_RequiredComponent(), theScmPackage.getComponentHandleFacade(), null, "requiredComponent", null, 0, 1, BaselineSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getBaselineSearchCriteria_FilterByCreatorOptional(), theRepositoryPackage.getContributorHandleFacade(), null, "filterByCreatorOptional", null, 0, -1, BaselineSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getBaselineSearchCriteria_OptionalNameFilter(), this.getNameFilter(), null, "optionalNameFilter", null, 0, 1, BaselineSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getBaselineSearchCriteria_OptionalDateRange(), this.getDateRange(), null, "optionalDateRange", null, 0, 1, BaselineSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBaselineSearchCriteria_OldestFirst(), ecorePackage.getEBoolean(), "oldestFirst", null, 0, 1, BaselineSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(baselineSetSearchCriteriaEClass, BaselineSetSearchCriteria.class, "BaselineSetSearchCriteria", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getBaselineSetSearchCriteria_OptionalWorkspace(), theScmPackage.getWorkspaceHandleFacade(), null, "optionalWorkspace", null, 0, 1, BaselineSetSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getBaselineSetSearchCriteria_OptionalProcessArea(), theRepositoryPackage.getAuditableHandleFacade(), null, "optionalProcessArea", null, 0, 1, BaselineSetSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getBaselineSetSearchCriteria_OptionalNameFilter(), this.getNameFilter(), null, "optionalNameFilter", null, 0, 1, BaselineSetSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getBaselineSetSearchCriteria_OptionalDateRange(), this.getDateRange(), null, "optionalDateRange", null, 0, 1, BaselineSetSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getBaselineSetSearchCriteria_OldestFirst(), ecorePackage.getEBoolean(), "oldestFirst", null, 0, 1, BaselineSetSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(versionablePermissionsReportEClass, VersionablePermissionsReport.class, "VersionablePermissionsReport", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getVersionablePermissionsReport_ItemsIds(), theRepositoryPackage.getUUID(), "itemsIds", null, 0, -1, VersionablePermissionsReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getVersionablePermissionsReport_ReportOfInaccessible(), ecorePackage.getEBoolean(), "reportOfInaccessible", null, 0, 1, VersionablePermissionsReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getVersionablePermissionsReport_Context(), this.getPermissionContextProvider(), null, "context", null, 0, 1, VersionablePermissionsReport.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(fileSearchCriteriaEClass, FileSearchCriteria.class, "FileSearchCriteria", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getFileSearchCriteria_NamePattern(), ecorePackage.getEString(), "namePattern", null, 0, 1, FileSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getFileSearchCriteria_CaseSensitive(), ecorePackage.getEBoolean(), "caseSensitive", null, 0, 1, FileSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getFileSearchCriteria_ContextHandle(), theScmPackage.getWorkspaceHandleFacade(), null, "contextHandle", null, 0, 1, FileSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getFileSearchCriteria_Components(), theScmPackage.getComponentHandleFacade(), null, "components", null, 0, -1, FileSearchCriteria.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(workspaceComponentPairEClass, WorkspaceComponentPair.class, "WorkspaceComponentPair", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getWorkspaceComponentPair_Workspace(), theScmPackage.getWorkspaceHandleFacade(), null, "workspace", null, 0, 1, WorkspaceComponentPair.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getWorkspaceComponentPair_Component(), theScmPackage.getComponentHandleFacade(), null, "component", null, 0, 1, WorkspaceComponentPair.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(historyProviderEClass, HistoryProvider.class, "HistoryProvider", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEReference(getHistoryProvider_WorkspaceComponentPair(), this.getWorkspaceComponentPair(), null, "workspaceComponentPair", null, 0, 1, HistoryProvider.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, IS_COMPOSITE, !IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getHistoryProvider_Baseline(), theRepositoryPackage.getAuditableHandleFacade(), null, "baseline", null, 0, 1, HistoryProvider.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getHistoryProvider_ChangeHistory(), theRepositoryPackage.getItemHandleFacade(), null, "changeHistory", null, 0, 1, HistoryProvider.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEClass(configurationProviderEClass, ConfigurationProvider.class, "ConfigurationProvider", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEClass(componentOperationDescriptorEClass, ComponentOperationDescriptor.class, "ComponentOperationDescriptor", !IS_ABSTRACT, !IS_INTERFACE, IS_GENERATED_INSTANCE_CLASS);
		initEAttribute(getComponentOperationDescriptor_Kind(), ecorePackage.getEInt(), "kind", null, 0, 1, ComponentOperationDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getComponentOperationDescriptor_Component(), theScmPackage.getComponentHandleFacade(), null, "component", null, 0, 1, ComponentOperationDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEReference(getComponentOperationDescriptor_ReplaceOrAddSeed(), theRepositoryPackage.getAuditableHandleFacade(), null, "replaceOrAddSeed", null, 0, 1, ComponentOperationDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_COMPOSITE, IS_RESOLVE_PROXIES, !IS_UNSETTABLE, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);
		initEAttribute(getComponentOperationDescriptor_RequiresDetailedReport(), ecorePackage.getEBoolean(), "requiresDetailedReport", null, 0, 1, ComponentOperationDescriptor.class, !IS_TRANSIENT, !IS_VOLATILE, IS_CHANGEABLE, !IS_UNSETTABLE, !IS_ID, IS_UNIQUE, !IS_DERIVED, IS_ORDERED);

		initEEnum(workspaceEnumEEnum, WorkspaceEnum.class, "WorkspaceEnum");
		addEEnumLiteral(workspaceEnumEEnum, WorkspaceEnum.STREAMS_LITERAL);
		addEEnumLiteral(workspaceEnumEEnum, WorkspaceEnum.WORKSPACES_LITERAL);
		addEEnumLiteral(workspaceEnumEEnum, WorkspaceEnum.BOTH_LITERAL);
	}
}
