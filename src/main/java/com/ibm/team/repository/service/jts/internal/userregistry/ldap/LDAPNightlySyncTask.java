package com.ibm.team.repository.service.jts.internal.userregistry.ldap;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.migration.AwareOfApplicationMigrationMode;
import com.ibm.team.repository.service.IInterruptibleAsynchronousTask;
import com.ibm.team.repository.service.async.AbstractAutoScheduledTask;

import java.util.Calendar;

/**
 * A task to periodically check with the LDAP server and synchronize the user records that were previously imported into
 * Jazz.
 */
@AwareOfApplicationMigrationMode
public class LDAPNightlySyncTask extends AbstractAutoScheduledTask implements IInterruptibleAsynchronousTask {
    // NL-enabled strings
    private static final String NLS_errorAbortingUserSynchronization = "LDAPNightlySyncTask.errorAbortingUserSynchronization"; //$NON-NLS-1$
    private static final String NLS_errorRunningLDAPNightlySyncTask = "LDAPNightlySyncTask.errorRunningLDAPNightlySyncTask"; //$NON-NLS-1$

    // Advanced property names
    private static final String TSP_enablenightlysync = "ldap.enablenightlysync"; //$NON-NLS-1$

    // log
    private JazzLog log = JazzLog.getLog(LDAPNightlySyncTask.class);

    private long fixedDelay = -1; // recalculate if -1

    private static Object FIXED_DELAY_LOCK = new Object(); // lock to protect fixedDelay during calculation

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.AbstractService#activate()
     */
    @Override
    protected void activate() {
        super.activate();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.async.AbstractAutoScheduledTask#getTaskId()
     */
    public String getTaskId() {
        return "LDAPNightlySyncTask"; //$NON-NLS-1$
    }

    /**
     * Determines the value for the fixed delay. If using the default of 24 hours, the value returned is the delay in
     * seconds from the current time to 00:59:59.999 of the next day. However, if delay is less than 300 seconds
     * (5 minutes), delay is set to 300 seconds. This value is then to be returned for all subsequent calls to this
     * method until the task runs again.
     * 
     * @see com.ibm.team.repository.service.async.AbstractAutoScheduledTask#getFixedDelay()
     * 
     * @return the fixed delay in seconds.
     */
    @Override
    public long getFixedDelay() {
        synchronized (FIXED_DELAY_LOCK) {
            // if we've already calculated fixedDelay, return the existing value
            if (this.fixedDelay != -1) {
                return this.fixedDelay;
            }

            // get default delay
            long delay = this.getDefaultFixedDelay();

            // if delay == 24 hours, adjust for next run occurring shortly before 1 AM
            if (delay == 86400) {
                // get current time in ms
                long now = System.currentTimeMillis();

                // hour 24 rolls over to the next day, giving 00:59:59.999 tomorrow
                Calendar oneAM = Calendar.getInstance();
                oneAM.setTimeInMillis(now);
                oneAM.set(Calendar.HOUR_OF_DAY, 24);
                oneAM.set(Calendar.MINUTE, 59);
                oneAM.set(Calendar.SECOND, 59);
                oneAM.set(Calendar.MILLISECOND, 999);

                // calculate delay from now to oneAM in seconds
                delay = (oneAM.getTimeInMillis() - now) / 1000L;

                // if delay is less than 300 seconds, use 300 seconds
                if (delay < 300) {
                    delay = 300;
                }

                // set calculated value for fixed delay
                this.fixedDelay = delay;
            }

            return delay;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.IInterruptibleAsynchronousTask#shouldKillAfter()
     */
    public int shouldKillAfter() {
        return 2 * 1000 * 10;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.IInterruptibleAsynchronousTask#stopExecuting()
     */
    public void stopExecuting() {
        try {
            this.getLdapNightlySyncService().abortUserSynchronization();
        } catch (TeamRepositoryException e) {
            this.log.errorMsg(NLS_errorAbortingUserSynchronization, e, new Object[0]);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.team.repository.service.async.AbstractAutoScheduledTask#runTask()
     */
    protected final void runTask() throws TeamRepositoryException {
        synchronized (FIXED_DELAY_LOCK) {
            // recalculate fixed delay sometime
            this.fixedDelay = -1;
        }

        try {
            // only run if using the LDAP User Registry
            if (!this.isUsingLDAPUserRegistry()) {
                return;
            }

            // check if task is enabled
            if (!this.isEnabled()) {
                return;
            }

            // run task
            this.getLdapNightlySyncService().synchronizeUsers();
        } catch (Exception e) {
            // log error
            this.log.errorMsg(NLS_errorRunningLDAPNightlySyncTask, this.log.isDebugEnabled() ? e : null,
                    new Object[] { e.getMessage() });
        }
    }

    /*
     * Invokes [super].getFixedDelay()
     */
    private long getDefaultFixedDelay() {
        // invoke default superclass method
        return super.getFixedDelay();
    }

    /*
     * Returns true if the "ldap" user registry is being used.
     */
    private boolean isUsingLDAPUserRegistry() {
        return this.getUserRegistryService().getExternalRegistryType().equalsIgnoreCase("ldap"); //$NON-NLS-1$
    }

    /*
     * Returns true if the Nightly Sync Task is enabled.
     */
    private boolean isEnabled() {
        return this.getBooleanConfigProperty(TSP_enablenightlysync).booleanValue();
    }

    /*
     * Retrieves the User Registry Service.
     */
    private IExternalUserRegistryService getUserRegistryService() {
        return (IExternalUserRegistryService) this.getService(IExternalUserRegistryService.class);
    }

    /*
     * Returns the LDAP Nightly Sync Service.
     */
    private ILDAPNightlySyncService getLdapNightlySyncService() {
        return (ILDAPNightlySyncService) this.getService(ILDAPNightlySyncService.class);
    }
}
