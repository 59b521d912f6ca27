/*
 * Tracks the migration state of each application as persisted status items. It keeps an in-memory
 * map of them by application id, filled lazily from the database on first query, and updated after
 * every save. Each status change recomputes whether any migration is running, then publishes that
 * as the "inProgress" service property and adds or removes a read-only lock. Cluster nodes keep
 * this state in step through an MQTT topic: a node that saves a change publishes an empty message,
 * and each subscriber re-runs refreshStateInternal. Listeners registered per application are told
 * of each new state after the state lock is released.
 */
package com.ibm.team.repository.migration.internal.impl;

import com.ibm.team.foundation.documentation.annotation.ArchitecturalComment;
import com.ibm.team.foundation.documentation.annotation.Comment;
import com.ibm.team.foundation.documentation.annotation.ServiceDescription;
import com.ibm.team.foundation.documentation.annotation.ServiceMotivation;
import com.ibm.team.foundation.documentation.annotation.ServiceName;
import com.ibm.team.foundation.documentation.annotation.Visibility;
import com.ibm.team.jfs.app.distributed.IMqttCallback;
import com.ibm.team.jfs.app.distributed.IMqttService;
import com.ibm.team.repository.common.IContext;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.MigrationInProgressException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.query.IDataQuery;
import com.ibm.team.repository.common.query.IDataRow;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.repository.common.query.ast.IPredicate;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.migration.IMigrationProgressService;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationMigrationStatus;
import com.ibm.team.repository.migration.internal.applicationmigration.ApplicationmigrationFactory;
import com.ibm.team.repository.migration.internal.applicationmigration.MigrationState;
import com.ibm.team.repository.migration.internal.applicationmigration.MigrationStatusDTO;
import com.ibm.team.repository.migration.internal.applicationmigration.query.BaseApplicationMigrationStatusQueryModel;
import com.ibm.team.repository.migration.internal.util.MigrationStatusChangeListenerRegistry;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IDataQueryResult;
import com.ibm.team.repository.service.IItemQueryResult;
import com.ibm.team.repository.service.IReadOnlyModeService;
import com.ibm.team.repository.service.IServerQueryService;
import com.ibm.team.repository.service.internal.IRepositoryItemCrudService;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.mapping.IGlobalServerRenameProgressService;
import com.ibm.team.repository.service.mapping.QueryDuringServerRenameAccessController;

import java.io.IOException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Dictionary;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@ServiceName("Migration Progress Service")
@Comment(" This service is used by the other migration services to provide migration state data.")
@ServiceMotivation("Service to provide information during migration processing.")
@ServiceDescription("Provides Migration Information as a service. " +
		"see MigrationProgressRestService for  REST version info as it uses this service internally." +
		"Provides the version of the model exported, the current model, and migration phase. Used to migrate the data present in the database." +
		"This class implements  IMigrationProgressService, IInternalMigrationProgressService   " +
		"</br>" +
		"This class extends AbstractService. </br>" +
		"")
@ArchitecturalComment("Migration Architecture. Internal base for MigrationProgressRestService.")
@Visibility("public")
public class MigrationProgressService extends AbstractService implements
		IMigrationProgressService, IInternalMigrationProgressService, IMqttCallback {
	/**
	 * MQTT topic on which nodes announce that migration state changed; receiveMessage ignores all
	 * other topics.
	 */
	private static final String TOPIC = "MigrationProgressService.refreshStatus";

	private static final Log LOGGER = LogFactory.getLog(MigrationProgressService.class);

	/**
	 * Cache of status items keyed by application id, guarded by this object's monitor; a later
	 * item for the same id replaces the earlier one.
	 */
	private Map<String, ApplicationMigrationStatus> migrationStatusById;
	/**
	 * Null means the cache has not yet been loaded from the database; both in-progress checks load
	 * it once and then set it. After purgeExistingMigrationStatuses it is false, not null, so
	 * those checks no longer reload from the database.
	 */
	private Boolean migrationStatusInitialized = null;
	/**
	 * Last in-progress value published as a service property; it stays null until the first
	 * update, so the first update always publishes.
	 */
	private AtomicBoolean currentState;

	/**
	 * True only after a successful MQTT subscribe; it also gates publishing in
	 * refreshMigrationStateAcrossCluster.
	 */
	private boolean subscribed = false;

	@Override
	protected void activate() {
		super.activate();
		// The map must exist before refreshStateInternal, because the database load below caches
		// into it.
		this.migrationStatusById = new HashMap<String, ApplicationMigrationStatus>(3);
		try {
			// Publishes the initial in-progress property and read-only lock before subscribing, so
			// a message arriving from another node finds the state already set.
			refreshStateInternal();
			IMqttService svc = getService(IMqttService.class);
			// When no broker is available, subscribed stays false, so this node neither hears nor
			// sends cluster refreshes.
			if(svc.isBrokerAvailable()){
				try {
					svc.subscribeTopicWithQoS(TOPIC, this, 1);
					this.subscribed = true;
				} catch (IOException e) {
					LOGGER.error("Failed to subscribe to MQTT Broker", e);
				}
			}
		} catch (TeamRepositoryException exp) {
			// A repository failure while computing the initial state is rethrown unchecked, so
			// activation itself fails.
			throw new RuntimeException(exp);
		}
	}

	@Override
	protected void deactivate() {
		if (subscribed) {
			IMqttService svc = getService(IMqttService.class);
			try {
				// Cleared before the unsubscribe call, so the flag is false even when the
				// unsubscribe throws and only logs.
				subscribed = false;
				svc.unsubscribeTopic(TOPIC);
			} catch (IOException e) {
				LOGGER.error("Failed to unsubscribe from MQTT Broker", e);
			}
		}
		super.deactivate();
	}

	/**
	 * Computes whether any migration is running and pushes it through
	 * updateMigrationStatusServiceProperties; returns true only if the published state changed.
	 * Without the package it reports false and never queries the status items.
	 */
	private boolean refreshStateInternal() throws TeamRepositoryException {
		// Migrations are only looked up when the application migration package is installed
		IPersistentMappingService mappingService = getService(IPersistentMappingService.class);
		boolean inProgress = false;

		if(mappingService.getInstalledPackages().contains("com.ibm.team.applicationmigration")) {
			inProgress = isMigrationInProgress();
		}
		return updateMigrationStatusServiceProperties(inProgress);
	}

	/**
	 * Publishes the in-progress property and read-only lock only when the value changes. Example:
	 * the stored value is false and inProgress is true; getAndSet returns false, which differs, so
	 * the property becomes "true" and the lock is added. A second call with true returns false and
	 * does nothing.
	 */
	private synchronized boolean updateMigrationStatusServiceProperties(boolean inProgress){
		if (this.currentState == null) {
			this.currentState = new AtomicBoolean(inProgress);
		} else {
			if(this.currentState.getAndSet(inProgress) == inProgress) {
				return false;
			}
		}
		Dictionary<String, String> properties = new Hashtable<String, String>();
		properties.put("inProgress", Boolean.toString(inProgress));
		setProvidedServiceProperties(IMigrationProgressService.class, properties);
		try {
			// Reads the value just stored, so the lock always matches the published property.
			if (this.currentState.get()) {
				this.getReadOnlyModeService().addLock(READ_ONLY_MODE_LOCK_ID, MigrationInProgressException.class);
			} else {
				this.getReadOnlyModeService().removeLock(READ_ONLY_MODE_LOCK_ID);
			}
		} catch (TeamRepositoryException e) {
			// A lock failure is rethrown unchecked, after the service property has already been
			// updated.
			throw new RuntimeException(e);
		}
		return true;
	}

	@Override
	@Comment("starts tracking of online migration status given the application id and name")
	public void startTrackingOnlineMigrationStatus(String applicationId, String applicationName )
			throws TeamRepositoryException {
		startTrackingOnlineMigrationStatusInternal(applicationId, applicationName, null);
	}

	/**
	 * Order matters: the rename check and argument check come first, then the in-progress check
	 * and the save run under one lock, so two callers cannot both start a migration for the same
	 * application. Listeners are called after the lock is released.
	 */
	@Override
	@Comment("Internal Only. Atarts tracking of online migration status given the application id and name and sets the timestamp to a given timestamp or the current time.")
	public void startTrackingOnlineMigrationStatusInternal(String applicationId,
												   String applicationName,
												   Timestamp timestamp)
			throws TeamRepositoryException{
		if (isGlobalServerRenameInProgress()) {
			String message = "A server rename is in progress. Online migration and server rename cannot run at the same time";
			throw new TeamRepositoryException(message);
		}

		if (applicationId == null) {
			throw new IllegalArgumentException("Application id must not be null");
		}

		// A null timestamp means the start time is the current time.
		if (timestamp == null) {
			timestamp = new Timestamp(System.currentTimeMillis());
		}
		synchronized (this) {
			if (isApplicationMigrationInProgress(applicationId)) {
				String pattern = "The application ''{0}'' is currently migrating its resources. Only one migration is allowed at a time";
				String message = NLS.bind(pattern, applicationId);
				throw new TeamRepositoryException(message);
			}

			ApplicationMigrationStatus migrationStatus = createMigrationStatus(applicationId, applicationName, timestamp);
			saveMigrationStatusChange(migrationStatus);
		}
		// Listeners always receive the pending state here, the same state createMigrationStatus
		// assigns.
		notifyMigrateStateChanged(applicationId, MigrationState.ONLINE_MIGRATION_PENDING_LITERAL);
	}

	/**
	 * Builds a new status item in the public context with the pending state; nothing is saved
	 * here. A null or blank name, such as "  ", falls back to the application id.
	 */
	private ApplicationMigrationStatus createMigrationStatus(String applicationId, String applicationName, Timestamp startTime) {
		ApplicationMigrationStatus migrationStatus = (ApplicationMigrationStatus) ApplicationMigrationStatus.ITEM_TYPE.createItem();
		migrationStatus.setContextId(IContext.PUBLIC);
		migrationStatus.setApplicationId(applicationId);
		if (applicationName == null || applicationName.trim().length()== 0) {
			applicationName = applicationId;
		}
		migrationStatus.setApplicationName(applicationName);
		migrationStatus.setMigrationState(MigrationState.ONLINE_MIGRATION_PENDING_LITERAL);
		migrationStatus.setStartTime(startTime);
		return migrationStatus;
	}

	/**
	 * The synchronized block is reentrant, so callers that already hold the lock, such as
	 * getMigrationStatus, can call this. An id with no cached status counts as not in progress.
	 */
	@Override
	@Comment("bolean representing if the migration is started for an application with the given application id.")
	public boolean isApplicationMigrationInProgress(String applicationId)
			throws TeamRepositoryException {
		boolean migrationInProgress;
		synchronized (this) {
			if (migrationStatusInitialized == null) {
				getInProgressMigrationFromDB();
				migrationStatusInitialized = Boolean.TRUE ;
			}
			ApplicationMigrationStatus migrationStatus = migrationStatusById.get(applicationId);
			migrationInProgress = isMigrationInProgress(migrationStatus);
		}
		return migrationInProgress;
	}

	@Override
	@Comment("bolean representing if the migration is started.")
	public boolean isMigrationInProgress()
			throws TeamRepositoryException {
		boolean migrationInProgress;
		synchronized (this) {
			if (migrationStatusInitialized == null) {
				getInProgressMigrationFromDB();
				migrationStatusInitialized = Boolean.TRUE;
			}
			migrationInProgress = isMigrationInProgress(migrationStatusById.values());
		}
		return migrationInProgress;
	}

	/**
	 * Short-circuits on the first active status; a null or empty collection gives false.
	 */
	private boolean isMigrationInProgress(Collection<ApplicationMigrationStatus> migrationStatuses) {
		if( migrationStatuses == null || migrationStatuses.size() == 0) {
			return false;
		}
		for(ApplicationMigrationStatus migrationStatus : migrationStatuses) {
			boolean isMigrationInProgress = isMigrationInProgress(migrationStatus);
			if(isMigrationInProgress){
				return true;
			}
		}
		return false;
	}

	/**
	 * Loads into the cache only status items whose state value is 1, 2, 3 or 4. Completed or
	 * failed items are not loaded, so after a restart, getMigrationStatus reports
	 * MIGRATION_NOT_RUNNING for them.
	 */
	private void getInProgressMigrationFromDB() throws TeamRepositoryException{
		// Lets this thread query while a server rename is in progress; the previous permission is
		// restored in the outer finally block, even on failure.
		final Boolean oldValue = QueryDuringServerRenameAccessController.setCurrentThreadAllowedAccess();
		try {
			BaseApplicationMigrationStatusQueryModel.ApplicationMigrationStatusQueryModel model = BaseApplicationMigrationStatusQueryModel.ApplicationMigrationStatusQueryModel.ROOT;
			IPredicate onlineMigrationPendingPredicate = model.migrationState()
					._eq(1);
			IPredicate onlineMigrationInProgressPredicate = model.migrationState()
					._eq(2);
			IPredicate finalizationInProgressPredicate = model.migrationState()
					._eq(3);
			IPredicate verificationInProgressPredicate = model.migrationState()
					._eq(4);

			IItemQuery query = IItemQuery.FACTORY.newInstance(model);
			query.filter(onlineMigrationPendingPredicate._or(
					finalizationInProgressPredicate)._or(
					onlineMigrationInProgressPredicate)._or(
					verificationInProgressPredicate));

			IServerQueryService queryService = getQueryService();
			IItemQueryResult result = queryService.queryItems(query,
					IQueryService.EMPTY_PARAMETERS);
			try {
				// The early return still passes through both finally blocks, so the result is
				// closed and the access flag is reset.
				if (!result.hasNext()) {
					return;
				}
				while (result.hasNext()) {
					IItemHandle itemHandle = result.nextHandle();
					// Each handle is fetched as a complete item before caching, because
					// isMigrationInProgress and getMigrationStatus read its state, name and start
					// time.
					ApplicationMigrationStatus migrationStatus = fetchMigrationStatus(itemHandle);
					cacheMigrationStatus(migrationStatus);
				}
			} finally {
				result.close();
			}

		}finally {
			QueryDuringServerRenameAccessController.resetCurrentThreadAllowedAccess(oldValue);
		}
	}

	@Override
	@Comment("String array representing the migration status, representing a data row of the online migration status")
	public String[] getMigrationsInProgress()
			throws TeamRepositoryException {
		BaseApplicationMigrationStatusQueryModel.ApplicationMigrationStatusQueryModel model = BaseApplicationMigrationStatusQueryModel.ApplicationMigrationStatusQueryModel.ROOT;
		IPredicate onlineMigrationPendingPredicate = model.migrationState()
				._eq(1);
		IPredicate onlineMigrationInProgressPredicate = model.migrationState()
				._eq(2);
		IPredicate finalizationInProgressPredicate = model.migrationState()
				._eq(3);
		IPredicate verificationInProgressPredicate = model.migrationState()
				._eq(4);

		IDataQuery query = IDataQuery.FACTORY.newInstance(model);
		query.filter(onlineMigrationPendingPredicate._or(
				finalizationInProgressPredicate)._or(
					onlineMigrationInProgressPredicate)._or(
					verificationInProgressPredicate));

		query.select(model.applicationId());
		IServerQueryService queryService = getQueryService();
		IDataQueryResult result = queryService.queryData(query,
				IQueryService.EMPTY_PARAMETERS);
		try {
			List<String> returnValue = new ArrayList<String>();
			while (result.hasNext()) {
				IDataRow dataRow = result.nextDataRow();
				// Column 0 is the only selected column, the application id.
				returnValue.add(dataRow.getString(0));
			}
			return  returnValue.toArray(new String[returnValue.size()]);
		} finally {
			result.close();
		}
	}


	/**
	 * A null status counts as not in progress. The state is compared against four literals; any
	 * other state, such as completed or failed, gives false.
	 */
	private boolean isMigrationInProgress(ApplicationMigrationStatus migrationStatus) {
		if (migrationStatus == null) {
			return false;
		}
		MigrationState migrationState = migrationStatus.getMigrationState();
		if(migrationState.equals(MigrationState.ONLINE_MIGRATION_PENDING_LITERAL)
				|| migrationState.equals(MigrationState.ONLINE_MIGRATION_IN_PROGRESS_LITERAL)
				|| migrationState.equals(MigrationState.FINALIZATION_IN_PROGRESS_LITERAL)
				|| migrationState.equals(MigrationState.VERIFICATION_IN_PROGRESS_LITERAL)) {
			return true;
		} else {
			return false;
		}
	}
	@Override
	@Comment("Migration status data object representing the migration status for a particular application indicated by id, representing a data row of the online migration status")
	public MigrationStatusDTO getMigrationStatus(String applicationId)
			throws TeamRepositoryException {
		if (applicationId == null) {
			throw new IllegalArgumentException("Application id must not be null");
		}

		ApplicationMigrationStatus migrationStatus = null;
		boolean inProgress;
		// The check and the map read share one lock, so the status read is the one the in-progress
		// decision was made on.
		synchronized (this) {
			inProgress = isApplicationMigrationInProgress(applicationId);
			migrationStatus = migrationStatusById.get(applicationId);
		}

		MigrationStatusDTO statusDTO = ApplicationmigrationFactory.eINSTANCE.createMigrationStatusDTO();
		if (inProgress) {
			updateMigrationState(statusDTO, migrationStatus);
		} else {
			// Migration isn't running; report the last known state if there is one
			if (migrationStatus == null) {
				statusDTO.setState("MIGRATION_NOT_RUNNING");
			} else {
				updateMigrationState(statusDTO, migrationStatus);
			}
		}

		return statusDTO;
	}

	/**
	 * Copies the state name, application name and start time; the errors text is not copied into
	 * the DTO.
	 */
	private void updateMigrationState(MigrationStatusDTO dto, ApplicationMigrationStatus migrationStatus) {
		MigrationState state = migrationStatus.getMigrationState();
		dto.setState(state.getName());
		dto.setApplicationName(migrationStatus.getApplicationName());
		dto.setStartTime(migrationStatus.getStartTime());
	}

	@Override
	@Comment("Internal. Migration status to be reported completed for a particular application indicated by id")
	public void reportMigrationCompleted(String applicationId)
			throws TeamRepositoryException {
		doUpdateMigrationStatus(applicationId, MigrationState.COMPLETED_SUCCESSFULLY_LITERAL, null);
	}

	@Override
	@Comment("Internal. Migration status to be reported failed with errors for a particular application indicated by id and a given error message")
	public void reportMigrationFailedWithErrors(String applicationId, String errorMessage)
			throws TeamRepositoryException {
		doUpdateMigrationStatus(applicationId, MigrationState.FAILED_LITERAL, errorMessage);
	}

	@Override
	@Comment("Internal. Migration status to be updated for a particular application  indicated by id to a given migration state")
	public void updateMigrationStatus(String applicationId, MigrationState migrationState)
			throws TeamRepositoryException {
		doUpdateMigrationStatus(applicationId, migrationState, null);
	}

	/**
	 * Shared path for every state change. The application must currently be in an active state, so
	 * once a migration is moved to completed or failed, any further update throws.
	 */
	private void doUpdateMigrationStatus(String applicationId, MigrationState migrationState, String error)
			throws TeamRepositoryException {
		if (applicationId == null) {
			throw new IllegalArgumentException("Application id must not be null");
		}

		synchronized (this) {
			if (!isApplicationMigrationInProgress(applicationId)) {
				throw new TeamRepositoryException("Application migration is not in progress");
			}

			ApplicationMigrationStatus migrationStatus = migrationStatusById.get(applicationId);

			// Changes go to a working copy of the cached item, and the saved result replaces it in
			// the cache.
			ApplicationMigrationStatus workingCopy = (ApplicationMigrationStatus) migrationStatus.getWorkingCopy();
			workingCopy.setMigrationState(migrationState);
			// A null error leaves the errors value the working copy already carries.
			if (error != null) {
				workingCopy.setErrors(error);
			}

			saveMigrationStatusChange(workingCopy);
		}

		// Listeners run outside the lock, so a slow or re-entering listener does not block other
		// state queries.
		notifyMigrateStateChanged(applicationId, migrationState);
	}

	/**
	 * Order matters: save first, then cache the saved item the repository returns, recompute the
	 * overall in-progress state from the cache, and finally tell the other nodes to refresh.
	 */
	private void saveMigrationStatusChange(ApplicationMigrationStatus workingCopy)
			throws TeamRepositoryException {
		ApplicationMigrationStatus migrationStatus = saveStatus(workingCopy);
		cacheMigrationStatus(migrationStatus);
		updateMigrationStatusServiceProperties(isMigrationInProgress());
		refreshMigrationStateAcrossCluster();
    }

	@Comment("Internal. Gets a server query service.")
	public IServerQueryService getQueryService() {
		return getService(IServerQueryService.class);
	}

	@Comment("Internal. Migration statuses are to all be removed.")
	public void purgeExistingMigrationStatuses()
			throws TeamRepositoryException{
		synchronized (this) {
			BaseApplicationMigrationStatusQueryModel.ApplicationMigrationStatusQueryModel model = BaseApplicationMigrationStatusQueryModel.ApplicationMigrationStatusQueryModel.ROOT;
			IItemQuery query = IItemQuery.FACTORY.newInstance(model);
			IServerQueryService queryService = getQueryService();
			IItemQueryResult result = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS);
			TeamRepositoryException busted = null;
			try {
				while (result.hasNext()) {
					try {
						getRepositoryItemCrudService().deleteItem(result.nextHandle());
					}
					catch (TeamRepositoryException e) {
						e.printStackTrace();
						if (busted == null)
							busted = e;
					}
				}
			} finally {
				result.close();
			}
			migrationStatusById.clear();
			// Set to false rather than null, so later in-progress checks trust the now-empty cache
			// and do not reload from the database.
			migrationStatusInitialized = false;
			updateMigrationStatusServiceProperties(false);
			refreshMigrationStateAcrossCluster();
			if (busted != null)
				throw new TeamRepositoryException(busted);
		}
	}

	/**
	 * Fetches the full item, all properties, for the given handle.
	 */
	@Comment("Internal. Application Migration status to be retrieved by referring IItemHandle")
	public ApplicationMigrationStatus fetchMigrationStatus(IItemHandle itemHandle) throws TeamRepositoryException {
		IRepositoryItemCrudService itemCrudService = getRepositoryItemCrudService();
		return (ApplicationMigrationStatus) itemCrudService.fetchItem(itemHandle, IRepositoryItemCrudService.COMPLETE);
	}

	/**
	 * Keyed by application id; a second in-progress item for the same id loaded from the database
	 * overwrites the first.
	 */
	private void cacheMigrationStatus(ApplicationMigrationStatus migrationStatus) {
		synchronized ( this) {
			migrationStatusById.put(migrationStatus.getApplicationId(), migrationStatus);
		}
	}

	/**
	 * Listener exceptions are logged and not propagated, so one failing listener neither stops the
	 * rest nor undoes the saved change. No registered listeners means nothing happens.
	 */
	private void notifyMigrateStateChanged(String applicationId, MigrationState migrationState) {
		Set<IMigrationStatusChangeListener> statusChangeListeners = MigrationStatusChangeListenerRegistry.INSTANCE.getMigrationStatusChangeListeners(applicationId);
		if( statusChangeListeners == null || statusChangeListeners.size() == 0) {
			return;
		}
		for( IMigrationStatusChangeListener statusChangeListener : statusChangeListeners) {
			try {
				statusChangeListener.migrationStatusChanged(applicationId, migrationState);
			} catch (Exception e) {
				getLog().error("Error from migration status change listener", e);
			}
		}
	}

	private ApplicationMigrationStatus saveStatus(ApplicationMigrationStatus status) throws TeamRepositoryException {
		return getRepositoryItemCrudService().saveItem(status);
	}

	private boolean isGlobalServerRenameInProgress() throws TeamRepositoryException {
		return  getGlobalServerRenameProgressService().isApplicationRenameInProgress();
	}

	private IRepositoryItemCrudService getRepositoryItemCrudService() {
		return getService(IRepositoryItemCrudService.class);
	}

	private IGlobalServerRenameProgressService getGlobalServerRenameProgressService() {
		return getService(IGlobalServerRenameProgressService.class);
	}
	
	private IReadOnlyModeService getReadOnlyModeService() {
		return getService(IReadOnlyModeService.class);
	}

	
	/**
	 * Does nothing unless this node subscribed. The one-byte payload carries no data; receivers
	 * react only to the topic.
	 */
	private void refreshMigrationStateAcrossCluster() {
		if (!subscribed){
			return;
		}
		try {
			getService(IMqttService.class).publishMessageWithQoS(TOPIC, new byte[1], null, 1);
		} catch (IOException e) {
			LOGGER.error("Failed to publish Status Update to MQTT Broker", e);
		}
	}

	/**
	 * Runs when another node announces a change. Failures are logged, because an exception here
	 * would reach the MQTT callback rather than a caller.
	 */
	@Override
	public void receiveMessage(String topic, byte[] message) {
		if (topic.equals(TOPIC)) {
			try {
				refreshStateInternal();
			} catch (TeamRepositoryException e) {
				LOGGER.error("Error waiting for notification of MigrationProgressService state change",e);
			}
		}
	}

	@Override
	public void receiveResetMessage(String topic) {
		
	}

	/**
	 * The publishing node has already updated its own state in saveMigrationStatusChange or
	 * purgeExistingMigrationStatuses, so it does not need its own message.
	 */
	@Override
	public boolean shouldGetOwnMessages() {
		return false;
	}

}
