/*
 * Creates one Epic work item in a configured release together with child Stories and Tasks. run
 * hands the work to the inherited runSuppressEvents, and doOperation holds the creation logic.
 * doOperation resolves the development line and release from configuration, finds the Epic, Story
 * and Task types by display name and loads the project's categories into the inherited
 * findCategories. It then creates the Epic in the release, each Story in a randomly chosen child
 * iteration of the release, and each Task in a randomly chosen sprint of its Story's iteration,
 * and records the Epic in userState.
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
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemType;

import java.util.List;

public class WorkItemCreateEpic extends WorkItemUtils {

    /**
     * These three fields are assigned at the start of doOperation and stay visible to subclasses.
     */
    protected ITeamRepository repo;
    protected IWorkItemClient wiService;
    protected IWorkItemWorkingCopyManager manager;
	
	@Override
	protected String run(String[] args) throws Exception {
		return runSuppressEvents(this, args);
	}
	
	@Override
	protected String doOperation(String[] args) throws Exception {
		
		String devLineName = RTCConfiguration.getString("PARM_TIMELINE_NAME");
		if(devLineName == null || devLineName.equals("")) throw new Exception("PARM_TIMELINE_NAME property not set to provide development line name");
		
		IDevelopmentLine devLine = getDevelopmentLine(devLineName);
		if(devLine==null)
			// Following exception is fatal (too serious to issue non-fatal warning):
			throw new Exception("Unable to find DevelopmentLine "+devLineName+" in current project "+userState.projectName);

		baseUserState.getInteger("PARM_WORKITEM_DESCRIPTION_SIZE");
		
	    repo = userState.teamRepository;
		// The client is also stored in userState.wiService, so the shared state holds the same
		// client.
		wiService = userState.wiService = (IWorkItemClient)repo.getClientLibrary(IWorkItemClient.class);
        manager = wiService.getWorkItemWorkingCopyManager();
        IItemManager itemMgr = userState.teamRepository.itemManager();
        
		IWorkItemType workItemTypeEpic = null;
		IWorkItemType workItemTypeStory = null;
		IWorkItemType workItemTypeTask = null;

		List<IWorkItemType> list = wiService.findWorkItemTypes(
				userState.projectArea, m_monitor);
		// Types match by exact display name; a type missing from the project leaves its variable
		// null, and that null is what makeWorkItem later receives.
		for (int i = 0; i < list.size(); i++) {
			IWorkItemType type = list.get(i);
			String name = type.getDisplayName();
			if (name.equals("Epic")) {
				workItemTypeEpic = type;
			} else if (name.equals("Story")) {
				workItemTypeStory = type;
			} else if(name.equals("Task")) {
				workItemTypeTask = type;
			}
		}
		// Every category of the project area is loaded with the full profile into the inherited
		// findCategories field.
		findCategories = wiService.findCategories(userState.projectArea, ICategory.FULL_PROFILE,
				m_monitor);

		Integer stories = RTCConfiguration.getInteger("PARM_WORKITEM_EPIC_STORIES");
		Integer tasks = RTCConfiguration.getInteger("PARM_WORKITEM_EPIC_TASKS");
		Integer tasksClosed = RTCConfiguration.getInteger("PARM_WORKITEM_EPIC_TASKS_CLOSED");
		// Story and Task names extend this name, e.g. "Epic <stamp> Story 2 Task 3".
		String epicName = "Epic "+su.dateStamp();
		IIterationHandle[] releases = devLine.getIterations();
		IIteration release = null;
		String releaseName = RTCConfiguration.getString("PARM_TIMELINE_RELEASE");
		if(releases!=null)
		{
			for(int i=0; i<releases.length; i++)
			{
				IIteration iteration = (IIteration)userState.teamRepository.itemManager().
									fetchCompleteItem(releases[i], 2, m_monitor);
				
				if(iteration.getName().equals(releaseName))
				{
					release = iteration;
					break;
				}
			}
		}
		if(release==null)
		{
			// A missing release is fatal, since the Epic and every Story and Task are placed in it
			// or its children.
			throw new Exception("Unable to find release "+releaseName);
		}
		// The Epic has no parent and sits in the release itself; the last two flags are false for
		// the Epic and Stories, while Tasks pass true and a randomly chosen closed flag.
		IWorkItem epic = makeWorkItem(epicName, workItemTypeEpic, null, release, Boolean.valueOf(false), Boolean.valueOf(false));
		IIterationHandle[] iterations = release.getChildren();
		
		// stories and tasks are unboxed here; a count of zero creates no Stories or no Tasks.
		for(int i=1; i<=stories; i++)
		{
			String storyName = epicName + " Story " + i;
			
            
            // Picks one of the release's child iterations at random for this Story; that
            // iteration's children are the sprints offered to the Story's Tasks.
            int selectIteration = rn.nextInt(iterations.length);
            IIterationHandle iterationHandle = iterations[selectIteration];
            IIteration storyIteration = (IIteration)itemMgr.fetchCompleteItem(iterationHandle, 2, m_monitor);
			
            IIterationHandle[] sprints = storyIteration.getChildren();
            
			IWorkItem story = makeWorkItem(storyName, workItemTypeStory, epic, storyIteration, Boolean.valueOf(false), Boolean.valueOf(false));

			// now create the tasks to go with the story
			for(int j=1; j<=tasks; j++)
			{
				String taskName = storyName+" Task "+j;
				
	            // Each Task draws its own sprint, so Tasks of one Story can land in different
	            // sprints.
	            int selectSprint = rn.nextInt(sprints.length);
	            IIterationHandle sprintHandle = sprints[selectSprint];
	            IIteration taskSprint = (IIteration)itemMgr.fetchCompleteItem(sprintHandle, 2, m_monitor);
	            
	            // Some of tasks get created closed, some open:
	            RandomPickSelector closedSelector = new RandomPickSelector("WorkItemCreateEpic.Closed");
	            // tasksClosed from PARM_WORKITEM_EPIC_TASKS_CLOSED is handed to percent to decide,
	            // per Task, whether it is created closed.
	            Boolean closed = closedSelector.percent(tasksClosed);
				makeWorkItem(taskName, workItemTypeTask, story, taskSprint, Boolean.valueOf(true), closed);
			}
		}
			
		// The Epic's id and the work item itself are left in the shared userState after creation.
		userState.lastCreatedWorkitem = epic.getId();
		infoLog(LogLevel.FINER, "Created an Epic work item "+epic.getId());		
		userState.workItem = epic;
		
		
		return null;  // no need to invoke run on any other actual tasks
	}

}
