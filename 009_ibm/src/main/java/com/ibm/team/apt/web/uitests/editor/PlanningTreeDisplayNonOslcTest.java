package com.ibm.team.apt.web.uitests.editor;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.web.uitests.PlanningWebUITestCase;
import com.ibm.team.apt.web.uitests.internal.pageobjects.ColumnAddDialogBoxPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.ColumnAddDialogBoxPageObject.FilterAttributeName;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorViewPropertiesPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.PlanningEditorViewPropertiesPageObject.TreeDisplayLinkType;
import com.ibm.team.apt.web.uitests.internal.pageobjects.WorkItemRowPageObject;
import com.ibm.team.apt.web.uitests.internal.pageobjects.WorkItemTypeMenu.WorkItemType;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.rtc.foundation.tests.core.SuiteSetup;
import com.ibm.team.workitem.common.model.CategoryId;

import junit.framework.Test;

import org.openqa.selenium.Keys;

/**
 * Tests the tree display of the Planning Editor: Configures the Planning Editor
 * structure to use a certain link type and then performs tests on creating new
 * items and reordering items.
 */
public class PlanningTreeDisplayNonOslcTest extends PlanningWebUITestCase {

    private IProjectArea fProjectArea;

    private IIterationPlanRecord fPlan;

    /**
     * Rows with no link of the configured tree display type show this text in the link column, so
     * the drag tests compare against it exactly rather than by containment.
     */
    private static final String NO_LINK_TEXT = "--"; //$NON-NLS-1$

    /**
     * SuiteSetup wraps every test method of this class into one suite.
     */
    public static Test suite() {
		return new SuiteSetup(PlanningTreeDisplayNonOslcTest.class);
	}
    
    public PlanningTreeDisplayNonOslcTest(String name) {
        super(name);
    }

    /**
     * setUp builds a plan owned by Team A with four unlinked items. Every test starts from this
     * layout, and the index paths used later assume this order.
     */
    public void setUp() throws Exception {
        fProjectArea = (IProjectArea) $.projectArea() // 
                .teamArea( //
                        $.teamArea("Root Team").name("Root Team") //$NON-NLS-1$ //$NON-NLS-2$
                                .teamArea($.teamArea("Team A").name("Team A") //$NON-NLS-1$ //$NON-NLS-2$
                                        .member((IContributorHandle) $.contributor("ADMIN").name("ADMIN").save()))) //$NON-NLS-1$ //$NON-NLS-2$
                .projectDevelopmentLine(//
                        $.developmentLine("Main Development Line").name("Main Development Line") //$NON-NLS-1$ //$NON-NLS-2$
                                .iteration( //
                                        $.iteration("Sprint Backlog").name("Sprint Backlog"))) //$NON-NLS-1$ //$NON-NLS-2$
                .member((IContributorHandle) $.contributor("ADMIN").name("ADMIN").save()).save(); //$NON-NLS-1$ //$NON-NLS-2$

        //Category A (0 items planned)
        //Root (0 items planned)
        $.category("Root").name("Root").projectArea(fProjectArea).defaultTeamArea( //$NON-NLS-1$ //$NON-NLS-2$
                (ITeamAreaHandle) $.get("Root Team")) //$NON-NLS-1$
                .categoryId(CategoryId.createCategoryId("/Root Team/")).save();//$NON-NLS-1$

        // The category path nests Team A under Root Team, mirroring the team hierarchy built
        // above.
        $.category("Category A") //$NON-NLS-1$
                .projectArea(fProjectArea)
                .name("Category A") //$NON-NLS-1$
                .defaultTeamArea((ITeamAreaHandle) $.get("Team A")) //$NON-NLS-1$
                .categoryId(CategoryId.createCategoryId("/Root Team/Team A/")) //$NON-NLS-1$
                .save();

        // Sprint Backlog
        // - Source Item 1
        // - Target Item 1
        // - Source Item 2
        // - Source Item 3
        fPlan = (IIterationPlanRecord) $.plan().name("Sprint Backlog") //$NON-NLS-1$
                .owner((ITeamAreaHandle) $.get("Team A")) //$NON-NLS-1$
                .iteration((IIterationHandle) $.get("Sprint Backlog")) //$NON-NLS-1$
                .workItems( // add 4 work items: the first three unassigned, the
                            // fourth owned by ADMIN
                        $.workItem("workItemId").summary("Source Item 1"), //$NON-NLS-1$ //$NON-NLS-2$
						$.workItem("workItemId2").summary("Target Item 1"), //$NON-NLS-1$ //$NON-NLS-2$
						$.workItem("workItemId3").summary("Source Item 2"), //$NON-NLS-1$ //$NON-NLS-2$
                        $.workItem("workItemId5").summary("Source item 3") //$NON-NLS-1$ //$NON-NLS-2$
                                .owner((IContributorHandle) $.get("ADMIN")) //$NON-NLS-1$
                ).save();

        // Note: The source and target work items do not have any links defined
        // in this test

    }

    

    /**
     * Each sibling label names the opposite end of the link used in the child label, because a
     * sibling shares the parent's link type rather than linking to it.
     */
    public void testRelated() throws Exception {
        doTestLinkType(TreeDisplayLinkType.RELATED, "Create Child Work Item (Related)", //$NON-NLS-1$
                "Create Sibling Work Item (Related)", ColumnAddDialogBoxPageObject.FilterAttributeName.RELATED, //$NON-NLS-1$
                false); 
    }

    public void testResolvedByResolves() throws Exception {
        doTestLinkType(TreeDisplayLinkType.RESOLVED_BY_RESOLVES, "Create Child Work Item (Resolves)", //$NON-NLS-1$
                "Create Sibling Work Item (Resolved By)", ColumnAddDialogBoxPageObject.FilterAttributeName.RESOLVED_BY, //$NON-NLS-1$
                false); 
    }

    public void testResolvesResolvedBy() throws Exception {
        doTestLinkType(TreeDisplayLinkType.RESOLVES_RESOLVED_BY, "Create Child Work Item (Resolved By)", //$NON-NLS-1$
                "Create Sibling Work Item (Resolves)", ColumnAddDialogBoxPageObject.FilterAttributeName.RESOLVES, //$NON-NLS-1$
                false); 
    }

    public void testDependsOnBlocks() throws Exception {
        doTestLinkType(TreeDisplayLinkType.DEPENDS_ON_BLOCKS, "Create Child Work Item (Blocks)", //$NON-NLS-1$
                "Create Sibling Work Item (Depends On)", ColumnAddDialogBoxPageObject.FilterAttributeName.DEPENDS_ON, //$NON-NLS-1$
                false); 
    }

    public void testBlocksDependsOn() throws Exception {
        doTestLinkType(TreeDisplayLinkType.BLOCKS_DEPENDS_ON, "Create Child Work Item (Depends On)", //$NON-NLS-1$
                "Create Sibling Work Item (Blocks)", ColumnAddDialogBoxPageObject.FilterAttributeName.BLOCKS, //$NON-NLS-1$
                false); 
    }

    public void testChildrenParent() throws Exception {
        doTestLinkType(TreeDisplayLinkType.CHILDREN_PARENT, "Create Parent Work Item", "Create Sibling Work Item", //$NON-NLS-1$ //$NON-NLS-2$
                ColumnAddDialogBoxPageObject.FilterAttributeName.CHILDREN, false); 
    }

    /**
     * This is the only link type expected to offer Promote and Demote.
     */
    public void testParentChildren() throws Exception {
        doTestLinkType(TreeDisplayLinkType.PARENT_CHILDREN, "Create Child Work Item", "Create Sibling Work Item", //$NON-NLS-1$ //$NON-NLS-2$
                ColumnAddDialogBoxPageObject.FilterAttributeName.PARENT, true); 
    }

    /**
     * Tests the given link type. Checks the availability of the promote and
     * demote actions, creates and deletes linked items using the respective
     * create context menu items and moves items to new parents.
     * 
     * @param linkType
     *            the link type to test
     * @param addChildLabel
     *            the label for the creation action for the new child item to
     *            use for this link type
     * @param addSiblingItemlabel
     *            the label for the creation action for the new sibling item to
     *            use for this link type
     * @param filterName
     *            the attribute whose column shows the link
     * @param supportsPromoteDemoteActions
     *            whether the promote and demote actions are expected to be
     *            available
     * @throws Exception
     */
    private void doTestLinkType(TreeDisplayLinkType linkType, String addChildLabel, String addSiblingItemlabel,
            FilterAttributeName filterName, boolean supportsPromoteDemoteActions) throws Exception {

        // The tree link type and the link column must be set before any row action. Every later
        // step reads that column and the tree structure it produces.
        PlanningEditorPageObject editor = $.open(fPlan);
        PlanningEditorViewPropertiesPageObject editPlanViewProperties = editor.getPlanItemsTab()
                .editPlanViewProperties();
        editPlanViewProperties.changeTreeDisplayLinkType(linkType);
        // Get all the columns in place to make sure you can see the link column
        editPlanViewProperties.addColumn(filterName.getFilter());
        // Nothing takes effect in the plan until the properties dialog is finished.
        editPlanViewProperties.finish();

        //Test Context Menu Promote and Demote Action
		doTestPromoteOrDemoteActionAvailableUsingContextMenu(editor, linkType, supportsPromoteDemoteActions);
        
        //Test Create and Delete of Items using GearMenuContext menu actions
        doTestCreateAndDeleteLinkedItemUsingContextMenu(editor,addChildLabel);
        
        //Drag and Drop within the same root with children within this root
        doTestDragAndDropLinkedItemWithinAGroupInAPlan(editor);
        
        // This runs between the two drags, so it sees rows (1, 1) and (1, 4) as they are after
        // Child Item A has moved under Target Item 1. Moving this call elsewhere changes which
        // rows those indices address.
        assertItemCreationContextMenuActions(editor, addChildLabel, addSiblingItemlabel);
        
        //Drag and drop a top level item onto another top level item
        doTestDragAndDropTopLevelItemWithinAGroupInAPlan(editor);
        
        doTestDragAndDropAcrossAGroupInAPlan(editor);

        // The last context menu opened, on row (1, 4), is never closed by the row helpers, so the
        // popup is dismissed before the test ends.
        editor.dismissPopup();

    }
    
    
    
    
    private void doTestCreateAndDeleteLinkedItemUsingContextMenu(PlanningEditorPageObject editor,
			String addChildLabel) throws Exception {
    	
    	// Sprint Backlog
        // - Source Item 1
        // -- ** Click to add new child item
        // - Target Item 1
        // - Source Item 2
        // - Source Item 3
        
        WorkItemRowPageObject newChildRow = editor.getPlanItemsTab().getWorkItemRow(1, 1)
                .createLinkedWorkItem(addChildLabel, WorkItemType.TASK);
        // The first draft child goes in at [1, 1, 1] under Source Item 1.
        assertNotNull("No child item was created", newChildRow);
        
        
        // Sprint Backlog
        // - Source Item 1
        // -- ** New Child           DELETE by clicking
        // - Target Item 1
        // - Source Item 2
        // - Source Item 3
        WorkItemRowPageObject nestedChildRow = newChildRow; //delete the previously added new child item
        newChildRow.getDeleteDraftItemAction().click();
        
        // nestedChildRow is the same object as newChildRow. A null lookup at its position means
        // the deleted draft row left no row behind.
        assertNull(editor.getPlanItemsTab().getWorkItemRow(nestedChildRow.getParentIndices()));
        

        // Sprint Backlog
        // - Source Item 1
        // -- ** Click to add new child item        
        // - Target Item 1
        // - Source Item 2
        // - Source Item 3
        nestedChildRow = editor.getPlanItemsTab().getWorkItemRow(1, 1).createLinkedWorkItem(addChildLabel, WorkItemType.TASK);
        // A draft must still be creatable in the same place after the previous draft was deleted.
        assertNotNull("No child item was created after deleteing the previously created new child", nestedChildRow);

        // Sprint Backlog
        // - Source Item 1
        // -- Child Item A           Summary A

        // - Target Item 1
        // - Source Item 2
        // - Source Item 3
        nestedChildRow.appendSummary("Child Item A" + Keys.RETURN); // Summary A

        // Sprint Backlog
        // - Source Item 1
        // -- ** Click to add new child item2
        // -- Child Item A
        // - Target Item 1
        // - Source Item 2
        // - Source Item 3
        WorkItemRowPageObject newChildRow2 = editor.getPlanItemsTab().getWorkItemRow(1, 1).createLinkedWorkItem(
                addChildLabel, WorkItemType.TASK);
        assertNotNull("No second child item was created", newChildRow2);

        // Sprint Backlog
        // - Source Item 1
        // -- Child Item B           Summary B
        // -- Child Item A
        // - Target Item 1
        // - Source Item 2
        // - Source Item 3
        newChildRow2.appendSummary("Child Item B" + Keys.RETURN); // Summary B

        // Sprint Backlog
        // - Source Item 1
        // -- Child Item B [1, 1, 1]
        // -- Child Item A [1, 1, 2]
        // --- ** Click to add new sub-child3 [1, 1, 2, 1]
        // - Target Item 1
        // - Source Item 2
        // - Source Item 3
        WorkItemRowPageObject newSubChildRow = nestedChildRow.createLinkedWorkItem(addChildLabel, WorkItemType.TASK);
        assertNotNull("No child sub- item was created", newChildRow2);

        // Sprint Backlog
        // - Source Item 1
        // -- Child Item B
        // -- Child Item A
        // - Target Item 1
        // - Source Item 2
        // - Source Item 3
        editor.getPlanItemsTab().getWorkItemRow(1, 1, 2, 1).getDeleteDraftItemAction().click();
        // After the delete, no row may remain at the sub-child position.
        assertNull(editor.getPlanItemsTab().getWorkItemRow(1, 1, 2, 1));
        
        // Sprint Backlog
        // - Source Item 1
        // -- Child Item B
        // -- Child Item A
        // --- ** Click to add new sub-child4 [1, 1, 2, 1]
        // - Target Item 1
        // - Source Item 2
        // - Source Item 3
        newSubChildRow = editor.getPlanItemsTab().getWorkItemRow(1, 1, 2).createLinkedWorkItem(addChildLabel,
                WorkItemType.TASK);
        // Creating a sub-child a second time, after deleting the first draft, must succeed.
        assertNotNull("No child item was created on second attempt after deleteing the previously created new sub-child",
                newSubChildRow);

        // The sub-child draft was added under Child Item A, so the order of the two children must
        // not shift.
        assertEquals("Child Item B", editor.getPlanItemsTab().getWorkItemRow(1, 1, 1).getSummary());
        assertEquals("Child Item A", editor.getPlanItemsTab().getWorkItemRow(1, 1, 2).getSummary());

        // Sprint Backlog
        // - Source Item 1
        // -- Child Item B [1, 1, 1]
        // - Target Item 1
        // - Source Item 2
        // - Source Item 3
        editor.getPlanItemsTab().getWorkItemRow(1, 1, 2).getDeleteDraftItemAction().click();
        // Deleting Child Item A also drops the sub-child draft beneath it, while Child Item B
        // keeps index [1, 1, 1].
        assertNotNull(editor.getPlanItemsTab().getWorkItemRow(1, 1, 1));
        assertNull(editor.getPlanItemsTab().getWorkItemRow(1, 1, 2));
        assertNull(editor.getPlanItemsTab().getWorkItemRow(1, 1, 2, 1));

        // Sprint Backlog
        // - Source Item 1
        // - Target Item 1
        // - Source Item 2
        // - Source Item 3
        editor.getPlanItemsTab().getWorkItemRow(1, 1, 1).getDeleteDraftItemAction().click();
        
        // Sprint Backlog
        // - Source Item 1
        // -- ** Click to add new child item
        // - Target Item 1
        // - Source Item 2
        // - Source Item 3
        newChildRow = editor.getPlanItemsTab().getWorkItemRow(1, 1)
                .createLinkedWorkItem(addChildLabel, WorkItemType.TASK);
        // Children must still be creatable after every earlier child has been removed.
        assertNotNull("No child item was created after deleteing all previously created children.", newChildRow);

        // Sprint Backlog
        // - Source Item 1
        // -- Child Item A          Summary A
        // - Target Item 1
        // - Source Item 2
        // - Source Item 3
        editor.getPlanItemsTab().getWorkItemRow(1, 1, 1).appendSummary("Child Item A" + Keys.RETURN); // Summary A

        // The child was created through the linked-item action on Source Item 1, so its link
        // column should name that item.
        String linkText = editor.getPlanItemsTab().getWorkItemRow(1, 1, 1).getLinkText();
        // Link text is checked by containment, because the cell may hold more than the bare
        // summary.
        assertLinkWorkItemSummary("Source Item 1", linkText);	
		
	}


	/**
     * Asserts that the link text contains the expected summary.
     *
     * @param expectedSummary the summary expected in the linked work item
     * @param linkText the link text shown for the item
     */
    private void assertLinkWorkItemSummary(String expectedSummary, String linkText){
    	// A null link text fails the test with a message instead of throwing a
    	// NullPointerException from contains.
    	String message = "<" + expectedSummary + "> is expected to be in <" + linkText + ">"; //$NON-NLS-1$
    	if(linkText != null)
    		assertTrue(message, linkText.contains(expectedSummary));
    	else
    		fail("The link text of the item we where trying to find was null");
    }

	
	private void doTestPromoteOrDemoteActionAvailableUsingContextMenu(PlanningEditorPageObject editor,
            TreeDisplayLinkType linkType, boolean isSupportedLinkType) throws Exception {

		// Only the first row is checked. The expectation covers both actions together, with both
		// present or both absent.
		boolean isPromoteActionAvailable = editor.getPlanItemsTab().getWorkItemRow(1, 1)
        .isContextMenuActionAvailable("Promote"); //$NON-NLS-1$
		boolean isDemoteActionAvailable = editor.getPlanItemsTab().getWorkItemRow(1, 1)
		        .isContextMenuActionAvailable("Demote"); //$NON-NLS-1$
		
		// Only testParentChildren passes true, so every other link type must hide both actions.
		if (isSupportedLinkType) {
			assertTrue(isPromoteActionAvailable);
			assertTrue(isDemoteActionAvailable);

		} else {
			assertFalse(isPromoteActionAvailable);
			assertFalse(isDemoteActionAvailable);
		}
	}


	
	/**
	 * This depends on the create and delete step leaving exactly one saved child, Child Item A,
	 * under Source Item 1. Any other leftover row breaks the row count of 5 and the positional
	 * checks.
	 */
	private void doTestDragAndDropLinkedItemWithinAGroupInAPlan(PlanningEditorPageObject editor) throws Exception {
        // Drag the linked Child Item A onto Target Item 1
        WorkItemRowPageObject oldParentRow = editor.getPlanItemsTab().getWorkItemRow(1, 1);
        // The target and the dragged item are named by summary, so summaries must stay unique
        // within the plan.
        oldParentRow.moveItemToNewParent("Target Item 1", "Child Item A");
        
        WorkItemRowPageObject[] rows = editor.getPlanItemRows();
        // Five rows means the four setUp items plus Child Item A. No draft rows may be left over.
        // Rows come back in tree order, so the moved child follows its new parent directly.
        assertEquals(5, rows.length);
        assertEquals("Source Item 1", rows[0].getSummary()); //$NON-NLS-1$
        assertEquals("Target Item 1", rows[1].getSummary()); //$NON-NLS-1$
        assertEquals("Child Item A", rows[2].getSummary()); //$NON-NLS-1$
        assertEquals("Source Item 2", rows[3].getSummary()); //$NON-NLS-1$
        assertEquals("Source item 3", rows[4].getSummary()); //$NON-NLS-1$

        assertEquals(NO_LINK_TEXT, rows[0].getLinkText());
        assertEquals(NO_LINK_TEXT, rows[1].getLinkText());
        // Only the moved child carries a link of the configured type. The setUp items have none,
        // so they show NO_LINK_TEXT.
        assertLinkWorkItemSummary("Target Item 1", rows[2].getLinkText()); //$NON-NLS-1$ 
        assertEquals(NO_LINK_TEXT, rows[3].getLinkText());
        assertEquals(NO_LINK_TEXT, rows[4].getLinkText());
	}
	

	private void assertItemCreationContextMenuActions(PlanningEditorPageObject editor,
			String addLinkedItemLabel, String addSiblingItemLabel) throws Exception {
        // Check the creation actions offered in the context menus
        WorkItemRowPageObject topLevelRow = editor.getPlanItemsTab().getWorkItemRow(1, 1);
        // This row is fetched before the top-level row's context menu is opened and dismissed.
        WorkItemRowPageObject nestedRow = editor.getPlanItemsTab().getWorkItemRow(1, 4);

        //top level item has Create Work Item and Create linked item
        assertTrue(topLevelRow.isContextMenuActionAvailable("Create Work Item"));
        assertTrue(topLevelRow.isContextMenuActionAvailable(addLinkedItemLabel));
		// The top-level row's context menu is closed before the nested row's menu is opened.
		topLevelRow.dismissContextMenu();

        //nested item should have sibling and linked
		assertTrue(nestedRow.isContextMenuActionAvailable(addSiblingItemLabel));
        assertTrue(nestedRow.isContextMenuActionAvailable(addLinkedItemLabel));
	}


    /**
     * This starts from the state left by the first drag, with Child Item A already under Target
     * Item 1.
     */
    private void doTestDragAndDropTopLevelItemWithinAGroupInAPlan(PlanningEditorPageObject editor) throws Exception {
        // Drag the top level Source Item 2 onto Target Item 1
    	WorkItemRowPageObject oldParentRow = editor.getPlanItemsTab().getWorkItemRow(1, 1);
        // The row order matches the previous drag, because Source Item 2 already followed Target
        // Item 1's subtree. Only its link text is expected to change.
        oldParentRow.moveItemToNewParent("Target Item 1", "Source Item 2");
        
        WorkItemRowPageObject[] rows = editor.getPlanItemRows();
        assertEquals(5, rows.length);
        assertEquals("Source Item 1", rows[0].getSummary()); //$NON-NLS-1$
        assertEquals("Target Item 1", rows[1].getSummary()); //$NON-NLS-1$
        assertEquals("Child Item A", rows[2].getSummary()); //$NON-NLS-1$
        assertEquals("Source Item 2", rows[3].getSummary()); //$NON-NLS-1$
        assertEquals("Source item 3", rows[4].getSummary()); //$NON-NLS-1$

        assertEquals(NO_LINK_TEXT, rows[0].getLinkText());
        assertEquals(NO_LINK_TEXT, rows[1].getLinkText());
        assertLinkWorkItemSummary("Target Item 1", rows[2].getLinkText()); //$NON-NLS-1$ 
        assertLinkWorkItemSummary("Target Item 1", rows[3].getLinkText()); //$NON-NLS-1$ 
        assertEquals(NO_LINK_TEXT, rows[4].getLinkText());

        
    }
    
    
    /**
     * This starts from the state left by both earlier drags. Source item 3 is the only item given
     * an owner in setUp. Its lowercase "item" must match the summary saved there.
     */
    private void doTestDragAndDropAcrossAGroupInAPlan(PlanningEditorPageObject editor) throws Exception {
        // Drag Source item 3 from another group onto Target Item 1
    	WorkItemRowPageObject oldParentRow = editor.getPlanItemsTab().getWorkItemRow(1, 1);
        oldParentRow.moveItemToNewParent("Target Item 1", "Source item 3");
        
        // Assert now that child items have had their link text updated (for tree
        // display link type columns) to show the new parent to show that their
        // link details were updated
        WorkItemRowPageObject[] rows = editor.getPlanItemRows();
        assertEquals(5, rows.length);
        assertEquals("Source Item 1", rows[0].getSummary()); //$NON-NLS-1$
        assertEquals("Target Item 1", rows[1].getSummary()); //$NON-NLS-1$
        assertEquals("Child Item A", rows[2].getSummary()); //$NON-NLS-1$
        assertEquals("Source Item 2", rows[3].getSummary()); //$NON-NLS-1$
        assertEquals("Source item 3", rows[4].getSummary()); //$NON-NLS-1$

        // After all three drags, every row except the two top-level items must name Target Item 1
        // in its link column.
        assertEquals(NO_LINK_TEXT, rows[0].getLinkText());
        assertEquals(NO_LINK_TEXT, rows[1].getLinkText());
        assertLinkWorkItemSummary("Target Item 1", rows[2].getLinkText()); //$NON-NLS-1$ 
        assertLinkWorkItemSummary("Target Item 1", rows[3].getLinkText()); //$NON-NLS-1$ 
        assertLinkWorkItemSummary("Target Item 1", rows[4].getLinkText()); //$NON-NLS-1$
    }

}
