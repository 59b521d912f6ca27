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
	}
}
