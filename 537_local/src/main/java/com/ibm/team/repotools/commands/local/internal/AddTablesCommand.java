/*
 * Brings a local repository's database schema up to date with the installed components, or with
 * the check-only option just reports how many updates are pending. execute sets several repository
 * service properties and starts the service registry. It stops when a server is running or the
 * database cannot be reached, and otherwise asks for confirmation unless prompting is off.
 * addTables does the work inside one admin transaction: schemas are updated first, then offline
 * migration, version-table population, post-add-tables processing, new indexes and server version
 * records, in that order. The registry is stopped in a finally block on every exit from execute
 * after it starts.
 */
package com.ibm.team.repotools.commands.local.internal;

import com.ibm.team.jfs.app.AppModeUtil;
import com.ibm.team.repository.common.IManagedItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.transport.services.TeamServiceRegistry;
import com.ibm.team.repository.migration.internal.service.INewTypeMigrationService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.internal.IInternalRepositoryItemService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdb.IDatabaseMaintenanceService;
import com.ibm.team.repository.service.internal.rdb.IDatabaseStateService;
import com.ibm.team.repository.service.internal.rdb.UpdateResults;
import com.ibm.team.repotools.commands.local.LocalRepositoryCommand;
import com.ibm.team.repotools.commands.local.internal.nls.Messages;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class AddTablesCommand extends LocalRepositoryCommand {

    private static final String NLS_ABOUT_TO_ADD_TABLES_WARNING = "AddTablesCommand.AboutToAddTablesWarning";

    private static final String NLS_ADDING_TABLES = "AddTablesCommand.AddingTables";

    private static final String NLS_CONFIRM_PROMPT = "AddTablesCommand.ConfirmPrompt";

    private static final String NLS_CONFIRMATION_RESPONSE = "AddTables.ConfirmationResponse";

    private static final String NLS_ERROR_DURING_ADD_TABLES = "AddTablesCommand.ErrorDuringAddTables";

    private static final String NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE = "Common.PositiveSingleCharacterResponse";

    private static final String NLS_REPO_LOCK_RESET= "Common.ServerSchemaLockMustBeReset";

    private static final String NLS_TABLES_WERE_ADDED_SUCCESSFULLY = "AddTablesCommand.TablesWereAddedSuccessfully";

    private static final String NLS_TABLES_WERE_NOT_ADDED = "AddTablesCommand.TablesWereNotAdded";

    private static final String NLS_TABLES_TO_ADD = "AddTablesCommand.TablesToAdd";

    private static final String NLS_CHECKING_TABLES = "AddTablesCommand.CheckingTables";

    /**
     * Exit codes returned by execute alongside 0 for success or a completed check;
     * RC_DATABASE_DOES_NOT_EXIST is also returned when the database driver cannot be loaded.
     */
    private static final int RC_SERVER_IS_RUNNING = 1;

    private static final int RC_DATABASE_DOES_NOT_EXIST = 2;

    private static final int RC_REPOSITORY_ERROR_DURING_MIGRATION = 3;

    private static final int RC_USER_DECLINED_TO_ADD_TABLES = 4;

    private static final int RC_FAILED_TO_ADD_TABLES = 5;

    /**
     * Returns the result of performPostAddTables; any exception from the steps propagates out of
     * runAsAdmin and is turned into exit code 3 by execute.
     */
    private boolean addTables() throws TeamRepositoryException {
        return TeamServiceContext.runAsAdmin(new ITransactionRunnable<Boolean>() {
            public Boolean run() throws TeamRepositoryException {
                logAddingTablesMessage();

                IDatabaseMaintenanceService service = getDatabaseMaintenanceService();
                boolean loginSuccessful = true;
                boolean postAddTablesSuccessful;
                try {
                    // The returned UpdateResults carries oldVersions, newVersions and
                    // tablesRequiringIndexes, which the later steps in this block consume.
                    UpdateResults results = service.updateAllSchemas(true, false);
                    // The updating-schemas flag set in execute is cleared once the schema update
                    // has finished, before the migration and population steps run.
                    resetUpdatingSchemasProperty();
                    // Re-reads the database-exists properties so the steps below run against the
                    // state left by the schema update.
                    refreshDatabaseState();
                    performPostOnlineMigration(results);
                    // loginSuccessful starts true and only login() can make it false; the outer
                    // finally calls logout only while it is true.
                    loginSuccessful = login();
                    // The populating flag is set just for version-table creation and saving, and
                    // the inner finally clears it even if either step throws.
                    setPopulatingVersionTablesProperty();
                    try {
                        Collection<IManagedItem> configs = 
                        	service.createAndPopulateVersionTables(results); 
                        saveItems(configs);
                    } finally 
                    {
                        resetPopulatingVersionTablesProperty();
                    }
                    // The map holds the hybridApplicationMode entry only in transition mode, e.g.
                    // {hybridApplicationMode=true}; otherwise it is passed empty.
                    Map<String, String> upgradeParameters = new HashMap<String, String>(3);
                    boolean isHybridApplicationMode = AppModeUtil.isTransitionModeApplication();
                    if (isHybridApplicationMode) {
                    	upgradeParameters.put("hybridApplicationMode", 
                    			Boolean.toString(isHybridApplicationMode));
                    }
                    postAddTablesSuccessful = 
                    	service.performPostAddTables(results.oldVersions, upgradeParameters);
                    // Indexes and server version records are still written when post-add-tables
                    // processing returns false; that result only becomes the return value.
                    service.createNewIndexes(results.tablesRequiringIndexes);
                    updateServerVersionRecords(results.newVersions);
                } finally {
                	if (loginSuccessful) logout();
                }

                return postAddTablesSuccessful;
            }
        });
    }

    /**
     * Read-only counterpart used by the check option: the number of newVersions entries from
     * findAllUpdates is logged, e.g. 3 pending updates logs 3 and returns true, while none logs 0
     * and returns false.
     */
    private boolean checkAddTables() throws TeamRepositoryException {
        return TeamServiceContext.runAsAdmin(new ITransactionRunnable<Boolean>() {
            public Boolean run() throws TeamRepositoryException {
                logCheckingTablesMessage();
                IDatabaseMaintenanceService service = getDatabaseMaintenanceService();
                UpdateResults results = service.findAllUpdates();
                int size = results.newVersions.size();
                logTablesToAddForCheck(size);
                return size != 0;
            }
        });
    }

    /**
     * Binds the count into the tables-to-add message as its single argument.
     */
    protected void logTablesToAddForCheck(int size) {
        String pattern = Messages.getString(NLS_TABLES_TO_ADD);
        String message = NLS.bind(pattern, Integer.valueOf(size));
        logInfo(message);
    }
    
    private void refreshDatabaseState() {
    	IDatabaseStateService dbStateService = getService(IDatabaseStateService.class);
    	dbStateService.refreshDatabaseExistsProperties();
    }

    /**
     * Exit codes: 0 on success or after a check, 1 server running, 2 no driver or database, 3
     * exception while adding, 4 declined, 5 post-add-tables reported failure.
     */
    protected int execute() throws Exception {
        // These properties are set before TeamServiceRegistry.start and before any service lookup
        // here; the updating-schemas flag stays true until addTables clears it.
        setMigratingRepositoryProperty();
        setDoNotStartServerOnVersionMismatchError();
        setExecutingAddTablesProperty();
        setUpdatingSchemasProperty();
        
        try {
            TeamServiceRegistry.INSTANCE.start(new String[] { });

            // A running server ends the command with code 1 before any database check.
            if (isServerRunningForLocalRepotoolsCommand()) {
                logNotAddingTablesMessage();
                return RC_SERVER_IS_RUNNING;
            }
            
            if (!canLoadDatabaseDriver()) {
            	return RC_DATABASE_DOES_NOT_EXIST;
            }
            
            // packageMapExists is the test for a usable database; without it the command logs the
            // reason and returns 2.
            if (!basicDatabaseExists()) {
                logDatabaseDoesNotExistMessage();
                logNotAddingTablesMessage();
                return RC_DATABASE_DOES_NOT_EXIST;
            }

            try {
                // A lock-id failure is rethrown with a message naming the context path, so it
                // leaves execute as an exception rather than an exit code; the finally still stops
                // the registry.
                checkIfRepoLockIdValid();
            } catch (TeamRepositoryException e) {
              String contextPath = getContextPath();
              String pattern = Messages.getString(NLS_REPO_LOCK_RESET);
              throw new TeamRepositoryException (NLS.bind(pattern, contextPath), e);
            }
            

            // Check mode logs the pending count and each confirmation message and returns 0
            // whatever checkAddTables reports; no schema is changed.
            if (isCheckOnlyOn()) {
                checkAddTables();
                List<String> confirmationMessages = getDatabaseMaintenanceService().getConfirmationMessages();
                for (String confirmationMessage : confirmationMessages)
                	logInfo(confirmationMessage);
                return 0;
            } else {
                boolean proceed;
                // First the general warning must be answered with the positive response. Each
                // confirmation message is then shown with the confirm prompt appended after a
                // newline, and the first refusal stops the loop with proceed false. With no
                // confirmation messages the first answer decides.
                if (isPromptRequired()) {
                    String databaseLocation = getDatabaseLocation();
                    String positiveResponse = Messages.getString(NLS_POSITIVE_SINGLE_CHARACTER_RESPONSE);
                    String pattern = Messages.getString(NLS_ABOUT_TO_ADD_TABLES_WARNING);
                    String message = NLS.bind(pattern, databaseLocation, positiveResponse);
                    proceed = prompt(message, positiveResponse);
                    
                    if (proceed) {
                    	      List<String> confirmationMessages = getDatabaseMaintenanceService().getConfirmationMessages();
                          String confirmResponse = Messages.getString(NLS_CONFIRMATION_RESPONSE);
                          String confirmPromptPattern = Messages.getString(NLS_CONFIRM_PROMPT);
                          String confirmPrompt = NLS.bind(confirmPromptPattern, confirmResponse);
                          
                          for (String confirmationMessage : confirmationMessages) {
                        	    confirmationMessage = confirmationMessage + '\n' + confirmPrompt;
                        	    proceed = prompt(confirmationMessage, confirmResponse);
                        	    
                        	    if (!proceed) {
                        	    	  break;
                        	    }
                          }
                    }
                } else {
                    proceed = true;
                }

                if (!proceed) {
                    logNotAddingTablesMessage();
                    return RC_USER_DECLINED_TO_ADD_TABLES;
                }

                boolean tablesAdded;
                try {
                    tablesAdded = addTables();
                } catch (Throwable t) {
                    String message = t.getMessage();
                    logError(message);
                    logExtraInfo(message, t);
                    logErrorDuringAddTablesMessage();
                    return RC_REPOSITORY_ERROR_DURING_MIGRATION;
                }

                if (tablesAdded) {
                    logTablesWereAddedMessage();
                    return 0;
                }

                // addTables returned false: the error message is logged and control passes the
                // finally to return code 5.
                logErrorDuringAddTablesMessage();
            }
        }
        finally {
            TeamServiceRegistry.INSTANCE.stop();
        }

        return RC_FAILED_TO_ADD_TABLES;
    }

    private boolean basicDatabaseExists() throws TeamRepositoryException {
        return getService(IDatabaseStateService.class).packageMapExists();
    }

    private void setUpdatingSchemasProperty() {
        RepositoryServiceProperties.INSTANCE.setProperty("com.ibm.team.repository.service.internal.updatingRepositorySchemas", Boolean.TRUE.toString());
    }

    private void setExecutingAddTablesProperty() {
        RepositoryServiceProperties.INSTANCE.setProperty("com.ibm.team.repository.service.internal.executingAddTables", Boolean.TRUE.toString());
    }

    private void setPopulatingVersionTablesProperty() {
        RepositoryServiceProperties.INSTANCE.setProperty("com.ibm.team.repository.service.internal.populatingVersionTables", Boolean.TRUE.toString());
    }

    private void resetUpdatingSchemasProperty() {
        RepositoryServiceProperties.INSTANCE.setProperty("com.ibm.team.repository.service.internal.updatingRepositorySchemas", Boolean.FALSE.toString());
    }

    private void resetPopulatingVersionTablesProperty() {
        RepositoryServiceProperties.INSTANCE.setProperty("com.ibm.team.repository.service.internal.populatingVersionTables", Boolean.FALSE.toString());
    }

    private void logAddingTablesMessage() {
        String pattern = Messages.getString(NLS_ADDING_TABLES);
        String databaseLocation = getDatabaseLocation();
        String message = NLS.bind(pattern, databaseLocation);
        logInfo(message);
    }
    
    private void logCheckingTablesMessage() {
        String pattern = Messages.getString(NLS_CHECKING_TABLES);
        String databaseLocation = getDatabaseLocation();
        String message = NLS.bind(pattern, databaseLocation);
        logInfo(message);
    }

    private void logTablesWereAddedMessage() {
        String message = Messages.getString(NLS_TABLES_WERE_ADDED_SUCCESSFULLY);
        logInfo(message);
    }

    private void logNotAddingTablesMessage() {
        String message = Messages.getString(NLS_TABLES_WERE_NOT_ADDED);
        logInfo(message);
    }

    private void logErrorDuringAddTablesMessage() {
        String message = Messages.getString(NLS_ERROR_DURING_ADD_TABLES);
        logInfo(message);
    }

    /**
     * Saves each item returned by createAndPopulateVersionTables one at a time; an empty
     * collection saves nothing.
     */
    private void saveItems(Collection<IManagedItem> configs) throws TeamRepositoryException {
        IRepositoryItemService itemService = getRepositoryItemService();
        for (IManagedItem config : configs) {
            itemService.saveItem(config);
        }
    }

    private void updateServerVersionRecords(Map<String, String> svrs) throws TeamRepositoryException {
        IInternalRepositoryItemService internalRepositoryItemService = getInternalRepositoryItemService();
        internalRepositoryItemService.updateServerVersionRecords(svrs);
    }

    private IDatabaseMaintenanceService getDatabaseMaintenanceService() {
        return getService(IDatabaseMaintenanceService.class);
    }

    private IRepositoryItemService getRepositoryItemService() {
        return getService(IRepositoryItemService.class);
    }
    
    /**
     * Runs offline processing of the update results, then deletes newTables.txt from the process's
     * working directory if present; a failed delete is only logged at debug level.
     */
    public void performPostOnlineMigration(UpdateResults updateResults)
    throws TeamRepositoryException {
    	getNewTypeMigrationService().runOfflineProcessing(updateResults, true);
    	File f  = new File("newTables.txt");
    	
    	if (f.exists()) {
    		if (!f.delete())
    			getLog().logDebug("Could not delete newTables.txt");
    	}	
    }
    
    private INewTypeMigrationService getNewTypeMigrationService() {
    	return getService(INewTypeMigrationService.class);
    }
    
}
