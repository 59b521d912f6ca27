/*
 * Drives workspaces through add-component, create, commit and close change set, and accept
 * operations, reading the current HistoryGraphNode after each step and checking recorded history
 * entries against expected lists. Each expected list runs newest first, with indices counting down
 * to the ADD_COMPONENT entry at 0. A list holds an entry only for nodes that a later operation has
 * already moved past, so the node read after the latest step is not expected yet. TestEntry
 * carries one expected hash, operation kind and index. The first test accepts a closed change set
 * into a second workspace whose own change set is still open; the second expects a GapException
 * when a later change set is accepted without the change set between it and an earlier accepted
 * one.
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
import com.ibm.team.scm.service.internal.db.metadata.historic.HistoricEntry.OperationKind;
import com.ibm.team.scm.service.tests.setup.SCMHelper;
import com.ibm.team.scm.service.tests.setup.ScmRemoteServiceTestCase;
import com.ibm.team.scm.tests.common.ISCMFichier;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;

/**
 * Uses the inherited service accessors, authenticated contributor, syncTimes, monitor and
 * createFile; each test calls validateEntries with a workspace, the component and the expected
 * TestEntry list after every step that changes the component's history.
 */
public class ScmServiceGraphNodeTests extends ScmRemoteServiceTestCase {

    
    /**
     * Represents an historic entry used for validation purpose
     */
    private static class TestEntry {
        /**
         * Position in the workspace's sequence: 0 for ADD_COMPONENT, then one higher for each
         * later operation in the same workspace.
         */
        private long index;
        /**
         * The operation that produced the node named by hash, e.g. CREATE_CHANGE_SET for the node
         * read right after createChangeSet.
         */
        private OperationKind kind;
		/**
		 * Value of HistoryGraphNode.getHashIdentifier() for a node read during the test.
		 */
		private String hash;
		
		/**
		 * Parameter order is hash, kind, index, which differs from the field order; every caller
		 * passes the hash first.
		 */
		public TestEntry(String hash, OperationKind kind, long index) {
			super();
			this.hash = hash;
			this.kind = kind;
			this.index = index;
		}

    	@Override
    	public String toString() {
    		// Builds multi-line text with one tab-indented line per field, printed through a
    		// PrintWriter into a StringWriter.
    		StringWriter stringWriter = new StringWriter();
			PrintWriter writer = new PrintWriter(stringWriter);
			writer.print("TestEntry: ");
			writer.println("\tgraph node hash: " + this.hash);
			writer.println("\toperation: " + this.kind);
			writer.println("\tindex: " + this.index);
			writer.println("\t]");
    	    // Closing the PrintWriter flushes it, so the StringWriter buffer holds every printed
    	    // line before it is read.
    	    writer.close();
    	    return stringWriter.getBuffer().toString();
    	}
    }
    
    /**
     * Builds two workspaces on one component, commits and closes cs1 in the first, gives the
     * second a closed empty change set and an open one with a commit, then accepts cs1 into the
     * second and checks both change set history and entries.
     */
    public void testAcceptIntoComponentSilo4() throws Exception {
        IScmService scm = getScmService();
        IQueryService queryService = getQueryService();
        IRepositoryItemService repoItemService = getRepoItemService();

        IContributorHandle contributor = getAuthenticatedContributor();

        IComponent c = SCMHelper.createComponent(scm, contributor);
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
        // The component must be in the workspace before findComponentEntry can locate its entry.
        SCMHelper.addComponent(scm, ws, c);

        ComponentEntryHandle ceh = SCMHelper.findComponentEntry(queryService, ws, c);
        // validateHistory and validateGraph take the fetched ComponentEntry item, not the handle.
        ComponentEntry ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);
       
        IChangeSetHandle initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
        // Component creation supplies an initial change set and graph node, so before any other
        // step both histories hold just these.
        HistoryGraphNode node1 = SCMHelper.getInitialGraphNode(c, repoItemService, this);

        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] { initialChangeSet }, this));
        assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node1 }, this));
        // Empty because node1 is still current and no later step has superseded it.
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { }));

        IChangeSetHandle cs1 = SCMHelper.createChangeSet(scm, ws, c);
        // node2 is the node current right after creating cs1; it is expected as CREATE_CHANGE_SET
        // at index 1 only after the next step.
        HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);

        // One operation so far, so one entry: node1 with ADD_COMPONENT at index 0.
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { 
        		new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
        
        // save a file in first cs
        ServiceConfigurationProvider config1 = ConfigurationProvider.FACTORY.create(ws, c);
        // The working copy of the configuration's root folder serves as the parent for the new
        // folder p1.
        IFolder rootFolder = (IFolder) scm.configurationRootFolder(config1, null, syncTimes, monitor).getWorkingCopy();

        IFolder p1Folder = SCMHelper.createFolderItem(rootFolder, "p1");
        ISCMFichier aTxt = createFile(p1Folder, "a.txt");
        // Folder and file are saved together in cs1; node3 is the node current afterwards.
        SCMHelper.commitSaves(scm, ws, cs1, Arrays.asList(new IVersionable[] { p1Folder, aTxt }));

        HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { 
        		new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), 
        		new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));

        // Closing cs1 makes node3 appear as COMMIT at index 2; cs1 stays closed when it is later
        // accepted into ws2.
        SCMHelper.closeChangeSets(scm, ws, cs1);

        validateEntries(ws, c, Arrays.asList(new TestEntry[] { 
        		new TestEntry(node3.getHashIdentifier(), OperationKind.COMMIT, 2), 
        		new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), 
        		new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));

        // new detail workspace
        // create a new change set in second workspace
        IWorkspace ws2 = SCMHelper.createEmptyWorkspace(scm, contributor);
        // ws2 gets the same component, but its entries start over from its own ADD_COMPONENT node
        // node2_1, independent of the three entries in ws.
        SCMHelper.addComponent(scm, ws2, c);
        ComponentEntryHandle ce2 = SCMHelper.findComponentEntry(queryService, ws2, c);
        HistoryGraphNode node2_1 = SCMHelper.getCurrentGraphNode(ce2, this);

        // Empty for ws2 even though ws already has three entries.
        validateEntries(ws2, c, Arrays.asList(new TestEntry[] { }));

        IChangeSetHandle cs2 = SCMHelper.createChangeSet(scm, ws2, c);
        HistoryGraphNode node2_2 = SCMHelper.getCurrentGraphNode(ce2, this);

        validateEntries(ws2, c, Arrays.asList(new TestEntry[] { 
        		new TestEntry(node2_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));

        // cs2 is closed with nothing committed; the close still counts, since node2_3 later shows
        // up as CLOSE_CHANGE_SET at index 2.
        SCMHelper.closeChangeSets(scm, ws2, cs2);
        HistoryGraphNode node2_3 = SCMHelper.getCurrentGraphNode(ce2, this);

        validateEntries(ws2, c, Arrays.asList(new TestEntry[] { 
        		new TestEntry(node2_2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), 
        		new TestEntry(node2_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));

        // cs3 is never closed, so it is still open when cs1 is accepted.
        IChangeSetHandle cs3 = SCMHelper.createChangeSet(scm, ws2, c);
        HistoryGraphNode node2_4 = SCMHelper.getCurrentGraphNode(ce2, this);

        validateEntries(ws2, c, Arrays.asList(new TestEntry[] { 
        		new TestEntry(node2_3.getHashIdentifier(), OperationKind.CLOSE_CHANGE_SET, 2), 
        		new TestEntry(node2_2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), 
        		new TestEntry(node2_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));

        ServiceConfigurationProvider config2 = ConfigurationProvider.FACTORY.create(ws2, c);
        IFolder rootFolder2 = (IFolder) scm.configurationRootFolder(config2, null, syncTimes, monitor).getWorkingCopy();

        IFolder p2Folder = SCMHelper.createFolderItem(rootFolder2, "p2");
        ISCMFichier bTxt = createFile(p2Folder, "b.txt");
        SCMHelper.commitSaves(scm, ws2, cs3, Arrays.asList(new IVersionable[] { p2Folder, bTxt }));

        // node2_5 is current after committing p2 and b.txt in cs3; it first appears in the list
        // checked after the accept.
        HistoryGraphNode node2_5 = SCMHelper.getCurrentGraphNode(ce2, this);
        
        // Four operations in ws2 give indices 0 to 3, the newest being node2_4 as
        // CREATE_CHANGE_SET.
        validateEntries(ws2, c, Arrays.asList(new TestEntry[] { 
        		new TestEntry(node2_4.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 3), 
        		new TestEntry(node2_3.getHashIdentifier(), OperationKind.CLOSE_CHANGE_SET, 2), 
        		new TestEntry(node2_2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), 
        		new TestEntry(node2_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));

        // Change set history is newest first: the open cs3, then the closed cs2, then the
        // component's initial change set.
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2, new IChangeSetHandle[] { cs3, cs2, initialChangeSet }, this));

        IBaselineHandle[] baselines = new IBaselineHandle[] {};
        IChangeSetHandle[] changeSets = new IChangeSetHandle[] { cs1 };
        
        // Brings cs1 from ws into ws2 with no baselines.
        scm.acceptCombined(ws2, 0, ws, null, baselines, changeSets, null, null, null);

        // The accepted cs1 is expected below the still-open cs3 and above cs2.
        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2, new IChangeSetHandle[] { cs3, cs1, cs2, initialChangeSet }, this));

        // The accept adds exactly one entry, node2_5 as COMMIT at index 4, the node current just
        // before the accept.
        validateEntries(ws2, c, Arrays.asList(new TestEntry[] { 
        		new TestEntry(node2_5.getHashIdentifier(), OperationKind.COMMIT, 4), 
        		new TestEntry(node2_4.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 3), 
        		new TestEntry(node2_3.getHashIdentifier(), OperationKind.CLOSE_CHANGE_SET, 2), 
        		new TestEntry(node2_2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), 
        		new TestEntry(node2_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
    }
    
    /**
     * Makes three change sets in one workspace that each commit p1Folder and aTxt, then accepts
     * only the first and third into a fresh workspace and expects the third to fail with a
     * GapException.
     */
    public void testAcceptIntoComponentSilo5() throws Exception {
        IScmService scm = getScmService();
        IQueryService queryService = getQueryService();
        IRepositoryItemService repoItemService = getRepoItemService();

        IContributorHandle contributor = getAuthenticatedContributor();

        IComponent c = SCMHelper.createComponent(scm, contributor);
        IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
        
        // add a component to first workspace
        SCMHelper.addComponent(scm, ws, c);
        ComponentEntryHandle ceh = SCMHelper.findComponentEntry(queryService, ws, c);
        ComponentEntry ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);

        // Nothing is expected right after the component is added.
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { }));
       
        IChangeSetHandle initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
        HistoryGraphNode node1 = SCMHelper.getInitialGraphNode(c, repoItemService, this);

        assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] { initialChangeSet }, this));
        assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] { node1 }, this));

        // create a change set
        IChangeSetHandle cs1 = SCMHelper.createChangeSet(scm, ws, c);
        // node2 is read after creating cs1 and later appears as CREATE_CHANGE_SET at index 1.
        HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);
        
        // only add component-> one entry; version node 1 in repo, not committed in change set
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { 
        		new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
        
        // save a file in first cs
        ServiceConfigurationProvider config1 = ConfigurationProvider.FACTORY.create(ws, c);
        IFolder rootFolder = (IFolder) scm.configurationRootFolder(config1, null, syncTimes, monitor).getWorkingCopy();

        IFolder p1Folder = SCMHelper.createFolderItem(rootFolder, "p1");
        ISCMFichier aTxt = createFile(p1Folder, "a.txt");
        SCMHelper.commitSaves(scm, ws, cs1, Arrays.asList(new IVersionable[] { p1Folder, aTxt }));

        HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { 
        		new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), 
        		new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));

        // close change sets
        SCMHelper.closeChangeSets(scm, ws, cs1);

        // node4 is the node after closing cs1; it is expected as CLOSE_CHANGE_SET at index 3 once
        // cs2 is created.
        HistoryGraphNode node4 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { 
        		new TestEntry(node3.getHashIdentifier(), OperationKind.COMMIT, 2), 
        		new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), 
        		new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));

        // create a new change set in first workspace
        IChangeSetHandle cs2 = SCMHelper.createChangeSet(scm, ws, c);
        // cs2 lives in the same workspace and will save the same folder and file again.
        HistoryGraphNode node5 = SCMHelper.getCurrentGraphNode(ceh, this);

        validateEntries(ws, c, Arrays.asList(new TestEntry[] { 
        		new TestEntry(node4.getHashIdentifier(), OperationKind.CLOSE_CHANGE_SET, 3), 
        		new TestEntry(node3.getHashIdentifier(), OperationKind.COMMIT, 2), 
        		new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), 
        		new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));

        // commit changes to already created file
        SCMHelper.commitSaves(scm, ws, cs2, Arrays.asList(new IVersionable[] { p1Folder, aTxt }));
        // node6 follows the second commit of p1Folder and aTxt, on top of the versions from cs1.
        HistoryGraphNode node6 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { 
        		new TestEntry(node5.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 4), 
        		new TestEntry(node4.getHashIdentifier(), OperationKind.CLOSE_CHANGE_SET, 3), 
        		new TestEntry(node3.getHashIdentifier(), OperationKind.COMMIT, 2), 
        		new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), 
        		new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));        

        SCMHelper.closeChangeSets(scm, ws, cs2);
        // After closing cs2 the list reaches six entries, indices 0 to 5, ending with node6 as
        // COMMIT.
        HistoryGraphNode node7 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { 
        		new TestEntry(node6.getHashIdentifier(), OperationKind.COMMIT, 5), 
        		new TestEntry(node5.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 4), 
        		new TestEntry(node4.getHashIdentifier(), OperationKind.CLOSE_CHANGE_SET, 3), 
        		new TestEntry(node3.getHashIdentifier(), OperationKind.COMMIT, 2), 
        		new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), 
        		new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
        
        // 3rd now
        IChangeSetHandle cs3 = SCMHelper.createChangeSet(scm, ws, c);
        // The pattern repeats for cs3: node8 is expected as CREATE_CHANGE_SET at index 7 after the
        // next step.
        HistoryGraphNode node8 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { 
        		new TestEntry(node7.getHashIdentifier(), OperationKind.CLOSE_CHANGE_SET, 6), 
        		new TestEntry(node6.getHashIdentifier(), OperationKind.COMMIT, 5), 
        		new TestEntry(node5.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 4),
        		new TestEntry(node4.getHashIdentifier(), OperationKind.CLOSE_CHANGE_SET, 3), 
        		new TestEntry(node3.getHashIdentifier(), OperationKind.COMMIT, 2), 
        		new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), 
        		new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));

        // The third commit of the same items means cs3 builds on the versions cs2 left.
        SCMHelper.commitSaves(scm, ws, cs3, Arrays.asList(new IVersionable[] { p1Folder, aTxt }));
        HistoryGraphNode node9 = SCMHelper.getCurrentGraphNode(ceh, this);
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { 
        		new TestEntry(node8.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 7), 
        		new TestEntry(node7.getHashIdentifier(), OperationKind.CLOSE_CHANGE_SET, 6), 
        		new TestEntry(node6.getHashIdentifier(), OperationKind.COMMIT, 5),
        		new TestEntry(node5.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 4),
        		new TestEntry(node4.getHashIdentifier(), OperationKind.CLOSE_CHANGE_SET, 3), 
        		new TestEntry(node3.getHashIdentifier(), OperationKind.COMMIT, 2), 
        		new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), 
        		new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));

        // With three create, commit and close cycles after the add, nine operations give indices 0
        // to 8.
        SCMHelper.closeChangeSets(scm, ws, cs3);
        validateEntries(ws, c, Arrays.asList(new TestEntry[] { 
        		new TestEntry(node9.getHashIdentifier(), OperationKind.COMMIT, 8), 
        		new TestEntry(node8.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 7), 
        		new TestEntry(node7.getHashIdentifier(), OperationKind.CLOSE_CHANGE_SET, 6), 
        		new TestEntry(node6.getHashIdentifier(), OperationKind.COMMIT, 5), 
        		new TestEntry(node5.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 4),
        		new TestEntry(node4.getHashIdentifier(), OperationKind.CLOSE_CHANGE_SET, 3), 
        		new TestEntry(node3.getHashIdentifier(), OperationKind.COMMIT, 2), 
        		new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), 
        		new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));


        // new detail workspace
        IWorkspace ws2 = SCMHelper.createEmptyWorkspace(scm, contributor);
        // ws2 holds the component but none of cs1, cs2 or cs3.
        SCMHelper.addComponent(scm, ws2, c);
        
        IBaselineHandle[] baselines = new IBaselineHandle[] {};
        IChangeSetHandle[] changeSets = new IChangeSetHandle[] { cs1 };
        
        // Accepting cs1 alone into ws2 succeeds.
        scm.acceptCombined(ws2, 0, ws, null, baselines, changeSets, null, null, null);
       
        // cs3 is accepted next while cs2, which came between cs1 and cs3 on the same items, is
        // left out.
        changeSets = new IChangeSetHandle[] { cs3 };
        
        try {
        	// The service is expected to throw GapException here; reaching fail means the skipped
        	// cs2 went undetected.
        	scm.acceptCombined(ws2, 0, ws, null, baselines, changeSets, null, null, null);
        	fail("Should not get there");
        } catch (GapException e) {
        	// Ok
        }

    }

}
