/*
 * Starts database creation when a Jazz admin asks for it. It audits the request, then asks the
 * database state service whether the database exists and the persistent mapping service whether it
 * was only partly created. Unless a complete database is already there, it hands the creation
 * service and the server description to the internal progress service. Each private helper only
 * looks up one service through getService.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.internal.nls.Messages;
import com.ibm.team.repository.service.internal.rdb.IDatabaseCreationService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseStateService;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;

public class DatabaseCreationRestService extends AbstractService implements IDatabaseCreationRestService {
	public static final String
		AUDIT_DATABASE_CREATION = Messages.getServerString("DatabaseCreationRestService.DatabaseCreation");

	public boolean postInitalizeDatabase() throws TeamRepositoryException {

		// The audit runs before any state check. The empty array means the audit message has no
		// arguments.
		this.getPermissionService().auditJazzAdmins(this.getClass().getSimpleName(), AUDIT_DATABASE_CREATION, new Object[]{});
		boolean databaseIsInitialized = this.isDatabaseInitalized();
		boolean isPartialDatabaseCreated = this.getPersistentMappingService().isDatabasePartiallyCreated();

		// Only a database that exists and is not partial returns false. A missing database, or an
		// existing one that is partial, goes on to creation, and the partial flag is passed to the
		// progress service.
		if (databaseIsInitialized && !isPartialDatabaseCreated) {
			return false;
		}

		IDatabaseCreationService databaseCreationService = this.getCreationService();
		IInternalDatabaseCreationProgressService progressService = this.getInternalCreationProgressService();

		progressService.start(databaseCreationService, this.getService(IServerDescriptionService.class), isPartialDatabaseCreated);

		// True only reports that start was called on the progress service.
		return true;
	}

	private IInternalDatabaseCreationProgressService getInternalCreationProgressService() {
		return this.getService(IInternalDatabaseCreationProgressService.class);
	}

	private IPermissionService getPermissionService() {
		return this.getService(IPermissionService.class);
	}

	private IDatabaseCreationService getCreationService() {
		return this.getService(IDatabaseCreationService.class);
	}

	private IPersistentMappingService getPersistentMappingService() {
		return this.getService(IPersistentMappingService.class);
	}

	private boolean isDatabaseInitalized() throws TeamRepositoryException {
		return this.getService(IDatabaseStateService.class).databaseExists();
	}
}
