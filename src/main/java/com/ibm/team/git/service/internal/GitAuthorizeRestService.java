package com.ibm.team.git.service.internal;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.internal.IGitAuthorizeRestService;
import com.ibm.team.git.service.internal.util.AuthorizationManager;
import com.ibm.team.git.service.internal.util.GitServiceUtils;
import com.ibm.team.git.service.internal.util.UserContext;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;

import org.apache.commons.logging.Log;

/**
 * Rest Service to perform the GA Git Authorize operation
 *
 */
@SuppressWarnings("restriction")
public class GitAuthorizeRestService extends AbstractService implements
		IGitAuthorizeRestService {

	private static final Log _trace = GitCommonPlugin.getComponentLogger();

	
	/**
	 * Adds an GA to allow the authenticated user to push Git Commits to Jazz SCM Workspaces
	 * @throws TeamRepositoryException
	 */
	@Override
	public void postGrantAsUser() throws TeamRepositoryException {

		// The context is built from the authenticated caller, not from any request value, so users
		// can only grant or revoke authorization for themselves here.
		UserContext ctx = UserContext.createContext(this,getAuthenticatedContributor());

		// The debug guard skips building the message when debug logging is off.
		if (_trace.isDebugEnabled()) {
			_trace.debug(String.format("GitAuthorizeRestService.postGrantAsUser(): User %s requesting authorization",
					ctx.getUserId()));
		}

		AuthorizationManager.getInstance(this).addUserAuthorization(ctx);
	}

	
	/**
	 * Adds an Admin level authorizatoin allowing the admin user to push Git Commits to Jazz SCM Workspaces for any user
	 * The user must be an admin to perform this REST API 
	 * @throws TeamRepositoryException
	 */
	@Override
	public void postGrantAsAdmin() throws TeamRepositoryException {

		UserContext ctx = UserContext.createContext(this,getAuthenticatedContributor());

		if (_trace.isDebugEnabled()) {
			_trace.debug(String.format("GitAuthorizeRestService.postGrantAsAdmin(): User %s requesting authorization as admin",
					ctx.getUserId()));
		}
		
		IPermissionService permService = GitServiceUtils.GetService(this, IPermissionService.class);
		// Make sure the user has admin permission
		try {
			// The audit must come before addAdminAuthorization, so a caller outside JazzAdmins is
			// stopped by PermissionDeniedException before any admin authorization is stored.
			permService.auditPermission("JazzAdmins", this.getClass().getSimpleName(), "Check for Grant As Admin");
			AuthorizationManager.getInstance(this).addAdminAuthorization(ctx);
		} catch (PermissionDeniedException pde) {
			// The denial is logged and rethrown unchanged, so the REST caller still receives the
			// permission failure.
			_trace.error("GitAuthorizeRestService.postGrantAsAdmin(): No admin permission",pde);
			throw pde;
		}
	}

	
	/**
	 * Revoke the GA for the authenticated user
	 * @throws TeamRepositoryException
	 */
	@Override
	public void postRevokeAccess() throws TeamRepositoryException {

		UserContext ctx = UserContext.createContext(this,getAuthenticatedContributor());

		if (_trace.isDebugEnabled()) {
			_trace.debug(String.format("GitAuthorizeRestService.postRevokeAccess(): User %s requesting revocation",
					ctx.getUserId()));
		}

		AuthorizationManager.getInstance(this).removeAuthorization(ctx);
	}

}
