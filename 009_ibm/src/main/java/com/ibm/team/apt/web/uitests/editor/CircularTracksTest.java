/*
 * Checks that a cross-project plan whose work items track one another in a loop still shows its
 * rows after being saved and refreshed. setUp builds a project area with ROOT_TEAM and its child
 * TEAM_A, a development line holding one sprint, and two categories mapped to those teams. It then
 * saves a plan owned by TEAM_A that holds three work items, opens it, and switches the view to a
 * tree built from contributes-to/tracks links. The test method builds the loop through the editor,
 * then saves, refreshes and looks for the first row again.
 */
package com.ibm.team.apt.web.uitests.editor;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.web.uitests.PlanningWebUITestCase;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorViewPropertiesPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorViewPropertiesPageObject.TreeDisplayLinkType;
import com.ibm.team.apt.web.uitests.internal.pageobjects.WorkItemRowPageObject;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.rtc.foundation.tests.core.SuiteSetup;
import com.ibm.team.workitem.common.model.CategoryId;

import junit.framework.Test;

public class CircularTracksTest extends PlanningWebUITestCase {

    /**
     * Plan type id passed to the plan builder so the saved plan is a cross-project plan rather
     * than the builder's default type.
     */
    private static final String CROSS_PROJ_PLAN_TYPE_ID = "com.ibm.team.apt.plantype.crossProject";

    /**
     * Each of these strings serves both as the key given to a $ builder call, which $.get later
     * uses to fetch the saved object, and as that object's display name.
     */
    private static final String CROSS_PROJECT_PLAN = "CROSS_PROJECT_PLAN";
    private static final String PROJECT_AREA = "PROJECT_AREA";
    private static final String MAIN_DEV_LINE = "MAIN_DEV_LINE";
    private static final String ROOT_TEAM = "ROOT_TEAM";
    private static final String ROOT_CAT = "ROOT_CAT";
    private static final String TEAM_A = "TEAM_A";
    private static final String CAT_A = "CAT_A";
    private static final String ADMIN = "ADMIN";

    /**
     * Work item summaries, which addExistingChildWorkItemTracks also uses to pick the existing
     * item to link.
     */
    private static final String ITEM_ONE = "ITEM_ONE";
    private static final String ITEM_TWO = "ITEM_TWO";
    private static final String ITEM_THREE = "ITEM_THREE";
    
    private static final String SPRINT_ONE = "SPRINT_ONE";

    /**
     * Filled in by setUp before every test method and read by the test methods.
     */
    private IProjectArea fProjectArea;
    private IIterationPlanRecord fPlan;
    private PlanningEditorPageObject fPlanEditor;

    /**
     * Wraps the class in SuiteSetup so its tests run with the shared suite-level setup this
     * framework provides.
     */
    public static Test suite() {
        return new SuiteSetup(CircularTracksTest.class);
    }

    public CircularTracksTest(String name) {
        super(name);
    }
    
    @Override
    public void setUp() throws Exception {
        // ADMIN is created and saved as a contributor and added both to TEAM_A and to the project
        // area; TEAM_A is nested inside ROOT_TEAM.
        fProjectArea = (IProjectArea) $
                .projectArea(PROJECT_AREA)
                .teamArea(
                        $.teamArea(ROOT_TEAM).name(ROOT_TEAM).teamArea($.teamArea(TEAM_A).name(TEAM_A).member($.contributor(ADMIN).name(ADMIN).save()))
                )
                .projectDevelopmentLine(
                        $.developmentLine(MAIN_DEV_LINE)
                            .name(MAIN_DEV_LINE)
                            .iteration($.iteration(SPRINT_ONE).name(SPRINT_ONE))
                )
                .member($.contributor(ADMIN).name(ADMIN).save()).save();
        
        // Category ids follow the team nesting as paths, e.g. "/ROOT_TEAM/" here and
        // "/ROOT_TEAM/TEAM_A/" for CAT_A, and each category names its matching team as default
        // team area.
        $.category(ROOT_CAT).name(ROOT_CAT)
                .projectArea(fProjectArea)
                .defaultTeamArea((ITeamAreaHandle) $.get(ROOT_TEAM))
                .categoryId(CategoryId.createCategoryId("/"+ROOT_TEAM+"/")).save();
        
        $.category(CAT_A)
             .projectArea(fProjectArea)
             .name(CAT_A)
             .defaultTeamArea((ITeamAreaHandle) $.get(TEAM_A))
             .categoryId(CategoryId.createCategoryId("/"+ROOT_TEAM+"/"+TEAM_A+"/")).save();
        
        // The plan is owned by TEAM_A, the team CAT_A maps to, and placed in SPRINT_ONE; its three
        // work items start without any links between them.
        fPlan = (IIterationPlanRecord) $.plan()
                .type(CROSS_PROJ_PLAN_TYPE_ID)
                .name(CROSS_PROJECT_PLAN)
                .owner((ITeamAreaHandle) $.get(TEAM_A))
                .iteration((IIterationHandle) $.get(SPRINT_ONE))
                .workItems(
                        $.workItem().summary(ITEM_ONE),
                        $.workItem().summary(ITEM_TWO),
                        $.workItem().summary(ITEM_THREE)
                )
                .save();

        // The opened editor is kept in a field so the test can add links, save and refresh through
        // the same page object.
        fPlanEditor = $.open(fPlan);

        // Show the plan as a tree linked by contributes-to/tracks
        PlanningEditorViewPropertiesPageObject editPlanViewProperties = fPlanEditor.getPlanItemsTab().editPlanViewProperties();
        // Without this link type the tree would not nest items by tracks links, so the loop built
        // in the test would not appear as parent and child rows.
        editPlanViewProperties.changeTreeDisplayLinkType(TreeDisplayLinkType.CONTRIBUTES_TO_TRACKS);
        editPlanViewProperties.finish();
    }
    
    /**
     * The three calls chain the item in row 1 to ITEM_TWO, ITEM_TWO to ITEM_THREE, and ITEM_THREE
     * back to ITEM_ONE; each call returns the row of the newly added child, which the next call
     * extends.
     */
    public void testCircularPlanNotEmptyAfterRefresh() throws Exception {
        WorkItemRowPageObject rowObject = fPlanEditor.getPlanItemsTab().getWorkItemRow(1);
        WorkItemRowPageObject newItemRowObject = rowObject.addExistingChildWorkItemTracks(ITEM_TWO);
        newItemRowObject = newItemRowObject.addExistingChildWorkItemTracks(ITEM_THREE);
        newItemRowObject.addExistingChildWorkItemTracks(ITEM_ONE);
        
        // Saving first makes the links part of the stored plan, so the refresh reloads a plan that
        // contains the loop.
        fPlanEditor.save();
        fPlanEditor.refreshPlan();
        
        // The first row is looked up again after the refresh instead of reusing the row object
        // from before it; a non-null row shows the plan did not come back empty.
        rowObject = fPlanEditor.getPlanItemsTab().getWorkItemRow(1);
        assertNotNull(rowObject);
    }
}
