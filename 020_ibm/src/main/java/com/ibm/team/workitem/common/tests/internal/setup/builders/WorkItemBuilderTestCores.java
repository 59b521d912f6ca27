/*
 * Test bodies that drive the work item setup builders against a live repository and check what
 * comes back. Every test starts from the shared test setup, which builds or saves items and keeps
 * each one under a string key so a later builder with the same key changes that stored item
 * instead of making a new one. The checks then read the result through the work item and auditable
 * services. The caller supplies the setup, project area and services through the constructor, and
 * supplies a workflow lookup to the two state tests.
 */
package com.ibm.team.workitem.common.tests.internal.setup.builders;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.process.common.IIterationHandle;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.ITeamAreaHandle;
import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.rtc.common.internal.setup.builders.BuildContext;
import com.ibm.team.workitem.common.IAuditableCommon;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.model.WorkItem;
import com.ibm.team.workitem.common.internal.setup.ITestSetup;
import com.ibm.team.workitem.common.internal.setup.builders.WorkItemBuilder;
import com.ibm.team.workitem.common.internal.util.ItemHandleAwareHashSet;
import com.ibm.team.workitem.common.internal.util.SequenceValue;
import com.ibm.team.workitem.common.model.CategoryId;
import com.ibm.team.workitem.common.model.IApprovalDescriptor;
import com.ibm.team.workitem.common.model.IAttachmentHandle;
import com.ibm.team.workitem.common.model.IAttribute;
import com.ibm.team.workitem.common.model.IAttributeHandle;
import com.ibm.team.workitem.common.model.ICategory;
import com.ibm.team.workitem.common.model.ICategoryHandle;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IDeliverable;
import com.ibm.team.workitem.common.model.IDeliverableHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemApprovals;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.io.File;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.List;

import junit.framework.TestCase;

/**
 * Tests for the work item setup builders; the test setup, project area
 * and services are supplied by the caller.
 */
public class WorkItemBuilderTestCores extends TestCase {

    /**
     * The caller supplies these through the constructor. Every test reads them and none reassigns
     * them, so tests that save under the same key share stored items as long as the same setup
     * object is reused.
     */
    private final ITestSetup fTestSetup;
    private final IProjectArea fProjectArea;
    private final IWorkItemCommon fWorkItemCommon;
    private final IAuditableCommon fAuditableCommon;

    /**
     * There is no no-argument constructor, so the runner cannot make instances on its own. The
     * caller must build one and invoke the test methods, including those that take a workflow
     * finder argument.
     */
    public WorkItemBuilderTestCores(ITestSetup testSetup, IProjectArea projectArea,
            IWorkItemCommon workItemCommon, IAuditableCommon auditableCommon) {
        fTestSetup = testSetup;
        fProjectArea = projectArea;
        fWorkItemCommon = workItemCommon;
        fAuditableCommon = auditableCommon;
    }

    /**
     * Only a project area is given, so the creation date asserted as non-null must come from the
     * save itself.
     */
    public void testWorkItemSaveWithNoCreationDateSetsCreationDate() throws Exception {

        IWorkItem target = (IWorkItem) fTestSetup.workItem().projectArea(fProjectArea).save();

        assertNotNull(target.getCreationDate());
    }

    /**
     * The modifier is only built, not saved. The test still expects save to refuse a work item
     * whose modifiedBy was set by hand and to throw IllegalArgumentException.
     */
    public void testWorkItemSaveWithModifiedBySetThrowsException() throws Exception {

        IContributorHandle modifier = fTestSetup.contributor().userId("john").build();
        
        try {
            fTestSetup.workItem().projectArea(fProjectArea).modifiedBy(modifier).save();
            fail("Should have thrown an IllegalArgumentException.");
        }
        catch (IllegalArgumentException expected) { }
    }

    /**
     * No subscriber is given, yet the test expects exactly one subscription, the creator. This
     * shows that save always adds the creator.
     */
    public void testWorkItemSaveWithNoSubscribersSetsEmptySubscribers() throws Exception {

        IWorkItem target = (IWorkItem) fTestSetup.workItem().projectArea(fProjectArea).save();

        assertEquals(target.getCreator().getItemId(), target.getSubscriptions().getContents()[0].getItemId());
        assertEquals(1, target.getSubscriptions().getContents().length);
    }

    /**
     * The contributor is saved before it is passed in and stored under its key. The test expects
     * the explicit subscriber at index 0 and the creator appended last at index 1, two entries in
     * all.
     */
    public void testWorkItemSaveWithSubscriberSetsSubscribers() throws Exception {

        IWorkItem target = (IWorkItem) fTestSetup.workItem().projectArea(fProjectArea)
                .subscribers(fTestSetup.contributor("joe").save())
                .save();
        
        assertEquals(((IContributor) fTestSetup.get("joe")).getItemId(), target.getSubscriptions().getContents()[0].getItemId());
        assertEquals(target.getCreator().getItemId(), target.getSubscriptions().getContents()[1].getItemId());
        assertEquals(2, target.getSubscriptions().getContents().length);
    }

    /**
     * Two contributor builders are passed unsaved, so the work item save must save them as well.
     * The expected order is 0 and 1 in argument order, with the creator at index 2.
     */
    public void testWorkItemSaveWithMultipleSubscribersSetsSubscribersInCorrectOrder() throws Exception {

        IWorkItem target = (IWorkItem) fTestSetup.workItem().projectArea(fProjectArea)
                .subscribers(fTestSetup.contributor("joe"), fTestSetup.contributor("jane"))
                .save();

        assertEquals(((IContributor) fTestSetup.get("joe")).getItemId(), target.getSubscriptions().getContents()[0].getItemId());
        assertEquals(((IContributor) fTestSetup.get("jane")).getItemId(), target.getSubscriptions().getContents()[1].getItemId());
        assertEquals(target.getCreator().getItemId(), target.getSubscriptions().getContents()[2].getItemId());
        assertEquals(3, target.getSubscriptions().getContents().length);
    }

    /**
     * The check fails only if UUID.valueOf rejects the item id's string form with
     * IllegalArgumentException, so it proves the generated id round-trips as a UUID.
     */
    public void testWorkItemSaveWithNoItemIdCreatesItemWithValidItemId() throws Exception {

        IWorkItem target = (IWorkItem) fTestSetup.workItem().projectArea(fProjectArea).save();

        assertNotNull(target.getItemId());
        try {
            UUID.valueOf(target.getItemId().getUuidValue());
        }
        catch (IllegalArgumentException e) {
            fail("Invalid UUID");
        }
    }

    /**
     * An item id may not be chosen for an item that is being saved to the repository, and save
     * must throw IllegalArgumentException.
     */
    public void testWorkItemSaveWithItemIdThrowsException() throws Exception {

        try {
            fTestSetup.workItem().projectArea(fProjectArea).itemId(UUID.generate()).save();
            fail("Cannot specify itemId when item is saved in repository.");
        }
        catch (IllegalArgumentException e) { }
    }

    /**
     * This follows the same round-trip check as the item id test, here applied to the state id
     * that save generates.
     */
    public void testWorkItemSaveWithNoStateIdCreatesItemWithValidStateId() throws Exception {

        IWorkItem target = (IWorkItem) fTestSetup.workItem().projectArea(fProjectArea).save();

        assertNotNull(target.getStateId());
        try {
            UUID.valueOf(target.getStateId().getUuidValue());
        }
        catch (IllegalArgumentException e) {
            fail("Invalid UUID");
        }
    }

    /**
     * A preset state id must also be rejected on save, in the same way as a preset item id.
     */
    public void testWorkItemSaveWithStateIdThrowsException() throws Exception {

        try {
            fTestSetup.workItem().projectArea(fProjectArea).stateId(UUID.generate()).save();
            fail("Cannot specify stateId when item is saved in repository.");
        }
        catch (IllegalArgumentException e) { }
    }

    /**
     * Every related item is saved first and passed as a saved item, each under its own key. This
     * lets assertWorkItemLinks look them up by key. The grandchild link belongs to the child, not
     * to the top item.
     */
    public void testWorkItemLinksSavedProperly() throws Exception {
        IWorkItem workItem = (IWorkItem) fTestSetup.workItem().projectArea(fProjectArea)
                .parent
                        (fTestSetup.workItem("parent").projectArea(fProjectArea).save())
                .child
                        (fTestSetup.workItem("child").projectArea(fProjectArea)
                                .child(fTestSetup.workItem("grandchild").projectArea(fProjectArea).save())
                                .save())
                .blocks(fTestSetup.workItem("blocks").projectArea(fProjectArea).save())
                .duplicate(fTestSetup.workItem("duplicate").projectArea(fProjectArea).save())
                .related(fTestSetup.workItem("related1").projectArea(fProjectArea).save())
                .related(fTestSetup.workItem("related2").projectArea(fProjectArea).save())
                .save();

        assertWorkItemLinks(workItem);
    }

    /**
     * This resolves the top item's references once and checks each link kind in turn. There must
     * be five endpoint types in all: child, parent, blocks, duplicate and related. Every kind
     * holds one reference except related, which holds two. A returned item is matched to the
     * stored one by item id, not by identity.
     */
    private void assertWorkItemLinks(IWorkItem workItem) throws TeamRepositoryException {
        IWorkItemReferences references = fWorkItemCommon.resolveWorkItemReferences(workItem, null);
        List<IEndPointDescriptor> types = references.getTypes();
        assertEquals(5, types.size());
        List<IReference> childRefs = references.getReferences(WorkItemEndPoints.CHILD_WORK_ITEMS);
        assertEquals(1, childRefs.size());
        // For a child link the child item is read from the link's source reference. The parent,
        // blocks, duplicate and related items below are read from the target reference.
        IWorkItem actualChild = (IWorkItem) fAuditableCommon.resolveAuditable((IWorkItemHandle) childRefs.get(0).getLink().getSourceRef().resolve(), IWorkItem.FULL_PROFILE, null);
        assertTrue(actualChild.sameItemId(fTestSetup.get("child")));
        List<IReference> parentRefs = references.getReferences(WorkItemEndPoints.PARENT_WORK_ITEM);
        assertEquals(1, parentRefs.size());
        IWorkItem actualParent = (IWorkItem) fAuditableCommon.resolveAuditable((IWorkItemHandle) parentRefs.get(0).getLink().getTargetRef().resolve(), IWorkItem.FULL_PROFILE, null);
        assertTrue(actualParent.sameItemId(fTestSetup.get("parent")));
        // The grandchild hangs off the child, so the child's own references are resolved here. The
        // top item's references list only the direct child.
        List<IReference> grandChilRefs = fWorkItemCommon.resolveWorkItemReferences(actualChild, null).getReferences(WorkItemEndPoints.CHILD_WORK_ITEMS);
        assertEquals(1, grandChilRefs.size());
        IWorkItem actualGrandChild = (IWorkItem) fAuditableCommon.resolveAuditable((IWorkItemHandle) grandChilRefs.get(0).getLink().getSourceRef().resolve(), IWorkItem.FULL_PROFILE, null);
        assertTrue(actualGrandChild.sameItemId(fTestSetup.get("grandchild")));
        List<IReference> blocksRefs = references.getReferences(WorkItemEndPoints.BLOCKS_WORK_ITEM);
        assertEquals(1, blocksRefs.size());
        IWorkItem blocksWI = (IWorkItem)fAuditableCommon.resolveAuditable((IWorkItemHandle) blocksRefs.get(0).getLink().getTargetRef().resolve(), IWorkItem.FULL_PROFILE, null);
        assertTrue(blocksWI.sameItemId(fTestSetup.get("blocks")));
        List<IReference> duplicateRefs = references.getReferences(WorkItemEndPoints.DUPLICATE_WORK_ITEM);
        assertEquals(1, duplicateRefs.size());
        IWorkItem duplicateWI = (IWorkItem)fAuditableCommon.resolveAuditable((IWorkItemHandle) duplicateRefs.get(0).getLink().getTargetRef().resolve(), IWorkItem.FULL_PROFILE, null);
        assertTrue(duplicateWI.sameItemId(fTestSetup.get("duplicate")));
        List<IReference> relatedRefs = references.getReferences(WorkItemEndPoints.RELATED_WORK_ITEM);
        assertEquals(2, relatedRefs.size());
        // The two related references may come back in either order. Both resolved items go into a
        // set so the check holds whichever way round they arrive.
        ItemHandleAwareHashSet<IWorkItem> relatedWIs = new ItemHandleAwareHashSet<IWorkItem>(Arrays.asList(
                (IWorkItem)fAuditableCommon.resolveAuditable((IWorkItemHandle) relatedRefs.get(0).getLink().getTargetRef().resolve(), IWorkItem.FULL_PROFILE, null),
                (IWorkItem)fAuditableCommon.resolveAuditable((IWorkItemHandle) relatedRefs.get(1).getLink().getTargetRef().resolve(), IWorkItem.FULL_PROFILE, null)));
        assertTrue(relatedWIs.contains(fTestSetup.get("related1")));
        assertTrue(relatedWIs.contains(fTestSetup.get("related2")));
    }

    /**
     * This has the same link layout as the test above, but passes unsaved builders. The top-level
     * save must therefore save the whole nested tree, grandchild included, before the shared
     * assertions run.
     */
    public void testWorkItemBuilderLinksSavedProperly() throws Exception {

        IWorkItem workItem = (IWorkItem) fTestSetup.workItem().projectArea(fProjectArea)
                .parent
                        (fTestSetup.workItem("parent"))
                .child
                        (fTestSetup.workItem("child")
                                .child(fTestSetup.workItem("grandchild")))
                .blocks(fTestSetup.workItem("blocks"))
                .duplicate(fTestSetup.workItem("duplicate"))
                .related(fTestSetup.workItem("related1"))
                .related(fTestSetup.workItem("related2"))
                .save();

        assertWorkItemLinks(workItem);
    }
    
    /**
     * The category id string given to createCategoryId must come back unchanged from
     * getInternalRepresentation, along with the name, the archived flag and the project area.
     */
    public void testSavingCategoryProperlySavesCateogryOnServer() throws Exception {
        ICategory categoryWorkItems = (ICategory)fTestSetup.category().projectArea(fProjectArea)
                .archived(true)
                .name("WorkItems")
                .categoryId(CategoryId.createCategoryId("/root/WorkItems"))
                .save();
        
        assertEquals("WorkItems", categoryWorkItems.getName());
        assertTrue(categoryWorkItems.isArchived());
        assertTrue(fProjectArea.sameItemId(categoryWorkItems.getProjectArea()));
        assertEquals("/root/WorkItems", categoryWorkItems.getCategoryId().getInternalRepresentation());
    }
    
    /**
     * The team area t2 is passed twice. Only two associated team areas are expected, so the
     * duplicate handle must be dropped rather than stored again.
     */
    public void testSaveCategoryDoesNotAddSameTeamAreaTwice() throws Exception {
        IProjectArea area = (IProjectArea) fTestSetup.projectArea()
                .teamArea(fTestSetup.teamArea("t1"))
                .teamArea(fTestSetup.teamArea("t2"))
                .save();
        ICategory category = (ICategory) fTestSetup.category().projectArea(area)
                .defaultTeamArea((ITeamAreaHandle) fTestSetup.get("t1"))
                .teamAreas((ITeamAreaHandle) fTestSetup.get("t1"), (ITeamAreaHandle) fTestSetup.get("t2") , (ITeamAreaHandle) fTestSetup.get("t2"))
                .save();
        assertEquals(2, category.getAssociatedTeamAreas().size());
    }
    
    /**
     * The first save stores the category under its key as archived in the test project area. The
     * second builder reuses the key and sets only name and id. The archived flag and project area
     * are still expected afterwards, so unset fields keep their stored values. assertSame shows
     * the store now holds the returned object.
     */
    public void testUsingExistingCategoryProperlyUpdatesCateogryFields() throws Exception {
        fTestSetup.category("oldCategory").projectArea(fProjectArea)
                .archived(true)
                .name("WorkItemsUpdate")
                .categoryId(CategoryId.createCategoryId("/root/WorkItemsUpdate"))
                .save();
        
        ICategory updatedCategory = (ICategory) fTestSetup.category("oldCategory").name("WorkItemsUpdate")
                .categoryId(CategoryId.createCategoryId("/root/WorkItemsUpdate")).save();
        
        assertSame(updatedCategory, fTestSetup.get("oldCategory"));
        assertEquals("WorkItemsUpdate", updatedCategory.getName());
        assertEquals("/root/WorkItemsUpdate", updatedCategory.getCategoryId().getInternalRepresentation());
        assertTrue(updatedCategory.isArchived());
        assertTrue(fProjectArea.sameItemId(updatedCategory.getProjectArea()));
    }
    
    /**
     * Both paths must report a category that is not unassigned. One saves to the repository and
     * the other only builds, with no project area given.
     */
    public void testSavingAndBuildingCategoryWillReturnProperValuesForIsUnassignedCall() throws Exception {
        ICategory categorySaved = fTestSetup.category().projectArea(fProjectArea).save();
        assertFalse(categorySaved.isUnassigned());
        
        ICategory categoryBuilt = (ICategory) fTestSetup.category().build();
        assertFalse(categoryBuilt.isUnassigned());
    }

    /**
     * No projectArea call is made here. The project area reaches the builder only as the
     * PROJECT_AREA property of the BuildContext passed to save, and must still end up on the saved
     * category.
     */
    public void testSavingCategoryProperlySavesCateogryOnServerWhenProjectAreaIsPassedInContext() throws Exception {
        ICategory categoryWorkItems = (ICategory)fTestSetup.category()
                .archived(true)
                .name("WorkItems Web")
                .categoryId(CategoryId.createCategoryId("/root/WorkItems Web"))
                .save(new BuildContext().setProperty(BuildContext.PROJECT_AREA, fProjectArea));
        
        assertEquals("WorkItems Web", categoryWorkItems.getName());
        assertTrue(categoryWorkItems.isArchived());
        assertTrue(fProjectArea.sameItemId(categoryWorkItems.getProjectArea()));
        assertEquals("/root/WorkItems Web", categoryWorkItems.getCategoryId().getInternalRepresentation());
    }
    
    /**
     * The category is saved inline as the filedAgainst argument, before the work item builder
     * receives it. The work item's category must then match the handle stored under its key.
     */
    public void testSavedCategoryCanBeUsedInAnotherBuilder() throws Exception {
        IWorkItem workItem = fTestSetup.workItem().projectArea(fProjectArea)
                .summary("some summary")
                .dueDate(new Timestamp(1200))
                .filedAgainst(
                        fTestSetup.category("planningCat").projectArea(fProjectArea)
                                .archived(true)
                                .name("Planning")
                                .categoryId(CategoryId.createCategoryId("/root/Planning"))
                                .save())
                .save(); 
        
        assertTrue(((ICategoryHandle) fTestSetup.get("planningCat")).sameItemId(workItem.getCategory()));
    }

    /**
     * Java evaluates the member argument before the teamArea argument. That means the contributor
     * is already saved and stored when get fetches it for the team area. The iteration is nested
     * in a development line and saved with the project area, then fetched by key to serve as the
     * plannedFor target.
     */
    public void testCreatingWorkItemWithIteration() throws TeamRepositoryException {
        IProjectArea projectArea = fTestSetup.projectArea()
                .member(
                        fTestSetup.contributor("alex")
                                .name("Alex")
                                .email("alex@mail.example")
                                .save())
                .teamArea(fTestSetup.teamArea("teama")
                        .name("Team A")
                        .member(fTestSetup.<IContributorHandle>get("alex")))
                .developmentLine(fTestSetup.developmentLine()
                                .iteration(
                                        fTestSetup.iteration("iter1")))
                .save();
        IIterationHandle iteration = (IIterationHandle) fTestSetup.get("iter1");
        IWorkItem workItem = fTestSetup.workItem()
                .projectArea(projectArea)
                .plannedFor(iteration)
                .save();
        assertTrue(iteration.sameItemId(workItem.getTarget()));
    }

    /**
     * Three contributors are saved as project area members before the work item is built, so each
     * comment can name its author by key.
     */
    public void testCreatingWorkItemWithComments() throws TeamRepositoryException {
        IProjectArea projectArea = fTestSetup.projectArea()
                .member(
                        fTestSetup.contributor("alex")
                                .name("Alex")
                                .email("alex@mail.example")
                                .save())
                .member(
                        fTestSetup.contributor("blake")
                                .name("Blake")
                                .email("blake@mail.example")
                                .save())
                .member(
                        fTestSetup.contributor("casey")
                                .name("Casey")
                                .email("casey@mail.example")
                                .save())
                .save();
        
        IWorkItem workItem = fTestSetup.workItem()
                .projectArea(projectArea)
                .comment("comment from alex", fTestSetup.<IContributorHandle>get("alex"))
                .comment("comment from blake", fTestSetup.<IContributorHandle>get("blake"))
                .comment("comment from casey", fTestSetup.<IContributorHandle>get("casey"))
                .save();

        // Comments must come back in the order they were added, each with its author and plain
        // text. For example, index 1 holds the second comment and its author.
        IComment[] actualComments = workItem.getComments().getContents();
        assertEquals(3, actualComments.length);
        assertTrue(actualComments[0].getCreator().sameItemId(fTestSetup.<IContributorHandle>get("alex")));
        assertEquals("comment from alex", actualComments[0].getHTMLContent().getPlainText());
        assertTrue(actualComments[1].getCreator().sameItemId(fTestSetup.<IContributorHandle>get("blake")));
        assertEquals("comment from blake", actualComments[1].getHTMLContent().getPlainText());
        assertTrue(actualComments[2].getCreator().sameItemId(fTestSetup.<IContributorHandle>get("casey")));
        assertEquals("comment from casey", actualComments[2].getHTMLContent().getPlainText());
    }
    
    /**
     * assertSame shows save puts the returned item into the store under its key. Timestamp(1200)
     * means 1200 milliseconds after the epoch. Descriptor order follows the order given in
     * aWorkItemBuilder, verification at index 0 and review at index 1.
     */
    public void testWorkItemSavesAllFieldsProperly() throws Exception {
        IWorkItem savedWorkItem = aWorkItemBuilder("workItem", "workItemCat1").save();

        assertSame(fTestSetup.get("workItem"), savedWorkItem);
        assertTrue(((ICategoryHandle) fTestSetup.get("workItemCat1")).sameItemId(savedWorkItem.getCategory()));
        assertTrue(fProjectArea.sameItemId(savedWorkItem.getProjectArea()));
        assertEquals("some summary", savedWorkItem.getHTMLSummary().getPlainText());
        assertEquals(new Timestamp(1200), savedWorkItem.getDueDate());
        assertEquals(2, savedWorkItem.getApprovals().getDescriptors().size());
        assertEquals(((IApprovalDescriptor) fTestSetup.get("verificationDescriptor")).getTypeIdentifier(), WorkItemApprovals.VERIFICATION_TYPE.getIdentifier());
        assertEquals(((IApprovalDescriptor) savedWorkItem.getApprovals().getDescriptors().get(0)).getName(), "M3 Verification");
        assertEquals(((IApprovalDescriptor) fTestSetup.get("reviewDescriptor")).getTypeIdentifier(), WorkItemApprovals.REVIEW_TYPE.getIdentifier());
        assertEquals(((IApprovalDescriptor) savedWorkItem.getApprovals().getDescriptors().get(1)).getName(), "Peer Review");
    }

    /**
     * This makes the same checks as the save test, but on an item that was only built. The builder
     * must still fill every field and store the result under its key.
     */
    public void testWorkItemBuildsAllFieldsProperly() throws Exception {
        IWorkItem builtWorkItem = aWorkItemBuilder("workItem", "workItemCat2").build();

        assertSame(fTestSetup.get("workItem"), builtWorkItem);
        assertTrue(((ICategoryHandle) fTestSetup.get("workItemCat2")).sameItemId(builtWorkItem.getCategory()));
        assertTrue(fProjectArea.sameItemId(builtWorkItem.getProjectArea()));
        assertEquals("some summary", builtWorkItem.getHTMLSummary().getPlainText());
        assertEquals(new Timestamp(1200), builtWorkItem.getDueDate());
        assertEquals(2, builtWorkItem.getApprovals().getDescriptors().size());
        assertEquals(((IApprovalDescriptor) fTestSetup.get("verificationDescriptor")).getTypeIdentifier(), WorkItemApprovals.VERIFICATION_TYPE.getIdentifier());
        assertEquals(((IApprovalDescriptor) builtWorkItem.getApprovals().getDescriptors().get(0)).getName(), "M3 Verification");
        assertEquals(((IApprovalDescriptor) fTestSetup.get("reviewDescriptor")).getTypeIdentifier(), WorkItemApprovals.REVIEW_TYPE.getIdentifier());
        assertEquals(((IApprovalDescriptor) builtWorkItem.getApprovals().getDescriptors().get(1)).getName(), "Peer Review");
    }

    /**
     * The category is saved at once. The work item builder is returned unsaved so each caller can
     * choose save or build. For the category name workItemCat1 the id becomes /root/workItemCat1.
     * Each call should get a distinct category key, because the store keeps one item per key.
     */
    private WorkItemBuilder aWorkItemBuilder(String workItemId, String categoryName) throws TeamRepositoryException {
        ICategoryHandle category = (ICategoryHandle) fTestSetup.category(categoryName)
                .projectArea(fProjectArea)
                .archived(true)
                .name(categoryName)
                .categoryId(CategoryId.createCategoryId(new StringBuilder().append("/root/").append(categoryName).toString()))
                .save();

        // Two approval descriptors are stored under their own keys. The verification descriptor
        // carries one pending approval from a new unsaved contributor, and the review descriptor
        // carries none.
        return fTestSetup.workItem(workItemId).projectArea(fProjectArea)
                .summary("some summary")
                .dueDate(new Timestamp(1200))
                .filedAgainst(category)
                .approvals(
                        fTestSetup.approvals()
                                .descriptors(
                                        fTestSetup.approvalDescriptor("verificationDescriptor")
                                                .name("M3 Verification")
                                                .type(WorkItemApprovals.VERIFICATION_TYPE)
                                                .approvals(fTestSetup.approval()
                                                        .state(WorkItemApprovals.PENDING_STATE)
                                                        .approver(fTestSetup.contributor())),
                                        fTestSetup.approvalDescriptor("reviewDescriptor")
                                                .name("Peer Review")
                                                .type(WorkItemApprovals.REVIEW_TYPE)
                                ));
    }

    /**
     * The second builder reuses the key and sets only summary and due date. Category, project area
     * and both approval descriptors must survive from the first save, which shows the update keeps
     * fields it was not given.
     */
    public void testUsingExistingWorkItemModifiesAnExistingItemWithoutCreatingOne() throws Exception {
        aWorkItemBuilder("oldWorkItem", "workItemCat3").save();

        IWorkItem newWorkItem = (IWorkItem) fTestSetup.workItem("oldWorkItem")
                .summary("new summary")
                .dueDate(new Timestamp(3000))
                .save();

        assertSame("store should be updated with new version", fTestSetup.get("oldWorkItem"), newWorkItem);
        assertEquals("summary should be updated", "new summary", newWorkItem.getHTMLSummary().getPlainText());
        assertEquals("due date should be updated", new Timestamp(3000), newWorkItem.getDueDate());
        assertTrue(((ICategoryHandle) fTestSetup.get("workItemCat3")).sameItemId(newWorkItem.getCategory()));
        assertTrue(fProjectArea.sameItemId(newWorkItem.getProjectArea()));
        assertEquals(2, newWorkItem.getApprovals().getDescriptors().size());
        assertEquals(((IApprovalDescriptor) fTestSetup.get("verificationDescriptor")).getTypeIdentifier(), WorkItemApprovals.VERIFICATION_TYPE.getIdentifier());
        assertEquals(((IApprovalDescriptor) newWorkItem.getApprovals().getDescriptors().get(0)).getName(), "M3 Verification");
        assertEquals(((IApprovalDescriptor) fTestSetup.get("reviewDescriptor")).getTypeIdentifier(), WorkItemApprovals.REVIEW_TYPE.getIdentifier());
        assertEquals(((IApprovalDescriptor) newWorkItem.getApprovals().getDescriptors().get(1)).getName(), "Peer Review");
    }

    /**
     * The attribute is read back through the service by its identifier, independent of the
     * builder. Item id, identifier and display name must match what save returned.
     */
    public void testAttributeSavedProperly() throws TeamRepositoryException {
        IAttribute expectedAttribute = fTestSetup.attribute()
                .projectArea(fProjectArea)
                .attributeType("integer")
                .displayName("my int")
                .identifier("myint")
                .save();

        IAttribute actualAttribute = fWorkItemCommon.findAttribute(fProjectArea, "myint", null);
        assertTrue(expectedAttribute.sameItemId(actualAttribute));
        assertEquals(expectedAttribute.getIdentifier(), actualAttribute.getIdentifier());
        assertEquals(expectedAttribute.getDisplayName(), actualAttribute.getDisplayName());
    }

    /**
     * This relies on an attribute with identifier myint already existing in the project area, as
     * created by testAttributeSavedProperly. Storing the lookup result under that key makes the
     * builder below edit that attribute rather than create one.
     */
    public void testAttributeUpdatedProperly() throws TeamRepositoryException {
        fTestSetup.set("myint", fWorkItemCommon.findAttribute(fProjectArea, "myint", null));
        IAttribute updated = (IAttribute) fTestSetup.attribute("myint").displayName("updated").save();
        assertSame("attribute should be replaced in store", updated, fTestSetup.get("myint"));
        assertEquals("updated", updated.getDisplayName());
    }

    /**
     * A custom integer attribute is saved and then set to 165 on a new work item. The test expects
     * it to be the only custom attribute, to match by item id, and to read back as 165.
     */
    public void _testSavedAttributeCanBeUsedInWorkItemBuilder() throws TeamRepositoryException {
        IAttribute customAttribute = fTestSetup.attribute()
                .projectArea(fProjectArea)
                .attributeType("integer")
                .displayName("my int")
                .identifier("myint")
                .save();

        IWorkItem workItem = fTestSetup.workItem()
                .projectArea(fProjectArea)
                .attribute(customAttribute, 165)
                .save();

        assertEquals(1, workItem.getCustomAttributes().size());
        IAttributeHandle intAttribute = (IAttributeHandle) workItem.getCustomAttributes().get(0);
        assertTrue(customAttribute.sameItemId(intAttribute));
        assertEquals(165, workItem.getValue(customAttribute));
    }

    /**
     * The found-in attribute comes from the project area and takes a deliverable as its value. The
     * value read back is a handle, so it is resolved to the full deliverable before its id and
     * name are compared.
     */
    public void testCreatedDeliverableProperlySetToWorkItem() throws TeamRepositoryException {
        IAttribute deliverableAttribute = fWorkItemCommon.findAttribute(fProjectArea, IWorkItem.FOUND_IN_PROPERTY, null);
        IDeliverable deliverable = fTestSetup.deliverable().projectArea(fProjectArea).name("Release 1").save();

        IWorkItem workItem = fTestSetup.workItem()
                .projectArea(fProjectArea)
                .attribute(deliverableAttribute, deliverable)
                .save();

        IDeliverable actualValue = (IDeliverable) fAuditableCommon.resolveAuditable((IDeliverableHandle) workItem.getValue(deliverableAttribute), IDeliverable.FULL_PROFILE, null);
        assertTrue(deliverable.sameItemId(actualValue));
        assertEquals(deliverable.getName(), actualValue.getName());
    }

    /**
     * The first save stores the deliverable under its key with the name Release 1. The second
     * builder reuses the key to rename it and must replace the stored object with the one it
     * returns.
     */
    public void testUpdatedDeliverableProperlySaved() throws TeamRepositoryException {
        fTestSetup.deliverable("oldDeliverable").projectArea(fProjectArea).name("Release 1").save();
        assertEquals("Release 1", ((IDeliverable) fTestSetup.get("oldDeliverable")).getName());
        IDeliverable actual = (IDeliverable) fTestSetup.deliverable("oldDeliverable").name("Updated release").save();
        assertSame("deliverable should be replaced in store", fTestSetup.get("oldDeliverable"), actual);
        assertEquals("Updated release", actual.getName());
    }
 
    /**
     * The temp file is empty and is removed when the JVM exits. The attachment reference's comment
     * must contain the file's name, and the reference must resolve to an attachment handle.
     */
    public void testSavingAtttachmentProperlySaved() throws Exception {
        File tempFile = File.createTempFile("testSavingAtttachmentProperlySaved", ".txt");
        tempFile.deleteOnExit();
        
        IWorkItem workItemWithAttachments = fTestSetup.workItem()
                .projectArea(fProjectArea)
                .attachment(fTestSetup.attachment().content(tempFile))
                .save();
        
        List<IReference> references = fWorkItemCommon.resolveWorkItemReferences(workItemWithAttachments, null).getReferences(WorkItemEndPoints.ATTACHMENT);
        assertEquals(1, references.size());
        assertTrue(references.get(0).getComment().contains(tempFile.getName()));
        assertTrue(references.get(0).resolve() instanceof IAttachmentHandle);
    }
    
    /**
     * An approvals builder has no repository item of its own to save, and saving it directly must
     * throw UnsupportedOperationException.
     */
    public void testSavingApprovalsThrowsUnsupportedOperationExcetion() throws TeamRepositoryException {
        try {
            fTestSetup.approvals().save();	
            fail();
        } catch (UnsupportedOperationException e1) {
            // correct behavior
        }
    }

    /**
     * The owner is set because the expected string comes from serializing sequence value 1.0
     * together with that same contributor. The comparison then reads the stored internal value
     * through the model class WorkItem.
     */
    public void testSetSequenceValue() throws Exception {
        IProjectArea pa = fTestSetup.projectArea().save();
        IContributor contributor = fTestSetup.contributor().save();
        
        IWorkItem workItem = fTestSetup.workItem()
                .projectArea(pa)
                .owner(contributor)
                .sequenceValue(1d)
                .save();

        String sequenceValue = SequenceValue.FACTORY.valueOf(1d).serializeSequenceValue(contributor);
        assertEquals(((WorkItem) workItem).getInternalSequenceValue(), sequenceValue);
    }
    
    /**
     * The caller supplies how workflow info is found for a work item, so the two state tests below
     * depend only on this call.
     */
    public interface IWorkflowInfoFinder {
        public abstract IWorkflowInfo findWorkflowInfo(IWorkItem workItem) throws Exception;
    }
    
    /**
     * A fresh project area gives a new item with default workflow. The second builder reuses the
     * key theItem to change that same item. The workflow info found for the first version is
     * reused for the second check, so both checks run against one workflow.
     */
    public void testStartWorkingOnWorkItem(IWorkflowInfoFinder workflowInfoFinder) throws Exception {
        IProjectArea pa = fTestSetup.projectArea().save();

        IWorkItem workItem = fTestSetup.workItem("theItem")
                .projectArea(pa)
                .save();
        
        IWorkflowInfo workflowInfo = workflowInfoFinder.findWorkflowInfo(workItem);
        assertWorkItemStateInGroups(workItem, workflowInfo, true, false, false);
        
        workItem = fTestSetup.workItem("theItem")
                .inProgress(true)
                .save();

        assertWorkItemStateInGroups(workItem, workflowInfo, false, true, false);
    }    

    /**
     * This follows the same steps as the in-progress test, but marks the item resolved. The
     * expected result moves from open only to closed only.
     */
    public void testResolveWorkItem(IWorkflowInfoFinder workflowInfoFinder) throws Exception {
        IProjectArea pa = fTestSetup.projectArea().save();

        IWorkItem workItem = fTestSetup.workItem("theItem")
                .projectArea(pa)
                .save();

        IWorkflowInfo workflowInfo = workflowInfoFinder.findWorkflowInfo(workItem);
        assertWorkItemStateInGroups(workItem, workflowInfo, true, false, false);
        
        workItem = fTestSetup.workItem("theItem")
                .resolved(true)
                .save();

        assertWorkItemStateInGroups(workItem, workflowInfo, false, false, true);
    }

    /**
     * Each flag states whether the item's current state belongs to that group. A new item, for
     * example, is expected as true, false, false.
     */
    private void assertWorkItemStateInGroups(IWorkItem workItem, IWorkflowInfo workflowInfo,
            boolean isOpen, boolean isInProgress, boolean isClosed) {
        // state groups: 1 = open, 4 = in progress, 2 = closed
        assertEquals(isOpen, workflowInfo.stateGroupContains(1, workItem.getState2()));
        assertEquals(isInProgress, workflowInfo.stateGroupContains(4, workItem.getState2()));
        assertEquals(isClosed, workflowInfo.stateGroupContains(2, workItem.getState2()));
    }
}
