package com.ibm.team.apt.web.uitests.editor;

import com.ibm.team.apt.web.uitests.internal.pageobjects.KanbanBoardPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanViewEditorPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorViewPropertiesPageObject;

/**
 * Kanban-board variant of the planned-time tests. Each test delegates to the shared doTest method
 * and only supplies how the kanban board is opened and found.
 */
public class KanbanBoardPlannedTimeTest extends AbstractBoardPlannedTimeTest {

	public KanbanBoardPlannedTimeTest(String name) {
		super(name);
	}
	
	/**
	 * Tests the scenario in which a resolved planned time values trump all other values.  Set all other subitems to a different future planned time which 
	 * should cause to trump all of the others and 
	 * be placed in the past group.
	 */
	public void testResolvedItemsAppearInPastGroup() {

		doTestResolvedItemsAppearInPastGroup();
	}
	
	/**
	 * Tests the scenario in which three plan items without a resolved planned time are set their planned for schedule property to the upcoming Time value.
	 * This should cause a group called Upcoming with these three plan items to be shown in a Board layout.
	 */
	public void testUnresolvedItemsAppearInUpcomingGroup() {

		doTestUnresolvedItemsAppearInUpcomingGroup();
	}
	
	/**
	 * Tests the scenario in which there are multiple users with the same envelope time. In this case, "Past" does not really make sense, but it also should
	 * not result in a group with no header or more than one header. It should be treated like all of the other Time groups.
	 * 
	 * @throws InterruptedException
	 */
	public void testUserGroupsHaveNoBoard() throws InterruptedException {

		doTestUserGroupsHaveNoBoard();
	}
	
	/**
	 * Tests the scenario in where the user groups by two levels from Time. This checks that there are two levels of groups being drawn and they are also being
	 * collapsed and exapnded properly.
	 */
	public void testNestedGroupsAppearWhenGroupedByPlannedTime() {
		
		doTestNestedGroupsAppearWhenGroupedByPlannedTime();
	}
	
	/**
	 * Tests the scenario in which there are two nested group levels. This test checks to make sure when the outer group is made to collapse, the entire group
	 * should be hidden.
	 */
	public void testCollapseGroupHidesNestedGroups() {
		
		doTestCollapseGroupHidesNestedGroups();
	}
	

	/**
	 * Returns the kanban board shown in the planning editor.
	 */
	@Override
	protected KanbanBoardPageObject getBoard(PlanningEditorPageObject editor) {
		// Reads the kanban board as currently shown, without changing the view.
		return editor.getKanbanBoard();
	}
	
	/**
	 * Switch the planning editor to the kanban board view, grouped by the given group.
	 */
	@Override
	protected KanbanBoardPageObject switchToBoard(PlanningEditorPageObject editor, PlanningEditorViewPropertiesPageObject.Group group) {
		// The editor is first put in taskboard plan mode with the newboard flag. The view editor
		// then changes the display type to kanban.
		editor.setLocation("newboard=true", "planMode=" + PlanningEditorPageObject.ScrumViewOption.Taskboard.getId()); //$NON-NLS-1$
		PlanViewEditorPageObject viewEditorPO = editor.editCurrentPlanView();
		// Change to kanban board
		viewEditorPO.setDisplayType(PlanViewEditorPageObject.DisplayType.KANBAN_BOARD);
		// The group's toString() value is used as the grouping name in the options tab.
		viewEditorPO.openOptionsTab().addGroup(group.toString());
		viewEditorPO.finish();
		// The board is looked up only after finish() has applied the display type and grouping.
		return getBoard(editor);
	}

}
