/*
 * When an Ant build finishes, finds the build results that were registered through startBuild and
 * are still not COMPLETED, and completes them. If the build ended with an exception, each one is
 * first marked ERROR. Registrations live in a static table keyed by build result UUID, so they are
 * shared by every listener instance; completeBuild removes entries. Per-instance tables take a
 * task's start time in taskStarted and turn it into a duration in taskFinished. When the verbose
 * property is set, buildFinished logs the total toolkit time and the task durations before
 * completing results.
 */
package com.ibm.team.build.ant.listener;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.common.model.BuildState;
import com.ibm.team.build.common.model.BuildStatus;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.ant.AntMessages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;

import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.tools.ant.BuildEvent;
import org.apache.tools.ant.BuildListener;
import org.apache.tools.ant.Project;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * 
 * When used in an Ant build used by TeamBuild, find any build results that are 
 * not marked COMPLETED and attempt to mark them as such.
 * 
 *
 */
public class TeamBuildListener implements BuildListener {

	/**
	 * These are the only properties fetched in buildFinished: state to test for completion, status
	 * to set ERROR, and definition for the verbose log line.
	 */
	private Collection MIN_PROPERTIES = Arrays.asList(new String[] {IBuildResult.PROPERTY_BUILD_STATE, 
																	IBuildResult.PROPERTY_BUILD_DEFINITION, 
																	IBuildResult.PROPERTY_BUILD_STATUS});
	
	/**
	 * Maps a build result UUID string to the repository holding that result; Hashtable makes
	 * individual puts and removes synchronized.
	 */
	private static Hashtable<String, ITeamRepository>	fgStartedBuilds;
	
	/**
	 * Holds the latest start time for each task name; a later start of a task with the same name
	 * overwrites the earlier one.
	 */
	private Hashtable<String, Long> fTaskStartTimes = new Hashtable<String, Long>();
	/**
	 * Holds one entry per finished task invocation, in finish order, printed as the separate task
	 * times.
	 */
	private List<TaskDuration> fTaskDurations = new LinkedList<TaskDuration>();
	/**
	 * Holds a running total per task name, e.g. two javac runs of 3000 and 2000 ms leave one entry
	 * of 5000.
	 */
	private Map<String,TaskDuration> fCombinedTaskDurations = new HashMap<String,TaskDuration>();
	/**
	 * Accumulated through incrementBuildToolkitTime, reset in buildStarted and printed divided by
	 * 1000.
	 */
	private static long fgTotalBuildToolkitTime;

	/**
	 * User can add a parameter to their ant script to turn on verbose logging for the
	 * build listener.  The value assigned to the property is ignored.  The presence 
	 * of the property will trigger the use of verbose logging.  For example:
	 * <project>
	 * ....
	 *   <property name="team.build.listener.verbose"/>
	 * </project>
	 */
	public static final String VERBOSE_PROPERTY = "team.build.listener.verbose"; //$NON-NLS-1$
	
	static {
		// Runs once at class load, so the platform is up before any repository call made through
		// this class.
		if (!TeamPlatform.isStarted()) {
			TeamPlatform.startup();
		}
		fgStartedBuilds = new Hashtable<String, ITeamRepository>();
		fgTotalBuildToolkitTime = 0L;
	}
	
	public static void startBuild(IBuildResultHandle buildResultHandle, ITeamRepository teamRepository) {
		// Registering the same UUID again replaces the stored repository.
		fgStartedBuilds.put(buildResultHandle.getItemId().getUuidValue(), teamRepository);
	}
	
	public static void completeBuild(IBuildResultHandle buildResultHandle) {
		fgStartedBuilds.remove(buildResultHandle.getItemId().getUuidValue());
	}
	
	public static void incrementBuildToolkitTime(long toolkitTimeTaken) {
		fgTotalBuildToolkitTime += toolkitTimeTaken;
	}
	
	/**
	 * Supports logging task durations during the course of a build
	 */
	private class TaskDuration {

		final String fTaskName;
		final long fDuration;
		
		public TaskDuration(String taskName, long duration) {
			fTaskName = taskName;
			fDuration = duration;
		}

		protected String getTaskName() {
			return fTaskName;
		}

		protected long getDuration() {
			return fDuration;
		}

	}
	
	public void buildFinished(BuildEvent event) {
		if (verboseLogging(event.getProject())) {
			printTaskDurations(event);
		}
		// Walks the registered UUIDs; entries are removed inside the loop by completeBuild or by
		// the catch block.
		Enumeration enumeratedBuilds = fgStartedBuilds.keys();
		while(enumeratedBuilds.hasMoreElements()) {
			String buildResultUUID = (String) enumeratedBuilds.nextElement();
			try {
				ITeamRepository teamRepository = fgStartedBuilds.get(buildResultUUID);
				// Fetching needs a session, so the listener logs in again if the repository was
				// logged out.
				if (!teamRepository.loggedIn()) {
					teamRepository.login(getProgressMonitor());
				}
				// Rebuilds a handle from the stored UUID string so the result can be fetched
				// again.
				IItemHandle itemHandle = IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID), null);
				IBuildResult buildResult = (IBuildResult) teamRepository.itemManager().fetchPartialItem(itemHandle, 
						1, 
						MIN_PROPERTIES, 
						getProgressMonitor());
				// Results that are already COMPLETED are left alone apart from the logout below.
				if (buildResult.getState() != BuildState.COMPLETED) {
					// The result is refetched as a working copy, set to ERROR and saved, and the
					// saved copy is then passed to makeBuildComplete.
					if (event.getException() != null) {
						// If there was an exception, set the status to 'ERROR'
						buildResult = (IBuildResult) teamRepository.itemManager().fetchPartialItem(itemHandle, 
								1, 
								MIN_PROPERTIES, 
								getProgressMonitor()).getWorkingCopy(); 
						buildResult.setStatus(BuildStatus.ERROR);
						buildResult = ClientFactory.getTeamBuildClient(teamRepository).save(buildResult, getProgressMonitor());
					}
					ClientFactory.getTeamBuildRequestClient(teamRepository).makeBuildComplete(buildResult, 
							false, 
							IBuildResult.PROPERTIES_REQUIRED,
							getProgressMonitor());
					// Deregisters the result so it is not handled again.
					completeBuild(buildResult);
					if (verboseLogging(event.getProject())) {
						IBuildDefinition definition = (IBuildDefinition) teamRepository.itemManager().
												fetchCompleteItem(buildResult.getBuildDefinition(), 0, getProgressMonitor());
						event.getProject().log(NLS.bind(AntMessages.TeamBuildListener_AUTO_COMPLETE_BUILD, definition.getId(), buildResultUUID), Project.MSG_INFO);
					}
				}
				// This point is reached only when no exception was thrown; the catch block does
				// not log out.
				teamRepository.logout();
			} catch (TeamRepositoryException e) {
				// A result that fails is dropped from the table and reported as a warning with its
				// UUID and the exception message.
				fgStartedBuilds.remove(buildResultUUID);
				event.getProject().log(NLS.bind(AntMessages.TeamBuildListener_FAILED_TO_AUTO_COMPLETE_BUILD, buildResultUUID), Project.MSG_WARN);
				event.getProject().log(e.getLocalizedMessage(), Project.MSG_WARN);
			}
		}
	}

	public void buildStarted(BuildEvent event) {
		// The total is static, so resetting it here keeps one build's toolkit time from carrying
		// into the next build in the same JVM.
		fgTotalBuildToolkitTime = 0;
	}

	public void messageLogged(BuildEvent event) {
			// do nothing
	}

	public void targetFinished(BuildEvent event) {
			// do nothing
	}

	public void targetStarted(BuildEvent event) {
			// do nothing
	}
	
	/**
	 * When a task is finished, record its duration
	 */
	public void taskFinished(BuildEvent event) {
		// The finish time is taken before any lookups so map work is not counted in the duration.
		long taskFinishedTime = System.currentTimeMillis();
		String taskName = event.getTask().getTaskName();
		// The value is null for tasks filtered out in taskStarted or never started, so those tasks
		// are recorded nowhere.
		Long taskStartTime = (Long) fTaskStartTimes.get(taskName);
		if (taskStartTime != null) {	
			Long duration = Long.valueOf(taskFinishedTime - taskStartTime.longValue()); 
			fTaskDurations.add(new TaskDuration(taskName, duration.longValue()));
			TaskDuration taskDuration = (TaskDuration) fCombinedTaskDurations.get(taskName);
			if (taskDuration != null) {
				// TaskDuration is immutable, so a new object with the summed time replaces the old
				// map entry.
				taskDuration = new TaskDuration(taskName, duration.longValue() + taskDuration.getDuration());
			} else {
				taskDuration = new TaskDuration(taskName, duration.longValue());
			}
			fCombinedTaskDurations.put(taskName, taskDuration);
		}
	}

	/**
	 * When a task is started, record the start time and use it to 
	 * calculate the elapsed time
	 */
	public void taskStarted(BuildEvent event) {
		String taskName = event.getTask().getTaskName();
		// property, taskdef, echo and fail tasks, matched case-insensitively, are never timed.
		if (taskName.equalsIgnoreCase("property") //$NON-NLS-1$
				|| taskName.equalsIgnoreCase("taskdef") //$NON-NLS-1$
				|| taskName.equalsIgnoreCase("echo") //$NON-NLS-1$
				|| taskName.equalsIgnoreCase("fail")) { //$NON-NLS-1$
			return;
		}
		fTaskStartTimes.put(event.getTask().getTaskName(), Long.valueOf(System.currentTimeMillis()));
	}
	/**
	 * Check the project properties to see if verbose logging has been requested 
	 * @param project
	 * @return true if the verbose property is set
	 */
	private boolean verboseLogging(Project project) {
		// Only the presence of the property counts; its value is ignored.
		if (project.getProperty(TeamBuildListener.VERBOSE_PROPERTY) != null) {
			return true;
		}
		return false;
	}
	
	private void printTaskDurations(BuildEvent event) {
		event.getProject().log(System.getProperty("line.separator")); //$NON-NLS-1$
		event.getProject().log(System.getProperty("line.separator")); //$NON-NLS-1$
		// Converts milliseconds to seconds, e.g. 12500 becomes 12.5.
		event.getProject().log(NLS.bind(AntMessages.TeamBuildListener_TOTAL_TOOLKIT_TIME, Float.valueOf(Float.valueOf(fgTotalBuildToolkitTime).floatValue()/1000)));
		if (!fCombinedTaskDurations.isEmpty()) {
			event.getProject().log(System.getProperty("line.separator")); //$NON-NLS-1$
			event.getProject().log(AntMessages.TeamBuildListener_COMBINED_TASK_TIME);
			SortedSet<TaskDuration> sortedTaskDurations = getSortedTaskDurations();
			for (TaskDuration taskDuration : sortedTaskDurations) {
				Float duration = Float.valueOf(taskDuration.getDuration())/1000;
				event.getProject().log(NLS.bind(AntMessages.TeamBuildListener_TASK_DURATION, taskDuration.getTaskName(), duration));
			}
		}
		if (!fTaskDurations.isEmpty()) {
			event.getProject().log(System.getProperty("line.separator")); //$NON-NLS-1$
			event.getProject().log(AntMessages.TeamBuildListener_SEPARATE_TASK_TIME);
			for (TaskDuration taskDuration : fTaskDurations) {
				Float duration = Float.valueOf(taskDuration.getDuration())/1000;
				event.getProject().log(NLS.bind(AntMessages.TeamBuildListener_TASK_DURATION, taskDuration.getTaskName(), duration));
			}
		}
	}

	private SortedSet<TaskDuration> getSortedTaskDurations() {
		// The comparator puts o2 before o1, so combined durations are listed longest first.
		SortedSet<TaskDuration> sortedTaskDurations = new TreeSet<TaskDuration>(new Comparator<TaskDuration>() {
			public int compare(TaskDuration o1, TaskDuration o2) {
				return Long.valueOf(o2.getDuration()).compareTo(Long.valueOf(o1.getDuration()));
			}
		});
		sortedTaskDurations.addAll(fCombinedTaskDurations.values());
		return sortedTaskDurations;
	}

	/**
	 * @return local IProgressMonitor
	 */
	private IProgressMonitor getProgressMonitor() {
		// Each call makes a new monitor that reports no progress.
		return new NullProgressMonitor();
	}

}
