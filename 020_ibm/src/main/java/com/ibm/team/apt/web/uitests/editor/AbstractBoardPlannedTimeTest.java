/*
 * Builds four defects planned for one iteration, resolved or unresolved and either owned by ADMIN
 * or unowned, plus a plan over that iteration, then checks the planning editor board when it is
 * grouped by planned time. setUp saves the project area, contributor and iteration first, because
 * the work items and the plan look them up by key through $.get. Each protected doTest method
 * opens the plan, switches the board to PLANNED_TIME grouping and reads the board's groups as one
 * flat ordered list. In that list each owner group is followed by its "Past" and "Upcoming"
 * subgroups, and the private helpers rely on that order.
 */
package com.ibm.team.apt.web.uitests.editor;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.web.uitests.internal.pageobjects.AbstractBoardGroupPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.AbstractBoardPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.AbstractBoardStateGroupsPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.AbstractBoardStatesPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.AbstractTaskNotePageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorViewPropertiesPageObject;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IState;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.Identifier;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Assert;

public abstract class AbstractBoardPlannedTimeTest extends AbstractBoardTest {

    private IIterationPlanRecord fPlan;
    
    /**
     * State set on the two resolved defects only; the unresolved ones keep whatever state the
     * builder gives by default.
     */
    private Identifier<IState> closedState = Identifier.create(IState.class, "CLOSED");   
    private IWorkItem fResolvedAssignedDefect;
    private IWorkItem fResolvedUnassignedDefect;
    
    private IWorkItem fUnresolvedAssignedDefect;
    private IWorkItem fUnresolvedUnassignedDefect;

    @Override
    public void setUp() throws TeamRepositoryException {
    	fProjectArea = $.projectArea()
    			.projectDevelopmentLine($.developmentLine().name("MainLine").iteration(
    					$.iteration("Sprint 1").name("Sprint 1")
    				)).member($.contributor("ADMIN").name("ADMIN").save()).save();
    	
    	// Resolved items
    	fResolvedAssignedDefect = $.workItem("Resolved Assigned").type("defect").summary("Resolved Assigned").state(closedState).owner($.<IContributorHandle>get("ADMIN")).projectArea(fProjectArea).plannedFor($.<IIterationHandle>get("Sprint 1")).save();
    	// The item is saved once with its fields, then taken again by the same key and saved with
    	// resolved set; the tests expect it in the Past subgroup.
    	$.workItem("Resolved Assigned").resolved(true).save();
    	
    	fResolvedUnassignedDefect = $.workItem("Resolved Unassigned").type("defect").summary("Resolved Unassigned").state(closedState).projectArea(fProjectArea).plannedFor($.<IIterationHandle>get("Sprint 1")).save();
    	$.workItem("Resolved Unassigned").resolved(true).save();
    	
    	// Unresolved items
    	fUnresolvedAssignedDefect = $.workItem("Unresolved Assigned").type("defect").owner($.<IContributorHandle>get("ADMIN")).summary("Unresolved Assigned").projectArea(fProjectArea).plannedFor($.<IIterationHandle>get("Sprint 1")).save();
    	fUnresolvedUnassignedDefect = $.workItem("Unresolved Unassigned").type("defect").summary("Unresolved Unassigned").projectArea(fProjectArea).plannedFor($.<IIterationHandle>get("Sprint 1")).save();
    	
        // The plan is scoped to the same Sprint 1 iteration all four defects are planned for, so
        // its board can show each of them.
        fPlan = $.plan()
                    .name("Sprint 1 Backlog")
                    .owner(fProjectArea)
                    .iteration($.<IIterationHandle>get("Sprint 1"))
                    .workItems().save();
    }

    public AbstractBoardPlannedTimeTest(String name) {
        super(name);
    }

    /**
     * getTaskNote yields null when the note is not in the subgroup, so each assertNotNull fails if
     * a resolved item is placed anywhere other than the Past subgroup after its owner.
     */
    protected void doTestResolvedItemsAppearInPastGroup() {
        PlanningEditorPageObject editor = $.open(fPlan);
        AbstractBoardPageObject<?, ?, ?, ?, ?> board = switchToBoard(editor, PlanningEditorViewPropertiesPageObject.Group.PLANNED_TIME);
        AbstractBoardGroupPageObject<?, ?, ?, ?, ?> adminPastGroup = getSubgroupForUser(board, "ADMIN", "Past");
        AbstractBoardGroupPageObject<?, ?, ?, ?, ?> unassignedPastGroup = getSubgroupForUser(board, "Unassigned", "Past");
        
        AbstractTaskNotePageObject<?, ?, ?, ?, ?> adminResolved = getTaskNote(adminPastGroup, fResolvedAssignedDefect);
        AbstractTaskNotePageObject<?, ?, ?, ?, ?> unassignedResolved = getTaskNote(unassignedPastGroup, fResolvedUnassignedDefect);
        
        assertNotNull(adminResolved);
        assertNotNull(unassignedResolved);
    }
    
    protected void doTestUnresolvedItemsAppearInUpcomingGroup() {
        PlanningEditorPageObject editor = $.open(fPlan);
        AbstractBoardPageObject<?, ?, ?, ?, ?> board = switchToBoard(editor, PlanningEditorViewPropertiesPageObject.Group.PLANNED_TIME);
        AbstractBoardGroupPageObject<?, ?, ?, ?, ?> adminUpcomingGroup = getSubgroupForUser(board, "ADMIN", "Upcoming");
        AbstractBoardGroupPageObject<?, ?, ?, ?, ?> unassignedUpcomingGroup = getSubgroupForUser(board, "Unassigned", "Upcoming");
        
        AbstractTaskNotePageObject<?, ?, ?, ?, ?> adminUnresolved = getTaskNote(adminUpcomingGroup, fUnresolvedAssignedDefect);
        AbstractTaskNotePageObject<?, ?, ?, ?, ?> unassignedUnresolved = getTaskNote(unassignedUpcomingGroup, fUnresolvedUnassignedDefect);
        
        assertNotNull(adminUnresolved);
        assertNotNull(unassignedUnresolved);
    }
    
    /**
     * Expects the top-level owner groups to show no state groups of their own under planned-time
     * grouping.
     */
    protected void doTestUserGroupsHaveNoBoard() throws InterruptedException {
        PlanningEditorPageObject editor = $.open(fPlan);
        AbstractBoardPageObject<?, ?, ?, ?, ?> board = switchToBoard(editor, PlanningEditorViewPropertiesPageObject.Group.PLANNED_TIME);
        board.scrollToBottomOfPage();

        assertEquals(false, board.getBoardGroup("ADMIN").hasVisibleStateGroups());
        assertEquals(false, board.getBoardGroup("Unassigned").hasVisibleStateGroups());
    }
    
    protected void doTestNestedGroupsAppearWhenGroupedByPlannedTime() {
        PlanningEditorPageObject editor = $.open(fPlan);
        AbstractBoardPageObject<?, ?, ?, ?, ?> board = switchToBoard(editor, PlanningEditorViewPropertiesPageObject.Group.PLANNED_TIME);
        List<AbstractBoardGroupPageObject<?, ?, ?, ?, ?>> groups = board.getBoardGroup();
        
        // Names repeat across owners, so the comparison is by position: each owner name followed
        // by its Past and Upcoming subgroups, ADMIN first.
        List<String> expected = Arrays.asList("ADMIN", "Past", "Upcoming", "Unassigned", "Past", "Upcoming");
        List<String> actual = new ArrayList<String>();
        for (AbstractBoardGroupPageObject<?, ?, ?, ?, ?> group : groups) {
            actual.add(group.getName());
        }
        assertEquals(expected, actual);
    }
    
    protected void doTestCollapseGroupHidesNestedGroups() {
        PlanningEditorPageObject editor = $.open(fPlan);
        AbstractBoardPageObject<?, ?, ?, ?, ?> board = switchToBoard(editor, PlanningEditorViewPropertiesPageObject.Group.PLANNED_TIME);
        // Expanding all first makes every group visible, so the counts below come only from the
        // collapses: hiding ADMIN's two subgroups leaves four names, then hiding Unassigned's two
        // leaves two.
        editor.getPlanItemsTab().clickExpandAll();

        AbstractBoardGroupPageObject<?, ?, ?, ?, ?> adminGroup = board.getBoardGroup("ADMIN");
        adminGroup.collapse(true);
        
        String[] expected = {"ADMIN", "Unassigned", "Past", "Upcoming"};
        String[] actual = getVisibleGroupNames(board);
        Assert.assertArrayEquals(expected, actual);
        
        AbstractBoardGroupPageObject<?, ?, ?, ?, ?> unassignedGroup = board.getBoardGroup("Unassigned");
        unassignedGroup.collapse(true);
        
        expected = new String[] {"ADMIN", "Unassigned"};
        actual = getVisibleGroupNames(board);
        Assert.assertArrayEquals(expected, actual);
    }
    
    private List<AbstractBoardStateGroupsPageObject<?, ?, ?, ?, ?>> getStateGroups(AbstractBoardGroupPageObject<?, ?, ?, ?, ?> group) {
        return group.getAllStateGroups();
    }
    
    private List<AbstractBoardStatesPageObject<?, ?, ?, ?, ?>> getStates(AbstractBoardGroupPageObject<?, ?, ?, ?, ?> group) {
        return group.getAllStates();
    }
    
    /**
     * Walks the flat group list once; after the group named username is seen, the first later
     * group named subgroupName is returned. For the list ADMIN, Past, Upcoming, Unassigned, Past,
     * Upcoming and the arguments ("Unassigned", "Past"), the first Past is skipped because the
     * flag is still false, and the fifth entry is returned. Returns null if the user group is
     * absent or no matching name follows it.
     */
    private AbstractBoardGroupPageObject<?, ?, ?, ?, ?> getSubgroupForUser(AbstractBoardPageObject<?, ?, ?, ?, ?> board, String username, 
        String subgroupName) {
        List<AbstractBoardGroupPageObject<?, ?, ?, ?, ?>> groups = board.getBoardGroup();
        boolean foundUserGroup = false;
        for (AbstractBoardGroupPageObject<?, ?, ?, ?, ?> group : groups) {
            if (foundUserGroup && group.getName().equals(subgroupName)) {
                return group;
            }
            if (!foundUserGroup && group.getName().equals(username)) {
                foundUserGroup = true;
            }
        }
        // couldn't find the subgroup
        return null;
    }
    
    private AbstractTaskNotePageObject<?, ?, ?, ?, ?> getTaskNote(AbstractBoardGroupPageObject<?, ?, ?, ?, ?> group, IWorkItem workItem) {
        // Notes are matched by the work item's numeric id; the list is wildcard-typed, hence the
        // cast below.
        List<?> taskNotes = group.getTaskNotes(workItem.getId());
        // Only the first matching note is returned; an empty list gives null, which callers turn
        // into assertion failures.
        return taskNotes.isEmpty() ? null : (AbstractTaskNotePageObject<?, ?, ?, ?, ?>) taskNotes.get(0);
    }
    
    /**
     * Collects the names of groups that are not hidden, keeping board order, so collapse effects
     * can be compared as arrays; yields an empty array when every group is hidden.
     */
    private String[] getVisibleGroupNames(AbstractBoardPageObject<?, ?, ?, ?, ?> board) {
        List<String> results = new ArrayList<String>();
        for (AbstractBoardGroupPageObject<?, ?, ?, ?, ?> group : board.getBoardGroup()) {
            if (!group.isHidden()) {
                results.add(group.getName());
            }
        }
        return results.toArray(new String[0]);
    }
}
