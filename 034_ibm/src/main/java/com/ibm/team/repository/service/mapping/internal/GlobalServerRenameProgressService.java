/*
 * Keeps two process-wide flags, rename in progress and rename in validation, and mirrors every
 * change into this service's published properties and into a read-only mode lock. Activation
 * computes the initial flags in one of three ways: cleared while a local repotools command runs,
 * taken from the local IServerRenameProgressService on a non-JTS server, or derived from the
 * stored MappingEvent items on a JTS server. All setters and resetApplicationRenameProgress go
 * through the synchronized refreshGlobalServerRenameStateInternal, which creates the flags on
 * first use and republishes only when a value changes. The getters read the flags directly, so
 * activation must have run first.
 */
package com.ibm.team.repository.service.mapping.internal;

import com.ibm.team.repository.common.ServerRenameInProgressException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.AppRenameStatus;
import com.ibm.team.repository.common.model.MappingEvent;
import com.ibm.team.repository.common.model.query.BaseMappingEventQueryModel;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IReadOnlyModeService;
import com.ibm.team.repository.service.IServerModeService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.IInternalPrimitiveTransactionService;
import com.ibm.team.repository.service.internal.IMappingService;
import com.ibm.team.repository.service.internal.IRdbRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryDataMediator;
import com.ibm.team.repository.service.internal.IRepositoryRunnable;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.rdbmap.ItemTableMap;
import com.ibm.team.repository.service.internal.rdbmodel.Table;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.mapping.IGlobalServerRenameProgressService;
import com.ibm.team.repository.service.mapping.IServerRenameProgressService;
import com.ibm.team.repository.service.mapping.QueryDuringServerRenameAccessController;
import com.ibm.team.repository.service.mapping.nls.Messages;

import java.sql.Connection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.eclipse.osgi.util.NLS;

public class GlobalServerRenameProgressService extends AbstractService implements IGlobalServerRenameProgressService, IInternalGlobalServerRenameProgressService {

    /**
     * Property keys published with IGlobalServerRenameProgressService; their values are the
     * strings "true" or "false" written by the refresh method.
     */
    private static final String IN_PROGRESS_FILTER = "globalRenameInProgress";
    private static final String IN_VALIDATION_FILTER = "globalRenameInValidation";

    /**
     * Both fields are null until the first refresh creates them. After that they change only
     * through getAndSet inside the synchronized refresh, while the getters read them without
     * taking the lock.
     */
    private AtomicBoolean isInProgress;
    private AtomicBoolean isInValidation;

    /* *********************         NLS strings         ********************* */
    private static final String NLS_NEW_GLOBAL_RENAME_STATE = "GlobalServerRenameProgressService.InfoNewState";
    private static final String NLS_BAD_GLOBAL_PROGRESS_STATE = "GlobalServerRenameProgressService.BadGlobalProgressState";
    /* **********************  END NLS strings         ********************* */

    private static final Logger LOGGER = Logger.getLogger(GlobalServerRenameProgressService.class);
    static{
        // Sets INFO only when no level has been configured, so the INFO message on each state
        // change is emitted unless a level was set explicitly.
        if(LOGGER.getLevel() == null){
            LOGGER.setLevel(Level.INFO);
        }
    }

    @Override
    protected void activate() {
        // activate cannot throw a checked exception, so a failure to compute the initial state is
        // rethrown as a RuntimeException and propagates out of activate.
        super.activate();
        try {
            this.initializeGlobalRenameState();
        } catch (TeamRepositoryException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Chooses the initial flags. Example: on a JTS server, a MappingEvent status of READ_ONLY
     * gives in progress true and validation true, COMPLETED gives false and false, and IN_PROGRESS
     * gives true and false. Validation is set true only on the JTS READ_ONLY path;
     * resetApplicationRenameProgress reruns this same logic.
     */
    public void initializeGlobalRenameState() throws TeamRepositoryException{
        if (!this.shouldInitializeGlobalRenameState()) {
            // While a local repotools command runs, no other service or table is consulted and
            // both flags are cleared.
            this.refreshGlobalServerRenameStateInternal(false, false);
        } else {
            // If this is not a JTS server, then we use the local rename progress service to get the state
            if (!isThisJazzTeamServer()) {
                this.refreshGlobalServerRenameStateInternal(this.getServerRenameProgressService().isServerRenameInProgress(), false);
            } else {
                // calculate overall state
                AppRenameStatus overallMappingEventState = this.getOverallMappingEventStatus();

                if (AppRenameStatus.COMPLETED_LITERAL == overallMappingEventState) {
                    this.refreshGlobalServerRenameStateInternal(false, false);
                } else if (AppRenameStatus.READ_ONLY_LITERAL == overallMappingEventState) {
                    this.refreshGlobalServerRenameStateInternal(true, true);
                } else {
                    this.refreshGlobalServerRenameStateInternal(true, false);
                }
            }
        }
    }

	/**
	 * Reads a boolean from RepositoryServiceProperties, defaulting to false when it is absent, so
	 * initialization happens unless that property is true.
	 */
	private boolean shouldInitializeGlobalRenameState() {
		boolean isRunningLocalRepotoolsCommand = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.executingLocalRepotoolsCommand",
		        Boolean.FALSE);
		if (isRunningLocalRepotoolsCommand) {
		    // the state is not initialized while a local repotools command is running
			return false; 
		}
		
		// We should initialize
		return true;
	}

    private AppRenameStatus getOverallMappingEventStatus() throws TeamRepositoryException {
        // IN_PROGRESS is the highest, read-only second, and then completed. completed is only for zero or all of the items being done

        IPersistentMappingService mappingService = this.getPersistentMappingService();
        // Each guard from here to the table-existence check returns COMPLETED without querying:
        // the applicationmigration package is not installed, there is no table map for
        // MappingEvent, or its table is null or does not exist in the database.
        if (!mappingService.getInstalledPackages().contains("com.ibm.team.applicationmigration")) {
            return AppRenameStatus.COMPLETED_LITERAL;
        }
        // if there is no MappingEvent table map, return completed:
        ItemTableMap mappingEventTableMap = getMappingService().getTableMapFor( MappingEvent.ITEM_TYPE);
        if (mappingEventTableMap == null) {
            return AppRenameStatus.COMPLETED_LITERAL;
        }
        Table mappingEventTable = mappingEventTableMap.getTable();

        // If the mapping event table doesn't exist, we assume the overall state is completed.
        if( !( mappingEventTable != null && doesTableExist(mappingEventTableMap.getTable()))) {
            return AppRenameStatus.COMPLETED_LITERAL;
        }
        
       // Marks the current thread as allowed through QueryDuringServerRenameAccessController for
       // the queries below; the finally block restores the previous value.
       Boolean oldValue = QueryDuringServerRenameAccessController.setCurrentThreadAllowedAccess();
       try{
            IServerQueryService queryService = this.getServerQueryService();
            // first check if any mapping events are "in progress"
            BaseMappingEventQueryModel.MappingEventQueryModel model = BaseMappingEventQueryModel.MappingEventQueryModel.ROOT;
    
            // The first query matches events whose status is neither 2 nor 5; any match means
            // IN_PROGRESS.
            IPredicate completedRenameStatus = model.appRenameStatus()._eq(2) ._or( model.appRenameStatus()._eq(5));;
    
            IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
            query.filter( query.not( completedRenameStatus));
            IItemQueryResult result = queryService.queryItems( query, IQueryService.EMPTY_PARAMETERS);
            // Closed in finally so that the result is released on the early return too.
            try {
                if (result.hasNext()) {
                    return AppRenameStatus.IN_PROGRESS_LITERAL;
                }
            }finally {
                result.close();
            }
    
            // If none are "in progress", then check for complete, if not, then they should be set to "read only"
            completedRenameStatus = model.appRenameStatus()._eq(2);
            query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
            query.filter( query.not( completedRenameStatus));
            result = queryService.queryItems( query, IQueryService.EMPTY_PARAMETERS);
            try {
                if (result.hasNext()) {
                    return AppRenameStatus.READ_ONLY_LITERAL;
                }
            }finally {
                result.close();
            }
            // if all Mapping Events are complete, set the rename state to completed:
            return AppRenameStatus.COMPLETED_LITERAL;
        }finally{
           // Restores the saved value on every exit path, including the early returns and
           // exceptions above.
           QueryDuringServerRenameAccessController.resetCurrentThreadAllowedAccess(oldValue);            
        }
    }

    @Override
    public boolean isApplicationRenameInProgress() throws TeamRepositoryException {
        // Requires activate to have run, because isInProgress is null before the first refresh.
        return isInProgress.get();
    }

    @Override
    public void setApplicationRenameProgress(boolean isAppRenameInProgress) {
        // Clearing the flag also clears validation, while setting it keeps the current validation
        // value. Across all refresh calls in this class, validation is true only together with in
        // progress.
        if (!isAppRenameInProgress) {
            refreshGlobalServerRenameStateInternal(isAppRenameInProgress, false);
        } else {
            refreshGlobalServerRenameStateInternal(isAppRenameInProgress, this.isInValidation.get());
        }
    }

    @Override
    public void resetApplicationRenameProgress() throws TeamRepositoryException {
        // Recomputes the state from the same sources used at activation rather than simply
        // clearing it.
        initializeGlobalRenameState();
    }

    @Override
    public void setValidationMode(boolean isValidationMode) throws TeamRepositoryException {
        // report error if this server state is not in progress
        if (!this.isInProgress.get()) {
            // The warning only records a stack trace for diagnosis; the call still proceeds and
            // forces the in-progress flag to true.
            LOGGER.warn(Messages.getServerString(NLS_BAD_GLOBAL_PROGRESS_STATE), new TeamRepositoryException("fake exception to capture stack trace"));
        }
        // Then, mark the rename as in progress with the requested validation state
        refreshGlobalServerRenameStateInternal(true, isValidationMode);
    }

    @Override
    public boolean isValidationMode() throws TeamRepositoryException {
        return isInValidation.get();
    }

    /**
     * Synchronized so that each caller's comparison of old and new values, property publishing and
     * lock update happen as one step, and concurrent setters cannot interleave their republishing.
     */
    private synchronized void refreshGlobalServerRenameStateInternal(boolean isGlobalServerRenameInProgress, boolean isGlobalServerRenameInValidation) {
        boolean filterChanged = false;
        // On the first call there is nothing to compare against, so it always counts as a change
        // and publishes the initial state.
        if (isInProgress == null) {
            isInProgress = new AtomicBoolean(isGlobalServerRenameInProgress);
            filterChanged = true;
        } else {
            // getAndSet both stores the new value and returns the previous one for the change
            // test.
            boolean previousValue = isInProgress.getAndSet(isGlobalServerRenameInProgress);
            // check if changed:
            if (previousValue != isGlobalServerRenameInProgress) {
                filterChanged = true;
            }
            // diagnostic logging when the flag is set to false, enabled by a system property
            if ( !isGlobalServerRenameInProgress && Boolean.getBoolean("com.ibm.team.repository.service.mapping.internal.logGlobalRenameState")) {
                Exception e = new Exception("fake exception to capture stack trace");
                LOGGER.warn("Setting global rename in progress to false", e);
            }


        }

        // check the validation flag:
        if (isInValidation == null) {
            isInValidation = new AtomicBoolean(isGlobalServerRenameInValidation);
            filterChanged = true;
        } else {
            boolean previousValue = isInValidation.getAndSet(isGlobalServerRenameInValidation);
            // check if changed:
            if (previousValue != isGlobalServerRenameInValidation) {
                filterChanged = true;
            }
        }


        // if either filter value changed, reset the provided service properties for the state
        if(filterChanged){
            String pattern = Messages.getServerString(NLS_NEW_GLOBAL_RENAME_STATE);
            LOGGER.info(NLS.bind(pattern, String.valueOf(isGlobalServerRenameInProgress), String.valueOf(isGlobalServerRenameInValidation)));
            Dictionary<String,String> properties = new Hashtable<String,String>();
            properties.put(IN_PROGRESS_FILTER, Boolean.toString(isGlobalServerRenameInProgress));
            properties.put(IN_VALIDATION_FILTER, Boolean.toString(isGlobalServerRenameInValidation));
            this.setProvidedServiceProperties(IGlobalServerRenameProgressService.class, properties);
            // apply changes to the read-only mode service:
            try{
                // if server rename is in progress, ensure that read only mode is also in progress
                if(this.isInProgress.get()){
                    this.getReadOnlyModeService().addLock(READ_ONLY_MODE_LOCK_ID, ServerRenameInProgressException.class);
                }
                // rename is not in progress, so remove any read-only locks we may have set
                else{
                    this.getReadOnlyModeService().removeLock(READ_ONLY_MODE_LOCK_ID);
                }
            }catch(TeamRepositoryException e){
                // rethrow as runtime:
                throw new RuntimeException(e);
            }

        }
    }

    /**
     * Runs the existence check inside a primitive transaction to obtain a connection. It requires
     * the transaction's mediator to be an IRdbRepositoryDataMediator for the cast to succeed.
     */
    private boolean doesTableExist(final Table table) throws TeamRepositoryException {
        return getPrimitiveTransactionService().runInTransaction( false, new IRepositoryRunnable<Boolean>() {
            @Override
            public Boolean run(IRepositoryDataMediator txMediator) throws TeamRepositoryException {
                IRdbRepositoryDataMediator mediator = (IRdbRepositoryDataMediator) txMediator;
                IDbProvider provider = mediator.getProvider();
                Connection connection = mediator.getTxConnection();
                return provider.doesTableExist( table, connection);
            }
        }).booleanValue();
    }

    private boolean isThisJazzTeamServer() {
        return getServerModeService().isThisJazzTeamServer();
    }

    private  IServerModeService getServerModeService(){
        return this.getService(IServerModeService.class);
    }

    private IServerQueryService getServerQueryService(){
        return this.getService(IServerQueryService.class);
    }

    private IServerRenameProgressService getServerRenameProgressService(){
        return this.getService(IServerRenameProgressService.class);
    }

    private IPersistentMappingService getPersistentMappingService(){
        return this.getService(IPersistentMappingService.class);
    }
    private IMappingService getMappingService(){
        return this.getService(IMappingService.class);
    }

    private IInternalPrimitiveTransactionService getPrimitiveTransactionService(){
        return this.getService(IInternalPrimitiveTransactionService.class);
    }

    private IReadOnlyModeService getReadOnlyModeService(){
        return this.getService(IReadOnlyModeService.class);
    }

}
