package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.migration.IApplicationMigrationHelperService;
import com.ibm.team.repository.migration.internal.impl.IInternalMigrationProgressService;
import com.ibm.team.repository.migration.internal.service.ICompatibilityMigrationService;
import com.ibm.team.repository.service.IServerDescriptionService;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.io.File;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

/**
 * Imports hybrid application data into the Jazz Team Server and writes the mapping file named by
 * createMappingFile. Tracking of the online migration starts after the import succeeds.
 */
public class ImportJTSDataCommand extends ImportCommand {

	public static final String OVERWRITE_ARGUMENT = "overwrite";

	public static final String CREATE_MAPPING_FILE_ARGUMENT = "createMappingFile";

	public static final String CREATE_TABLES_ARGUMENT = "createTables";

	private static final String NLS_FILE_ALREADY_EXISTS = "Common.FileAlreadyExists";

	@Override
	protected boolean shouldCreateTables() {
		boolean createTablesParameterSpecified = isUnaryParameterSpecified(CREATE_TABLES_ARGUMENT);
		return createTablesParameterSpecified;
	}

	@Override
	protected int execute() throws Exception {

		// The service registry is started before any check, so it is already started on every
		// early return.
		TeamServiceRegistry.INSTANCE.start(new String[0]);
		logNewLine();

		// throw an error if mapping file already exists and overwrite was not
		// specified
		boolean overwrite = overwrite();
		// The mapping file check runs before the server check, so a file clash is reported even
		// when the command would be refused later. The overwrite flag is used only for this check.
		if (!overwrite) {
			boolean exists = mappingFileExists();
			if (exists) {
				logMappingFileExistsError();
				return 1;
			}
		}

		if (!isThisJazzTeamServer()) {
			logCommandCanBeExecutedOnlyOnJTS();
			return 1;
		}

		IServerDescriptionService serverDescriptionService = getServerDescriptionService();
		String publicURIRoot = serverDescriptionService.getPublicUriRoot();
		// A blank or whitespace-only public URI root is rejected the same way as null.
		if (publicURIRoot == null || publicURIRoot.trim().length() == 0) {
			logPublicURIMustBeSpecified();
			return 1;
		}

		// Together with the next check: createTables requires the tables to be absent, and without
		// it they must already exist.
		if (shouldCreateTables()) {
			boolean databaseExists = databaseExists();
			if (databaseExists) {
				String message = Messages.getString("ImportJTSData.JTSDatabaseTablesAlreadyExists"); //$NON-NLS-1$
				logError(message);
				return 1;
			}
		}

		if (!shouldCreateTables()) {
			boolean databaseExists = databaseExists();
			if (!databaseExists) {
				String message = Messages.getString("ImportJTSData.JTSDatabaseTablesDoNotExist"); //$NON-NLS-1$
				logError(message);
				return 1;
			}
		}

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

	@Override
	protected boolean importData() throws TeamRepositoryException {

		// The import is refused while the server is running, and no message is logged here.
		if (isServerRunningForLocalRepotoolsCommand()) {
			return false;
		}

		ICompatibilityMigrationService service = getService(ICompatibilityMigrationService.class);

		String filename = getFromFile();
		String mappingFileName = getMappingFile();
		boolean verify = isVerificationRequired();
		// Reads the same parameter as shouldCreateTables, which execute has already validated
		// against the database state.
		boolean createTables = this.isUnaryParameterSpecified(ImportJTSDataCommand.CREATE_TABLES_ARGUMENT);
		Map<String, String> importParameters = new HashMap<String, String>(11);
		importParameters.put("fromFile", filename); //$NON-NLS-1$
		importParameters.put("verfiy", Boolean.toString(verify)); //$NON-NLS-1$
		importParameters.put("hybridApplicationDataImportedIntoJTS", Boolean.TRUE.toString()); //$NON-NLS-1$ // Always true as we won't execute this command if we aren't running on JTS.
		importParameters.put("mappingFile", mappingFileName); //$NON-NLS-1$
		importParameters.put("createTables", Boolean.toString(createTables)); //$NON-NLS-1$
		boolean success = service.importRepositoryOptionalVerify(importParameters);

		// Tracking starts only after a successful import, so a failed import leaves no pending
		// status.
		if (!success) {
			return success;
		}
		
		/*
		 * Start tracking the online migration status.
		 */
		return createOnlineMigrationPendingStatus();
	}

	/**
	 * Check whether the mapping file already exists.
	 * 
	 * @return true if the mapping file already exists, otherwise false
	 */
	private boolean mappingFileExists() {
		String filename = getMappingFile();
		File file = new File(filename);
		boolean exists = file.exists();
		return exists;
	}

	/**
	 * Log a message stating that the mapping file already exists.
	 */
	private void logMappingFileExistsError() {
		String binaryParameterPattern = "{0}={1}"; //$NON-NLS-1$
		// Builds the hint shown to the user, for example "overwrite=yes".
		String binaryParameter = NLS.bind(binaryParameterPattern, OVERWRITE_ARGUMENT, "yes"); //$NON-NLS-1$
		String filename = getMappingFile();
		String pattern = Messages.getString(NLS_FILE_ALREADY_EXISTS);
		String message = NLS.bind(pattern, filename, binaryParameter);
		logError(message);
	}

	/**
	 * Get the file where the mapping for the repotools migration commands will be placed.
	 * 
	 * @return the mappingFile
	 */
	private String getMappingFile() {
		return getParameter(CREATE_MAPPING_FILE_ARGUMENT);
	}

	/**
	 * Whether or not to overwrite an existing mapping file.
	 */
	private boolean overwrite() {
		return getBooleanParameter(OVERWRITE_ARGUMENT);
	}
	
	/*
	 * Starts tracking the online migration status of the migrated application.
	 */
	private boolean createOnlineMigrationPendingStatus() 
	{
		// The start time is taken after the import has finished, unlike
		// ImportApplicationDataCommand, which takes it before the import.
		Timestamp migrationStartTime = new Timestamp(System.currentTimeMillis());
		try {
			IApplicationMigrationHelperService migrationHelperService = getService(IApplicationMigrationHelperService.class);
			String applicationId = migrationHelperService.getIdOfApplicationMigrated();
			String applicationName = migrationHelperService.getNameOfApplicationMigrated();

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
