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
import java.util.Map.Entry;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

/**
 * Copies a repository by creating the target tables, exporting the source database to a file and
 * importing that file into the target. Before each step the service registries are reloaded with
 * the source or target team server properties, so each step works against the right database.
 */
public class CopyCommand extends AbstractCommand {
	private static final String NLS_ILLEGAL_TARGET_TEAM_SERVER_PROPERTIES = "_NoId.CopyCommand.InvalidTargetTeamServerProperties"; //$NON-NLS-1$
	private static final String NLS_INVALID_PROPERTY = "CopyCommand.InvalidProperty"; //$NON-NLS-1$
	private static final String SOURCE_TEAMSERVER_PROPERTIES_PARAMETER = "source.teamserver.properties";//$NON-NLS-1$
	private static final String TARGET_TEAM_SERVER_PROPERTIES_PARAMETER = "target.teamserver.properties";//$NON-NLS-1$

	/**
	 * Add the export command parameters to target parameters
	 * 
	 * @param parameters the parameters to update
	 */
	private void addExportParametersTo(IParameters parameters) {
		// The export file and overwrite flag given to the copy command are passed through as they
		// are, including null when the overwrite flag is absent.
		String toFile = getParameter(ExportCommand.TO_FILE_ARGUMENT);
		parameters.set(ExportCommand.TO_FILE_ARGUMENT, toFile);
		String overwrite = getParameter(ExportCommand.OVERWRITE_ARGUMENT);
		parameters.set(ExportCommand.OVERWRITE_ARGUMENT, overwrite);
	}

	/**
	 * Add the import command parameters to target parameters
	 * 
	 * @param parameters the parameters to update
	 */
	private void addImportParametersTo(IParameters parameters) {
		// The import must read the file the export step wrote, so the copy command's toFile value
		// is reused as fromFile.
		String fromFile = getParameter(ExportCommand.TO_FILE_ARGUMENT);
		parameters.set(ImportCommand.FROM_FILE_ARGUMENT, fromFile);
		
		// Add noPrompt here because the CreateTables command does not get called directly.
		parameters.set("noPrompt", "noPrompt"); //$NON-NLS-1$ //$NON-NLS-2$
		// noVerify is copied only when present, because the import skips verification for any
		// non-null value.
		String noVerify = getParameter(ImportCommand.NO_VERIFY_ARGUMENT);
		if (noVerify != null) {
			parameters.set(ImportCommand.NO_VERIFY_ARGUMENT, noVerify);
		}
	}

	/**
	 * Checks the source and target teamserver properties to ensure they are different.
	 * 
	 * @throws IOException
	 */
	private void checkSourceAndTargetTsParametersAreLegal() throws IOException {
		String source = getSourceTeamServerProperties();
		String target = getTargetTeamServerProperties();
		
		
		// A plain string match rejects the pair first. File equality then also rejects paths that
		// differ only in ways the platform normalises, such as the separator or, on Windows,
		// letter case.
		boolean legal = !source.equals(target);
		if (legal) {
			File sourceFile = new File(source);
			File targetFile = new File(target);
			legal = !sourceFile.equals(targetFile);
		}
		
		if (legal) {
			return;
		}
		
		String pattern = Messages.getString(NLS_ILLEGAL_TARGET_TEAM_SERVER_PROPERTIES);
		// The message names the target parameter, its value and the source parameter it clashes
		// with.
		String message = NLS.bind(pattern, new Object[] {TARGET_TEAM_SERVER_PROPERTIES_PARAMETER, target, SOURCE_TEAMSERVER_PROPERTIES_PARAMETER});
		throw new IllegalArgumentException(message);
	}

	/**
	 * Create the parameters for the create tables command from the parameter names registered for that command.
	 */
	private IParameters createCreateTablesCommandParameters() {
		// Parameters are picked by the names registered for the create tables command, so any of
		// those options given to the copy command reach it.
		ICommandElementDescriptor descriptor = CommandsRegistryReader.INSTANCE
				.getDescriptor(CreateTablesCommand.COMMAND_NAME);
		List<String> parameterNames = descriptor.getParameterNames();
		IParameters parameters = getParameters(parameterNames);

		
		return parameters;
	}

	/**
	 * Create the parameters for the export command by using the file name currently specified.
	 */
	private IParameters createExportCommandParameters() {
		IParameters parameters = new Parameters(4);
		addExportParametersTo(parameters);
		return parameters;
	}

	/**
	 * Create the parameters for the import command by using the file name specified for the
	 * CopyCommand.
	 */
	private IParameters createImportCommandParameters() {
		IParameters parameters = new Parameters(5);
		addImportParametersTo(parameters);
		return parameters;
	}

	/**
	 * Execute the create tables command.
	 */
	private int createTables() throws Exception {
		IParameters parameters = createCreateTablesCommandParameters();
		// Tables are created without indices for the copy.
		ICommand command = new CreateTablesCommand(false);
		int result = command.execute(parameters);
		

		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.team.repotools.rcp.AbstractCommand#execute()
	 */
	@Override
	protected int execute() throws Exception {
		
		// This check must come first. Table creation runs against the target, so equal paths would
		// drop the source tables before they are exported.
		checkSourceAndTargetTsParametersAreLegal();
		
		// -1 is returned only when the target properties fail validation.
		int result = -1;
		
		// Load the target properties to validate them
		loadTargetTeamServerProperties();
		boolean valid = validateTargetTeamServerProperties();
		
		// If the target team server properties are invalid return a failure response code
		if (!valid) {
			return result;
		}
		
		
		// Tables are created while the registries still hold the target properties. Any code other
		// than RC_TABLES_CREATED ends the copy and is returned unchanged.
		result = createTables();
		if (result != CreateTablesCommand.RC_TABLES_CREATED) {
			return result;
		}
		// Switching to the source properties restarts the registries so the export reads the
		// source database.
		loadSourceTeamServerProperties();
		result = exportData();
		if (result != ExportCommand.RC_DATA_EXPORTED) {
			return result;
		}
		// Export was successful; reload the target properties before importing.
		loadTargetTeamServerProperties();
		// The import's return code becomes the copy's result.
		result = importData();
		return result;
		
	}

	/**
	 * Execute the export data command.
	 */
	private int exportData() throws Exception {
		IParameters parameters = createExportCommandParameters();
		ICommand command = new ExportCommand();
		int result = command.execute(parameters);
		
		return result;
	}

	/**
	 * Answers the source Team Server properties file.
	 * 
	 * @return the source team server properties.
	 */
	private String getSourceTeamServerProperties() {
		return getParameter(SOURCE_TEAMSERVER_PROPERTIES_PARAMETER);
	}

	/**
	 * Answers the target Team Server properties file.
	 * 
	 * @return the target team server properties.
	 */
	private String getTargetTeamServerProperties() {
		return getParameter(TARGET_TEAM_SERVER_PROPERTIES_PARAMETER);
	}

	/**
	 * Answers the name of the properties file we must use to initialise option with.
	 * 
	 * @return the name of the properties file to load.
	 */
	@Override
	protected String getTeamserverProperties() {
		// The base command initialises from the source properties, not the target.
		return getSourceTeamServerProperties();
	}

	/**
	 * Execute the import data command.
	 */
	private int importData() throws Exception {
		loadTargetTeamServerProperties();
		
		

		IParameters parameters = createImportCommandParameters();
		ICommand command = new ImportCommand();
		int result = command.execute(parameters);
		
		
		return result;
	}

	/**
	 * Stop the service registries, load the specified properties file and then restart the registries.
	 * 
	 * @param path the absolute file path to the properties file
	 * @throws IOException if the properties file cannot be read
	 * @throws TeamRepositoryException
	 */
	private void loadProperties(String path) throws IOException, TeamRepositoryException {
		

		// Both registries are stopped before new properties are loaded and started again
		// afterwards in the reverse order, so services restart with the new configuration.
		ServiceProviderRegistry.INSTANCE.stop();
		TeamServiceRegistry.INSTANCE.stop();
		
		// A path such as "conf/ts.properties" becomes "file:conf/ts.properties"; a relative path
		// stays relative.
		String url = "file:" + path;//$NON-NLS-1$
		checkUrl(url);

		OsgiServicesManager.INSTANCE.loadProperties(url);

		// Reset the migrating repository property after loading the properties
		setMigratingRepositoryProperty();

		TeamServiceRegistry.INSTANCE.start();
		ServiceProviderRegistry.INSTANCE.start();
	}

	/**
	 * Load the source team server properties file.
	 * 
	 * @throws IOException if the properties file cannot be read
	 * @throws TeamRepositoryException
	 */
	private void loadSourceTeamServerProperties() throws IOException, TeamRepositoryException {
		String path = getSourceTeamServerProperties();
		loadProperties(path);
		
	}

	/**
	 * Load the target team server properties file.
	 * 
	 * @throws IOException if the properties file cannot be read
	 * @throws TeamRepositoryException
	 */
	private void loadTargetTeamServerProperties() throws IOException, TeamRepositoryException {
		String path = getTargetTeamServerProperties();
		loadProperties(path);
		
	}
	
	/**
	 * Validates the target teamserver.properties
	 * 
	 */
	private boolean validateTargetTeamServerProperties() throws TeamServiceRegistryException {
		ServiceConfiguration serviceConfig = OsgiServicesManager.INSTANCE
		.getServiceConfiguration(IConnectionPoolService.class);
		// Every entry whose status is not OK makes the result false. ERROR entries are logged as
		// errors and all other severities as info, so every questionable property is reported, not
		// only the first.
		Map<String,IStatus> questionableProperties = serviceConfig.validateProperties(null, true); 
		Set<Entry<String, IStatus>> set = questionableProperties.entrySet();
		Iterator<Entry<String, IStatus>> iterator = set.iterator();
		boolean valid = true;
		while (iterator.hasNext()) {
			Entry<String, IStatus> entry = iterator.next();
			IStatus currentStatus = entry.getValue();
			int severity = currentStatus.getSeverity();
			boolean ok = (severity == IStatus.OK);
		
			if (ok) {
				continue;
			}
			if (valid && !ok) {
				valid = false;
			}
			String property = entry.getKey();
			String statusMessage = currentStatus.getMessage();
			String pattern = Messages.getString(NLS_INVALID_PROPERTY);
			String message = NLS.bind(pattern, new Object[] {property, statusMessage});
			switch (severity) {
			case IStatus.ERROR:
				logError(message);
				break;
			default:
				logInfo(message);
				break;
			}
		}
		return valid;

	}
}
