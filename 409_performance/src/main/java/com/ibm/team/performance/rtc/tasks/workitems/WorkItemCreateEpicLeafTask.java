package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.utils.RandomPickSelector;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;

import java.util.List;

/**
 * Incrementally create the leaf nodes for an Epic that have been included in the Epic tree asset.
 * 
 * We aim to distribute where the porportion of saved epic asset is spread evenly amongst all stories
 * (unless there are more task creation units than there are stories). 
 * This way ordering of parameters work as the reasonable user would expect.
 *
 */
public class WorkItemCreateEpicLeafTask extends WorkItemUtils implements BaseTask.RunTimeStatisticsSuppress {
	
	@Override
	protected String run(String[] args) throws Exception {
		return runSuppressEvents(this, args);		
	}
	
	@Override
	protected String doOperation(String[] args) throws Exception {
		return createTasks(args);
	}
	
	private String createTasks(String[] args) throws Exception {

		Integer tasksClosed = RTCConfiguration.getInteger("PARM_WORKITEM_EPIC_TASKS_CLOSED");
	
		// An EpicInfo must already be stored under "EPIC_TREE" in objectMap before this task runs.
		WorkItemUtils.EpicInfo epicInfo = (WorkItemUtils.EpicInfo)baseUserState.objectMap.get("EPIC_TREE");
		List<StoryInfo> stories = epicInfo.stories;
		
		// This type of task prepopulates findCategories (in the base-class) so we can populate critical
		// categories for workitems created in the story tree.
		 
		findCategories = epicInfo.categories;
		
		// currentStory indexes into stories and selects the story that receives this task.
		StoryInfo storyInfo = stories.get(epicInfo.currentStory);
		
		// We aim to distribute where the proportion of saved epic asset is spread evenly amongst all stories
		// (unless there are more task creation units than there are stories). 
		// This way ordering of parameters work as the reasonable user would expect.
		// This calculation there is a toss up, between when all the tasks for the current story are
		// about to appear then we would consider moving to next story, or choosing a 
		// algorithm that adjusts the granularity between move one tasks as hasn't been considered in tests so far.
		// WE OPT FOR EXISTING SIMPLE LOGIC FOR NOW.
		
		int round = epicInfo.numberOfCreatedTasksInTree / epicInfo.stories.size() + 1;
		// Integer division gives the round. With 3 stories and 7 tasks already created, round =
		// 7/3+1 = 3, so the task is named "... Task 3".
		String taskName = storyInfo.storyName+" Task "+(new Integer(round)).toString();
		// The sprint is picked at random from the saved story's sprints and fetched in full before
		// use.
		int selectSprint = rn.nextInt(storyInfo.sprints.length);
        IIterationHandle sprintHandle = storyInfo.sprints[selectSprint];
        IIteration taskSprint = (IIteration)userState.teamRepository.itemManager().
        						fetchCompleteItem(sprintHandle, 2, m_monitor);
        
        // Some of tasks get created closed, some open:
        RandomPickSelector closedSelector = new RandomPickSelector("WorkItemCreateEpic.Closed");
        Boolean closed = closedSelector.percent(tasksClosed);
		
		makeWorkItem(taskName, epicInfo.workItemTypeTask, storyInfo.story, taskSprint, Boolean.valueOf(true), closed);
		// Counters are updated only after makeWorkItem returns, so a failed creation leaves the
		// tree position unchanged.
		epicInfo.addCounters();  // increment the epic info counters
		
		return null;
    }

}
