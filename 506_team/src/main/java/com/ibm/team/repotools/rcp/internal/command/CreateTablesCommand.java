/*
 * Rebuilds every repository schema from scratch, with or without indices, for a server that is not
 * running. execute sets the migrating and version-mismatch flags, starts the service registry with
 * only the item service, and refuses when a server is up. If a database already exists, it may ask
 * the user before dropping it. It then waits for the rebuild, quietly restarts the registry and
 * records the server version under a login. Past the running-server check, the flags are reset and
 * the registry is stopped in a finally block.
 */
package com.ibm.team.repotools.rcp.internal.command;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.IInternalRepositoryItemService;
import com.ibm.team.repository.service.internal.rdb.ConnectionFactory;
import com.ibm.team.repository.service.internal.rdb.IDatabaseCreationService;
import com.ibm.team.repotools.rcp.AbstractCommand;
import com.ibm.team.repotools.rcp.internal.nls.Messages;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CreateTablesCommand extends AbstractCommand {
    private static final String NLS_ABOUT_TO_DROP_TABLES_WARNING = "_NoId.CreateTablesCommand.AboutToDropTablesWarning"; //$NON-NLS-1$

    private static final String NLS_CREATING_TABLES_WITH_INDICIES = "_NoId.CreateTablesCommand.CreatingTablesWithIndicies"; //$NON-NLS-1$

    private static final String NLS_CREATING_TABLES_WITHOUT_INDICIES = "_NoId.CreateTablesCommand.CreatingTablesWithoutIndicies"; //$NON-NLS-1$

    private static final String NLS_FAILED_WAITING_FOR_DB_REBUILD = "CreateTablesCommand.FailedWaitingForDbRebuild"; //$NON-NLS-1$

    private static final String NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE = "_NoId.Common.PositiveSingleCharacterResponse"; //$NON-NLS-1$

    private static final String NLS_TABLES_WHERE_CREATED_SUCCESSFULLY = "_NoId.CreateTablesCommand.TablesWhereCreatedSuccessfully"; //$NON-NLS-1$

    private static final String NLS_TABLES_WHERE_NOT_CREATED = "_NoId.CreateTablesCommand.TablesWhereNotCreated"; //$NON-NLS-1$

    private static final String NLS_DATABASE_SERVICE_NOT_READY = "CreateTablesCommand.DatabaseServiceIsNotReady"; //$NON-NLS-1$

    public static final String COMMAND_NAME = "createTables"; //$NON-NLS-1$

    /**
     * Exit code for every refusal or failure path: server running, user declined, or any exception
     * during the rebuild or version update; 0 means success.
     */
    private static final int RC_FAILED_TO_CREATE_TABLES = 1;

    /**
     * Whether the rebuild also creates indices; the no-argument constructor passes true, and
     * ImportCommand passes false.
     */
    private boolean includeIndices;

    public CreateTablesCommand() {
        this(true /* include indices */);
    }

    public CreateTablesCommand(boolean includeIndices) {
        setIncludeIndices(includeIndices);
    }

    /**
     * A missing creation service is reported as a TeamRepositoryException with the not-ready
     * message. rebuildAllSchemas hands back a latch, and await blocks until the rebuild counts it
     * down. An interrupt while waiting is rethrown as a TeamRepositoryException, which execute's
     * catch turns into exit code 1.
     */
    private void createTables() throws TeamRepositoryException {
        IDatabaseCreationService service = getService(IDatabaseCreationService.class);
        if (service == null) {
            String message = Messages.getString(NLS_DATABASE_SERVICE_NOT_READY);
            throw new TeamRepositoryException(message);
        }

        boolean includeIndices = getIncludeIndices();
        CountDownLatch latch = service.rebuildAllSchemas(includeIndices);
        try {
            latch.await();
        }
        catch (InterruptedException e) {
            String message = Messages.getString(NLS_FAILED_WAITING_FOR_DB_REBUILD);
            throw new TeamRepositoryException(message, e);
        }
    }

    @Override
    protected int execute() throws Exception {
        // Both flags are set before the registry starts and are undone in the outer finally block,
        // which this early section, including the running-server return, is not inside.
        setMigratingRepositoryProperty();
        setDoNotStartServerOnVersionMismatchError();
        TeamServiceRegistry.INSTANCE.start(new String[] { IRepositoryItemService.class.getName() });

        // A live server must not have its schema rebuilt underneath it, so this returns code 1
        // before anything is touched.
        if (isServerRunning()) {
            logTablesNotCreatesMessage();
            return RC_FAILED_TO_CREATE_TABLES;
        }

        try {
            boolean databaseExists = databaseExists();
            // Confirmation is asked only when there is existing data to lose and prompting is
            // required; a refusal returns code 1 with the schema unchanged.
            if (databaseExists) {
                boolean prompt = isPromptRequired();
                if (prompt) {
                    String databaseLocation = getDatabaseLocation();

                    String positiveResponse = Messages.getString(NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE);
                    String pattern = Messages.getString(NLS_ABOUT_TO_DROP_TABLES_WARNING);
                    // The warning carries the database location and the single-character answer
                    // the user must type to go ahead.
                    String message = NLS.bind(pattern, databaseLocation, new Object[] { positiveResponse }); 
                    boolean proceed = prompt(message, positiveResponse);
                    if (!proceed) {
                        logTablesNotCreatesMessage();
                        return RC_FAILED_TO_CREATE_TABLES;
                    }
                }
            }

            logCreatingTablesMessage();
            try {
                createTables();
                
                // INFO is the fallback restored if the level change itself throws. Otherwise the
                // earlier level comes back, and under log4j that may be null, meaning the level is
                // inherited again.
                Level oldLevel = Level.INFO;
                try {
                    // Raising the ConnectionFactory logger to ERROR hides its lower-level messages
                    // while the registry is cycled and version records are written.
                    oldLevel = setConnectionLoggerLevel(Level.ERROR);

                    // The registry is stopped and restarted with an empty name array, not the
                    // item-service-only start used above, before the version update logs in.
                    TeamServiceRegistry.INSTANCE.stop();
                    TeamServiceRegistry.INSTANCE.start(new String[0]);

                    updateServerVersionRecords();
                }
                finally {
                    setConnectionLoggerLevel(oldLevel);
                }

                logTablesCreatedSuccessfullyMessage();
            }
            catch (Exception e) {
                logError(e.getMessage(), e);

                logTablesNotCreatesMessage();
                return RC_FAILED_TO_CREATE_TABLES;
            }
        }
        finally {
            resetDoNotStartServerOnVersionMismatchError();
            resetMigratingRepositoryProperty();
            TeamServiceRegistry.INSTANCE.stop();
        }

        return 0;
    }

    /**
     * Set the logging level used by the ConnectionFactory class to the given level. Return the old level.
     * 
     * @param level
     *            The new logging level
     * @return The old logging level.
     */
    private Level setConnectionLoggerLevel(Level level) {
        Logger logger = Logger.getLogger(ConnectionFactory.class);
        Level oldLevel = logger.getLevel();
        logger.setLevel(level);
        return oldLevel;
    }

    /**
     * @return the includeIndices
     */
    private boolean getIncludeIndices() {
        return includeIndices;
    }

    /**
     * Chooses the with-indices or without-indices message from the flag, then binds the database
     * location into it.
     */
    private void logCreatingTablesMessage() {
        String pattern;
        boolean includeIndices = getIncludeIndices();
        if (includeIndices) {
            pattern = Messages.getString(NLS_CREATING_TABLES_WITH_INDICIES);
        }
        else {
            pattern = Messages.getString(NLS_CREATING_TABLES_WITHOUT_INDICIES);
        }

        String databaseLocation = getDatabaseLocation();
        String message = NLS.bind(pattern, databaseLocation, new Object[0]); 
        logInfo(message);
    }

    private void logTablesCreatedSuccessfullyMessage() {
        String message = Messages.getString(NLS_TABLES_WHERE_CREATED_SUCCESSFULLY);
        logInfo(message);
    }

    private void logTablesNotCreatesMessage() {
        String message = Messages.getString(NLS_TABLES_WHERE_NOT_CREATED);
        logInfo(message);
    }

    private void setIncludeIndices(boolean includeIndices) {
        this.includeIndices = includeIndices;
    }

    /**
     * login and logout bracket the version update so that logout runs even when the update throws.
     */
    private void updateServerVersionRecords() throws TeamRepositoryException {
        login();
        try {
            IInternalRepositoryItemService internalRepositoryItemService = getInternalRepositoryItemService();
            internalRepositoryItemService.updateServerVersionRecords();
        }
        finally {
            logout();
        }
    }
}
