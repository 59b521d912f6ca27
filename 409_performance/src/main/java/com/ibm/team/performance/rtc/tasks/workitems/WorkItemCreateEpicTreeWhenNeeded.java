/*
 * Builds, per user, an epic work item with a configured number of child stories and records the
 * tree in an EpicInfo kept in the user's objectMap under "EPIC_TREE". A new tree is made only when
 * none exists yet or the current one reports itself full. Otherwise the task does nothing. The
 * epic's release is either generated as a fresh release, iteration and sprint timeline (when
 * EpicInfo.epicMax is positive) or looked up by name under an existing development line. Each
 * story goes into a randomly chosen iteration of that release, and that iteration's sprints are
 * kept with the story.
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

public class WorkItemCreateEpicTreeWhenNeeded extends WorkItemUtils
                                              implements BaseTask.RunTimeStatisticsSuppress {

  /**
   * A new String object gives a lock distinct from any interned "releaseLock" literal. Being
   * static, it is shared by every instance in the JVM.
   */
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
   * Categories are fetched at most once per EpicInfo. The inherited findCategories is filled from
   * that cache only when it is still null.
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

  private void setWorkitemTypesIfAbsent() throws TeamRepositoryException {
    EpicInfo epicInfo = (EpicInfo)baseUserState.objectMap.get("EPIC_TREE");
    // If any of the three types is missing, all types are refetched and matched by exact display
    // name. A name that is not found leaves its field null.
    if (epicInfo.workItemTypeEpic == null ||
        epicInfo.workItemTypeStory == null ||
        epicInfo.workItemTypeTask == null) {
      List<IWorkItemType> list = wiService.findWorkItemTypes(userState.projectArea, m_monitor);
      for (int i=0;i<list.size();i++) {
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
   * Searches only the direct iterations of the development line, fully fetching each one, for the
   * name in PARM_TIMELINE_RELEASE. It throws if the line or the release is not found.
   */
  private void setReleaseIfAbsent() throws Exception {
    EpicInfo epicInfo = (EpicInfo)baseUserState.objectMap.get("EPIC_TREE");
    if (epicInfo.release == null) {
      String devLineName = EpicInfo.devlineName;
      IDevelopmentLine devLine = getDevelopmentLine(devLineName);
      if (devLine == null) {
        throw new RuntimeException("Unable to find DevelopmentLine "+devLineName+
             " in current project "+userState.projectName);
      }
      IIterationHandle[] releases = (IIterationHandle[])devLine.getIterations();
      String releaseName = RTCConfiguration.getString("PARM_TIMELINE_RELEASE");
      if (releases != null) {
        for (int i=0;i<releases.length;i++) {
          IIteration iteration = (IIteration)userState.teamRepository.itemManager().fetchCompleteItem(releases[i], 2, this.m_monitor);
          if (iteration.getName().equals(releaseName)) {
            epicInfo.release = iteration;
            return;
          }
        }
      }
      throw new RuntimeException("Unable to find release "+releaseName);
    }
  }

  private void resetRelease(EpicInfo epicInfo) throws Exception {
    // The static counter is shared across users, so one rollover starts a new release for everyone
    // once epicMax epics exist.
    if (EpicInfo.numberOfCreatedEpics >= EpicInfo.epicMax ||
        epicInfo.release == null) {
      EpicInfo.numberOfCreatedEpics = 0;
      long MSEC_PER_DAY  = 1000 * 60 * 60 * 24;
      String name = EpicInfo.devlineName;
      String releaseName = EpicInfo.getNextReleaseName();
      // Timeline parms
      int ITERATIONS = RTCConfiguration.getInteger("PARM_TIMELINE_ITERATIONS");
      int SPRINTS = RTCConfiguration.getInteger("PARM_TIMELINE_ITERATION_SPRINTS"); 
      int DAYS_PER_SPRINT = RTCConfiguration.getInteger("PARM_TIMELINE_SPRINT_DAYS"); 
      // SPRINTS*DAYS_PER_SPRINT is int, then widened by the long MSEC_PER_DAY. For example, 3
      // sprints of 14 days give a 42-day iteration, and 4 iterations give a 168-day release.
      long iterationLength = (SPRINTS*DAYS_PER_SPRINT) * MSEC_PER_DAY;
      long sprintLength = (DAYS_PER_SPRINT) * MSEC_PER_DAY;
      long releaseLength = iterationLength * ITERATIONS;
      long currentStart = System.currentTimeMillis();
      IDevelopmentLine devLine = getDevelopmentLine(name);
      
      IIteration release = null;
      
      release = createIteration(releaseName, 
                                devLine,
                                null, 
                                new Date(currentStart),
                                new Date(currentStart+releaseLength));
 
      // currentStart only advances in the sprint loop, so each iteration starts where the previous
      // iteration's last sprint ended. Its length equals the sum of its sprints. With the numbers
      // above, iteration 2 starts 42 days in.
      for (int i=1;i<=ITERATIONS;i++) {
        IIteration iteration = createIteration("Iteration "+i+" ("+releaseName+")", 
                                               devLine, 
                                               release, 
                                               new Date(currentStart), 
                                               new Date(currentStart+iterationLength));
        for (int j=1;j<=SPRINTS;j++) {
          createIteration("Sprint "+i+"."+j+" ("+releaseName+")", 
                          devLine, 
                          iteration, 
                          new Date(currentStart), 
                          new Date(currentStart+sprintLength));
          currentStart += sprintLength;
        }
      }
      devLine = getDevelopmentLine(name);
      // The release is refetched in full so the stored copy includes the child iterations just
      // created, which the story loop reads through getChildren.
      release = (IIteration)userState.teamRepository.itemManager().fetchCompleteItem(release.getItemHandle(), 2, this.m_monitor);
      epicInfo.release = release;
    }
  }

  private String createEpicAndStories(String[] args) throws Exception {
    EpicInfo epicInfo = (EpicInfo)baseUserState.objectMap.get("EPIC_TREE");
    boolean noEpicTree = false;
    // The first call for this user creates and registers the EpicInfo, which forces a new tree.
    if (epicInfo == null) {
      epicInfo = new EpicInfo();
      baseUserState.objectMap.put("EPIC_TREE", epicInfo);
      noEpicTree = true;
    }

    if (noEpicTree == true || epicInfo.isEpicTreeFull()) {
      epicInfo.resetEpicInfo();

      // Repository, work item client and working copy manager are bound lazily from the user's
      // repository. wiService is also published on userState.
      if (repo == null || wiService == null || manager == null) {
        repo = userState.teamRepository; 
        wiService = (IWorkItemClient)repo.getClientLibrary(IWorkItemClient.class);
        userState.wiService = wiService;
        manager = wiService.getWorkItemWorkingCopyManager();
      }
    
      // Types and categories must be loaded before makeWorkItem uses epicInfo.workItemTypeEpic and
      // the Story type.
      setWorkitemTypesIfAbsent();
      setCategoriesIfAbsent();
      String epicName = "Epic "+su.dateStamp();
      IWorkItem epic = null;
      if (EpicInfo.epicMax > 0) {
        // The lock covers rollover, epic creation and the counter increment together, so
        // concurrent users cannot both roll over or overshoot epicMax.
        synchronized (RELEASE_LOCK) {
          resetRelease(epicInfo);
          epic = makeWorkItem(epicName, epicInfo.workItemTypeEpic, null, epicInfo.release, false, false);
          EpicInfo.numberOfCreatedEpics += 1;
        }
      } else {
        setReleaseIfAbsent();
        epic = makeWorkItem(epicName, epicInfo.workItemTypeEpic, null, epicInfo.release, false, false);
      }
      // nextInt below throws IllegalArgumentException if the release has no child iterations.
      IIterationHandle[] iterations = (IIterationHandle[])epicInfo.release.getChildren();
      Integer stories = RTCConfiguration.getInteger("PARM_WORKITEM_EPIC_STORIES");
      // For example, with PARM_WORKITEM_EPIC_STORIES = 3, stories are named "<epicName> Story 1"
      // through "Story 3", each a child of the epic.
      for (int i=1;i<=stories;i++) {
        String storyName = epicName+" Story "+i;
        int selectIteration = rn.nextInt(iterations.length);
        IIterationHandle iterationHandle = iterations[selectIteration];
        IIteration storyIteration = (IIteration)userState.teamRepository.itemManager().fetchCompleteItem(iterationHandle, 2, m_monitor);
        IIterationHandle[] sprints = storyIteration.getChildren();
        IWorkItem story = makeWorkItem(storyName, epicInfo.workItemTypeStory, epic, storyIteration, false, false);
        StoryInfo info = new StoryInfo(storyName, sprints, story);
        epicInfo.stories.add(info);      
      } 
      // The epic's id, not a story's, is recorded as the last created work item.
      userState.lastCreatedWorkitem = epic.getId();
      infoLog(LogLevel.FINER, "Created an Epic work item "+epic.getId()); 
    }
    return null;
  }
}
