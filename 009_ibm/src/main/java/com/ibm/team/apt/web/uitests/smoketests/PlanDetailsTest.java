/*
 * Web UI smoke tests for the plan details header of a planning editor. They cover the progress
 * bar, expanding and collapsing the header, changing the plan's iteration and owner, and the
 * include-all-items option. setUp builds a fixture of a project area with two iterations, three
 * team areas, two categories, a deliverable and two plans. Most of it lives in static fields and
 * is created only while those fields are null, and setUp opens the first plan in the editor before
 * every test. Each test drives the editor through PlanItemTabActions and PlanDetailsPageObject,
 * saves, and then checks which work items appear under the Unassigned group or what the header
 * shows.
 */
package com.ibm.team.apt.web.uitests.smoketests;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.web.uitests.PlanningTestProperties;
import com.ibm.team.apt.web.uitests.PlanningWebUITestCase;
import com.ibm.team.apt.web.uitests.actions.PlanItemTabActions;
import com.ibm.team.apt.web.uitests.internal.pageobjects.EstimateBar;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanDetailsPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.TreeSelectionDialog;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IRole;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.process.common.internal.setup.builders.IterationBuilder;
import com.ibm.team.process.common.internal.setup.builders.Processes;
import com.ibm.team.process.internal.common.IterationHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.rtc.foundation.tests.core.SuiteSetup;
import com.ibm.team.rtc.foundation.tests.core.TestProperties;
import com.ibm.team.workitem.common.internal.setup.builders.WorkItemBuilder;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.IDeliverable;

import java.util.Calendar;
import java.util.Date;

import junit.framework.Assert;
import junit.framework.Test;

public class PlanDetailsTest extends PlanningWebUITestCase {
	public static Test suite() {
		return new SuiteSetup(PlanDetailsTest.class);
	}

	public PlanDetailsTest(String name) {
		super(name);
	}
	
	//static var
	private static PlanningEditorPageObject fgPlanningEditor ;
	/**
	 * fgTabActions and fgPlanDetails wrap the editor opened in setUp, and every setUp call
	 * replaces them.
	 */
	private static PlanItemTabActions fgTabActions;
	private static PlanDetailsPageObject fgPlanDetails;
	private static IDeliverable fgDeliverable;
	private static IProjectArea fgProjectArea;
	private static String fgDeliverableName;
	private static String fgProjectAreaName;
	private static String fgIterationName1;
	private static String fgIterationName2;
	private static String fgPlanName;
	private static String fgPlanName_new;
	private static String fgTestUserName;
	private static Calendar fgCalendar;
	private static Date fgIterationEndDate;
	private static Date fgIterationStartDate;
	/**
	 * The project area and the two plans also act as guards: setUp creates each one only while its
	 * field is still null, so all test methods of the class share them.
	 */
	private static IIterationPlanRecord fgPlan;
	//attributes
   
    private static IIterationPlanRecord fgPlan_new=null;
	/**
	 * Holds the iteration used for the next plan that is saved. setUp sets it to iteration 1 only
	 * on the first run and to iteration 2 just before creating the second plan, so after the first
	 * setUp it refers to iteration 2.
	 */
	private static IterationHandle fgIterationID;
	private static String fgPlanitemSummary1 = "Test Plan Details PlanItem1";
	private static String fgPlanitemSummary2 = "Test Plan Details PlanItem2";
	private static String fgPlanitemSummary3 = "Test Plan Details PlanItem3";
	private static String fgPlanitemSummary4 = "Test Plan Details PlanItem4";
	private static String fgPlanitemSummary5 = "Test Plan Details PlanItem5";
	private static String fgPlanitemSummary6 = "Test Plan Details PlanItem6";
	private static String fgStorySummary = "Test Plan Details Story";
	/**
	 * Work items of the second plan, expected in the editor only while the first plan is switched
	 * to iteration 2.
	 */
	private static String fgNewPlanPlanitemSummary1 = "Test Plan Details PlanItem1 for NewPlan1";
	private static String fgNewPlanPlanitemSummary2 = "Test Plan Details PlanItem1 for NewPlan2";
	private static String fgTeamAreaName1 = "PlanDetailsTeamArea1";
	private static String fgTeamAreaName2 = "PlanDetailsTeamArea2";
	private static String fgRootTeamAreaName = "Root Team";
	/**
	 * Group heading under which every work item lookup in this class searches.
	 */
	private static  final String UNASSIGNED = "Unassigned";
	/**
	 * Expected editor error after testChangeOwner makes team area 2 the owner; setUp maps
	 * categories only to Root Team and team area 1, so team area 2 has none.
	 */
	private static final String ERROR_MESSAGE = "There are no categories associated with the team area 'PlanDetailsTeamArea2'. " +
			"Use the Project Area Editor " +
			"to associate work item categories with the team or project area " +
			"and refresh the editor.";
	
	@Override
    public void setUp() throws Exception {
		// Names get the class name as a suffix, for example the DELIVERABLE property plus
		// "_PlanDetailsTest", which makes them distinct per test class; String.valueOf turns a
		// null property into "null" instead of failing.
		fgDeliverableName = new StringBuilder(String.valueOf(PlanningTestProperties.DELIVERABLE)).append("_").append(getClass().getSimpleName()).toString();
		fgProjectAreaName = new StringBuilder(String.valueOf(PlanningTestProperties.PROJECT_AREA)).append("_").append(getClass().getSimpleName()).toString();
		fgIterationName1 = PlanningTestProperties.ITERATION;
		fgIterationName2 = new StringBuilder(String.valueOf(fgIterationName1)).append("_2").toString();
		fgPlanName = PlanningTestProperties.PLAN;
		fgPlanName_new = new StringBuilder(String.valueOf(PlanningTestProperties.PLAN)).append("_new").toString();
		fgTestUserName = TestProperties.ADMIN_USER_NAME;
		// The first iteration starts tomorrow and ends 13 days after that, because the calendar is
		// moved +1 day for the start and a further +13 for the end; run on the 1st, it spans the
		// 2nd to the 15th.
		fgCalendar = Calendar.getInstance();
		fgCalendar.add(Calendar.DATE, 1);
		fgIterationStartDate = fgCalendar.getTime();
		fgCalendar.add(Calendar.DATE, 13);
		fgIterationEndDate = fgCalendar.getTime();
		// Fetched on every run, even when the project area already exists; it is used only to add
		// the test user as a Scrum team member on first creation.
		IContributorHandle contributorHandle = fgTeamRepository.contributorManager().fetchContributorByUserId(fgTestUserName, null);
		if (fgProjectArea == null) {
			fgProjectArea = $.projectArea()
					.name(fgProjectAreaName)
					.projectDevelopmentLine($.developmentLine().name("Main Development Line")
										.iteration($.iteration(fgIterationName1).name(fgIterationName1)
												.startDate(fgIterationStartDate)
												.endDate(fgIterationEndDate)
										).iteration($.iteration(fgIterationName2).name(fgIterationName2) ) 
						)
					.teamArea($.teamArea(fgRootTeamAreaName).name(fgRootTeamAreaName))
					.teamArea($.teamArea(fgTeamAreaName1).name(fgTeamAreaName1))
					.teamArea($.teamArea(fgTeamAreaName2).name(fgTeamAreaName2))
					.member(contributorHandle, Processes.SCRUM.TeamMember())
					.save();
			
			// Category ids map /Root Team/ and /Root Team/PlanDetailsTeamArea1/ to those team
			// areas; no category points at team area 2, which testChangeOwner relies on.
			$.category("Root").name("Root").projectArea(fgProjectArea).defaultTeamArea($.get(fgRootTeamAreaName)).categoryId(CategoryId.createCategoryId("/Root Team/")).save();
			$.category("Category A").projectArea(fgProjectArea).name("Category A").defaultTeamArea($.get(fgTeamAreaName1)).categoryId(CategoryId.createCategoryId("/Root Team/PlanDetailsTeamArea1/")).save();
			
			assertNotNull(fgProjectArea);
			// Set only inside the first-run block; on later runs fgPlan already exists, so this
			// value is not read for it again.
			fgIterationID = $.get(fgIterationName1);
		}
			// Unlike the other fixtures, the deliverable is not guarded by a null check and is
			// saved again with the same name on every setUp call.
			fgDeliverable = $.deliverable(fgDeliverableName).projectArea(fgProjectArea).name(fgDeliverableName).save();
			assertNotNull(fgDeliverable);
			
			// Seven work items; testProgressAndLoadBars estimates three of them, which matches the
			// 3/7 = 43% estimated and 4/7 = 57% unestimated shares checked later.
			if (fgPlan == null) {
				fgPlan = $.plan().name(fgPlanName).owner(fgProjectArea).iteration(fgIterationID).type("com.ibm.team.apt.plantype.default").workItems(
			 			$.workItem().summary(fgPlanitemSummary1),
			 			$.workItem().summary(fgPlanitemSummary2),
						$.workItem().summary(fgPlanitemSummary3),
						$.workItem().summary(fgPlanitemSummary4),
						$.workItem().summary(fgPlanitemSummary5),
						$.workItem().summary(fgPlanitemSummary6),
				        $.workItem().summary(fgStorySummary)
						).save();
			 }
		
			// Must come after fgPlan is created, because it repoints fgIterationID to iteration 2
			// for the second plan.
			if (fgPlan_new == null) {
				fgIterationID = $.get(fgIterationName2);
	    		fgPlan_new = $.plan().name(fgPlanName_new).owner(fgProjectArea).iteration(fgIterationID).type("com.ibm.team.apt.plantype.default").workItems(
	    				$.workItem().summary(fgNewPlanPlanitemSummary1),
	    				$.workItem().summary(fgNewPlanPlanitemSummary2)).save();
			}
        // The first plan is reopened before every test, so each test starts from a new editor on
        // it; changes saved by earlier tests stay in the repository.
        fgPlanningEditor = $.open(fgPlan);
        fgTabActions = new PlanItemTabActions(fgPlanningEditor); 
        fgPlanDetails  = fgTabActions.getPlanDetails();
    }
	/**
	 * Adds the Time Spent column so time spent can be entered, and saves after each batch of edits
	 * before the next batch.
	 */
	public void testProgressAndLoadBars() throws Exception{
		fgTabActions.addColumns(new String []{"Time Spent"});
		fgPlanningEditor.save();
		fgTabActions.setEffectiveEstimate("Unassigned", fgPlanitemSummary1, "1", "w");
		fgTabActions.setEffectiveEstimate("Unassigned", fgPlanitemSummary2, "3", "d");
		fgTabActions.setEffectiveEstimate("Unassigned", fgPlanitemSummary3, "2", "d");
		fgPlanningEditor.save();
		fgTabActions.setTimeSpent("Unassigned", fgPlanitemSummary1, "3", "d");
		fgTabActions.setTimeSpent("Unassigned", fgPlanitemSummary2, "2", "d");
		fgTabActions.setTimeSpent("Unassigned", fgPlanitemSummary3, "4", "h");
		fgPlanningEditor.save();
		
		// If a day counts 8 h and a week 5 days, the estimates total 40 + 24 + 16 = 80 h and time
		// spent 24 + 16 + 4 = 44 h, which gives the 44/80 that the progress check expects.
		fgPlanDetails  = fgTabActions.getPlanDetails();
		fgPlanDetails.expandPlanEditorHeader();
		fgPlanDetails.clickProgress();
		verifyPlanningProgressBar(fgPlanDetails);
		
		fgPlanDetails.clickLoad();
	}
	
    public void testExpandCollapseHeader() {
    	fgPlanDetails  = fgTabActions.getPlanDetails(); 	
    	//check if expand button works fine
	    fgPlanDetails.expandPlanEditorHeader();
	    // check for header state to be expanded
	    assertTrue("Header is collapsed, expected to be expanded", !fgPlanDetails.isHeaderCollapsed());
	    //check for collapse button to work (assuming that expand button works already)
	    //collapse the header
	    fgPlanDetails.collapsePlanEditorHeader();
	    //check for planning editor header to be collapsed
	    assertTrue("Header is expanded, expected to be collapsed", fgPlanDetails.isHeaderCollapsed());
    }
	
    /**
     * Switching the plan to iteration 2 must show the second plan's work items in place of the
     * first plan's. The second half switches back, so later tests again see the first plan's
     * items.
     */
    public void testChangeIteration() throws TeamRepositoryException {
    	fgPlanDetails = fgPlanningEditor.getDetails();
    	fgPlanDetails.getEditButton().click();
    	TreeSelectionDialog iterationSelectionDialog = (TreeSelectionDialog) fgTabActions.getBrowseIteration().click();
    	iterationSelectionDialog.specifyFilterText(fgIterationName2);
    	iterationSelectionDialog.selectResult(fgIterationName2);
    	iterationSelectionDialog.getOkButton().click();
    	fgPlanDetails.getPreviewButton().click();
      	fgTabActions.savePlanningEditor();
      	verifyWorkItemIsPresent(UNASSIGNED, fgStorySummary,false);
      	verifyWorkItemIsPresent(UNASSIGNED, fgPlanitemSummary3,false);
      	verifyWorkItemIsPresent(UNASSIGNED, fgNewPlanPlanitemSummary1,true);
      	verifyWorkItemIsPresent(UNASSIGNED, fgNewPlanPlanitemSummary2,true);
      	
      	//change the iteration of plan back to the original value
      	fgPlanDetails = fgTabActions.getPlanDetails();
      	fgPlanDetails.getEditButton().click();
      	iterationSelectionDialog = (TreeSelectionDialog) fgPlanDetails.getBrowseIteration().click();
      	iterationSelectionDialog.specifyFilterText(fgIterationName1);
    	iterationSelectionDialog.selectResult(fgIterationName1);
    	iterationSelectionDialog.getOkButton().click();
    	fgPlanDetails.getPreviewButton().click();
      	fgTabActions.savePlanningEditor();
      	verifyWorkItemIsPresent(UNASSIGNED, fgStorySummary,true);
      	verifyWorkItemIsPresent(UNASSIGNED, fgPlanitemSummary3,true);
      	verifyWorkItemIsPresent(UNASSIGNED, fgNewPlanPlanitemSummary1,false);
      	verifyWorkItemIsPresent(UNASSIGNED, fgNewPlanPlanitemSummary2,false);    	
    }
    /**
     * With include-all-items checked, the story and plan item 3 must both be listed under
     * Unassigned.
     */
    public void testCheckIncludeAllItems(){  
	    fgPlanDetails = fgTabActions.getPlanDetails();
	    fgPlanDetails.getEditButton().click();
	    fgPlanDetails.getIncludeAllItems().check();
	    fgPlanDetails.getPreviewButton().click();
      	fgTabActions.savePlanningEditor();
	    verifyWorkItemIsPresent(UNASSIGNED, fgStorySummary,true);
	    verifyWorkItemIsPresent(UNASSIGNED, fgPlanitemSummary3,true);
    }
    /**
     * Uses the fgPlanDetails set by setUp instead of fetching the details again as the other tests
     * do.
     */
    public void testUnCheckIncludeAllItems() {   
	   fgPlanDetails.getEditButton().click();
	   fgPlanDetails.getIncludeAllItems().unCheck();
	   fgPlanDetails.getPreviewButton().click();
	   fgTabActions.savePlanningEditor();
	   verifyWIFiltered(UNASSIGNED, fgPlanitemSummary3);
    }
    /**
     * Sets team area 2 as owner and iteration 2 as the iteration, then expects the editor's
     * invalid-configuration message. The owner change is saved and is not reverted.
     */
    public void testChangeOwner() throws InterruptedException, TeamRepositoryException {
    	fgPlanDetails = fgPlanningEditor.getDetails();
    	fgPlanDetails.getEditButton().click();
    	TreeSelectionDialog iterationSelectionDialog = (TreeSelectionDialog) fgTabActions.getBrowseOwner().click();
    	iterationSelectionDialog.specifyFilterText(fgTeamAreaName2);
		iterationSelectionDialog.selectResult(fgTeamAreaName2);
		iterationSelectionDialog.getOkButton().click();
    	iterationSelectionDialog = (TreeSelectionDialog) fgTabActions.getBrowseIteration().click();
    	iterationSelectionDialog.specifyFilterText(fgIterationName2);
		iterationSelectionDialog.selectResult(fgIterationName2);
		iterationSelectionDialog.getOkButton().click();
    	fgPlanDetails.getPreviewButton().click();
      	fgPlanningEditor.save();
      	assertEquals("Error message of Error tab is not as expected", ERROR_MESSAGE,  fgPlanningEditor.getInvalidConfigErrorMessage());
    }
    /**
     * Reopens the progress view through clickProgress and compares each label of the returned bar
     * as displayed text.
     */
    private void verifyPlanningProgressBar(PlanDetailsPageObject details) {
		EstimateBar progressBar = details.clickProgress();
		String value = progressBar.getEstimate();
		assertEquals("Progress displayed on progress bar is as expected","44/80",value);
		value = progressBar.getProjection();
		assertEquals("Projection displayed is not as expected","+44 h", value);
		value = progressBar.getEstimateBarTimeLeft();
		assertEquals("Time left is displayed on progress bar correctly","45%",value);
		assertEquals("Percentage of unEstimated plans is not displayed correctly","57%",progressBar.getUnEstimatedPercentage());
		assertEquals("Percentage of estimated plans is not displayed correctly","43%",progressBar.getEstimatedPercentage());
	}
    private void verifyPlanningLoadBar(PlanDetailsPageObject details) {
		EstimateBar loadBar = details.clickLoad();
		assertEquals("Load displayed on load bar is as expected","36/3.75",loadBar.getEstimate());
		assertEquals("Projection displayed is not as expected","-32.5 h", loadBar.getProjection());
		assertEquals("Percentage of unEstimated plans is not displayed correctly","57%", loadBar.getUnEstimatedPercentage());
		assertEquals("Percentage of estimated plans is not displayed correctly","43%", loadBar.getEstimatedPercentage());
		String value = loadBar.getEstimateBarTimeLeft();	
		assertEquals("Time left is displayed on progress bar correctly","45%",value);
		value = loadBar.getEstimateBarTimeSpent();
	}
    /**
     * Any exception from the lookup counts as absent: it is printed, planItemFound stays null, and
     * checkState decides whether null is expected. checkState is a Boolean that is unboxed in the
     * if, so it must not be null; every caller here passes a literal.
     */
    private void verifyWorkItemIsPresent(String groupName,String workItemSummary,Boolean checkState){
		String planItemFound = null;
		try{
			fgTabActions.getPlannedItemBySummary(groupName, new String []{workItemSummary} );
			planItemFound = "found";
		}catch(Exception e){
			System.out.println("Unable to find PlanItem "+workItemSummary+"found the following exception:");
			System.out.println("*******************************");
			System.out.println(e);
			System.out.println("*******************************");
		}
		if(checkState){
			assertNotNull("Workitem with summary "+workItemSummary+" not found",planItemFound);
		}else{
			assertNull("Workitem with summary "+workItemSummary+" is found",planItemFound);
		}
		
	}
	
    /**
     * Looks up the item under the group and asserts that isVisibleInPlan reports it as visible.
     */
    private void verifyWIFiltered(String groupName, String workItemName)
    {
    	assertTrue("Resolved WI is not filtered", fgTabActions.getPlannedItemBySummary(groupName, new String []{workItemName} ).isVisibleInPlan(workItemName));
    }
    
}
