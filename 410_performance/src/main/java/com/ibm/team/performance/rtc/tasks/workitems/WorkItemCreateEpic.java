/*
 * Builds one Epic work item tree inside a named release of a configured development line. It
 * resolves the development line and the Epic, Story, Task and Defect types, then finds the release
 * iteration by name and creates the Epic there. Each Story goes under the Epic in a randomly
 * chosen child iteration of the release. Each Story then gets a configured number of Task or
 * Defect children, each in a random sprint of that Story's iteration. The Epic's id and item are
 * left in userState for later tasks.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.RandomPickSelector;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.util.List;

public class WorkItemCreateEpic extends WorkItemUtils {

	@Override
	protected String run(String[] args) throws Exception {
		return runSuppressEvents(this, args);		
	}

	@Override
	protected String doOperation(String[] args) throws Exception {
		// Create a work item of type Epic with a configured number of Story work
		// items.

		// For each Story we will add a configured number of Task or Defect work items,
		// the type chosen at random

		// The Epic and Story work items are assigned to the Release

		// The Task work items are assigned to a Sprint of the Story's iteration.

		String devLineName = RTCConfiguration.getString("PARM_TIMELINE_NAME");
		if (devLineName == null || devLineName.equals(""))
			throw new Exception("PARM_TIMELINE_NAME property not set to provide development line name");

		IDevelopmentLine devLine = getDevelopmentLine(devLineName);
		if (devLine == null)
			throw new Exception("Unable to find DevelopmentLine " + devLineName
					+ " in current project " + userState.projectName);

		baseUserState.getInteger("PARM_WORKITEM_DESCRIPTION_SIZE");

		repo = userState.teamRepository;

		// The client is stored both in the inherited field and in userState, so later tasks
		// sharing userState can reuse it.
		wiService = userState.wiService = (IWorkItemClient)repo.getClientLibrary(IWorkItemClient.class);
		manager = wiService.getWorkItemWorkingCopyManager();
		IItemManager itemMgr = userState.teamRepository.itemManager();
		IWorkItemType workItemTypeEpic = null;
		IWorkItemType workItemTypeStory = null;
		IWorkItemType workItemTypeTask = null;
		IWorkItemType workItemTypeDefect = null;

		// Types are matched by exact display name, and a later type with the same name replaces an
		// earlier one.
		List<IWorkItemType> list = wiService.findWorkItemTypes(userState.projectArea, m_monitor);
		for (int i=0; i<list.size(); i++) {
			IWorkItemType w = list.get(i);
			String n = w.getDisplayName();
			if (n.equals("Epic")) {
				workItemTypeEpic = w;
			}
			else if (n.equals("Story"))  {
				workItemTypeStory = w;
			}
			else if (n.equals("Task"))   {
				workItemTypeTask = w;
			}
			else if (n.equals("Defect")) {
				workItemTypeDefect = w;
			}
		}
		
		// The project area's categories are cached in the inherited findCategories field before
		// any work item is created.
		findCategories = wiService
				.findCategories(userState.projectArea,
						ICategory.FULL_PROFILE, m_monitor);

		// Number of Story work items for the Epic
		Integer stories = RTCConfiguration.getInteger("PARM_WORKITEM_EPIC_STORIES");

		// Number of tasks for each Story
		Integer tasks = RTCConfiguration.getInteger("PARM_WORKITEM_EPIC_TASKS");

		String epicName = "Epic " + su.dateStamp();

		IIterationHandle[] releases = devLine.getIterations();

		IIteration release = null;

		String releaseName = RTCConfiguration.getString("PARM_TIMELINE_RELEASE");

		// Find the release by name
		if (releases != null) {

			// Each release handle is fully fetched only to read its name, and the first exact
			// match stops the search.
			for (int i = 0; i < releases.length; i++) {
				IIteration iteration = (IIteration) userState.teamRepository
						.itemManager().fetchCompleteItem(releases[i],
								2, m_monitor);
				String name = iteration.getName();

				if (name.equals(releaseName)) {
					release = iteration;
					break;
				}
			}
		}

		// A missing or misspelled PARM_TIMELINE_RELEASE ends the operation here, before the Epic
		// is created.
		if (release == null) 
			throw new Exception("Unable to find "
					+ "release " + releaseName);

		// The Epic has no parent and is placed in the release itself.
		IWorkItem epic = makeWorkItemFromFactory(epicName, workItemTypeEpic, null,
				release);

		IIterationHandle[] iterations = release.getChildren();

		// Stories are numbered from 1, so with a stories setting of 3 the names run "Epic <stamp>
		// Story 1" to "Story 3".
		for (int i = 1; i <= stories; i++) {

			String storyName = epicName + " Story " + i;


			int selectIteration = userState.randomNums.nextInt(iterations.length);
			infoLog(LogLevel.FINEST, this.getClass().getSimpleName() + " RANDOM_NUMS "
					+ selectIteration);
			IIterationHandle iterationHandle = iterations[selectIteration];
			IIteration storyIteration = (IIteration) itemMgr.fetchCompleteItem(
					iterationHandle, 2, m_monitor);
			// The sprints of the chosen iteration are the pool that this Story's Task and Defect
			// items are drawn into.
			IIterationHandle[] sprints = storyIteration.getChildren();

			IWorkItem story = makeWorkItemFromFactory(storyName, workItemTypeStory, epic,
					storyIteration);

			for (int j = 1; j <= tasks; j++) {

				// Now make the tasks for the story
				
				RandomPickSelector taskDefectSelector = new RandomPickSelector("taskDefectSelector");
				// Select a Sprint for the task or defect work item
				int selectSprint = userState.randomNums.nextInt(sprints.length);
				infoLog(LogLevel.FINEST, this.getClass().getSimpleName() + " RANDOM_NUMS "
						+ selectSprint);
				IIterationHandle sprintHandle = sprints[selectSprint];
				IIteration taskSprint = (IIteration) itemMgr
						.fetchCompleteItem(sprintHandle, 2, m_monitor);

				IWorkItemType workItemType = null;
				// About 85 percent of the children become Tasks and the rest become Defects, with
				// a fresh selector for each child.
				if (taskDefectSelector.percent(85)) {
					workItemType = workItemTypeTask;
				} else {
					workItemType = workItemTypeDefect;
				}
				
				String taskName;
				// Tasks and Defects share the counter j, e.g. "... Story 2 Task 1" then "... Story
				// 2 Defect 2".
				taskName = storyName + " " + workItemType.getDisplayName() + " "  + j;

				makeWorkItemFromFactory(taskName, 
						workItemType, story, taskSprint);


			}
		}
		// The id is recorded only after the whole tree has been created.
		userState.lastCreatedWorkitem = epic.getId();
		infoLog(LogLevel.FINER, "Created an Epic work item " + epic.getId());
		userState.workItem = epic;
		return null;
	}
}
