/*
 * Smoke-tests refreshing a single plan item: two editors are opened on one plan, a child work item
 * is renamed, started and assigned in the second editor and then saved, and the first editor is
 * checked for out-of-place and in-place markers and the new status. setUp builds the project area,
 * categories and plan only on its first run and keeps them in static fields. It creates the
 * deliverable, both editors and their tab actions anew before each test. The test relies on setUp
 * having opened both editors on a plan that holds a parent with two children.
 */
package com.ibm.team.apt.web.uitests.smoketests;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.web.uitests.PlanningTestProperties;
import com.ibm.team.apt.web.uitests.PlanningWebUITestCase;
import com.ibm.team.apt.web.uitests.actions.PlanItemTabActions;
import com.ibm.team.apt.web.uitests.internal.pageobjects.DropDownTypePlanItemColumn;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanItem;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanItemColumns;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorPageObject;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.internal.setup.builders.Processes;
import com.ibm.team.process.internal.common.IterationHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.rtc.foundation.tests.core.SuiteSetup;
import com.ibm.team.rtc.foundation.tests.core.TestProperties;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.IDeliverable;

import junit.framework.Assert;
import junit.framework.Test;

public class RefreshPlanItemTest extends PlanningWebUITestCase {

	private static PlanningEditorPageObject fgPlanningEditor;
	private static PlanningEditorPageObject fgPlanningEditor2;
	private static PlanItemTabActions fgTabActions;
	private static PlanItemTabActions fgTabActions2;
	private static IDeliverable fgDeliverable;
	private static IProjectArea fgProjectArea;
	private static String fgDeliverableName;
	private static String fgProjectAreaName;
	private static String fgIterationName;
	private static String fgPlanName;
	private static String fgTestUserName;
	
	public RefreshPlanItemTest(String name){
		super(name);
	}
	
	public static Test suite() {
		return new SuiteSetup(RefreshPlanItemTest.class);
	}
	
	/**
	 * Stays null until the first setUp saves the plan; because it is static, later test instances
	 * in the same class load reuse that plan, so its work items are created only once.
	 */
	private static IIterationPlanRecord fgPlan = null;
	private static IterationHandle fgIterationID;
	
	/**
	 * These summaries are used both to create the work items in setUp and to find their rows in
	 * the editors; the parent and its two children form a one-level hierarchy.
	 */
	private static String fgPlanItemSummary1 = "PlanItemPlannedForFromContextMenuTest planitem1";
	private static String fgPlanItemSummary2 = "PlanItemPlannedForFromContextMenuTest planitem2";
	private static String fgParentPlanItemSummary = "PlanItemPlannedForFromContextMenuTest parent planitem";
	private static String fgChildPlanItemSummary1 = "PlanItemPlannedForFromContextMenuTest child planitem1";
	private static String fgChildPlanItemSummary2 = "PlanItemPlannedForFromContextMenuTest child planitem2";
	/**
	 * Label of the group that lists plan items without an owner; the test passes it as the group
	 * when it looks items up.
	 */
	private static final String UNASSIGNED = "Unassigned";
	private static final String STATUS_CHANGE_ACTION_START_WORKING = "Start Working";
	private static final String STATUS_IN_PROGRESS = "In Progress";
	
	@Override
	public void setUp() throws Exception {
		fgDeliverableName = PlanningTestProperties.DELIVERABLE + "_" + this.getClass().getSimpleName();
		fgProjectAreaName = PlanningTestProperties.PROJECT_AREA + "_" + this.getClass().getSimpleName();
		fgIterationName = PlanningTestProperties.ITERATION;
		fgPlanName = PlanningTestProperties.PLAN;
		fgTestUserName = TestProperties.ADMIN_USER_NAME;
		// Fetched on every setUp but used only when the project area is first built, where it is
		// added as a Scrum team member.
		IContributorHandle contributor = fgTeamRepository.contributorManager().fetchContributorByUserId(fgTestUserName, null);
		// The project area, its two nested teams, the iteration and both categories are built only
		// once; each category id mirrors its team path, so /Root Team/Team A/ ties Category A to
		// Team A.
		if (fgProjectArea == null) {
			fgProjectArea =
				$.projectArea()
						.name(fgProjectAreaName)
						.teamArea(
								$.teamArea("Root Team")
										.name("Root Team")
										.teamArea(
												$.teamArea("Team A")
														.name("Team A")
														.member($.contributor("ADMIN").name("ADMIN").save())

								))
						.projectDevelopmentLine(
								$.developmentLine().name("Main Development Line")
										.iteration($.iteration(fgIterationName).name(fgIterationName)))
										.member(contributor, Processes.SCRUM.TeamMember())
										.save();
			$.category("Root").name("Root").projectArea(fgProjectArea).defaultTeamArea((ITeamAreaHandle) $.get("Root Team")).categoryId(CategoryId.createCategoryId("/Root Team/")).save();
			$.category("Category A").projectArea(fgProjectArea).name("Category A").defaultTeamArea((ITeamAreaHandle) $.get("Team A")).categoryId(CategoryId.createCategoryId("/Root Team/Team A/")).save();
			assertNotNull(fgProjectArea);
			// Looked up by the name given to the iteration above; the plan below needs this
			// handle, so it must be set before fgPlan is first created.
			fgIterationID = (IterationHandle) $.get(fgIterationName);
		}
		fgDeliverable = $.deliverable(fgDeliverableName).projectArea(fgProjectArea).name(fgDeliverableName).save();
		assertNotNull(fgDeliverable);
		if (fgPlan == null) {
		// The plan is owned by Team A and holds two loose items plus a parent with two children,
		// which the test expands.
		fgPlan = 	$.plan().name(fgPlanName).owner((ITeamAreaHandle) $.get("Team A"))
			.iteration(fgIterationID)
			.type("com.ibm.team.apt.plantype.default")
			.workItems($.workItem().summary(fgPlanItemSummary1), 
					$.workItem().summary(fgPlanItemSummary2),
					$.workItem().summary(fgParentPlanItemSummary).child($.workItem().summary(fgChildPlanItemSummary1))
					.child($.workItem().summary(fgChildPlanItemSummary2))).save();
		}
		// Two separate editors on the same plan let one of them change and save while the other
		// still shows the old rows.
		fgPlanningEditor = $.open(fgPlan);
		fgPlanningEditor2 = $.open(fgPlan);
		fgTabActions2 = new PlanItemTabActions(fgPlanningEditor2);
		fgTabActions = new PlanItemTabActions(fgPlanningEditor);
	}

	/*
	 * Modifies a plan item in a second editor on the same plan and checks that the
	 * first editor shows it out of place before and in place after refreshing it.
	 */
	public void testPlanItemRefresh() throws Exception {
		// Expanding the parent in the second editor
		fgTabActions2.getPlannedItemBySummary(UNASSIGNED, fgParentPlanItemSummary).expand();
		fgTabActions2.addColumns("Owned By");
		// Selecting the first child in the second editor
		PlanItem planItem2 = fgTabActions2.getPlannedItemBySummary(UNASSIGNED, fgParentPlanItemSummary, fgChildPlanItemSummary1);
		//Modifying the summary
		String newTaskName2 = fgParentPlanItemSummary + "mod";
		fgTabActions2.setPlanItemSummary(planItem2, newTaskName2);
		//Changing the status and owner
		fgTabActions2.changePlanItemStatus(planItem2, STATUS_CHANGE_ACTION_START_WORKING);
		fgTabActions2.changePlanItemOwner(planItem2,fgTestUserName);
		//Saving the plan
		fgPlanningEditor2.getSaveButton().click();
		//Changing for the first editor
		fgTabActions.getPlannedItemBySummary(UNASSIGNED, fgParentPlanItemSummary).expand();
		// The first editor still knows the child by its old summary, so the refresh is addressed
		// by fgChildPlanItemSummary1 in the Unassigned group.
		fgTabActions.refreshPlanItem(fgChildPlanItemSummary1, UNASSIGNED);
		PlanItem childPlanItemInWnd1 = fgTabActions.getPlannedItemBySummary(UNASSIGNED,newTaskName2);
		//Refreshing the plan and expecting out place marker 
		fgPlanningEditor.refreshPlan();
		// Because the owner was changed in the second editor, the item is expected to still appear
		// under Unassigned but to be flagged as out of place for that group.
		assertTrue("Plan item"+newTaskName2+"does not have outplace marker in " +UNASSIGNED + " group",fgTabActions.getPlannedItemBySummary(UNASSIGNED,newTaskName2).isOutPlacedFromGroup());
		// expanding the parent in the owner's group
		fgTabActions.getPlannedItemBySummary(fgTestUserName, fgParentPlanItemSummary).expand();
		//Refreshing the task and expecting inplace
		fgTabActions.refreshPlanItem(newTaskName2,fgTestUserName);
		// The owner's group is looked up by the user id, and there the item should sit in place.
		assertFalse("Plan item"+newTaskName2+"has outplace marker in ADMIN group",fgTabActions.getPlannedItemBySummary(fgTestUserName,newTaskName2).isOutPlaced());
		// verifying the status change was propagated through
		childPlanItemInWnd1 = fgTabActions.getPlannedItemBySummary(UNASSIGNED,newTaskName2);
		DropDownTypePlanItemColumn col = (DropDownTypePlanItemColumn)childPlanItemInWnd1.getColumn(PlanItemColumns.STATUS);
		String currentStatus= col.getCurrentValue();
		// The "Start Working" action applied in the second editor should reach the first editor's
		// Status column as "In Progress".
		Assert.assertEquals("Found Current status as " + currentStatus + " instead of '" + STATUS_IN_PROGRESS + "'", STATUS_IN_PROGRESS,currentStatus);		
	}
}
