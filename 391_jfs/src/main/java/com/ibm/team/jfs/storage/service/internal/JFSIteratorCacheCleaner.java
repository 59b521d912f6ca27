/*
 * On every migration status change, purges the storage service's query-result cache once no
 * migration is in progress. Any Throwable is logged and swallowed, so the listener never throws.
 */
package com.ibm.team.jfs.storage.service.internal;

import com.ibm.team.jfs.cache.service.ICacheService;
import com.ibm.team.jfs.storage.service.internal.nls.Messages;
import com.ibm.team.repository.migration.AbstractMigrationStatusChangeListener;
import com.ibm.team.repository.migration.IMigrationProgressService;
import com.ibm.team.repository.migration.internal.applicationmigration.MigrationState;

/**
 * Listen for migration Lifecycle changes
 */
public class JFSIteratorCacheCleaner extends AbstractMigrationStatusChangeListener {

	public void migrationStatusChanged(String applicationId, MigrationState migrationState) {
		try {
			IMigrationProgressService migrationProgressService = (IMigrationProgressService) getService(IMigrationProgressService.class);
			// The application id and the new state are ignored; only the progress service's
			// current flag decides.
			if(! migrationProgressService.isMigrationInProgress()){
				// discard the cached iteration results once no migration is running
				ICacheService cacheService = (ICacheService) getService(ICacheService.class);
				cacheService.purgeItems(StorageService.QUERY_CACHE_KEY);
			}
		} catch (Throwable t) {
			getLog().error(
					Messages.getServerString("JFSIteratorCacheCleaner.ErrorDiscardingCache"), t);//$NON-NLS-1$
		}
	}

}
