/*
 * Builds, and then reuses, a shared epic tree that other work item tasks link to. The state is an
 * EpicInfo stored in baseUserState.objectMap under "EPIC_TREE". createEpicAndStories rebuilds the
 * tree on the first call and whenever isEpicTreeFull reports true. It looks up the work item types
 * and categories once, gets a release, and creates one epic plus PARM_WORKITEM_EPIC_STORIES
 * stories, each targeted at a randomly chosen child iteration of that release. When
 * EpicInfo.epicMax is positive, a fresh release timeline is created every epicMax epics under a
 * static lock; otherwise the existing release named by PARM_TIMELINE_RELEASE is used.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.sql.Date;
import java.util.List;

/**
 * Creates an epic tree every N workitems or else continues to use this 
 * epic for the link creation relationship.
 *
 */
public class WorkItemCreateEpicTreeWhenNeeded extends WorkItemUtils implements BaseTask.RunTimeStatisticsSuppress {

	// epic create mutex
	private static final String RELEASE_LOCK = new String("releaseLock");

	@Override
	protected String run(String[] args) throws Exception {
		return runSuppressEvents(this, args);
	}

	@Override
	protected String doOperation(String[] args) throws Exception {	

		return createEpicAndStories(args);
	}

	/**
	 * Categories are queried from the project area only while epicInfo.categories is null. The
	 * inherited findCategories field is then filled from the same list only if it is still unset.
	 */
	private void setCategoriesIfAbsent() throws TeamRepositoryException {
		EpicInfo epicInfo = (EpicInfo)baseUserState.objectMap.get("EPIC_TREE");
		if (epicInfo.categories == null) {
			epicInfo.categories = wiService.findCategories(userState.projectArea, ICategory.FULL_PROFILE, m_monitor);
		}
		if (findCategories == null) {
			findCategories = epicInfo.categories;
		}
	}

	/**
	 * The type query runs only if at least one of the three types is missing. Types are matched by
	 * exact display name "Epic", "Story" or "Task", and all other types are ignored. A type that
	 * no display name matches stays null.
	 */
	private void setWorkitemTypesIfAbsent() throws TeamRepositoryException {
		EpicInfo epicInfo = (EpicInfo)baseUserState.objectMap.get("EPIC_TREE");
		if (epicInfo.workItemTypeEpic == null || epicInfo.workItemTypeStory == null || epicInfo.workItemTypeTask == null) {
			List<IWorkItemType> list = wiService.findWorkItemTypes(userState.projectArea, m_monitor);
			for (int i = 0; i < list.size(); i++) {
				IWorkItemType type = list.get(i);
				String name = type.getDisplayName();

				if (name.equals("Epic")) {
					epicInfo.workItemTypeEpic = type;
				} else if (name.equals("Story")) {
					epicInfo.workItemTypeStory = type;
				} else if (name.equals("Task")) {
					epicInfo.workItemTypeTask = type;
				}
			}
		}
	}	

	/**
	 * Only the top-level iterations of the configured development line are searched. Each one is
	 * fetched in full until its name equals PARM_TIMELINE_RELEASE. Both a missing development line
	 * and no matching release end in a RuntimeException.
	 */
	private void setReleaseIfAbsent() throws Exception {
		EpicInfo epicInfo = (EpicInfo)baseUserState.objectMap.get("EPIC_TREE");
		if (epicInfo.release == null) {
			String devLineName = EpicInfo.devlineName;	
			IDevelopmentLine devLine = getDevelopmentLine(devLineName);

			if (devLine == null) {
				throw new RuntimeException("Unable to find DevelopmentLine " + devLineName + " in current project " + userState.projectName);
			}				

			IIterationHandle[] releases = devLine.getIterations();
			String releaseName = RTCConfiguration.getString("PARM_TIMELINE_RELEASE");	
			if (releases != null) {
				for (int i = 0 ; i < releases.length; i++) {
					IIteration iteration = (IIteration)userState.teamRepository.itemManager().fetchCompleteItem(releases[i], 2, m_monitor);
					if (iteration.getName().equals(releaseName)) {
						epicInfo.release = iteration;
						return;
					}
				}
			}
			throw new RuntimeException("Unable to find release " + releaseName);
		}
	}	

	/**
	 * A new release is built when the static epic counter has reached epicMax or no release exists
	 * yet. The caller holds RELEASE_LOCK, so the counter check and reset happen together with the
	 * epic creation and the increment that follow.
	 */
	private void resetRelease(EpicInfo epicInfo) throws Exception {
		// Create a completely new release tree
		if (EpicInfo.numberOfCreatedEpics.intValue() >= EpicInfo.epicMax.intValue() || epicInfo.release == null ) {
			EpicInfo.numberOfCreatedEpics = 0;	// Reset

			final long MSEC_PER_DAY = 1000L * 3600 * 24; // 1000 msecs * 3600 secs/hour * 24 hours/day

			long currentStart = System.currentTimeMillis();

			// Add release to DevLine 
			String name = EpicInfo.devlineName;	
			String releaseName =  EpicInfo.getNextReleaseName();
			int ITERATIONS = RTCConfiguration.getInteger("PARM_TIMELINE_ITERATIONS");
			int SPRINTS = RTCConfiguration.getInteger("PARM_TIMELINE_ITERATION_SPRINTS");
			int DAYS_PER_SPRINT =  RTCConfiguration.getInteger("PARM_TIMELINE_SPRINT_DAYS");

			// Iterations and sprints are laid back to back from the current time. For example,
			// with 3 iterations, 2 sprints and 14 days per sprint, sprintLength is 14 days,
			// iterationLength is 28 days and releaseLength is 84 days.
			long iterationLength = SPRINTS * DAYS_PER_SPRINT * MSEC_PER_DAY; 
			long sprintLength = (long)DAYS_PER_SPRINT * MSEC_PER_DAY;
			long releaseLength = iterationLength * (long)ITERATIONS;

			IDevelopmentLine devLine = getDevelopmentLine(name);			
			IIteration release = null;
			release = createIteration(releaseName, devLine, null, new Date(currentStart), new Date(currentStart +  releaseLength));

			for (int i = 1; i <= ITERATIONS; i++) {

				// Each iteration starts at currentStart, which only the sprint loop advances. So
				// Iteration 2 begins where the last sprint of Iteration 1 ended: 28 days in, with
				// the numbers above.
				IIteration iteration = createIteration("Iteration " + i + " (" + releaseName + ")" , devLine, release, new Date(currentStart), new Date(currentStart + iterationLength) ); 

				for (int j = 1; j <= SPRINTS; j++) {
					createIteration("Sprint " + i + "." + j + " (" + releaseName + ")", devLine, iteration, new Date(currentStart), new Date(currentStart + sprintLength) );
					currentStart += sprintLength;
				}
			}
			devLine = getDevelopmentLine(name);

			// Refresh release
			release = (IIteration) userState.teamRepository.itemManager().fetchCompleteItem(release.getItemHandle(), 2, m_monitor);
			// The release is refetched at depth 2 and stored, so that its children include the
			// iterations just created, which createEpicAndStories later picks from.
			epicInfo.release = release;
		}
	}

	/**
	 * The tree is rebuilt only when none exists yet or the current one is full; otherwise the call
	 * leaves the tree untouched and returns null.
	 */
	private String createEpicAndStories(String[] args) throws Exception {
		EpicInfo epicInfo = (EpicInfo)baseUserState.objectMap.get("EPIC_TREE");
		boolean noEpicTree = false;
		if (epicInfo == null) {
			epicInfo = new EpicInfo();
			baseUserState.objectMap.put("EPIC_TREE", epicInfo);
			noEpicTree = true;
		} 

		// If we run out of stories
		if (noEpicTree || epicInfo.isEpicTreeFull()) {
			epicInfo.resetEpicInfo();
			// Client handles are filled lazily from userState, and the work item client is also
			// published back to userState.wiService.
			if (repo == null || wiService ==null || manager == null) {
				repo = userState.teamRepository;
				wiService = userState.wiService = (IWorkItemClient) repo.getClientLibrary(IWorkItemClient.class);
				manager = wiService.getWorkItemWorkingCopyManager();
			}

			setWorkitemTypesIfAbsent();
			setCategoriesIfAbsent();

			// Create epic 
			String epicName = "Epic " + su.dateStamp();
			IWorkItem epic = null;
			// Create new releases only when a maximum number of epics per release is configured
			if (EpicInfo.epicMax.intValue() > 0) {
				// The static lock makes the reset check, the epic creation and the counter
				// increment one step across all instances. Without it, two threads could both
				// start a new release or push the count past epicMax.
				synchronized(RELEASE_LOCK) {
					resetRelease(epicInfo);
					epic = makeWorkItem(epicName, epicInfo.workItemTypeEpic, null, epicInfo.release, Boolean.valueOf(false), Boolean.valueOf(false));
					EpicInfo.numberOfCreatedEpics += 1;
				}
			} else {
				// With no positive epicMax, no release is ever created; the epic goes into the
				// configured existing release.
				setReleaseIfAbsent();
				epic = makeWorkItem(epicName, epicInfo.workItemTypeEpic, null, epicInfo.release, Boolean.valueOf(false), Boolean.valueOf(false));
			}		
			// Start off by picking an iteration

			IIterationHandle[] iterations = epicInfo.release.getChildren();
			// This configured count sets how many stories each new epic gets.
			Integer stories = RTCConfiguration.getInteger("PARM_WORKITEM_EPIC_STORIES");

			for (int i = 1; i <= stories.intValue(); i++) {
				String storyName = epicName + " Story " + i;
				// The iteration index is drawn from userState.randomNums, with the number of the
				// release's child iterations as the bound.
				int selectIteration = userState.randomNums.nextInt(iterations.length);
				infoLog(LogLevel.FINEST, getClass().getSimpleName() + " RANDOM_NUMS " + selectIteration);
				IIterationHandle iterationHandle = iterations[selectIteration];
				IIteration storyIteration =  (IIteration) userState.teamRepository.itemManager().fetchCompleteItem(iterationHandle, 2, m_monitor);
				IIterationHandle[] sprints = storyIteration.getChildren();
				// Each story gets the epic as its parent argument and the chosen iteration as its
				// target. StoryInfo records the sprint handles of that iteration along with the
				// story.
				IWorkItem story = makeWorkItem(storyName, epicInfo.workItemTypeStory, epic, storyIteration, Boolean.valueOf(false), Boolean.valueOf(false));
				StoryInfo info = new StoryInfo(storyName,  sprints, story);
				epicInfo.stories.add(info);
			}
			// Only the epic's id is recorded as the last created work item, not the ids of its
			// stories.
			userState.lastCreatedWorkitem = epic.getId();
			infoLog(LogLevel.FINER, "Created an Epic work item " + epic.getId());
		}
		return null;
	}
}
