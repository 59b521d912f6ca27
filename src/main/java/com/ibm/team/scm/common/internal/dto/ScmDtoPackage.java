package com.ibm.team.scm.common.internal.dto;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EReference;

import com.ibm.team.repository.common.model.RepositoryPackage;
import com.ibm.team.scm.common.internal.dto.impl.ScmDtoPackageImpl;

/**
 * The metamodel of scm's data transfer objects: what callers send the scm services and get back.
 */
public interface ScmDtoPackage extends EPackage {
	String eNAME = "scmDto"; //$NON-NLS-1$

	String eNS_URI = "com.ibm.team.scm.dto"; //$NON-NLS-1$

	String eNS_PREFIX = "scmDto"; //$NON-NLS-1$

	ScmDtoPackage eINSTANCE = ScmDtoPackageImpl.init();

	int NAME_FILTER = 0;

	int NAME_FILTER__MATCH_PATTERN = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 0;

	int NAME_FILTER__EXACT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 1;

	int NAME_FILTER__IGNORE_CASE = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 2;

	int NAME_FILTER_FEATURE_COUNT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 3;

	int DATE_RANGE = 1;

	int DATE_RANGE__START = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 0;

	int DATE_RANGE__END = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 1;

	int DATE_RANGE_FEATURE_COUNT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 2;

	int FLOW_FILTER = 2;

	int FLOW_FILTER__TARGET = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 0;

	int FLOW_FILTER__FLOW_KIND = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 1;

	int FLOW_FILTER_FEATURE_COUNT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 2;

	int WORKSPACE_SEARCH_CRITERIA = 3;

	int WORKSPACE_SEARCH_CRITERIA__KIND = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 0;

	int WORKSPACE_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 1;

	int WORKSPACE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 2;

	int WORKSPACE_SEARCH_CRITERIA__OPTIONAL_OWNER_NAME_FILTER = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 3;

	int WORKSPACE_SEARCH_CRITERIA__NAME_UNION = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 4;

	int WORKSPACE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 5;

	int WORKSPACE_SEARCH_CRITERIA__OPTIONAL_FLOW_FILTER = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 6;

	int WORKSPACE_SEARCH_CRITERIA__OLDEST_FIRST = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 7;

	int WORKSPACE_SEARCH_CRITERIA_FEATURE_COUNT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 8;

	int COMPONENT_SEARCH_CRITERIA = 4;

	int COMPONENT_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 0;

	int COMPONENT_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 1;

	int COMPONENT_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 2;

	int COMPONENT_SEARCH_CRITERIA__OLDEST_FIRST = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 3;

	int COMPONENT_SEARCH_CRITERIA_FEATURE_COUNT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 4;

	EClass getNameFilter();

	EAttribute getNameFilter_MatchPattern();

	EAttribute getNameFilter_Exact();

	EAttribute getNameFilter_IgnoreCase();

	EClass getDateRange();

	EAttribute getDateRange_Start();

	EAttribute getDateRange_End();

	EClass getFlowFilter();

	EReference getFlowFilter_Target();

	EAttribute getFlowFilter_FlowKind();

	EClass getWorkspaceSearchCriteria();

	EAttribute getWorkspaceSearchCriteria_Kind();

	EReference getWorkspaceSearchCriteria_FilterByOwnerOptional();

	EReference getWorkspaceSearchCriteria_OptionalNameFilter();

	EReference getWorkspaceSearchCriteria_OptionalOwnerNameFilter();

	EAttribute getWorkspaceSearchCriteria_NameUnion();

	EReference getWorkspaceSearchCriteria_OptionalDateRange();

	EReference getWorkspaceSearchCriteria_OptionalFlowFilter();

	EAttribute getWorkspaceSearchCriteria_OldestFirst();

	EClass getComponentSearchCriteria();

	EReference getComponentSearchCriteria_FilterByOwnerOptional();

	EReference getComponentSearchCriteria_OptionalNameFilter();

	EReference getComponentSearchCriteria_OptionalDateRange();

	EAttribute getComponentSearchCriteria_OldestFirst();

	int WORKSPACE_ENUM = 5;

	EEnum getWorkspaceEnum();

	int PRIVATE_SCOPE = 6;

	int PRIVATE_SCOPE_FEATURE_COUNT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 0;

	int PUBLIC_SCOPE = 7;

	int PUBLIC_SCOPE_FEATURE_COUNT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 0;

	int CONTRIBUTOR_DEFERRING_SCOPE = 8;

	int CONTRIBUTOR_DEFERRING_SCOPE__SCOPE = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 0;

	int CONTRIBUTOR_DEFERRING_SCOPE_FEATURE_COUNT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 1;

	int PROCESS_AREA_SCOPE = 9;

	int PROCESS_AREA_SCOPE__PROCESS_AREA = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 0;

	int PROCESS_AREA_SCOPE_FEATURE_COUNT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 1;

	int LOCK_SEARCH_CRITERIA = 10;

	int LOCK_SEARCH_CRITERIA__STREAMS = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 0;

	int LOCK_SEARCH_CRITERIA__COMPONENTS = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 1;

	int LOCK_SEARCH_CRITERIA__VERSIONABLES = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 2;

	int LOCK_SEARCH_CRITERIA__CONTRIBUTOR = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 3;

	int LOCK_SEARCH_CRITERIA_FEATURE_COUNT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 4;

	int PERMISSION_CONTEXT_PROVIDER = 11;

	int PERMISSION_CONTEXT_PROVIDER__READ_CONTEXT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 0;

	int PERMISSION_CONTEXT_PROVIDER_FEATURE_COUNT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 1;

	EClass getPrivateScope();

	EClass getPublicScope();

	EClass getContributorDeferringScope();

	EReference getContributorDeferringScope_Scope();

	EClass getProcessAreaScope();

	EReference getProcessAreaScope_ProcessArea();

	EClass getLockSearchCriteria();

	EReference getLockSearchCriteria_Streams();

	EReference getLockSearchCriteria_Components();

	EReference getLockSearchCriteria_Versionables();

	EReference getLockSearchCriteria_Contributor();

	EClass getPermissionContextProvider();

	EReference getPermissionContextProvider_ReadContext();

	int CHANGE_SET_SEARCH_CRITERIA = 12;

	int CHANGE_SET_SEARCH_CRITERIA__AUTHOR = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 0;

	int CHANGE_SET_SEARCH_CRITERIA__COMPONENT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 1;

	int CHANGE_SET_SEARCH_CRITERIA__CONTEXT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 2;

	int CHANGE_SET_SEARCH_CRITERIA__ITEM = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 3;

	int CHANGE_SET_SEARCH_CRITERIA__NAME = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 4;

	int CHANGE_SET_SEARCH_CRITERIA__CHANGE_TYPE = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 5;

	int CHANGE_SET_SEARCH_CRITERIA__MODIFIED_AFTER = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 6;

	int CHANGE_SET_SEARCH_CRITERIA__MODIFIED_BEFORE = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 7;

	int CHANGE_SET_SEARCH_CRITERIA__SUSPENDED_BY = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 8;

	int CHANGE_SET_SEARCH_CRITERIA__OLDEST_FIRST = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 9;

	int CHANGE_SET_SEARCH_CRITERIA__SEARCH_INTERMEDIATES_FOR_ITEM = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 10;

	int CHANGE_SET_SEARCH_CRITERIA__SOURCE_ID = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 11;

	int CHANGE_SET_SEARCH_CRITERIA_FEATURE_COUNT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 12;

	EClass getChangeSetSearchCriteria();

	EReference getChangeSetSearchCriteria_Author();

	EReference getChangeSetSearchCriteria_Component();

	EReference getChangeSetSearchCriteria_Context();

	EReference getChangeSetSearchCriteria_Item();

	EAttribute getChangeSetSearchCriteria_Name();

	EAttribute getChangeSetSearchCriteria_ChangeType();

	EAttribute getChangeSetSearchCriteria_ModifiedAfter();

	EAttribute getChangeSetSearchCriteria_ModifiedBefore();

	EReference getChangeSetSearchCriteria_SuspendedBy();

	EAttribute getChangeSetSearchCriteria_OldestFirst();

	EAttribute getChangeSetSearchCriteria_SearchIntermediatesForItem();

	EAttribute getChangeSetSearchCriteria_SourceId();

	int BASELINE_SEARCH_CRITERIA = 13;

	int BASELINE_SEARCH_CRITERIA__REQUIRED_COMPONENT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 0;

	int BASELINE_SEARCH_CRITERIA__FILTER_BY_CREATOR_OPTIONAL = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 1;

	int BASELINE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 2;

	int BASELINE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 3;

	int BASELINE_SEARCH_CRITERIA__OLDEST_FIRST = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 4;

	int BASELINE_SEARCH_CRITERIA_FEATURE_COUNT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 5;

	EClass getBaselineSearchCriteria();

	EReference getBaselineSearchCriteria_RequiredComponent();

	EReference getBaselineSearchCriteria_FilterByCreatorOptional();

	EReference getBaselineSearchCriteria_OptionalNameFilter();

	EReference getBaselineSearchCriteria_OptionalDateRange();

	EAttribute getBaselineSearchCriteria_OldestFirst();

	int BASELINE_SET_SEARCH_CRITERIA = 14;

	int BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_WORKSPACE = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 0;

	int BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_PROCESS_AREA = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 1;

	int BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 2;

	int BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 3;

	int BASELINE_SET_SEARCH_CRITERIA__OLDEST_FIRST = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 4;

	int BASELINE_SET_SEARCH_CRITERIA_FEATURE_COUNT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 5;

	EClass getBaselineSetSearchCriteria();

	EReference getBaselineSetSearchCriteria_OptionalWorkspace();

	EReference getBaselineSetSearchCriteria_OptionalProcessArea();

	EReference getBaselineSetSearchCriteria_OptionalNameFilter();

	EReference getBaselineSetSearchCriteria_OptionalDateRange();

	EAttribute getBaselineSetSearchCriteria_OldestFirst();

	int VERSIONABLE_PERMISSIONS_REPORT = 15;

	int VERSIONABLE_PERMISSIONS_REPORT__ITEMS_IDS = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 0;

	int VERSIONABLE_PERMISSIONS_REPORT__REPORT_OF_INACCESSIBLE = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 1;

	int VERSIONABLE_PERMISSIONS_REPORT__CONTEXT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 2;

	int VERSIONABLE_PERMISSIONS_REPORT_FEATURE_COUNT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 3;

	EClass getVersionablePermissionsReport();

	EAttribute getVersionablePermissionsReport_ItemsIds();

	EAttribute getVersionablePermissionsReport_ReportOfInaccessible();

	EReference getVersionablePermissionsReport_Context();

	int FILE_SEARCH_CRITERIA = 16;

	int FILE_SEARCH_CRITERIA__NAME_PATTERN = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 0;

	int FILE_SEARCH_CRITERIA__CASE_SENSITIVE = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 1;

	int FILE_SEARCH_CRITERIA__CONTEXT_HANDLE = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 2;

	int FILE_SEARCH_CRITERIA__COMPONENTS = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 3;

	int FILE_SEARCH_CRITERIA_FEATURE_COUNT = RepositoryPackage.VIRTUAL_FEATURE_COUNT + 4;

	EClass getFileSearchCriteria();

	EAttribute getFileSearchCriteria_NamePattern();

	EAttribute getFileSearchCriteria_CaseSensitive();

	EReference getFileSearchCriteria_ContextHandle();

	EReference getFileSearchCriteria_Components();

	ScmDtoFactory getScmDtoFactory();

	/** The classes and features of the package, as constants. */
	interface Literals {

		EClass NAME_FILTER = eINSTANCE.getNameFilter();

		EAttribute NAME_FILTER__MATCH_PATTERN = eINSTANCE.getNameFilter_MatchPattern();

		EAttribute NAME_FILTER__EXACT = eINSTANCE.getNameFilter_Exact();

		EAttribute NAME_FILTER__IGNORE_CASE = eINSTANCE.getNameFilter_IgnoreCase();

		EClass DATE_RANGE = eINSTANCE.getDateRange();

		EAttribute DATE_RANGE__START = eINSTANCE.getDateRange_Start();

		EAttribute DATE_RANGE__END = eINSTANCE.getDateRange_End();

		EClass FLOW_FILTER = eINSTANCE.getFlowFilter();

		EReference FLOW_FILTER__TARGET = eINSTANCE.getFlowFilter_Target();

		EAttribute FLOW_FILTER__FLOW_KIND = eINSTANCE.getFlowFilter_FlowKind();

		EClass WORKSPACE_SEARCH_CRITERIA = eINSTANCE.getWorkspaceSearchCriteria();

		EAttribute WORKSPACE_SEARCH_CRITERIA__KIND = eINSTANCE.getWorkspaceSearchCriteria_Kind();

		EReference WORKSPACE_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL = eINSTANCE.getWorkspaceSearchCriteria_FilterByOwnerOptional();

		EReference WORKSPACE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER = eINSTANCE.getWorkspaceSearchCriteria_OptionalNameFilter();

		EReference WORKSPACE_SEARCH_CRITERIA__OPTIONAL_OWNER_NAME_FILTER = eINSTANCE.getWorkspaceSearchCriteria_OptionalOwnerNameFilter();

		EAttribute WORKSPACE_SEARCH_CRITERIA__NAME_UNION = eINSTANCE.getWorkspaceSearchCriteria_NameUnion();

		EReference WORKSPACE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE = eINSTANCE.getWorkspaceSearchCriteria_OptionalDateRange();

		EReference WORKSPACE_SEARCH_CRITERIA__OPTIONAL_FLOW_FILTER = eINSTANCE.getWorkspaceSearchCriteria_OptionalFlowFilter();

		EAttribute WORKSPACE_SEARCH_CRITERIA__OLDEST_FIRST = eINSTANCE.getWorkspaceSearchCriteria_OldestFirst();

		EClass COMPONENT_SEARCH_CRITERIA = eINSTANCE.getComponentSearchCriteria();

		EReference COMPONENT_SEARCH_CRITERIA__FILTER_BY_OWNER_OPTIONAL = eINSTANCE.getComponentSearchCriteria_FilterByOwnerOptional();

		EReference COMPONENT_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER = eINSTANCE.getComponentSearchCriteria_OptionalNameFilter();

		EReference COMPONENT_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE = eINSTANCE.getComponentSearchCriteria_OptionalDateRange();

		EAttribute COMPONENT_SEARCH_CRITERIA__OLDEST_FIRST = eINSTANCE.getComponentSearchCriteria_OldestFirst();

		EEnum WORKSPACE_ENUM = eINSTANCE.getWorkspaceEnum();

		EClass PRIVATE_SCOPE = eINSTANCE.getPrivateScope();

		EClass PUBLIC_SCOPE = eINSTANCE.getPublicScope();

		EClass CONTRIBUTOR_DEFERRING_SCOPE = eINSTANCE.getContributorDeferringScope();

		EReference CONTRIBUTOR_DEFERRING_SCOPE__SCOPE = eINSTANCE.getContributorDeferringScope_Scope();

		EClass PROCESS_AREA_SCOPE = eINSTANCE.getProcessAreaScope();

		EReference PROCESS_AREA_SCOPE__PROCESS_AREA = eINSTANCE.getProcessAreaScope_ProcessArea();

		EClass LOCK_SEARCH_CRITERIA = eINSTANCE.getLockSearchCriteria();

		EReference LOCK_SEARCH_CRITERIA__STREAMS = eINSTANCE.getLockSearchCriteria_Streams();

		EReference LOCK_SEARCH_CRITERIA__COMPONENTS = eINSTANCE.getLockSearchCriteria_Components();

		EReference LOCK_SEARCH_CRITERIA__VERSIONABLES = eINSTANCE.getLockSearchCriteria_Versionables();

		EReference LOCK_SEARCH_CRITERIA__CONTRIBUTOR = eINSTANCE.getLockSearchCriteria_Contributor();

		EClass PERMISSION_CONTEXT_PROVIDER = eINSTANCE.getPermissionContextProvider();

		EReference PERMISSION_CONTEXT_PROVIDER__READ_CONTEXT = eINSTANCE.getPermissionContextProvider_ReadContext();

		EClass CHANGE_SET_SEARCH_CRITERIA = eINSTANCE.getChangeSetSearchCriteria();

		EReference CHANGE_SET_SEARCH_CRITERIA__AUTHOR = eINSTANCE.getChangeSetSearchCriteria_Author();

		EReference CHANGE_SET_SEARCH_CRITERIA__COMPONENT = eINSTANCE.getChangeSetSearchCriteria_Component();

		EReference CHANGE_SET_SEARCH_CRITERIA__CONTEXT = eINSTANCE.getChangeSetSearchCriteria_Context();

		EReference CHANGE_SET_SEARCH_CRITERIA__ITEM = eINSTANCE.getChangeSetSearchCriteria_Item();

		EAttribute CHANGE_SET_SEARCH_CRITERIA__NAME = eINSTANCE.getChangeSetSearchCriteria_Name();

		EAttribute CHANGE_SET_SEARCH_CRITERIA__CHANGE_TYPE = eINSTANCE.getChangeSetSearchCriteria_ChangeType();

		EAttribute CHANGE_SET_SEARCH_CRITERIA__MODIFIED_AFTER = eINSTANCE.getChangeSetSearchCriteria_ModifiedAfter();

		EAttribute CHANGE_SET_SEARCH_CRITERIA__MODIFIED_BEFORE = eINSTANCE.getChangeSetSearchCriteria_ModifiedBefore();

		EReference CHANGE_SET_SEARCH_CRITERIA__SUSPENDED_BY = eINSTANCE.getChangeSetSearchCriteria_SuspendedBy();

		EAttribute CHANGE_SET_SEARCH_CRITERIA__OLDEST_FIRST = eINSTANCE.getChangeSetSearchCriteria_OldestFirst();

		EAttribute CHANGE_SET_SEARCH_CRITERIA__SEARCH_INTERMEDIATES_FOR_ITEM = eINSTANCE.getChangeSetSearchCriteria_SearchIntermediatesForItem();

		EAttribute CHANGE_SET_SEARCH_CRITERIA__SOURCE_ID = eINSTANCE.getChangeSetSearchCriteria_SourceId();

		EClass BASELINE_SEARCH_CRITERIA = eINSTANCE.getBaselineSearchCriteria();

		EReference BASELINE_SEARCH_CRITERIA__REQUIRED_COMPONENT = eINSTANCE.getBaselineSearchCriteria_RequiredComponent();

		EReference BASELINE_SEARCH_CRITERIA__FILTER_BY_CREATOR_OPTIONAL = eINSTANCE.getBaselineSearchCriteria_FilterByCreatorOptional();

		EReference BASELINE_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER = eINSTANCE.getBaselineSearchCriteria_OptionalNameFilter();

		EReference BASELINE_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE = eINSTANCE.getBaselineSearchCriteria_OptionalDateRange();

		EAttribute BASELINE_SEARCH_CRITERIA__OLDEST_FIRST = eINSTANCE.getBaselineSearchCriteria_OldestFirst();

		EClass BASELINE_SET_SEARCH_CRITERIA = eINSTANCE.getBaselineSetSearchCriteria();

		EReference BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_WORKSPACE = eINSTANCE.getBaselineSetSearchCriteria_OptionalWorkspace();

		EReference BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_PROCESS_AREA = eINSTANCE.getBaselineSetSearchCriteria_OptionalProcessArea();

		EReference BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_NAME_FILTER = eINSTANCE.getBaselineSetSearchCriteria_OptionalNameFilter();

		EReference BASELINE_SET_SEARCH_CRITERIA__OPTIONAL_DATE_RANGE = eINSTANCE.getBaselineSetSearchCriteria_OptionalDateRange();

		EAttribute BASELINE_SET_SEARCH_CRITERIA__OLDEST_FIRST = eINSTANCE.getBaselineSetSearchCriteria_OldestFirst();

		EClass VERSIONABLE_PERMISSIONS_REPORT = eINSTANCE.getVersionablePermissionsReport();

		EAttribute VERSIONABLE_PERMISSIONS_REPORT__ITEMS_IDS = eINSTANCE.getVersionablePermissionsReport_ItemsIds();

		EAttribute VERSIONABLE_PERMISSIONS_REPORT__REPORT_OF_INACCESSIBLE = eINSTANCE.getVersionablePermissionsReport_ReportOfInaccessible();

		EReference VERSIONABLE_PERMISSIONS_REPORT__CONTEXT = eINSTANCE.getVersionablePermissionsReport_Context();

		EClass FILE_SEARCH_CRITERIA = eINSTANCE.getFileSearchCriteria();

		EAttribute FILE_SEARCH_CRITERIA__NAME_PATTERN = eINSTANCE.getFileSearchCriteria_NamePattern();

		EAttribute FILE_SEARCH_CRITERIA__CASE_SENSITIVE = eINSTANCE.getFileSearchCriteria_CaseSensitive();

		EReference FILE_SEARCH_CRITERIA__CONTEXT_HANDLE = eINSTANCE.getFileSearchCriteria_ContextHandle();

		EReference FILE_SEARCH_CRITERIA__COMPONENTS = eINSTANCE.getFileSearchCriteria_Components();
	}
}
