/*
 * Builds one JUnit 3 suite that groups the plan editor web UI test classes so a runner can execute
 * them together through the static suite() method. Each addTestSuite call makes JUnit create one
 * test per public test method of the given class. The tests then run in the order the classes are
 * added.
 */
package com.ibm.team.apt.web.uitests.editor;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllTests {
    /**
     * JUnit 3 runners look for a public static method with this exact signature, so renaming it or
     * making it non-static stops the suite from being found.
     */
    public static Test suite() {
        // The suite is named after this class's fully qualified name, which is the label test
        // reports show for the grouped run.
        TestSuite suite = new TestSuite(AllTests.class.getName());
        
        suite.addTestSuite(AgileSchedulerTest.class);
        
        suite.addTestSuite(CardModificationTaskboardTest.class);
        
        suite.addTestSuite(DragAndDropKanbanTest.class);
        suite.addTestSuite(DragAndDropTaskboardTest.class);
        
        suite.addTestSuite(EmptyKanbanBoardTest.class);
        suite.addTestSuite(EmptyTaskboardTest.class);
        
        suite.addTestSuite(InlineWorkItemEditorTest.class);
        
        suite.addTestSuite(KanbanBoardViewletTest.class);
        suite.addTestSuite(KanbanBoardIterationGroupTest.class);
        suite.addTestSuite(KanbanBoardOutplacedItemsTest.class);
        suite.addTestSuite(KanbanBoardPlannedTimeTest.class);
        suite.addTestSuite(KanbanBoardSortingTest.class);
        suite.addTestSuite(KanbanBoardTest.class);
        suite.addTestSuite(OutplacedBoardTest.class);
        suite.addTestSuite(PlanChecksKanbanTest.class);
        
        suite.addTestSuite(PlanningBoardTest.class);
        
        suite.addTestSuite(PlanningRankingOptionsTest.class);
        
        suite.addTestSuite(PlanningExcludeFilterTest.class);
        
        suite.addTestSuite(PlanningTreeDisplayNonOslcTest.class);
        suite.addTestSuite(PlanningTreeDisplayOslcAndAutomaticTest.class);
        suite.addTestSuite(PlanningListDisplayTest.class);
        suite.addTestSuite(PlanningColumnsTest.class);
        
        suite.addTestSuite(PlanViewEditorCardDisplayTabTest.class);
        suite.addTestSuite(PlanViewEditorColumnDisplayTabTest.class);
        
        suite.addTestSuite(TaskboardViewletTest.class);
        suite.addTestSuite(TaskboardIterationGroupTest.class);
        suite.addTestSuite(TaskboardOutplacedItemsTest.class);
        suite.addTestSuite(TaskboardPlannedTimeTest.class);
        suite.addTestSuite(TaskboardSortingTest.class);
        suite.addTestSuite(TaskboardTest.class);

        // Classes added here run after the taskboard group, because a TestSuite runs its tests in
        // the order they were added.
        suite.addTestSuite(AddExistingItemsTest.class);
        suite.addTestSuite(DuplicateViewModeTest.class);
        suite.addTestSuite(CopyViewFromAnotherPlanTest.class);
        suite.addTestSuite(PlanOwnerCategoryCheckTest.class);
        
        return suite;
    }
}
