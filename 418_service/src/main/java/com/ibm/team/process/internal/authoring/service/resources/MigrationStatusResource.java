/*
 * Lets a JazzAdmins member drive online-migration tracking for the calling OAuth consumer. POST
 * starts tracking under the consumer key with the fixed id "com.ibm.team.process.authoring".
 * DELETE reports the outcome for the same key, either as completed or as failed with the text of
 * the error parameter. Both handlers check the permission before touching the migration service,
 * and both wrap TeamRepositoryException in ProcessAuthoringException.
 */
package com.ibm.team.process.internal.authoring.service.resources;

import com.ibm.team.process.internal.authoring.common.utils.ProcessAuthoringException;
import com.ibm.team.process.internal.authoring.common.utils.ServiceException;
import com.ibm.team.process.internal.authoring.common.utils.StringUtils;
import com.ibm.team.process.internal.authoring.service.utils.JfsClientFactory;
import com.ibm.team.process.internal.authoring.service.utils.LocalOAuthEnabledHttpClient;
import com.ibm.team.process.internal.service.rest.IServiceContext;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.migration.IMigrationProgressService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Tracks online migration status
 * 
 */
public class MigrationStatusResource extends AuthoringResource {
	/**
	 * The inherited AuthoringResource is given the shared JfsClientFactory instance.
	 */
	public MigrationStatusResource() {
		super(JfsClientFactory.INSTANCE);
	}

	/**
	 * A PermissionDeniedException becomes a ServiceException carrying 403, so a non-admin caller
	 * is refused before any migration state changes.
	 */
	private void assertPermission(IServiceContext serviceContext) throws ServiceException {
		IPermissionService permissionService = (IPermissionService) serviceContext.getPeerService(IPermissionService.class);
		try {
			permissionService.assertPermission("JazzAdmins"); //$NON-NLS-1$
		} catch (PermissionDeniedException e) {
			throw new ServiceException(e.getMessage(), e, HttpServletResponse.SC_FORBIDDEN);
		}
	}

	@Override
	public void doPost(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		IServiceContext serviceContext = (IServiceContext) context;
		assertPermission(serviceContext);
		IMigrationProgressService migrationProgressService = (IMigrationProgressService) serviceContext.getPeerService(IMigrationProgressService.class);
		try {
			// The application id is the consumerKey of the OAuth consumer resolved from this
			// request.
			String applicationId = LocalOAuthEnabledHttpClient.getConsumer(request, serviceContext).consumerKey;
			migrationProgressService.startTrackingOnlineMigrationStatus(applicationId, "com.ibm.team.process.authoring"); //$NON-NLS-1$
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}

		// 200 is set only after tracking started without an exception.
		response.setStatus(HttpServletResponse.SC_OK);
	}

	@Override
	public void doDelete(String relativeUri, HttpServletRequest request, HttpServletResponse response, Object context) throws ProcessAuthoringException {
		IServiceContext serviceContext = (IServiceContext) context;
		assertPermission(serviceContext);
		String msg = request.getParameter("error"); //$NON-NLS-1$
		IMigrationProgressService migrationProgressService = (IMigrationProgressService) serviceContext.getPeerService(IMigrationProgressService.class);
		try {
			String applicationId = LocalOAuthEnabledHttpClient.getConsumer(request, serviceContext).consumerKey;
			// When isEmpty holds for the error parameter, the migration is reported as completed;
			// otherwise that text is passed on as the failure message.
			if (StringUtils.isEmpty(msg)) {
				migrationProgressService.reportMigrationCompleted(applicationId);
			} else {
				migrationProgressService.reportMigrationFailedWithErrors(applicationId, msg);
			}
		} catch (TeamRepositoryException e) {
			throw new ProcessAuthoringException(e);
		}
		response.setStatus(HttpServletResponse.SC_OK);
	}
}
