/*
 * Drives the plan editor's web UI to check how each tree display link type changes the "Create
 * Work Item" context menu, Promote/Demote and drag and drop. setUp builds a project area with a
 * "Root Team" holding "Team A", two iterations, two categories and a "Sprint Backlog" plan of five
 * work items, kept in the fields. Most tests go through doTestLinkType, which opens the plan,
 * switches the link type, adds a link column and runs the helpers in a fixed order. For supported
 * types the three drag-and-drop helpers work on the same open editor, and each helper's expected
 * rows build on the tree the earlier helpers left, so they cannot be reordered or run alone.
 */
package com.ibm.team.apt.web.uitests.editor;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.web.uitests.PlanningWebUITestCase;
import com.ibm.team.apt.web.uitests.internal.pageobjects.ColumnAddDialogBoxPageObject.FilterAttributeName;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorViewPropertiesPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorViewPropertiesPageObject.TreeDisplayLinkType;
import com.ibm.team.apt.web.uitests.internal.pageobjects.WorkItemRowPageObject;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.rtc.foundation.tests.core.SuiteSetup;
import com.ibm.team.workitem.common.model.CategoryId;

import junit.framework.Test;

/**
 * This suite is to test the "Create Work Item" context menu dynamic behaviour depending on the tree
 * display links
 */
public class PlanningTreeDisplayOslcAndAutomaticTest extends PlanningWebUITestCase {

    /**
     * JUnit 3 entry point: the suite is built by handing this class to SuiteSetup.
     */
    public static Test suite() {
        return new SuiteSetup(PlanningTreeDisplayOslcAndAutomaticTest.class);
    }

    /**
     * Text the added link column shows for a row that has no link of the chosen type; compared
     * against getLinkText in the drag-and-drop helpers.
     */
    private static final String NO_LINK_TEXT = "--"; //$NON-NLS-1$

    public PlanningTreeDisplayOslcAndAutomaticTest(String name) {
        super(name);
    }

    /**
     * Set in setUp before every test; fPlan is the plan each test opens, and fProjectArea also
     * owns the extra plan in testContributesToTracksCreateChild.
     */
    private IProjectArea fProjectArea;
    private IIterationPlanRecord fPlan;

    @Override
    public void setUp() throws Exception {
        // Contributors, teams and iterations are created under string keys, and later code fetches
        // them by those keys through $.get, so "ADMIN", "Team A" and "Sprint Backlog" must stay in
        // step with those lookups.
        fProjectArea = (IProjectArea) $.projectArea()
                .teamArea($.teamArea("Root Team").name("Root Team") //$NON-NLS-1$ //$NON-NLS-2$
                        .teamArea($.teamArea("Team A").name("Team A") //$NON-NLS-1$//$NON-NLS-2$
                                .member((IContributorHandle) $.contributor("ADMIN").name("ADMIN").save() //$NON-NLS-1$//$NON-NLS-2$
                                ))
                )
                .projectDevelopmentLine($.developmentLine("Main Development Line").name("Main Development Line") //$NON-NLS-1$//$NON-NLS-2$
                        .iteration($.iteration("Sprint Backlog").name("Sprint Backlog")) //$NON-NLS-1$//$NON-NLS-2$
                        .iteration($.iteration("Sprint Backlog2").name("Sprint Backlog2")))
                .member((IContributorHandle) $.contributor("ADMIN").name("ADMIN").save()) //$NON-NLS-1$//$NON-NLS-2$
                .save();

        //create new categories
        $.category("Root").name("Root").projectArea(fProjectArea).defaultTeamArea((ITeamAreaHandle) $.get("Root Team")).categoryId(CategoryId.createCategoryId("/Root Team/")).save(); //$NON-NLS-1$ //$NON-NLS-2$
        // The category id path "/Root Team/Team A/" nests under the Root category's path,
        // mirroring the team tree, and makes Team A the default team for this category.
        $.category("Category A").projectArea(fProjectArea).name("Category A").defaultTeamArea((ITeamAreaHandle) $.get("Team A")).categoryId(CategoryId.createCategoryId("/Root Team/Team A/")).save(); //$NON-NLS-1$ //$NON-NLS-2$

        //create a plan
        fPlan = (IIterationPlanRecord) $.plan()
                .name("Sprint Backlog").owner((ITeamAreaHandle) $.get("Team A")) //$NON-NLS-1$ //$NON-NLS-2$
                .iteration((IIterationHandle) $.get("Sprint Backlog"))
                .workItems($.workItem("workItemId").summary("Source Item 1"), //$NON-NLS-1$ //$NON-NLS-2$
                        $.workItem("workItemId2").summary("Target Item 1"), //$NON-NLS-1$ //$NON-NLS-2$
                        $.workItem("workItemId3").summary("Target Item 2"), //$NON-NLS-1$ //$NON-NLS-2$
                        $.workItem("workItemId4").summary("Source Item 2"), //$NON-NLS-1$ //$NON-NLS-2$
                        $.workItem("workItemId5").summary("Target Item 3").owner((IContributorHandle) $.get("ADMIN")) //$NON-NLS-1$ //$NON-NLS-2$
                )
                .save();
    }

    /**
     * Arguments are the link type, the child-creation menu label, the sibling-creation label, the
     * link column to add, and whether the type is expected to support creation and drag and drop.
     */
    public void testAffectsPlanItemAffectedByDefect() throws Exception {
        doTestLinkType(TreeDisplayLinkType.AFFECTS_PLAN_ITEM_AFFECTED_BY_DEFECT, "Create Child Work Item (Affected by Defect)", //$NON-NLS-1$
                "Create Sibling Work Item (Affects Plan Item)", //$NON-NLS-1$
                FilterAttributeName.AFFECTED_BY_DEFECT, true);
    }

    public void testAffectedByDefectAffectsPlanItem() throws Exception {
        doTestLinkType(TreeDisplayLinkType.AFFECTED_BY_DEFECT_AFFECTS_PLAN_ITEM, "Create Child Work Item (Affects Plan Item)", //$NON-NLS-1$
                "Create Sibling Work Item (Affected by Defect)", //$NON-NLS-1$
                FilterAttributeName.AFFECTS_PLAN_ITEM, true);
    }

    //tracks
    public void testTracksContributesTo() throws Exception {
        doTestLinkType(TreeDisplayLinkType.TRACKS_CONTRIBUTES_TO, "Create Child Work Item (Contributes To)", //$NON-NLS-1$
                "Create Sibling Work Item (Tracks)", //$NON-NLS-1$
                FilterAttributeName.CONTRIBUTES_TO, true);
    }

    //contributes_to
    public void testContributesToTracks() throws Exception {
        doTestLinkType(TreeDisplayLinkType.CONTRIBUTES_TO_TRACKS, "Create Child Work Item (Tracks)", //$NON-NLS-1$
                "Create Sibling Work Item (Contributes To)", FilterAttributeName.TRACKS, true); //$NON-NLS-1$
    }

    /**
     * A second plan in "Sprint Backlog2" holds "Outplaced item 1", so the item linked below comes
     * from outside fPlan rather than from the five items made in setUp.
     */
    public void testContributesToTracksCreateChild() throws Exception {
        //create plan "Sprint Backlog2"/"Outplaced item 1"
        $.plan().name("Sprint Backlog2") //$NON-NLS-1$
                .owner(fProjectArea)
                .iteration((IIterationHandle) $.get("Sprint Backlog2")) //$NON-NLS-1$
                .workItems($.workItem("workItemOutplacedId").summary("Outplaced item 1").owner((IContributorHandle) $.get("ADMIN")) //$NON-NLS-1$ //$NON-NLS-2$
        )
                .save();

        PlanningEditorPageObject editor = $.open(fPlan);

        PlanningEditorViewPropertiesPageObject editPlanViewProperties = editor.getPlanItemsTab().editPlanViewProperties();
        // Only the link type is changed here; unlike doTestLinkType no link column is added, since
        // this test checks only that a row comes back.
        editPlanViewProperties.changeTreeDisplayLinkType(TreeDisplayLinkType.CONTRIBUTES_TO_TRACKS);
        editPlanViewProperties.finish();

        WorkItemRowPageObject rowObject = editor.getPlanItemsTab().getWorkItemRow(1, 1);

        // Adds the outplaced item as an existing Tracks child of the row fetched above; the single
        // assertion is that a row object is returned.
        WorkItemRowPageObject newItemRowObject = rowObject.addExistingChildWorkItemTracks("Outplaced item 1"); //$NON-NLS-1$

        assertNotNull(newItemRowObject);
    }

    /**
     * Duplicate and copy types pass null as the sibling label and false as the flag, so
     * doTestLinkType skips the drag-and-drop checks and the menu check expects both actions to be
     * missing.
     */
    public void testDuplicateOfDuplicatedBy() throws Exception {
        doTestLinkType(TreeDisplayLinkType.DUPLICATE_OF_DUPLICATED_BY, "Create Child Work Item (Duplicated By)", //$NON-NLS-1$
                null, FilterAttributeName.DUPLICATED_BY, false);
    }

    public void testDuplicatedByDuplicateOf() throws Exception {
        doTestLinkType(TreeDisplayLinkType.DUPLICATED_BY_DUPLICATE_OF, "Create Child Work Item (Duplicate Of)", //$NON-NLS-1$
                null, FilterAttributeName.DUPLICATE_OF, false);
    }

    //copies
    public void testCopiedFromCopies() throws Exception {
        doTestLinkType(TreeDisplayLinkType.COPIED_FROM_COPIES, "Create Child Work Item (Copies)", //$NON-NLS-1$
                null, FilterAttributeName.COPIES, false);
    }

    //copies (reverse)
    public void testCopiesCopiedFrom() throws Exception {
        doTestLinkType(TreeDisplayLinkType.COPIES_COPIED_FROM, "Create Child Work Item (Copied From)", //$NON-NLS-1$
                null, FilterAttributeName.COPIED_FROM, false);
    }

    /**
     * Opens a fresh editor on fPlan each time; the steps below share that editor, so the tree each
     * step sees depends on the steps before it.
     */
    private void doTestLinkType(TreeDisplayLinkType linkType, String addLinkedItemLabel, String addSiblingItemLabel, FilterAttributeName filterName, final boolean isSupportedLinkType)
            throws Exception
    {
        PlanningEditorPageObject editor = $.open(fPlan);
        PlanningEditorViewPropertiesPageObject editPlanViewProperties = editor.getPlanItemsTab().editPlanViewProperties();
        editPlanViewProperties.changeTreeDisplayLinkType(linkType);
        //first add the links column
        editPlanViewProperties.addColumn(filterName.getFilter());
        editPlanViewProperties.finish();

        // Runs on the untouched tree, before any row is moved.
        doTestPromoteOrDemoteActionAvailableUsingContextMenu(editor, linkType);

        // The first menu check uses the generic "Create Work Item" label as the sibling label, on
        // row (1, 1), before any drag and drop.
        doTestCreateLinkedItemUsingContextMenu(editor.getPlanItemsTab().getWorkItemRow(1, 1),
                addLinkedItemLabel, "Create Work Item", isSupportedLinkType); //$NON-NLS-1$

        if (isSupportedLinkType) {
            // These three run in this order because each one's expected row list starts from the
            // tree left by the one before.
            doTestDragAndDropTopLevelItemWithinAGroupInAPlan(editor);

            doTestDragAndDropLinkedItemWithinAGroupInAPlan(editor);

            doTestDragAndDropAcrossAGroupInAPlan(editor);

            editor.getPlanItemsTab().getWorkItemRow(1, 1).appendSummary(""); //$NON-NLS-1$

            // The second menu check, after the moves, uses row (1, 2) and the type-specific
            // sibling label.
            doTestCreateLinkedItemUsingContextMenu(editor.getPlanItemsTab().getWorkItemRow(1, 2),
                    addLinkedItemLabel, addSiblingItemLabel, isSupportedLinkType);
        }

        // Runs after every check, on both the supported and the unsupported path.
        editor.dismissPopup();
    }

    /**
     * Both labels are looked up before asserting; true requires both actions to be present, false
     * requires both to be absent, so a type cannot pass with just one of them.
     */
    private void doTestCreateLinkedItemUsingContextMenu(WorkItemRowPageObject rowObject, String addChildLabel, String addSiblingLabel, boolean isOslcLinkType) throws Exception {
        boolean isCreateChildActionAvailable = rowObject.isContextMenuActionAvailable(addChildLabel);
        boolean isCreateSiblingActionAvailable = rowObject.isContextMenuActionAvailable(addSiblingLabel);
        if (isOslcLinkType) //then it is supported
        {
            assertTrue(isCreateSiblingActionAvailable);
            assertTrue(isCreateChildActionAvailable);
        } else {
            assertFalse(isCreateSiblingActionAvailable);
            assertFalse(isCreateChildActionAvailable);
        }
    }

    /**
     * Promote and Demote are expected to be missing on row (1, 1) for every link type this file
     * passes in.
     */
    private void doTestPromoteOrDemoteActionAvailableUsingContextMenu(PlanningEditorPageObject editor, TreeDisplayLinkType linkType) throws Exception {
        boolean isPromoteActionAvailable = editor.getPlanItemsTab().getWorkItemRow(1, 1).isContextMenuActionAvailable("Promote"); //$NON-NLS-1$
        boolean isDemoteActionAvailable = editor.getPlanItemsTab().getWorkItemRow(1, 1).isContextMenuActionAvailable("Demote"); //$NON-NLS-1$
        assertFalse(isPromoteActionAvailable);
        assertFalse(isDemoteActionAvailable);
    }

    /**
     * Drags "Target Item 2" onto "Source Item 1". Expected order: Target 1, Target 2, Source 1,
     * Source 2, Target 3, with only Target 2's link column naming Source 1.
     */
    private void doTestDragAndDropTopLevelItemWithinAGroupInAPlan(PlanningEditorPageObject editor) throws Exception {
        WorkItemRowPageObject oldParentRow = editor.getPlanItemsTab().getWorkItemRow(1, 1);
        oldParentRow.moveItemToNewParent("Target Item 2", "Source Item 1"); //$NON-NLS-1$//$NON-NLS-2$

        WorkItemRowPageObject[] rows = editor.getPlanItemRows();

        assertEquals(5, rows.length);

        assertEquals("Target Item 1", rows[0].getSummary()); //$NON-NLS-1$
        assertEquals("Target Item 2", rows[1].getSummary()); //$NON-NLS-1$
        assertEquals("Source Item 1", rows[2].getSummary()); //$NON-NLS-1$
        assertEquals("Source Item 2", rows[3].getSummary()); //$NON-NLS-1$
        assertEquals("Target Item 3", rows[4].getSummary());//$NON-NLS-1$

        assertEquals(NO_LINK_TEXT, rows[0].getLinkText());
        assertLinkWorkItemSummary("Source Item 1", rows[1].getLinkText());
        assertEquals(NO_LINK_TEXT, rows[2].getLinkText());
        assertEquals(NO_LINK_TEXT, rows[3].getLinkText());
        assertEquals(NO_LINK_TEXT, rows[4].getLinkText());
    }

    /**
     * Starts from the order the previous helper left and drags "Target Item 1" onto "Source Item
     * 1". Expected: Target 1, Source 1, Target 2, Source 2, Target 3, where only Target 1's link
     * names Source 1 and Target 2 now shows NO_LINK_TEXT.
     */
    private void doTestDragAndDropLinkedItemWithinAGroupInAPlan(PlanningEditorPageObject editor) throws Exception {
        WorkItemRowPageObject oldParentRow = editor.getPlanItemsTab().getWorkItemRow(1, 1);
        oldParentRow.moveItemToNewParent("Target Item 1", "Source Item 1"); //$NON-NLS-1$//$NON-NLS-2$

        WorkItemRowPageObject[] rows = editor.getPlanItemRows();

        assertEquals(5, rows.length);

        assertEquals("Target Item 1", rows[0].getSummary()); //$NON-NLS-1$
        assertEquals("Source Item 1", rows[1].getSummary()); //$NON-NLS-1$
        assertEquals("Target Item 2", rows[2].getSummary()); //$NON-NLS-1$
        assertEquals("Source Item 2", rows[3].getSummary()); //$NON-NLS-1$
        assertEquals("Target Item 3", rows[4].getSummary());//$NON-NLS-1$

        assertLinkWorkItemSummary("Source Item 1", rows[0].getLinkText());
        assertEquals(NO_LINK_TEXT, rows[1].getLinkText());
        assertEquals(NO_LINK_TEXT, rows[2].getLinkText());
        assertEquals(NO_LINK_TEXT, rows[3].getLinkText());
        assertEquals(NO_LINK_TEXT, rows[4].getLinkText());
    }

    /**
     * Uses row (1, 3) and drags "Target Item 3", the item owned by ADMIN in setUp, onto "Source
     * Item 2". Target 3 then sits before Source 2 and links to it, while Target 1 keeps its link
     * to Source 1.
     */
    private void doTestDragAndDropAcrossAGroupInAPlan(PlanningEditorPageObject editor) throws Exception {
        WorkItemRowPageObject oldParentRow = editor.getPlanItemsTab().getWorkItemRow(1, 3);
        oldParentRow.moveItemToNewParent("Target Item 3", "Source Item 2"); //$NON-NLS-1$//$NON-NLS-2$

        WorkItemRowPageObject[] rows = editor.getPlanItemRows();

        assertEquals(5, rows.length);

        assertEquals("Target Item 1", rows[0].getSummary()); //$NON-NLS-1$
        assertEquals("Source Item 1", rows[1].getSummary()); //$NON-NLS-1$
        assertEquals("Target Item 2", rows[2].getSummary()); //$NON-NLS-1$
        assertEquals("Target Item 3", rows[3].getSummary());//$NON-NLS-1$
        assertEquals("Source Item 2", rows[4].getSummary()); //$NON-NLS-1$

        assertLinkWorkItemSummary("Source Item 1", rows[0].getLinkText());
        assertEquals(NO_LINK_TEXT, rows[1].getLinkText());
        assertEquals(NO_LINK_TEXT, rows[2].getLinkText());
        assertLinkWorkItemSummary("Source Item 2", rows[3].getLinkText());
        assertEquals(NO_LINK_TEXT, rows[4].getLinkText());
    }

    /**
     * Checks with contains rather than equals, so the link text may carry more than the summary. A
     * null link text is reported through fail with a message instead of throwing on the contains
     * call.
     */
    private void assertLinkWorkItemSummary(String expectedSummary, String linkText) {
        if (linkText != null) {
            assertTrue("<" + expectedSummary + "> is expected to be in <" + linkText + ">", linkText.contains(expectedSummary));
        } else {
            fail("The link text of the item we where trying to find was null");
        }
    }
}
