/*
 * Decides whether the repository database is usable and publishes the answer as the
 * "databaseExists" property on IDatabaseStateService. The database counts as existing when the
 * package map exists and no schema update property is set. A full refresh also requires that the
 * schema is not partially created, and it then validates the repo lock id against the schema when
 * the repo lock service asks for it. Lock failures become RuntimeExceptions. The last value is
 * cached in an AtomicBoolean, and properties are republished only on the first call or when the
 * value changes.
 */
package com.ibm.team.repository.service.internal.rdb;

import com.ibm.team.repository.common.InternalRepositoryException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.db.provider.IDbProvider;
import com.ibm.team.repository.service.internal.db.util.RepoLockIdUtil;
import com.ibm.team.repository.service.internal.property.RepositoryServiceProperties;
import com.ibm.team.repository.service.internal.schemagen.IPersistentMappingService;
import com.ibm.team.repository.service.internal.schemagen.PersistentMappingService;

import java.sql.Connection;
import java.util.Dictionary;
import java.util.Hashtable;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Publish database existence as a registered service, and watch for changes in
 * database existence. Validates the repo lock id
 */
public class DatabaseStateService extends AbstractService implements
		IDatabaseStateService, IInternalDatabaseStateService {
	
	/**
	 * Key of the single service property published by setDatabaseExistsProperties.
	 */
	private static final String DATABASE_EXISTS = "databaseExists"; //$NON-NLS-1$

	/**
	 * Null until the first publish, then holds the last value published.
	 */
	private AtomicBoolean currentState;

	/**
	 * Runs the full refresh when the component activates. A lock validation failure therefore
	 * surfaces here as a RuntimeException.
	 */
	protected void activate() {
		refreshStateInternal();
	}

	protected void deactivate() {
		// Nothing to do
	}
	
	public void refreshState() throws TeamRepositoryException {
		refreshStateInternal();
	}

	/**
	 * A lighter refresh that skips both the partial-creation check and the lock id validation.
	 */
	public void refreshDatabaseExistsProperties() {
		setDatabaseExistsProperties(doesDatabaseExist());
	}
	
	/**
	 * Any TeamRepositoryException from the check is treated as "does not exist" rather than
	 * propagated.
	 */
	private boolean doesDatabaseExist() {
		try {
			return databaseExists();
		} catch (TeamRepositoryException e1) {
			return false;
		}
	}

	/**
	 * Returns true only if the published property changed, per setDatabaseExistsProperties.
	 */
	private boolean refreshStateInternal() {
		if (!doesDatabaseExist()) {
			return setDatabaseExistsProperties(false);
		}
		// Starts as true so that a failed check is logged and then treated as partially created,
		// publishing false.
		boolean partiallyCreated = true;
		try {
			partiallyCreated = getPersistentMappingService()
					.isDatabasePartiallyCreated();
		} catch (TeamRepositoryException e1) {
			getLog().error(e1);
		}
		if (partiallyCreated) {
			return setDatabaseExistsProperties(false);
		}
		try {
			// Reached only when the database exists and is fully created. The lock check can end
			// the refresh by throwing instead of publishing.
			String id = getRepoLockId();
			checkServerLockToSchemaLock(id);
		} catch (InternalRepositoryException e1) {
			getLog().error(e1);
			throw new RuntimeException(e1);
		} catch (TeamRepositoryException e2) {
			// Always throws, so a lock mismatch never publishes true.
			reportLockValidationError(e2);
		}
		// Reached only when the lock check passed or was skipped because checking is turned off.
		return setDatabaseExistsProperties(true);
	}
	
	private void reportLockValidationError(TeamRepositoryException e2) {
		String msg = Messages.getServerString("DatabaseStateService.serverSchemaLockMustBeReset"); //$NON-NLS-1$
		getLog().error(msg);
		throw new RuntimeException(msg, e2);
	}

	public void setDatabaseState(boolean databaseExists) throws TeamRepositoryException{
		setDatabaseExistsProperties(databaseExists);
	}
	
	private synchronized boolean setDatabaseExistsProperties(
			boolean exists) {
		// The first call always publishes, whatever the value.
		if (currentState == null) {
			currentState = new AtomicBoolean(exists);
		} else {
			// getAndSet returns the previous value. For example, with true cached, setting true
			// returns false and publishes nothing, while setting false publishes "false" and
			// returns true.
			if (currentState.getAndSet(exists) == exists) {
				return false;
			}
		}
		// Holds a single entry; the capacity of 5 only sizes the table.
		Dictionary<String, String> properties = new Hashtable<String, String>(5);
		properties.put(DATABASE_EXISTS, Boolean.toString(exists));
		setProvidedServiceProperties(IDatabaseStateService.class, properties);
		return true;
	}

	/**
	 * Validate that the server repository lock id is the same as the repository lock id transaction table.
	 * @throws InternalRepositoryException
	 * @throws TeamRepositoryException
	 */
	private void checkServerLockToSchemaLock(String aLockId) throws TeamRepositoryException, InternalRepositoryException  {
		if(shouldCheckRepoLockIds()) {
			RepoLockIdUtil lockUtil = new RepoLockIdUtil(getPersistentMappingService());
			// Passed as true to checkServerToSchemaLockAndReturn on every check.
			boolean createId = true;
			lockUtil.checkServerToSchemaLockAndReturn(aLockId, getConnectionPoolService(), createId);
		}
	}
	
	private String getRepoLockId() throws InternalRepositoryException {
		String lockId = getRepoLockService().getRepoLockId();
		return lockId;
	}

	private boolean shouldCheckRepoLockIds()throws InternalRepositoryException {
		boolean shouldCheckLocks = getRepoLockService().shouldCheckRepoLockIds();
		return shouldCheckLocks;
	}
	
	public boolean databaseExists() throws TeamRepositoryException {
        // The package map is the marker for existence. The in-progress check below can still
        // report false while it exists.
        if (packageMapExists()) {
            if (isAddTablesInProgress()) {
                // Updating Schemas, any tables not yet created so pretend they don't exist
                return false;
            }
            return true;
        }
        return false;
	}
	
	public boolean packageMapExists() throws TeamRepositoryException {
		return getPersistentMappingService().doesPackageMapExist();
	}
	
	/**
	 * Static variant that checks only the package map through the given provider and connection,
	 * ignoring the schema update property.
	 */
	public static boolean databaseExists(final IDbProvider dbProvider, final Connection connection) throws InternalRepositoryException {
		boolean doesPackageMapExist = PersistentMappingService.doesPackageMapExist(dbProvider, connection);
		return doesPackageMapExist;
	}

    /**
     * Are the database schemas currently being updated?
     *
     * @return true if the schema update property is set
     */
    private boolean isAddTablesInProgress() {
        // Defaults to false, so the database counts as existing unless this property is explicitly
        // set true.
        final boolean addingTables = RepositoryServiceProperties.INSTANCE.getBooleanProperty("com.ibm.team.repository.service.internal.updatingRepositorySchemas", false); //$NON-NLS-1$
        return addingTables;
    }

    @Override
    public boolean isMigrationInProgress() {
        // Defaults to false when the property is absent.
        final boolean migrating = RepositoryServiceProperties.INSTANCE
                .getBooleanProperty(
                        "com.ibm.team.repository.service.internal.migratingRepository", //$NON-NLS-1$
                        false);
        return migrating;
    }
    
    private IRepoLockService getRepoLockService() {
        return getService(IRepoLockService.class);
    }
    
    private IPersistentMappingService getPersistentMappingService() {
        return getService(IPersistentMappingService.class);
    }
    
    private IConnectionPoolService getConnectionPoolService() {
        return getService(IConnectionPoolService.class);
    }
}
