/*
 * Runs one shared background job that polls repositories for progress messages of long server
 * operations and shows each new message as a subtask on the client's job progress monitor. Callers
 * register a monitor per repository and progress item with startPollingForMessages and remove it
 * with stopPollingForMessages. Each run fetches the current progress items per repository, updates
 * the matching Monitor entries, then reschedules itself after the smallest delay any live entry
 * asks for. The nested map of repository ID to item ID to Monitor is shared between callers and
 * the job thread, and every access to it is synchronized on the job instance.
 */
package com.ibm.team.scm.client.internal;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IRepositoryProgressMonitor;
import com.ibm.team.scm.common.IRepositoryProgressMonitorHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;

/**
 * A job for polling for server progress messages.
 * 
 *  The polling delay of a monitor doubles while no new message arrives.
 *  As soon as a new message arrives, the delay is cut in half, but not below the minimum.
 * 
 *
 */
public class ScmProgressMonitorUpdateJob extends Job {
	
	/**
	 * Delay in milliseconds: 10000 is 10 seconds, and it is both the first delay and the floor
	 * when new messages arrive.
	 */
	private static final long MINIUMUM_DELAY = 10000;
	/**
	 * 5 * 60 * 1000 * 60 = 18,000,000 ms, which is 5 hours after a Monitor is created.
	 */
	private static final long EXPIRY_INTERNAL = 5 * 60 * 1000 * 60;
	
	/**
	 * One job instance serves all callers, so every registered monitor is polled by a single
	 * scheduled run.
	 */
	private final static ScmProgressMonitorUpdateJob instance = new ScmProgressMonitorUpdateJob();
	
	static {
		// Marks the job as a system job, so Eclipse does not show it as a user job in the progress
		// UI.
		instance.setSystem(true);
	}
	
	/**
	 * Per-operation polling state: the server progress handle, the client monitor that shows its
	 * messages, the last message shown and the current back-off delay.
	 */
	private static class Monitor {
		
		private final ITeamRepository repository;
		private final IRepositoryProgressMonitorHandle repositoryMonitor;
		private final IProgressMonitor jobProgressMonitor;
		private long lastCheckTime;
		private int checkCount;
		private long creationTime;
		private String lastMessage;
		private long delay;
		
		public Monitor(ITeamRepository repository, IRepositoryProgressMonitorHandle monitor, IProgressMonitor jobProgress) {
			this.repository = repository;
			this.repositoryMonitor = monitor;
			this.jobProgressMonitor = jobProgress;
			this.creationTime = System.currentTimeMillis();
			this.delay = MINIUMUM_DELAY;
		}
		
		public ITeamRepository getTeamRepository() {
			return repository;
		}
		
		public IRepositoryProgressMonitorHandle getRepositoryMonitorHandle() {
			return repositoryMonitor;
		}
		
		public IProgressMonitor getProgressMonitor() {
			return jobProgressMonitor;
		}
		
		/**
		 * Called with a freshly fetched progress item, and in each run this comes before
		 * setLastChecked. An unchanged message doubles the delay. A new message is shown and
		 * halves the delay, with 10000 as the floor. For example, 40000 drops to 20000, and 10000
		 * stays at 10000.
		 */
		public void update(IRepositoryProgressMonitor rpm) {
			
			String message = rpm.getMessage();
			if (lastMessage != null && lastMessage.equals(message)) {
				delay = delay * 2;
			} else {
			
				lastMessage = message;
				// Falls back to the repository URI when the repository has no name, so the subtask
				// always names its source.
				String name = repository.getName() == null ? repository.getRepositoryURI() : repository.getName();
				getProgressMonitor().subTask(NLS.bind(Messages.ScmProgressMonitorUpdateJob_1, name, message));
				
				// get more responsive at this point, but don't go below a minimum delay
				delay = Math.max(MINIUMUM_DELAY, delay / 2);
			}
		}
		
		/**
		 * Doubles the delay while no message has been seen yet and returns the delay to wait.
		 * Example: a first run with no message turns 10000 into 20000. If message "A" then
		 * arrives, update halves that back to 10000 and this call returns 10000.
		 */
		public long setLastChecked(long checkTime) {
			this.lastCheckTime = checkTime;
			this.checkCount += 1;
			if (lastMessage == null) {
				delay = delay * 2;
			}
			return delay;
		}
		
		/**
		 * Expired entries stay in the maps, but getHandles and run skip them, so they are neither
		 * fetched nor used for scheduling.
		 */
		public boolean isExpired() {
			if (System.currentTimeMillis() > creationTime + EXPIRY_INTERNAL)
				return true;
			return false;
		}
		
	}
	
	/**
	 * Registers an operation for polling and schedules the shared job.
	 */
	public static void startPollingForMessages(ITeamRepository repository, IRepositoryProgressMonitorHandle repositoryMonitor, IProgressMonitor jobProgressMonitor) {
		ScmProgressMonitorUpdateJob job = getInstance();
		job.pollForMessages(repository, repositoryMonitor, jobProgressMonitor);
	}
	
	/**
	 * Removes an operation's entry; the shared job is cancelled once no entries remain.
	 */
	public static void stopPollingForMessages(ITeamRepository repository, IRepositoryProgressMonitorHandle repositoryMonitor) {
		ScmProgressMonitorUpdateJob job = getInstance();
		job.stopPolling(repository, repositoryMonitor);
	}
	
	private static ScmProgressMonitorUpdateJob getInstance() {
		return instance;
	}

	/**
	 * Repository ID to (progress item ID to Monitor); guarded by this job's monitor lock.
	 */
	private final Map<UUID, Map<UUID, Monitor>> monitors = new HashMap<UUID, Map<UUID, Monitor>>();

	public ScmProgressMonitorUpdateJob() {
		super(Messages.ScmProgressMonitorUpdateJob_0);
	}
	
	/**
	 * The reschedule step sits in finally, so polling continues after a failure or cancellation
	 * inside updateMonitors.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		try {
			status = updateMonitors(monitor);
		} finally {

			synchronized (this) {
	
				long checkTime = System.currentTimeMillis();
				// A value of -1 means no live monitor was found; in that case the job is not
				// rescheduled.
				long nextCheck = -1;
				Iterator<Map<UUID, Monitor>> allIds = monitors.values().iterator();
	
				while (allIds.hasNext()) {
	
					Map<UUID, Monitor> map = (Map<UUID, Monitor>) allIds.next();
					Iterator<Monitor> monitorsInIds = map.values().iterator();
	
					while (monitorsInIds.hasNext()) {
	
						Monitor monitor2 = (Monitor) monitorsInIds.next();
						if (monitor2.isExpired())
							continue;
	
						// Takes the minimum across all live monitors, so the most responsive
						// operation sets the next run. Example: delays of 20000 and 10000 give
						// 10000.
						long monitorNextCheck = monitor2.setLastChecked(checkTime);
						if (nextCheck == -1)
							nextCheck = monitorNextCheck;
						else if (monitorNextCheck < nextCheck)
							nextCheck = monitorNextCheck;
					}
				}
	
				if (nextCheck > 0)
					schedule(nextCheck);
			}

		}
		return status;
	}

	/**
	 * Fetches progress for one repository at a time outside the lock, using snapshot maps, so
	 * registration calls are not blocked during network fetches.
	 */
	private IStatus updateMonitors(IProgressMonitor monitor) {
		SubMonitor progress = SubMonitor.convert(monitor, 100);
		Collection<ITeamRepository> repositories = getRepositories();
		// One unit of work per repository; each fetch consumes one child unit.
		progress.setWorkRemaining(repositories.size());
		
		List<Exception> exceptions = new ArrayList<Exception>();
		for (ITeamRepository repository : repositories) {
			try {
				Map<UUID, Monitor> monitors = getMonitors(repository);
				List<IRepositoryProgressMonitor> rpms = fetchMonitors(repository, getHandles(monitors), progress.newChild(1));
				for (IRepositoryProgressMonitor rpm : rpms) {
					if (rpm == null)
						continue;
					// Matches fetched items back to monitors by item ID and ignores items with no
					// registered monitor.
					Monitor m = (Monitor) monitors.get(rpm.getItemId());
					if (m == null)
						continue;
					m.update(rpm);
				}
			} catch (OperationCanceledException e){
				// Queues another run before the cancellation propagates, so polling still resumes
				// for the operations that are left.
				schedule();
				throw e;
			} catch (Exception e) {
				exceptions.add(e);
				// remove the map so we don't check again
				synchronized (this) {
					monitors.remove(repository.getId());
				}
			}
		}
		// One failure gives its own error status, and several failures are wrapped in one
		// MultiStatus that holds one error status for each.
		if (exceptions.isEmpty()) {
			return Status.OK_STATUS;
		} else if (exceptions.size() == 1) {
			return getStatusFor(exceptions.get(0));
		} else {
			List<IStatus> statuses = new ArrayList<IStatus>();
			for (Exception exception : exceptions) {
				statuses.add(getStatusFor(exception));
			}
			return new MultiStatus("com.ibm.team.scm.client", 0, (IStatus[]) statuses.toArray(new IStatus[statuses.size()]), "Multiple errors occurred update the progress for repository operations", null); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	private IStatus getStatusFor(Exception e) {
		// TODO: we should look at the exception to determine if this is an error or a warning
		return new Status(IStatus.ERROR, "com.ibm.team.scm.client", "An error occurred updating a progress monitor for a repository operation", e); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	/**
	 * Returns a new map copied under the lock, keyed by each handle's item ID, and it is empty
	 * when the repository has no entry, so callers can iterate it without synchronizing.
	 */
	private synchronized Map<UUID, Monitor> getMonitors(ITeamRepository repository) {
		Map<UUID, Monitor> result = new HashMap<UUID, Monitor>();
		Map<UUID, Monitor> map = (Map<UUID, Monitor>) monitors.get(repository.getId());
		if (map != null) {
			Iterator<Monitor> monitorValues = map.values().iterator();
			while (monitorValues.hasNext()) {
				Monitor monitor = (Monitor) monitorValues.next();
				result.put(monitor.getRepositoryMonitorHandle().getItemId(), monitor);
			}
			return result;
		} else {
			return result;
		}
	}
	
	/**
	 * Builds the handle list from non-expired monitors only; an empty list causes fetchMonitors to
	 * skip the server call.
	 */
	private List<IRepositoryProgressMonitorHandle> getHandles(Map<UUID, Monitor> monitors) {
		List<IRepositoryProgressMonitorHandle> handles = new ArrayList<IRepositoryProgressMonitorHandle>();
		Iterator<Monitor> monitorValues = monitors.values().iterator();
		while (monitorValues.hasNext()) {
			Monitor monitor = (Monitor) monitorValues.next();
			if (!monitor.isExpired())
				handles.add(monitor.getRepositoryMonitorHandle());
		}
		return handles;
	}
	
	/**
	 * Each inner map holds monitors of a single repository, so the first monitor is enough to
	 * recover the ITeamRepository object.
	 */
	private synchronized Collection<ITeamRepository> getRepositories() {
		Set<ITeamRepository> repos = new HashSet<ITeamRepository>();
		Iterator<Map<UUID, Monitor>> allIds = monitors.values().iterator();
		while (allIds.hasNext()) {
			Map<UUID, Monitor> map = (Map<UUID, Monitor>) allIds.next();
			Iterator<Monitor> monitorsInIds = map.values().iterator();
			if (monitorsInIds.hasNext()) {
				Monitor monitor = (Monitor) monitorsInIds.next();
				repos.add(monitor.getTeamRepository());
			}
		}
		return repos;
	}
	
	/**
	 * Returns the empty list without contacting the server when there are no handles; otherwise it
	 * asks the repository's item manager for the complete items. The result may contain nulls,
	 * which the caller skips.
	 */
	private List<IRepositoryProgressMonitor> fetchMonitors(ITeamRepository repository, List<IRepositoryProgressMonitorHandle> handles, IProgressMonitor monitor) throws TeamRepositoryException {
		if (handles.isEmpty())
			return Collections.EMPTY_LIST;
		return repository.itemManager().fetchCompleteItems(handles, 1, monitor);
	}
	
	/**
	 * Creates the repository's inner map on first use. A second registration with the same item ID
	 * replaces the earlier Monitor and its back-off state.
	 */
	private synchronized void pollForMessages(ITeamRepository repository, IRepositoryProgressMonitorHandle repositoryMonitor, IProgressMonitor jobProgressMonitor) {
		Map<UUID, Monitor> map = (Map<UUID, Monitor>) monitors.get(repository.getId());
		if (map == null) {
			map = new HashMap<UUID, Monitor>();
			monitors.put(repository.getId(), map);
		}
		map.put(repositoryMonitor.getItemId(), new Monitor(repository, repositoryMonitor, jobProgressMonitor));
		// The first poll happens after the minimum delay rather than immediately.
		schedule(MINIUMUM_DELAY);
	}
	
	private synchronized void stopPolling(ITeamRepository repository, IRepositoryProgressMonitorHandle repositoryMonitor) {
		Map<UUID, Monitor> map = (Map<UUID, Monitor>) monitors.get(repository.getId());
		if (map != null) {
			map.remove(repositoryMonitor.getItemId());
			// Drops empty inner maps, so getRepositories and shouldRun see only repositories that
			// still have entries.
			if (map.isEmpty()) {
				monitors.remove(repository.getId());
			}
		}
		if (monitors.isEmpty()) {
			cancel();
		}
	}

	/**
	 * Eclipse consults shouldRun before a scheduled run starts; with no registered monitors the
	 * run is skipped.
	 */
	public synchronized boolean shouldRun() {
		return !monitors.isEmpty();
	}

}
