/*
 * Builds a three-level work item tree in one project area: one Epic, a configured number of
 * Stories linked to it as children, and a configured number of Tasks under each Story. run either
 * calls doOperation directly or wraps it in a Runnable passed to Utils.runImport, depending on
 * PARM_WORKITEM_SUPPRESS_EVENTS. doOperation finds the development line, the named release and the
 * Epic, Story and Task types, and fills the shared fields. It then calls makeWorkItem for every
 * item, parents before children, so each child links to a parent that is already saved.
 * makeWorkItem fills a new working copy, saves it, may resolve it, and records it in userState.
 */
package com.ibm.team.performance.rtc.tasks.workitems;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.LogLevel;
import com.ibm.team.performance.rpp.base.utils.RandomPickSelector;
import com.ibm.team.performance.rpp.base.utils.SharedLogWriter;
import com.ibm.team.performance.rtc.tasks.base.RTCConfiguration;
import com.ibm.team.performance.rtc.tasks.scm.utils.FileUtils;
import com.ibm.team.performance.rtc.tasks.workitems.utils.WorkItemUtils;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.util.Utils;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Random;

/*
 * Create Epics, Stories and Tasks.
 * Each Epic has a heirarchy that looks like:
 * <pre>
 * Epic xxx
 *   Story xxx Story 1
 *     Task xxx Task 1
 *     Task xxx Task 2
 *     Task xxx Task 3
 *         ...
 *   Story xxx Story 2
 *   Story xxx Story 3
 *         ...
 * </pre>
 * The number of Stories and Tasks is set by PARM_WORKITEM_EPIC_STORIES and PARM_WORKITEM_EPIC_TASKS.
 */
public class WorkItemCreateEpic extends WorkItemUtils {
    
    /**
     * doOperation fills descriptionSize, repo, wiService and findCategories, and makeWorkItem
     * reads them for every item, so doOperation must run first; otherwise makeWorkItem finds them
     * null.
     */
    protected Integer descriptionSize;
    protected ITeamRepository repo;
    protected IWorkItemClient wiService;
    protected IWorkItemWorkingCopyManager manager;
    protected List<ICategory> findCategories;
    /**
     * One generator serves every random pick: the Story iteration, the Task sprint, the category,
     * the effort values and the owner.
     */
    protected Random rn = new Random();
    

    /*
     * Check to see if suppress events is turned on and if so run the
     * work through Utils.runImport(). If not just invoke doOperation directly.
     */
    @Override
    protected String run(String[] args) throws Exception {
        
        Boolean suppressEvents = baseUserState.getBoolean("PARM_WORKITEM_SUPPRESS_EVENTS");
        if (suppressEvents == true) {
            final String[] finalArgs = args;
            final WorkItemCreateEpic finalObj = this;
            
            try {
                Utils.runImport(new Runnable() {
                    public void run() {
                        try {
                            // Runnable.run cannot throw checked exceptions, so a failure is logged
                            // and rethrown wrapped in a RuntimeException, which the catch below
                            // receives.
                            finalObj.doOperation(finalArgs);
                        } catch (Exception ex) {
                            SharedLogWriter.output("WorkItemCreateEpic inner exception");
                            SharedLogWriter.outputStackTrace(ex);
                            throw new RuntimeException(ex);
                        }
                    }
                });
            } catch (RuntimeException re) {
                // fatalError is set only when no work item is stored in userState yet; if an item
                // was already recorded, the failure is rethrown without being marked fatal.
                if (userState.workItem == null)
                    baseUserState.fatalError = true;
                throw re;
            }
            // On this path any result of doOperation is dropped; doOperation returns null anyway.
            return null;
        } else {
            return doOperation(args);
        }
    }
    
    
    /*
     * Do the actual work
     */
    private String doOperation(String[] args) throws Exception {

        /* 
         * Look up a development line name - set this to the name of an existing line
         */
        String devLineName = RTCConfiguration.getString("PARM_TIMELINE_NAME");
        // A missing name and an empty name both stop the task before any server lookup.
        if (devLineName == null || devLineName.equals(""))
            throw new Exception("PARM_TIMELINE_NAME property not set to provide development line name");
        
        // lookupDevelopmentLine returns null when no line has that name; the error message
        // includes the project name.
        IDevelopmentLine devLine = lookupDevelopmentLine(devLineName);
        if (devLine == null)
            throw new Exception("Unable to find DevelopmentLine " + devLineName + " in current project " + userState.projectName);
        
        descriptionSize = baseUserState.getInteger("PARM_WORKITEM_DESCRIPTION_SIZE");
        repo = userState.teamRepository;
        wiService = (IWorkItemClient)repo.getClientLibrary(IWorkItemClient.class);
        userState.wiService = wiService;
        manager = wiService.getWorkItemWorkingCopyManager(); 
        IItemManager itemMgr = userState.teamRepository.itemManager();

        IWorkItemType workItemTypeEpic = null;
        IWorkItemType workItemTypeStory = null;
        IWorkItemType workItemTypeTask = null;
        // Types are matched by exact display name, and a type that is not found stays null when it
        // is passed to makeWorkItem. If several types share a display name, the last one in the
        // list wins.
        List<IWorkItemType> list = wiService.findWorkItemTypes(userState.projectArea, m_monitor);
        for(int i=0; i<list.size(); i++) {
            IWorkItemType type = list.get(i);
            String name = type.getDisplayName();
            if (name.equals("Epic"))
                workItemTypeEpic = type;
            else if (name.equals("Story"))
                workItemTypeStory = type;
            else if (name.equals("Task"))
                workItemTypeTask = type;
        }
        
        // Categories are fetched once per run and reused for every item's category.
        findCategories = wiService.findCategories(userState.projectArea, ICategory.FULL_PROFILE, m_monitor);

        // These set the loop bounds: with stories 3 and tasks 5 the run saves 1 Epic, 3 Stories
        // and 15 Tasks, 19 items in all. tasksClosed feeds the per-Task closing decision.
        Integer stories = RTCConfiguration.getInteger("PARM_WORKITEM_EPIC_STORIES");
        Integer tasks = RTCConfiguration.getInteger("PARM_WORKITEM_EPIC_TASKS");
        Integer tasksClosed = RTCConfiguration.getInteger("PARM_WORKITEM_EPIC_TASKS_CLOSED");
        
        // The Epic is associated with the release
        String epicName = "Epic " + su.dateStamp();
        
        // Make all the items associated with the iteration of the release
        // if more than one iteration - random choose for each Story
        IIterationHandle[] releases = devLine.getIterations();
        IIteration release = null;
        String releaseName = RTCConfiguration.getString("PARM_TIMELINE_RELEASE");

        // Only the top-level iterations of the development line are searched, and each is fully
        // fetched so its name can be read. The first whose name equals PARM_TIMELINE_RELEASE is
        // used.
        if (releases != null) {
            for (int i=0; i<releases.length; i++) {
                IIteration iteration = (IIteration)userState.teamRepository.itemManager().fetchCompleteItem(releases[i], 2, m_monitor);
                if (iteration.getName().equals(releaseName)) {
                    release = iteration;
                    break;
                }
            }
        }
        if (release != null) {
            ;
        } else
            throw new Exception("Unable to find release " + releaseName);

        // The Epic has no parent, gets no dates, is never closed, and targets the release itself.
        IWorkItem epic = makeWorkItem(epicName, workItemTypeEpic, null, release, false, false);
        // The release's children are the candidate iterations for Stories; each Story then draws
        // Task sprints from its own iteration's children.
        IIterationHandle[] iterations = release.getChildren();

        for(int i=1; i<=stories; i++) {
            String storyName = epicName + " Story " + String.valueOf(i);
            
            // nextInt needs a positive bound, so the release must have at least one child
            // iteration, or IllegalArgumentException is thrown.
            int selectIteration = rn.nextInt(iterations.length);
            IIterationHandle iterationHandle = iterations[selectIteration];
            IIteration iteration = (IIteration)itemMgr.fetchCompleteItem(iterationHandle, 2, m_monitor);
            IIterationHandle[] sprints = iteration.getChildren();
            
            // The Story links to the Epic as its parent and targets the chosen iteration, not a
            // sprint.
            IWorkItem story = makeWorkItem(storyName, workItemTypeStory, epic, iteration, false, false);
            for(int j=1; j<=tasks; j++) {
                String taskName = storyName + " Task " + String.valueOf(j);
                
                // Each Task picks its own sprint among the children of the Story's iteration, so
                // Tasks of one Story can land in different sprints; this too needs at least one
                // child.
                int selectSprint = rn.nextInt(sprints.length);
                IIterationHandle iterationHandleTask = sprints[selectSprint];
                IIteration iterationTask = (IIteration)itemMgr.fetchCompleteItem(iterationHandleTask, 2, m_monitor);
                
                // A selector is built for each Task under the same name; percent(tasksClosed)
                // decides whether this Task is resolved after it is saved.
                RandomPickSelector closedSelector = new RandomPickSelector("WorkItemCreateEpic.Closed"); 
                Boolean closed = closedSelector.percent(tasksClosed);
                                
                // Tasks are the only items given a due date, a duration and time spent.
                makeWorkItem(taskName, workItemTypeTask, story, iterationTask, true, closed);
            }
        }

        // Each makeWorkItem call wrote its item into these userState fields, so after the loops
        // they held the last Task; they are set here so the Epic is what they hold.
        userState.lastCreatedWorkitem = epic.getId();
        infoLog(LogLevel.FINER, "Created an Epic work item " + epic.getId());
        userState.workItem = epic;
        return null;
    }

    
    /**
     * Create a work item of the specified type
     * @param summary - work item name
     * @param workItemType - type of work item
     * @param parent - if non null this WI is associated as a parent link to the specified WI
     * @param iteration - for WIT Epic and Story will be associated with this iteration
     *                    for task it will be a child sprint of the story's iteration
     * @param addDates - Task will have due dates and duration and time spent
     * @param closed - Tasks can be closed
     * @return the created work item
     * @throws Exception
     */
    private IWorkItem makeWorkItem(String summary, IWorkItemType workItemType, IWorkItem parent, IIteration iteration, Boolean addDates, Boolean closed) throws Exception {

        IWorkItemWorkingCopyManager manager = wiService.getWorkItemWorkingCopyManager();
        // connectNew creates an unsaved item of the given type with a working copy; the finally
        // block disconnects it whatever the outcome.
        IWorkItemHandle handle = manager.connectNew(workItemType, m_monitor);
        WorkItemWorkingCopy wc = manager.getWorkingCopy(handle);

        IWorkItem workItem = (IWorkItem) wc.getWorkItem();
        
        try {
            workItem.setHTMLSummary(XMLString.createFromPlainText(summary));
            
            if (parent != null) {
                IWorkItemReferences refs = wc.getReferences();
                // The parent link is stored by the save below; parent is always an item that an
                // earlier makeWorkItem call saved and refetched.
                refs.add(WorkItemEndPoints.PARENT_WORK_ITEM, WorkItemLinkTypes.createWorkItemReference(parent));
            }
            
            // Unboxes descriptionSize; a value of zero or less leaves the description empty.
            if (descriptionSize > 0)
                workItem.setHTMLDescription(XMLString.createFromPlainText(FileUtils.getSentenceRandomContentsString(descriptionSize)));
            
            ICategory filedAgainst = null;
            if (findCategories != null) {
                // Index 0 is used only when it is the sole category; otherwise it is skipped.
                // Example: with 4 categories, nextInt(3) gives 0 to 2, so index 1 to 3 is chosen.
                filedAgainst = findCategories.get(0);
                // Select a category that is not the default if there are more
                if (findCategories.size() > 1) {
                    int category = rn.nextInt(findCategories.size()-1);
                    filedAgainst = findCategories.get(1+category);
                }
                workItem.setCategory(filedAgainst);
            }
            workItem.setTarget(iteration);
            workItem.setCreator(repo.loggedInContributor());
            
            if (addDates == true) {
                // 1 hour is 3600000 msec
                int MSEC_PER_HOUR = 3600000; 

                // The due date is the end of the target iteration, which for Tasks is their
                // sprint.
                Date endDate = iteration.getEndDate();
                long endTime = endDate.getTime();
                workItem.setDueDate(new Timestamp(endTime));
                
                // Minimum 4 hours duration
                int durationHours = 4 + rn.nextInt(36);
                workItem.setDuration(durationHours * MSEC_PER_HOUR);
              
                // Random time spent - different than timesheet entries
                IAttribute timeSpentAttribute = 
                    wiService.findAttribute(userState.projectArea, WorkItem.TIME_SPENT_PROPERTY, null);
                // Time spent runs from 0 to durationHours - 1, so it stays below the duration.
                // Example: a duration of 10 hours is 36,000,000 ms, and at most 9 hours are spent.
                int timeSpent = rn.nextInt(durationHours);
                Long timeSpentMsecs = Long.valueOf(timeSpent * MSEC_PER_HOUR);
                workItem.setValue(timeSpentAttribute, timeSpentMsecs);
            }

            // The owner comes from user numbers 1 to USER_MAX - 1. With USER_MAX 10, nextInt(9)
            // gives 0 to 8, and adding one gives 1 to 9. USER_MAX must be at least 2, or nextInt
            // throws.
            int randUser = rn.nextInt(Configuration.getInteger("USER_MAX") - 1);
            String ownerName = Configuration.constructUserName(randUser+1);
            IContributor owner = repo.contributorManager().fetchContributorByUserId(ownerName, m_monitor);
            workItem.setOwner(owner);
            
            // The first save creates the item; a status that is not OK becomes an exception that
            // carries the cause and is caught below.
            IDetailedStatus s = wc.save(null);
            if (!s.isOK())
                throw new TeamRepositoryException(
                    "Error saving work item", s.getException());

            
            // If requested, resolve the Task.
            IWorkflowInfo info = wiService.findWorkflowInfo(workItem, m_monitor);
            Identifier<IState> workflowState = workItem.getState2();
            // Resolving runs only for closed items that already have a workflow state. The first
            // action whose identifier contains "resolve" is applied and saved in a second save,
            // and no other action is tried. Without such an action the item keeps its initial
            // state.
            if (closed != false && workflowState != null) { 
                Identifier<IWorkflowAction>[] actions = info.getActionIds(workflowState);
                for(int i=0; i<actions.length; i++) {
                    Identifier<IWorkflowAction> action = actions[i];
                    String name = action.getStringIdentifier();
                    
                    if (name.contains("resolve")) {
                        wc.setWorkflowAction(name);

                        s = wc.save(null);
                        if (!s.isOK())
                            throw new TeamRepositoryException(
                                "Error saving work item", s.getException());
                        break;
                    }
                }
            }
        } catch (Exception re) {
            // Same rule as in run: a failure is fatal only while userState holds no work item.
            if (userState.workItem == null)
                baseUserState.fatalError = true;
            throw re;
        } finally {
            // This runs on success and on failure, so the working copy is released before the
            // method returns.
            manager.disconnect(workItem);
        }

        
        // Reget
        workItem = (IWorkItem) repo.itemManager().fetchCompleteItem(workItem, 0, m_monitor);
        // The item is refetched in full after the disconnect, and its id and the logged name come
        // from that copy.
        userState.lastCreatedWorkitem = workItem.getId();
        infoLog(LogLevel.FINER, "Created a work item (" + workItem.getId() + ") " + summary + " assigned to iteration " + iteration.getName());
        
        // Every call overwrites userState.workItem, so it holds the newest item until doOperation
        // sets it to the Epic at the end.
        userState.workItem = workItem;
        return workItem;
    }
    
    
}
