package com.ibm.team.git.service.internal;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.internal.IGitWorkItemInvokeService;
import com.ibm.team.git.common.internal.IGitWorkItemLinkRestService;
import com.ibm.team.git.common.internal.model.dto.WorkItemCommitLinksUpdateReport;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.git.service.internal.util.InvokeUtils;
import com.ibm.team.git.service.internal.util.UserContext;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;

/**
 * Runs the work item link service as the contributor mapped from the Git user in the request, not
 * as the caller, and restores the caller's context afterwards.
 */
public class GitWorkItemInvokeService extends AbstractService implements
		IGitWorkItemInvokeService {
	private static Log _trace = GitCommonPlugin.getComponentLogger();

	@Override
	@Deprecated
	public void postAssociateWorkItem(ParmsPostAssoicateWorkItem parms) throws TeamRepositoryException {
		GitServiceUtils.Assert(parms != null && !StringUtils.IsNullOrEmpty(parms.repositoryKey) && !StringUtils.IsNullOrEmpty(parms.gitUser), 
				   		   NLS.bind(Messages.getServerString("illegal.argument.method.message"),"GitWorkItemInvokeService.postAssociateWorkItem()"), //$NON-NLS-1$ //$NON-NLS-2$
				   		   IllegalArgumentException.class);
		// Validate the access for the call
		InvokeUtils.validateRequest(this.getTeamServiceContext().getHttpServletRequest());
		// Get the service
		IGitWorkItemLinkRestService gwilrSvc = (IGitWorkItemLinkRestService)GitServiceUtils.GetService(this, IGitWorkItemLinkRestService.class);
		// Fetch the contributor handle corresponding to the user being passed in
		IContributorHandle hContributor = InvokeUtils.getCorrespondingContributorHandle(this,parms.gitUser);
		// The contributor is validated before any context switch, so an unknown Git user fails
		// while still running as the caller.
		InvokeUtils.validateContributorHandle(this, hContributor);
		// savedContext stays null if anything fails before setCurrent. In that case the finally
		// block has nothing to restore.
		TeamServiceContext savedContext = null;
		try {
			// Create a user context for this user
			UserContext uc = UserContext.createContext(this,hContributor);
			// Get a team service context using this user's information
			TeamServiceContext svcContext = InvokeUtils.getUserServiceContext(uc);			
			// Set the service context
			savedContext = TeamServiceContext.setCurrent(svcContext);
			// Call the service
			gwilrSvc.postAssociateWorkItem(parms);
		}
		finally {
			// Restores the previous context even when the service throws, so later work on this
			// thread does not run as the Git user.
			if (savedContext != null) TeamServiceContext.setCurrent(savedContext);
		}
	}

	@Override
	public WorkItemCommitLinksUpdateReport postUpdateWorkItemCommitLinks(ParmsUpdateWorkItemCommitLinks parms) throws TeamRepositoryException {
		// Same pattern as postAssociateWorkItem: check arguments, validate the request, map the
		// user, switch context, call, restore.
		GitServiceUtils.Assert(parms != null && !StringUtils.IsNullOrEmpty(parms.repositoryKey) && !StringUtils.IsNullOrEmpty(parms.gitUser), 
		 		   			   NLS.bind(Messages.getServerString("illegal.argument.method.message"),"GitWorkItemInvokeService.postUpdateWorkItemCommitLinks()"), //$NON-NLS-1$ //$NON-NLS-2$
		 		   			   IllegalArgumentException.class);
		// Validate the access for the call
		InvokeUtils.validateRequest(this.getTeamServiceContext().getHttpServletRequest());
		// Get the service
		IGitWorkItemLinkRestService gwilrSvc = (IGitWorkItemLinkRestService)GitServiceUtils.GetService(this, IGitWorkItemLinkRestService.class);
		// Fetch the contributor handle corresponding to the user being passed in
		IContributorHandle hContributor = InvokeUtils.getCorrespondingContributorHandle(this,parms.gitUser);
		InvokeUtils.validateContributorHandle(this, hContributor);
		TeamServiceContext savedContext = null;
		try {
			// Create a user context for this user
			UserContext uc = UserContext.createContext(this,hContributor);
			// Get a team service context using this user's information
			TeamServiceContext svcContext = InvokeUtils.getUserServiceContext(uc);			
			// Set the service context
			savedContext = TeamServiceContext.setCurrent(svcContext);
			// Call the service
			return(gwilrSvc.postUpdateWorkItemCommitLinks(parms));
		}
		finally {
			// The context is restored after the return value is computed, so the report is built
			// as the Git user.
			if (savedContext != null) TeamServiceContext.setCurrent(savedContext);
		}
	}
}
