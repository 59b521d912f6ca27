package com.ibm.team.git.service.internal;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.internal.IGitOperationInvokeService;
import com.ibm.team.git.common.internal.IGitOperationRestService;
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
 * GitOperationInvokeService gets called by IGitOperationRestService
 */
public class GitOperationInvokeService extends AbstractService implements IGitOperationInvokeService {
	
	/** Trace component. */
	private static Log _trace = GitCommonPlugin.getComponentLogger();

	/**
	 * Interface implementation
	 * 
	 * Fires REST service in the context of the contributor matching the Git user
	 * 
	 * @param parms
	 */
	@Override
	public void postValidatePush(IGitOperationRestService.ParmsPostValidatePush parms) throws TeamRepositoryException {
		GitServiceUtils.Assert((parms != null && !StringUtils.IsNullOrEmpty(parms.repositoryKey) && !StringUtils.IsNullOrEmpty(parms.gitUser)),
				NLS.bind(Messages.getServerString("illegal.argument.method.message"), "GitOperationInvokeService.postValidatePush()"),
				IllegalArgumentException.class);
		
		/* AbstractService must have been already populated with http request a priori */
		InvokeUtils.validateRequest(getTeamServiceContext().getHttpServletRequest());
		
		IGitOperationRestService gorSvc = GitServiceUtils.GetService(this, IGitOperationRestService.class);
		
	    // get the user in whose context worklink service operation to be perform
        IContributorHandle hContributor = InvokeUtils.getCorrespondingContributorHandle(this, parms.gitUser);
        InvokeUtils.validateContributorHandle(this, hContributor);
		
        TeamServiceContext savedContext = null;
        try {
        	UserContext uc = UserContext.createContext(this, hContributor);
            TeamServiceContext svcContext = InvokeUtils.getUserServiceContext(uc);
            savedContext = TeamServiceContext.setCurrent(svcContext);
            gorSvc.postValidatePush(parms);
        } finally {
        	if (savedContext != null) {
        		TeamServiceContext.setCurrent(savedContext);
        	}
        }
	}

	/**
	 * Interface implementation
	 * 
	 * Fires REST service in the context of the contributor matching the Git user
	 * 
	 * @param parms
	 */
	@Override
	public void postValidateAccess(IGitOperationRestService.ParmsPostValidateAccess parms) throws TeamRepositoryException {
		GitServiceUtils.Assert((parms != null && !StringUtils.IsNullOrEmpty(parms.repositoryKey) && !StringUtils.IsNullOrEmpty(parms.gitUser)),
				NLS.bind(Messages.getServerString("illegal.argument.method.message"), "GitOperationInvokeService.postValidateAccess()"),
				IllegalArgumentException.class);
		
		/* AbstractService must have been already populated with http request a priori */
		InvokeUtils.validateRequest(getTeamServiceContext().getHttpServletRequest());
		
		IGitOperationRestService gorSvc = GitServiceUtils.GetService(this, IGitOperationRestService.class);
		
	    // get the user in whose context worklink service operation to be perform
        IContributorHandle hContributor = InvokeUtils.getCorrespondingContributorHandle(this, parms.gitUser);
        InvokeUtils.validateContributorHandle(this, hContributor);
		
        TeamServiceContext savedContext = null;
        try {
        	UserContext uc = UserContext.createContext(this, hContributor);
            TeamServiceContext svcContext = InvokeUtils.getUserServiceContext(uc);
            savedContext = TeamServiceContext.setCurrent(svcContext);
            gorSvc.postValidateAccess(parms);
        } finally {
        	if (savedContext != null) {
        		TeamServiceContext.setCurrent(savedContext);
        	}
        }
	}

	/**
	 * Interface implementation
	 * 
	 * Fires REST service in the context of the contributor matching the Git user
	 * 
	 * @param parms
	 */
	@Override
	public void postValidatePush2(IGitOperationRestService.ParmsPostValidatePush2 parms) throws TeamRepositoryException {
		GitServiceUtils.Assert((parms != null && !StringUtils.IsNullOrEmpty(parms.repositoryKey) && !StringUtils.IsNullOrEmpty(parms.gitUser)),
				NLS.bind(Messages.getServerString("illegal.argument.method.message"), "GitOperationInvokeService.postValidatePush2()"),
				IllegalArgumentException.class);
		
		/* AbstractService must have been already populated with http request a priori */
		InvokeUtils.validateRequest(getTeamServiceContext().getHttpServletRequest());
		
		IGitOperationRestService gorSvc = GitServiceUtils.GetService(this, IGitOperationRestService.class);
		
	    // get the user in whose context worklink service operation to be perform
        IContributorHandle hContributor = InvokeUtils.getCorrespondingContributorHandle(this, parms.gitUser);
        InvokeUtils.validateContributorHandle(this, hContributor);
		
        TeamServiceContext savedContext = null;
        try {
        	UserContext uc = UserContext.createContext(this, hContributor);
            TeamServiceContext svcContext = InvokeUtils.getUserServiceContext(uc);
            savedContext = TeamServiceContext.setCurrent(svcContext);
            gorSvc.postValidatePush2(parms);
        } finally {
        	if (savedContext != null) {
        		TeamServiceContext.setCurrent(savedContext);
        	}
        }
	}
}
