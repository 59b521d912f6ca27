/*
 * Smoke-tests adding a Plans widget to a plan's dashboard tab and checks that the widget, once
 * configured for the project area, lists the test iteration. setUp creates the project area, its
 * teams, its categories and an empty plan owned by the project area only on its first run, keeping
 * them in static fields. It opens a fresh editor and fresh dashboard actions each time. The test
 * saves the plan from the planned items tab before adding the widget and requires that no dirty
 * indicator remains.
 */
package com.ibm.team.apt.web.uitests.smoketests;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.web.uitests.PlanningTestProperties;
import com.ibm.team.apt.web.uitests.PlanningWebUITestCase;
import com.ibm.team.apt.web.uitests.actions.DashboardTabActions;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorPageObject;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.internal.setup.builders.Processes;
import com.ibm.team.process.internal.common.IterationHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.rtc.foundation.tests.core.TestProperties;
import com.ibm.team.rtc.web.uitests.core.pageobjects.DashboardCatalog;
import com.ibm.team.rtc.web.uitests.core.pageobjects.DashboardTabPageObject;
import com.ibm.team.rtc.web.uitests.core.pageobjects.PlansWidgetConfiguration;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.IDeliverable;

import junit.framework.Assert;

public class TestDashboardWidgets extends PlanningWebUITestCase {

	/**
	 * Reopened by every setUp; the test drives both the tab switches and the widget lookups
	 * through this editor.
	 */
	static PlanningEditorPageObject planningEditor;
	static DashboardTabActions dashboardActions;
	private static IDeliverable fgDeliverable;
	private static IProjectArea fgProjectArea;
	private static String fgDeliverableName;
	private static String fgProjectAreaName;
	private static String fgIterationName;
	private static String fgPlanName;
	private static String fgTestUserName;

	public TestDashboardWidgets() {
	}

	public TestDashboardWidgets(String name) {
		super(name);
	}

	/**
	 * Null until the first save; because it is static, later test instances reuse the same plan
	 * rather than creating another one with the same name.
	 */
	private static IIterationPlanRecord fgPlan = null;
	private static IterationHandle fgIterationID;

	@Override
	public void setUp() throws Exception {
		fgDeliverableName = PlanningTestProperties.DELIVERABLE + "_" + this.getClass().getSimpleName();
		fgProjectAreaName = PlanningTestProperties.PROJECT_AREA + "_" + this.getClass().getSimpleName();
		fgIterationName = PlanningTestProperties.ITERATION;
		fgPlanName = PlanningTestProperties.PLAN;
		fgTestUserName = TestProperties.ADMIN_USER_NAME;
		// Added to the project area as a Scrum team member when the area is first built; Team A
		// itself is given no members here.
		IContributorHandle contributor = fgTeamRepository.contributorManager().fetchContributorByUserId(fgTestUserName, null);
		// Creating the project area with Root Team and Team A, and the categories Root and Category A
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
								))
						.projectDevelopmentLine(
								$.developmentLine().name("Main Development Line")
										.iteration($.iteration(fgIterationName).name(fgIterationName)))
										.member(contributor, Processes.SCRUM.TeamMember())
										.save();
			$.category("Root").name("Root").projectArea(fgProjectArea).defaultTeamArea((ITeamAreaHandle) $.get("Root Team")).categoryId(CategoryId.createCategoryId("/Root Team/")).save();
			$.category("Category A").projectArea(fgProjectArea).name("Category A").defaultTeamArea((ITeamAreaHandle) $.get("Team A")).categoryId(CategoryId.createCategoryId("/Root Team/Team A/")).save();
			assertNotNull(fgProjectArea);
			fgIterationID = (IterationHandle) $.get(fgIterationName);
		}
		// Creating the deliverable
		fgDeliverable = $.deliverable(fgDeliverableName).projectArea(fgProjectArea).name(fgDeliverableName).save();
		assertNotNull(fgDeliverable);
		if (fgPlan == null) {
			// No work items are attached, so the plan starts empty; the test later looks the
			// widget up by the project area name that owns the plan.
			fgPlan = $.plan().name(fgPlanName)
				// Owner set to the project area
				.owner(fgProjectArea)
				.iteration(fgIterationID).type("com.ibm.team.apt.plantype.default").save();
		}
		planningEditor = $.open(fgPlan);
		dashboardActions = new DashboardTabActions(planningEditor);
	}

	public void testDashboardWidgets() throws InterruptedException {

		// switching to dashboard tab
		planningEditor.switchToTab(PlanningEditorPageObject.TabTypes.DASHBOARD);
		// Waits for the dashboard content to load before the test leaves the tab again.
		planningEditor.waitForDashboardTabPlaceholder();
		// save the plan on planned item tab
		planningEditor.switchToTab(PlanningEditorPageObject.TabTypes.PLANNED_ITEMS);
		// Saves before the widget is added; the next line asserts that the editor is no longer
		// marked dirty.
		planningEditor.getSaveButton().click();
		assertFalse("Dirty indicator displayed after Saving the changes",planningEditor.getDirtyIndicator().isDisplayed(false));
		// switch to dashboard tab again
		planningEditor.switchToTab(PlanningEditorPageObject.TabTypes.DASHBOARD);
		
		// create a widget displaying given plan
		dashboardActions.addDashboardWidget(DashboardCatalog.Category.PLANS, DashboardCatalog.WidgetName.PLANS);
		DashboardTabPageObject dashboardTabPage = planningEditor.getDashboardTabPage();
		// The widget is looked up by the project area name right after it is added, before
		// configurePlanWidget sets it to that same project area.
		Assert.assertNotNull(dashboardTabPage.getPlansWidget(fgProjectAreaName));
		dashboardActions.configurePlanWidget(fgProjectAreaName);
		PlansWidgetConfiguration plansWidgetConfig= dashboardTabPage.getPlansWidget(fgProjectAreaName);
		// Passes only if the configured widget lists the iteration built in setUp.
		Assert.assertTrue("Iteration " + fgIterationName + " not found in widget", plansWidgetConfig.isIterationPresent(fgIterationName));
	}	
}
