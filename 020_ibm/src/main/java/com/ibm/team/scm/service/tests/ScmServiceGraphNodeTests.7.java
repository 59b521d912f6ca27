/*
 * Exercises how the SCM service records operations on a component in a workspace, both as history
 * entries and as the change-set history of the component entry. Each test creates a component in
 * one workspace and builds change sets that create and then re-save p1/a.txt, checking after each
 * step the entries against TestEntry objects built from graph nodes fetched along the way. Every
 * expected list is newest first, with indexes counting up from 0. No list contains the operation
 * just performed: an operation's entry appears only once the next operation has run, and it holds
 * the graph node fetched right after that operation (for the first workspace's ADD_COMPONENT, the
 * component's initial node). A second workspace then accepts or discards those change sets and is
 * checked the same way.
 */
package com.ibm.team.scm.service.tests;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.GapException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.common.internal.dto.ConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.service.internal.db.metadata.graph.HistoryGraphNode;
import com.ibm.team.scm.service.internal.db.metadata.historic.HistoricEntry;
import com.ibm.team.scm.service.tests.setup.SCMHelper;
import com.ibm.team.scm.service.tests.setup.ScmRemoteServiceTestCase;
import com.ibm.team.scm.tests.common.ISCMFichier;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Tests for graph nodes and change set history of component entries: accepted, ordered and
 * discarded change sets are checked against the expected history entries.
 */
public class ScmServiceGraphNodeTests extends ScmRemoteServiceTestCase {

    /**
     * Expected value for one history entry, passed in lists to validateEntries: hash is a
     * HistoryGraphNode hash identifier, kind the operation, and index the entry's position, which
     * is 0 for the oldest entry (always ADD_COMPONENT in this class). The constructor takes the
     * hash first, then the kind, then the index, an order that differs from the field
     * declarations.
     */
    private static class TestEntry {

        private HistoricEntry.OperationKind kind;
        private String hash;
        private long index;

        public TestEntry(String hash, HistoricEntry.OperationKind kind, long index) {
            this.hash = hash;
            this.kind = kind;
            this.index = index;
        }

        /**
         * Builds the text with a PrintWriter over a StringWriter; the writer is closed before the
         * buffer is read, so every printed line is in the returned string.
         */
        public String toString() {
            StringWriter stringWriter = new StringWriter();
            PrintWriter writer = new PrintWriter(stringWriter);
            // print, not println, so "TestEntry: " and the hash line end up on the same first
            // line, and only the three later lines are separate.
            writer.print("TestEntry: ");
            writer.println("\tgraph node hash: " + hash);
            writer.println("\toperation: " + this.kind);
            writer.println("\tindex: " + this.index);
            writer.println("\t]");
            writer.close();
            return stringWriter.getBuffer().toString();
        }

    }

    /**
     * Runs three change sets through ws, each created, committed and closed, and checks that every
     * step adds exactly one entry, so after cs3 is closed there are nine entries with indexes 8
     * down to 0. A second workspace then accepts cs1, cs2 and cs3 one at a time from ws, and the
     * last accept must not raise GapException.
     */
    public void testAcceptIntoComponentSilo6() throws Exception {
        IScmService scm = getScmService();
        IQueryService queryService = getQueryService();
        IRepositoryItemService repoItemService = getRepoItemService();
        // The authenticated contributor owns the component and both workspaces created below.
        IContributorHandle contributor = getAuthenticatedContributor();

        IComponent c = SCMHelper.createComponent(scm, contributor);
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
        SCMHelper.addComponent(scm, ws, c);
        // The entry handle is needed for getCurrentGraphNode; the fetched ComponentEntry on the
        // next line is what validateHistory and validateGraph read.
        ComponentEntryHandle ceh = SCMHelper.findComponentEntry(queryService, ws, c);
        ComponentEntry ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);
        // get CS/graph node history before: 
        IChangeSetHandle initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
        // node1 is the component's initial graph node, not one fetched from ws. It becomes the
        // hash of the ADD_COMPONENT entry, which shows up only after cs1 is created.
        HistoryGraphNode node1 = SCMHelper.getInitialGraphNode(c, repoItemService, this);
        // check CS-history
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] { initialChangeSet }, this));
        // check graph-node history
        assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node1 }, this));
        // check history entries:
        validateEntries(ws, c, Arrays.asList(new TestEntry[] {}));

        // CS1: p1/a.txt
        IChangeSetHandle cs1 = SCMHelper.createChangeSet(scm, ws, c);
        // fetch current graph-node
        HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);
        // check history entries:
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));

        // The configuration of c in ws is used only to find the root folder that p1 is created
        // under.
        ServiceConfigurationProvider config1 = ConfigurationProvider.FACTORY.create(ws, c);
        // The working copy of the root folder is the parent handed to createFolderItem; syncTimes
        // and monitor come from the base test case.
        IFolder rootFolder = (IFolder) scm.configurationRootFolder(config1, null, syncTimes, monitor).getWorkingCopy();
        IFolder p1Folder = SCMHelper.createFolderItem(rootFolder, "p1");

        // createFile is inherited from the base test case and puts a.txt inside p1.
        ISCMFichier aTxt = createFile(p1Folder, "a.txt");
        // Both new items are saved into cs1. This commit is the operation that brings the
        // CREATE_CHANGE_SET entry (node2, index 1) into the next check.
        SCMHelper.commitSaves(scm, ws, cs1, Arrays.asList((IVersionable) p1Folder, (IVersionable) aTxt));
        // fetch current graph-node
        HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);
        // check history entries:
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));
        // After this close, the check adds the COMMIT entry with node3 at index 2, while the
        // CLOSE_CHANGE_SET entry with node4 waits for cs2 to be created.
        SCMHelper.closeChangeSets(scm, ws, cs1);
        // fetch current graph-node
        HistoryGraphNode node4 = SCMHelper.getCurrentGraphNode(ceh, this);
        // check history entries:
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2),  new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));
        // CS2: p1/a.txt
        IChangeSetHandle cs2 = SCMHelper.createChangeSet(scm, ws, c);
        // fetch current graph-node
        HistoryGraphNode node5 = SCMHelper.getCurrentGraphNode(ceh, this);
        // check history entries:
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3), new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2),  new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));
        // cs2 commits the same p1Folder and aTxt objects that cs1 committed; its COMMIT entry
        // surfaces at index 5 once cs2 is closed.
        SCMHelper.commitSaves(scm, ws, cs2, Arrays.asList((IVersionable) p1Folder, (IVersionable) aTxt));
        // fetch current graph-node
        HistoryGraphNode node6 = SCMHelper.getCurrentGraphNode(ceh, this);
        // check history entries:
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node5.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 4), new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3), new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2),  new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));
        // After this close the check holds six entries, indexes 5 down to 0, ending at cs2's
        // COMMIT.
        SCMHelper.closeChangeSets(scm, ws, cs2);
        // fetch current graph-node
        HistoryGraphNode node7 = SCMHelper.getCurrentGraphNode(ceh, this);
        // check history entries:
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node6.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 5), new TestEntry(node5.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 4), new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3), new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2),  new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));
        // CS3: p1/a.txt
        IChangeSetHandle cs3 = SCMHelper.createChangeSet(scm, ws, c);
        // fetch current graph-node
        HistoryGraphNode node8 = SCMHelper.getCurrentGraphNode(ceh, this);
        // check history entries:
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node7.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 6),  new TestEntry(node6.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 5), new TestEntry(node5.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 4), new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3), new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2),  new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));
        // cs3 again commits the same two items, following the cs2 pattern with indexes 7 and 8.
        SCMHelper.commitSaves(scm, ws, cs3, Arrays.asList((IVersionable) p1Folder, (IVersionable) aTxt));
        // fetch current graph-node
        HistoryGraphNode node9 = SCMHelper.getCurrentGraphNode(ceh, this);
        // check history entries:
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node8.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 7), new TestEntry(node7.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 6), new TestEntry(node6.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 5), new TestEntry(node5.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 4), new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3), new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2),  new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));
        // No graph node is fetched after this close: the following check ends at cs3's COMMIT
        // (node9, index 8), and no later operation in ws brings in the CLOSE_CHANGE_SET entry.
        SCMHelper.closeChangeSets(scm, ws, cs3);
        // check history entries:
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node9.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 8), new TestEntry(node8.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 7), new TestEntry(node7.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 6), new TestEntry(node6.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 5), new TestEntry(node5.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 4), new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3), new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2), new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));

        // ws2 gets its own component entry for c, so its history entries start empty and its
        // indexes restart at 0 even though ws already has nine.
        IWorkspace ws2 = SCMHelper.createEmptyWorkspace(scm, contributor);
        SCMHelper.addComponent(scm, ws2, c);
        // ce2h is the handle used to fetch ws2's current graph nodes: node1_1 right after
        // addComponent, and node1_2 after cs1 is accepted.
        ComponentEntryHandle ce2h = SCMHelper.findComponentEntry(queryService, ws2, c);
        // fetch current graph-node
        HistoryGraphNode node1_1 = SCMHelper.getCurrentGraphNode(ce2h, this);
        // check history entries:
        validateEntries(ws2, c, Arrays.asList(new TestEntry[] {}));

        // accept CS1
        scm.acceptCombined(ws2, 0, ws, null, new IBaselineHandle[] {}, new IChangeSetHandle[] { cs1 }, null, null, null);
        // fetch current graph-node
        HistoryGraphNode node1_2 = SCMHelper.getCurrentGraphNode(ce2h, this);
        // check history entries:
        validateEntries(ws2, c, Arrays.asList(new TestEntry[] { new TestEntry(node1_1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));

        // accept CS2
        scm.acceptCombined(ws2, 0, ws, null, new IBaselineHandle[] {}, new IChangeSetHandle[] { cs2 }, null, null, null);
        // check history entries:
        validateEntries(ws2, c, Arrays.asList(new TestEntry[] { new TestEntry(node1_2.getHashIdentifier(), HistoricEntry.OperationKind.ACCEPT, 1), new TestEntry(node1_1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));

        // cs1 and cs2 are already in ws2, so cs3 follows directly on its history. A GapException
        // is turned into a test failure, while any other exception still propagates through the
        // throws clause.
        try {
            // ws2 is the target and ws the source; the baseline array is empty and only cs3 is
            // listed.
            scm.acceptCombined(ws2, 0, ws, null, new IBaselineHandle[] {}, new IChangeSetHandle[] { cs3 }, null, null, null);
        } catch (GapException e) {
            // should not get here:
            fail("Should not get there");
        }
    }
    
    /**
     * cs1 creates p1/a.txt and cs2 edits it. ws2 receives both with cs2 passed before cs1, yet its
     * change-set history must read cs2, cs1, initial newest first, so cs1 ends up below cs2, in
     * the order they were created in ws.
     */
    public void testChangeSetOrdering() throws Exception {
        IScmService scm = getScmService();
        IQueryService queryService = getQueryService();
        IRepositoryItemService repoItemService = getRepoItemService();
        IContributorHandle contributor = getAuthenticatedContributor();

        IComponent c = SCMHelper.createComponent(scm, contributor);
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
        SCMHelper.addComponent(scm, ws, c);
        ComponentEntryHandle ceh = SCMHelper.findComponentEntry(queryService, ws, c);
        ComponentEntry ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);
        // The component's initial change set is the last, oldest element of every change-set
        // history checked in this test.
        IChangeSetHandle initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
        HistoryGraphNode node1 = SCMHelper.getInitialGraphNode(c, repoItemService, this);
        // check CS-history
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] { initialChangeSet }, this));
        // check graph-node history
        assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node1 }, this));
        // check history entries:
        validateEntries(ws, c, Arrays.<TestEntry>asList());

        // Creating cs1 is what makes the ADD_COMPONENT entry with node1 appear in the check below;
        // the graph node fetched after it is not compared again.
        IChangeSetHandle cs1 = SCMHelper.createChangeSet(scm, ws, c);
        // fetch current graph-node
        SCMHelper.getCurrentGraphNode(ceh, this);
        // check history entries:
        validateEntries(ws, c, Arrays.asList(new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)));

        // Same steps as in the first test: the configuration gives the root folder that p1 and
        // then a.txt are created under.
        ServiceConfigurationProvider config1 = ConfigurationProvider.FACTORY.create(ws, c);
        IFolder rootFolder = (IFolder) scm.configurationRootFolder(config1, null, syncTimes, monitor).getWorkingCopy();
        IFolder p1Folder = SCMHelper.createFolderItem(rootFolder, "p1");

        ISCMFichier aTxt = createFile(p1Folder, "a.txt");
        // Both items are committed into cs1, which is then closed before the edit on the next
        // change set.
        SCMHelper.commitSaves(scm, ws, cs1, Arrays.asList((IVersionable) p1Folder, (IVersionable) aTxt));
        
        SCMHelper.closeChangeSets(scm, ws, cs1);
        
        // modifyFile returns the handle of the change set that holds the edit to aTxt; cs2
        // therefore follows cs1 on the same file.
        IChangeSetHandle cs2 = SCMHelper.modifyFile(scm, ws, c, aTxt);
        
        // ws2 starts with only the component, so its history holds just the initial change set
        // before the accept.
        IWorkspace ws2 = SCMHelper.createEmptyWorkspace(scm, contributor);
        SCMHelper.addComponent(scm, ws2, c);
        
        // The handles are passed in reverse of creation order, cs2 first and cs1 second.
        SCMHelper.accept(scm, ws2, cs2, cs1);
        
        ComponentEntryHandle ce2h = SCMHelper.findComponentEntry(queryService, ws2, c);
        // The entry is fetched only after the accept, so ce2 reflects the accepted change sets
        // when validateHistory reads it.
        ComponentEntry ce2 = (ComponentEntry) repoItemService.fetchItem(ce2h, null);
        // check CS-history
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2, new IChangeSetHandle[] { cs2, cs1, initialChangeSet }, this));
    }
    
    /**
     * ws2 accepts cs1 and then discards it. The change-set history goes from cs1, initial back to
     * initial alone, while the history entries keep growing: ACCEPT at index 1 and DISCARD at
     * index 2. The DISCARD entry only shows after one more change set is created in ws2.
     */
    public void testDiscard() throws Exception {
        IScmService scm = getScmService();
        IQueryService queryService = getQueryService();
        IRepositoryItemService repoItemService = getRepoItemService();
        IContributorHandle contributor = getAuthenticatedContributor();

        IComponent c = SCMHelper.createComponent(scm, contributor);
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
        SCMHelper.addComponent(scm, ws, c);
        ComponentEntryHandle ceh = SCMHelper.findComponentEntry(queryService, ws, c);
        ComponentEntry ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);
        // get CS/graph node history before: 
        IChangeSetHandle initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
        // As in the first test, the initial node of the component is the hash expected for ws's
        // ADD_COMPONENT entry.
        HistoryGraphNode node1 = SCMHelper.getInitialGraphNode(c, repoItemService, this);
        // check CS-history
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] { initialChangeSet }, this));
        // check graph-node history
        assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node1 }, this));
        // check history entries:
        validateEntries(ws, c, Arrays.<TestEntry>asList());

        IChangeSetHandle cs1 = SCMHelper.createChangeSet(scm, ws, c);
        // fetch current graph-node
        HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);
        // check history entries:
        validateEntries(ws, c, Arrays.asList(new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)));

        ServiceConfigurationProvider config1 = ConfigurationProvider.FACTORY.create(ws, c);
        IFolder rootFolder = (IFolder) scm.configurationRootFolder(config1, null, syncTimes, monitor).getWorkingCopy();
        IFolder p1Folder = SCMHelper.createFolderItem(rootFolder, "p1");

        ISCMFichier aTxt = createFile(p1Folder, "a.txt");
        // Committing cs1 brings the CREATE_CHANGE_SET entry (node2, index 1) into the next check.
        SCMHelper.commitSaves(scm, ws, cs1, Arrays.asList((IVersionable) p1Folder, (IVersionable) aTxt));
        // fetch current graph-node
        HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);
        // check history entries:
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));
        // Closing cs1 adds the COMMIT entry (node3, index 2). No check here covers the
        // CLOSE_CHANGE_SET entry, since ws sees no later operation.
        SCMHelper.closeChangeSets(scm, ws, cs1);
        // check history entries:
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2),  new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));

        IWorkspace ws2 = SCMHelper.createEmptyWorkspace(scm, contributor);
        SCMHelper.addComponent(scm, ws2, c);
        // Here validateHistory below reads ws2's entry through this handle rather than through a
        // fetched ComponentEntry.
        ComponentEntryHandle ce2h = SCMHelper.findComponentEntry(queryService, ws2, c);
        // fetch current graph-node
        HistoryGraphNode node1_1 = SCMHelper.getCurrentGraphNode(ce2h, this);
        // check history entries:
        validateEntries(ws2, c, Arrays.<TestEntry>asList());

        // check CS-history
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2h, new IChangeSetHandle[] { initialChangeSet }, this));

        // accept CS1
        scm.acceptCombined(ws2, 0, ws, null, new IBaselineHandle[] {}, new IChangeSetHandle[] { cs1 }, null, null, null);
        // fetch current graph-node
        HistoryGraphNode node1_2 = SCMHelper.getCurrentGraphNode(ce2h, this);
        // check history entries:
        validateEntries(ws2, c, Arrays.asList(new TestEntry[] { new TestEntry(node1_1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));

        // Right after the accept, cs1 sits above the initial change set, newest first.
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2h, new IChangeSetHandle[] { cs1, initialChangeSet }, this));
        // discard the same change set:
        SCMHelper.discard(scm, ws2, cs1);
        // fetch current graph-node
        HistoryGraphNode node1_3 = SCMHelper.getCurrentGraphNode(ce2h, this);
        // check history entries:
        validateEntries(ws2, c, Arrays.asList(new TestEntry[] { new TestEntry(node1_2.getHashIdentifier(), HistoricEntry.OperationKind.ACCEPT, 1),  new TestEntry(node1_1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));

        // After the discard, the change-set history holds only the initial change set again, while
        // the entry list above still kept the ACCEPT entry (node1_2, index 1).
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2h, new IChangeSetHandle[] { initialChangeSet }, this));

        // create cs:
        SCMHelper.createChangeSet(scm, ws2, c);
        // check history entries:
        validateEntries(ws2, c, Arrays.asList(new TestEntry[] { new TestEntry(node1_3.getHashIdentifier(), HistoricEntry.OperationKind.DISCARD, 2), new TestEntry(node1_2.getHashIdentifier(), HistoricEntry.OperationKind.ACCEPT, 1),  new TestEntry(node1_1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) }));
    }


}
