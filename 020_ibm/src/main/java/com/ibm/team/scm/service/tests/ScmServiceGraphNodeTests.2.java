/*
 * Exercises how a workspace's component entry records its history graph: each change set, import
 * or post-import baseline moves the entry to a new graph node whose ancestor is the previous node
 * and whose rank is one higher, and the replaced node is logged as a historic entry. Each test
 * builds a fresh component and workspace through the shared helper, runs operations, and after
 * each one compares the change-set order, the node chain and the historic entries with expected
 * values. validateEntries is the shared check; it matches the fetched entries by position against
 * lists written newest first. The close tests show that closing a change set reorders history and
 * replaces the rewritten nodes with new ones, while the historic entries still record each
 * superseded node with the operation that produced it.
 */
package com.ibm.team.scm.service.tests;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.common.internal.IScmImportService;
import com.ibm.team.scm.common.internal.dto.ICommitParameter;
import com.ibm.team.scm.service.internal.db.metadata.graph.HistoryGraphNode;
import com.ibm.team.scm.service.internal.db.metadata.historic.HistoricEntry;
import com.ibm.team.scm.service.internal.db.metadata.historic.HistoricEntry.OperationKind;
import com.ibm.team.scm.service.tests.setup.SCMHelper;
import com.ibm.team.scm.service.tests.setup.ScmRemoteServiceTestCase;
import com.ibm.team.scm.tests.common.ISCMFichier;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Silences warnings about the many literal assertion messages not being externalized.
 */
@SuppressWarnings("nls")
public class ScmServiceGraphNodeTests extends ScmRemoteServiceTestCase {
    /**
     * Expected value for one historic entry: the hash of a graph node that was replaced, the
     * operation that produced that node, and its index, which in these tests always equals that
     * node's rank.
     */
    private static class TestEntry {
        /**
         * Position in the history: 0 for the node created when the component was added, then one
         * more for each later node.
         */
        private long index;
        /**
         * Operation expected to have produced the recorded node.
         */
        private OperationKind kind;
        /**
         * Graph node hash identifier, compared against the entry's graph node id.
         */
        private String hash;
        public TestEntry(String hash, OperationKind kind, long index) {
            this.hash = hash;
            this.kind = kind;
            this.index = index;
        }

        /**
         * Renders the three fields on separate tab-indented lines, so an expectation can be read
         * when it is printed.
         */
        @Override
        public String toString() {
            StringWriter sw = new StringWriter();
            PrintWriter writer = new PrintWriter(sw);
            writer.print("TestEntry: ");
            writer.println("\tgraph node hash: " + hash);
            writer.println("\toperation: " + kind);
            writer.println("\tindex: " + index);
            writer.println("\t]");
            // Closing the PrintWriter flushes its output into the StringWriter before the buffer
            // is read.
            writer.close();
            return sw.getBuffer().toString();
        }

    }

    /**
     * Checks that import operations are recorded like ordinary commits: the import and then the
     * post-import baseline each push the previous node into the historic entries, so after three
     * operations the entries read baseline (2), import (1), add component (0).
     */
    public void testImportWorkflows() throws Exception {
        IScmService scm = getScmService();
        IContributorHandle contributor = getAuthenticatedContributor();
        IComponent c = SCMHelper.createComponent(scm, contributor);
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
        SCMHelper.addComponent(scm, ws, c);
        // A newly added component has only its first node and no historic entry yet, because an
        // entry appears only once a node is replaced.
        validateEntries(ws, c, new ArrayList<TestEntry>());
        IQueryService query = getQueryService();
        ComponentEntryHandle ceh = SCMHelper.findComponentEntry(query, ws, c);

        // The current node right after addComponent is the root of the chain, with no ancestor
        // hash and rank 0.
        HistoryGraphNode hgn_orig = SCMHelper.getCurrentGraphNode(ceh, this);
        assertNotNull("Expected not to be null", hgn_orig);
        assertNull("Expect null predecessor", hgn_orig.getAncestorHash());
        assertEquals("Expect rank 0", 0, hgn_orig.getRank());

        IChangeSetHandle initial = SCMHelper.getInitialChangeSet(c, this);
        // Builds a change set handle from the node's change set id so it can be compared by item
        // id with the component's initial change set; the root node must point at that change set.
        IChangeSetHandle cs = (IChangeSetHandle)IChangeSet.ITEM_TYPE.createItemHandle(hgn_orig.getChangeSetId(), null);
        assertTrue("Should be same", initial.sameItemId(cs));
        assertTrue("Should be 0 rank", hgn_orig.getRank() == 0);

        // The import service is fetched separately from the SCM service because import and
        // post-import baseline are only offered there.
        IScmImportService importService = (IScmImportService)getService(IScmImportService.class);
        ICommitParameter instruction = ICommitParameter.FACTORY.create();
        // Builds one new file item with random content, a fresh name and the component's root
        // folder as parent; it becomes the single item saved by the imported change set.
        ISCMFichier toSave = (ISCMFichier)ISCMFichier.ITEM_TYPE.createItem();
        toSave.setContent(SCMHelper.createRandomContent(getContentService(), null));
        toSave.setExecutable(false);
        toSave.setFileTimestamp(new Date());
        toSave.setName(uniqueName());
        toSave.setParent(c.getRootFolder());
        instruction.addItemToSave(toSave);
        // The import moves the component entry to a new node, captured next as node2 so its hash
        // can be expected once it is replaced.
        importService.importChangeSet(ws, c, uniqueName(), instruction, System.currentTimeMillis(), contributor, currentState, monitor);
        HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);

        // After the import only the root node has been replaced, giving one entry: the root hash,
        // ADD_COMPONENT, index 0.
        validateEntries(ws, c, Arrays.asList(new TestEntry[] {
                new TestEntry(hgn_orig.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0),
                }));

        // The post-import baseline replaces node2, and node3 becomes the current node.
        importService.createPostImportBaseline(ws, c, uniqueName(), uniqueName(), currentState, syncTimes, monitor);
        HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);

        // Newest first: node2 is now recorded as IMPORT_CHANGE_SET at index 1, above the root
        // entry.
        validateEntries(ws, c, Arrays.asList(new TestEntry[] {
                new TestEntry(node2.getHashIdentifier(), OperationKind.IMPORT_CHANGE_SET, 1),
                new TestEntry(hgn_orig.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0),
                }));

        // An ordinary change set replaces node3, which then appears as CREATE_POST_IMPORT_BASELINE
        // at index 2.
        SCMHelper.createChangeSet(scm, ws, c);

        validateEntries(ws, c, Arrays.asList(new TestEntry[] {
                new TestEntry(node3.getHashIdentifier(), OperationKind.CREATE_POST_IMPORT_BASELINE, 2),
                new TestEntry(node2.getHashIdentifier(), OperationKind.IMPORT_CHANGE_SET, 1),
                new TestEntry(hgn_orig.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0),
        }));
    }

    /**
     * Test that creating a changeset advances the current history graph node.
     * @throws Exception
     */
    public void testCreateChangeSet() throws Exception {
        IScmService scm = getScmService();
        IContributorHandle contributor = getAuthenticatedContributor();
        IComponent c = SCMHelper.createComponent(scm, contributor);
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
        SCMHelper.addComponent(scm, ws, c);

        // No entries exist before the first change set.
        validateEntries(ws, c, new ArrayList<TestEntry>());

        IQueryService query = getQueryService();
        ComponentEntryHandle ceh = SCMHelper.findComponentEntry(query, ws, c);

        HistoryGraphNode hgn_orig = SCMHelper.getCurrentGraphNode(ceh, this);
        assertNotNull("Expected not to be null", hgn_orig);
        assertNull("Expect null predecessor", hgn_orig.getAncestorHash());
        assertEquals("Expect rank 0", 0, hgn_orig.getRank());

        IChangeSetHandle initial = SCMHelper.getInitialChangeSet(c, this);
        IChangeSetHandle cs = (IChangeSetHandle)IChangeSet.ITEM_TYPE.createItemHandle(hgn_orig.getChangeSetId(), null);
        assertTrue("Should be same", initial.sameItemId(cs));
        assertTrue("Should be 0 rank", hgn_orig.getRank() == 0);

        // The first change set replaces the root node, so exactly one ADD_COMPONENT entry follows.
        SCMHelper.createChangeSet(scm, ws, c);

        validateEntries(ws, c, Collections.singletonList(
                new TestEntry(hgn_orig.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
        ));

        HistoryGraphNode hgn2 = SCMHelper.getCurrentGraphNode(ceh, this);
        assertNotNull("Expected not to be null", hgn2);
        // Each new node links back by hash to the node it replaced.
        assertEquals("Expect predecessor", hgn_orig.getHashIdentifier(), hgn2.getAncestorHash());
        // Its rank is one higher: the root has rank 0, so hgn2 must have rank 1.
        assertTrue("Wrong rank", hgn_orig.getRank() + 1 == hgn2.getRank());

        // Commit again
        SCMHelper.createChangeSet(scm, ws, c);
        // The second commit makes hgn3 current, with hgn2 as ancestor and rank 2.
        HistoryGraphNode hgn3 = SCMHelper.getCurrentGraphNode(ceh, this);
        assertNotNull("Expected not to be null", hgn3);
        assertEquals("Expect predecessor", hgn2.getHashIdentifier(), hgn3.getAncestorHash());
        assertTrue("Wrong rank", hgn2.getRank() + 1 == hgn3.getRank());

        // hgn3 is current and not yet recorded, so the entries list hgn2 at index 1 and then the
        // root at index 0.
        validateEntries(ws, c, Arrays.asList(new TestEntry[] {
                new TestEntry(hgn2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1),
                new TestEntry(hgn_orig.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
        }));
    }

    /**
     * Fetches the historic entries for the workspace and component through the helper and asserts
     * that they match expectedEntries in count and then, position by position, in node hash, index
     * and operation. The number i in each message names the failing position.
     */
    private void validateEntries(IWorkspaceHandle ws, IComponent c, List<TestEntry> expectedEntries)
            throws TeamRepositoryException {
        List<HistoricEntry> historicEntries = SCMHelper.fetchHistoricEntries(ws, c, this);
        // An empty expectation gets its own assertion, so its message names the no-entries case.
        if (expectedEntries.isEmpty()) {
            assertTrue("Expect no entries", historicEntries.isEmpty());
        } else {
            // The sizes are compared before the loop, so a shorter fetched list fails here rather
            // than with an index error from get(i).
            assertEquals("Assert same number", expectedEntries.size(), historicEntries.size());
            for (int i = 0; i < expectedEntries.size(); i++) {
                TestEntry te = expectedEntries.get(i);
                HistoricEntry he = historicEntries.get(i);
                assertEquals("expect the same hash for #" + i, te.hash, he.getGraphNodeId());
                assertEquals("expect the same index for #" + i, te.index, he.getIndex());
                assertEquals("expect the same op for #" + i, te.kind, he.getOperation());
            }
        }
    }

    /**
     * Closing the newest change set cs2 moves it below cs1 in the change-set history, and both
     * nodes above node1 are replaced by new ones. The entries gain node3 recorded as
     * CREATE_CHANGE_SET at index 2; the close itself is not listed as an operation.
     */
    public void testCloseChangeSet() throws Exception {

        IScmService scm = getScmService();
        IQueryService queryService = getQueryService();
        IRepositoryItemService repoItemService = getRepoItemService();
        IContributorHandle contributor = getAuthenticatedContributor();

        IComponent c = SCMHelper.createComponent(scm, contributor);
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
        SCMHelper.addComponent(scm, ws, c);

        ComponentEntryHandle ceh = SCMHelper.findComponentEntry(queryService, ws, c);
        // validateHistory and validateGraph read the history from this fetched copy of the
        // component entry, so it is fetched again after later operations.
        ComponentEntry ce = (ComponentEntry)repoItemService.fetchItem(ceh, null);

        validateEntries(ws, c, new ArrayList<TestEntry>());

        IChangeSetHandle initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
        // node1 is the node for the component's initial state, obtained from the component rather
        // than from the entry.
        HistoryGraphNode node1 = SCMHelper.getInitialGraphNode(c, repoItemService, this);

        // Both the change-set history and the node history are passed newest first.
        assertTrue("CS History should be as expected",
                SCMHelper.validateHistory(ce, new IChangeSetHandle[] { initialChangeSet }, this));
        assertTrue("Node history should be as expected",
                SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node1 }, this));

        // cs1 makes node2 current; node1 becomes the first recorded entry.
        IChangeSetHandle cs1 = SCMHelper.createChangeSet(scm, ws, c);
        HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);

        assertTrue("CS History should be as expected",
                SCMHelper.validateHistory(ce, new IChangeSetHandle[] { cs1, initialChangeSet }, this));
        assertTrue("Node history should be as expected",
                SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node2, node1 }, this));

        validateEntries(ws, c, Collections.singletonList(
                new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)));

        IChangeSetHandle cs2 = SCMHelper.createChangeSet(scm, ws, c);
        HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);
        // Refetched so the history checks see cs2 and node3.
        ce = (ComponentEntry)repoItemService.fetchItem(ceh, null);

        assertTrue("CS History should be as expected",
                SCMHelper.validateHistory(ce, new IChangeSetHandle[] { cs2, cs1, initialChangeSet }, this));
        assertTrue("Node history should be as expected",
                SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node3, node2, node1 }, this));

        validateEntries(ws, c, Arrays.asList(new TestEntry[] {
                new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1),
                new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0),
        }));

        // Closing cs2 rewrites the history of the component entry.
        SCMHelper.closeChangeSets(scm, ws, cs2);

        // Refetched so the rewritten history is seen.
        ce = (ComponentEntry)repoItemService.fetchItem(ceh, null);
        HistoryGraphNode node4 = SCMHelper.getCurrentGraphNode(ceh, this);
        // After the close node4 is current and node5 is its predecessor; neither is node2 or
        // node3.
        HistoryGraphNode node5 = SCMHelper.getPredecessorGraphNode(node4, this);

        // cs2 now sits below cs1 instead of on top.
        assertTrue("CS History should be as expected",
                SCMHelper.validateHistory(ce, new IChangeSetHandle[] { cs1, cs2, initialChangeSet }, this));
        // Only node1 survives from the earlier chain; the two nodes above it are new.
        assertTrue("Node history should be as expected",
                SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node4, node5, node1 }, this));

        // The entry added by the close is node3, the node that was current before it, with the
        // operation CREATE_CHANGE_SET that made node3, at index 2.
        validateEntries(ws, c, Arrays.asList(new TestEntry[] {
                new TestEntry(node3.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 2),
                new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1),
                new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0),
        }));

    }

    /**
     * Same scenario with cs2 in the middle of three change sets: closing it moves cs2 below cs1
     * while cs3 stays on top, and all three nodes above node1 are replaced by new ones.
     */
    public void testCloseChangeSet2() throws Exception {

        IScmService scm = getScmService();
        IQueryService queryService = getQueryService();
        IRepositoryItemService repoItemService = getRepoItemService();
        IContributorHandle contributor = getAuthenticatedContributor();

        IComponent c = SCMHelper.createComponent(scm, contributor);
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
        SCMHelper.addComponent(scm, ws, c);

        ComponentEntryHandle ceh = SCMHelper.findComponentEntry(queryService, ws, c);
        // This copy is not refetched until after cs3 is created.
        ComponentEntry ce = (ComponentEntry)repoItemService.fetchItem(ceh, null);

        IChangeSetHandle initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
        HistoryGraphNode node1 = SCMHelper.getInitialGraphNode(c, repoItemService, this);

        assertTrue("CS History should be as expected",
                SCMHelper.validateHistory(ce, new IChangeSetHandle[] { initialChangeSet }, this));
        assertTrue("Node history should be as expected",
                SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node1 }, this));
        // Arrays.<TestEntry>asList() with no arguments gives an empty list, so validateEntries
        // takes its no-entries branch.
        validateEntries(ws, c, Arrays.<TestEntry> asList());

        IChangeSetHandle cs1 = SCMHelper.createChangeSet(scm, ws, c);
        HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);

        assertTrue("CS History should be as expected",
                SCMHelper.validateHistory(ce, new IChangeSetHandle[] { cs1, initialChangeSet }, this));
        assertTrue("Node history should be as expected",
                SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node2, node1 }, this));
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node1.getHashIdentifier(),
                OperationKind.ADD_COMPONENT, 0) }));

        IChangeSetHandle cs2 = SCMHelper.createChangeSet(scm, ws, c);
        HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);
        assertTrue("CS History should be as expected",
                SCMHelper.validateHistory(ce, new IChangeSetHandle[] { cs2, cs1, initialChangeSet }, this));
        assertTrue("Node history should be as expected",
                SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node3, node2, node1 }, this));
        validateEntries(ws, c, Arrays.asList(new TestEntry[] {
                new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1),
                new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0),
        }));

        // cs3 makes node4 current, and node3 is recorded at index 2.
        IChangeSetHandle cs3 = SCMHelper.createChangeSet(scm, ws, c);
        HistoryGraphNode node4 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(new TestEntry[] {
                new TestEntry(node3.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 2),
                new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1),
                new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0),
        }));
        // Refetched so the history checks see cs3.
        ce = (ComponentEntry)repoItemService.fetchItem(ceh, null);
        assertTrue("CS History should be as expected",
                SCMHelper.validateHistory(ce, new IChangeSetHandle[] { cs3, cs2, cs1, initialChangeSet }, this));
        assertTrue("Node history should be as expected",
                SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node4, node3, node2, node1 }, this));

        // manipulate the history here!
        SCMHelper.closeChangeSets(scm, ws, cs2);

        // Refetched after the close, which rewrote the history.
        ce = (ComponentEntry)repoItemService.fetchItem(ceh, null);
        HistoryGraphNode node5 = SCMHelper.getCurrentGraphNode(ceh, this);
        HistoryGraphNode node6 = SCMHelper.getPredecessorGraphNode(node5, this);
        // Walks back two predecessors from the current node to reach the three new nodes that sit
        // above node1.
        HistoryGraphNode node7 = SCMHelper.getPredecessorGraphNode(node6, this);

        // Expected order cs3, cs1, cs2, initial: cs2 has moved below cs1 while cs3 keeps its place
        // on top.
        assertTrue("CS History should be as expected",
                SCMHelper.validateHistory(ce, new IChangeSetHandle[] { cs3, cs1, cs2, initialChangeSet }, this));
        // Of the old chain only node1 remains, and the close then adds node4 as a
        // CREATE_CHANGE_SET entry at index 3 above the earlier three.
        assertTrue("Node history should be as expected",
                SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node5, node6, node7, node1 }, this));

        // also validate the history entries.
        validateEntries(ws, c, Arrays.asList(new TestEntry[] {
                new TestEntry(node4.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 3),
                new TestEntry(node3.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 2),
                new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1),
                new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0),
        }));
    }

}
