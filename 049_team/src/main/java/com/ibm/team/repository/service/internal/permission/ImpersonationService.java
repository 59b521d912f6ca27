/*
 * Runs a task under another user's identity. pushImpersonation requires the caller to hold the
 * admin role, loads the target contributor, refuses missing or archived users, and pushes an
 * impersonation onto the team service context. runAs and callAs run the task between that push and
 * a pop in finally, so the earlier identity is restored even when the task fails. Any throwable
 * from the task is wrapped in ExecutionException, while failures of the checks surface directly as
 * TeamRepositoryException subclasses.
 */
package com.ibm.team.repository.service.internal.permission;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.ItemNotFoundException;
import com.ibm.team.repository.common.LoginFailureException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IImpersonationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

public class ImpersonationService extends AbstractService implements IImpersonationService{
	
	private static final String NLS_CANNOT_IMPERSONATE_ARCHIVED_USER = "ImpersonationService.CannotImpersonateArchivedUser";//$NON-NLS-1$

	public void runAs(IContributorHandle runAsUser, IImpersonationService.ImpersonationRunnable task) throws TeamRepositoryException, ExecutionException{
		TeamServiceContext context = pushImpersonation(runAsUser);
		try{
			task.run();			
		}catch(Throwable t){
			// Errors are caught too, so every task failure reaches the caller as the cause of
			// ExecutionException.
			throw new ExecutionException(t);
		}finally{
			TeamServiceContext.popImpersonation(context);	
		}
	}
	public <T> T callAs(IContributorHandle runAsUser, Callable<T> task) throws TeamRepositoryException, ExecutionException{
		TeamServiceContext context = pushImpersonation(runAsUser);
		try{
			T result = task.call();	
			return result;
		}catch(Throwable t){
			throw new ExecutionException(t);
		}finally{
			TeamServiceContext.popImpersonation(context);	
		}		
	}

	private TeamServiceContext pushImpersonation(IContributorHandle handle) throws TeamRepositoryException {
		// The permission check comes first, so a caller without the role gets a permission error
		// whatever the target is.
		IPermissionService permissionService = getService(IPermissionService.class);
		permissionService.assertPermission("JazzAdmins"); //$NON-NLS-1$
		IRepositoryItemService repoSvc = getService(IRepositoryItemService.class);
		Contributor user = null;
		try {
			user = (Contributor) repoSvc.fetchItem(handle, IRepositoryItemService.COMPLETE);
		} catch (ItemNotFoundException ex) {
			// A missing contributor is reported as a login failure rather than as item-not-found.
			throw new LoginFailureException(ex);
		}
		String userId = user.getUserId();
		if (user.isArchived()) {
			String pattern = Messages.getServerString(NLS_CANNOT_IMPERSONATE_ARCHIVED_USER);
			String msg = NLS.bind(pattern, new Object[] { userId });
			throw new LoginFailureException(msg, null);
		}
		// The returned context is what the finally blocks hand to popImpersonation.
		TeamServiceContext context = TeamServiceContext.pushImpersonation(userId, user.getItemId());
		return context;
	}

}
