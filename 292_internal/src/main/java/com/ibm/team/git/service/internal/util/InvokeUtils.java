package com.ibm.team.git.service.internal.util;

import com.ibm.team.git.common.GitCommonPlugin;
import com.ibm.team.git.common.internal.util.StringUtils;
import com.ibm.team.git.service.internal.Messages;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.TeamServiceContext;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.logging.Log;
import org.eclipse.osgi.util.NLS;

public class InvokeUtils {
	/** The request header that marks a request for an invoked service */
	public static final String HEADER_INVOKE_SERVICE = "x-com-ibm-team-git-auth";
	/** The header that carries the result of the invoked service method */
	public static final String HEADER_INVOKE_RESULT = "x-git-invoke-result";
	
	private static Log _trace = GitCommonPlugin.getComponentLogger();

	/**
	 * Returns an IContributorHandle to the contributor corresponding to the
	 * provided user Id (or e-mail address). If no such contributor exists, this returns null;
	 * <p>
	 * @param invokeSvc
	 * @param userId - User id to evaluate
	 * @return - The contributor handle associated with the user id;
	 *                   returns null if there is no such contributor.
	 * @throws TeamRepositoryException 
	 * <p>
	 */
	public static IContributorHandle getCorrespondingContributorHandle(AbstractService invokeSvc, String userId)  throws TeamRepositoryException {
		GitServiceUtils.Assert( (invokeSvc != null && !StringUtils.IsNullOrEmpty(userId) ),
				NLS.bind(Messages.getServerString("illegal.argument.method.message"),"InvokeUtils.getCorrespondingContributorHandle()"), IllegalArgumentException.class);
		// Looks up by user ID first. The e-mail lookup runs only when that fails and the value
		// contains "@".
		IContributorHandle hContributor = GitServiceUtils.getContributorByUserId(invokeSvc, userId);
		if (hContributor == null && userId.contains("@")) {
			if (_trace.isDebugEnabled()) {
				_trace.debug(String.format("InvokeUtils.getCorrespondingContributorHandle(): No userId exists with %s. Checking if email exists.", userId));
			}
			hContributor = GitServiceUtils.getContributorByUserEmail(invokeSvc, userId);
		}
		if (hContributor != null) {
			// The found contributor is replaced by what the AuthorizationManager returns for it.
			// That may be null, which leads to the admin path below.
			hContributor = AuthorizationManager.getInstance(invokeSvc).getUserAuthorization(hContributor);
		}
		if (hContributor == null) {
			if (_trace.isDebugEnabled()) {
				_trace.debug(String.format("InvokeUtils.getCorrespondingContributorHandle(): No user authorization exists for user %s. Checking if admin authorization exists.", userId));
			}
			// Without a user authorization, an admin authorization must exist. Otherwise the call
			// fails with a PermissionDeniedException carrying 403.
			IContributorHandle hAdmin = AuthorizationManager.getInstance(invokeSvc).getAdminAuthorization();
			if (hAdmin == null) {
				_trace.error("InvokeUtils.getCorrespondingContributorHandle(): No admin authorization found; throwing exception");
				TeamRepositoryException ex = new PermissionDeniedException(Messages.getClientString("user.not.authorized"));
				ex.setData(HttpServletResponse.SC_FORBIDDEN);
				throw ex;
			}
			if (_trace.isDebugEnabled()) {
				_trace.debug(String.format("InvokeUtils.getCorrespondingContributorHandle(): Admin authorization found; retrieving user record for %s", userId));
			}
			// The same ID-then-e-mail lookup repeats with admin rights, and its result is returned
			// without the user authorization step. invokeSvc and userId are captured by this
			// runnable, so they must stay unassigned in this method.
			hContributor = TeamServiceContext.runAsAdmin(new ITransactionRunnable<IContributorHandle>() {
				
				@Override
				public IContributorHandle run() throws TeamRepositoryException {
					IContributorHandle ch = GitServiceUtils.getContributorByUserId(invokeSvc, userId);
					if (ch == null && userId.contains("@")) {
						ch = GitServiceUtils.getContributorByUserEmail(invokeSvc, userId);
					}
					return ch;
				}
			});
			
		}
		// Null is still possible here and is only logged, not thrown.
		if (hContributor == null) {
			_trace.error(String.format("InvokeUtils.getCorrespondingContributorHandle(): Unable to retrieve contributor %s; may not exist.", userId));
		}
		return hContributor;
	}
	
	/**
	 * Verifies a provided contributor handle, throwing an exception
	 * if the handle is null or archived. If the handle
	 * refers to a valid, active contributor, this method runs to
	 * completion without error.
	 * <p>
	 * @param svc - The user's AbstractService.
	 * @param hContributor - The contributor handle for the desired Contributor.
	 * @throws TeamRepositoryException - Thrown in cases where the contributor is invalid,
	 *                      or there was an error validating the contributor.
	 * <p>
	 */
	public static void validateContributorHandle(AbstractService svc, IContributorHandle hContributor) throws TeamRepositoryException {
		GitServiceUtils.Assert( (svc != null), 
				NLS.bind(Messages.getServerString("illegal.argument.method.message"),"InvokeUtils.validateContributorHandle()"), IllegalArgumentException.class);
		// A null handle and an archived contributor give the same 403 PermissionDeniedException
		// and message, so callers cannot tell them apart.
		if (hContributor == null) {
			_trace.error("InvokeUtils.validateContributorHandle(): Null contributor handle");
			TeamRepositoryException ex = new PermissionDeniedException(Messages.getClientString("user.not.authorized"));
			ex.setData(HttpServletResponse.SC_FORBIDDEN);
			throw ex;
		}
		if (GitServiceUtils.isContributorArchived(svc, hContributor)) {
			_trace.error("InvokeUtils.validateContributorHandle(): Contributor is archived");
			TeamRepositoryException ex = new PermissionDeniedException(Messages.getClientString("user.not.authorized"));
			ex.setData(HttpServletResponse.SC_FORBIDDEN);
			throw ex;
		}		
	}
	
	/**
	 * Verifies that an HttpServletRequest references an invoked service, via the
	 * header tag HEADER_INVOKE_SERVICE.
	 * <p>
	 * @param request
	 * <p>
	 * @throws TeamRepositoryException if the header is missing or empty
	 * <p>
	 */
	public static void validateRequest(HttpServletRequest request) throws TeamRepositoryException {
		GitServiceUtils.Assert( (request != null), 
				NLS.bind(Messages.getServerString("illegal.argument.method.message"),"InvokeUtils.validateRequest()"), IllegalArgumentException.class);
		// Only the presence of a non-empty value is checked, not its content. A missing or empty
		// header gives 400.
		String headerValue = request.getHeader(InvokeUtils.HEADER_INVOKE_SERVICE);
		if (StringUtils.IsNullOrEmpty(headerValue)) {
			_trace.error("InvokeUtils.validateRequest(): No invoke header found");
			String msg = Messages.getClientString("invalid.request");
			TeamRepositoryException ex = new TeamRepositoryException(msg);
			ex.setData(HttpServletResponse.SC_BAD_REQUEST);
			throw ex;
		}
	}
	
	/**
	 * Returns a duplicate TeamServiceContext object, filling in
	 * the supported UserContext values.
	 * <p>
	 * @param uc
	 * <p>
	 * @return TeamServiceContext 
	 * <p>
	 */
	public static TeamServiceContext getUserServiceContext(final UserContext uc) {
		GitServiceUtils.Assert( (uc != null), 
				NLS.bind(Messages.getServerString("illegal.argument.method.message"),"InvokeUtils.getUserServiceContext()"), IllegalArgumentException.class);
		// Starts from a duplicate of the current service context and overwrites only the user ID,
		// contributor, contributor record and identities. uc must have non-null contributor and
		// record handles, since getItemId is called on both.
		TeamServiceContext svcContext = TeamServiceContext.duplicateContext();
		svcContext.setUserid(uc.getUserId());
		svcContext.setContributorUUID(uc.getContributorHandle().getItemId());
		svcContext.setContributorRecordUUID(uc.getContributorRecordHandle().getItemId());
		svcContext.setContributorIdentities(uc.getContributorIdentitiesItemIds());
		return svcContext;
	}
	
}
