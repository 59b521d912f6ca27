package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.metrics.IMetrics;
import com.ibm.team.integration.lqe.lib.metrics.Metric;
import com.ibm.team.integration.lqe.lib.usergroup.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.ILock;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;
import com.ibm.team.integration.lqe.lib.utils.task.TaskController;

import java.io.IOException;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * Synchronizes LDAP groups with User Group Store. Each time it runs, it checks
 * each LDAP group saved to the group store for changes in its membership. If
 * there are changes, then it updates the group store. If no changes, there's
 * nothing to do.
 * <p>
 * Once created, the synchronizer starts running as a background service on
 * the timing of {@link FixedIntervalService}. When it runs, it updates
 * {@link SynchStats}, which you can access through {@link #getSynchStats()}.
 */
public class UserGroupSynchronizer extends FixedIntervalService implements Runnable {
    /**
     * Provides a count of events that happened within a specified interval of
     * time. After you create the counter, you increment it with
     * {@link #increment()} every time an "event" happens. Then when you want to
     * know how many occurred in a particular interval, call
     * {@link #getCount()}.
     * <p>
     * <i>This class is thread-safe.</i>
     */
    public static class RecentEventCounter {
        /**
         * The timestamps of previous events.
         */
        private final Deque<Long> events = new LinkedList<Long>();

        /**
         * The maximum age of an event to be included in the count, in
         * milliseconds.
         */
        private final long maxAgeMsecs;

        /**
         * The maximum number of events to keep track of.
         */
        private final int maxEvents;

        /**
         * Create a new counter.
         * 
         * @param maxAge
         *     includes any events less than this old
         * @param ageUnits
         *     format for the age
         * @param maxEvents
         *     the maximum number of events to keep track of
         */
        public RecentEventCounter(final long maxAge, final TimeUnit ageUnits, final int maxEvents) {
            // Held in milliseconds so it can be compared directly with System.currentTimeMillis()
            // stamps; for example 24 hours becomes 86,400,000. TimeUnit.convert saturates at
            // Long.MAX_VALUE instead of wrapping on overflow.
            this.maxAgeMsecs = TimeUnit.MILLISECONDS.convert(maxAge, ageUnits);
            this.maxEvents = maxEvents;
        }

        /**
         * Gets the count of events within my recency parameters.
         * 
         * @return the count, in number of events
         */
        public synchronized long getCount() {
            // Trimming before counting means the result covers only events still inside the window
            // at the time of this call, even if nothing was added since.
            trim();
            return events.size();
        }

        /**
         * Increments the count of events. Call this method whenever an event
         * happens, whatever that means to you.
         */
        public synchronized void increment() {
            // The size cap is applied before the new stamp is added, so between calls the deque
            // can hold up to maxEvents + 1 entries.
            trim();
            // Newest stamps go to the front, so the oldest always sits at the back; trim() relies
            // on this order.
            events.addFirst(now());
        }

        /**
         * Take out old events.
         */
        private void trim() {
            // first, if the list is too long, get rid of the extra events
            while (events.size() > maxEvents) {
                // Removes the oldest entries first, since they are at the back.
                events.removeLast();
            }
            // now remove any events that are too old
            final long now = now();
            // Entries run newest to oldest, so once the back entry is fresh every other one is too
            // and the loop can stop. An empty deque is left as is.
            while (events.size() > 0) {
                if (isStale(events.peekLast(), now)) {
                    events.removeLast();
                }
                else {
                    break;
                }
            }
        }

        /**
         * An event exactly maxAgeMsecs old still counts; only strictly older ones are stale. With
         * a 24-hour window, a stamp 86,400,001 ms old is dropped.
         */
        private boolean isStale(final long then, final long now) {
            if (now - then > maxAgeMsecs) {
                return true;
            }
            else {
                return false;
            }
        }
    }

    /**
     * Synchronization statistics. User application code should expect this to
     * be read-only.
     */
    public static class SynchStats {
        /**
         * Use 24 hours as the period to associate with recent stats.
         */
        private final static long MAX_AGE = 24L;

        /**
         * interval between runs, in minutes.
         */
        private AtomicInteger synchIntervalMinutes = new AtomicInteger();

        /**
         * time of latest run.
         */
        private AtomicLong lastRunTime = new AtomicLong();

        /**
         * The total running time of the synchronization process - the total
         * time it takes to read groups, read users, and write to kvstore when
         * users change.
         */
        private AtomicLong elapsedTimeMillis = new AtomicLong();

        /**
         * total number of LDAP connections that have been configured
         */
        private AtomicLong connectionCount = new AtomicLong();

        /**
         * number of LDAP groups found in latest scan
         */
        private AtomicLong groupCount = new AtomicLong();

        /**
         * number of LDAP members found in latest scan
         */
        private AtomicLong memberCount = new AtomicLong();

        /**
         * how many times synchronized groups, for all time
         */
        private AtomicLong runCount = new AtomicLong();

        /**
         * how many times this node did NOT synchronize groups (idle) for all
         * time.
         */
        private AtomicLong idleCount = new AtomicLong();

        /**
         * How many errors happened recently. Recent means the last 24 hours for
         * now.
         */
        private RecentEventCounter recentErrors = new RecentEventCounter(MAX_AGE, TimeUnit.HOURS, 9999);

        /**
         * How many groups were re-written recently. Recent means the last 24
         * hours for now.
         */
        private RecentEventCounter recentGroupSynchs = new RecentEventCounter(MAX_AGE, TimeUnit.HOURS, 9999);

        public int getSynchIntervalMinutes() {
            return synchIntervalMinutes.get();
        }

        public long getLastRunTime() {
            return lastRunTime.get();
        }

        public long getElapsedTimeMillis() {
            return elapsedTimeMillis.get();
        }

        public long getRunCount() {
            return runCount.get();
        }

        public long getRecentErrorCount() {
            return recentErrors.getCount();
        }

        public long getIdleCount() {
            return idleCount.get();
        }

        public long getConnectionCount() {
            return connectionCount.get();
        }

        public long getGroupCount() {
            return groupCount.get();
        }

        public long getMemberCount() {
            return memberCount.get();
        }

        public long getRecentGroupSynchCount() {
            return recentGroupSynchs.getCount();
        }

        /**
         * synchCount and errorCount are counts over the last MAX_AGE hours, reported alongside as
         * howLongHours. runCount and idleCount are not included.
         */
        public JSONObject toJson() throws JSONException {
            final JSONObject json = new JSONObject();
            json.put("lastRunTime", getLastRunTime()); //$NON-NLS-1$
            json.put("elapsedTimeMillis", getElapsedTimeMillis()); //$NON-NLS-1$
            json.put("synchIntervalMinutes", getSynchIntervalMinutes()); //$NON-NLS-1$
            json.put("connectionCount", getConnectionCount()); //$NON-NLS-1$
            json.put("groupCount", getGroupCount()); //$NON-NLS-1$
            json.put("memberCount", getMemberCount()); //$NON-NLS-1$
            json.put("synchCount", getRecentGroupSynchCount()); //$NON-NLS-1$
            json.put("errorCount", getRecentErrorCount()); //$NON-NLS-1$
            json.put("howLongHours", MAX_AGE); //$NON-NLS-1$
            return json;
        }
    }

    private static final Log logger = LogFactory.getLog(UserGroupSynchronizer.class);

    private final IUserGroupStore groupStore;
    private final ILDAPConnectionStore connStore;
    private final SynchStats synchStats;
    private final ILock nodeLock;
    private final IMetrics metrics;

    /**
     * Tracks the current task controller, used to check whether the run
     * should abort.
     */
    private TaskController taskController = null;

    public UserGroupSynchronizer(
            IUserGroupStore groupStore,
            ILDAPConnectionStore connStore,
            ILock nodeLock,
            int synchInterval,
            TimeUnit intervalUnit,
            IMetrics metrics) {
        super(
                UserGroupSynchronizer.class.getSimpleName(),
                synchInterval,
                intervalUnit);

        this.groupStore = groupStore;
        this.connStore = connStore;
        this.nodeLock = nodeLock;
        this.synchStats = new SynchStats();
        this.metrics = metrics;

        logger.info(Messages.MsgKey.LDAP_GROUP_SYNCHRONIZER_STARTED.format());
        // Called only after every field is assigned, because a run may begin once the service
        // starts and it reads these fields.
        start();
    }

    /**
     * Runs the whole synchronization process once, if this node holds the
     * lock; otherwise only an idle run is counted. The run stops early if the
     * task controller signals an abort.
     * <p>
     * Storage errors are logged and reflected in the {@link SynchStats};
     * nothing is thrown.
     */
    @Override
    public synchronized void run() {
        // Only the node holding nodeLock synchronizes. Other nodes count an idle run and leave
        // lastRunTime, elapsedTimeMillis and runCount untouched.
        if (!thisNodeIsActive()) {
            synchStats.idleCount.incrementAndGet();
            return;
        }
        final long start = now();
        // Reset before the try so a run that fails partway reports only what it got through, not
        // the previous run's totals.
        synchStats.groupCount.set(0);
        synchStats.memberCount.set(0);
        try {
            synchStats.lastRunTime.set(start);
            synchStats.synchIntervalMinutes.set((int) getRepeatInterval(TimeUnit.MINUTES));

            logger.debug("fetching LDAP user groups from kvstore"); //$NON-NLS-1$
            Set<IUserGroup> allGroups = groupStore.getAllGroups().resources();
            synchStats.connectionCount.set(connStore.getAllConnections().resources().size());

            for (IUserGroup group : allGroups) {
                // Non-LDAP groups are skipped and are not counted in groupCount.
                if (group instanceof ILDAPUserGroup) {
                    // Checking before each group lets an abort stop between groups; groups already
                    // written stay written.
                    taskController.checkpoint();
                    synchronizeMembers((ILDAPUserGroup) group);
                    synchStats.groupCount.incrementAndGet();
                }
            }
        }
        catch (UserGroupException.UserGroupStorageException ex) {
            synchStats.recentErrors.increment();
            logger.warn(Messages.MsgKey.ERROR_SYNCHRONIZING_LDAP_GROUPS.format(ex.getLocalizedMessage()));
        }
        catch (TaskAbortedException e) {
            // An abort is not counted as an error; elapsed time and runCount are still recorded
            // below.
            logger.debug("LDAP synchronization aborted"); //$NON-NLS-1$
        }
        catch (InterruptedException e) {
            logger.debug("LDAP synchronization aborted"); //$NON-NLS-1$
        }
        // Reached after success, a storage error or an abort, but not after an unchecked
        // exception.
        synchStats.elapsedTimeMillis.set(now() - start);
        synchStats.runCount.incrementAndGet();
        try {
            // A metrics failure is only logged at debug level and does not change the run's
            // outcome.
            metrics.push(new Metric("ldapGroupSynch", synchStats.toJson().toString())); //$NON-NLS-1$
        }
        catch (JSONException e) {
            logger.debug("Problem saving LDAP synchronization metrics"); //$NON-NLS-1$
        }
    }

    /**
     * Membership is compared by DN. Stored users that LDAP still lists keep their stored object;
     * only DNs new to the group are fetched. The group is written only when something changed,
     * passing the version read before the comparison.
     */
    void synchronizeMembers(ILDAPUserGroup group) throws TaskAbortedException, InterruptedException {
        try {
            logger.debug("fetching group's members from LDAP: " + group.getDN()); //$NON-NLS-1$
            final ILDAPConnection conn = connStore.getConnectionById(group.getConnectionId());
            Set<String> newUserDNs = conn.getGroupMembers(group.getDN());

            boolean membersHaveChanged = false;
            // Summed across groups, so a user in two groups counts twice.
            synchStats.memberCount.addAndGet(newUserDNs.size());

            final RestSet<IUser> current = groupStore.getUsersInGroup(group.getResourceId());
            Set<IUser> currentUsers = current.resources();
            final long currentVersion = current.getVersionInfo().getVersion();

            Map<String, IUser> currentUserMap = new HashMap<String, IUser>();
            for (IUser user : currentUsers) {
                if (user instanceof ILDAPUser) {
                    String userDN = ((ILDAPUser) user).getDN();
                    currentUserMap.put(userDN, user);
                }
                else {
                    // intentionally doing a brute-force update if existing entry is wrong type
                    membersHaveChanged = true;
                }
            }

            Set<IUser> newUsers = new HashSet<IUser>();
            for (String userDN : newUserDNs) {
                if (currentUserMap.containsKey(userDN)) {
                    // Removing matched entries leaves in the map only stored users whose DN LDAP
                    // no longer lists; the check below treats them as removals.
                    newUsers.add(currentUserMap.remove(userDN)); // this one hasn't changed
                }
                else {
                    try {
                        // Only the LDAP fetch is preceded by a checkpoint; unchanged members need
                        // no fetch.
                        taskController.checkpoint();
                        logger.debug("fetching group member from LDAP: " + userDN); //$NON-NLS-1$
                        newUsers.add(conn.getUserByDN(userDN));
                        membersHaveChanged = true;
                    }
                    catch (UserGroupException e) {
                        // The user is left out of newUsers. A failed fetch alone does not mark a
                        // change, but if anything else changed the group is written without this
                        // user.
                        logger.warn(Messages.MsgKey.ERROR_FETCHING_LDAP_USER.format(userDN, e.getLocalizedMessage()));
                    }
                }
            }
            if (!currentUserMap.isEmpty()) {
                // what remains in this map are users that WERE in the group (kvstore),
                // but have been REMOVED
                membersHaveChanged = true;
            }

            if (!membersHaveChanged) {
                logger.debug("group's members haven't changed; not updating kvstore"); //$NON-NLS-1$
            }
            else {
                // Logs LDAP's DN count, which exceeds newUsers.size() when fetches failed.
                logger.debug("group's members HAVE changed; updating kvstore; # members: " + newUserDNs.size()); //$NON-NLS-1$
                groupStore.setUsersInGroup(group.getResourceId(), newUsers, currentVersion);
                synchStats.recentGroupSynchs.increment();
                logger.debug("kvstore update successful"); //$NON-NLS-1$
            }
        }
        catch (UserGroupException e) {
            // An error in one group is logged and counted here and does not stop run() from moving
            // on to the next group.
            logger
                    .warn(Messages.MsgKey.ERROR_SYNCHRONIZING_LDAP_GROUP.format(group.getName(), e.getLocalizedMessage()));
            synchStats.recentErrors.increment();
        }
    }

    /**
     * Return the synchronization statistics, which keep being updated as the
     * synchronizer runs.
     *
     * @return statistics object
     */
    public synchronized SynchStats getSynchStats() {
        // Returns the live object, not a copy; its values keep changing while the synchronizer
        // runs.
        return synchStats;
    }

    private synchronized boolean thisNodeIsActive() {
        try {
            return nodeLock.hasLock();
        }
        catch (IOException e) {
            // A failed lock check counts as not holding the lock, so the run is treated as idle.
            return false;
        }
    }

    protected synchronized Runnable createNewRunnable(final TaskController taskController) {
        // Kept so run() and synchronizeMembers() checkpoint against the current task. The same
        // instance is returned, so every run shares one SynchStats.
        this.taskController = taskController;
        return this;
    }

    public void restart() {
        stop();
        start();
    }

    private static long now() {
        return System.currentTimeMillis();
    }
}
