/*
 * A scheduled task that asks the nightly sync service to synchronize users. It does so only when
 * the external registry type is "ldaplocalgroups" and a boolean config property enables it. With a
 * daily default delay, the next run is moved to just before 01:00, and that delay is cached in
 * fixedDelay until runTask clears it. Stopping the task aborts a running synchronization.
 */
package com.ibm.team.repository.userregistry.provider.ldaplocalgroup.syncusers;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IInterruptibleAsynchronousTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.userregistry.provider.ldaplocalgroup.nls.Messages;

import java.util.Calendar;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

@AwareOfApplicationMigrationMode
public class LDAPLocalGroupNightlySyncTask extends AbstractAutoScheduledTask implements IInterruptibleAsynchronousTask {

	private static final String TASK_ID = "LDAPLocalGroupNightlySyncTask"; //$NON-NLS-1$
	private static final String LDAP_LOCAL_GROUPS_PROVIDER = "ldaplocalgroups"; //$NON-NLS-1$
	private static final String ENABLED_PROPERTY = "ldapLocalGroup.enablenightlysync"; //$NON-NLS-1$
	private IExternalUserRegistryService userRegistryService;
	private ILDAPLocalGroupNightlySyncService ldapNightlySyncService;
	/**
	 * -1 means no cached delay; it is read and written only under FIXED_DELAY_LOCK.
	 */
	private long fixedDelay = -1;
	private static Object FIXED_DELAY_LOCK = new Object(); 
	private static final int TWENTY_SECONDS = 20 * 1000;
	private static final Log LOGGER = LogFactory
			.getLog(LDAPLocalGroupNightlySyncTask.class);

	protected long getDefaultFixedDelay() {
		return super.getFixedDelay();
	}

	@Override
	protected void activate() {
		super.activate();
		// Both services are fetched here, so stopExecuting and runTask need activation to have run
		// first.
		ldapNightlySyncService = (ILDAPLocalGroupNightlySyncService) this.getService(ILDAPLocalGroupNightlySyncService.class);
		userRegistryService= (IExternalUserRegistryService) getService(IExternalUserRegistryService.class);
	}

	public String getTaskId() {
		return TASK_ID;
	}

	@Override
	public long getFixedDelay() {
		synchronized (FIXED_DELAY_LOCK ) {
			if (fixedDelay != -1) {
				return fixedDelay;
			}
			long delay = getDefaultFixedDelay();
			
			// 86400 seconds is one day; any other default is returned unchanged and not cached.
			if (delay == 86400) {
				// With a daily schedule, run at the end of the next 00:59 minute.
				long now = System.currentTimeMillis();
				Calendar OneAM = Calendar.getInstance();
				OneAM.setTimeInMillis(now);
				OneAM.set(Calendar.HOUR_OF_DAY, 24);
				OneAM.set(Calendar.MINUTE, 59);
				OneAM.set(Calendar.SECOND, 59);
				OneAM.set(Calendar.MILLISECOND, 999);
				
				// now compute the time in seconds until then
				delay = (OneAM.getTimeInMillis() - now) / 1000;
				if (delay < 5 * 60) { // wait at least 5 minutes
					delay = 5 * 60;
				}
				// Caching keeps repeated calls before the next run from drifting to a new target.
				fixedDelay = delay;
			}
			return delay;
		}
	}

	public int shouldKillAfter() {
		return TWENTY_SECONDS;
	}

	public void stopExecuting() {
		try {
			ldapNightlySyncService.abortUserSynchronization();
		} catch (TeamRepositoryException e) {
			LOGGER.error(
					Messages.getServerString("LDAPLocalGroupNightlySyncTask.ErrorAbortingUserSynchronization") , e); //$NON-NLS-1$
		}
	}

	protected final void runTask() throws TeamRepositoryException {
		synchronized (FIXED_DELAY_LOCK ) {
			// Clearing the cache makes the next getFixedDelay recompute the delay from the time of
			// this run.
			fixedDelay = -1;
		}
		try {
			if (!isUsingLocalGroupsLDAPUserRegistry()) {
				return;
			}
			if (!isEnabled()) {
				return;
			}
			ldapNightlySyncService.synchronizeUsers();
		} catch (Exception e) {
			LOGGER.error(Messages.getServerString("_NoId.LDAPNightlySyncTask.ErrorRunningLDAPNightlySyncTask") , e); //$NON-NLS-1$
		}

	}

	private boolean isUsingLocalGroupsLDAPUserRegistry() {
		if (userRegistryService == null) {
			return false;
		}
		String userRegistryType = userRegistryService.getExternalRegistryType();
		// The registry type is compared case-insensitively.
		return userRegistryType.equalsIgnoreCase(LDAP_LOCAL_GROUPS_PROVIDER);
	}

	private boolean isEnabled() {
		Boolean value = getBooleanConfigProperty(ENABLED_PROPERTY);
		// An absent property counts as disabled.
		return value != null ? value : false;
	}
}
