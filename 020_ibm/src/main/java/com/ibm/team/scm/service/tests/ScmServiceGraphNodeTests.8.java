/*
 * Tests that the history kept for a component in a workspace records each operation with the right
 * kind, the right order and the right graph node hash. Each test runs real SCM operations through
 * SCMHelper and the service interfaces. After each step it reads the current HistoryGraphNode and
 * calls validateEntries with the full expected list, newest entry first. An operation's entry only
 * appears in that list after the next operation has run, paired with the node hash captured right
 * after the earlier operation. Change set histories are also checked with
 * SCMHelper.validateHistory, newest change set first.
 */
package com.ibm.team.scm.service.tests;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.common.internal.IScmImportService;
import com.ibm.team.scm.common.internal.dto.ConfigurationProvider;
import com.ibm.team.scm.common.internal.dto.ICommitParameter;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.service.internal.db.metadata.graph.HistoryGraphNode;
import com.ibm.team.scm.service.internal.db.metadata.historic.HistoricEntry.OperationKind;
import com.ibm.team.scm.service.tests.setup.SCMHelper;
import com.ibm.team.scm.service.tests.setup.ScmRemoteServiceTestCase;
import com.ibm.team.scm.tests.common.ISCMFichier;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Each test creates its own components and workspaces, so no test depends on data left by another.
 */
public class ScmServiceGraphNodeTests extends ScmRemoteServiceTestCase {

    /**
     * Holds one expected history entry: the hash of the graph node, the operation kind and the
     * entry's position, counted from 0 for each component entry. The fields are set only by the
     * constructor.
     */
    private static class TestEntry {
        private long index;
        private OperationKind kind;
        private String hash;

        /**
         * The parameter order (hash, kind, index) differs from the field order, so callers must
         * pass the hash first.
         */
        public TestEntry(String hash, OperationKind kind, long index) {
            this.hash = hash;
            this.kind = kind;
            this.index = index;
        }

        /**
         * Builds a multi-line text form by writing through a PrintWriter into a StringWriter, then
         * returns the collected buffer.
         */
        public String toString(){
        	StringWriter stringWriter = new StringWriter();
    		PrintWriter writer = new PrintWriter(stringWriter);
    		writer.print("TestEntry: ");
    		writer.println("\tgraph node hash: " + hash);
    		writer.println("\toperation: " + kind);
    		writer.println("\tindex: " + index);
    		writer.println("\t]");
    		writer.close();
    		return stringWriter.getBuffer().toString();
        }
    }

    /**
     * Accepts a closed change set from one workspace into a second, builds and closes a new change
     * set on top, then discards the accepted one. The second workspace's history must keep every
     * earlier entry and drop only the discarded change set.
     */
    public void testDiscard2() throws Exception {
        IScmService scm = getScmService();
        IQueryService queryService = getQueryService();
        IRepositoryItemService repoItemService = getRepoItemService();
        IContributorHandle contributor = getAuthenticatedContributor();

        // Setup
        IComponent c = SCMHelper.createComponent(scm, contributor);
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);

        // Add component to workspace
        SCMHelper.addComponent(scm, ws, c);
        ComponentEntryHandle ceh = SCMHelper.findComponentEntry(queryService, ws, c);
        ComponentEntry ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);
        IChangeSetHandle initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
        HistoryGraphNode node1 = SCMHelper.getInitialGraphNode(c, repoItemService, this);
        // At the start, the change set history holds only the component's initial change set, the
        // graph holds only its initial node, and no entries are expected.
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] { initialChangeSet }, this));
        assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node1 }, this));
        validateEntries(ws, c, Arrays.asList(new TestEntry[] {}));

        // Workspace created change set
        // Outgoing change set c1
        IChangeSetHandle cs1 = SCMHelper.createChangeSet(scm, ws, c);
        // The node is read right after each operation so its hash can be matched once that
        // operation's entry appears in a later check.
        HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);
        // After cs1 is created, only ADD_COMPONENT at index 0 with node1's hash is expected.
        // CREATE_CHANGE_SET for cs1 appears at index 1 only after the commit below.
        validateEntries(ws, c, Arrays.asList(new TestEntry[] {
                new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
        }));

        // Create a folder and version
        // Committed
        // Folder: p1
        // File: p1/a.txt
        ServiceConfigurationProvider config1 = ConfigurationProvider.FACTORY.create(ws, c);
        // Takes a working copy of the root folder so that folder p1 and file p1/a.txt can be built
        // under it and saved together into cs1 by one commit.
        IFolder rootFolder = (IFolder) scm.configurationRootFolder(config1, null, syncTimes, monitor).getWorkingCopy();
        IFolder p1Folder = SCMHelper.createFolderItem(rootFolder, "p1");
        ISCMFichier aTxt = createFile(p1Folder, "a.txt");
        SCMHelper.commitSaves(scm, ws, cs1, Arrays.asList(new IVersionable[] { p1Folder, aTxt }));
        HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(new TestEntry[] {
        		new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1),
                new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
        }));

        // Change set closed
        SCMHelper.closeChangeSets(scm, ws, cs1);
        // Closing cs1 makes the commit step visible as COMMIT at index 2, carrying the hash
        // captured right after the commit.
        validateEntries(ws, c, Arrays.asList(new TestEntry[] {
        		new TestEntry(node3.getHashIdentifier(), OperationKind.COMMIT, 2),
        		new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1),
        		new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
        }));

        // Create workspace for the testing of discard
        IWorkspace ws2 = SCMHelper.createEmptyWorkspace(scm, contributor);
        SCMHelper.addComponent(scm, ws2, c);
        ComponentEntryHandle ce2h = SCMHelper.findComponentEntry(queryService, ws2, c);
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2h, new IChangeSetHandle[] { initialChangeSet }, this));
        HistoryGraphNode node1_1 = SCMHelper.getCurrentGraphNode(ce2h, this);
        validateEntries(ws2, c, Arrays.asList(new TestEntry[] {
        }));

        // Accept changes
        scm.acceptCombined(ws2, 0, ws, null, new IBaselineHandle[0], new IChangeSetHandle[] { cs1 }, null, null, null);
        // After the accept, ws2's history lists cs1 above the initial change set.
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2h, new IChangeSetHandle[] { cs1, initialChangeSet }, this));
        HistoryGraphNode node1_2 = SCMHelper.getCurrentGraphNode(ce2h, this);
        validateEntries(ws2, c, Arrays.asList(new TestEntry[] {
        		new TestEntry(node1_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
        }));

        // Outgoing changes
        IChangeSetHandle cs2 = SCMHelper.createChangeSet(scm, ws2, c);
        HistoryGraphNode node1_3 = SCMHelper.getCurrentGraphNode(ce2h, this);
        // The accept now appears as ACCEPT at index 1, above ADD_COMPONENT at index 0.
        validateEntries(ws2, c, Arrays.asList(new TestEntry[] {
                new TestEntry(node1_2.getHashIdentifier(), OperationKind.ACCEPT, 1),
        		new TestEntry(node1_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
        }));

        // Change set closed
        SCMHelper.closeChangeSets(scm, ws2, cs2);
        // cs2 is closed on top of cs1, so the history lists three change sets, newest first.
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2h, new IChangeSetHandle[] { cs2, cs1, initialChangeSet }, this));
        HistoryGraphNode node1_4 = SCMHelper.getCurrentGraphNode(ce2h, this);
        validateEntries(ws2, c, Arrays.asList(new TestEntry[] {
                new TestEntry(node1_3.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 2),
                new TestEntry(node1_2.getHashIdentifier(), OperationKind.ACCEPT, 1),
        		new TestEntry(node1_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
        }));

        // Discard change set c1
        SCMHelper.discard(scm, ws2, cs1);
        // Discarding shows the earlier close as CLOSE_CHANGE_SET at index 3, and entries 0 to 2
        // must stay unchanged.
        validateEntries(ws2, c, Arrays.asList(new TestEntry[] {
                new TestEntry(node1_4.getHashIdentifier(), OperationKind.CLOSE_CHANGE_SET, 3),
                new TestEntry(node1_3.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 2),
                new TestEntry(node1_2.getHashIdentifier(), OperationKind.ACCEPT, 1),
        		new TestEntry(node1_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
        }));
        // After the discard, the history keeps cs2 and the initial change set and no longer
        // includes cs1.
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2h, new IChangeSetHandle[] { cs2, initialChangeSet }, this));

    }

    /**
     * Commits a folder and file into cs1, creates cs2, then relocates the two versionables between
     * the change sets. The test checks that the relocation is recorded as its own history entry
     * after the earlier ones.
     */
    public void testRelocateChangeSets() throws Exception {
    	IScmService scm = getScmService();
    	IQueryService queryService = getQueryService();
    	IRepositoryItemService repoItemService = getRepoItemService();
    	IContributorHandle contributor = getAuthenticatedContributor();


    	// Setup
    	IComponent c = SCMHelper.createComponent(scm, contributor);
    	IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);

    	// Add component to workspace
    	SCMHelper.addComponent(scm, ws, c);
    	// Right after the component is added, no entries are expected yet.
    	validateEntries(ws, c, Arrays.asList(new TestEntry[] {}));
    	ComponentEntryHandle ceh = SCMHelper.findComponentEntry(queryService, ws, c);
    	ComponentEntry ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);
    	IChangeSetHandle initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
    	HistoryGraphNode node1 = SCMHelper.getInitialGraphNode(c, repoItemService, this);
    	assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] {initialChangeSet }, this));
    	assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] {node1}, this));

    	// Create First Change set
    	IChangeSetHandle cs1 = SCMHelper.createChangeSet(scm, ws, c);
    	HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);
    	validateEntries(ws, c, Arrays.asList(new TestEntry[] {
                new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
        }));

    	// Create a folder and version
    	ServiceConfigurationProvider config1 = ConfigurationProvider.FACTORY.create(ws, c);
    	IFolder rootFolder = (IFolder) scm.configurationRootFolder(config1, null, syncTimes, monitor).getWorkingCopy();
    	IFolder p1Folder = SCMHelper.createFolderItem(rootFolder, "p1");
    	ISCMFichier aTxt = createFile(p1Folder, "a.txt");
    	SCMHelper.commitSaves(scm, ws, cs1, Arrays.asList(new IVersionable[] { p1Folder, aTxt }));
    	HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);
    	validateEntries(ws, c, Arrays.asList(new TestEntry[] {
        		new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1),
                new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
        }));

    	// Create Second Change set
    	IChangeSetHandle cs2 = SCMHelper.createChangeSet(scm, ws, c);
    	HistoryGraphNode node4 = SCMHelper.getCurrentGraphNode(ceh, this);
    	// Creating cs2 reveals the commit as COMMIT at index 2.
    	validateEntries(ws, c, Arrays.asList(new TestEntry[] {
    			new TestEntry(node3.getHashIdentifier(), OperationKind.COMMIT, 2),
        		new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1),
                new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
        }));

    	// Relocate changes into the first change set.
    	scm.relocateChanges(ws, new IChangeSetHandle[] {cs2, cs2}, new IVersionableHandle[] {aTxt, p1Folder}, new IChangeSetHandle[] {cs1, cs1}, currentState, syncTimes, monitor);
    	// node5 is captured right after the relocation so its hash can be matched against the
    	// RELOCATE_CHANGES entry.
    	HistoryGraphNode node5 = SCMHelper.getCurrentGraphNode(ceh, this);
    	// Directly after the relocation, the newest visible entry is cs2's CREATE_CHANGE_SET at
    	// index 3.
    	validateEntries(ws, c, Arrays.asList(new TestEntry[] {
    	        new TestEntry(node4.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 3),
    			new TestEntry(node3.getHashIdentifier(), OperationKind.COMMIT, 2),
        		new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1),
                new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
        }));

    	// The returned change set is not kept. This call only serves to make the relocation appear
    	// as RELOCATE_CHANGES at index 4.
    	SCMHelper.createChangeSet(scm, ws, c);
    	validateEntries(ws, c, Arrays.asList(new TestEntry[] {
    	        new TestEntry(node5.getHashIdentifier(), OperationKind.RELOCATE_CHANGES, 4),
    	        new TestEntry(node4.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 3),
    			new TestEntry(node3.getHashIdentifier(), OperationKind.COMMIT, 2),
        		new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1),
                new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)

        }));
    }

    /**
     * Puts two components in one workspace, imports a folder into the first and moves it with
     * history into the second. The test checks that each component's entry list, and its index
     * counter, records the move separately.
     */
    public void testXComponentMove() throws Exception {
    	IScmService scm = getScmService();
    	IQueryService queryService = getQueryService();
    	IContributorHandle contributor = getAuthenticatedContributor();

    	// Setup
    	IComponent c = SCMHelper.createComponent(scm, contributor);
    	IComponent c2 = SCMHelper.createComponent(scm, contributor);
    	IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);

    	// Add component to workspace
    	SCMHelper.addComponent(scm, ws, c);
    	// Each component entry starts with no expected entries, and its indices count from 0
    	// independently of the other component.
    	validateEntries(ws, c, Arrays.asList(new TestEntry[] {}));
    	ComponentEntryHandle ceh = SCMHelper.findComponentEntry(queryService, ws, c);
    	HistoryGraphNode node1_1 = SCMHelper.getCurrentGraphNode(ceh, this);

    	SCMHelper.addComponent(scm, ws, c2);
    	validateEntries(ws, c2, Arrays.asList(new TestEntry[] {}));
    	ComponentEntryHandle ce2 = SCMHelper.findComponentEntry(queryService, ws, c2);
    	HistoryGraphNode node2_1 = SCMHelper.getCurrentGraphNode(ce2, this);

    	{
    		// The import path builds the change set from an ICommitParameter instead of
    		// commitSaves. The parameter carries one new folder, with a unique name, placed
    		// directly under c's root folder and stamped with the current time.
    		IScmImportService importService = (IScmImportService) getService(IScmImportService.class);
    		ICommitParameter instruction = ICommitParameter.FACTORY.create();
    		IFolder toSave = (IFolder) IFolder.ITEM_TYPE.createItem();
    		toSave.setName(uniqueName());
    		toSave.setParent(c.getRootFolder());
    		instruction.addItemToSave(toSave);
    		importService.importChangeSet(ws, c, uniqueName(), instruction, System.currentTimeMillis(), contributor, currentState, monitor);
    		HistoryGraphNode node1_2  = SCMHelper.getCurrentGraphNode(ceh, this);
    		// Right after the import, c still shows only ADD_COMPONENT at index 0.
    		validateEntries(ws, c, Arrays.asList(new TestEntry[] {
    				new TestEntry(node1_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
    		}));
    		// Moves the imported folder from c to c2. The folder array and the one-element array
    		// holding null have the same length.
    		scm.moveFoldersWithHistory(ws, c, c2, new IFolderHandle[] {toSave}, new IFolderHandle[1], uniqueName(), uniqueName(), currentState, syncTimes, monitor);
        	HistoryGraphNode node1_3 = SCMHelper.getCurrentGraphNode(ceh, this);
    		// The move reveals the import as IMPORT_CHANGE_SET at index 1 in c.
    		validateEntries(ws, c, Arrays.asList(new TestEntry[] {
    				new TestEntry(node1_2.getHashIdentifier(), OperationKind.IMPORT_CHANGE_SET, 1),
    				new TestEntry(node1_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
    		}));
        	// Right after the move, c2's list is unchanged from when c2 was added.
        	HistoryGraphNode node2_2 = SCMHelper.getCurrentGraphNode(ce2, this);
    		validateEntries(ws, c2, Arrays.asList(new TestEntry[] {
    				new TestEntry(node2_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
    		}));
    		// A follow-up change set in c makes the move visible there as MOVE_WITH_HISTORY at
    		// index 2.
    		SCMHelper.createChangeSet(scm, ws, c);
    		validateEntries(ws, c, Arrays.asList(new TestEntry[] {
    				new TestEntry(node1_3.getHashIdentifier(), OperationKind.MOVE_WITH_HISTORY, 2),
    				new TestEntry(node1_2.getHashIdentifier(), OperationKind.IMPORT_CHANGE_SET, 1),
    				new TestEntry(node1_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
    		}));
    		// The same move also appears in c2, at c2's own next index, 1, with the hash of c2's
    		// node captured after the move.
    		SCMHelper.createChangeSet(scm, ws, c2);
    		validateEntries(ws, c2, Arrays.asList(new TestEntry[] {
    				new TestEntry(node2_2.getHashIdentifier(), OperationKind.MOVE_WITH_HISTORY, 1),
    				new TestEntry(node2_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0)
    		}));
    	}
    }
}
