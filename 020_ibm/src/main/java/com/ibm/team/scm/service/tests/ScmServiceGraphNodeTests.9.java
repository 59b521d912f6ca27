package com.ibm.team.scm.service.tests;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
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
import com.ibm.team.scm.common.NWayConflictUnsupportedException;
import com.ibm.team.scm.common.internal.ChangeHistoryEntry;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.common.internal.dto.ConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.ServiceHistoryProvider;
import com.ibm.team.scm.service.internal.db.metadata.graph.HistoryGraphNode;
import com.ibm.team.scm.service.internal.db.metadata.historic.HistoricEntry;
import com.ibm.team.scm.service.tests.setup.SCMHelper;
import com.ibm.team.scm.service.tests.setup.ScmRemoteServiceTestCase;
import com.ibm.team.scm.tests.common.ISCMFichier;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;

/**
 * Tests to valide that the History Graph Node entries are added / removed
 *
 */
@SuppressWarnings("deprecation")
public class ScmServiceGraphNodeTests extends ScmRemoteServiceTestCase {


    /**
     * Expected value for one graph node entry: the node's hash, the operation recorded against it
     * and its position in the workspace's sequence. The tests build lists of these, newest first,
     * and pass them to validateEntries.
     */
    private static class TestEntry {

        private HistoricEntry.OperationKind kind;
        private String hash;
        private long index;
        public TestEntry(String hash, HistoricEntry.OperationKind kind, long index) {
            super();
            this.hash = hash;
            this.kind = kind;
            this.index = index;
        }
        @Override
        public String toString() {
            StringWriter stringWriter = new StringWriter();
            PrintWriter writer = new PrintWriter(stringWriter);
            writer.print("TestEntry: "); //$NON-NLS-1$
            writer.println("\tgraph node hash: " + hash); //$NON-NLS-1$
            writer.println("\toperation: " + kind); //$NON-NLS-1$
            writer.println("\tindex: " + index); //$NON-NLS-1$
            writer.println("\t]"); //$NON-NLS-1$
            writer.close();
            return String.valueOf(stringWriter.getBuffer());
        }


    }


    @SuppressWarnings("deprecation")
    public void testDiscard3() throws Exception {
        IScmService scm = getScmService();
        IQueryService queryService = getQueryService();
        IRepositoryItemService repoItemService = getRepoItemService();
        IContributorHandle contributor = getAuthenticatedContributor();
        IComponent c = SCMHelper.createComponent(scm, contributor);
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
        SCMHelper.addComponent(scm, ws, c);


        // validateEntries is called right after addComponent. The add-component entry appears
        // later, keyed to node1, once createChangeSet has run.
        validateEntries(ws, c, Arrays.asList(/* no entry, #addComponent is already captured in the initial graph node once component is created */));

        ComponentEntryHandle ceh = SCMHelper.findComponentEntry(queryService, ws, c);
        ComponentEntry ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);


        // The initial change set and graph node are created with the component, not by
        // addComponent. That is why the workspace history starts with them.
        IChangeSetHandle initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
        HistoryGraphNode node1 = SCMHelper.getInitialGraphNode(c, repoItemService, this);


        // validate change history
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] { initialChangeSet }, this));

        // validate graph nodes
        assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node1 }, this));

        IChangeSetHandle cs1 = SCMHelper.createChangeSet(scm, ws, c);
        // Capture the current node straight after each operation. The next validateEntries expects
        // that operation's entry keyed to this hash.
        HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);

        // The expected entries lag one operation behind. The entry for an operation shows up only
        // once the next operation has run, and it carries the hash of the node that was current
        // right after it. So here, after createChangeSet, only the add-component entry is listed.
        validateEntries(ws, c, Arrays.asList(
                new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)// indicates the add component operation
        ));

        // with my own ws made dirty, commit :)

        ServiceConfigurationProvider config1 = ConfigurationProvider.FACTORY.create(ws, c);
        // The working copy of the root folder is used as the parent for p1. p1Folder and aTxt are
        // built in memory and only persisted by commitSaves.
        IFolder rootFolder = (IFolder) scm.configurationRootFolder(config1, null, syncTimes, monitor).getWorkingCopy();
        IFolder p1Folder = SCMHelper.createFolderItem(rootFolder, "p1");
        ISCMFichier aTxt = createFile(p1Folder, "a.txt");
        SCMHelper.commitSaves(scm, ws, cs1, Arrays.asList((IVersionable) p1Folder, aTxt));
        HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);
        // Each later step adds exactly one entry at the head of the list, and the index grows by
        // one per operation. Example: create cs1 (1), commit (2), close (3), create cs2 (4),
        // commit (5), close (6).
        validateEntries(ws, c, Arrays.asList(
                new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), // indicate the new changeset operation
                new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)// indicates the add component operation
        ));

        SCMHelper.closeChangeSets(scm, ws, cs1);
        HistoryGraphNode node4 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(
                new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2), // indicates the commit replace operation
                new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), // indicate the new changeset operation
                new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)// indicates the add component operation
        ));

        // second commit

        IChangeSetHandle cs2 = SCMHelper.createChangeSet(scm, ws, c);
        HistoryGraphNode node5 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(
                new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3), // indicate the close changeset operation
                new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2), // indicates the commit replace operation
                new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), // indicate the new changeset operation
                new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)// indicates the add component operation
        ));


        // with my own ws made dirty, commit :)

        SCMHelper.commitSaves(scm, ws, cs2, Arrays.asList((IVersionable) p1Folder, aTxt));
        HistoryGraphNode node6 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(
                new TestEntry(node5.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 4), // indicate the new changeset operation
                new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3), // indicate the close changeset operation
                new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2), // indicates the commit replace operation
                new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), // indicate the new changeset operation
                new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)// indicates the add component operation
        ));
        SCMHelper.closeChangeSets(scm, ws, cs2);
        HistoryGraphNode node7 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(
                new TestEntry(node6.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 5), // indicates the commit replace operation
                new TestEntry(node5.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 4), // indicate the new changeset operation
                new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3), // indicate the close changeset operation
                new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2), // indicates the commit replace operation
                new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), // indicate the new changeset operation
                new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)// indicates the add component operation
        ));

        // third commit

        IChangeSetHandle cs3 = SCMHelper.createChangeSet(scm, ws, c);
        HistoryGraphNode node8 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(
                new TestEntry(node7.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 6), // indicate the close changeset operation
                new TestEntry(node6.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 5), // indicates the commit replace operation
                new TestEntry(node5.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 4), // indicate the new changeset operation
                new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3), // indicate the close changeset operation
                new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2), // indicates the commit replace operation
                new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), // indicate the new changeset operation
                new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)// indicates the add component operation
        ));


        // with my own ws made dirty, commit :)

        SCMHelper.commitSaves(scm, ws, cs3, Arrays.asList((IVersionable) p1Folder, aTxt));
        HistoryGraphNode node9 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(
                new TestEntry(node8.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 7), // indicate the new changeset operation
                new TestEntry(node7.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 6), // indicate the close changeset operation
                new TestEntry(node6.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 5), // indicates the commit replace operation
                new TestEntry(node5.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 4), // indicate the new changeset operation
                new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3), // indicate the close changeset operation
                new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2), // indicates the commit replace operation
                new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), // indicate the new changeset operation
                new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)// indicates the add component operation

        ));
        SCMHelper.closeChangeSets(scm, ws, cs3);
        // The close of cs3 is the newest operation, so it is not listed yet. Its commit, at index
        // 8, is now the head. No node is captured after this close because nothing later refers to
        // it.
        validateEntries(ws, c, Arrays.asList(
                new TestEntry(node9.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 8),  // indicates the commit replace operation
                new TestEntry(node8.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 7), // indicate the new changeset operation
                new TestEntry(node7.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 6), // indicate the close changeset operation
                new TestEntry(node6.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 5), // indicates the commit replace operation
                new TestEntry(node5.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 4), // indicate the new changeset operation
                new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3), // indicate the close changeset operation
                new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2), // indicates the commit replace operation
                new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), // indicate the new changeset operation
                new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)// indicates the add component operation
        ));


        {
            // ws2 is a second, empty workspace for the same component. It gets its own graph node
            // sequence, which starts again at index 0.
            IWorkspace ws2 = SCMHelper.createEmptyWorkspace(scm, contributor);
            SCMHelper.addComponent(scm, ws2, c);
            ComponentEntryHandle ce2 = SCMHelper.findComponentEntry(queryService, ws2, c);
            // This node is captured before the accept. The add-component entry expected afterwards
            // is keyed to it, not to node1 of ws.
            HistoryGraphNode node1Ws2 = SCMHelper.getCurrentGraphNode(ce2, this);
            validateEntries(ws2, c, Arrays.asList(
                    // no entry
            ));

            // Only change sets are accepted here; the baseline array is empty. The whole accept
            // counts as a single operation: the next check expects just the deferred add-component
            // entry, with index 0, keyed to node1Ws2.
            scm.acceptCombined(ws2, 0, ws, null, new IBaselineHandle[0], new IChangeSetHandle[] { cs1, cs2, cs3 }, null, null, null);
            validateEntries(ws2, c, Arrays.asList(
                    new TestEntry(node1Ws2.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) // indicates the add component operation
            ));
            // Change set history is listed newest first. The accepted cs3, cs2 and cs1 sit on top
            // of the component's initial change set.
            assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2, new IChangeSetHandle[] { cs3, cs2, cs1, initialChangeSet }, this));


            // discard the 'middle' chage set
            // this should spawn a NWayConflictUnsupportedException
            try {
                // All three change sets save the same p1 folder and a.txt items. Discarding cs2
                // while cs3, which follows it, stays in the history must throw
                // NWayConflictUnsupportedException. If discard succeeds, the fail call ends the
                // test.
                SCMHelper.discard(scm, ws2, cs2);
                fail("Should not get there"); //$NON-NLS-1$
            } catch (NWayConflictUnsupportedException e) {
                // expected
            }
        }


    }

    /**
     * Same setup as testDiscard3, but with only two change sets. That leaves a different discard
     * case.
     */
    @SuppressWarnings("deprecation")
    public void testDiscard4() throws Exception {

        IScmService scm = getScmService();
        IQueryService queryService = getQueryService();
        IRepositoryItemService repoItemService = getRepoItemService();
        IContributorHandle contributor = getAuthenticatedContributor();
        IComponent c = SCMHelper.createComponent(scm, contributor);
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
        SCMHelper.addComponent(scm, ws, c);


        ComponentEntryHandle ceh = SCMHelper.findComponentEntry(queryService, ws, c);
        ComponentEntry ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);

        IChangeSetHandle initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
        HistoryGraphNode node1 = SCMHelper.getInitialGraphNode(c, repoItemService, this);
        // validate change history
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] { initialChangeSet }, this));

        // validate graph nodes
        assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node1 }, this));

        validateEntries(ws, c, Arrays.asList(
                // no entry, already captured in the init component graph node
        ));

        IChangeSetHandle cs1 = SCMHelper.createChangeSet(scm, ws, c);
        HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);

        // As in testDiscard3, the add-component entry appears only after the first
        // createChangeSet.
        validateEntries(ws, c, Arrays.asList(
                new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)// indicates the add component operation
        ));


        // with my own ws made dirty, commit :)

        ServiceConfigurationProvider config1 = ConfigurationProvider.FACTORY.create(ws, c);
        IFolder rootFolder = (IFolder) scm.configurationRootFolder(config1, null, syncTimes, monitor).getWorkingCopy();
        IFolder p1Folder = SCMHelper.createFolderItem(rootFolder, "p1");
        ISCMFichier aTxt = createFile(p1Folder, "a.txt");
        SCMHelper.commitSaves(scm, ws, cs1, Arrays.asList((IVersionable) p1Folder, aTxt));
        HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(
                new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), // indicate the new changeset operation
                new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)// indicates the add component operation
        ));

        SCMHelper.closeChangeSets(scm, ws, cs1);
        HistoryGraphNode node4 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(
                new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2), // indicates the commit replace operation
                new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), // indicate the new changeset operation
                new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)// indicates the add component operation
        ));

        // second commit

        IChangeSetHandle cs2 = SCMHelper.createChangeSet(scm, ws, c);
        HistoryGraphNode node5 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(
                new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3), // indicate the close changeset operation
                new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2), // indicates the commit replace operation
                new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), // indicate the new changeset operation
                new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)// indicates the add component operation
        ));


        // with my own ws made dirty, commit :)

        SCMHelper.commitSaves(scm, ws, cs2, Arrays.asList((IVersionable) p1Folder, aTxt));
        HistoryGraphNode node6 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(
                new TestEntry(node5.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 4), // indicate the new changeset operation
                new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3), // indicate the close changeset operation
                new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2), // indicates the commit replace operation
                new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), // indicate the new changeset operation
                new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)// indicates the add component operation
        ));
        // No node is captured after this close because no later step needs its hash. The close
        // entry itself would only be listed after a further operation.
        SCMHelper.closeChangeSets(scm, ws, cs2);


        validateEntries(ws, c, Arrays.asList(
                new TestEntry(node6.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 5), // indicates the commit replace operation
                new TestEntry(node5.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 4), // indicate the new changeset operation
                new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3), // indicate the close changeset operation
                new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2), // indicates the commit replace operation
                new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), // indicate the new changeset operation
                new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)// indicates the add component operation
        ));
        {
            IWorkspace ws2 = SCMHelper.createEmptyWorkspace(scm, contributor);
            SCMHelper.addComponent(scm, ws2, c);
            ComponentEntryHandle ce2 = SCMHelper.findComponentEntry(queryService, ws2, c);
            HistoryGraphNode node1Ws2 = SCMHelper.getCurrentGraphNode(ce2, this);
            validateEntries(ws2, c, Arrays.asList(
                    // no entry
            ));

            // cs1 and cs2 are accepted in one call. ws2 then has the single add-component entry,
            // and cs2, cs1 and the initial change set in its history.
            scm.acceptCombined(ws2, 0, ws, null, new IBaselineHandle[0], new IChangeSetHandle[] { cs1, cs2 }, null, null, null);
            validateEntries(ws2, c, Arrays.asList(
                    new TestEntry(node1Ws2.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0) // indicates the add component operation
            ));
            assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2, new IChangeSetHandle[] { cs2, cs1, initialChangeSet }, this));


            // discard the 'middle' chage set
            // this should spawn a GapException
            try {
                // cs1 is discarded while cs2, which saves the same items after it, stays in ws2.
                // This case must throw GapException, not the n-way conflict seen in testDiscard3.
                SCMHelper.discard(scm, ws2, cs1);
                fail("Should not get there"); //$NON-NLS-1$
            } catch (GapException e) {
                // expected
            }
        }

    }


    /**
     * Builds a new file item in memory with random content, the current time as timestamp, the
     * given parent and name. Nothing is saved here. The tests save the item by passing it to
     * commitSaves.
     */
    private ISCMFichier createFile(IFolder parent, String name) throws TeamRepositoryException, IOException {
        ISCMFichier bTxt = (ISCMFichier) ISCMFichier.ITEM_TYPE.createItem();
        bTxt.setContent(SCMHelper.createRandomContent(getContentService(), null));
        bTxt.setFileTimestamp(new Date());
        bTxt.setParent(parent);
        bTxt.setName(name);
        return bTxt;
    }

    /**
     * Checks the recent change history entries of a new workspace and that it has no previous history.
     * @throws Exception
     */
    public void testHistoryRecentPrevious() throws Exception {
        IScmService scm = getScmService();
        IContributorHandle contributor = getAuthenticatedContributor();
        IComponent c = SCMHelper.createComponent(scm, contributor);
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
        SCMHelper.addComponent(scm, ws, c);
        SCMHelper.createChangeSet(scm, ws, c);
        // History for the component as seen in ws. It holds the add-component entry and the entry
        // for the change set just created.
        ServiceHistoryProvider historyProvider = ServiceHistoryProvider.FACTORY.create(ws, c);
        ChangeHistoryEntry[] recentEntries = scm.recentEntries(historyProvider, syncTimes, monitor);
        // 2 entries because add component created a ChangeHistoryEntry as well as the create change set
        assertEquals("assert 2", 2, recentEntries.length); //$NON-NLS-1$
        // With only the two recent entries in a new workspace, there is nothing older to page to.
        // previousHistory must therefore return null.
        assertNull("no previous", scm.previousHistory(historyProvider, syncTimes, monitor)); //$NON-NLS-1$
    }

}
