/*
 * Recreates every database schema of a local repository, with or without indices as chosen at
 * construction. execute sets the migrating, skip-check and version-mismatch flags, starts only the
 * repository item service, and refuses with code 1 if a server is running. If the database already
 * exists, it also requires a valid repository lock and public URL, logs the extra prompt lines and
 * may ask for confirmation. It then rebuilds the schemas and restarts all services to update
 * server version records and run the post-create action. On every path, a finally block resets the
 * flags and stops the registry.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.IInternalRepositoryItemService;
import com.ibm.team.repository.service.internal.rdb.ConnectionFactory;
import com.ibm.team.repository.service.internal.rdb.IDatabaseCreationService;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.util.concurrent.CountDownLatch;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.osgi.util.NLS;

public class CreateTablesCommand extends LocalRepositoryCommand {

    private static final String NLS_ABOUT_TO_DROP_TABLES_WARNING = "CreateTablesCommand.AboutToDropTablesWarning"; //$NON-NLS-1$
    private static final String NLS_CREATING_TABLES_WITH_INDICIES = "CreateTablesCommand.CreatingTablesWithIndicies"; //$NON-NLS-1$
    private static final String NLS_CREATING_TABLES_WITHOUT_INDICIES = "CreateTablesCommand.CreatingTablesWithoutIndicies"; //$NON-NLS-1$
    private static final String NLS_FAILED_WAITING_FOR_DB_REBUILD = "CreateTablesCommand.FailedWaitingForDbRebuild"; //$NON-NLS-1$
    private static final String NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE = "Common.PositiveSingleCharacterResponse"; //$NON-NLS-1$
    private static final String NLS_TABLES_WERE_CREATED_SUCCESSFULLY = "CreateTablesCommand.TablesWereCreatedSuccessfully"; //$NON-NLS-1$
    private static final String NLS_TABLES_WERE_NOT_CREATED = "CreateTablesCommand.TablesWereNotCreated"; //$NON-NLS-1$
    private static final String NLS_DATABASE_SERVICE_NOT_READY = "CreateTablesCommand.DatabaseServiceIsNotReady"; //$NON-NLS-1$
    private static final String NLS_REPO_LOCK_RESET = "Common.ServerSchemaLockMustBeReset"; //$NON-NLS-1$
    private static final String NLS_POST_CREATE_TABLES_FAILED = "CreateTablesCommand.PostCreateTablesFailed"; //$NON-NLS-1$

    public final static String COMMAND_NAME = "createTables"; //$NON-NLS-1$

    /**
     * Refusal, a declined prompt, an invalid public URL and any exception during creation all
     * return this one code.
     */
    private final static int RC_FAILED_TO_CREATE_TABLES = 1;

    private boolean includeIndices;
    private String[] promptMessages;

    /**
     * Constructor.
     */
    public CreateTablesCommand() {
        // The no-argument form creates indices too; CopyCommand instead uses the boolean form with
        // false.
        this(true);
    }

    /**
     * Constructor.
     *
     * @param includeIndices True create the indices, false to just create the tables.
     */
    public CreateTablesCommand(boolean includeIndices) {
        // An empty array means nothing extra is logged before the prompt.
        this(includeIndices, new String[0]);
    }

    /**
     * Constructor.
     *
     * @param includeIndices True create the indices, false to just create the tables.
     * @param promptMessages Additional lines of text to output before prompting the user with the
     *            question "About to drop tables ...". <code>null</code> is not allowed.
     */
    public CreateTablesCommand(boolean includeIndices, String[] promptMessages) {
        setIncludeIndices(includeIndices);
        setPromptMessages(promptMessages);
    }

    /**
     * rebuildAllSchemas returns a latch that this method waits on, so it does not return while the
     * rebuild is still in progress. An interrupt while waiting becomes a TeamRepositoryException.
     */
    private void createTables() throws TeamRepositoryException {
        IDatabaseCreationService service = getService(IDatabaseCreationService.class);
        if(service == null) {
            String message = Messages.getString(NLS_DATABASE_SERVICE_NOT_READY);
            throw new TeamRepositoryException(message);
        }
        boolean includeIndicesLoc = getIncludeIndices();
        CountDownLatch latch = service.rebuildAllSchemas(includeIndicesLoc);
        try {
            latch.await();
        }
        catch(InterruptedException e) {
            String message = Messages.getString(NLS_FAILED_WAITING_FOR_DB_REBUILD);
            throw new TeamRepositoryException(message, e);
        }
    }

    /**
     * A non-OK status is logged in full first and then replaced by a generic
     * TeamRepositoryException, so the detail survives only in the log.
     */
    private void postCreateTables() throws TeamRepositoryException {
        IDatabaseCreationService service = getService(IDatabaseCreationService.class);
        if(service == null) {
            String message = Messages.getString(NLS_DATABASE_SERVICE_NOT_READY);
            throw new TeamRepositoryException(message);
        }
        IStatus status = service.performPostCreateTablesAction();
        if(!status.isOK()) {
            logError(status); // Log the actual failure status.
            String message = Messages.getString(NLS_POST_CREATE_TABLES_FAILED);
            throw new TeamRepositoryException(message);
        }
    }

    @Override
    protected int execute() throws Exception {
        try {
            setMigratingRepositoryProperty();
            setInternalSkipCheckToTrue();
            setDoNotStartServerOnVersionMismatchError();
            TeamServiceRegistry.INSTANCE.start(new String[]{IRepositoryItemService.class.getName()}); // start this service only

            if(isServerRunningForLocalRepotoolsCommand()) {
                // Don't drop tables if the server is running.
                logTablesNotCreatedMessage();
                return RC_FAILED_TO_CREATE_TABLES;
            }

            // Does the database exist?
            boolean databaseExists = databaseExists();

            if(databaseExists) {
                try {
                    // A lock failure does not become return code 1: it is rethrown with the
                    // context path in the message and leaves execute as an exception.
                    checkIfRepoLockIdValid();
                } catch (TeamRepositoryException e) {
                    // The server schema lock was not reset.
                      String contextPath = getContextPath();
                      String pattern = Messages.getString(NLS_REPO_LOCK_RESET);
                      throw new TeamRepositoryException(NLS.bind(pattern, contextPath), e);
                }
                if(!validatePublicUrl()) {
                    logTablesNotCreatedMessage();
                    return RC_FAILED_TO_CREATE_TABLES;
                }

                // The extra prompt lines are logged whether or not a confirmation prompt follows.
                boolean prompt = isPromptRequired();
                // Inform the user about things that are going to happen
                for(String message : getPromptMessages()) {
                    logInfo(message);
                }
                if(prompt) {
                    // Prompt the user before dropping their database.
                    String databaseLocation = getDatabaseLocation();
                    String positiveResponse = Messages.getString(NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE);
                    String pattern = Messages.getString(NLS_ABOUT_TO_DROP_TABLES_WARNING);
                    String message = NLS.bind(pattern, databaseLocation, positiveResponse);
                    boolean proceed = prompt(message, positiveResponse);
                    if(!proceed) {
                        logTablesNotCreatedMessage();
                        return RC_FAILED_TO_CREATE_TABLES;
                    }
                }
            }

            logCreatingTablesMessage();
            try {
                createTables();
                // INFO is the level restored in the finally block if setConnectionLoggerLevel
                // fails before returning the previous level.
                Level oldLevel = Level.INFO;
                try {
                    oldLevel = setConnectionLoggerLevel(Level.ERROR);

                    // Restarting with an empty array starts every service rather than only the
                    // item service. The version update and post-create action then run against
                    // that full set.
                    TeamServiceRegistry.INSTANCE.stop();
                    TeamServiceRegistry.INSTANCE.start(new String[0]); // Start all services.
                    updateServerVersionRecords();
                    postCreateTables();

                } finally {
                    setConnectionLoggerLevel(oldLevel);
                }
                logTablesCreatedSuccessfullyMessage();
            } catch(Exception e) {
                logError(e.getMessage(), e);
                logTablesNotCreatedMessage();
                return RC_FAILED_TO_CREATE_TABLES;
            }
        } finally {
            // Runs on every exit, including early returns and thrown exceptions, so the flags and
            // the started registry do not outlive this command.
            resetDoNotStartServerOnVersionMismatchError();
            resetMigratingRepositoryProperty();
            TeamServiceRegistry.INSTANCE.stop();
        }
        return 0;
    }

    /**
     * @return True include indices while creating the tables.
     */
    private boolean getIncludeIndices() {
        return includeIndices;
    }

    /**
     * @return Additional lines of text to output before prompting the user with the question "About to drop tables".
     */
    private String[] getPromptMessages() {
        return promptMessages;
    }

    private void logCreatingTablesMessage() {
        String pattern;
        boolean includeIndicesLoc = getIncludeIndices();
        if(includeIndicesLoc) {
            pattern = Messages.getString(NLS_CREATING_TABLES_WITH_INDICIES);
        }
        else {
            pattern = Messages.getString(NLS_CREATING_TABLES_WITHOUT_INDICIES);
        }
        String databaseLocation = getDatabaseLocation();
        String message = NLS.bind(pattern, databaseLocation);
        logInfo(message);
    }

    private void logTablesCreatedSuccessfullyMessage() {
        String message = Messages.getString(NLS_TABLES_WERE_CREATED_SUCCESSFULLY);
        logInfo(message);
    }

    private void logTablesNotCreatedMessage() {
        String message = Messages.getString(NLS_TABLES_WERE_NOT_CREATED);
        logInfo(message);
    }

    /**
     * Returns the previous level so the caller can restore it. log4j's getLevel gives null when
     * the level is inherited, and setting null back restores inheritance.
     */
    private Level setConnectionLoggerLevel(Level level) {
        Logger logger = Logger.getLogger(ConnectionFactory.class);
        Level oldLevel = logger.getLevel();
        logger.setLevel(level);
        return oldLevel;
    }

    /**
     * @param includeIndices True include indices while creating the tables.
     */
    private void setIncludeIndices(boolean includeIndices) {
        this.includeIndices = includeIndices;
    }

    /**
     * @param promptMessages Additional lines of text to output before prompting the user with the question "About to drop
     *            tables". <code>null</code> is not allowed.
     */
    private void setPromptMessages(String[] promptMessages) {
        this.promptMessages = promptMessages;
    }

    /**
     * The version update runs inside a login session that logout always closes, even when the
     * update throws.
     */
    private void updateServerVersionRecords() throws TeamRepositoryException {
        login();
        try {
            IInternalRepositoryItemService internalRepositoryItemService = getInternalRepositoryItemService();
            internalRepositoryItemService.updateServerVersionRecords(null);
        } finally {
            logout();
        }

    }

}
