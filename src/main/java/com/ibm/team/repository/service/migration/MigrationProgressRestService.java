package com.ibm.team.repository.service.migration;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.migration.IInternalMigrationProgressRestService;
import com.ibm.team.repository.migration.IMigrationProgressRestService;
import com.ibm.team.repository.migration.IMigrationProgressService;
import com.ibm.team.repository.migration.internal.applicationmigration.MigrationState;
import com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.jts.auth.IApplicationContextService;
import com.ibm.team.repository.service.migration.nls.Messages;

/**
 * Used for retrieving or updating the migration status info for a given application.
 *
 */
public class MigrationProgressRestService extends AbstractService
		implements IMigrationProgressRestService, IInternalMigrationProgressRestService
{

	/**
	 * Check whether any migration is in progress. <br>
	 * 
	 * Authorization for this method is: Allowed for all users.
	 * 
	 * @return true if any application migration is in progress
	 * @throws TeamRepositoryException
	 */
	@Override
	public boolean getIsMigrationInProgress() throws TeamRepositoryException
	{
		// Asks about every application, not just the caller's, so this works even when no current
		// application id can be resolved.
		IMigrationProgressService migrationProgressService = getMigrationProgressService();
		return migrationProgressService.isMigrationInProgress();
	}

	/**
	 * Check whether the migration for the current application is in progress. Throws an exception if the current
	 * application cannot be determined.
	 * 
	 * Authorization for this method is: Allowed for all users.
	 * 
	 * @return true if migration for the current application is in progress
	 * @throws TeamRepositoryException
	 */
	@Override
	public boolean getIsApplicationMigrationInProgress() throws TeamRepositoryException
	{
		// The id comes from the application context, never from the request; null means the
		// caller's application cannot be resolved, so the call fails instead of answering for no
		// application.
		String currentApplicationId = getApplicationId();
		if (currentApplicationId == null)
		{
			String message = getApplicationIdCannotBeDeterminedErrorMessage();
			throw new TeamRepositoryException(message);
		}

		IMigrationProgressService migrationProgressService = getMigrationProgressService();
		return migrationProgressService.isApplicationMigrationInProgress(currentApplicationId);
	}

	/**
	 * Starts tracking the online migration status for the current application.<br>
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	public void postStartTrackingOnlineMigrationStatus(
			IMigrationProgressRestService.ParmsCreateMigrationStatus createMigrationStatus) throws TeamRepositoryException
	{
		// Only the display name comes from the caller; the application id is resolved from the
		// context in doPostStartTrackingOnlineMigrationStatus.
		String applicationName = createMigrationStatus.applicationName;
		doPostStartTrackingOnlineMigrationStatus(applicationName);
	}

	/**
	 * Starts tracking the online migration status for the current application under the given name.
	 * 
	 * @param applicationName
	 * @throws TeamRepositoryException
	 */
	public void doPostStartTrackingOnlineMigrationStatus(String applicationName) throws TeamRepositoryException
	{
		// Same context-based id as the REST entry point; a null applicationName is passed on
		// unchecked.
		String currentApplicationId = getApplicationId();
		if (currentApplicationId == null)
		{
			String message = getApplicationIdCannotBeDeterminedErrorMessage();
			throw new TeamRepositoryException(message);
		}

		IMigrationProgressService migrationProgressService = getMigrationProgressService();
		migrationProgressService.startTrackingOnlineMigrationStatus(currentApplicationId, applicationName);
	}

	/**
	 * Prepares the repository for online migration of the provided application.<br>
	 * AuthorizationForAdmin
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	public void getPrepareRepoForOnlineMigration(InternalParmsCreateMigrationStatus createMigrationStatus)
			throws TeamRepositoryException
	{
		// The target application here comes from the parameters, not the context, so the
		// JazzAdmins check comes before anything else is read.
		IPermissionService permissionServce = getPermissionService();
		permissionServce.assertPermission("JazzAdmins"); //$NON-NLS-1$

		String applicationId = createMigrationStatus.applicationId;
		// A missing id gets its own message rather than the "cannot determine application" one
		// used for context lookups.
		if (applicationId == null)
		{
			String message = Messages.getServerString("MigrationProgressRestService.ApplicationIdMustNotBeNull"); //$NON-NLS-1$
			throw new TeamRepositoryException(message);
		}

		String applicationName = createMigrationStatus.applicationName;

		IMigrationProgressService migrationProgressService = getMigrationProgressService();
		migrationProgressService.startTrackingOnlineMigrationStatus(applicationId, applicationName);
	}

	/**
	 * Marks the status of the application migration for the current appplication.
	 * 
	 * Authorization for this method is: Allowed for all users.
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	public void postUpdateMigrationStatus(ParmsUpdateMigrationStatus status) throws TeamRepositoryException
	{
		String currentApplicationId = getApplicationId();
		if (currentApplicationId == null)
		{
			String message = getApplicationIdCannotBeDeterminedErrorMessage();
			throw new TeamRepositoryException(message);
		}

		String state = status.migrationState;
		// The state string is mapped by name; this method adds no validation of its own before
		// passing the result on.
		MigrationState migrationState = getMigrationState(state);

		IMigrationProgressService migrationProgressService = getMigrationProgressService();

		migrationProgressService.updateMigrationStatus(currentApplicationId, migrationState);
	}

	/**
	 * Single place where state names become MigrationState values, shared by the REST update and
	 * the admin reset.
	 */
	private MigrationState getMigrationState(String state)
	{
		return MigrationState.getByName(state);
	}

	/**
	 * Marks the status of the application migration as COMPLETED_SUCCESSFULLY
	 * 
	 * Authorization for this method is: Allowed for all users.
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	public void postMigrationCompletedSuccessfully() throws TeamRepositoryException
	{
		// Goes through the general update so the same application-id check applies; the literal
		// must be a name MigrationState.getByName accepts.
		ParmsUpdateMigrationStatus status = new ParmsUpdateMigrationStatus();
		status.migrationState = "COMPLETED_SUCCESSFULLY"; //$NON-NLS-1$
		postUpdateMigrationStatus(status);
	}

	/**
	 * Marks the status of the application migration for the current application as FAILED.
	 * 
	 * Authorization for this method is: Allowed for all users.
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	public void postMigrationFailed(ParmsMigrationFailedError migrationFailedError) throws TeamRepositoryException
	{
		String currentApplicationId = getApplicationId();
		if (currentApplicationId == null)
		{
			String message = getApplicationIdCannotBeDeterminedErrorMessage();
			throw new TeamRepositoryException(message);
		}
		// The error text is passed on as given, null included.
		String error = migrationFailedError.error;
		IMigrationProgressService migrationProgressService = getMigrationProgressService();
		migrationProgressService.reportMigrationFailedWithErrors(currentApplicationId, error);
	}

	/**
	 * Resets the migration state for the provided application.
	 * <br>
	 * AuthorizationForAdmin
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	public void getResetMigrationState(InternalParmsResetOnlineMigration resetOnlineMigrationParms)
			throws TeamRepositoryException
	{
		IPermissionService permissionServce = getPermissionService();
		permissionServce.assertPermission("JazzAdmins"); //$NON-NLS-1$

		// An admin may reset any application by id, not only the current one.
		String applicationId = resetOnlineMigrationParms.applicationId;
		if (applicationId == null)
		{
			String message = Messages.getServerString("MigrationProgressRestService.ApplicationIdMustNotBeNull"); //$NON-NLS-1$
			throw new TeamRepositoryException(message);
		}

		// Simulate a fully completed app
		MigrationState migrationState = getMigrationState("COMPLETED_SUCCESSFULLY"); //$NON-NLS-1$
		// A reset does not remove the status; it overwrites it with the same state
		// postMigrationCompletedSuccessfully writes.
		IMigrationProgressService migrationProgressService = getMigrationProgressService();
		migrationProgressService.updateMigrationStatus(applicationId, migrationState);
	}

	/**
	 * Gets the application migration status for the current application.
	 * 
	 * Authorization for this method is: Allowed for all users.
	 * 
	 * @throws TeamRepositoryException
	 */
	@Override
	public MigrationStatusDTO getApplicationMigrationStatus() throws TeamRepositoryException
	{
		String currentApplicationId = getApplicationId();
		if (currentApplicationId == null)
		{
			String message = getApplicationIdCannotBeDeterminedErrorMessage();
			throw new TeamRepositoryException(message);
		}

		IMigrationProgressService migrationProgressService = getMigrationProgressService();
		return migrationProgressService.getMigrationStatus(currentApplicationId);
	}

	/**
	 * Returns whatever the context service gives; every caller treats null as "application cannot
	 * be determined".
	 */
	private String getApplicationId() throws TeamRepositoryException
	{
		IApplicationContextService applicationContextService = getApplicationContextService();
		return applicationContextService.getApplicationId();
	}

	private String getApplicationIdCannotBeDeterminedErrorMessage()
	{
		String message = Messages.getServerString("MigrationProgressRestService.CannotDetermineApplication"); //$NON-NLS-1$
		return message;
	}

	private IApplicationContextService getApplicationContextService()
	{
		return ((IApplicationContextService) getService(IApplicationContextService.class));
	}

	private IMigrationProgressService getMigrationProgressService()
	{
		return ((IMigrationProgressService) getService(IMigrationProgressService.class));
	}

	private IPermissionService getPermissionService()
	{
		return getService(IPermissionService.class);
	}

}
