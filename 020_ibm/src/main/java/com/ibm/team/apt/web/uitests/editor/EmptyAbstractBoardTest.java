package com.ibm.team.apt.web.uitests.editor;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.web.uitests.PlanningWebUITestCase;
import com.ibm.team.apt.web.uitests.internal.pageobjects.AbstractBoardGroupPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.AbstractBoardPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.AbstractTaskNotePageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanViewEditorPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorPageObject;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;

import java.util.List;

/**
 * Base for board tests that start from a plan with no work items. Subclasses choose which board is
 * shown through switchToBoard and getBoard, and call the doTest methods from their own test
 * methods.
 */
public abstract class EmptyAbstractBoardTest extends PlanningWebUITestCase {

	protected IProjectArea	fProjectArea;
	protected IIterationPlanRecord	fPlan;
	protected static final String SUMMARY = "New Summary";
	protected static final String DEFECT_TYPE = "Defect";
	protected static final String TASK_TYPE = "Task";
	protected static final String STORY_TYPE = "Story";
	protected static final String ADOPTION_ITEM_TYPE = "Adoption Item";
	protected static final String NEW_STATE = "New";
	protected static final String PROPOSED_STATE = "Proposed";

	public EmptyAbstractBoardTest(String name) {
		super(name);
	}

	@Override
	public void setUp() throws Exception {
		// The project area gets one development line with a single iteration, and a member ADMIN
		// with no roles. The iteration is built under the key "Sprint 1" so the plan below can
		// fetch it with $.get("Sprint 1").
		fProjectArea = $.projectArea()  //
				.projectDevelopmentLine($.developmentLine()  //
						.name("MainLine") //
						.iteration($.iteration("Sprint 1") //
								.name("Sprint 1"))) //
				.member($.contributor("ADMIN") //
						.name("ADMIN") //
						.save(), new IRole[0]) //
				.save();
		// The plan is saved without work items, so every test opens an empty board.
		fPlan = $.plan() //
				.name("Sprint 1 Backlog") //
				.owner(fProjectArea) //
				.iteration($.get("Sprint 1")) //
				.save();
	}
	
	/**
	 * Open the planning editor and switch to the board view.  Subclasses implement this
	 * to call whatever method is appropriate for them.
	 */
	protected abstract AbstractBoardPageObject<?, ?, ?, ?, ?> switchToBoard(PlanningEditorPageObject editor);
	
	/**
	 * Returns the board already on screen without switching views. Used after a save or a view
	 * change to look the board up again.
	 */
	protected abstract AbstractBoardPageObject<?, ?, ?, ?, ?> getBoard(PlanningEditorPageObject editor);

	/**
	 * Tests that opens the empty board placeholder.
	 * 
	 * @throws Exception
	 */
	protected void doTestDisplay() throws Exception {
		PlanningEditorPageObject editor = this.$.open(fPlan);
		AbstractBoardPageObject<?, ?, ?, ?, ?> taskboard = switchToBoard(editor);
		// The placeholder is expected here only because the plan has no items.
		assertEquals(true, taskboard.getEmptyPlaceHolder().isVisible());
	}

	/**
	 * Tests add Defect into empty board.
	 * 
	 * @throws Exception
	 */
	protected void doTestAddDefect() throws Exception {
		PlanningEditorPageObject editor = this.$.open(fPlan);
		AbstractBoardPageObject<?, ?, ?, ?, ?> taskboard = switchToBoard(editor);
		List<? extends AbstractTaskNotePageObject<?, ?, ?, ?, ?>> taskNotes = taskboard.getAllTaskNotes();
		// Precondition: the board starts with no notes. The count after creation is then exactly
		// the one new item.
		assertEquals(0, taskNotes.size());
		editor.createWorkItem(DEFECT_TYPE);
		// The notes are read again after the item is created. The list taken before creation is
		// not relied on to change.
		taskNotes = taskboard.getAllTaskNotes();
		assertEquals(1, taskNotes.size());
		taskNotes.get(0).setSummary(SUMMARY);

		//one item, one type
		//should be not draggable
		//in the "New" state
		//should have summary we set above
		assertEquals(false, taskNotes.get(0).isDraggable());
		assertEquals(NEW_STATE, taskNotes.get(0).getBoardCell().getState().getName());
		assertEquals(SUMMARY, taskNotes.get(0).getSummary());
		
		editor.save();
		
		// Both the board and its notes are looked up again after the save before the checks are
		// repeated.
		taskboard = editor.getTaskboard();
		taskNotes = taskboard.getAllTaskNotes();

		//one item, one type
		//check again for drgagability, state, and summary.
		assertEquals(1, taskNotes.size());
		assertEquals(true, taskNotes.get(0).isDraggable());
		assertEquals(NEW_STATE, taskNotes.get(0).getBoardCell().getState().getName());
		assertEquals(SUMMARY, taskNotes.get(0).getSummary());
	}

	/**
	 * Tests add Task into empty board.
	 * 
	 * @throws Exception
	 */
	protected void doTestAddTask() throws Exception {
		PlanningEditorPageObject editor = this.$.open(fPlan);
		AbstractBoardPageObject<?, ?, ?, ?, ?> taskboard = switchToBoard(editor);
		List<? extends AbstractTaskNotePageObject<?, ?, ?, ?, ?>> taskNotes = taskboard.getAllTaskNotes();
		assertEquals(0, taskNotes.size());
		editor.createWorkItem(TASK_TYPE);
		taskNotes = taskboard.getAllTaskNotes();
		assertEquals(1, taskNotes.size());
		taskNotes.get(0).setSummary(SUMMARY);

		//one item, one type
		//should be not draggable
		//in the "New" state
		//should have summary we set above
		assertEquals(false, taskNotes.get(0).isDraggable());
		assertEquals(NEW_STATE, taskNotes.get(0).getBoardCell().getState().getName());
		assertEquals(SUMMARY, taskNotes.get(0).getSummary());
		
		editor.save();
		
		taskboard = editor.getTaskboard();
		taskNotes = taskboard.getAllTaskNotes();

		//one item, one type
		//check again for drgagability, state, and summary.
		assertEquals(1, taskNotes.size());
		assertEquals(true, taskNotes.get(0).isDraggable());
		assertEquals(NEW_STATE, taskNotes.get(0).getBoardCell().getState().getName());
		assertEquals(SUMMARY, taskNotes.get(0).getSummary());
	}

	/**
	 * Tests add AdoptionItem into empty board.
	 * 
	 * @throws Exception
	 */
	protected void doTestAddAdoptionItem() throws Exception {
		PlanningEditorPageObject editor = this.$.open(fPlan);
		AbstractBoardPageObject<?, ?, ?, ?, ?> taskboard = switchToBoard(editor);
		List<? extends AbstractTaskNotePageObject<?, ?, ?, ?, ?>> taskNotes = taskboard.getAllTaskNotes();
		assertEquals(0, taskNotes.size());
		editor.createWorkItem(ADOPTION_ITEM_TYPE);
		taskNotes = taskboard.getAllTaskNotes();
		assertEquals(1, taskNotes.size());
		taskNotes.get(0).setSummary(SUMMARY);

		//one item, one type
		//should be not draggable
		//in the "Proposed" state
		//should have summary we set above
		assertEquals(false, taskNotes.get(0).isDraggable());
		// Adoption Items start in "Proposed", not "New" like Defects and Tasks.
		assertEquals(PROPOSED_STATE, taskNotes.get(0).getBoardCell().getState().getName());
		assertEquals(SUMMARY, taskNotes.get(0).getSummary());
		
		editor.save();
		
		taskboard = editor.getTaskboard();
		taskNotes = taskboard.getAllTaskNotes();

		//one item, one type
		//check again for drgagability, state, and summary.
		assertEquals(1, taskNotes.size());
		assertEquals(true, taskNotes.get(0).isDraggable());
		assertEquals(PROPOSED_STATE, taskNotes.get(0).getBoardCell().getState().getName());
		assertEquals(SUMMARY, taskNotes.get(0).getSummary());
	}

	/**
	 * Tests the scenario where grouped empty board displays.
	 * 
	 * @throws Exception
	 */
	protected void doTestEmptyGroups() throws Exception {
		PlanningEditorPageObject editor = (PlanningEditorPageObject) this.$.open(this.fPlan);
		AbstractBoardPageObject<?, ?, ?, ?, ?> taskboard = switchToBoard(editor);
		PlanViewEditorPageObject viewEditorPO = editor.editCurrentPlanView();
		// Grouping by Owner splits the board into per-owner groups. The checks below expect those
		// groups to contain no state groups while the plan is empty.
		viewEditorPO.openOptionsTab().addGroup("Owner");
		viewEditorPO.finish();
		AbstractBoardGroupPageObject<?, ?, ?, ?, ?> adminBoard = taskboard.getBoardGroup("ADMIN");
		AbstractBoardGroupPageObject<?, ?, ?, ?, ?> unassignedBoard = taskboard.getBoardGroup("ADMIN");
		assertEquals(false, adminBoard.hasVisibleStateGroups());
		assertEquals(false, unassignedBoard.hasVisibleStateGroups());
	}

	/**
	 * Tests the scenario where an empty group that is grouped by owner has no visible state groups while an adjacent owner group is non-empty.
	 * 
	 * @throws InterruptedException
	 */
	protected void doTestEmptyGroupWithAdjacentNonEmptyGroup()
			throws InterruptedException {
		PlanningEditorPageObject editor = (PlanningEditorPageObject) this.$.open(this.fPlan);
		AbstractBoardPageObject<?, ?, ?, ?, ?> board = switchToBoard(editor);
		PlanViewEditorPageObject viewEditorPO = editor.editCurrentPlanView();
		viewEditorPO.openOptionsTab().addGroup("Owner");
		viewEditorPO.finish();
		// The new Defect has no owner set, so it is expected under "Unassigned" and leaves the
		// ADMIN group empty.
		editor.createWorkItem("Defect");
		editor.save();
		board = getBoard(editor);
		AbstractBoardGroupPageObject<?, ?, ?, ?, ?> adminBoard = board.getBoardGroup("ADMIN");
		AbstractBoardGroupPageObject<?, ?, ?, ?, ?> unassignedBoard = board.getBoardGroup("Unassigned");
		// Scrolls so that the lower group is in view before its visibility is checked.
		board.scrollToBottomOfPage();
		assertEquals(true, unassignedBoard.hasVisibleStateGroups());
		assertEquals(false, adminBoard.hasVisibleStateGroups());
	}

	/**
	 * Tests the scenario where a user expands all groups when the groups are empty. Once expanded, the placeholder should
	 * not be visible.
	 * 
	 * @throws Exception
	 */
	protected void doTestExpandAllWithEmptyGroupsDoesNotShowEmptyPlaceHolder()
			throws Exception {
		PlanningEditorPageObject editor = (PlanningEditorPageObject) this.$.open(this.fPlan);
		AbstractBoardPageObject<?, ?, ?, ?, ?> taskboard = switchToBoard(editor);
		PlanViewEditorPageObject viewEditorPO = editor.editCurrentPlanView();
		viewEditorPO.openOptionsTab().addGroup("Owner");
		viewEditorPO.finish();
		// Even though every group is empty, expanding all of them must not bring back the
		// empty-board placeholder.
		editor.getPlanItemsTab().clickExpandAll();
		assertEquals(false, taskboard.getEmptyPlaceHolder().isVisible());
	}

}
