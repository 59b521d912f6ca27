/*
 * Checks the configuration message the plan editor shows depending on whether the plan owner has
 * work item categories mapped to it. Each test builds its own project area, teams and development
 * line through the $ builder, saves a plan, opens it and reads getInvalidConfigErrorMessage. In
 * the first test the owner Team A has a category, so no message is expected. In the second the
 * owner is the project area and no category is ever created, so the exact warning text is
 * expected.
 */
package com.ibm.team.apt.web.uitests.editor;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.web.uitests.PlanningWebUITestCase;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorPageObject;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.rtc.foundation.tests.core.SuiteSetup;
import com.ibm.team.workitem.common.model.CategoryId;

import junit.framework.Test;

public class PlanOwnerCategoryCheckTest extends PlanningWebUITestCase {

    /**
     * Wraps the class in SuiteSetup so its tests run with the framework's shared suite-level
     * setup.
     */
    public static Test suite() {
        return new SuiteSetup(PlanOwnerCategoryCheckTest.class);
    }
    
    public PlanOwnerCategoryCheckTest(String name) {
        super(name);
    }
    
    public void testCreatingPlanWhereOwnerIsMappedToCategoryDoesNotThrowWarning() throws Exception {
        // Team nesting built here: Root Team holds Team A and Team B, and Team A holds Team C;
        // ADMIN belongs to Team A and to the project area.
        IProjectArea projectArea = (IProjectArea) $.projectArea("Project Area")
            .teamArea($.teamArea("Root Team").name("Root Team")
                .teamArea($.teamArea("Team A").name("Team A")
                    .member($.contributor("ADMIN").name("ADMIN").save())
                    .teamArea($.teamArea("Team C").name("Team C"))
                )
                .teamArea($.teamArea("Team B").name("Team B"))
            )
            .projectDevelopmentLine($.developmentLine("Main Development Line").name("Main Development Line")
               .iteration($.iteration("Sprint Backlog").name("Sprint Backlog")
            ))
            .member($.contributor("ADMIN").name("ADMIN").save()).save();

        // Each category id is the team path, e.g. "/Root Team/Team A/Team C/" for Category C, and
        // names that team as its default team area.
        $.category("Root").name("Root")
             .projectArea(projectArea)
             .defaultTeamArea((ITeamAreaHandle) $.get("Root Team"))
             .categoryId(CategoryId.createCategoryId("/Root Team/")).save();
        
        // Category A is the category whose default team area is the plan owner Team A.
        $.category("Category A").projectArea(projectArea).name("Category A")
           .defaultTeamArea((ITeamAreaHandle) $.get("Team A"))
           .categoryId(CategoryId.createCategoryId("/Root Team/Team A/")).save();

        // Categories C and B map a child team and a sibling team of the owner, so the project has
        // mapped teams besides Team A.
        $.category("Category C").projectArea(projectArea).name("Category C")
           .defaultTeamArea((ITeamAreaHandle) $.get("Team C"))
           .categoryId(CategoryId.createCategoryId("/Root Team/Team A/Team C/")).save();

        $.category("Category B").projectArea(projectArea).name("Category B")
           .defaultTeamArea((ITeamAreaHandle) $.get("Team B"))
           .categoryId(CategoryId.createCategoryId("/Root Team/Team B/")).save();

        
        // The plan has no explicit type and no work items; only its owner and iteration matter to
        // the check.
        IIterationPlanRecord plan = (IIterationPlanRecord) $.plan()
                .name("Sprint Backlog")
                .owner((ITeamAreaHandle) $.get("Team A"))
                .iteration((IIterationHandle) $.get("Sprint Backlog"))
                .save();

        // A null message means the editor found no configuration problem for this owner.
        PlanningEditorPageObject editor = $.open(plan);
        
        // no warning is expected
        assertNull(editor.getInvalidConfigErrorMessage());
    }
    
    /**
     * No categories are created in this test, so neither the owner nor any team has one mapped.
     */
    public void testCreatingPlanWhereOwnerIsNotMappedToCategoryThrowsWarning() throws Exception {
        IProjectArea projectArea = (IProjectArea) $.projectArea("Project Area")
            .teamArea($.teamArea("Root Team").name("Root Team")
                .teamArea($.teamArea("Team A").name("Team A"))
                .member($.contributor("ADMIN").name("ADMIN").save())
            )
            .projectDevelopmentLine($.developmentLine("Main Development Line").name("Main Development Line")
               .iteration($.iteration("Sprint Backlog").name("Sprint Backlog")
            ))
            .member($.contributor("ADMIN").name("ADMIN").save()).save();
        
        // The project area itself, not a team area, is passed as the plan owner.
        IIterationPlanRecord plan = (IIterationPlanRecord) $.plan()
                .name("Sprint Backlog")
                .owner(projectArea)
                .iteration((IIterationHandle) $.get("Sprint Backlog"))
                .save();

        // The expected text embeds projectArea.getName(), so here it reads "... team area 'Project
        // Area'..." and must match the editor's message word for word.
        PlanningEditorPageObject editor = $.open(plan);
        
        // a warning is expected
        assertEquals("There are no categories associated with the team area '" + projectArea.getName() +"'. Use the Project Area Editor to associate work item categories with the team or project area and refresh the editor.",
                editor.getInvalidConfigErrorMessage());
    }
}
