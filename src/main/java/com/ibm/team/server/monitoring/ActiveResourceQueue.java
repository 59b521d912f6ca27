package com.ibm.team.server.monitoring;

import com.ibm.team.server.monitoring.config.ISmarterServerConfiguration;
import com.ibm.team.server.monitoring.issues.IssueManager;
import com.ibm.team.server.monitoring.jmx.SmarterServerJMX;
import com.ibm.team.server.monitoring.resources.IActiveResource;
import com.ibm.team.server.monitoring.resources.expressions.actions.IAction;
import com.ibm.team.server.monitoring.resources.expressions.actions.IActionFilter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.logging.Log;

/**
 * A pollable queue implementation of active resources.
 * 
 */
public class ActiveResourceQueue {
	private static final Log LOGGER = Activator.getLog(ActiveResourceQueue.class);
	/**
	 * Default poll period and minimum age in milliseconds, used when no configuration is
	 * available.
	 */
	private long scrubInterval = 2000L;
	/**
	 * A daemon thread, so the scrubber does not keep the JVM alive.
	 */
	private Timer resourceScrubTimer = new Timer(
			"Resource Queue Scrubber", true); // NON-NLS-1
	
	/**
	 * If the duration of an active resource goes longer than 2hrs, we will ignore it.
	 */
	private static final long MAX_TIME_ON_QUEUE = 7200000L;

	/**
	 * One entry per queued resource. It holds the context the resource was added under and the
	 * action ids recorded across polls. filter answers true for ids already recorded.
	 */
	class QueueEntry implements IActionFilter {
		public ExecutionContext context;
		public Set<String> actionsPerformed = new HashSet<String>();
		      
		public QueueEntry(ExecutionContext context) {
			this.context = context;
		}
		
		@Override
		public boolean filter(IAction action) {
			return actionsPerformed.contains(action.getId());
		}
	}

	/**
	 * Null resources sort last. Both start dates are read, and add() only queues resources whose
	 * start date is non-null.
	 */
	private Comparator<IActiveResource> AGE_COMPARATOR = new Comparator<IActiveResource>() {
		/**
		 * Compare on age. The youngest active resources are at the front of the sort list
		 * and the oldest at the end.
		 * @param o1 Object to compare against.
		 * @param o2 Object to compare to.
		 * @return 0=equals, -1=o1 younger o2, 1== o2 younger o1 
		 */
		@Override
		public int compare(IActiveResource o1, IActiveResource o2) {
			// Some defensive logic to handle nulls.
			if (o1 == null) {
				return 1;
			} else if (o2 == null) {
				return -1;
			}
			
			// If they are the same resource then obviously
			// the age is the same (heh).
			if (o1.equals(o2)) {
				return 0;
			}

			// Compare the age by object start date.
			Date start1 = o1.getStartDate();
			Date start2 = o2.getStartDate();
			
			// Whoever has the most recent start date is the youngest. So
			// make younger objects appear "less" than older objects.
			if (start1.after(start2)) {
				return -1;
			}
			return 1;
		}
	};
	
	/**
	 * Active resource is not thread safe, use concurrency as necessary
	 */
	private Map<IActiveResource, QueueEntry> activeQueue = new ConcurrentHashMap<IActiveResource, QueueEntry>();

	public static final ActiveResourceQueue INSTANCE = new ActiveResourceQueue();

	private ActiveResourceQueue() {
		
		ISmarterServerConfiguration config = SmarterServerJMX.aspectOf().getConfiguration();
		if (config != null) {
			scrubInterval = config.getActiveResourceProblemCheckInterval();
		} 
			
		// The first run is immediate, then one run every scrubInterval ms. The configuration is
		// read only once, here.
		resourceScrubTimer.schedule(new QueuePollingTask(), new Date(),
				scrubInterval);

	}

	public void add(IActiveResource resource) {
		// A null start date is rejected because both the comparator and the age check in the poll
		// dereference it.
		if (resource.getStartDate() != null) {
			// Only resources watched within an execution context are queued.
			if (ExecutionContext.hasAspect()) {
				// Resources added outside an execution context are not queued, and a later
				// remove() finds nothing for them.
				activeQueue.put(resource, new QueueEntry(ExecutionContext.aspectOf()));
			}
		} else {
			throw new IllegalArgumentException("Cannot watch a resource that does not have a start date");
		}
	}
	
	/**
	 * This method will retrieve the resource from the queue base on its hashcode and equals method, 
	 * remove it, and then (if desired) do the problem check.
	 */
	public void remove(IActiveResource resource, boolean checkForProblem) {
		// Null when the resource was never queued, was already removed, or was dropped after
		// MAX_TIME_ON_QUEUE. In those cases no problem check runs.
		QueueEntry entry = activeQueue.remove(resource);
		if (checkForProblem && entry != null) {
			checkForProblemAndRegisterIfNecessary(resource, entry);
		}
	}
	
	private void checkForProblemAndRegisterIfNecessary(IActiveResource activeResource, QueueEntry entry) {
		
		ExecutionContext exeContext = entry.context;
		// The entry is passed as the action filter, so actions recorded on earlier polls are
		// visible here. Newly returned ids are added below.
		List<String> actionsPerformed = IssueManager.INSTANCE.evaluate(
				activeResource, exeContext, entry);
		for (String actionId : actionsPerformed) {
			if (!entry.actionsPerformed.contains(actionId)) {
				entry.actionsPerformed.add(actionId);
			}
		}
	}

	class QueuePollingTask extends TimerTask {

		public QueuePollingTask() {
		}

		@Override
		public void run() {
			try {
				long now = System.currentTimeMillis();
				
				// Make a list of the keys so that we can use Collections
				// and then sort them base on age.
				List<IActiveResource> sortedKeys = new ArrayList<IActiveResource>(activeQueue.keySet());
				// The loop works on a snapshot of the keys. The map can change concurrently, so
				// entries may disappear before they are read.
				Collections.sort(sortedKeys, AGE_COMPARATOR);
					
				// Move from the youngest active resource towards the older
				// active resources, skipping those that are still too young.
				// They are picked up on a later run.
								
				for (IActiveResource activeResource : sortedKeys) {
					if (activeResource != null) {
						QueueEntry qEntry = activeQueue.get(activeResource);
						// Null when the resource was removed after the snapshot was taken.
						if (qEntry != null) {
							// If there is a young start date and the duration is less than 
							// the scrub interval, we should not consider this resource
							// as a potential problem.
							
							Date start = activeResource.getStartDate();
							// For example, now 10000 and start 9000 give 1000 ms, which is below
							// the 2000 ms default, so the resource is skipped this run.
							long duration = now - start.getTime();
							if (duration < scrubInterval) {
								// Too young to be checked yet; older resources
								// follow in the list and are still checked.
								continue;
							} else {
	
								checkForProblemAndRegisterIfNecessary(activeResource, qEntry); 
								
								// 7200000 ms = 2 h × 60 min × 60 s × 1000 ms. Expiry uses
								// getDuration(), while the age check above uses the start date.
								if (activeResource.getDuration() > MAX_TIME_ON_QUEUE) {
									// We will no longer consider this active resource.
									activeQueue.remove(activeResource);
								}
								
							}
						}
					}
				}
			} catch (Exception ex) {
				// Keep the timer thread alive whatever goes wrong.
				LOGGER.error("Error occurred running problem checker task", ex);
			}
		}
	}
	
}
