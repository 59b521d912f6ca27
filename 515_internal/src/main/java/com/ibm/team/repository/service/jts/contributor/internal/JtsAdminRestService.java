/*
 * Routes admin REST operations by server mode. On a server that provides core integration
 * services, work goes to the inherited AdminRestService; otherwise it goes to a compatibility
 * admin service. Operations valid in only one mode throw TeamRepositoryException in the other. The
 * mode is looked up again on every call rather than stored.
 */
package com.ibm.team.repository.service.jts.contributor.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.compatibility.contributor.ICompatibilityAdminRestService;
import com.ibm.team.repository.service.internal.AdminRestService;
import com.ibm.team.repository.service.internal.IAdminRestService;

public class JtsAdminRestService extends AdminRestService {

	/**
	 * Error message for methods that are only supported on the JTS.
	 */
	private static final String ILLEGAL_METHOD_ON_APPS = "This method can be called only on the JTS"; //$NON-NLS-1$

	/**
	 * Error message for methods that are not supported on the JTS.
	 */
	private static final String ILLEGAL_METHOD_ON_JTS = "This method cannot be called on a JTS"; //$NON-NLS-1$
	
	/**
	 * Allowed only in compatibility mode. On a server that provides core integration services, it
	 * throws before any delegation happens.
	 */
	public void postPerformUserSynchronization() throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			throw new TeamRepositoryException(ILLEGAL_METHOD_ON_JTS);
		}
		getCompatibilityAdminRestService().postPerformUserSynchronization();
	}
	
	/**
	 * Every public method branches on this result, which comes from the server mode service on
	 * each call.
	 */
	private boolean isThisJazzTeamServer() {
		return getServerModeService().providesCoreIntegrationServices();
	}
	
	private IServerModeService getServerModeService() {
		return (IServerModeService)getService(IServerModeService.class);
	}

	private ICompatibilityAdminRestService getCompatibilityAdminRestService() {
		ICompatibilityAdminRestService svc = (ICompatibilityAdminRestService)getService(ICompatibilityAdminRestService.class);
		// A missing compatibility service surfaces as an IllegalStateException naming the
		// interface, rather than as a NullPointerException on the delegated call.
		if (svc==null) {
			throw new IllegalStateException("Server is in compatibility mode and missing " + ICompatibilityAdminRestService.class.getName()); //$NON-NLS-1$
		}
		return svc;
	}
	
	/**
	 * @see com.ibm.team.repository.service.internal.AdminRestService#postResetPassword(com.ibm.team.repository.service.internal.IAdminRestService.ParmsResetPassword)
	 */
	@Override
	public void postResetPassword(IAdminRestService.ParmsResetPassword parms) throws TeamRepositoryException {
		if (isThisJazzTeamServer()) {
			super.postResetPassword(parms);
		} else {
			getCompatibilityAdminRestService().postResetPassword(parms);
		}
	}
	
	/**
	 * @see com.ibm.team.repository.service.internal.AdminRestService#postSendTestEmail(com.ibm.team.repository.service.internal.IAdminRestService.ParmsEmailAddress)
	 */
	@Override
	public void postSendTestEmail(IAdminRestService.ParmsEmailAddress parms) throws TeamRepositoryException {
		// The reverse of user synchronization: a test email is sent only in core-integration mode,
		// and any other mode throws.
		if (isThisJazzTeamServer()) {
			super.postSendTestEmail(parms);				
			return;
		} else {
			throw new TeamRepositoryException(ILLEGAL_METHOD_ON_APPS);
		}
	}
}
