/*
 * Tests, through a remote SCM service, how a component entry in a workspace records its history as
 * a chain of graph nodes alongside its change-set history. Each test creates its own component and
 * empty workspace, adds the component, then creates, fills and closes change sets or creates a
 * baseline. After each step it checks the current graph node, its ancestors, rank and hash, and
 * the historic entries, item states and configurations derived from them. SCMHelper performs every
 * repository operation and lookup; the test methods only order those calls and assert on the
 * results.
 */
package com.ibm.team.scm.service.tests;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.service.internal.LatestStateForAllItemsInResult;
import com.ibm.team.scm.service.internal.db.metadata.graph.HistoryGraphNode;
import com.ibm.team.scm.service.internal.db.metadata.historic.HistoricEntry;
import com.ibm.team.scm.service.tests.setup.SCMHelper;
import com.ibm.team.scm.service.tests.setup.ScmRemoteServiceTestCase;
import com.ibm.team.scm.tests.common.ISCMFichier;
import com.ibm.team.scm.tests.common.ISCMFichierHandle;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The class declares no fields, so no state passes between test methods; services and the
 * authenticated contributor come from the base test case.
 */
public class ScmServiceGraphNodeTests extends ScmRemoteServiceTestCase {
    /**
     * Expected value for one historic entry: the hash of a graph node, the operation kind, and the
     * entry's zero-based index. Expected lists are written newest first, so in testBaseline the
     * indexes count down 3, 2, 1, 0.
     */
    private static class TestEntry {

        public TestEntry(String hash, HistoricEntry.OperationKind kind, long index) {
            super();
            this.hash = hash;
            this.kind = kind;
            this.index = index;
        }
    
        private long index;
        private HistoricEntry.OperationKind kind;
        private String hash;
    
        /**
         * Renders the three fields one per line, each with a leading tab, so a failed comparison
         * shows which field differed.
         */
        public String toString() { 
            StringWriter stringWriter = new StringWriter();
            PrintWriter writer = new PrintWriter(stringWriter);
            writer.print("TestEntry: ");
            writer.println("\tgraph node hash: " + this.hash);
            writer.println("\toperation: " + this.kind);
            writer.println("\tindex: " + this.index);
            writer.println("\t]");
            writer.close();
            return stringWriter.getBuffer().toString();
        }
    }           

    /**
     * Builds a history of the initial change set, an empty cs1, cs2 adding one file and closed,
     * and cs3 created and closed with no changes. It then checks that iterating the graph from the
     * newest node back to the initial node yields only that file and cs2.
     */
    public void testIterator4() throws Exception {
        IScmService scm = getScmService();
        IQueryService query= getQueryService();
        IRepositoryItemService ris= getRepoItemService();
        IContributorHandle creator = getAuthenticatedContributor();
        IComponent c = SCMHelper.createComponent(scm, creator);
        IWorkspace ws= SCMHelper.createEmptyWorkspace(scm, creator);

        SCMHelper.addComponent(scm, ws, c);
        ComponentEntryHandle ceh = SCMHelper.findComponentEntry(query, ws, c);
        ComponentEntry ce = (ComponentEntry) ris.fetchItem(ceh, null);

        // The initial change set and initial graph node exist as soon as the component is created,
        // and they anchor the oldest end of both histories.
        IChangeSetHandle  initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
        HistoryGraphNode node1 = SCMHelper.getInitialGraphNode(c, ris, this);

        // Expected arrays list newest first, so the initial change set and node1 always come last.
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] { initialChangeSet }, this));
        assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node1 }, this));

        IChangeSetHandle cs1= SCMHelper.createChangeSet(scm, ws, c);
        // Creating cs1 moves the entry to a new current node, node2, placed before node1 in the
        // expected graph.
        HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);

        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] { cs1, initialChangeSet }, this));
        assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node2, node1 }, this));


        IChangeSetHandle cs2= SCMHelper.createChangeSet(scm, ws, c);

        ISCMFichierHandle f1hk= SCMHelper.addFile(scm, ws, cs2, c.getRootFolder(), uniqueName(), getContentService());

        ISCMFichier f1= SCMHelper.fetchFile(scm, ws, c, f1hk);

        // closeChangeSets is called with a list here and with a single handle for cs3.
        SCMHelper.closeChangeSets(scm, ws, Collections.singletonList(cs2));

        IChangeSetHandle cs3 = SCMHelper.createChangeSet(scm, ws, c);
        SCMHelper.closeChangeSets(scm, ws, cs3);

        // After both closes, the current node and two predecessor steps give three nodes; the
        // graph check below expects node7 to be followed directly by node1, four nodes in all.
        HistoryGraphNode node5 = SCMHelper.getCurrentGraphNode(ceh, this);
        HistoryGraphNode node6 = SCMHelper.getPredecessorGraphNode(node5, this);
        HistoryGraphNode node7 = SCMHelper.getPredecessorGraphNode(node6, this);

        // The expected order puts the still-open cs1 first, ahead of the closed cs3 and cs2.
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] { cs1, cs3, cs2, initialChangeSet }, this));
        assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node5, node6, node7, node1 }, this));

        // Fetches the complete change set so validateIterator can compare its contents and not
        // just its handle.
        IChangeSet cs2Prime = (IChangeSet) this.getItemService().fetchItem(cs2, IRepositoryItemService.COMPLETE);

        // Walks from node5's hash back to node1's hash; f1 is the only versionable and cs2 the
        // only change set expected, since cs1 and cs3 received no changes.
        SCMHelper.validateIterator(node5.getHashIdentifier(), new IVersionableHandle[] { f1 }, new IChangeSet[] { cs2Prime }, node1.getHashIdentifier(), this);
    }

    /**
     * Keeps allUUIDs, the expected state id of each item in the component keyed by item id, and
     * compares it with the workspace state map after every step. It then builds a configuration
     * directly from the newest graph node.
     */
    public void testBuildingConfiguration() throws Exception {
        IScmService scm = getScmService();
        IQueryService query = getQueryService();
        IRepositoryItemService ris = getRepoItemService();
        IContributorHandle creator = getAuthenticatedContributor();
        IComponent c = SCMHelper.createComponent(scm, creator);
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, creator);
        SCMHelper.addComponent(scm, ws, c);

        // Starts with the root folder only and grows only when a file is added.
        Map<UUID, UUID> allUUIDs = new HashMap<UUID, UUID>();
        
        IChangeSetHandle  initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
        ChangeSet csPrime  = (ChangeSet) getRepoItemService().fetchItem(initialChangeSet, null);
        List<IChange> changes = csPrime.changes();
        // The first change of the initial change set is used as the root folder's creation, so its
        // after-state is the root folder's expected state id.
        IChange change = changes.get(0);
        allUUIDs.put(c.getRootFolder().getItemId(), change.afterState().getStateId());

        // createStateMap returns one map per component keyed by component item id; only this
        // component's map is compared.
        Map<UUID, Map<UUID, UUID>> stateMap = SCMHelper.createStateMap(getScmService(), ws);
        assertEquals("Wrong states", allUUIDs, stateMap.get(c.getItemId()));

        ComponentEntryHandle ceh = SCMHelper.findComponentEntry(query, ws, c);
        ComponentEntry ce = (ComponentEntry) ris.fetchItem(ceh, null);

        HistoryGraphNode node1 = SCMHelper.getInitialGraphNode(c, ris, this);

        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] { initialChangeSet }, this));
        assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node1 }, this));

        stateMap = SCMHelper.createStateMap(getScmService(), ws);
        assertEquals("Wrong states", allUUIDs, stateMap.get(c.getItemId()));
        
        // Creating an empty change set leaves states unchanged, so the same map is expected right
        // after.
        IChangeSetHandle cs1= SCMHelper.createChangeSet(scm, ws, c);
        
        stateMap = SCMHelper.createStateMap(getScmService(), ws);
        assertEquals("Wrong states", allUUIDs, stateMap.get(c.getItemId()));

        HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);

        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] { cs1, initialChangeSet }, this));
        assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node2, node1 }, this));
        
        IChangeSetHandle cs2= SCMHelper.createChangeSet(scm, ws, c);
        
        stateMap = SCMHelper.createStateMap(getScmService(), ws);
        assertEquals("Wrong states", allUUIDs, stateMap.get(c.getItemId()));

        ISCMFichierHandle f1hk = SCMHelper.addFile(scm, ws, cs2, c.getRootFolder(), uniqueName(), getContentService());
        
        // After the file is added, cs2's first change holds the file's new state, which is
        // recorded under the file handle's item id; allUUIDs now has two entries.
        csPrime  = (ChangeSet) getRepoItemService().fetchItem(cs2, null);
        changes = csPrime.changes();
        change = changes.get(0);
        allUUIDs.put(f1hk.getItemId(), change.afterState().getStateId());

        stateMap = SCMHelper.createStateMap(getScmService(), ws);
        assertEquals("Wrong states", allUUIDs, stateMap.get(c.getItemId()));
        
        // Closing cs2 changes history only; the state map must still equal allUUIDs.
        SCMHelper.closeChangeSets(scm, ws, Collections.singletonList(cs2));

        stateMap = SCMHelper.createStateMap(getScmService(), ws);
        assertEquals("Wrong states", allUUIDs, stateMap.get(c.getItemId()));
        
        IChangeSetHandle cs3 = SCMHelper.createChangeSet(scm, ws, c);
        SCMHelper.closeChangeSets(scm, ws, cs3);

        HistoryGraphNode node5 = SCMHelper.getCurrentGraphNode(ceh, this);
        HistoryGraphNode node6 = SCMHelper.getPredecessorGraphNode(node5, this);
        HistoryGraphNode node7 = SCMHelper.getPredecessorGraphNode(node6, this);

        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] { cs1, cs3, cs2, initialChangeSet }, this));
        assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node5, node6, node7, node1 }, this));

        // directly create the configuration from a commit graph node
        LatestStateForAllItemsInResult  states = SCMHelper.retrieveLatestStateForAllItemsIn(node5.getHashIdentifier(), true, this);
        // The configuration built from node5 holds one handle, the file, even though allUUIDs
        // holds both the root folder and the file.
        IVersionableHandle[] vhs = states.getHandles();
        assertEquals("Missing handles", 1, vhs.length);
        
        Map<UUID, UUID> configUUIDs = new HashMap<UUID, UUID>();
        for (IVersionableHandle vh : vhs) {
            configUUIDs.put(vh.getItemId(), vh.getStateId());
        }

        // Compares against a one-entry map built from allUUIDs, so the file's state must be
        // exactly the one recorded from cs2.
        assertEquals("Wrong states", Collections.singletonMap(f1hk.getItemId(), allUUIDs.get(f1hk.getItemId())), configUUIDs);
        
        assertNotNull("No configuration id", states.getConfigurationId());
        
        // Rechecking the workspace state map shows that building the configuration left workspace
        // states unchanged.
        stateMap = SCMHelper.createStateMap(getScmService(), ws);
        assertEquals("Wrong states", allUUIDs, stateMap.get(c.getItemId()));
        
    }

    /**
     * Runs add component, create change set, close change set, create baseline and create change
     * set, checking the historic entries after each step. Each check expects entries only up to
     * the operation before the latest one. For example, right after createBaseline the newest
     * expected entry is CLOSE_CHANGE_SET at index 2, and CREATE_BASELINE at index 3 appears only
     * after the next change set is created.
     */
    public void testBaseline() throws Exception {
        IScmService scm = getScmService();
        IQueryService query = getQueryService();
        IRepositoryItemService ris = getRepoItemService();
        IContributorHandle creator = getAuthenticatedContributor();
        IComponent c = SCMHelper.createComponent(scm, creator);
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, creator);
        SCMHelper.addComponent(scm, ws, c);
        
        // Right after addComponent, no historic entries are expected.
        validateEntries(ws, c, Arrays.asList(new TestEntry[0]));
        
        ComponentEntryHandle ceh = SCMHelper.findComponentEntry(query, ws, c);
        HistoryGraphNode hgn1 = SCMHelper.getCurrentGraphNode(ceh, this);
        assertNotNull("Expected not to be null", hgn1);
        // The first node has no ancestor and rank 0.
        assertNull("Expect null predecessor", hgn1.getAncestorHash());
        assertEquals("Expect rank 0", 0L, hgn1.getRank());

        IChangeSetHandle  initial = SCMHelper.getInitialChangeSet(c, this);
        // Rebuilds a change set handle from the node's change set id so it can be compared by item
        // id with the initial change set.
        IChangeSetHandle cs = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(hgn1.getChangeSetId(), null);
        assertTrue("Should be same", initial.sameItemId(cs));
        assertTrue("Should be 0 rank", hgn1.getRank() == 0);

        ComponentEntry ce = (ComponentEntry) ris.fetchItem(ceh, null);

        // The entry's current node must describe the same configuration as the component's initial
        // baseline.
        SCMHelper.validateConfiguration(ce.getHistoryGraphNode(), c.getInitialBaseline(), this);
        
        IChangeSetHandle cs1 = SCMHelper.createChangeSet(scm, ws, c);
        // hgn1Bis is the current node after cs1 is created and before it is closed; it becomes the
        // hash of the CREATE_CHANGE_SET entry.
        HistoryGraphNode hgn1Bis = SCMHelper.getCurrentGraphNode(ceh, this);

        validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(hgn1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));
        
        SCMHelper.closeChangeSets(scm, ws, cs1);

        validateEntries(ws, c, Arrays.asList(new TestEntry[] {
                new TestEntry(hgn1Bis.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1),
                new TestEntry(hgn1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) 
                }));
        
        HistoryGraphNode hgn2 = SCMHelper.getCurrentGraphNode(ceh, this);
        
        assertEquals("Expect right change set", cs1.getItemId(), hgn2.getChangeSetId());
        assertNotNull("Expected not to be null", hgn2);
        // After cs1 is closed, the new node's ancestor is hgn1, not hgn1Bis, and its rank is 1.
        assertEquals("Expected ancestor hash set properly", hgn1.getHashIdentifier(), hgn2.getAncestorHash());
        assertEquals("Expect rank 1", 1L, hgn2.getRank());        

        IBaseline baseline1 = SCMHelper.createBaseline(scm, ws, c);
        HistoryGraphNode hgn3 = SCMHelper.getCurrentGraphNode(ceh, this);

        validateEntries(ws, c, Arrays.asList(
                new TestEntry[] { 
                        new TestEntry(hgn2.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 2),
                        new TestEntry(hgn1Bis.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1),
                        new TestEntry(hgn1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) 
                }));
        
        ce = (ComponentEntry) ris.fetchItem(ceh, null);
        
        // Together these two asserts require the baseline's node hash to equal both the node
        // current after the baseline and hgn2, so creating the baseline leaves the entry on hgn2's
        // hash.
        assertEquals("same hash", hgn3.getHashIdentifier(), ((Baseline)baseline1).getHistoryGraphNode());
        assertEquals("Expected Same hash id", hgn2.getHashIdentifier(), ((Baseline)baseline1).getHistoryGraphNode());
        
        // The handle is not kept; this step makes the CREATE_BASELINE entry appear in the check
        // below.
        SCMHelper.createChangeSet(scm, ws, c);
        
        validateEntries(ws, c, Arrays.asList(
                new TestEntry[] { 
                        new TestEntry(hgn3.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_BASELINE, 3),
                        new TestEntry(hgn2.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 2),
                        new TestEntry(hgn1Bis.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1),
                        new TestEntry(hgn1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) 
                }));
    }   
    
    /**
     * Starts like testBaseline, then after one change set is created and closed compares the
     * entry's configurations with the initial baseline.
     */
    public void testCommit() throws Exception {
        IScmService scm = getScmService();
        IRepositoryItemService ris = getRepoItemService();
        IContributorHandle creator = getAuthenticatedContributor();
        IComponent c = SCMHelper.createComponent(scm, creator);
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, creator);
        SCMHelper.addComponent(scm, ws, c);
        IQueryService query = getQueryService();
        ComponentEntryHandle ceh = SCMHelper.findComponentEntry(query, ws, c);
        HistoryGraphNode hgn = SCMHelper.getCurrentGraphNode(ceh, this);
        assertNotNull("Expected not to be null", hgn);
        assertNull("Expect null predecessor", hgn.getAncestorHash());
        assertEquals("Expect rank 0", 0L, hgn.getRank());

        IChangeSetHandle  initial = SCMHelper.getInitialChangeSet(c, this);
        IChangeSetHandle cs = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(hgn.getChangeSetId(), null);
        assertTrue("Should be same", initial.sameItemId(cs));

        // The initial baseline is fetched before any change set exists and is only used in the
        // final configuration check.
        Baseline b = (Baseline) this.getRepoItemService().fetchItem(c.getInitialBaseline(), null);
        assertTrue("Should be 0 rank", hgn.getRank() == 0);

        validateEntries(ws, c, Arrays.asList(new TestEntry[0]));

        IChangeSet cs1 = SCMHelper.createChangeSet(scm, ws, c);
        HistoryGraphNode hgn1 = SCMHelper.getCurrentGraphNode(ceh, this);
        // As in testBaseline, the ADD_COMPONENT entry only appears once the next operation,
        // creating cs1, has run.
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(hgn.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));
        SCMHelper.closeChangeSets(scm, ws, cs1);

        validateEntries(ws, c, Arrays.asList(new TestEntry[] {
                new TestEntry(hgn1.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1),
                new TestEntry(hgn.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) 
                }));
        
        ComponentEntry ce = (ComponentEntry) ris.fetchItem(ceh, null);

        // Checks the entry's configurations after the close against b.
        SCMHelper.validateConfigurations(ce, b, this);
    }

    /**
     * Prints one line per node to standard output with its hash and ancestor hash; the first
     * node's ancestor prints as null.
     */
    static void printNodeHashes(HistoryGraphNode[] hNodes) {
        for (HistoryGraphNode hgn : hNodes) {
            System.out.print("Node hash: " + hgn.getHashIdentifier());
            System.out.println(" - node ancestor's hash: " + hgn.getAncestorHash());
        }
    }
}
