/*
 * Shared fixture and test bodies for the board display of a planning editor. setUp builds a
 * project area with one development line, one iteration and one member, then six work items
 * planned for that iteration, then a plan over the same iteration, and stores each result in a
 * field. Each doTest method opens that plan, calls the subclass's switchToBoard (grouping by
 * owner, or no grouping when null is passed), and then drives collapse, expand, save and plan view
 * settings through page objects. It checks collapsed flags and cell visibility against what the
 * fixture makes visible. Tests that save read the board again through getBoard before asserting.
 */
package com.ibm.team.apt.web.uitests.editor;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.web.uitests.PlanningWebUITestCase;
import com.ibm.team.apt.web.uitests.internal.pageobjects.AbstractBoardCellPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.AbstractBoardGroupPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.AbstractBoardPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.AbstractBoardStateGroupsPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.AbstractBoardStatesPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.AbstractTaskNotePageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanViewEditorBoardColumnDisplayTabPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanViewEditorPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorViewPropertiesPageObject.Group;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.workitem.common.model.IWorkItem;

import java.util.LinkedList;
import java.util.List;

/**
 * Concrete subclasses supply getBoard and switchToBoard, so the same doTest bodies run against any
 * board page object that fits AbstractBoardPageObject.
 */
public abstract class AbstractBoardTest extends PlanningWebUITestCase {

    /**
     * Both are set by setUp and read by the tests: fPlan is what every doTest method opens, and
     * fProjectArea owns both the plan and all six work items.
     */
    protected IProjectArea fProjectArea;
    protected IIterationPlanRecord fPlan;
    
    /**
     * Two stories, two tasks and two defects. Only fStoryWithItems is a parent, of both tasks.
     * fAdminTaskUnderStory and fAdminDefectNoStory get CONTRIBUTOR_ID as owner, and the other four
     * have no owner set. That is why owner grouping gives the Unassigned and ADMIN groups that the
     * tests look up.
     */
    protected IWorkItem fStoryWithItems;
    protected IWorkItem fStoryWithoutItems;
    protected IWorkItem fUnassignedTaskUnderStory;
    protected IWorkItem fUnassignedDefectNoStory;
    protected IWorkItem fAdminTaskUnderStory;
    protected IWorkItem fAdminDefectNoStory;
    
    /**
     * Expected task note counts. The story, task and defect counts of 2 each add up to 6, which
     * equals TOTAL_UNIQUE_TASK_NOTES. TOTAL_TASK_NOTES_SHOWN is one more than that.
     */
    protected static final int TOTAL_TASK_NOTES_SHOWN = 7;
    protected static final int TOTAL_UNIQUE_TASK_NOTES = 6;
    protected static final int STORY_TASK_NOTES = 2;
    protected static final int TASK_TASK_NOTES = 2;
    protected static final int DEFECT_TASK_NOTES = 2;
    
    /**
     * Name given to the plan built in setUp.
     */
    protected static final String PLAN_ID = "Sprint 1 Backlog"; //$NON-NLS-1$

    /**
     * Names for the development line and its single iteration. ITERATION_1_ID is also the lookup
     * key passed to plannedFor and to the plan's iteration, so all six items and the plan share
     * one iteration.
     */
    protected static final String TIMLINE_1_ID = "MainLine"; //$NON-NLS-1$
    protected static final String ITERATION_1_ID = "Sprint 1"; //$NON-NLS-1$ 
    
    /**
     * Board group titles under owner grouping: items with no owner appear under
     * UNASSIGNED_CONTRIBUTOR_VALUE, and items owned by the member appear under CONTRIBUTOR_ID,
     * which is also that member's name.
     */
    protected static final String UNASSIGNED_CONTRIBUTOR_VALUE = "Unassigned"; //$NON-NLS-1$
    protected static final String CONTRIBUTOR_ID = "ADMIN"; //$NON-NLS-1$
    
    /**
     * The story type is a full type id, while the task and defect types below are short ids.
     */
    protected static final String STORY_TYPE = "com.ibm.team.apt.workItemType.story"; //$NON-NLS-1$
    
    protected static final String STORY_WITH_ITEMS_ID = "Story 1"; //$NON-NLS-1$
    protected static final String STORY_WITH_ITEMS_SUMMARY = "A Story which does not have an owner"; //$NON-NLS-1$
    
    protected static final String STORY_WITHOUT_ITEMS_ID = "Story 2"; //$NON-NLS-1$
    protected static final String STORY_WITHOUT_ITEMS_SUMMARY = "A Story which does not have an owner and has no items under it"; //$NON-NLS-1$
    
    /**
     * Task type, with the ids and summaries of the unowned and owned tasks, both parented to
     * fStoryWithItems.
     */
    protected static final String TASK_TYPE = "task"; //$NON-NLS-1$
    
    protected static final String UNASSIGNED_TASK_WITH_PARENT_ID = "Task 1"; //$NON-NLS-1$
    protected static final String UNASSIGNED_TASK_WITH_PARENT_SUMMARY = "A Task which does not have an owner and belongs to a story"; //$NON-NLS-1$
    
    protected static final String CONTRIBUTOR_TASK_WITH_PARENT_ID = "Task 2"; //$NON-NLS-1$
    protected static final String CONTRIBUTOR_TASK_WITH_PARENT_SUMMARY = "A Task which has an owner and belongs to a story"; //$NON-NLS-1$
    
    /**
     * Defect type, with the ids and summaries of the unowned and owned defects, neither of which
     * has a parent.
     */
    protected static final String DEFECT_TYPE = "defect"; //$NON-NLS-1$
    
    protected static final String UNASSIGNED_DEFECT_ID = "Defect 1"; //$NON-NLS-1$
    protected static final String UNASSIGNED_DEFECT_SUMMARY = "A Defect which does not have an owner and does not belong to a story"; //$NON-NLS-1$
    
    protected static final String CONTRIBUTOR_DEFECT_ID = "Defect 2"; //$NON-NLS-1$
    protected static final String CONTRIBUTOR_DEFECT_SUMMARY = "A Defect which has an owner and does not belong to a story"; //$NON-NLS-1$
    
    /**
     * State group names as the board shows them. Open is the one the collapse tests query, and
     * Closed is the group whose states doTestStateGroupOnlyDisplay filters.
     * IN_PROGRESS_STATE_GROUP and IN_PROGRESS_STATE hold the same text but name a group and a
     * state respectively.
     */
    protected static final String OPEN_STATE_GROUP = "Open";
    protected static final String IN_PROGRESS_STATE_GROUP = "In Progress";
    protected static final String CLOSED_STATE_GROUP = "Closed";
    
    /**
     * State names. NEW_STATE is the column the state collapse tests query. The seven from
     * REJECTED_STATE to ABANDONED_STATE are exactly the ones doTestStateGroupOnlyDisplay filters
     * out of the Closed group.
     */
    public static final String NEW_STATE = "New"; //$NON-NLS-1$
    public static final String IN_PROGRESS_STATE = "In Progress"; //$NON-NLS-1$
    public static final String REJECTED_STATE = "Rejected"; //$NON-NLS-1$
    public static final String COMPLETED_STATE = "Completed"; //$NON-NLS-1$
    public static final String RESOLVED_STATE = "Resolved"; //$NON-NLS-1$
    public static final String DONE_STATE = "Done"; //$NON-NLS-1$
    public static final String DEFERRED_STATE = "Deferred"; //$NON-NLS-1$
    public static final String INVALID_STATE = "Invalid"; //$NON-NLS-1$
    public static final String ABANDONED_STATE = "Abandoned"; //$NON-NLS-1$
    
    /**
     * Workflow action ids applied in doTestStateGroupOnlyDisplay. After them the tests expect the
     * task in the Done column and the defect in the Resolved column.
     */
    protected static final String TASK_DONE_STATE_ACTION = "com.ibm.team.workitem.taskWorkflow.action.resolve";
    protected static final String DEFECT_RESOLVE_STATE_ACTION = "com.ibm.team.workitem.defectWorkflow.action.resolve";

    /**
     * Passes the test name straight to PlanningWebUITestCase.
     */
    public AbstractBoardTest(String name) {
        super(name);
    }
    
    /**
     * Work item construction order matters. Both stories are assigned before the tasks because the
     * tasks pass fStoryWithItems as parent, and the plan is built last, after every item has been
     * planned for the iteration.
     */
    @Override
    public void setUp() throws Exception {
        
        // The member with id and name CONTRIBUTOR_ID is registered here, before any work item is
        // built, because the owned task and defect later pass the same id for their owner.
        fProjectArea = $.projectArea()
                .projectDevelopmentLine($.developmentLine(TIMLINE_1_ID).name(TIMLINE_1_ID)
                    .iteration($.iteration(ITERATION_1_ID).name(ITERATION_1_ID)))
                .member($.contributor(CONTRIBUTOR_ID).name(CONTRIBUTOR_ID).save()).save();
        
        // Stories carry no owner, so under owner grouping both land in the Unassigned group.
        fStoryWithItems = $.workItem(STORY_WITH_ITEMS_ID).type(STORY_TYPE).projectArea(fProjectArea).plannedFor($.get(ITERATION_1_ID))
                .summary(STORY_WITH_ITEMS_SUMMARY).save();
        
        fStoryWithoutItems = $.workItem(STORY_WITHOUT_ITEMS_ID).type(STORY_TYPE).projectArea(fProjectArea).plannedFor($.get(ITERATION_1_ID))
                .summary(STORY_WITHOUT_ITEMS_SUMMARY).save();
        
        // Unowned task and unowned defect: with the stories these make four items for the
        // Unassigned group. Only the task gets a parent.
        fUnassignedTaskUnderStory = $.workItem(UNASSIGNED_TASK_WITH_PARENT_ID).type(TASK_TYPE).projectArea(fProjectArea).plannedFor($.get(ITERATION_1_ID))
                .summary(UNASSIGNED_TASK_WITH_PARENT_SUMMARY).parent(fStoryWithItems).save();
        fUnassignedDefectNoStory = $.workItem(UNASSIGNED_DEFECT_ID).type(DEFECT_TYPE).projectArea(fProjectArea).plannedFor($.get(ITERATION_1_ID))
                .summary(UNASSIGNED_DEFECT_SUMMARY).save();

        // Owned task and owned defect: these two make up the ADMIN group. The task is the second
        // child of fStoryWithItems.
        fAdminTaskUnderStory = $.workItem(CONTRIBUTOR_TASK_WITH_PARENT_ID).type(TASK_TYPE).projectArea(fProjectArea).plannedFor($.get(ITERATION_1_ID))
                .summary(CONTRIBUTOR_TASK_WITH_PARENT_SUMMARY).parent(fStoryWithItems).owner($.get(CONTRIBUTOR_ID)).save();
        fAdminDefectNoStory = $.workItem(CONTRIBUTOR_DEFECT_ID).type(DEFECT_TYPE).projectArea(fProjectArea).plannedFor($.get(ITERATION_1_ID))
                .summary(CONTRIBUTOR_DEFECT_SUMMARY).owner($.get(CONTRIBUTOR_ID)).save();
        
        // The plan is owned by the project area and bound to the single iteration; workItems() is
        // called with no arguments before save.
        fPlan = $.plan().name(PLAN_ID).owner(fProjectArea).iteration($.<IIterationHandle>get(ITERATION_1_ID)).workItems().save();
    }
    
    /**
     * Checks that collapsing an owner group hides only its own cells and that expanding it shows
     * them again. The test ends by collapsing the ADMIN group once more and checking that the
     * Unassigned group stays expanded.
     */
    protected void doTestCollapseGroup() throws Exception {
        
        PlanningEditorPageObject pe = $.open(fPlan);
        // Grouping by OWNER is what makes the Unassigned and ADMIN group headers exist for
        // getBoardGroup to find.
        AbstractBoardPageObject<?,?,?, ?, ?> taskboard = switchToBoard(pe, Group.OWNER);

        AbstractBoardGroupPageObject<?,?,?, ?, ?> unassignedGroup = taskboard.getBoardGroup(UNASSIGNED_CONTRIBUTOR_VALUE);
        AbstractBoardGroupPageObject<?,?,?, ?, ?> adminGroup = taskboard.getBoardGroup(CONTRIBUTOR_ID);
        
        // first initialize test case
        assertEquals(false, unassignedGroup.isCollapsed());
        assertEquals(false, adminGroup.isCollapsed());
        // Only the ADMIN group is collapsed, so the assertions after it prove that collapsing one
        // group leaves the other group's flag and cells untouched.
        adminGroup.collapse(true);
        assertEquals(false, unassignedGroup.isCollapsed());
        assertEquals(true, adminGroup.isCollapsed());
        for (AbstractBoardCellPageObject<?,?,?,?,?> cell : unassignedGroup.getAllBoardCells()) {
            assertEquals(true, cell.isVisible());
        }
        for (AbstractBoardCellPageObject<?,?,?,?,?> cell : adminGroup.getAllBoardCells()) {
            // cell's container is not displayed
            assertEquals(false, cell.isVisible());
        }
        // Re-expands ADMIN so the second half starts from the all-expanded state and can check
        // that expanding restores visibility of every cell in both groups.
        adminGroup.collapse(false);

        // the actual test
        assertEquals(false, unassignedGroup.isCollapsed());
        assertEquals(false, adminGroup.isCollapsed());
        for (AbstractBoardCellPageObject<?,?,?,?,?> cell : unassignedGroup.getAllBoardCells()) {
            assertEquals(true, cell.isVisible());
        }
        for (AbstractBoardCellPageObject<?,?,?,?,?> cell : adminGroup.getAllBoardCells()) {
            assertEquals(true, cell.isVisible());
        }
        // A second collapse after an expand must give the same result as the first, so toggling
        // keeps no leftover state.
        adminGroup.collapse(true);
        assertEquals(false, unassignedGroup.isCollapsed());
        assertEquals(true, adminGroup.isCollapsed());
    }

    /**
     * Checks that a state column's collapsed flag survives its owner group being collapsed and
     * expanded, and that the flag is shared between owner groups.
     */
    protected void doTestCollapseGroupWithCollapsedState() {
        PlanningEditorPageObject pe = $.open(fPlan);
        AbstractBoardPageObject<?,?,?, ?, ?> taskboard = switchToBoard(pe, Group.OWNER);

        AbstractBoardGroupPageObject<?,?,?, ?, ?> unassignedGroup = taskboard.getBoardGroup(UNASSIGNED_CONTRIBUTOR_VALUE);
        AbstractBoardGroupPageObject<?,?,?, ?, ?> adminGroup = taskboard.getBoardGroup(CONTRIBUTOR_ID);
        
        // precondition: both groups expanded
        assertEquals(false, unassignedGroup.isCollapsed());
        assertEquals(false, adminGroup.isCollapsed());
        
        // we collapse a state
        AbstractBoardStatesPageObject<?,?,?, ?, ?> newState = unassignedGroup.getState(1);
        // Index 1 picks the second state column of the Unassigned group, so the group must have at
        // least two states or getState fails.
        newState.collapse(true);
        assertEquals(true, newState.isCollapsed());
        
        // we now collapse the *group* above the state and expect that we still have the state collapsed
        unassignedGroup.collapse(true);
        assertEquals(true, unassignedGroup.isCollapsed());
        // Only the Unassigned group's state was collapsed, yet the ADMIN group's state at the same
        // index is expected collapsed too. So collapsing a state column is expected to apply
        // across owner groups.
        assertEquals(true, adminGroup.getState(1).isCollapsed());
        
        // we now expand the group again and see whether the state is still collapsed.
        unassignedGroup.collapse(false);
        assertEquals(false, unassignedGroup.isCollapsed());
        assertEquals(true, newState.isCollapsed());
        // After re-expanding the group, both the original state object and the ADMIN group's state
        // are expected to remain collapsed: expanding a group does not reset state columns.
        assertEquals(true, adminGroup.getState(1).isCollapsed());
    }
    

    /**
     * Same check as doTestCollapseGroupWithCollapsedState, but for a state group (a set of state
     * columns) instead of a single state.
     */
    protected void doTestCollapseGroupWithCollapsedStateGroup() {
        PlanningEditorPageObject pe = $.open(fPlan);
        AbstractBoardPageObject<?,?,?, ?, ?> taskboard = switchToBoard(pe, Group.OWNER);

        AbstractBoardGroupPageObject<?,?,?, ?, ?> unassignedGroup = taskboard.getBoardGroup(UNASSIGNED_CONTRIBUTOR_VALUE);
        AbstractBoardGroupPageObject<?,?,?, ?, ?> adminGroup = taskboard.getBoardGroup(CONTRIBUTOR_ID);
        
        // precondition: both groups expanded
        assertEquals(false, unassignedGroup.isCollapsed());
        assertEquals(false, adminGroup.isCollapsed());
        
        // we collapse a state group
        AbstractBoardStateGroupsPageObject<?,?,?, ?, ?> newGroup = unassignedGroup.getStateGroup(1);
        // As with states, collapsing the second state group of the Unassigned group is expected to
        // collapse the ADMIN group's state group at index 1 as well, as the following assertions
        // check.
        newGroup.collapse(true);
        assertEquals(true, newGroup.isCollapsed());
        
        // we now collapse the *group* above the state group and expect that we still have the state group collapsed
        unassignedGroup.collapse(true);
        assertEquals(true, unassignedGroup.isCollapsed());
        assertEquals(true, adminGroup.getStateGroup(1).isCollapsed());
        
        // we now expand the group again and see whether the state group is still collapsed.
        unassignedGroup.collapse(false);
        assertEquals(false, unassignedGroup.isCollapsed());
        assertEquals(true, newGroup.isCollapsed());
        assertEquals(true, adminGroup.getStateGroup(1).isCollapsed());
    }    
    
    /**
     * Checks that a collapsed owner group stays collapsed after the plan is saved, while the other
     * group stays expanded.
     */
    protected void doTestCollapseGroupAfterSave() throws Exception {
        PlanningEditorPageObject pe = $.open(fPlan);
        AbstractBoardPageObject<?,?,?, ?, ?> taskboard = switchToBoard(pe, Group.OWNER);
        taskboard.getBoardGroup(UNASSIGNED_CONTRIBUTOR_VALUE).collapse(true);
        pe.save();
        
        // The board is fetched again through getBoard, not reused, so the assertions read what the
        // editor shows after pe.save().
        taskboard = getBoard(pe);
        assertEquals(true, taskboard.getBoardGroup(UNASSIGNED_CONTRIBUTOR_VALUE).isCollapsed());
        assertEquals(false, taskboard.getBoardGroup(CONTRIBUTOR_ID).isCollapsed());
    }
    
    /**
     * Checks that collapsing the Open state group hides exactly the cells in state groups with
     * that name, across both owner groups, and leaves every other cell visible.
     */
    protected void doTestCollapseStateGroup() throws Exception {

        PlanningEditorPageObject pe = $.open(fPlan);
        AbstractBoardPageObject<?,?,?, ?, ?> taskboard = switchToBoard(pe, Group.OWNER);

        // The cast fixes the element type for list access. Two entries are expected under owner
        // grouping, one Open state group for each of the two owner groups.
        List<AbstractBoardStateGroupsPageObject<?,?,?, ?, ?>> newGroups = (List<AbstractBoardStateGroupsPageObject<?,?,?, ?, ?>>) taskboard.getStateGroups(OPEN_STATE_GROUP);
        assertEquals(2, newGroups.size());

        // precondition: both state groups expanded
        assertEquals(false, newGroups.get(0).isCollapsed());
        assertEquals(false, newGroups.get(1).isCollapsed());
        
        List<AbstractBoardCellPageObject<?,?,?,?,?>> newGroupCells = new LinkedList<AbstractBoardCellPageObject<?,?,?, ?, ?>>();
        List<AbstractBoardCellPageObject<?,?,?,?,?>> notNewGroupCells = new LinkedList<AbstractBoardCellPageObject<?,?,?, ?, ?>>();
        // Cells are split by state group name before anything is collapsed, so both lists record
        // the expected cells while all of them are still visible. Because matching is by name,
        // cells under the second owner group's Open group also go into newGroupCells.
        for (AbstractBoardCellPageObject<?,?,?,?,?> cell : taskboard.getAllBoardCells()) {
            if (newGroups.get(0).getName().equals(cell.getStateGroup().getName())) {
                newGroupCells.add(cell);
            } else {
                notNewGroupCells.add(cell);
            }
        }
        
        // we collapse the state group
        newGroups.get(0).collapse(true);
        // Collapsing only get(0) hides cells in both Open groups, since newGroupCells holds them
        // all. This agrees with doTestCollapseStateGroupCollapsesAllStateGroups.
        for (AbstractBoardCellPageObject<?,?,?,?,?> cell: newGroupCells) {
            assertEquals(false, cell.isVisible());
        }
        for (AbstractBoardCellPageObject<?,?,?,?,?> cell: notNewGroupCells) {
            assertEquals(true, cell.isVisible());
        }
        // After expanding again, both partitions must be visible, so collapse leaves no cell
        // hidden.
        newGroups.get(0).collapse(false);
        for (AbstractBoardCellPageObject<?,?,?,?,?> cell: newGroupCells) {
            assertEquals(true, cell.isVisible());
        }
        for (AbstractBoardCellPageObject<?,?,?,?,?> cell: notNewGroupCells) {
            assertEquals(true, cell.isVisible());
        }
    }
    
    /**
     * Checks that the two Open state groups collapse and expand together, whichever of the two is
     * toggled. Each direction is tried from both index 0 and index 1.
     */
    protected void doTestCollapseStateGroupCollapsesAllStateGroups() throws Exception{
        PlanningEditorPageObject pe = $.open(fPlan);
        AbstractBoardPageObject<?,?,?, ?, ?> taskboard = switchToBoard(pe, Group.OWNER);

        List<AbstractBoardStateGroupsPageObject<?,?,?, ?, ?>> newGroups = (List<AbstractBoardStateGroupsPageObject<?,?,?, ?, ?>>) taskboard.getStateGroups(OPEN_STATE_GROUP);
        assertEquals(2, newGroups.size());

        // precondition: both state groups expanded
        assertEquals(false, newGroups.get(0).isCollapsed());
        assertEquals(false, newGroups.get(1).isCollapsed());
        
        // collapse first and verify both are collapsed
        newGroups.get(0).collapse(true);
        assertEquals(true, newGroups.get(0).isCollapsed());
        assertEquals(true, newGroups.get(1).isCollapsed());
        
        // expand one and verify both are expanded
        newGroups.get(0).collapse(false);
        assertEquals(false, newGroups.get(0).isCollapsed());
        assertEquals(false, newGroups.get(1).isCollapsed());
        
        // collapse second and verify both are collapsed
        newGroups.get(1).collapse(true);
        assertEquals(true, newGroups.get(0).isCollapsed());
        assertEquals(true, newGroups.get(1).isCollapsed());
        
        // expand one and verify both are expanded
        newGroups.get(1).collapse(false);
        assertEquals(false, newGroups.get(0).isCollapsed());
        assertEquals(false, newGroups.get(1).isCollapsed());
    }

    /**
     * Checks that expanding a state group does not expand a New state column that was collapsed
     * inside it beforehand.
     */
    protected void doTestCollapseStateGroupWithCollapsedState() throws Exception {

        PlanningEditorPageObject pe = $.open(fPlan);
        AbstractBoardPageObject<?,?,?, ?, ?> taskboard = switchToBoard(pe, Group.OWNER);

        List<AbstractBoardStateGroupsPageObject<?,?,?, ?, ?>> newGroups = (List<AbstractBoardStateGroupsPageObject<?,?,?, ?, ?>>) taskboard.getStateGroups(OPEN_STATE_GROUP);
        assertEquals(2, newGroups.size());

        // precondition: both state groups expanded
        assertEquals(false, newGroups.get(0).isCollapsed());
        assertEquals(false, newGroups.get(1).isCollapsed());
        
        List<AbstractBoardStatesPageObject<?,?,?, ?, ?>> newStates = (List<AbstractBoardStatesPageObject<?,?,?, ?, ?>>) taskboard.getStates(NEW_STATE);
        // Two New columns are expected, one under each owner group, and collapsing one collapses
        // both, as the next assertions check.
        assertEquals(2, newStates.size());

        // precondition: both states expanded
        assertEquals(false, newStates.get(0).isCollapsed());
        assertEquals(false, newStates.get(1).isCollapsed());
        
        // we collapse a state in the first open group
        newStates.get(0).collapse(true);
        assertEquals(true, newStates.get(0).isCollapsed());
        assertEquals(true, newStates.get(1).isCollapsed());

        // The Open state group is collapsed after the New state, so the state is already collapsed
        // when its container is hidden.
        newGroups.get(0).collapse(true);
        assertEquals(true, newGroups.get(0).isCollapsed());
        assertEquals(true, newGroups.get(1).isCollapsed());
        
        newGroups.get(0).collapse(false);
        // After the group is expanded, both New columns must still report collapsed: state group
        // expansion keeps each state's own flag.
        assertEquals(true, newStates.get(0).isCollapsed());
        assertEquals(true, newStates.get(1).isCollapsed());
        
        assertEquals(false, newGroups.get(0).isCollapsed());
        assertEquals(false, newGroups.get(1).isCollapsed());
    }
    
    /**
     * Checks that a collapsed Open state group is still collapsed after saving, and that every
     * other state group is not.
     */
    protected void doTestCollapseStateGroupAfterSave() throws Exception{
        PlanningEditorPageObject pe = $.open(fPlan);
        AbstractBoardPageObject<?,?,?, ?, ?> taskboard = switchToBoard(pe, Group.OWNER);
        
        List<AbstractBoardStateGroupsPageObject<?,?,?, ?, ?>> newGroups = (List<AbstractBoardStateGroupsPageObject<?,?,?, ?, ?>>) taskboard.getStateGroups(OPEN_STATE_GROUP);
        assertEquals(2, newGroups.size());

        // precondition: both state groups expanded
        assertEquals(false, newGroups.get(0).isCollapsed());
        assertEquals(false, newGroups.get(1).isCollapsed());
        
        newGroups.get(0).collapse(true);
        assertEquals(true, newGroups.get(0).isCollapsed());
        assertEquals(true, newGroups.get(1).isCollapsed());
        
        // Save happens while both Open groups are collapsed, and the board is then read again
        // through getBoard.
        pe.save();
        
        taskboard = getBoard(pe);
        // Every state group on the reloaded board is checked by name. Any group named Open must be
        // collapsed and all others expanded, whatever their count or order.
        newGroups = (List<AbstractBoardStateGroupsPageObject<?,?,?, ?, ?>>) taskboard.getAllStateGroups();

        for (AbstractBoardStateGroupsPageObject<?,?,?, ?, ?> group : newGroups) {
            if (OPEN_STATE_GROUP.equals(group.getName())) {
                assertEquals(true, group.isCollapsed());
            } else {
                assertEquals(false, group.isCollapsed());
            }
        }
        
        // The Open list is queried again to confirm that both instances, not just the first one
        // matched above, came back collapsed.
        newGroups = (List<AbstractBoardStateGroupsPageObject<?,?,?, ?, ?>>) taskboard.getStateGroups(OPEN_STATE_GROUP);
        assertEquals(2, newGroups.size());
        assertEquals(true, newGroups.get(0).isCollapsed());
        assertEquals(true, newGroups.get(1).isCollapsed());
    }
    
    /**
     * Combines the two persistence cases: a collapsed New state inside a collapsed Open state
     * group, saved, reloaded, then the group expanded. The state columns must still be collapsed.
     */
    protected void doTestCollapseStateGroupWithCollapsedStateAfterSave() throws Exception{
        PlanningEditorPageObject pe = $.open(fPlan);
        AbstractBoardPageObject<?,?,?, ?, ?> taskboard = switchToBoard(pe, Group.OWNER);
        
        List<AbstractBoardStateGroupsPageObject<?,?,?, ?, ?>> newGroups = (List<AbstractBoardStateGroupsPageObject<?,?,?, ?, ?>>) taskboard.getStateGroups(OPEN_STATE_GROUP);
        // Both lists are read before any collapse. The state group count is asserted first and the
        // state count a few lines later.
        List<AbstractBoardStatesPageObject<?,?,?, ?, ?>> newStates = (List<AbstractBoardStatesPageObject<?,?,?, ?, ?>>) taskboard.getStates(NEW_STATE);
        assertEquals(2, newGroups.size());

        // precondition: both state groups expanded
        assertEquals(false, newGroups.get(0).isCollapsed());
        assertEquals(false, newGroups.get(1).isCollapsed());

        // precondition: both states expanded
        assertEquals(2, newStates.size());
        assertEquals(false, newStates.get(0).isCollapsed());
        assertEquals(false, newStates.get(1).isCollapsed());
        
        newStates.get(0).collapse(true);
        assertEquals(true, newStates.get(0).isCollapsed());
        assertEquals(true, newStates.get(1).isCollapsed());

        newGroups.get(0).collapse(true);
        assertEquals(true, newGroups.get(0).isCollapsed());
        assertEquals(true, newGroups.get(1).isCollapsed());

        pe.save();
        // After the save, both lists are queried again from the new board object rather than
        // reused.
        taskboard = getBoard(pe);

        newGroups = (List<AbstractBoardStateGroupsPageObject<?,?,?, ?, ?>>) taskboard.getStateGroups(OPEN_STATE_GROUP);
        // Expanding one Open group expands both, but the New columns under them are expected to
        // stay collapsed, showing that both flags were saved separately.
        newGroups.get(0).collapse(false);
        assertEquals(false, newGroups.get(0).isCollapsed());
        assertEquals(false, newGroups.get(1).isCollapsed());
        
        newStates = (List<AbstractBoardStatesPageObject<?,?,?, ?, ?>>) taskboard.getStates(NEW_STATE);
        assertEquals(2, newStates.size());
        assertEquals(true, newStates.get(0).isCollapsed());
        assertEquals(true, newStates.get(1).isCollapsed());
        
    }
    
    /**
     * Checks that collapsing the New state hides exactly the cells whose state is named New,
     * across both owner groups, and leaves all other cells visible.
     */
    protected void doTestCollapseState() throws Exception {
        PlanningEditorPageObject pe = $.open(fPlan);
        AbstractBoardPageObject<?,?,?, ?, ?> taskboard = switchToBoard(pe, Group.OWNER);

        List<AbstractBoardStatesPageObject<?,?,?, ?, ?>> newStates = (List<AbstractBoardStatesPageObject<?,?,?, ?, ?>>) taskboard.getStates(NEW_STATE);
        assertEquals(2, newStates.size());

        // precondition: both states expanded
        assertEquals(false, newStates.get(0).isCollapsed());
        assertEquals(false, newStates.get(1).isCollapsed());
        
        List<AbstractBoardCellPageObject<?,?,?,?,?>> newStateCells = new LinkedList<AbstractBoardCellPageObject<?,?,?, ?, ?>>();
        List<AbstractBoardCellPageObject<?,?,?,?,?>> notNewStateCells = new LinkedList<AbstractBoardCellPageObject<?,?,?, ?, ?>>();
        // Cells are split by state name while everything is still expanded. Name matching puts the
        // cells under both New columns into newStateCells.
        for (AbstractBoardCellPageObject<?,?,?,?,?> cell : taskboard.getAllBoardCells()) {
            if (newStates.get(0).getName().equals(cell.getState().getName())) {
                newStateCells.add(cell);
            } else {
                notNewStateCells.add(cell);
            }
        }
        
        // we collapse the state
        newStates.get(0).collapse(true);
        // Collapsing get(0) alone is expected to hide cells from both New columns, in line with
        // doTestCollapseStateCollapsesAllStates.
        for (AbstractBoardCellPageObject<?,?,?,?,?> cell: newStateCells) {
            assertEquals(false, cell.isVisible());
        }
        for (AbstractBoardCellPageObject<?,?,?,?,?> cell: notNewStateCells) {
            assertEquals(true, cell.isVisible());
        }
        // After expanding, every cell in both lists must be visible again.
        newStates.get(0).collapse(false);
        for (AbstractBoardCellPageObject<?,?,?,?,?> cell: newStateCells) {
            assertEquals(true, cell.isVisible());
        }
        for (AbstractBoardCellPageObject<?,?,?,?,?> cell: notNewStateCells) {
            assertEquals(true, cell.isVisible());
        }
    }
    
    /**
     * Checks that the two New state columns collapse and expand together, toggled from each index
     * in turn.
     */
    protected void doTestCollapseStateCollapsesAllStates() throws Exception{
        PlanningEditorPageObject pe = $.open(fPlan);
        AbstractBoardPageObject<?,?,?, ?, ?> taskboard = switchToBoard(pe, Group.OWNER);

        List<AbstractBoardStatesPageObject<?,?,?, ?, ?>> newStates = (List<AbstractBoardStatesPageObject<?,?,?, ?, ?>>) taskboard.getStates(NEW_STATE);
        assertEquals(2, newStates.size());

        // precondition: both states expanded
        assertEquals(false, newStates.get(0).isCollapsed());
        assertEquals(false, newStates.get(1).isCollapsed());
        
     // collapse first and verify both are collapsed
        newStates.get(0).collapse(true);
        assertEquals(true, newStates.get(0).isCollapsed());
        assertEquals(true, newStates.get(1).isCollapsed());
        
        // expand one and verify both are expanded
        newStates.get(0).collapse(false);
        assertEquals(false, newStates.get(0).isCollapsed());
        assertEquals(false, newStates.get(1).isCollapsed());
        
        // collapse second and verify both are collapsed
        newStates.get(1).collapse(true);
        assertEquals(true, newStates.get(0).isCollapsed());
        assertEquals(true, newStates.get(1).isCollapsed());
        
        // expand one and verify both are expanded
        newStates.get(1).collapse(false);
        assertEquals(false, newStates.get(0).isCollapsed());
        assertEquals(false, newStates.get(1).isCollapsed());
    }
    
    /**
     * Checks that a collapsed New state stays collapsed after save, while every other state column
     * on the reloaded board is expanded.
     */
    protected void doTestCollapseStateAfterSave() throws Exception{
        PlanningEditorPageObject pe = $.open(fPlan);
        AbstractBoardPageObject<?,?,?, ?, ?> taskboard = switchToBoard(pe, Group.OWNER);
        
        List<AbstractBoardStatesPageObject<?,?,?, ?, ?>> newStates = (List<AbstractBoardStatesPageObject<?,?,?, ?, ?>>) taskboard.getStates(NEW_STATE);
        assertEquals(2, newStates.size());

        // precondition: both states expanded
        assertEquals(false, newStates.get(0).isCollapsed());
        assertEquals(false, newStates.get(1).isCollapsed());
        
        newStates.get(0).collapse(true);
        assertEquals(true, newStates.get(0).isCollapsed());
        assertEquals(true, newStates.get(1).isCollapsed());

        pe.save();
        
        taskboard = getBoard(pe);
        
        // Matches by name, so every column named New must be collapsed and all others expanded.
        for (AbstractBoardStatesPageObject<?,?,?, ?, ?> state : taskboard.getAllStates()) {
            if (NEW_STATE.equals(state.getName())) {
                assertEquals(true, state.isCollapsed());
            } else {
                assertEquals(false, state.isCollapsed());
            }
        }
    }
    
    /**
     * With owner grouping active, the collapse-all button on the plan items tab is expected to be
     * enabled.
     */
    protected void doTestCollapseAllIsEnabledWithGrouping() {
        PlanningEditorPageObject pe = $.open(fPlan);
        switchToBoard(pe, Group.OWNER);

        assertTrue(pe.getPlanItemsTab().isCollapseAllBtnEnabled());
    }

    /**
     * Collapse-all is expected to collapse both owner group headers.
     */
    protected void doTestCollapseAllCollapsesGroupHeaders() throws Exception {
        PlanningEditorPageObject pe = $.open(fPlan);
        AbstractBoardPageObject<?,?,?, ?, ?> taskboard = switchToBoard(pe, Group.OWNER);
        
        pe.getPlanItemsTab().clickCollapseAll();
        assertTrue(taskboard.getBoardGroup(UNASSIGNED_CONTRIBUTOR_VALUE).isCollapsed());
        assertTrue(taskboard.getBoardGroup(CONTRIBUTOR_ID).isCollapsed());
    }
    
    /**
     * Checks that collapse-all affects only group headers: once the ADMIN group is expanded by
     * hand, all its cells must be visible. That would fail if collapse-all had also collapsed
     * states or state groups inside it.
     */
    protected void doTestCollapseAllOnlyCollapsesGroupHeaders() {
        PlanningEditorPageObject pe = $.open(fPlan);
        AbstractBoardPageObject<?,?,?, ?, ?> taskboard = switchToBoard(pe, Group.OWNER);
        
        assertTrue(pe.getPlanItemsTab().isCollapseAllBtnEnabled());

        AbstractBoardGroupPageObject<?,?,?, ?, ?> unassignedGroup = taskboard.getBoardGroup(UNASSIGNED_CONTRIBUTOR_VALUE);
        AbstractBoardGroupPageObject<?,?,?, ?, ?> adminGroup = taskboard.getBoardGroup(CONTRIBUTOR_ID);

        assertFalse(unassignedGroup.isCollapsed());
        assertFalse(adminGroup.isCollapsed());
        
        pe.getPlanItemsTab().clickCollapseAll();
        assertTrue(unassignedGroup.isCollapsed());
        assertTrue(adminGroup.isCollapsed());
        
        // Only ADMIN is expanded again, and the Unassigned group's state is not checked after this
        // point.
        adminGroup.collapse(false);

        assertFalse(adminGroup.isCollapsed());
        for (AbstractBoardCellPageObject<?,?,?, ?, ?> cell : adminGroup.getAllBoardCells()) {
            assertTrue(cell.isVisible());
        }
    }
    
    /**
     * Both owner groups are collapsed by hand, then expand-all must expand both.
     */
    protected void doTestExpandAllExpandsGroupHeaders() throws Exception {
        PlanningEditorPageObject pe = $.open(fPlan);
        AbstractBoardPageObject<?,?,?, ?, ?> taskboard = switchToBoard(pe, Group.OWNER);
        
        AbstractBoardGroupPageObject<?,?,?, ?, ?> unassignedGroup = taskboard.getBoardGroup(UNASSIGNED_CONTRIBUTOR_VALUE);
        AbstractBoardGroupPageObject<?,?,?, ?, ?> adminGroup = taskboard.getBoardGroup(CONTRIBUTOR_ID);
        
        unassignedGroup.collapse(true);
        adminGroup.collapse(true);
        
        pe.getPlanItemsTab().clickExpandAll();
        
        assertFalse(unassignedGroup.isCollapsed());
        assertFalse(adminGroup.isCollapsed());
    }
    
    /**
     * With null grouping there are no owner groups. The collapse-all button is expected to be
     * disabled and every cell visible.
     */
    protected void doTestExpandAllIsDisabledWithoutGrouping() {
        PlanningEditorPageObject pe = $.open(fPlan);
        AbstractBoardPageObject<?,?,?, ?, ?> taskboard = switchToBoard(pe, null);

        assertFalse(pe.getPlanItemsTab().isCollapseAllBtnEnabled());
        
        for (AbstractBoardCellPageObject<?,?,?,?,?> cell : taskboard.getAllBoardCells()) {
            assertTrue(cell.isVisible());
        }
    }
    
    protected void doTestExpandAllWithoutGroupingExpandsCollapsedElements() {
        PlanningEditorPageObject pe = $.open(fPlan);
        // Passing null switches to the board with no grouping, so the state groups and states
        // listed below are the single set of columns.
        AbstractBoardPageObject<?,?,?, ?, ?> taskboard = switchToBoard(pe, null);
        
        // Index 1 requires at least two state groups and two states on the ungrouped board.
        AbstractBoardStateGroupsPageObject<?,?,?, ?, ?> stateGroup = taskboard.getAllStateGroups().get(1);
        stateGroup.collapse(true);
        assertTrue(stateGroup.isCollapsed());
        
        AbstractBoardStatesPageObject<?,?,?, ?, ?> state = taskboard.getAllStates().get(1);
        state.collapse(true);
        assertTrue(state.isCollapsed());
        
        pe.getPlanItemsTab().clickExpandAll();
        
        // After expand-all both elements are asserted still collapsed, so without grouping
        // expand-all is expected to leave state group and state collapse as it was.
        assertTrue(stateGroup.isCollapsed());
        assertTrue(state.isCollapsed());
    }
    
    /**
     * Right after switching to the board, the set-column-adjustments button is expected to be
     * disabled.
     */
    protected void doTestBoardDisablesSetColumnAdjustmentsButtonOnLoad() {
        PlanningEditorPageObject planItemsPage = $.open(fPlan);
        switchToBoard(planItemsPage, Group.OWNER);
        boolean isEnabled = planItemsPage.getPlanItemsTab().isSetColumnAdjustmentsButtonEnabled();
        assertFalse(isEnabled);
    }

    /**
     * Switching the current plan view's display type to TREE and finishing the dialog is expected
     * to enable the set-column-adjustments button.
     */
    protected void doTestSetColumnAdjustmentsEnabledWhenSwitchingToNonBoardView() {
        PlanningEditorPageObject planItemsPage = $.open(fPlan);
        switchToBoard(planItemsPage, Group.OWNER);
        PlanViewEditorPageObject pveOP = planItemsPage.editCurrentPlanView();
        pveOP.setDisplayType(PlanViewEditorPageObject.DisplayType.TREE);
        pveOP.finish();
        
        boolean isEnabled = planItemsPage.getPlanItemsTab().isSetColumnAdjustmentsButtonEnabled();
        assertTrue(isEnabled);
    }
    
    /**
     * Checks how the board places notes when every state of the Closed group is filtered out.
     * Notes whose state is in Closed must then sit in a cell that has an empty state name but
     * still belongs to the Closed state group.
     */
    protected void doTestStateGroupOnlyDisplay() throws Exception {
        PlanningEditorPageObject pe;
        PlanViewEditorPageObject pvePO;
        PlanViewEditorBoardColumnDisplayTabPageObject boardColumnDisplayPO;
        PlanViewEditorBoardColumnDisplayTabPageObject.StateGroup closedGroup;
        List<? extends AbstractTaskNotePageObject> taskNotes;
        
        // The fields are reassigned with the results of the workflow actions, so the getId calls
        // below use those work item objects.
        fUnassignedTaskUnderStory = $.workItem(UNASSIGNED_TASK_WITH_PARENT_ID).workflowAction(TASK_DONE_STATE_ACTION).save();
        fUnassignedDefectNoStory = $.workItem(UNASSIGNED_DEFECT_ID).workflowAction(DEFECT_RESOLVE_STATE_ACTION).save();
        
        pe = $.open(fPlan);
        AbstractBoardPageObject<?,?,?, ?, ?> board = switchToBoard(pe, null);
        
        // Before filtering, each item is expected to have exactly one note, in the column named by
        // its new state: Done for the task and Resolved for the defect.
        taskNotes = board.getTaskNotes(fUnassignedTaskUnderStory.getId());
        assertEquals(1, taskNotes.size());
        assertEquals("Done", taskNotes.get(0).getBoardCell().getState().getName());
        
        taskNotes = board.getTaskNotes(fUnassignedDefectNoStory.getId());
        assertEquals(1, taskNotes.size());
        assertEquals("Resolved", taskNotes.get(0).getBoardCell().getState().getName());
        
        // Filtering goes through the plan view editor's board column display tab and only takes
        // effect when finish is called.
        pvePO = pe.editCurrentPlanView();
        
        boardColumnDisplayPO = pvePO.openBoardColumnDisplayTab();
        closedGroup = boardColumnDisplayPO.getStateGroup(CLOSED_STATE_GROUP);
        
        // All seven Closed states are filtered, including Done and Resolved where the two notes
        // now sit.
        closedGroup.getState(REJECTED_STATE).setFiltered(true);
        closedGroup.getState(COMPLETED_STATE).setFiltered(true);
        closedGroup.getState(RESOLVED_STATE).setFiltered(true);
        closedGroup.getState(DONE_STATE).setFiltered(true);
        closedGroup.getState(DEFERRED_STATE).setFiltered(true);
        closedGroup.getState(INVALID_STATE).setFiltered(true);
        closedGroup.getState(ABANDONED_STATE).setFiltered(true);
        pvePO.finish();
        
        // The board is read again after the view change so that the assertions see the new column
        // layout.
        board = getBoard(pe);
        
        taskNotes = board.getTaskNotes(fUnassignedTaskUnderStory.getId());
        assertEquals(1, taskNotes.size());
        // The note's cell is expected to have an empty state name but still report Closed as its
        // state group, because every state of Closed was filtered.
        assertEquals("", taskNotes.get(0).getBoardCell().getState().getName());
        assertEquals(CLOSED_STATE_GROUP, taskNotes.get(0).getBoardCell().getStateGroup().getName());
        
        taskNotes = board.getTaskNotes(fUnassignedDefectNoStory.getId());
        assertEquals(1, taskNotes.size());
        assertEquals("", taskNotes.get(0).getBoardCell().getState().getName());
        assertEquals(CLOSED_STATE_GROUP, taskNotes.get(0).getBoardCell().getStateGroup().getName());
    }
    
    /**
     * Subclasses return the board page object of the editor's current view. Tests call this after
     * save or view edits to read the board again.
     */
    protected abstract AbstractBoardPageObject<?,?,?, ?, ?> getBoard(PlanningEditorPageObject pe);

    /**
     * Subclasses switch the editor to their board and return it. Tests pass Group.OWNER for owner
     * grouping and null for no grouping.
     */
    protected abstract AbstractBoardPageObject<?,?,?, ?, ?> switchToBoard(PlanningEditorPageObject pe, Group group);
}
