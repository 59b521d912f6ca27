/*
 * Imports an application's exported data into the local repository. execute() first rejects the
 * run with exit code 1 when the server is not a Jazz Team Server or has no public URI. It also
 * fails when tables are not being created and the database tables do not exist. Otherwise it hands
 * over to the superclass. importData() builds a parameter map for the migration service and then
 * starts online-migration tracking for the migrated application. The import counts as successful
 * only if both steps succeed.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.migration.IApplicationMigrationHelperService;
import com.ibm.team.repository.migration.internal.impl.IInternalMigrationProgressService;
import com.ibm.team.repository.migration.internal.service.IInternalMigrationDataStore;
import com.ibm.team.repository.migration.internal.service.IMigrationService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repository.service.db.provider.ISchema;
import com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * Command that adds a createTables precondition and an includeBaselines option on top of the
 * shared import flow.
 */
public class ImportApplicationDataCommand extends ImportCommand {

	public static final String CREATE_MAPPING_FILE_ARGUMENT = "createMappingFile";

	public static final String CREATE_TABLES_ARGUMENT = "createTables";

	private static final String INCLUDE_BASELINES_PARAMETER = "includeBaselines";

	@Override
	protected boolean shouldCreateTables() {
		// createTables is a unary flag, so its presence alone means true and no value is read.
		boolean createTablesParameterSpecified = isUnaryParameterSpecified(CREATE_TABLES_ARGUMENT);
		return createTablesParameterSpecified;
	}

	private boolean includeBaselines() {
		return getBooleanParameter(INCLUDE_BASELINES_PARAMETER);
	}

	@Override
	protected int execute() throws Exception {
		logNewLine();

		// Each failed precondition returns 1 before super.execute() runs, so nothing is imported.
		if (!isThisJazzTeamServer()) {
			logCommandCanBeExecutedOnlyOnJTS();
			return 1;
		}

		IServerDescriptionService serverDescriptionService = getServerDescriptionService();
		String publicURIRoot = serverDescriptionService.getPublicUriRoot();
		// A whitespace-only root such as "  " trims to length 0 and is rejected the same way as
		// null.
		if (publicURIRoot == null || publicURIRoot.trim().length() == 0) {
			logPublicURIMustBeSpecified();
			return 1;
		}

		// When tables will be created, the database is not checked here, since the import itself
		// is expected to build it.
		if (!shouldCreateTables()) {
			boolean databaseExists = databaseExists();
			if (!databaseExists) {
				String message = Messages.getString("ImportApplicationDataCommand.JTSDatabaseTablesDoNotExist");
				logError(message);
				return 1;
			}
		}

		// This is reached only after every precondition above has passed.
		return super.execute();
	}
	
	/*
	 * The argument is the name of the public URI property.
	 */
	private void logPublicURIMustBeSpecified(){
		String pattern = Messages.getString("ImportJTSData.PublicURIMustBeSpecified");
		String message = NLS.bind(pattern, "com.ibm.team.repository.server.webapp.url");
		logError(message);
	}

	/**
	 * Import the data from the export/import framework.
	 * 
	 * @throws TeamRepositoryException If one occurs from the import service.
	 */
	@Override
	protected boolean importData() throws TeamRepositoryException {

		// Returns false without touching the database while the server is running.
		if (isServerRunningForLocalRepotoolsCommand()) {
			return false;
		}

		/*
		 * When tables are not being created, drop and recreate the blackboard schema and its indices.
		 */
		boolean createTables = this.isUnaryParameterSpecified(ImportApplicationDataCommand.CREATE_TABLES_ARGUMENT);
		// The drop, create and index steps must run in that order, because the indices are built
		// on the freshly created schema.
		if (!createTables) {
			IInternalMigrationDataStore dataStore = getService(IInternalMigrationDataStore.class);
			ISchema blackboardSchema = dataStore.getBlackboardSchema();
			IDatabaseMaintenanceService maintenanceService = getService(IDatabaseMaintenanceService.class);
			maintenanceService.dropContributedSchema("BLACKBOARD"); //$NON-NLS-1$
			maintenanceService.createSchema(blackboardSchema);
			maintenanceService.createIndicesForSchema(blackboardSchema);
		}

		IMigrationService service = getService(IMigrationService.class);

		String filename = getFromFile();
		boolean verify = isVerificationRequired();
		boolean includeBaselines = includeBaselines();
		// Initial capacity 11 holds the six entries without resizing.
		Map<String, String> importParameters = new HashMap<String, String>(11);
		importParameters.put("fromFile", filename); //$NON-NLS-1$
		importParameters.put("verfiy", Boolean.toString(verify)); //$NON-NLS-1$
		importParameters.put("hybridApplicationDataImportedIntoJTS", Boolean.FALSE.toString()); //$NON-NLS-1$ // Not importing into Jazz Team Server
		importParameters.put("applicationDataImport", Boolean.TRUE.toString()); //$NON-NLS-1$
		importParameters.put("createTables", Boolean.toString(createTables)); //$NON-NLS-1$
		importParameters.put("includeBaselines", Boolean.toString(includeBaselines)); //$NON-NLS-1$
		// The timestamp is fixed before the call, so a long import still records its true start
		// time.
		Timestamp migrationStartTime = new Timestamp(System.currentTimeMillis()); // Taken before the import so the migration status starts when the import started.
		// The result is kept rather than returned, so status tracking is still attempted after a
		// failed import.
		boolean success = service.importRepositoryOptionalVerify(importParameters);

		boolean migrationStatusCreated = createOnlineMigrationPendingStatus(migrationStartTime);
		
		// A successful import whose status tracking fails still yields false.
		if (success && migrationStatusCreated) {
			return true;
		} else {
			return false;
		}

	}

	/*
	 * Starts tracking the online migration status of the migrated application.
	 */
	private boolean createOnlineMigrationPendingStatus(Timestamp migrationStartTime) 
	{
		try {
			IApplicationMigrationHelperService migrationHelperService = getService(IApplicationMigrationHelperService.class);
			String applicationId = migrationHelperService.getIdOfApplicationMigrated();
			String applicationName = migrationHelperService.getNameOfApplicationMigrated();

			// Without an application ID, tracking cannot start, so an error is logged and false is
			// returned.
			if (applicationId == null) {
				logError(Messages.getString("ImportApplicationDataCommand.ApplicationIdCannotBeRetrieved"));
				return false;
			}
			IInternalMigrationProgressService migrationProgressService = getService(IInternalMigrationProgressService.class);
			migrationProgressService.startTrackingOnlineMigrationStatusInternal(applicationId, applicationName, migrationStartTime);
			return true;
		} catch (Exception e) {
			logError(Messages.getString("ImportApplicationDataCommand.ErrorUpdatingMigrationStatus"), e);
			return false;
		}

	}

}
