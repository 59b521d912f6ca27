package com.ibm.team.integration.lqe.lib.usergroup;

import com.ibm.team.integration.lqe.lib.health.HealthMetric;
import com.ibm.team.integration.lqe.lib.health.HealthMetricType;
import com.ibm.team.integration.lqe.lib.usergroup.UserGroupException.UserGroupStorageException;
import com.ibm.team.integration.lqe.lib.usergroup.nls.Messages;
import com.ibm.team.integration.lqe.lib.utils.ILock;
import com.ibm.team.integration.lqe.lib.utils.service.FixedIntervalService;
import com.ibm.team.integration.lqe.lib.utils.service.IDispatcher;
import com.ibm.team.integration.lqe.lib.utils.task.ITaskController;
import com.ibm.team.integration.lqe.lib.utils.task.TaskAbortedException;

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
 * Background task that synchronizes user group members with directory servers.
 */
public class UserGroupSynchronizer extends FixedIntervalService implements Runnable {
	/**
	 * Internal class to track synch stats.
	 *
	 * Only basic thread safety provided, getters may return intermediate values.
	 */
	public static class SynchStats {
		/**
		 * Interpreted in hours by the counters below, so the window is 24 hours.
		 */
		private static final long MAX_AGE = 24L;	// how long to track activity logs

		private AtomicInteger synchIntervalMinutes = new AtomicInteger();
		private AtomicLong lastRunTime = new AtomicLong();
		private AtomicLong elapsedTimeMillis = new AtomicLong();
		private AtomicLong connectionCount = new AtomicLong();
		private AtomicLong groupCount = new AtomicLong();
		private AtomicLong memberCount = new AtomicLong();

		private AtomicLong runCount = new AtomicLong();
		private AtomicLong idleCount = new AtomicLong();

		/**
		 * Capped at 9999 events, so a reported count never exceeds 9999 even if more occurred in
		 * the window.
		 */
		private RecentEventCounter recentGroupSynchs = new RecentEventCounter(MAX_AGE, TimeUnit.HOURS, 9999);
		private RecentEventCounter recentErrors = new RecentEventCounter(MAX_AGE, TimeUnit.HOURS, 9999);

		public int getSynchIntervalMinutes() { return synchIntervalMinutes.get(); }
		public long getLastRunTime() { return lastRunTime.get(); }
		public long getElapsedTimeMillis() { return elapsedTimeMillis.get(); }
		public long getRunCount() { return runCount.get(); }
		public long getRecentErrorCount() { return recentErrors.getCount(); }
		public long getIdleCount() { return idleCount.get(); }
		public long getConnectionCount() { return connectionCount.get(); }
		public long getGroupCount() { return groupCount.get(); }
		public long getMemberCount() { return memberCount.get(); }
		public long getRecentGroupSynchCount() { return recentGroupSynchs.getCount(); }

		public JSONObject toJson() throws JSONException {
			JSONObject json = new JSONObject();
			json.put("lastRunTime", getLastRunTime());
			json.put("elapsedTimeMillis", getElapsedTimeMillis());
			json.put("synchIntervalMinutes", getSynchIntervalMinutes());

			json.put("connectionCount", getConnectionCount());
			json.put("groupCount", getGroupCount());
			json.put("memberCount", getMemberCount());
			json.put("synchCount", getRecentGroupSynchCount());
			json.put("errorCount", getRecentErrorCount());
			json.put("howLongHours", MAX_AGE);
			return json;
		}
	}

	/**
	 * Bounded buffer to keep track of "recent" events.
	 *
	 * Only gives an estimate of total events in the last X time units, not an
	 * exact count, but only uses a bounded amount of memory.
	 */
	public static class RecentEventCounter {
		/**
		 * Newest events are at the head and oldest at the tail, so both trims remove from the
		 * tail.
		 */
		private final Deque<Long> events = new LinkedList<>();	// order big -> small
		private final long maxAgeMsecs;
		private final int maxEvents;

		/**
		 * Constructor for a new RecentEventCounter.
		 *
		 * @param maxAge the maximum age of events that count as "recent".
		 * @param ageUnits the unit of measurement for {@code maxAge}.
		 * @param maxEvents the maximum number of events to track. Pick a number
		 * small enough that this class doesn't consume much memory.
		 */
		public RecentEventCounter(long maxAge, TimeUnit ageUnits, int maxEvents) {
			// For example, 24 hours becomes 86,400,000 ms.
			this.maxAgeMsecs = TimeUnit.MILLISECONDS.convert(maxAge, ageUnits);
			this.maxEvents = maxEvents;
		}

		/**
		 * Number of "recent" events that have occurred.
		 *
		 * @return number of "recent" events
		 */
		public synchronized long getCount() {
			trim();
			return events.size();
		}

		/**
		 * Record an event in the current time.
		 */
		public synchronized void increment() {
			trim();
			// The trim runs before the add, so the list can briefly hold maxEvents + 1 entries.
			// getCount trims again, so it reports at most maxEvents.
			events.addFirst(now());
		}

		private void trim() {
			// shorten the list if needed
			while (events.size() > maxEvents) {
				events.removeLast();
			}

			// remove old events
			final long now = now();
			while (events.size() > 0 && isStale(events.peekLast(), now)) {
				events.removeLast();
			}
		}

		private boolean isStale(long then, long now) {
			// The comparison is strict, so an event exactly maxAgeMsecs old still counts as
			// recent.
			if ((now - then) > maxAgeMsecs) {
				return true;
			}
			return false;
		}
	}

	private static final Log logger = LogFactory.getLog(
			UserGroupSynchronizer.class);

	private final IUserGroupStore groupStore;
	private final ILDAPConnectionStore connStore;
	private final SynchStats synchStats;
	private final ILock nodeLock;
	private final IDispatcher<HealthMetric> metrics;
	/**
	 * Assigned by createNewRunnable. run() calls checkpoint on it, so it must be set before run
	 * reaches an LDAP group.
	 */
	private ITaskController taskController = null;

	public UserGroupSynchronizer(IUserGroupStore groupStore, ILDAPConnectionStore connStore,
			ILock nodeLock,
			int synchInterval, TimeUnit intervalUnit, IDispatcher<HealthMetric> metrics) {
		super(UserGroupSynchronizer.class.getSimpleName(), synchInterval, intervalUnit);
		this.groupStore = groupStore;
		this.connStore = connStore;
		this.nodeLock = nodeLock;

		this.synchStats = new SynchStats();
		this.metrics = metrics;
		logger.info(Messages.MsgKey.LDAP_GROUP_SYNCHRONIZER_STARTED.format());
		// start() is called last so every field is assigned first.
		start();
	}

	@Override
	public synchronized void run(){
		// Only the node holding the lock does work. Other nodes count an idle run and push no
		// metrics.
		if (!thisNodeIsActive()) {
			synchStats.idleCount.incrementAndGet();
			return;
		}
		long start = now();

		// These are reset each run. memberCount then accumulates across all groups.
		synchStats.groupCount.set(0);
		synchStats.memberCount.set(0);

		try {
			synchStats.lastRunTime.set(start);
			synchStats.synchIntervalMinutes.set((int)getRepeatInterval(TimeUnit.MINUTES));

			logger.debug("fetching LDAP user groups from kvstore");
			Set<IUserGroup> allGroups = groupStore.getAllGroups().resources();

			synchStats.connectionCount.set(connStore.getAllConnections().resources().size());
			for (IUserGroup group : allGroups) {
				if (group instanceof ILDAPUserGroup) {
					// Checkpointing before each group lets an abort stop the run between groups.
					taskController.checkpoint();
					synchronizeMembers((ILDAPUserGroup)group);
					synchStats.groupCount.incrementAndGet();
				}
			}
		} catch (UserGroupStorageException ex) {
			synchStats.recentErrors.increment();
			logger.warn(Messages.MsgKey.ERROR_SYNCHRONIZING_LDAP_GROUPS.format(ex.getLocalizedMessage()));
		} catch (TaskAbortedException e) {
			logger.debug("LDAP synchronization aborted");
		} catch (InterruptedException e) {
			logger.debug("LDAP synchronization aborted");
		}

		// Elapsed time, run count and the metric are updated even after a storage error or an
		// abort.
		synchStats.elapsedTimeMillis.set(now() - start);
		synchStats.runCount.incrementAndGet();
		try {
			metrics.push(new HealthMetric(HealthMetricType.ldapGroupSynch, synchStats.toJson().toString()));
		} catch (JSONException e) {
			logger.debug("Problem saving LDAP synchronization metrics");
		}

	}

	/**
	 * Synchronize LDAP users with the directory server.
	 *
	 * @param group LDAP user group.
	 * @throws TaskAbortedException if an issue occurs when using the task controller.
	 * @throws InterruptedException if an issue occurs when using the task controller.
	 */
	void synchronizeMembers(ILDAPUserGroup group) throws TaskAbortedException, InterruptedException {
		try {
			// fetch group members from LDAP server
			logger.debug("fetching group's members from LDAP: " + group.getDN());
			ILDAPConnection conn = connStore.getConnectionById(group.getConnectionId());
			Set<String> newUserDNs = conn.getGroupMembers(group.getDN());
			boolean membersHaveChanged = false;
			// This counts DNs returned by LDAP, including users that later fail to fetch.
			synchStats.memberCount.addAndGet(newUserDNs.size());

			// fetch group members from LQE kvstore
			RestSet<IUser> current = groupStore.getUsersInGroup(group.getResourceId());
			Set<IUser> currentUsers = current.resources();
			// The version is read together with the members, so setUsersInGroup fails if the group
			// changed in the meantime.
			long currentVersion = current.getVersionInfo().getVersion();

			Map<String, IUser> currentUserMap = new HashMap<>();
			for (IUser user : currentUsers) {
				if (user instanceof ILDAPUser) {
					String userDN = ((ILDAPUser)user).getDN();
					currentUserMap.put(userDN, user);
				} else {
					// A non-LDAP member forces a rewrite. Such members are never added to
					// newUsers, so the rewrite drops them.
					membersHaveChanged = true;
				}
			}

			// search for new group members on LDAP server
			Set<IUser> newUsers = new HashSet<>();
			for (String userDN : newUserDNs) {
				if (currentUserMap.containsKey(userDN)) {
					// Matched users are removed from the map, so any entries left over are users
					// that LDAP no longer lists.
					newUsers.add(currentUserMap.remove(userDN));
				} else {
					try {
						taskController.checkpoint();
						logger.debug("fetching group member from LDAP: " + userDN);
						newUsers.add(conn.getUserByDN(userDN));
						membersHaveChanged = true;
					} catch (UserGroupException e) {
						logger.warn(Messages.MsgKey.ERROR_FETCHING_LDAP_USER.format(userDN, e.getLocalizedMessage()));
					}
				}
			}

			// if we didn't use all of the current members then assume there were changes on the LDAP server
			if (!currentUserMap.isEmpty()) {
				membersHaveChanged = true;
			}

			// update group in kvstore if group's members have changed
			if (!membersHaveChanged) {
				logger.debug("group's members haven't changed; not updating kvstore");
			} else {
				// The logged count is the LDAP DN count, which can exceed newUsers when some
				// fetches failed.
				logger.debug("group's members HAVE changed; updating kvstore; # members: " + newUserDNs.size());
				groupStore.setUsersInGroup(group.getResourceId(), newUsers, currentVersion);
				synchStats.recentGroupSynchs.increment();
				logger.debug("kvstore update successful");
			}
		} catch (UserGroupException e) {
			// A per-group failure is logged and counted, and run() continues with the next group.
			logger.warn(Messages.MsgKey.ERROR_SYNCHRONIZING_LDAP_GROUP.format(group.getName(), e.getLocalizedMessage()));
			synchStats.recentErrors.increment();
		}
	}

	/**
	 * Return a reference to the current statistics.
	 *
	 * Note that you will get back the actual objects being modified, so consider
	 * this to be best-effort reporting only.
	 *
	 * @return synchronizing statistics.
	 */
	public synchronized SynchStats getSynchStats() {
		// This returns the live object that run() keeps modifying, not a snapshot.
		return synchStats;
	}

	/**
	 * Check whether this node is allowed to make changes or if a different
	 * node and/or process should be doing it.
	 *
	 * @return true if the current node is still allowed to make changes, false otherwise.
	 */
	private synchronized boolean thisNodeIsActive() {
		try {
			return nodeLock.hasLock();
		} catch (IOException e) {
			// can't tell which node/process has the lock, abort the task
			return false;
		}
	}

	protected synchronized Runnable	createNewRunnable(ITaskController taskController) {
		// Keeps the controller for run() to checkpoint against. Returning this means every run
		// shares the same stats and stores.
		this.taskController = taskController;
		return this;
	}

	public synchronized void restart() {
		// Stops and then starts again using the superclass scheduling.
		super.stop();
		super.start();
	}

	private static long now() {
		return System.currentTimeMillis();
	}
}
