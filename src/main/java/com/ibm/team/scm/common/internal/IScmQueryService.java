package com.ibm.team.scm.common.internal;

import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IBaselineSetHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IBaselineSearchCriteria;
import com.ibm.team.scm.common.dto.IBaselineSetSearchCriteria;
import com.ibm.team.scm.common.dto.IComponentSearchCriteria;
import com.ibm.team.scm.common.dto.ILockSearchResult;
import com.ibm.team.scm.common.dto.IReadScope;
import com.ibm.team.scm.common.dto.IWorkspaceSearchCriteria;
import com.ibm.team.scm.common.internal.dto.ItemQueryResult;
import com.ibm.team.scm.common.internal.dto.WorkspaceRefreshResult;

/**
 * The SCM query service: finds workspaces and streams, and the names, owners and visibilities of
 * workspaces and components. Each query takes a handle to a repository progress monitor
 * (<code>null</code> for none).
 */
public interface IScmQueryService {

	ItemQueryResult findWorkspaces(IWorkspaceSearchCriteria criteria, int maxResultSize, IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException;

	ItemQueryResult findComponents(IComponentSearchCriteria criteria, int maxResultSize, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	ItemQueryResult findBaselines(IBaselineSearchCriteria criteria, int maxResultSize, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	ItemQueryResult findBaselineSets(IBaselineSetSearchCriteria criteria, int maxResultSize, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	ItemQueryResult findWorkspacesForChangeset(IChangeSetHandle changeSet, IWorkspaceSearchCriteria additionalWorkspaceFilter, int expectedMaximumResultSize, IRepositoryProgressMonitorHandle repoMonitor) throws TeamRepositoryException;

	ItemQueryResult findWorkspacesForComponent(IComponentHandle component, IWorkspaceSearchCriteria additionalWorkspaceFilter, int expectedMaximumResultSize, IRepositoryProgressMonitorHandle repoMonitor) throws TeamRepositoryException;

	WorkspaceRefreshResult[] findWorkspacesRefreshResults(IWorkspaceSearchCriteria criteria, int maxResultSize, IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException;

	IWorkspaceHandle[] findWorkspaceDeliverFlows(IWorkspaceHandle workspaceHandle, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IWorkspaceHandle[] findWorkspaceAcceptFlows(IWorkspaceHandle workspaceHandle, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	String[] findWorkspaceNames(IAuditableHandle owner, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	String[] findComponentNames(IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;

	IAuditableHandle[] findComponentOwners(IComponentHandle[] components, IRepositoryProgressMonitorHandle repoMonitor) throws TeamRepositoryException;

	IReadScope[] findDetailedComponentVisibilities(IComponentHandle[] components, IRepositoryProgressMonitorHandle repoMonitor) throws TeamRepositoryException;

	IBaselineSetHandle[] findBaselineSetsUsing(IComponentHandle comp, IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException;

	IWorkspaceHandle[] findWorkspacesUsing(IComponentHandle comp, IRepositoryProgressMonitorHandle progress) throws TeamRepositoryException;

	ILockSearchResult findLocksInFlowTargets(IWorkspaceHandle workspaceHandle, IRepositoryProgressMonitorHandle monitor) throws TeamRepositoryException;
}
