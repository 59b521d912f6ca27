/*
 * Copies one local repository into another by running three subcommands in order: create tables in
 * the target database, export the source repository to the file named by the toFile parameter,
 * then import that same file into the target. Before that, execute rejects a target properties
 * path equal to the source path, two properties files that resolve to the same canonical database
 * location, a target configuration whose properties fail validation, and a running source server.
 * Loaded properties are shared by the whole process: each loadProperties call stops the service
 * provider registry, loads one file and restarts it. Every phase must therefore reload the file it
 * needs before it runs.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.transport.TeamServiceRegistryException;
import com.ibm.team.repository.common.transport.internal.registry.OsgiServicesManager;
import com.ibm.team.repository.common.transport.internal.registry.ServiceConfiguration;
import com.ibm.team.repository.common.transport.internal.registry.ServiceProviderRegistry;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionService;
import com.ibm.team.repository.service.internal.rdb.IConnectionPoolService;
import com.ibm.team.repotools.command.ICommand;
import com.ibm.team.repotools.command.IParameters;
import com.ibm.team.repotools.command.Parameters;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IStatus;

/**
 * Each failing phase returns its own code from 1 to 5. The two location checks throw instead, so a
 * bad pair of files surfaces as an exception rather than a return code.
 */
public class CopyCommand extends LocalRepositoryCommand {

    private static final String NLS_ILLEGAL_TARGET_TEAM_SERVER_PROPERTIES = "CopyCommand.InvalidTargetTeamServerProperties"; //$NON-NLS-1$
    private static final String NLS_INVALID_PROPERTY = "CopyCommand.InvalidProperty"; //$NON-NLS-1$
    private static final String NLS_SOURCE_AND_TARGET_DATABASE_LOCATIONS_ARE_CANONICALLY_IDENTICAL = "CopyCommand.SourceAndTargetDatabaseLocationsAreCanonicallyIdentical"; //$NON-NLS-1$

    private static final String SOURCE_TEAMSERVER_PROPERTIES_PARAMETER = "source.teamserver.properties"; //$NON-NLS-1$

    private static final String TARGET_TEAM_SERVER_PROPERTIES_PARAMETER = "target.teamserver.properties"; //$NON-NLS-1$

    /**
     * Returned when any target property validates with a non-OK status, including warnings, not
     * only errors.
     */
    private static final int RC_INVALID_TARGET_TEAMSERVER_PROPERTIES_FILE = 1;

    /**
     * The create tables command failed.
     */
    private static final int RC_FAILED_TO_CREATE_TABLES = 2;

    /**
     * The export command failed.
     */
    private static final int RC_FAILED_TO_EXPORT_DATA = 3;

    /**
     * The import command failed.
     */
    private static final int RC_FAILED_TO_IMPORT_DATA = 4;

    /**
     * The source team server is running.
     */
    private static final int RC_SERVER_IS_RUNNING = 5;

    /**
     * Constructor.
     *
     */
    public CopyCommand() {
        // Nothing to do
    }

    private void addExportParametersTo(IParameters parameters) {
        String toFile = getParameter("toFile"); //$NON-NLS-1$
        parameters.set("toFile", toFile); //$NON-NLS-1$
        String overwrite = getParameter("overwrite"); //$NON-NLS-1$
        parameters.set("overwrite", overwrite); //$NON-NLS-1$
    }

    /**
     * The import reads the file the export wrote, because its fromFile is this command's toFile.
     * noPrompt is set unconditionally, while noVerify is forwarded only when the user gave it as a
     * unary flag.
     */
    private void addImportParametersTo(IParameters parameters) {
        String fromFile = getParameter("toFile"); //$NON-NLS-1$
        parameters.set("fromFile", fromFile); //$NON-NLS-1$
        parameters.set("noPrompt", "noPrompt"); //$NON-NLS-1$ //$NON-NLS-2$
        boolean noVerify = isUnaryParameterSpecified("noVerify"); //$NON-NLS-1$
        if(noVerify) {
            parameters.set("noVerify", "noVerify"); //$NON-NLS-1$ //$NON-NLS-2$
        }
    }

    /**
     * Loads each properties file in turn and compares the canonical database location each yields.
     * Equal locations would make the copy create tables in the database it exports from, so it
     * throws. It ends with the target properties loaded, which is what the validation in execute
     * then inspects.
     */
    private void checkSourceAndTargetDatabaseLocationsAreNotIdentical() throws IOException {
        loadSourceTeamServerProperties();
        String sourceCanonicalDatabaseLocation = getCanonicalDatabaseLocation();
        loadTargetTeamServerProperties();
        String targetCanonicalDatabaseLocation = getCanonicalDatabaseLocation();
        boolean match = sourceCanonicalDatabaseLocation.equals(targetCanonicalDatabaseLocation);
        if(match) {
            String message = Messages.getString(NLS_SOURCE_AND_TARGET_DATABASE_LOCATIONS_ARE_CANONICALLY_IDENTICAL);
            throw new RuntimeException(message);
        }
    }

    /**
     * Runs before any file is loaded: first the raw strings are compared, then java.io.File
     * equality, which compares pathnames without touching the disk. For example "a/t.properties"
     * and "./a/t.properties" pass here as different; the canonical database check catches such
     * pairs later if they name the same database.
     */
    private void checkSourceAndTargetsParametersAreLegal() {
        String source = getSourceTeamServerProperties();
        String target = getTargetTeamServerProperties();
        boolean legal = !source.equals(target);
        if(legal) {
            File sourceFile = new File(source);
            File targetFile = new File(target);
            legal = !sourceFile.equals(targetFile);
        }
        if(legal) {
            return;
        }
        String pattern = Messages.getString(NLS_ILLEGAL_TARGET_TEAM_SERVER_PROPERTIES);
        Object[] objects = new Object[2];
        objects[0] = target;
        objects[1] = SOURCE_TEAMSERVER_PROPERTIES_PARAMETER;
        String message = NLS.bind(pattern, TARGET_TEAM_SERVER_PROPERTIES_PARAMETER, objects);
        throw new IllegalArgumentException(message);
    }

    /**
     * Selects the teamserver.properties, logFile and noPrompt parameters by name for the
     * create-tables subcommand; the list capacity of three matches these names.
     */
    private IParameters createCreateTablesCommandParameters() {
        List<String> names = new ArrayList<String>(3);
        names.add("teamserver.properties"); //$NON-NLS-1$
        names.add("logFile"); //$NON-NLS-1$
        names.add("noPrompt"); //$NON-NLS-1$
        IParameters parameters = getParameters(names);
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

    /**
     * Creates the target schema without indices. execute maps any nonzero result from the
     * subcommand to RC_FAILED_TO_CREATE_TABLES.
     */
    private int createTables() throws Exception {
        IParameters parameters = createCreateTablesCommandParameters();
        ICommand command = new CreateTablesCommand(false);
        int result = command.execute(parameters);
        return result;
    }

    @Override
    protected int execute() throws Exception {
        // Order matters. The string check needs no loaded properties. The location check ends with
        // the target loaded, so the validation that follows inspects the target. The
        // running-server check then reloads the source.
        checkSourceAndTargetsParametersAreLegal();
        checkSourceAndTargetDatabaseLocationsAreNotIdentical();
        boolean valid = validateTargetTeamServerProperties();
        if(!valid) {
            return RC_INVALID_TARGET_TEAMSERVER_PROPERTIES_FILE;
        }
        if(isSourceServerRunning()) {
            return RC_SERVER_IS_RUNNING;
        }

        // Create-tables must run against the target, but the server check left the source loaded,
        // so the target is loaded again.
        loadTargetTeamServerProperties();
        int result = createTables();
        if(result!=0) {
            return RC_FAILED_TO_CREATE_TABLES;
        }

        // Export reads the source repository, so the source file replaces the target one first.
        loadSourceTeamServerProperties();
        result = exportData();
        if(result!=0) {
            return RC_FAILED_TO_EXPORT_DATA;
        }
        loadTargetTeamServerProperties();
        result = importData();
        if(result!=0) {
            return RC_FAILED_TO_IMPORT_DATA;
        }

        return 0;
    }

    private int exportData() throws Exception {
        IParameters parameters = createExportCommandParameters();
        ICommand command = new ExportCommand();
        int result = command.execute(parameters);
        return result;
    }

    /**
     * Returns the source repository's team server properties file as obtained from the command line.
     *
     * @return The source repository's team server properties file as obtained from the command line.
     */
    private String getSourceTeamServerProperties() {
        return getParameter(SOURCE_TEAMSERVER_PROPERTIES_PARAMETER);
    }

    private String getTargetTeamServerProperties() {
        return getParameter(TARGET_TEAM_SERVER_PROPERTIES_PARAMETER);
    }

    /**
     * Answers the inherited getTeamserverProperties hook with the source file path.
     */
    @Override
    protected String getTeamserverProperties() {
        return getSourceTeamServerProperties();
    }

    private int importData() throws Exception {
        loadTargetTeamServerProperties();
        IParameters parameters = createImportCommandParameters();
        ICommand command = new ImportCommand(isCloneOperation());
        int result = command.execute(parameters);
        return result;
    }

    /**
     * @return True iff this is the clone repository command.
     */
    protected boolean isCloneOperation() {
        return false;
    }

    /**
     * Starts only the item and transaction services under the source properties to ask whether a
     * server is using that repository. The registry is stopped in the finally block on both the
     * false and true paths.
     */
    private boolean isSourceServerRunning() throws IOException {
        loadSourceTeamServerProperties();
        try {
            TeamServiceRegistry.INSTANCE.start(new String[]{IRepositoryItemService.class.getName(), ITransactionService.class.getName()});
            boolean isServerRunning = isServerRunningForLocalRepotoolsCommand();
            if(!isServerRunning) {
                return false;
            }
        } finally {
            TeamServiceRegistry.INSTANCE.stop();
        }
        return true;
    }

    /**
     * The registry is stopped before the new file is loaded and started again only after the
     * migrating and skip-check flags are set. A plain path is prefixed to form a URL, e.g.
     * /opt/s/teamserver.properties becomes file:/opt/s/teamserver.properties, which checkUrl
     * checks before loading.
     */
    private void loadProperties(String path) throws IOException {
        ServiceProviderRegistry.INSTANCE.stop();
        String url = "file:" + path; //$NON-NLS-1$
        checkUrl(url);
        OsgiServicesManager.INSTANCE.loadProperties(url);
        setMigratingRepositoryProperty();
        setInternalSkipCheckToTrue();
        ServiceProviderRegistry.INSTANCE.start();
    }

    private void loadSourceTeamServerProperties() throws IOException {
        String path = getSourceTeamServerProperties();
        loadProperties(path);
    }

    private void loadTargetTeamServerProperties() throws IOException {
        String path = getTargetTeamServerProperties();
        loadProperties(path);
    }

    /**
     * Validates whatever properties are currently loaded, which in execute is the target file.
     * Every non-OK status makes the result false, but only ERROR entries are logged as errors;
     * every other severity goes to the info log. For example {p1: OK, p2: WARNING} yields false
     * and one info line for p2.
     */
    private boolean validateTargetTeamServerProperties() throws TeamServiceRegistryException {
        try {
            TeamServiceRegistry.INSTANCE.start(new String[]{IRepositoryItemService.class.getName(), ITransactionService.class.getName()});
            ServiceConfiguration configuration = OsgiServicesManager.INSTANCE.getServiceConfiguration(IConnectionPoolService.class);
            Map<String, IStatus> properties = configuration.validateProperties(null, true);
            Set<Map.Entry<String, IStatus>> set = properties.entrySet();
            Iterator<Map.Entry<String, IStatus>> iterator = set.iterator();
            boolean valid = true;
            while(iterator.hasNext()) {
                Map.Entry<String, IStatus> entry = iterator.next();
                IStatus status = entry.getValue();
                int severity = status.getSeverity();
                boolean ok = severity==IStatus.OK;
                if(ok) {
                    continue;
                }
                if(valid && !ok) {
                    valid = false;
                }
                String property = entry.getKey();
                String statusMessage = status.getMessage();
                String pattern = Messages.getString(NLS_INVALID_PROPERTY);
                String message = NLS.bind(pattern, property, new Object[]{statusMessage});
                switch(severity){
                case IStatus.ERROR:
                    logError(message);
                    break;
                default:
                    // Log everything else as informational.
                    logInfo(message);
                    break;
                }
            }
            return valid;
        } finally {
            TeamServiceRegistry.INSTANCE.stop();
        }
    }

}
