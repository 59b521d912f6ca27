/*
 * Copies one repository into another by running three sub-commands in order: table creation on the
 * target, export from the source, then import into the target. Each loadProperties call stops and
 * restarts the process-wide service registries with a different properties file, so the order of
 * these calls decides which database each step works against. execute first rejects identical
 * property paths and identical canonical database locations by throwing. It then validates the
 * target's connection-pool properties, returning -1 if they are invalid. It continues only while
 * createTables returns 100 and exportData returns 300; otherwise it returns that code unchanged.
 * The import's code becomes the final result. The export file named by toFile is the handoff
 * between export and import.
 */
package com.ibm.team.repotools.rcp.internal.command;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repotools.command.ICommand;
import com.ibm.team.repotools.command.IParameters;
import com.ibm.team.repotools.command.Parameters;
import com.ibm.team.repotools.command.registry.ICommandElementDescriptor;
import com.ibm.team.repotools.rcp.AbstractCommand;
import com.ibm.team.repotools.rcp.internal.CommandsRegistryReader;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

/**
 * This command copies a repository: it creates the tables of the target, exports the source
 * and imports the exported data into the target.
 */
public class CopyCommand extends AbstractCommand {

	private static final String NLS_ILLEGAL_TARGET_TEAM_SERVER_PROPERTIES = "_NoId.CopyCommand.InvalidTargetTeamServerProperties";
	private static final String NLS_INVALID_PROPERTY = "CopyCommand.InvalidProperty";
	private static final String NLS_SOURCE_AND_TARGET_DATABASE_LOCATIONS_ARE_CANONICALLY_IDENTICAL = "CopyCommand.SourceAndTargetDatabaseLocationsAreCanonicallyIdentical";

	/**
	 * Parameter names for the source and target properties file paths; they also appear in the
	 * illegal-parameters message.
	 */
	private static final String SOURCE_TEAMSERVER_PROPERTIES_PARAMETER = "source.teamserver.properties";
	private static final String TARGET_TEAM_SERVER_PROPERTIES_PARAMETER = "target.teamserver.properties";

	
	/**
	 * Values are passed on exactly as this command received them, without any checks.
	 */
	private void addExportParametersTo(IParameters parameters) {
		String toFile = getParameter("toFile");
		parameters.set("toFile", toFile);
		
		String overwrite = getParameter("overwrite");
		parameters.set("overwrite", overwrite);
	}

	private void addImportParametersTo(IParameters parameters) {
		// The import reads the file the export wrote, so this command's toFile becomes the
		// import's fromFile.
		String fromFile = getParameter("toFile");
		parameters.set("fromFile", fromFile);

		// noPrompt is always set so the import never asks for confirmation.
		parameters.set("noPrompt", "noPrompt");

		// Pass noVerify through only when it was specified.
		String noVerify = getParameter("noVerify");
		if (noVerify != null) {
		    parameters.set("noVerify", noVerify);
		}
	}

	/**
	 * Loads the source properties and then the target properties, restarting the registries each
	 * time. Target properties are still loaded on return, so the validation and createTables calls
	 * that follow in execute see the target database.
	 */
	private void checkSourceAndTargetDatabaseLocationsAreNotIdentical()
			throws IOException, TeamRepositoryException {
		
		loadSourceTeamServerProperties();

		String sourceCanonicalDatabaseLocation = getCanonicalDatabaseLocation();
		
		loadTargetTeamServerProperties();

		String targetCanonicalDatabaseLocation = getCanonicalDatabaseLocation();

		// If the locations are equal, a RuntimeException escapes execute instead of a return code.
		boolean match = sourceCanonicalDatabaseLocation.equals(targetCanonicalDatabaseLocation);
		if (! match) {
			return;
		}
	
		String message = Messages
				.getString(NLS_SOURCE_AND_TARGET_DATABASE_LOCATIONS_ARE_CANONICALLY_IDENTICAL);
		throw new RuntimeException(message);
	}  

	/**
	 * Ensure the target team ServerProperties are:
	 * 
	 * - Not the same as the source team server properties 
	 * - Don't specify the same file
	 * 
	 * If any of these conditions are not true {@link IllegalArgumentException} is thrown.
	 * 
	 */
	private void checkSourceAndTargetsParametersAreLegal() throws IOException {
		String source = getSourceTeamServerProperties();
		String target = getTargetTeamServerProperties();
		
		// Two checks are made. Identical strings fail at once; otherwise File.equals compares
		// abstract pathnames, which also catches spellings that differ only where the file system
		// ignores the difference, such as letter case on Windows.
		boolean legal = ! source.equals(target);
		
		if (legal) {
			File sourceFile = new File(source);
			File targetFile = new File(target);
			legal = ! sourceFile.equals(targetFile);
		}

		if (legal) {
			return;
		}

		String pattern = Messages
				.getString(NLS_ILLEGAL_TARGET_TEAM_SERVER_PROPERTIES);
		// The message receives the target parameter name, the offending value and the source
		// parameter name, in that order.
		String message = NLS.bind(pattern, new Object[]{TARGET_TEAM_SERVER_PROPERTIES_PARAMETER, target, SOURCE_TEAMSERVER_PROPERTIES_PARAMETER});
		throw new IllegalArgumentException(message);
	}

	private IParameters createCreateTablesCommandParameters() {
		// Looks up the parameter names declared for createTables in the command registry and
		// copies just those from this command's parameters.
		ICommandElementDescriptor descriptor = CommandsRegistryReader.INSTANCE.getDescriptor("createTables");
		List<String> parameterNames = descriptor.getParameterNames();
		IParameters parameters = getParameters(parameterNames);
		
		return parameters;
	}

	private IParameters createExportCommandParameters() {
		IParameters parameters = new Parameters(4);
		addExportParametersTo(parameters);
		return parameters;
	}

	private IParameters createImportCommandParameters() {
		IParameters parameters = new Parameters(5);
		addImportParametersTo(parameters);
		return parameters;
	}

	private int createTables() throws Exception {
		IParameters parameters = createCreateTablesCommandParameters();

		ICommand command = new CreateTablesCommand(false);
		int result = command.execute(parameters);
		
		return result;
	}	

	@Override
	protected int execute() throws Exception {
		// Both checks throw rather than return a code, so a failure skips every step below.
		checkSourceAndTargetsParametersAreLegal();
		checkSourceAndTargetDatabaseLocationsAreNotIdentical();
		
		int result = -1;
		
		boolean valid = validateTargetTeamServerProperties();
		if (! valid) {
			return result;
		}
		
		/*
		 * Step 1. Create the tables
		 */
		result = createTables();
		// Any code other than 100 is returned as is, so CloneCommand maps it to 101.
		if (result != 100) { 
			return result;
		}
		
		/*
		 * Step 2: Export the source of the clone
		 */
		loadSourceTeamServerProperties();
		result = exportData();
		// Export must return 300 to continue; the target properties are not reloaded on this path.
		if (result != 300) {
			return result;
		}

		/*
		 * Step 3: Use the exported data to update the clone
		 */
		loadTargetTeamServerProperties();
		result = importData();
		
		return result;
	}

	private int exportData() throws Exception {
		IParameters parameters = createExportCommandParameters();
		
		ICommand command = new ExportCommand();
		int result = command.execute(parameters);
		
		return result;
	}

	private String getSourceTeamServerProperties() {
		return getParameter(SOURCE_TEAMSERVER_PROPERTIES_PARAMETER);
	}

	private String getTargetTeamServerProperties() {
		return getParameter(TARGET_TEAM_SERVER_PROPERTIES_PARAMETER);
	}

	/**
	 * Base-class logic that reads the properties path gets the source file, not the target.
	 */
	@Override
	protected String getTeamserverProperties() {
		// Commands that use data from the server operate
		// on the source database.
		return getSourceTeamServerProperties();

	}
	
	private int importData() throws Exception {
		// Since the Team Server properties have been loaded with the source's set, they must be reset.
		loadTargetTeamServerProperties();

		IParameters parameters = createImportCommandParameters();

		// Subclasses choose the import mode through isCloneOperation.
		ICommand command = new ImportCommand(isCloneOperation());
		int result = command.execute(parameters);

		return result;
	}

	/**
	 * CloneCommand overrides this to return true.
	 */
	protected boolean isCloneOperation() {
		return false;
	}

	private void loadProperties(String path) throws IOException, TeamRepositoryException {
		// Stop the Service Registries and start them again
		ServiceProviderRegistry.INSTANCE.stop();
		// ServiceProviderRegistry is stopped first and started last, so start-up runs in the
		// reverse order of shutdown.
		TeamServiceRegistry.INSTANCE.stop();

		// The path is prefixed without encoding; for example, /opt/t.properties becomes
		// file:/opt/t.properties.
		String url = new StringBuilder("file:").append(path).toString();
		checkUrl(url);

		OsgiServicesManager.INSTANCE.loadProperties(url);
		// Runs after every load and before the registries restart, so both the source and target
		// loads get it.
		setMigratingRepositoryProperty();
		
		TeamServiceRegistry.INSTANCE.start();
		ServiceProviderRegistry.INSTANCE.start();
	}

	private void loadSourceTeamServerProperties() throws IOException,
			TeamRepositoryException {
		String path = getSourceTeamServerProperties();
		loadProperties(path);

	}

	private void loadTargetTeamServerProperties() throws IOException,
			TeamRepositoryException {
		String path = getTargetTeamServerProperties();
		loadProperties(path);
	}

	/**
	 * Reads the connection-pool configuration of whichever properties were loaded last, which is
	 * the target when execute calls this.
	 */
	private boolean validateTargetTeamServerProperties()
			throws TeamServiceRegistryException {

		ServiceConfiguration configuration = OsgiServicesManager.INSTANCE
				.getServiceConfiguration(IConnectionPoolService.class);

		Map<String, IStatus> properties = configuration
				.validateProperties(null, true);

		Set<Map.Entry<String, IStatus>> set = properties.entrySet();
		Iterator<Map.Entry<String, IStatus>> iterator = set.iterator();
		boolean valid = true;
		while (iterator.hasNext()) {
			Map.Entry<String, IStatus> entry = iterator.next();
			IStatus status = entry.getValue();

			int severity = status.getSeverity();
			// Any non-OK status makes the result invalid, yet the loop goes on so every bad
			// property gets logged. ERROR statuses are logged as errors and other non-OK
			// severities as info, but they still cause false to be returned.
			boolean ok = (severity == IStatus.OK);
			if (ok) {
				continue;
			}

			if (valid && ! ok) {
				valid = false;
			}
			
			String property = entry.getKey();
			String statusMessage = status.getMessage();
			String pattern = Messages.getString(NLS_INVALID_PROPERTY);
			String message = NLS.bind(pattern, new Object[]{property,  statusMessage});

			if (severity == IStatus.ERROR) {
				logError(message);
			} else {
				logInfo(message);
			}
		}

		return valid;
	}

}
