/*
 * Tracks per-application online migration status items in the repository and publishes whether any
 * migration is running, both as an "inProgress" service property and as a read-only-mode lock that
 * blocks writes. A map cache keyed by application id is filled from the database on first use,
 * then kept current by every save made through this service. Starting tracking creates a pending
 * status; the report and update methods change the state of an in-progress status, and each save
 * recomputes the global flag from the whole cache. Listeners registered for an application are
 * notified after each state change, outside the object's monitor. Cache and flag updates are
 * guarded by synchronizing on this instance.
 */
package com.ibm.team.repository.migration.internal.impl;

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

public class MigrationProgressService extends AbstractService implements IMigrationProgressService, IInternalMigrationProgressService {
	/**
	 * Cache of the latest known status per application id, created in activate and read or written
	 * only while holding this object's monitor; before the first DB load it holds only statuses
	 * saved during this run.
	 */
	private Map<String, ApplicationMigrationStatus> migrationStatusById;
	/**
	 * Tri-state load marker: null means the in-progress statuses have not yet been loaded from the
	 * database; only null triggers a load, so the false set by purge does not cause a reload.
	 */
	private Boolean migrationStatusInitialized = null;
	/**
	 * Last published in-progress flag; null until the first publication, which is why the first
	 * update always publishes regardless of value.
	 */
	private AtomicBoolean currentState;
	
	@Override
	protected void activate() {
		super.activate();
		migrationStatusById = new HashMap<String, ApplicationMigrationStatus>(3);
		try {
			// Builds the cache and publishes the initial flag and lock before the service is used;
			// an exception here aborts activation.
			refreshStateInternal();
		} catch (TeamRepositoryException exp) {
			// we cannot allow the bundle to activate
			throw new RuntimeException(exp);
		}
	}
	
	@Override
	protected void deactivate() {
		super.deactivate();
	}
	
	private boolean refreshStateInternal() throws TeamRepositoryException {
		IPersistentMappingService mappingService = getService(IPersistentMappingService.class);
		// When the application migration package is not installed no status query is run and the
		// state is taken as not in progress.
		boolean migrationInProgress = mappingService.getInstalledPackages().contains("com.ibm.team.applicationmigration") ? isMigrationInProgress() : false; //$NON-NLS-1$
		return updateMigrationStatusServiceProperties(migrationInProgress);
	}
	
	/**
	 * Returns true only when it actually published, which is always on the first call and
	 * afterwards only on a change. Example: with the flag true, passing true makes getAndSet
	 * return true, equal to the input, so it returns false with no side effects; passing false
	 * then returns true, publishes "false" and removes the lock.
	 */
	private synchronized boolean updateMigrationStatusServiceProperties(boolean inProgress) {
		if (currentState == null) {
			currentState = new AtomicBoolean(inProgress);
		} else {
			if (currentState.getAndSet(inProgress) == inProgress) {
				return false;
			}
		}
		Dictionary<String, String> props = new Hashtable<String, String>();
		props.put("inProgress", Boolean.toString(inProgress)); //$NON-NLS-1$
		setProvidedServiceProperties(IMigrationProgressService.class, props);
		/**
		 * Add a lock while the migration is in progress, where the lock exception's type is MigrationInProgressException, so that we get 
		 * the behavior where writes are blocked during migration and we get good information back about the type of block this is. 
		 */
		try {
			// The lock is keyed by the single READ_ONLY_MODE_LOCK_ID, so adding and removing
			// follow the one global flag rather than individual applications.
			if (currentState.get()) {
				getReadOnlyModeService().addLock(READ_ONLY_MODE_LOCK_ID, MigrationInProgressException.class);
			} else {
				getReadOnlyModeService().removeLock(READ_ONLY_MODE_LOCK_ID);
			}
		} catch (TeamRepositoryException e) {
			throw new RuntimeException(e);
		}
		return true;
	}
	
	@Override
	public void startTrackingOnlineMigrationStatus(final String applicationId, final String applicationName) throws TeamRepositoryException {
		startTrackingOnlineMigrationStatusInternal(applicationId, applicationName, null);
	}

	@Override
	public void startTrackingOnlineMigrationStatusInternal(final String applicationId, final String applicationName,
			final Timestamp startTime) throws TeamRepositoryException {
		// Checked before any locking or argument validation, so a running server rename rejects
		// the call even when the id is null.
		if (isGlobalServerRenameInProgress()) {
			final String errorMessage = "A server rename is in progress. Online migration and server rename cannot run at the same time";
			throw new TeamRepositoryException(errorMessage);
		}
		if (applicationId == null) {
			throw new IllegalArgumentException("Application id must not be null");
		}
		// A null start time defaults to the current time.
		final Timestamp startTime2 = startTime != null ? startTime : new Timestamp(System.currentTimeMillis());
		// The in-progress check, creation and save happen under one lock, so two concurrent starts
		// for the same id cannot both pass the check.
		synchronized (this) {
			if (isApplicationMigrationInProgress(applicationId)) {
				final String errorMessage = "The application ''{0}'' is currently migrating its resources. Only one migration is allowed at a time";
				throw new TeamRepositoryException(NLS.bind(errorMessage, applicationId));
			}

			final ApplicationMigrationStatus migrationStatus = createMigrationStatus(applicationId, applicationName, startTime2);
			saveMigrationStatusChange(migrationStatus);
		}
		// Listeners run after the monitor is released and only once the save has succeeded.
		notifyMigrateStateChanged(applicationId, MigrationState.ONLINE_MIGRATION_PENDING_LITERAL);
	}

	private ApplicationMigrationStatus createMigrationStatus(final String applicationId, String applicationName,
			final Timestamp startTime) {
		final ApplicationMigrationStatus migrationStatus = (ApplicationMigrationStatus) ApplicationMigrationStatus.ITEM_TYPE.createItem();
		migrationStatus.setContextId(IContext.PUBLIC);
		migrationStatus.setApplicationId(applicationId);
		// A null or blank name falls back to the id; for example, a name of "  " with id "app1"
		// stores "app1" as the name.
		if (applicationName == null || applicationName.trim().length() == 0) {
			applicationName = applicationId;
		}
		migrationStatus.setApplicationName(applicationName);
		migrationStatus.setMigrationState(MigrationState.ONLINE_MIGRATION_PENDING_LITERAL);
		migrationStatus.setStartTime(startTime);
		return migrationStatus;
	}
	
	@Override
	public boolean isApplicationMigrationInProgress(final String applicationId) throws TeamRepositoryException {
		synchronized (this) {
			// On the first call this loads all in-progress statuses from the database into the
			// cache, so later checks read memory only.
			if (migrationStatusInitialized == null) {
				getInProgressMigrationFromDB();
				migrationStatusInitialized = Boolean.TRUE;
			}

			final ApplicationMigrationStatus migrationStatus = migrationStatusById.get(applicationId);
			// An id with no cached status yields false, as does a cached status in a completed or
			// failed state.
			return isMigrationInProgress(migrationStatus);
		}
	}
	
	@Override
	public boolean isMigrationInProgress() throws TeamRepositoryException {
		synchronized (this) {
			// Same lazy first load as the per-application check, so whichever of the two runs
			// first fills the cache.
			if (migrationStatusInitialized == null) {
				getInProgressMigrationFromDB();
				migrationStatusInitialized = Boolean.TRUE;
			}
			
			final Collection<ApplicationMigrationStatus> migrationStatuses = migrationStatusById.values();
			return isMigrationInProgress(migrationStatuses);
		}
	}
	
	/**
	 * True if at least one status is in one of the in-progress states; an empty or null collection
	 * gives false.
	 */
	private boolean isMigrationInProgress(final Collection<ApplicationMigrationStatus> migrationStatuses) {
		if (migrationStatuses == null || migrationStatuses.size() == 0) {
			return false;
		}
		for (ApplicationMigrationStatus migrationStatus : migrationStatuses) {
			if (isMigrationInProgress(migrationStatus)) {
				return true;
			}
		}
		return false;
	}

	@SuppressWarnings("unchecked")
	private void getInProgressMigrationFromDB() throws TeamRepositoryException {
		// Allows this thread's query to run during a server rename; the previous access setting is
		// restored in the outer finally even if the query fails.
		Boolean oldAccess = QueryDuringServerRenameAccessController.setCurrentThreadAllowedAccess();
		try {
			final BaseApplicationMigrationStatusQueryModel.ApplicationMigrationStatusQueryModel root = BaseApplicationMigrationStatusQueryModel.ApplicationMigrationStatusQueryModel.ROOT;
			// These four state values are ORed into one filter; the same four are used by
			// getMigrationsInProgress.
			final IPredicate onlineMigrationPendingPredicate = root.migrationState()._eq(1);
			final IPredicate onlineMigrationInProgressPredicate = root.migrationState()._eq(2);
			final IPredicate verificationInProgressPredicate = root.migrationState()._eq(4);
			final IPredicate finalizationInProgressPredicate = root.migrationState()._eq(3);

			final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(root);
			query.filter(onlineMigrationPendingPredicate._or(finalizationInProgressPredicate)._or(onlineMigrationInProgressPredicate)._or(verificationInProgressPredicate));
			final IServerQueryService queryService = getQueryService();
			final IItemQueryResult queryResult = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS);
			try {
				// No matching rows leaves the cache unchanged; the finally still closes the
				// result.
				if (!queryResult.hasNext()) {
					return;
				}
				while (queryResult.hasNext()) {
					final IItemHandle itemHandle = queryResult.nextHandle();
					ApplicationMigrationStatus status = fetchMigrationStatus(itemHandle);
					// Each fetched status replaces any cached entry for the same application id.
					cacheMigrationStatus(status);
				}
			} finally {
				queryResult.close();
			}
		} finally {
			QueryDuringServerRenameAccessController.resetCurrentThreadAllowedAccess(oldAccess);
		}
	}
	
	@Override
	public String[] getMigrationsInProgress() throws TeamRepositoryException {
		final BaseApplicationMigrationStatusQueryModel.ApplicationMigrationStatusQueryModel root = BaseApplicationMigrationStatusQueryModel.ApplicationMigrationStatusQueryModel.ROOT;
		final IPredicate onlineMigrationPendingPredicate = root.migrationState()._eq(1);
		final IPredicate onlineMigrationInProgressPredicate = root.migrationState()._eq(2);
		final IPredicate verificationInProgressPredicate = root.migrationState()._eq(4);
		final IPredicate finalizationInProgressPredicate = root.migrationState()._eq(3);

		final IDataQuery query = (IDataQuery) IDataQuery.FACTORY.newInstance(root);
		query.filter(onlineMigrationPendingPredicate._or(finalizationInProgressPredicate)._or(onlineMigrationInProgressPredicate)._or(verificationInProgressPredicate));
		query.select(root.applicationId());
		final IServerQueryService queryService = getQueryService();
		final IDataQueryResult queryResult = queryService.queryData(query, IQueryService.EMPTY_PARAMETERS);
		try {
			List<String> returnValue = new ArrayList<String>();
			while (queryResult.hasNext()) {
				final IDataRow data = queryResult.nextDataRow();
				// Column 0 is the application id, the only column selected.
				returnValue.add(data.getString(0));
			}
			return returnValue.toArray(new String[returnValue.size()]);
		} finally {
			queryResult.close();
		}
	}

	/**
	 * Any state other than the four listed, such as the completed or failed states set by the
	 * report methods, counts as not in progress.
	 */
	private boolean isMigrationInProgress(final ApplicationMigrationStatus migrationStatus) {
		if (migrationStatus == null) {
			return false;
		}
		final MigrationState migrationState = migrationStatus.getMigrationState();
		if (migrationState.equals(MigrationState.ONLINE_MIGRATION_PENDING_LITERAL) ||
				migrationState.equals(MigrationState.ONLINE_MIGRATION_IN_PROGRESS_LITERAL) ||
				migrationState.equals(MigrationState.FINALIZATION_IN_PROGRESS_LITERAL) ||
				migrationState.equals(MigrationState.VERIFICATION_IN_PROGRESS_LITERAL)) {
			return true;
		}
		return false;		
	}
	
	@Override
	public MigrationStatusDTO getMigrationStatus(String applicationId) throws TeamRepositoryException {
		if (applicationId == null) {
			throw new IllegalArgumentException("Application id must not be null");
		}
		ApplicationMigrationStatus status = null;
		boolean isMigrationInProgress = false;
		// The in-progress check and the cache read happen under one lock so the flag and the
		// status belong to the same cache state.
		synchronized (this) {
			isMigrationInProgress = isApplicationMigrationInProgress(applicationId);
			status = migrationStatusById.get(applicationId);
		}

		final MigrationStatusDTO returnValue = ApplicationmigrationFactory.eINSTANCE.createMigrationStatusDTO();
		// When in progress the status is never null, because a null status is reported as not in
		// progress; only the case with no recorded status yields the fixed "MIGRATION_NOT_RUNNING"
		// state.
		if (isMigrationInProgress) {
			updateMigrationState(returnValue, status);
		} else if (status == null) {
			// not running and no status recorded
			returnValue.setState("MIGRATION_NOT_RUNNING"); //$NON-NLS-1$
		} else {
			// not running, but a status is recorded
			updateMigrationState(returnValue, status);
		}
		return returnValue;
	}

	private void updateMigrationState(final MigrationStatusDTO returnValue, final ApplicationMigrationStatus status) {
		final MigrationState migrationState = status.getMigrationState();
		// The DTO carries the state's name, not the enum literal itself.
		returnValue.setState(migrationState.getName());
		returnValue.setApplicationName(status.getApplicationName());
		returnValue.setStartTime(status.getStartTime());
	}

	@Override
	public void reportMigrationCompleted(String applicationId) throws TeamRepositoryException {
		doUpdateMigrationStatus(applicationId, MigrationState.COMPLETED_SUCCESSFULLY_LITERAL, null);
	}

	@Override
	public void reportMigrationFailedWithErrors(String applicationId, String errors) throws TeamRepositoryException {
		doUpdateMigrationStatus(applicationId, MigrationState.FAILED_LITERAL, errors);
	}

	@Override
	public void updateMigrationStatus(String applicationId, MigrationState migrationState) throws TeamRepositoryException {
		doUpdateMigrationStatus(applicationId, migrationState, null);
	}
	
	/**
	 * Only an application whose cached status is in progress can be updated, so after a completed
	 * or failed report any further update throws.
	 */
	private void doUpdateMigrationStatus(String applicationId, MigrationState migrationState, String errors) throws TeamRepositoryException {
		if (applicationId == null) {
			throw new IllegalArgumentException("Application id must not be null");
		}
		synchronized (this) {
			if (!isApplicationMigrationInProgress(applicationId)) {
				throw new TeamRepositoryException("Application migration is not in progress");
			}
			ApplicationMigrationStatus status;
			status = migrationStatusById.get(applicationId);
			// The cached status is not changed in place; a working copy is edited and saved, and
			// the saved item then replaces the cache entry.
			ApplicationMigrationStatus wc = (ApplicationMigrationStatus) status.getWorkingCopy();
			wc.setMigrationState(migrationState);
			// Null errors leave any earlier error text on the status as it was.
			if (errors != null) {
				wc.setErrors(errors);
			}
			saveMigrationStatusChange(wc);
		}
		notifyMigrateStateChanged(applicationId, migrationState);
	}
	
	/**
	 * Persists first, caches the saved item so the cache reflects the new state, then recomputes
	 * the global flag from all cached statuses, which may add or remove the read-only lock.
	 */
	private void saveMigrationStatusChange(final ApplicationMigrationStatus workingCopy0) throws TeamRepositoryException {
		final ApplicationMigrationStatus saved = saveStatus(workingCopy0);
		cacheMigrationStatus(saved);
		updateMigrationStatusServiceProperties(isMigrationInProgress());
	}

	public IServerQueryService getQueryService(){
		return getService(IServerQueryService.class);
	}
	
	/**
	 * Deletes every status item in any state, clears the cache and publishes not-in-progress.
	 */
	public void purgeExistingMigrationStatuses() throws TeamRepositoryException {
		synchronized (this) {
			final BaseApplicationMigrationStatusQueryModel.ApplicationMigrationStatusQueryModel root = BaseApplicationMigrationStatusQueryModel.ApplicationMigrationStatusQueryModel.ROOT;
			final IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(root);

			final IServerQueryService queryService = getQueryService();
			final IItemQueryResult queryResult = queryService.queryItems(query, IQueryService.EMPTY_PARAMETERS);
			Exception busted = null;
			try {
				while (queryResult.hasNext()) {
					try {
						getRepositoryItemCrudService().deleteItem(queryResult.nextHandle());
					} catch (TeamRepositoryException e) {
						e.printStackTrace();
						if (busted == null) {
							busted = e;
						}
					}
				}
			} finally {
				queryResult.close();
			}
			// The cache and flags are reset even when some deletes failed.
			migrationStatusById.clear();
			migrationStatusInitialized = false;
			updateMigrationStatusServiceProperties(false);
			if (busted != null) {
				throw new TeamRepositoryException(busted);
			}
		}		
	}
	
	public ApplicationMigrationStatus fetchMigrationStatus(final IItemHandle itemHandle) throws TeamRepositoryException {
		final IRepositoryItemCrudService repositoryItemCrudService = getRepositoryItemCrudService();
		return (ApplicationMigrationStatus) repositoryItemCrudService.fetchItem(itemHandle, IRepositoryItemCrudService.COMPLETE);
	}

	private void cacheMigrationStatus(final ApplicationMigrationStatus status) {
		synchronized (this) {
			// Keyed by application id, so a newer status replaces the older one for the same
			// application.
			migrationStatusById.put(status.getApplicationId(), status);
		}
	}

	private void notifyMigrateStateChanged(final String applicationId, final MigrationState newMigrationState) {
		// Listeners are looked up per application; a null or empty set means nothing to notify.
		final Set<IMigrationStatusChangeListener> listeners = MigrationStatusChangeListenerRegistry.INSTANCE.getMigrationStatusChangeListeners(applicationId);
		if (listeners == null || listeners.size() == 0) {
			return;
		}
		for (IMigrationStatusChangeListener listener: listeners) {
			try {
				listener.migrationStatusChanged(applicationId, newMigrationState);
			} catch (Exception e) {
				// A listener exception is logged and skipped so remaining listeners still run and
				// the state change is not undone.
				getLog().error("Error from migration status change listener", e);
			}
		}
	}

	private ApplicationMigrationStatus saveStatus(ApplicationMigrationStatus wc) throws TeamRepositoryException {
		final IRepositoryItemCrudService repositoryItemCrudService = getRepositoryItemCrudService();
		// The returned item, not the passed working copy, is what callers cache.
		ApplicationMigrationStatus saved = repositoryItemCrudService.saveItem(wc);
		return saved;
	}
	
	private boolean isGlobalServerRenameInProgress() throws TeamRepositoryException {
		IGlobalServerRenameProgressService progressService = getGlobalServerRenameProgressService();
		return progressService.isApplicationRenameInProgress();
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
}
