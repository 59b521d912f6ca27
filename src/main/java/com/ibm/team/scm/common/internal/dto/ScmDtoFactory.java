package com.ibm.team.scm.common.internal.dto;

import org.eclipse.emf.ecore.EFactory;

import com.ibm.team.scm.common.internal.dto.impl.ScmDtoFactoryImpl;

/**
 * Creates the objects of the scm data transfer metamodel.
 */
public interface ScmDtoFactory extends EFactory {
	ScmDtoFactory eINSTANCE = ScmDtoFactoryImpl.init();

	NameFilter createNameFilter();

	DateRange createDateRange();

	FlowFilter createFlowFilter();

	WorkspaceSearchCriteria createWorkspaceSearchCriteria();

	ComponentSearchCriteria createComponentSearchCriteria();

	PrivateScope createPrivateScope();

	PublicScope createPublicScope();

	ContributorDeferringScope createContributorDeferringScope();

	ProcessAreaScope createProcessAreaScope();

	LockSearchCriteria createLockSearchCriteria();

	PermissionContextProvider createPermissionContextProvider();

	ChangeSetSearchCriteria createChangeSetSearchCriteria();

	BaselineSearchCriteria createBaselineSearchCriteria();

	BaselineSetSearchCriteria createBaselineSetSearchCriteria();

	VersionablePermissionsReport createVersionablePermissionsReport();

	FileSearchCriteria createFileSearchCriteria();

	WorkspaceComponentPair createWorkspaceComponentPair();

	HistoryProvider createHistoryProvider();

	ConfigurationProvider createConfigurationProvider();

	ComponentOperationDescriptor createComponentOperationDescriptor();

	WorkspaceRefreshParameter createWorkspaceRefreshParameter();
}
