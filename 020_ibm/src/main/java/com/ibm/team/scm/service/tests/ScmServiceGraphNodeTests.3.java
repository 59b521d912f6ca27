/*
 * Checks how a component's history in a workspace changes as change sets are created and then
 * closed, by comparing SCM service state with expected values. Each test builds a fresh component
 * and empty workspace, adds the component, and reads back its component entry. It then creates
 * change sets one at a time and records the current history graph node after each step. The
 * change-set history, graph-node history and historic entries are asserted against expected
 * arrays, which are ordered newest first. The closing tests and iterator tests then close some
 * change sets and check the reshaped graph, or walk file history from a chosen node.
 */
package com.ibm.team.scm.service.tests;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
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

/**
 * Each test method makes its own component and workspace, so no state is shared between tests
 * beyond the services inherited from the base test case.
 */
public class ScmServiceGraphNodeTests extends ScmRemoteServiceTestCase {
	
	/**
	 * Expected history entry: graph node hash, operation and index.
	 */
	private static class TestEntry{
		/**
		 * Holds the three values as given, with no checks, so a null hash or kind is kept and
		 * printed as "null" by toString.
		 */
		public TestEntry(String hash, HistoricEntry.OperationKind kind, long index) {
			this.hash = hash;
			this.kind = kind;
			this.index = index;
		}
		/**
		 * Position of the entry in the history; in the expected lists it counts down to 0, and 0
		 * marks the ADD_COMPONENT entry.
		 */
		private long index;
		private HistoricEntry.OperationKind kind;
		private String hash;
		
		/**
		 * Builds a multi-line description for assertion messages: one header followed by one
		 * tab-indented line per field.
		 */
		public String toString(){
			StringWriter stringWriter=new StringWriter();
			PrintWriter writer=new PrintWriter(stringWriter);
			writer.print("TestEntry: ");
			writer.println("\tgraph node hash: "+hash);
			writer.println("\toperation: "+kind);
			writer.println("\tindex: "+index);
			writer.println("\t]");
			// Closing the PrintWriter flushes it, so everything printed is in the StringWriter's
			// buffer before that buffer is turned into the returned string.
			writer.close();
			return String.valueOf(stringWriter.getBuffer());
		}
	}

	/**
	 * Creates three change sets, then closes the two oldest (cs2 and cs1) in one call while the
	 * newest stays open.
	 */
	public void testCloseChangeSet3() throws Exception{
		// Configuration
		IScmService scm = getScmService();
		IQueryService queryService = getQueryService();
		IRepositoryItemService repoItemService = getRepoItemService();
		IContributorHandle contributor = getAuthenticatedContributor();
		IComponent c = SCMHelper.createComponent(scm, contributor);
		IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
		SCMHelper.addComponent(scm, ws, c);
		ComponentEntryHandle ceh = SCMHelper.findComponentEntry(queryService, ws, c);
		ComponentEntry ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);
		
		// At this point the only history is the one created with the component, so each history
		// array holds a single element.
		IChangeSetHandle initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
		HistoryGraphNode node1=SCMHelper.getInitialGraphNode(c, repoItemService, this);
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{initialChangeSet},this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node1,},this));
		// Right after the component is added there are no historic entries yet, so the expected
		// list is empty.
		validateEntries(ws, c, Arrays.asList(new TestEntry[]{}));
		IChangeSetHandle cs1=SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node2=SCMHelper.getCurrentGraphNode(ceh, this);
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{cs1,initialChangeSet},this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node2,node1},this));
		// The expected entries lag the graph by one: after cs1 the current node is node2, but the
		// only entry expected is node1 with ADD_COMPONENT at index 0.
		validateEntries(ws, c, Arrays.asList(new TestEntry[]{new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)}));
		IChangeSetHandle cs2=SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node3=SCMHelper.getCurrentGraphNode(ceh, this);
		// Each new change set adds one entry for the node that was current before it. Here node2
		// gets index 1, placed ahead of node1's entry.
		validateEntries(ws, c, Arrays.asList(new TestEntry[]{new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)}));
		IChangeSetHandle cs3=SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node4=SCMHelper.getCurrentGraphNode(ceh, this);
		// The entry is fetched again so that the history checks below read its state after all
		// three change sets exist.
		ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{cs3, cs2, cs1, initialChangeSet}, this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node4, node3, node2, node1}, this));
		validateEntries(ws, c, Arrays.asList(new TestEntry[]{new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 2), new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)}));
		// Closing cs2 and cs1 changes the graph, so the current node and its two predecessors are
		// read again rather than reusing node2 to node4.
		SCMHelper.closeChangeSets(scm, ws, cs2, cs1);
		ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);
		HistoryGraphNode node5=SCMHelper.getCurrentGraphNode(ceh, this);
		HistoryGraphNode node6 = SCMHelper.getPredecessorGraphNode(node5, this);
		HistoryGraphNode node7 = SCMHelper.getPredecessorGraphNode(node6, this);
		// Three new nodes now stand between the current node and node1, which is still the oldest
		// node in the graph.
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node5, node6, node7, node1}, this));
		// The open cs3 was already first, so the change-set order is unchanged by the close.
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{cs3, cs2, cs1, initialChangeSet}, this));
		// The close adds one more entry, for node4 (the node current before it) at index 3. None
		// of the entries expected here carries the hash of node5, node6 or node7.
		validateEntries(ws, c, Arrays.asList(new TestEntry[]{new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 3), new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 2), new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)}));
	}
	/**
	 * Same setup as the test above, but the two newer change sets (cs2 and cs3) are closed and the
	 * oldest, cs1, stays open.
	 */
	public void testCloseChangeSet4() throws Exception{
		// Configuration
		IScmService scm = getScmService();
		IQueryService queryService = getQueryService();
		IRepositoryItemService repoItemService = getRepoItemService();
		IContributorHandle contributor = getAuthenticatedContributor();
		IComponent c = SCMHelper.createComponent(scm, contributor);
		IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
		SCMHelper.addComponent(scm, ws, c);
		// Entries are checked right after the component is added, before the component entry is
		// looked up, and none are expected yet.
		validateEntries(ws, c, Arrays.asList(new TestEntry[]{}));
		ComponentEntryHandle ceh = SCMHelper.findComponentEntry(queryService, ws, c);
		ComponentEntry ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);
		
		IChangeSetHandle initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
		HistoryGraphNode node1=SCMHelper.getInitialGraphNode(c, repoItemService, this);
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{initialChangeSet},this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node1,},this));
		IChangeSetHandle cs1=SCMHelper.createChangeSet(scm, ws, c);
		// The expected entries are checked before node2 is read, and they only name node1.
		validateEntries(ws, c, Arrays.asList(new TestEntry[]{new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)}));
		HistoryGraphNode node2=SCMHelper.getCurrentGraphNode(ceh, this);
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{cs1,initialChangeSet},this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node2,node1},this));
		IChangeSetHandle cs2=SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node3=SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(new TestEntry[]{new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)}));
		IChangeSetHandle cs3=SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node4=SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(new TestEntry[]{new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 2), new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)}));
		ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{cs3, cs2, cs1, initialChangeSet}, this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node4, node3, node2, node1}, this));
		
		// Closes cs2 and cs3 in one call; cs1 is left open.
		SCMHelper.closeChangeSets(scm, ws, cs2, cs3);
		ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);
		HistoryGraphNode node5=SCMHelper.getCurrentGraphNode(ceh, this);
		HistoryGraphNode node6 = SCMHelper.getPredecessorGraphNode(node5, this);
		HistoryGraphNode node7 = SCMHelper.getPredecessorGraphNode(node6, this);
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node5, node6, node7, node1}, this));
		// The expected order puts the open cs1 first, followed by the closed cs3 and cs2 in their
		// earlier relative order, then the initial change set.
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{cs1, cs3, cs2, initialChangeSet}, this));
		validateEntries(ws, c, Arrays.asList(new TestEntry[]{new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 3), new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 2), new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)}));
		// After the close, a configuration must still be found for the hash of the first graph
		// node.
		assertNotNull("No configuration", SCMHelper.getConfiguration(node1.getHashIdentifier(), this));
	}
	
	/**
	 * Adds a file in the newest change set, closes the two newer change sets in separate calls,
	 * and then checks iteration from the new current node.
	 */
	public void testIterator() throws Exception{
		// Configuration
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
		HistoryGraphNode node1=SCMHelper.getInitialGraphNode(c, repoItemService, this);
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{initialChangeSet},this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node1},this));
		IChangeSetHandle cs1=SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node2=SCMHelper.getCurrentGraphNode(ceh, this);
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{cs1,initialChangeSet},this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node2,node1},this));
		IChangeSetHandle cs2=SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node3=SCMHelper.getCurrentGraphNode(ceh, this);
		IChangeSetHandle cs3=SCMHelper.createChangeSet(scm, ws, c);
		// This value is replaced below: adding the file changes the current node, and the graph
		// check uses the node read after the file is added.
		HistoryGraphNode node4=SCMHelper.getCurrentGraphNode(ceh, this);
		// The file is added to the root folder of cs3 under a unique name, so cs3 is the change
		// set that holds the file.
		ISCMFichierHandle fileHandle=SCMHelper.addFile(scm, ws, cs3, c.getRootFolder(), uniqueName(), getContentService());
		ISCMFichier f1=SCMHelper.fetchFile(scm, ws, c, fileHandle);
		node4=SCMHelper.getCurrentGraphNode(ceh, this);
		ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{cs3, cs2, cs1, initialChangeSet}, this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node4, node3, node2, node1}, this));
		// Closing cs2 and cs3 in two calls is expected to give the same graph shape and change-set
		// order as closing them together in the test above.
		SCMHelper.closeChangeSets(scm, ws, cs2);
		SCMHelper.closeChangeSets(scm, ws, cs3);
		HistoryGraphNode node5=SCMHelper.getCurrentGraphNode(ceh, this);
		HistoryGraphNode node6 = SCMHelper.getPredecessorGraphNode(node5, this);
		HistoryGraphNode node7 = SCMHelper.getPredecessorGraphNode(node6, this);
		// The entry was not fetched again after the closes; this check uses the copy fetched
		// before them.
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node5, node6, node7, node1}, this));
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{cs1, cs3, cs2, initialChangeSet}, this));
		// The walk starts at the current node for file f1. It expects only cs3, the change set
		// that added the file, and is passed node7's hash as the other node.
		SCMHelper.validateIterator(node5.getHashIdentifier(), f1, new IChangeSetHandle[]{cs3}, repoItemService, node7.getHashIdentifier(), this);
	}
	
	/**
	 * Adds a file in cs2 and closes it, then creates and closes cs3. The graph nodes after node2
	 * are never read before the closes.
	 */
	public void testIterator2() throws Exception{
		// Configuration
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
		HistoryGraphNode node1=SCMHelper.getInitialGraphNode(c, repoItemService, this);
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{initialChangeSet},this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node1},this));
		IChangeSetHandle cs1=SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node2=SCMHelper.getCurrentGraphNode(ceh, this);
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{cs1,initialChangeSet},this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node2,node1},this));
		IChangeSetHandle cs2=SCMHelper.createChangeSet(scm, ws, c);
		ISCMFichierHandle fileHandle=SCMHelper.addFile(scm, ws, cs2, c.getRootFolder(), uniqueName(), getContentService());
		ISCMFichier f1=SCMHelper.fetchFile(scm, ws, c, fileHandle);
		// Closes cs2 through the list form of the helper, with a one-element list.
		SCMHelper.closeChangeSets(scm, ws, Collections.singletonList(cs2));
		IChangeSetHandle cs3=SCMHelper.createChangeSet(scm, ws, c);
		// cs3 is created after cs2 is closed and then closed right away, so it holds no file
		// changes.
		SCMHelper.closeChangeSets(scm, ws, cs3);
		HistoryGraphNode node5=SCMHelper.getCurrentGraphNode(ceh, this);
		HistoryGraphNode node6 = SCMHelper.getPredecessorGraphNode(node5, this);
		HistoryGraphNode node7 = SCMHelper.getPredecessorGraphNode(node6, this);
		// Both closed change sets sit under the open cs1. cs3 comes before cs2, the reverse of the
		// order in which they were closed.
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{cs1, cs3, cs2, initialChangeSet}, this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node5, node6, node7, node1}, this));
		// The walk from the current node expects only cs2, which added f1, and this time is passed
		// node1's hash instead of a node made by the closes.
		SCMHelper.validateIterator(node5.getHashIdentifier(), f1, new IChangeSetHandle[]{cs2}, repoItemService, node1.getHashIdentifier(), this);
	}
	
	/**
	 * Closes cs2 before adding a file in cs3, then closes cs3, and walks history from an early
	 * node.
	 */
	public void testIterator3() throws Exception{
		// Configuration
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
		HistoryGraphNode node1=SCMHelper.getInitialGraphNode(c, repoItemService, this);
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{initialChangeSet},this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node1},this));
		IChangeSetHandle cs1=SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node2=SCMHelper.getCurrentGraphNode(ceh, this);
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{cs1,initialChangeSet},this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node2,node1},this));
		IChangeSetHandle cs2=SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node3=SCMHelper.getCurrentGraphNode(ceh, this);
		IChangeSetHandle cs3=SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node4=SCMHelper.getCurrentGraphNode(ceh, this);
		ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[]{cs3, cs2, cs1, initialChangeSet}, this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[]{node4, node3, node2, node1}, this));
		// cs2 is closed while it holds no file changes. The file is then added to the still-open
		// cs3.
		SCMHelper.closeChangeSets(scm, ws, cs2);
		ISCMFichierHandle fileHandle=SCMHelper.addFile(scm, ws, cs3, c.getRootFolder(), uniqueName(), getContentService());
		ISCMFichier f1=SCMHelper.fetchFile(scm, ws, c, fileHandle);
		SCMHelper.closeChangeSets(scm, ws, Collections.singletonList(cs3));
		// The walk starts at node2, which was recorded before the file existed. It expects no
		// change sets and is passed null for the other node.
		SCMHelper.validateIterator(node2.getHashIdentifier(), f1, new IChangeSetHandle[]{}, repoItemService, null, this);
	}
}
