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
 * Build Listener to communicate back to the Build Engine the status of the
 * Builds so that the Build Engine can track the builds it has started and
 * perform any needed clean up.
 * 
 */
public class TeamBuildListener implements BuildListener {

	/**
	 * Property that can be used to enable verbose logging
	 */
	public static final String VERBOSE_PROPERTY = "team.build.listener.verbose"; //$NON-NLS-1$
	
    /**
     * Minimal properties fetched for each pending build result at session end. They are enough to
     * test its state and, when verbose, to reach its definition.
     */
    private Collection MIN_PROPERTIES = Arrays.asList(new String[] {
    		IBuildResult.PROPERTY_BUILD_STATE,
    		IBuildResult.PROPERTY_BUILD_DEFINITION,
    		IBuildResult.PROPERTY_BUILD_STATUS});
    
    /**
     * Static, so builds registered through startBuild are seen by whichever listener instance
     * handles buildFinished. It is keyed by the build result's UUID string and maps to the
     * repository holding that result. Registering the same result again replaces the repository.
     */
    private static Hashtable<String, ITeamRepository> fgStartedBuilds;
    /**
     * Milliseconds spent within toolkit APIs. It is summed by incrementBuildToolkitTime, reset by
     * buildStarted, and shared by all listener instances.
     */
    private static long fgTotalBuildToolkitTime;
    /**
     * Start time of the latest run of each task name. A repeated or nested task of the same name
     * overwrites the earlier entry, and entries are never removed.
     */
    private Hashtable<String, Long> fTaskStartTimes = new Hashtable<String, Long>();
    /**
     * One entry per finished timed task, in finish order, printed unsorted under the separate-task
     * heading.
     */
    private List<TaskDuration> fTaskDurations = new LinkedList<TaskDuration>();
    /**
     * Running total per task name. Each update stores a new TaskDuration rather than changing the
     * old one.
     */
    private Map<String, TaskDuration> fCombinedTaskDurations = new HashMap<String, TaskDuration>();
    
    /**
	 * Class to represent the duration of a single task, or sum of durations of
	 * tasks of the same type
	 */
	private class TaskDuration {
		/**
		 * Immutable. Totals are built by creating a new instance from the previous one.
		 */
		final String fTaskName;
		final long fDuration;
		
		public TaskDuration(String taskName, long duration) {
			fTaskName = taskName;
			fDuration = duration;
		}

		/**
		 * Return the task name
		 * @return the task name
		 */
		protected String getTaskName() {
			return fTaskName;
		}

		/**
		 * Return the duration of the task in milliseconds
		 * 
		 * @return the duration of the task in milliseconds
		 */
		protected long getDuration() {
			return fDuration;
		}
		
	}
    
    static {
        // The platform must be running before any repository is contacted. It is started only when
        // the host has not already done so.
        if (!TeamPlatform.isStarted()) {
            TeamPlatform.startup();
        }
        fgStartedBuilds = new Hashtable<String, ITeamRepository>();
        fgTotalBuildToolkitTime = 0L;
    }
    
    /**
     * Register a build result, for auto completion of the build if it is still in 
     * the state of in progress when the build engine session ends.
     * 
     * @param buildResultHandle the build result handle
     * @param teamRepository the team repository
     */
    public static void startBuild(IBuildResultHandle buildResultHandle, ITeamRepository teamRepository){
        // Keyed by UUID value, so completeBuild can remove the entry using any handle to the same
        // result.
        fgStartedBuilds.put(buildResultHandle.getItemId().getUuidValue(), teamRepository);
    }
    
    /**
     * Auto-completion is not required on this buildResultHandle as the build has been completed
     * in a normal fashion.
     * 
     * @param buildResultHandle the build result handle
     */
    public static void completeBuild(IBuildResultHandle buildResultHandle){
        fgStartedBuilds.remove(buildResultHandle.getItemId().getUuidValue());
    }
    
    /**
     * Add the time taken within toolkit APIs during a build
     * 
     * @param toolkitTimeTaken
     */
    public static void incrementBuildToolkitTime(long toolkitTimeTaken){
        // Expected in milliseconds and printed divided by 1000 as seconds, e.g. 2500 prints as
        // 2.5.
        fgTotalBuildToolkitTime += toolkitTimeTaken;
    }
    
    /* (non-Javadoc)
     * @see org.apache.tools.ant.BuildListener#buildStarted(org.apache.tools.ant.BuildEvent)
     */
    public void buildStarted(BuildEvent event) {
        // Reset our record of time spent within toolkit API.
        fgTotalBuildToolkitTime = 0L;
     }
    
    /* (non-Javadoc)
     * @see org.apache.tools.ant.BuildListener#buildFinished(org.apache.tools.ant.BuildEvent)
     */
    public void buildFinished(BuildEvent event) {
		
		// Timings are printed before auto-completion, so the summary appears even when completion
		// logs warnings.
		if(verboseLogging(event.getProject())) {
			printTaskDurations(event);
		}
		
        // Entries are removed inside this loop by completeBuild and by the catch block. A
        // Hashtable key Enumeration does not throw ConcurrentModificationException for this,
        // unlike an iterator over keySet.
        Enumeration enumeratedBuilds = fgStartedBuilds.keys();
        while(enumeratedBuilds.hasMoreElements()){
            String buildResultUUID = (String) enumeratedBuilds.nextElement();
            try {
                ITeamRepository teamRepository = (ITeamRepository) fgStartedBuilds.get(buildResultUUID);
                // The session may have ended by the time the build finishes, so log in again
                // before fetching.
                if(!teamRepository.loggedIn()) {
                    teamRepository.login(getProgressMonitor());
                }
                IItemHandle itemHandle = IBuildResult.ITEM_TYPE.createItemHandle(UUID.valueOf(buildResultUUID), null);
                IBuildResult buildResult = (IBuildResult) teamRepository.itemManager()
                        .fetchPartialItem(itemHandle, 1, MIN_PROPERTIES, getProgressMonitor());
                // Results already COMPLETED elsewhere are left unchanged apart from the logout
                // below.
                if(buildResult.getState() != BuildState.COMPLETED){
                    // Status reflects only the outcome of the whole Ant build: OK when the event
                    // has no exception, ERROR otherwise.
                    BuildStatus buildStatus = BuildStatus.OK;
                    if(event.getException() != null) {
                        buildStatus = BuildStatus.ERROR;
                    }
                    ClientFactory.getTeamBuildRequestClient(teamRepository)
                    	.makeBuildCompleteWithStatus(buildResult, buildStatus, IBuildResult.PROPERTIES_REQUIRED, getProgressMonitor());
                    // Drops the entry so a later session end does not try to complete it again.
                    completeBuild(buildResult);
                    if (verboseLogging(event.getProject())) {
                        IBuildDefinition definition = 
                            (IBuildDefinition) teamRepository.itemManager().
                            	fetchCompleteItem(buildResult.getBuildDefinition(), 
                                        0, this.getProgressMonitor());
                        event.getProject().log
                            (
                                NLS.bind
                                    (
                                     AntMessages.TeamBuildListener_AUTO_COMPLETE_BUILD, 
                                     definition.getId(),
                                     buildResultUUID
                                    ),
                                Project.MSG_INFO
                            );
                    }
                }

                // Runs for every entry that did not throw, including results that were already
                // complete. It is skipped when a TeamRepositoryException is thrown.
                teamRepository.logout();
                
            } catch (TeamRepositoryException e) {
                // A failed entry is dropped and not retried at the next build end. The warnings
                // carry the UUID and the repository message.
                fgStartedBuilds.remove(buildResultUUID);
                event.getProject().log(
                		NLS.bind(
                		         AntMessages.TeamBuildListener_FAILED_TO_AUTO_COMPLETE_BUILD, 
                		         buildResultUUID), 
                		Project.MSG_WARN);
                event.getProject().log(e.getLocalizedMessage(), Project.MSG_WARN);
            }
        
        }
        
    }


	/* (non-Javadoc)
     * @see org.apache.tools.ant.BuildListener#messageLogged(org.apache.tools.ant.BuildEvent)
     */
    public void messageLogged(BuildEvent event) {
    }

    /* (non-Javadoc)
     * @see org.apache.tools.ant.BuildListener#targetFinished(org.apache.tools.ant.BuildEvent)
     */
    public void targetFinished(BuildEvent event) {
	}

    /* (non-Javadoc)
     * @see org.apache.tools.ant.BuildListener#targetStarted(org.apache.tools.ant.BuildEvent)
     */
    public void targetStarted(BuildEvent event) {
	}

    /* (non-Javadoc)
     * @see org.apache.tools.ant.BuildListener#taskFinished(org.apache.tools.ant.BuildEvent)
     */
    public void taskFinished(BuildEvent event) {

		/*
		 * Calculate the duration of the task, the sum of durations of tasks of
		 * this type, update the task duration by name list and the cumulative
		 * duration by task name map
		 */
		long taskFinishedTime = System.currentTimeMillis();
		
		// Timing is keyed by task name, not instance, so each finish pairs with the most recent
		// start of that name.
		String taskName = event.getTask().getTaskName();

		Long taskStartTime = (Long) fTaskStartTimes.get(taskName);

		// Excluded tasks (property, taskdef, echo, fail) never record a start time, so they are
		// never timed.
		if (null != taskStartTime) {
			// Example: a start at 1000 and a finish at 3500 give 2500 ms.
			Long duration = taskFinishedTime - taskStartTime.longValue();
			fTaskDurations.add(new TaskDuration(taskName, duration));

			// Example: two runs of the same task taking 2500 and 1500 ms give a combined 4000 ms.
			TaskDuration taskDuration = (TaskDuration) fCombinedTaskDurations.get(taskName);
			if (taskDuration != null) {
				taskDuration = new TaskDuration(taskName, duration.longValue()
						+ taskDuration.getDuration());
			} else {
				taskDuration = new TaskDuration(taskName, duration.longValue());
			}
			fCombinedTaskDurations.put(taskName, taskDuration);
		}
	}

    /* (non-Javadoc)
     * @see org.apache.tools.ant.BuildListener#taskStarted(org.apache.tools.ant.BuildEvent)
     */
    public void taskStarted(BuildEvent event) {
		// The exclusion test below ignores case, but the name is stored exactly as reported.
		String taskName = event.getTask().getTaskName();

		/*
		 * If this is not "property", "taskdef", "echo", or "fail" (which are
		 * the ones we don't want to see) add the start time to the map of task
		 * start times
		 */
		if ((!taskName.equalsIgnoreCase("property")) && (!taskName.equalsIgnoreCase("taskdef")) //$NON-NLS-1$ //$NON-NLS-2$
				&& (!taskName.equalsIgnoreCase("echo")) && (!taskName.equalsIgnoreCase("fail")))  //$NON-NLS-1$//$NON-NLS-2$
		{
			// Starting the same task name again before it finishes overwrites the earlier start
			// time.
			fTaskStartTimes.put(event.getTask().getTaskName(), Long
					.valueOf(System.currentTimeMillis()));
		}
	}

    /**
	 * Get a boolean value indicating if verbose logging is to be enable. The
	 * default behavior is not to use verbose logging, unless the project
	 * contains a property {@link #VERBOSE_PROPERTY} with some value
	 * 
	 * @param project
	 *            - the project for which we are checking for the verbose property value
	 * 
	 * @return boolean indicating if verbose logging is enabled
	 */
	private boolean verboseLogging(Project project) {
		// Any value, even "false" or empty, turns verbose logging on. Only an absent property
		// turns it off.
		if (!(project.getProperty(VERBOSE_PROPERTY) == null)) {
			return true;
		}
		return false;
	}
	
    /**
	 * Prints all task durations and the total time spent within the Team Build
	 * Toolkit
	 */
	private void printTaskDurations(BuildEvent event) {

		// Empty line
		event.getProject().log(System.getProperty("line.separator")); //$NON-NLS-1$
		event.getProject().log(System.getProperty("line.separator")); //$NON-NLS-1$

		// Milliseconds are shown as seconds, e.g. 2500 becomes 2.5.
		event.getProject().log(
				NLS.bind(	
					AntMessages.TeamBuildListener_TOTAL_TOOLKIT_TIME,
					Float.valueOf(Float.valueOf(fgTotalBuildToolkitTime).floatValue() / 1000)));

		if (!fCombinedTaskDurations.isEmpty()) {

			event.getProject().log(System.getProperty("line.separator")); //$NON-NLS-1$

			event.getProject().log(AntMessages.TeamBuildListener_COMBINED_TASK_TIME);

			//Create and populate a sorted set and sort by maximum time
			SortedSet<TaskDuration> sortedTaskDurations = getSortedTaskDurations();
			
			// Longest combined duration first.
			for (TaskDuration taskDuration : sortedTaskDurations) {
				Float duration = Float.valueOf(taskDuration.getDuration()) / 1000;
				event.getProject().log(				
						NLS.bind(
								AntMessages.TeamBuildListener_TASK_DURATION, 
								taskDuration.getTaskName(), 
								duration));
			}
		}

		if (!fTaskDurations.isEmpty()) {

			event.getProject().log(System.getProperty("line.separator")); //$NON-NLS-1$

			event.getProject().log(AntMessages.TeamBuildListener_SEPARATE_TASK_TIME);

			//Print out the per task timing
			for (TaskDuration taskDuration : fTaskDurations) {
				Float duration = Float.valueOf(taskDuration.getDuration()) / 1000;
				event.getProject().log(
						NLS.bind(
								AntMessages.TeamBuildListener_TASK_DURATION, 
								taskDuration.getTaskName(), 
								duration));
			}
		}
	}
	
	/**
	 * 
	 * Create, populate and return a sorted set of types
	 * @return the sorted set
	 */
	private SortedSet<TaskDuration> getSortedTaskDurations() {
		// Create set and populate it with types
		// A TreeSet puts elements in sorted order based on the
		// comparator.compare() method of the supplied Comparator
		SortedSet<TaskDuration> sortedTaskDurations = new TreeSet<TaskDuration>(
			new Comparator<TaskDuration>() {
				// Equal durations compare as 0, so the TreeSet keeps only one of several task
				// names with the same combined total.
				public int compare(TaskDuration o1, TaskDuration o2) {
					// Sort from largest duration down
					return Long.valueOf(o2.getDuration()).compareTo(
							Long.valueOf(o1.getDuration()));
				}
			});

		//Populate the set
		sortedTaskDurations.addAll(fCombinedTaskDurations.values());

		return sortedTaskDurations;
	}

	/**
	 * A new no-op monitor per call, so no progress is reported and no cancellation is observed.
	 */
	private IProgressMonitor getProgressMonitor() {
        return new NullProgressMonitor();
    }

}
