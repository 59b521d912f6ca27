/*
 * Runs a recurring task that prunes expired leases through a license introspect service chosen by
 * each subclass, and sets its own delay from when the next lease will expire. activate creates a
 * distributed map, runTask stores the next expiration time in it after each prune, and
 * getFixedDelay reads it back to decide the wait before the next run. activate has to run before
 * getFixedDelay or runTask, since both use the map without a null check.
 */
package com.ibm.team.repository.service.internal.license;

import com.ibm.team.jfs.app.distributed.LongValueSerializer;
import com.ibm.team.repository.common.ServerRenameInProgressException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IDistributedOperationService;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;
import com.ibm.team.repository.service.internal.license.nls.Messages;

import java.util.Date;

public abstract class AbstractLeaseExpirationTask extends AbstractAutoScheduledTask {

    /**
     * In the case that the cached next expiration has already passed, we'll reschedule the
     * task for this much time into the future (in seconds)
     */
    private static final int DEFAULT_FIXED_DELAY = 5 * 60;
    /**
     * Single map key; its value is the next lease expiration as epoch milliseconds.
     */
    private static final String KEY_NEXT_EXPIRATION = "nextExpiration";

    private IDistributedOperationService.IDistributedMap<String, Long> nextExpirationCache;

    public abstract String getTaskId();

    protected void activate() {
        super.activate();
        IDistributedOperationService distributedService = (IDistributedOperationService) getService(IDistributedOperationService.class);
        try {
            // The map name is built from the runtime class name, so each concrete subclass gets
            // its own map; a checked failure is rethrown unchecked so activation fails instead of
            // leaving the map null.
            nextExpirationCache = distributedService.getStringKeyedMap(getClass().getName() + ".nextExpirationCache",
                    new LongValueSerializer());
        } catch (TeamRepositoryException e) {
            throw new RuntimeException(e);
        }
    }

    protected void deactivate() {
        // The null check covers an activation that failed before the map was assigned.
        if (nextExpirationCache != null) {
            nextExpirationCache.destroy();
        }
        super.deactivate();
    }

    /**
     * Returns seconds. For example, an expiration 90,000 ms in the future gives 90; one already
     * passed gives 300 (DEFAULT_FIXED_DELAY); no stored value or a failed read falls back to the
     * lease time divided by 1000.
     */
    public long getFixedDelay() {
        try {
            Long nextExpiration = nextExpirationCache.get(KEY_NEXT_EXPIRATION);
            if (nextExpiration != null) {
                long computedNextMS = nextExpiration - System.currentTimeMillis();
                return (computedNextMS > 0) ? computedNextMS / 1000 : DEFAULT_FIXED_DELAY;
            }
        } catch (TeamRepositoryException e) {
            // fall back to the lease time below
        }

        return getIntrospectService().getLeaseTimeInMs() / 1000;
    }

    protected void runTask() throws TeamRepositoryException {
        try {
            PruneResult result = getIntrospectService().pruneExpiredLeases();
            Date d = result.getNextExpirationDate();
            // With no stored value the time is inserted with putIfAbsent; otherwise replace is
            // conditioned on the value just read.
            Long oldValue = nextExpirationCache.get(KEY_NEXT_EXPIRATION);
            if (oldValue == null)
                nextExpirationCache.putIfAbsent(KEY_NEXT_EXPIRATION, d.getTime());
            else
                nextExpirationCache.replace(KEY_NEXT_EXPIRATION, oldValue, d.getTime());
        } catch (TeamRepositoryException e) {
            this.getLog().warn(Messages.getServerString("FloatingLicenseExpirationTask_ErrorCleaningUpFloatingLicenses"), e);
            throw e;
        } catch (RuntimeException e) {
            this.getLog().warn(Messages.getServerString("FloatingLicenseExpirationTask_ErrorCleaningUpFloatingLicenses"), e);
            throw e;
        }
    }

    @Override
    protected boolean shouldRescheduleOnThrowable(Throwable t) {
        // A server rename in progress stops rescheduling, any other Exception keeps the task
        // scheduled, and Errors or other Throwables stop it.
        if (t instanceof ServerRenameInProgressException) {
            return false;
        } else if (t instanceof Exception) {
            return true;
        } else {
            return false;
        }
    }

    protected abstract Class<? extends ILicenseIntrospectService> getIntrospectServiceClass();

    private ILicenseIntrospectService getIntrospectService() {
        // Looked up on each call from the class the subclass names, so every run uses that
        // subclass's service.
        return (ILicenseIntrospectService) getService(getIntrospectServiceClass());
    }
}
