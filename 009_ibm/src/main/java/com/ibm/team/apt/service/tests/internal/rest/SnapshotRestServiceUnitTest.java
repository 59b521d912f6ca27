/*
 * Unit tests for the REST call that builds work item schedules from plan snapshots, run against
 * SnapshotRestService with its real methods and mocked collaborating services. Helper methods
 * build work items with optional iteration dates and baseline-member dates, and record them in two
 * maps keyed by the item's UUID string. setUpServiceResponses stubs the link, item store, snapshot
 * and repository services to answer from those maps and from a per-test map of each parent UUID to
 * its tracked children. The answers read the maps when they are invoked, so items created after
 * the stubbing are still found. Each test then checks the returned DTOs' dates and time-range-type
 * ordinal, and for a cycle it checks the exception raised.
 */
package com.ibm.team.apt.service.tests.internal.rest;

import static org.mockito.Matchers.any;
import static org.mockito.Matchers.anyBoolean;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshot;
import com.ibm.team.apt.internal.common.plansnapshot.PlanSnapshotHandle;
import com.ibm.team.apt.internal.common.plansnapshot.PlansnapshotFactory;
import com.ibm.team.apt.internal.common.plansnapshot.WorkItemBaselineMember;
import com.ibm.team.apt.internal.common.plansnapshot.impl.WorkItemBaselineMemberImpl;
import com.ibm.team.apt.internal.common.rcp.IIterationPlanService;
import com.ibm.team.apt.internal.common.rcp.IPlanningItemStore;
import com.ibm.team.apt.internal.common.rcp.ISnapshotService;
import com.ibm.team.apt.internal.common.rest.resource.dto.OperationReportDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.WorkItemScheduleDTO;
import com.ibm.team.apt.internal.common.rest.snapshot.dto.WorkItemScheduleListDTO;
import com.ibm.team.apt.internal.service.rest.ISnapshotRestService;
import com.ibm.team.apt.internal.service.rest.Messages;
import com.ibm.team.apt.internal.service.rest.SnapshotRestService;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.internal.LinkCollection;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.service.IProcessServerService;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;
import com.ibm.team.workitem.service.IWorkItemServer;
import com.ibm.team.workitem.service.tests.ServiceMockery;
import com.ibm.team.workitem.service.tests.internal.service.MockTestBase;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

import org.eclipse.core.runtime.IProgressMonitor;
import org.mockito.Mockito;
import org.mockito.invocation.InvocationOnMock;
import org.mockito.stubbing.Answer;

/**
 * Test to verify that {@link SnapshotRestService} works properly.
 */
public class SnapshotRestServiceUnitTest extends MockTestBase {

    /**
     * Severity value the circular-reference test expects on the OperationReportDTO carried by the
     * thrown exception.
     */
    private static final int SEVERITY_WARNING = 2;
    
    /**
     * Supplies the mocked services named in setUp; setUpServiceResponses fetches them back with
     * getService to stub them.
     */
    private ServiceMockery<ISnapshotRestService> fMockery;
    /**
     * Created with CALLS_REAL_METHODS, so the service's own logic runs while its dependencies come
     * from the mockery.
     */
    private ISnapshotRestService fSnapshotRestService;
    /**
     * Work items keyed by UUID string; the link, fetchItems and fetchCompleteItem answers look
     * items up here.
     */
    private HashMap<String, IWorkItem> fWorkItems;
    /**
     * Baseline members per work item UUID; aWorkItem seeds a one-element list and addASnapshot
     * appends, and the snapshot service answer returns the list as an array.
     */
    private HashMap<String, ArrayList<WorkItemBaselineMemberMock>> fBaselineMembers;
    
    /**
     * JUnit 3 suite holding every public test method of this class.
     */
    public static Test suite() {
        return new TestSuite(SnapshotRestServiceUnitTest.class);
    }

    /**
     * Simple mock of a {@link WorkItemBaselineMember} that returns a fixed snapshot
     * and the given scheduled start and end dates.
     */
    class WorkItemBaselineMemberMock extends WorkItemBaselineMemberImpl {
        /**
         * Each member gets its own snapshot item, named after the work item UUID.
         */
        PlanSnapshot fSnapshot;
        /**
         * Either date may be null; the tests use null to model a baseline member without a
         * scheduled range.
         */
        Timestamp fItemStartDate;
        Timestamp fItemEndDate;

        /**
         * Builds its snapshot through the enclosing test's aPlanSnapshot, which is why this is an
         * inner, non-static class.
         */
        public WorkItemBaselineMemberMock(String itemUid,
                Timestamp itemStartDate, Timestamp itemEndDate) {
            fSnapshot = aPlanSnapshot(itemUid);
            fItemStartDate = itemStartDate;
            fItemEndDate = itemEndDate;
        }

        /**
         * Returns the snapshot object itself as the handle, so anything fetched for it through the
         * stubbed fetchItem comes back as the same instance.
         */
        @Override
        public PlanSnapshotHandle getSnapshot() {
            return fSnapshot;
        }

        /**
         * Returns the stored start unchanged, including null.
         */
        @Override
        public Timestamp getScheduledStartDate() {
            return fItemStartDate;
        }

        /**
         * Returns the stored end unchanged, including null.
         */
        @Override
        public Timestamp getScheduledEndDate() {
            return fItemEndDate;
        }
    };

    /**
     * Fresh maps for every test keep items and links from leaking between tests.
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void setUp() throws Exception {
        fWorkItems = new HashMap<String, IWorkItem>();
        fBaselineMembers = new HashMap<String, ArrayList<WorkItemBaselineMemberMock>>();        
        
        // Every service listed here is mocked by the mockery; only some of them are stubbed, in
        // setUpServiceResponses.
        fMockery = new ServiceMockery<ISnapshotRestService>(new Class[] {
                ILinkServiceLibrary.class, ILinkService.class,
                IIterationPlanService.class, IWorkItemServer.class,
                IProcessServerService.class, ILinkQueryPage.class,
                ISnapshotService.class, IRepositoryItemService.class});
        // Mocking the concrete class with real methods lets the test call
        // postWorkItemsInSnapshotOfType directly.
        fSnapshotRestService = fMockery.mock(SnapshotRestService.class, Mockito.CALLS_REAL_METHODS);
    }

    /**
     * Drops the mockery, service and maps so that no test sees state from an earlier one.
     */
    @Override
    protected void tearDown() throws Exception {
        fMockery = null;
        fSnapshotRestService = null;
        fWorkItems = null;
        fBaselineMembers = null;
        super.tearDown();
    }

    /**
     * Default params leave type unset; the call must fail with the localized INVALID_IDENTIFIER
     * message, not return an empty result.
     */
    public void testPostWorkItemsInSnapshotOfTypeParams_ParamsWithNoType() throws Exception {
        ISnapshotRestService.PostWorkItemsInSnapshotOfTypeParams params = new ISnapshotRestService.PostWorkItemsInSnapshotOfTypeParams();
        try {
            fSnapshotRestService.postWorkItemsInSnapshotOfType(params);
            fail("Exception must be thrown when no type is specified");
        } catch (TeamRepositoryException e) {
            assertEquals(Messages.getServerString("SnapshotRestService.INVALID_IDENTIFIER"), e.getMessage());
        }
    }

    /**
     * With no handle strings the varargs array is empty, not null, and an empty schedule list is
     * expected even though no service responses are stubbed.
     */
    public void testPostWorkItemsInSnapshotOfTypeParams_ParamsWithNoWorkItemsHandles() throws Exception {
        ISnapshotRestService.PostWorkItemsInSnapshotOfTypeParams params = aWorkItemsInSnapshotParams();
        WorkItemScheduleListDTO itemSchedule = fSnapshotRestService.postWorkItemsInSnapshotOfType(params);
        assertTrue(itemSchedule.getWorkItems().isEmpty());
    }
    
    /**
     * The iteration exists but has no dates and the single baseline member has none either, so
     * both dates stay null and the type is Server.
     */
    public void testPostWorkItemsInSnapshotOfTypeParams_ItemWithIterationNoLinksNoTimeSet() throws Exception {
        Map<String, IWorkItem[]> itemLinks = new HashMap<String, IWorkItem[]>();
        IWorkItem item = aWorkItemWithIteration(null, null, null, null);
        // A null child array means the link answer returns no tracks links for this item.
        itemLinks.put(item.getItemId().getUuidValue(), null);
        setUpServiceResponses(itemLinks);

        // Each handle string is a prefix, a semicolon and the work item UUID, the form every test
        // below uses.
        ISnapshotRestService.PostWorkItemsInSnapshotOfTypeParams params = aWorkItemsInSnapshotParams("25;" + item.getItemId().getUuidValue());
        WorkItemScheduleListDTO itemSchedule = fSnapshotRestService.postWorkItemsInSnapshotOfType(params);
        List<WorkItemScheduleDTO> workItems = itemSchedule.getWorkItems();
        assertEquals(1, workItems.size());
        WorkItemScheduleDTO workItemDTO = workItems.get(0);
        assertNull(workItemDTO.getScheduledStart());
        assertNull(workItemDTO.getScheduledEnd());
        assertEquals(SnapshotRestService.Type.Server.ordinal(), workItemDTO.getTimeRangeType());
    }

    /**
     * The item has no planned-for iteration; the expected result matches the dateless-iteration
     * case: null dates and type Server.
     */
    public void testPostWorkItemsInSnapshotOfTypeParams_ItemWithNoIterationNoLinksNoTimeSet() throws Exception {
        Map<String, IWorkItem[]> itemLinks = new HashMap<String, IWorkItem[]>();
        IWorkItem item = aWorkItem(null, null, null);
        itemLinks.put(item.getItemId().getUuidValue(), null);
        setUpServiceResponses(itemLinks);

        ISnapshotRestService.PostWorkItemsInSnapshotOfTypeParams params = aWorkItemsInSnapshotParams("25;" + item.getItemId().getUuidValue());
        WorkItemScheduleListDTO itemSchedule = fSnapshotRestService.postWorkItemsInSnapshotOfType(params);
        List<WorkItemScheduleDTO> workItems = itemSchedule.getWorkItems();
        assertEquals(1, workItems.size());
        WorkItemScheduleDTO workItemDTO = workItems.get(0);
        assertNull(workItemDTO.getScheduledStart());
        assertNull(workItemDTO.getScheduledEnd());
        assertEquals(SnapshotRestService.Type.Server.ordinal(), workItemDTO.getTimeRangeType());
    }

    /**
     * With only the iteration dated, the DTO takes the iteration's range and reports type
     * Iteration.
     */
    public void testPostWorkItemsInSnapshotOfTypeParams_ItemWithNoLinksIterationTimeSet() throws Exception {
        Map<String, IWorkItem[]> itemLinks = new HashMap<String, IWorkItem[]>();
        Timestamp startIterationDate = aTimestamp(2014, 1, 1);
        Timestamp endIterationDate = aTimestamp(2014, 3, 1);
        IWorkItem item = aWorkItemWithIteration(startIterationDate, endIterationDate, null, null);
        itemLinks.put(item.getItemId().getUuidValue(), null);
        setUpServiceResponses(itemLinks);

        ISnapshotRestService.PostWorkItemsInSnapshotOfTypeParams params = aWorkItemsInSnapshotParams("25;" + item.getItemId().getUuidValue());
        WorkItemScheduleListDTO itemSchedule = fSnapshotRestService.postWorkItemsInSnapshotOfType(params);
        List<WorkItemScheduleDTO> workItems = itemSchedule.getWorkItems();
        assertEquals(1, workItems.size());
        WorkItemScheduleDTO workItemDTO = workItems.get(0);
        assertEquals(startIterationDate.getTime(), workItemDTO.getScheduledStart().getTime());
        assertEquals(endIterationDate.getTime(), workItemDTO.getScheduledEnd().getTime());
        assertEquals(SnapshotRestService.Type.Iteration.ordinal(), workItemDTO.getTimeRangeType());
    }

    /**
     * When both the iteration and the baseline member are dated, the baseline dates win and the
     * type is Server, not Iteration.
     */
    public void testPostWorkItemsInSnapshotOfTypeParams_ItemWithNoLinksIterationAndBaselineTimeSet() throws Exception {
        Map<String, IWorkItem[]> itemLinks = new HashMap<String, IWorkItem[]>();
        Timestamp startIterationDate = aTimestamp(2014, 1, 1);
        Timestamp endIterationDate = aTimestamp(2014, 3, 1);
        Timestamp startBaselineDate = aTimestamp(2014, 4, 1);
        Timestamp endBaselineDate = aTimestamp(2014, 5, 1);
        IWorkItem item = aWorkItemWithIteration(startIterationDate, endIterationDate, startBaselineDate, endBaselineDate);
        itemLinks.put(item.getItemId().getUuidValue(), null);
        setUpServiceResponses(itemLinks);

        ISnapshotRestService.PostWorkItemsInSnapshotOfTypeParams params = aWorkItemsInSnapshotParams("25;" + item.getItemId().getUuidValue());
        WorkItemScheduleListDTO itemSchedule = fSnapshotRestService.postWorkItemsInSnapshotOfType(params);
        List<WorkItemScheduleDTO> workItems = itemSchedule.getWorkItems();
        assertEquals(1, workItems.size());
        WorkItemScheduleDTO workItemDTO = workItems.get(0);
        assertEquals(startBaselineDate.getTime(), workItemDTO.getScheduledStart().getTime());
        assertEquals(endBaselineDate.getTime(), workItemDTO.getScheduledEnd().getTime());
        assertEquals(SnapshotRestService.Type.Server.ordinal(), workItemDTO.getTimeRangeType());
    }

    
    /**
     * A parent without dates tracking one dated child yields two DTOs, the child first and the
     * parent last.
     */
    public void testPostWorkItemsInSnapshotOfTypeParams_ItemWithOneTracksLinkWithBaselineTimeSet() throws Exception {
        Timestamp startBaselineDate = aTimestamp(2014, 4, 1);
        Timestamp endBaselineDate = aTimestamp(2014, 5, 1);
        
        IWorkItem parent = aWorkItemWithIteration(null, null, null, null);
        IWorkItem child = aWorkItemWithIteration(null, null, startBaselineDate, endBaselineDate);
        Map<String, IWorkItem[]> itemLinks = new HashMap<String, IWorkItem[]>();
        itemLinks.put(parent.getItemId().getUuidValue(), new IWorkItem[] {child});
        setUpServiceResponses(itemLinks);

        ISnapshotRestService.PostWorkItemsInSnapshotOfTypeParams params = aWorkItemsInSnapshotParams("25;" + parent.getItemId().getUuidValue());
        WorkItemScheduleListDTO itemSchedule = fSnapshotRestService.postWorkItemsInSnapshotOfType(params);
        List<WorkItemScheduleDTO> workItems = itemSchedule.getWorkItems();
        assertEquals(2, workItems.size());
        
        // The parent's summary range equals its only child's baseline range, because nothing else
        // contributes dates.
        WorkItemScheduleDTO workItemDTO = workItems.get(1);
        assertEquals(startBaselineDate.getTime(), workItemDTO.getScheduledStart().getTime());
        assertEquals(endBaselineDate.getTime(), workItemDTO.getScheduledEnd().getTime());
        assertEquals(SnapshotRestService.Type.Summary.ordinal(), workItemDTO.getTimeRangeType());

        workItemDTO = workItems.get(0);
        assertEquals(startBaselineDate.getTime(), workItemDTO.getScheduledStart().getTime());
        assertEquals(endBaselineDate.getTime(), workItemDTO.getScheduledEnd().getTime());
        assertEquals(SnapshotRestService.Type.Server.ordinal(), workItemDTO.getTimeRangeType());
    }

    /**
     * For two children the parent's range is the earliest start to the latest end:
     * aTimestamp(2014, 4, 1) from child1 through aTimestamp(2014, 5, 10) from child2.
     */
    public void testPostWorkItemsInSnapshotOfTypeParams_ItemWithTwoTracksLinkWithBaselineTimesSet() throws Exception {
        Timestamp startBaselineDate1 = aTimestamp(2014, 4, 1);
        Timestamp endBaselineDate1 = aTimestamp(2014, 5, 1);
        Timestamp startBaselineDate2 = aTimestamp(2014, 4, 10);
        Timestamp endBaselineDate2 = aTimestamp(2014, 5, 10);
        
        IWorkItem parent = aWorkItemWithIteration(null, null, null, null);
        IWorkItem child1 = aWorkItemWithIteration(null, null, startBaselineDate1, endBaselineDate1);
        IWorkItem child2 = aWorkItemWithIteration(null, null, startBaselineDate2, endBaselineDate2);
        Map<String, IWorkItem[]> itemLinks = new HashMap<String, IWorkItem[]>();
        itemLinks.put(parent.getItemId().getUuidValue(), new IWorkItem[] {child1, child2});
        setUpServiceResponses(itemLinks);

        ISnapshotRestService.PostWorkItemsInSnapshotOfTypeParams params = aWorkItemsInSnapshotParams("25;" + parent.getItemId().getUuidValue());
        WorkItemScheduleListDTO itemSchedule = fSnapshotRestService.postWorkItemsInSnapshotOfType(params);
        List<WorkItemScheduleDTO> workItems = itemSchedule.getWorkItems();
        assertEquals(3, workItems.size());
        
        // DTO order is children in link order, then the parent: child1 at 0, child2 at 1, parent
        // at 2.
        WorkItemScheduleDTO workItemDTO = workItems.get(2);
        assertEquals(startBaselineDate1.getTime(), workItemDTO.getScheduledStart().getTime());
        assertEquals(endBaselineDate2.getTime(), workItemDTO.getScheduledEnd().getTime());
        assertEquals(SnapshotRestService.Type.Summary.ordinal(), workItemDTO.getTimeRangeType());

        workItemDTO = workItems.get(0);
        assertEquals(startBaselineDate1.getTime(), workItemDTO.getScheduledStart().getTime());
        assertEquals(endBaselineDate1.getTime(), workItemDTO.getScheduledEnd().getTime());
        assertEquals(SnapshotRestService.Type.Server.ordinal(), workItemDTO.getTimeRangeType());

        workItemDTO = workItems.get(1);
        assertEquals(startBaselineDate2.getTime(), workItemDTO.getScheduledStart().getTime());
        assertEquals(endBaselineDate2.getTime(), workItemDTO.getScheduledEnd().getTime());
        assertEquals(SnapshotRestService.Type.Server.ordinal(), workItemDTO.getTimeRangeType());
    }

    /**
     * Tree A tracks B and C, and B tracks D; the expected DTO order is D, B, C, A, each subtree
     * fully before its parent.
     */
    public void testPostWorkItemsInSnapshotOfTypeParams_ItemWithTwoTracksLinkWithExtraTracksLinkBelow() throws Exception {
        Timestamp startBaselineDateD = aTimestamp(2014, 4, 1);
        Timestamp endBaselineDateD = aTimestamp(2014, 5, 1);
        Timestamp startBaselineDateC = aTimestamp(2014, 4, 10);
        Timestamp endBaselineDateC = aTimestamp(2014, 5, 10);
        
        IWorkItem itemA = aWorkItemWithIteration(null, null, null, null);
        IWorkItem itemB = aWorkItemWithIteration(null, null, null, null);
        IWorkItem itemD = aWorkItemWithIteration(null, null, startBaselineDateD, endBaselineDateD);
        IWorkItem itemC = aWorkItemWithIteration(null, null, startBaselineDateC, endBaselineDateC);
        Map<String, IWorkItem[]> itemLinks = new HashMap<String, IWorkItem[]>();
        itemLinks.put(itemA.getItemId().getUuidValue(), new IWorkItem[] {itemB, itemC});
        itemLinks.put(itemB.getItemId().getUuidValue(), new IWorkItem[] {itemD});
        setUpServiceResponses(itemLinks);

        ISnapshotRestService.PostWorkItemsInSnapshotOfTypeParams params = aWorkItemsInSnapshotParams("25;" + itemA.getItemId().getUuidValue());
        WorkItemScheduleListDTO itemSchedule = fSnapshotRestService.postWorkItemsInSnapshotOfType(params);
        List<WorkItemScheduleDTO> workItems = itemSchedule.getWorkItems();
        assertEquals(4, workItems.size());
        // A's range runs from D's start (2014, 4, 1), reached through B, to C's end (2014, 5, 10),
        // so summaries take in descendants at any depth.
        WorkItemScheduleDTO workItemDTO = workItems.get(3);

        assertEquals(startBaselineDateD.getTime(), workItemDTO.getScheduledStart().getTime());
        assertEquals(endBaselineDateC.getTime(), workItemDTO.getScheduledEnd().getTime());
        assertEquals(SnapshotRestService.Type.Summary.ordinal(), workItemDTO.getTimeRangeType());

        // B has no dates of its own, so its summary is exactly D's range.
        workItemDTO = workItems.get(1);
        assertEquals(startBaselineDateD.getTime(), workItemDTO.getScheduledStart().getTime());
        assertEquals(endBaselineDateD.getTime(), workItemDTO.getScheduledEnd().getTime());
        assertEquals(SnapshotRestService.Type.Summary.ordinal(), workItemDTO.getTimeRangeType());

        workItemDTO = workItems.get(0);
        assertEquals(startBaselineDateD.getTime(), workItemDTO.getScheduledStart().getTime());
        assertEquals(endBaselineDateD.getTime(), workItemDTO.getScheduledEnd().getTime());
        assertEquals(SnapshotRestService.Type.Server.ordinal(), workItemDTO.getTimeRangeType());

        workItemDTO = workItems.get(2);
        assertEquals(startBaselineDateC.getTime(), workItemDTO.getScheduledStart().getTime());
        assertEquals(endBaselineDateC.getTime(), workItemDTO.getScheduledEnd().getTime());
        assertEquals(SnapshotRestService.Type.Server.ordinal(), workItemDTO.getTimeRangeType());
    }

    /**
     * A tracks B and C while B tracks A back, forming a cycle that the call must reject instead of
     * recursing.
     */
    public void testPostWorkItemsInSnapshotOfTypeParams_ItemWithCircularTracksLinksBelow() throws Exception {
        Timestamp startBaselineDateB = aTimestamp(2014, 4, 1);
        Timestamp endBaselineDateB = aTimestamp(2014, 5, 1);
        Timestamp startBaselineDateC = aTimestamp(2014, 4, 10);
        Timestamp endBaselineDateC = aTimestamp(2014, 5, 10);
        
        IWorkItem itemA = aWorkItemWithIteration(null, null, null, null);
        IWorkItem itemB = aWorkItemWithIteration(null, null, startBaselineDateB, endBaselineDateB);
        IWorkItem itemC = aWorkItemWithIteration(null, null, startBaselineDateC, endBaselineDateC);
        Map<String, IWorkItem[]> itemLinks = new HashMap<String, IWorkItem[]>();
        itemLinks.put(itemA.getItemId().getUuidValue(), new IWorkItem[] {itemB, itemC});
        itemLinks.put(itemB.getItemId().getUuidValue(), new IWorkItem[] {itemA});
        setUpServiceResponses(itemLinks);

        ISnapshotRestService.PostWorkItemsInSnapshotOfTypeParams params = aWorkItemsInSnapshotParams("25;" + itemA.getItemId().getUuidValue());
        try {
            fSnapshotRestService.postWorkItemsInSnapshotOfType(params);
            fail("Exception should be thrown");    
        } catch (TeamRepositoryException e) {
            // The exception carries an OperationReportDTO as its data; the cast fails with
            // ClassCastException if other data is attached.
            Object data = e.getData();
            OperationReportDTO dto = (OperationReportDTO) data;
            assertTrue(dto != null && dto.getSeverity() == SEVERITY_WARNING);
            // Expected text is the circular-reference template bound with the literal arguments
            // shown; "summary" is the summary every helper-built item receives.
            assertEquals(e.getMessage(), NLS.bind(Messages.getServerString("SnapshotRestService.constructTracksTree.CIRCULAR_REFERENCE_EXCEPTION"), "1", new Object[]{"summary","1", "summary"}));         
        }
    }

    
    /**
     * itemA has one dated baseline member plus one with null dates; the result must take the dated
     * member's range.
     */
    public void testPostWorkItemInSnapshotofTypeParams_SnapshotsWithNullDatesAreaIgnored() throws Exception {
        Timestamp baselineAStartDate = aTimestamp(2014, 4, 1);
        Timestamp baselineAStopDate = aTimestamp(2014, 4, 5);

        IWorkItem itemA = aWorkItemWithIteration(null, null, baselineAStartDate, baselineAStopDate);
        // Must follow aWorkItem for the same UUID, since addASnapshot appends to the list that
        // aWorkItem created.
        addASnapshot(itemA.getItemId().getUuidValue(), null, null);

        Map<String, IWorkItem[]> itemLinks = new HashMap<String, IWorkItem[]>();
        // An empty link map means the link answer finds no children for any item.
        setUpServiceResponses(itemLinks);

        ISnapshotRestService.PostWorkItemsInSnapshotOfTypeParams params = aWorkItemsInSnapshotParams("25;" + itemA.getItemId().getUuidValue());
        WorkItemScheduleListDTO itemSchedule = fSnapshotRestService.postWorkItemsInSnapshotOfType(params);
        List<WorkItemScheduleDTO> workItems = itemSchedule.getWorkItems();
        assertEquals(1, workItems.size());
        
        WorkItemScheduleDTO workItemDTO = workItems.get(0);
        assertEquals(baselineAStartDate.getTime(), workItemDTO.getScheduledStart().getTime());
        assertEquals(baselineAStopDate.getTime(), workItemDTO.getScheduledEnd().getTime());

    }
    
    /**
     * A chain A to B to C, where A and C carry their own baseline dates and B only an iteration
     * range, checks that summaries mix a node's own dates with its subtree's.
     */
    public void testPostWorkItemsInSnapshotOfTypeParams_SubtreeRecognizedAndAccumulatedProperly() throws Exception {
        Map<String, IWorkItem[]> itemLinks = new HashMap<String, IWorkItem[]>();
        Timestamp itemAStart = aTimestamp(2014, 4, 1);
        Timestamp itemAEnd = aTimestamp(2014, 6, 15);
        // Months are zero-based, so A's own range is 1 May to 15 July 2014.
        IWorkItem itemA = aWorkItem(itemAStart, itemAEnd, null);
                
        Timestamp itemBIterationStart = aTimestamp(2012, 1, 1);
        Timestamp itemBIterationEnd = aTimestamp(2020, 5, 5);        
        // B's iteration spans 2012 to 2020, yet its expected range is C's, so a dated subtree
        // overrides the iteration range.
        IWorkItem itemB = aWorkItemWithIteration(itemBIterationStart, itemBIterationEnd, null, null);
        
        Timestamp itemCStart = aTimestamp(2014, 3, 20);
        Timestamp itemCEnd = aTimestamp(2014, 5, 30);        
        IWorkItem itemC = aWorkItem(itemCStart, itemCEnd, null);
        
        itemLinks.put(itemA.getItemId().getUuidValue(), new IWorkItem[] {itemB});
        itemLinks.put(itemB.getItemId().getUuidValue(), new IWorkItem[] {itemC});

        setUpServiceResponses(itemLinks);
        ISnapshotRestService.PostWorkItemsInSnapshotOfTypeParams params = aWorkItemsInSnapshotParams("25;" + itemA.getItemId().getUuidValue());
        WorkItemScheduleListDTO itemSchedule = fSnapshotRestService.postWorkItemsInSnapshotOfType(params);
        List<WorkItemScheduleDTO> workItems = itemSchedule.getWorkItems();
        assertEquals(3, workItems.size());
        
        // DTOs are matched by item id, so this test does not depend on result order.
        HashMap<String, WorkItemScheduleDTO> resultMap = new HashMap<String, WorkItemScheduleDTO>();
        for (WorkItemScheduleDTO workItemScheduleDTO : workItems) {
            resultMap.put(workItemScheduleDTO.getItemId(), workItemScheduleDTO);
        }
        
        WorkItemScheduleDTO workItemADTO = resultMap.get(itemA.getItemId().getUuidValue());
        WorkItemScheduleDTO workItemBDTO = resultMap.get(itemB.getItemId().getUuidValue());
        WorkItemScheduleDTO workItemCDTO = resultMap.get(itemC.getItemId().getUuidValue());
        
        // A starts at C's earlier start (2014, 3, 20 precedes 2014, 4, 1) but keeps its own later
        // end (2014, 6, 15 follows 2014, 5, 30): the minimum start and maximum end.
        assertEquals(itemCStart.getTime(), workItemADTO.getScheduledStart().getTime());
        assertEquals(itemAEnd.getTime(), workItemADTO.getScheduledEnd().getTime());
        assertEquals(itemCStart.getTime(), workItemBDTO.getScheduledStart().getTime());
        assertEquals(itemCEnd.getTime(), workItemBDTO.getScheduledEnd().getTime());
        assertEquals(itemCStart.getTime(), workItemCDTO.getScheduledStart().getTime());
        assertEquals(itemCEnd.getTime(), workItemCDTO.getScheduledEnd().getTime());
    }


    /**
     * Calendar months are zero-based, so aTimestamp(2014, 4, 1) is 1 May 2014.
     */
    private Timestamp aTimestamp(int year, int month, int date) {
        // Only year, month and day are set, so hour, minute, second and millisecond keep the
        // current clock values; tests compare each Timestamp with itself and never rebuild one for
        // comparison.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, date);
        return new Timestamp(calendar.getTime().getTime());
    }

    /**
     * Every params object gets the same type string and flags; only the handle strings vary
     * between tests.
     */
    ISnapshotRestService.PostWorkItemsInSnapshotOfTypeParams aWorkItemsInSnapshotParams(String... handles) {
        ISnapshotRestService.PostWorkItemsInSnapshotOfTypeParams params = new ISnapshotRestService.PostWorkItemsInSnapshotOfTypeParams();
        params.handles = handles;
        params.type = "com.ibm.team.apt.plansnapshot.planned";
        params.flags = 128;
        return params;
    }


    /**
     * Creates a work item planned for a new iteration with the given iteration dates,
     * with one baseline member carrying the given item dates.
     */
    protected IWorkItem aWorkItemWithIteration(Timestamp iterationStartDate, Timestamp iterationEndDate, Timestamp itemStartDate, Timestamp itemEndDate) {
        // Both dates may be null; the tests pass null for each to model an iteration whose dates
        // are not set.
        IIteration iteration = $.iteration("iteration").startDate(iterationStartDate).endDate(iterationEndDate).build();
        return aWorkItem(itemStartDate, itemEndDate, iteration);        
    }
    
    /**
     * A null iteration gives an item with no planned-for iteration.
     */
    protected IWorkItem aWorkItem(Timestamp itemStartDate, Timestamp itemEndDate, IIteration iteration) {
        IWorkItem newWorkItem = $.workItem().plannedFor(iteration).summary("summary").build();

        String itemUidStr = newWorkItem.getItemId().getUuidValue();
        // Registering the item here is what lets the item store and link answers resolve its UUID.
        fWorkItems.put(itemUidStr, newWorkItem);
        ArrayList<WorkItemBaselineMemberMock> baselineList = new ArrayList<WorkItemBaselineMemberMock>();
        // Every helper-built item starts with exactly one baseline member, which the snapshot
        // service answer needs because it calls size() on the map entry.
        baselineList.add(new WorkItemBaselineMemberMock(itemUidStr, itemStartDate, itemEndDate));
        // Replaces any list already stored under this UUID.
        fBaselineMembers.put(itemUidStr, baselineList);
        return newWorkItem;
    }
    

    /**
     * Assumes aWorkItem already ran for this UUID; otherwise the get returns null and add throws
     * NullPointerException.
     */
    protected void addASnapshot(String workItemUUid, Timestamp itemStartDate, Timestamp itemEndDate) {
        ArrayList<WorkItemBaselineMemberMock> baselines = fBaselineMembers.get(workItemUUid);
        baselines.add(new WorkItemBaselineMemberMock(workItemUUid, itemStartDate, itemEndDate));
        // Stores the same list object again, so the map is unchanged apart from the appended
        // member.
        fBaselineMembers.put(workItemUUid, baselines);
    }

    
    /**
     * Builds a tracks-work-item link from parent to child, the shape the link answer hands back
     * for each child.
     */
    private AuditableLink aLink(IWorkItem sourceItem, IWorkItem targetItem) {
        AuditableLink createdLink = (AuditableLink) ILink.ITEM_TYPE.createItem();
        createdLink.setName("com.ibm.team.workitem.linktype.tracksworkitem"); 
        createdLink.setSourceRef(WorkItemLinkTypes.createWorkItemReference(sourceItem));
        createdLink.setTargetRef(WorkItemLinkTypes.createWorkItemReference(targetItem));
        return createdLink;
    }

    /**
     * Stubs must be set before calling the service; the answers read fWorkItems, fBaselineMembers
     * and itemLinks at call time rather than copying them.
     */
    private void setUpServiceResponses(final Map<String, IWorkItem[]> itemLinks) throws TeamRepositoryException {
        ILinkServiceLibrary linkServiceLibrary = (ILinkServiceLibrary) fMockery.getService(ILinkServiceLibrary.class);
        // All eight findLinks parameters are matched with any, so every query gets this answer
        // whatever link types or flags the service passes.
        when(linkServiceLibrary.findLinks((String[])any(String[].class), anyBoolean(), (IReference[]) any(IReference[].class), (IItemType)any(IItemType.class), anyBoolean(), (IReference[]) any(IReference[].class), (IItemType)any(IItemType.class), anyBoolean())).thenAnswer(new Answer<ILinkQueryPage>() {
            @Override
            public ILinkQueryPage answer(InvocationOnMock invocation) throws Throwable {
                // The third argument, the first reference array, is taken as the source, and only
                // its first element is read.
                IItemReference reference = (IItemReference) (((IReference[]) invocation.getArguments()[2])[0]);
                String itemUidString = ((IItemReference) reference).getReferencedItem().getItemId().getUuidValue();
                // The parent is looked up only to serve as source when building links; an unknown
                // UUID gives null here.
                IWorkItem parentItem = fWorkItems.get(itemUidString);
                
                ArrayList<ILink> linkCollection = new ArrayList<ILink>();
                // A UUID absent from itemLinks, or mapped to null, yields an empty link
                // collection, which makes that item a leaf.
                IWorkItem[] children = itemLinks.get(itemUidString);
                if (children != null) {
                    for (IWorkItem childItem : children) {
                        linkCollection.add(aLink(parentItem, childItem));
                    }
                }
                
                // The page mock is stubbed inside each answer with the links of the item just
                // queried, before it is returned.
                ILinkQueryPage mockedLinkQueryPage = (ILinkQueryPage) fMockery.getService(ILinkQueryPage.class);
                when(mockedLinkQueryPage.getAllLinksFromHereOn()).thenReturn(new LinkCollection(linkCollection));
                return mockedLinkQueryPage;
            }
        });
        
        ILinkService linkService = (ILinkService) fMockery.getService(ILinkService.class);
        // Any library class requested resolves to the stubbed link library above.
        when(linkService.getServiceLibrary(any(Class.class))).thenReturn(linkServiceLibrary);

        // The item store is a plain Mockito mock outside the mockery, reached only through
        // createSessionItemStore.
        IPlanningItemStore itemStore = mock(IPlanningItemStore.class);
        // Returns items in handle order; a handle whose UUID was never registered adds a null
        // element instead of failing.
        when(itemStore.fetchItems((Collection<IItemHandle>) any(Collection.class), (String[]) any(String[].class), (IProgressMonitor) any(IProgressMonitor.class))).thenAnswer(new Answer<List<IItem>> () {
            @Override
            public List<IItem> answer(InvocationOnMock invocation) throws Throwable {
                List<IItem> items = new ArrayList<IItem>();
                Collection<IItemHandle> itemsCollection = (Collection<IItemHandle>) invocation.getArguments()[0];
                for (IItemHandle handle : itemsCollection) {
                    IItem item = fWorkItems.get(handle.getItemId().getUuidValue());
                    items.add(item);
                }
                return items;
            }
        });
        // Resolves a single handle by UUID, returning null for unknown items.
        when(itemStore.fetchCompleteItem((IItemHandle) any(IItemHandle.class), (IProgressMonitor)any(IProgressMonitor.class))).thenAnswer(new Answer<IItem> () {
            @Override
            public IItem answer(InvocationOnMock invocation) throws Throwable {
                IItemHandle handle = (IItemHandle) invocation.getArguments()[0];
                return fWorkItems.get(handle.getItemId().getUuidValue());
            }
        });

        IIterationPlanService planServiceMock = (IIterationPlanService) fMockery.getService(IIterationPlanService.class);
        when(planServiceMock.createSessionItemStore()).thenReturn(itemStore);

        ISnapshotService snapshotServiceMock = (ISnapshotService) fMockery.getService(ISnapshotService.class);
        // Returns a fresh array copy of the member list on every call; an item never built through
        // aWorkItem throws NullPointerException here.
        when(snapshotServiceMock.fetchWorkItemBaselineMembersInRepository((IWorkItemHandle) any(IWorkItemHandle.class))).thenAnswer(new Answer<WorkItemBaselineMember[]>(){
            @Override
            public WorkItemBaselineMember[] answer(InvocationOnMock invocation) throws Throwable {
                IWorkItemHandle itemHandle = (IWorkItemHandle) invocation.getArguments()[0];
                String itemUidString = ((IWorkItemHandle) itemHandle).getItemId().getUuidValue();
                
                WorkItemBaselineMember[] baselineMembers = new WorkItemBaselineMember[fBaselineMembers.get(itemUidString).size()];
                fBaselineMembers.get(itemUidString).toArray(baselineMembers);
                return baselineMembers;
            }
        });
                
        // Every snapshot counts as matching whatever type the params carry, so all baseline
        // members of an item are considered.
        when(snapshotServiceMock.isSnapshotOfType((PlanSnapshot)any(PlanSnapshot.class), (String) any(String.class))).thenReturn(true);
        
        IRepositoryItemService repositoryItemServiceMock = (IRepositoryItemService) fMockery.getService(IRepositoryItemService.class);
        // Echoes the argument back as the fetched item; the cast succeeds only when the caller
        // passes an object that is itself an IAuditable, as the baseline mocks' PlanSnapshot
        // instances are.
        when(repositoryItemServiceMock.fetchItem((IItemHandle)any(IAuditableHandle.class), (String[])any(String[].class))).thenAnswer(new Answer<IAuditable> () {
            @Override
            public IAuditable answer(InvocationOnMock invocation) throws Throwable {
                IAuditable item = (IAuditable) invocation.getArguments()[0];
                return item;
            }
        });
    }
        
    /**
     * Creates a new PlanSnapshot working copy per call, named with the given UUID so each snapshot
     * can be told apart.
     */
    public PlanSnapshot aPlanSnapshot(String uuid) {
        PlanSnapshot planSnapShot = (PlanSnapshot) PlansnapshotFactory.eINSTANCE.createPlanSnapshot().getWorkingCopy();
        planSnapShot.setName("Test snapshot for item -" + uuid);
        return planSnapShot;
    }
}
