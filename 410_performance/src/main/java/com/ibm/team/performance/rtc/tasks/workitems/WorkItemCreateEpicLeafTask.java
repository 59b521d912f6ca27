/*
 * Adds a single Task to an Epic tree that an earlier step stored in baseUserState.objectMap under
 * "EPIC_TREE". Each call takes the Story at the tree's currentStory index, names the Task from
 * that Story and a round number, and places it in a random sprint of the Story. The Task is
 * created closed with the configured percentage chance, and addCounters is then called on the
 * shared tree state.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.performance.rpp.base.base.BaseTask;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.RandomPickSelector;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;

import java.util.List;

public class WorkItemCreateEpicLeafTask extends WorkItemUtils
  implements BaseTask.RunTimeStatisticsSuppress {

  @Override
  protected String run(String[] args) throws Exception {
    return runSuppressEvents(this, args);
  }

  @Override
  protected String doOperation(String[] args) throws Exception {
    return createTasks(args);
  }

  private String createTasks(String[] args) throws Exception { 
    // Create the Tasks for the Stories
    
	Integer tasksClosed = RTCConfiguration.getInteger("PARM_WORKITEM_EPIC_TASKS_CLOSED");
	
    // The tree must already be in objectMap, and its cached categories are reused instead of being
    // fetched again.
    EpicInfo epicInfo = (EpicInfo) baseUserState.objectMap
        .get("EPIC_TREE");
    List<StoryInfo> stories = epicInfo.stories;
    findCategories = epicInfo.categories;
    // Round robin on assignment to distribution across the Stories

    // Determine currentStory
    StoryInfo storyInfo = stories.get(epicInfo.currentStory);
    
    // The round comes from integer division, e.g. 7 tasks already made across 3 stories gives
    // 7/3+1 = 3, so the name ends "Task 3".
    int round = (epicInfo.numberOfCreatedTasksInTree
        / epicInfo.stories.size()) + 1;
    String taskName = storyInfo.storyName + " Task "
        + new Integer(round).toString();
    
    // Randomly assign a Sprint
    int selectSprint = userState.randomNums
        .nextInt(storyInfo.sprints.length);
    infoLog(LogLevel.FINEST,
        this.getClass().getSimpleName() + " RANDOM_NUMS "
            + selectSprint);
    IIterationHandle sprintHandle = storyInfo.sprints[selectSprint];
    IIteration taskSprint = (IIteration) userState.teamRepository
        .itemManager()
        .fetchCompleteItem(sprintHandle, 2,
            m_monitor);
    
    RandomPickSelector closedSelector = new RandomPickSelector("WorkItemCreateEpic.Closed");
    // PARM_WORKITEM_EPIC_TASKS_CLOSED is the percent chance that this Task is created closed.
    Boolean closed = closedSelector.percent(tasksClosed);

    // Make the Task work item
    makeWorkItem(taskName, epicInfo.workItemTypeTask,
        storyInfo.story, taskSprint, Boolean.valueOf(true), closed);

    // This runs only after the Task has been created, so the counters that feed the next round
    // value and Story count this Task.
    epicInfo.addCounters();
    return null;
  }
}
