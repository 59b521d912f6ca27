package com.ibm.team.scm.service.tests;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;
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

public class ScmServiceGraphNodeTests extends ScmRemoteServiceTestCase {

	
	/**
	 * Expected record of one operation: the graph node hash paired with the operation kind and its
	 * position. In every list passed to validateEntries, the entries run newest first, with index
	 * counting up from 0 at the oldest.
	 */
	private static class TestEntry {
		private long index;
		private HistoricEntry.OperationKind kind;
		private String hash;
		public TestEntry(String hash, HistoricEntry.OperationKind kind, long index) {
			this.hash = hash;
			this.kind = kind;
			this.index = index;
		}
		
		/**
		 * String.valueOf prints "null" instead of throwing when hash or kind is unset, so a partly
		 * built entry can still be shown in an assertion message.
		 */
		@Override
		public String toString() {
			StringWriter stringWriter = new StringWriter();
			PrintWriter writer = new PrintWriter(stringWriter);
			writer.print("TestEntry: ");
			writer.println("\tgraph node hash: " + String.valueOf(hash));
			writer.println("\toperation: " + String.valueOf(kind));
			writer.println("\tindex: " + index);
			writer.println("\t]");
			writer.close();
			// Closing the PrintWriter flushes it into the StringWriter before the buffer is read.
			return String.valueOf(stringWriter.getBuffer());
		}
		
	}
	
	/**
	 * Creates a component, adds it into a workspace, creates a change set, creates a file in the
	 * change set, commits and closes it. Then creates a second workspace, adds the component
	 * and then accept the first workspace into the second. Validates the graph node state througout.
	 */
	public void testAcceptIntoComponentSilo() throws Exception {
		
		// The three tests follow one pattern. After each operation, the listed entries stop one
		// step behind it. The newest operation only shows up after the next one, paired with the
		// graph node that was current once it had run.
		IScmService scm = getScmService();
		IQueryService queryService = getQueryService();
		IRepositoryItemService repoItemService = getRepoItemService();
		IContributorHandle contributor = getAuthenticatedContributor();
		
		// create a component and a workspace
		IComponent c = SCMHelper.createComponent(scm, contributor);
		IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
		
		// adding a component creates an entry with the component silo
		// first validations, looks for change sets history and such
		SCMHelper.addComponent(scm, ws, c);
		// The component entry is looked up per workspace. Each workspace keeps its own entry, and
		// with it its own graph and history, for the same component.
		ComponentEntryHandle ceh = SCMHelper.findComponentEntry(queryService, ws, c);
		// validateHistory and validateGraph take the full ComponentEntry. getCurrentGraphNode
		// works from the handle alone.
		ComponentEntry ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);
		IChangeSetHandle initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
		HistoryGraphNode node1 = SCMHelper.getInitialGraphNode(c, repoItemService, this);
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] {initialChangeSet}, this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] {node1}, this));
		// Nothing is expected right after adding the component. ADD_COMPONENT is only listed once
		// the next operation runs.
		validateEntries(ws, c, Arrays.asList());
		
		// create a change set with a folder and a file
		// and validates the history
		IChangeSetHandle cs1 = SCMHelper.createChangeSet(scm, ws, c);
		// Captured after creating the change set. It is the hash listed for CREATE_CHANGE_SET once
		// the commit has run.
		HistoryGraphNode hgn_2 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)));
		ServiceConfigurationProvider config1 = ConfigurationProvider.FACTORY.create(ws, c);
		IFolder rootFolder = (IFolder) scm.configurationRootFolder(config1, null, this.syncTimes, monitor).getWorkingCopy();
		IFolder p1Folder = SCMHelper.createFolderItem(rootFolder, "p1");
		ISCMFichier aTxt = createFile(p1Folder, "a.txt");
		// The casts make Arrays.asList produce a list typed as IVersionable instead of a narrower
		// common type of the folder and the file.
		SCMHelper.commitSaves(scm, ws, cs1, Arrays.asList( (IVersionable) p1Folder, (IVersionable) aTxt));
		HistoryGraphNode hgn_3 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(
			new TestEntry(hgn_2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1),
			new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)
				));
		
		// close the change set
		SCMHelper.closeChangeSets(scm, ws, cs1);
		// Closing adds no entry of its own yet. It only brings the COMMIT at index 2 into view.
		validateEntries(ws, c, Arrays.asList(
			new TestEntry(hgn_3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2),
			new TestEntry(hgn_2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1),
			new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)
				));
		
		// create a second workspace and another entry
		IWorkspace ws2 = SCMHelper.createEmptyWorkspace(scm, contributor);
		SCMHelper.addComponent(scm, ws2, c);
		ComponentEntryHandle ce2 = SCMHelper.findComponentEntry(queryService, ws2, c);
		HistoryGraphNode node2_1 = SCMHelper.getCurrentGraphNode(ce2, this);
		// A component added to a new workspace starts from the component's initial graph node, not
		// from the node the first workspace has reached.
		assertEquals("same hash", node1.getHashIdentifier(), node2_1.getHashIdentifier());
		
		// create a change set in this workspace
		validateEntries(ws2, c, Arrays.asList());
		IChangeSetHandle cs2 = SCMHelper.createChangeSet(scm, ws2, c);
		HistoryGraphNode node2_2 = SCMHelper.getCurrentGraphNode(ce2, this);
		validateEntries(ws2, c, Arrays.asList(new TestEntry(node2_1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)));
		// History is newest first. The open change set cs2 sits ahead of the component's initial
		// change set.
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2, new IChangeSetHandle[] {cs2, initialChangeSet}, this));
		
		// accept into the second workspace
		scm.acceptCombined(ws2, 0, ws, null, new IBaselineHandle[] {}, new IChangeSetHandle[] {cs1}, null, null, null);
		HistoryGraphNode node2_3 = SCMHelper.getCurrentGraphNode(ce2, this);
		// While cs2 is still open, the accepted cs1 is placed between it and the initial change
		// set.
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2, new IChangeSetHandle[] {cs2, cs1, initialChangeSet}, this));
		// The accept is not listed yet. The list still ends at CREATE_CHANGE_SET.
		validateEntries(ws2, c, Arrays.asList(
			new TestEntry(node2_2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1),
			new TestEntry(node2_1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)
				));
		
		// double check by adding a create change set
		SCMHelper.createChangeSet(scm, ws2, c);
		validateEntries(ws2, c, Arrays.asList(
				new TestEntry(node2_3.getHashIdentifier(), HistoricEntry.OperationKind.ACCEPT, 2),
				new TestEntry(node2_2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1),
				new TestEntry(node2_1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)
					));
		
	}
	
	/**
	 * Creates a component and a workspace with the component.
	 * Creates a change set in the component, makes changes inside the change set, closes the change set.
	 * Creates a second workspace, add the component, creates a change set in the component, closes the change set.
	 * Accept the first workspace's change set into the second.
	 * Validates the history.
	 */
	public void testAcceptIntoComponentSilo2() throws Exception {
		
		IScmService scm = getScmService();
		IQueryService queryService = getQueryService();
		IRepositoryItemService repoItemService = getRepoItemService();
		IContributorHandle contributor = getAuthenticatedContributor();
		
		// create a component and a workspace
		IComponent c = SCMHelper.createComponent(scm, contributor);
		IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
		
		// adding a component creates an entry with the component silo
		// first validations, looks for change sets history and such
		SCMHelper.addComponent(scm, ws, c);
		ComponentEntryHandle ceh = SCMHelper.findComponentEntry(queryService, ws, c);
		ComponentEntry ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);
		IChangeSetHandle initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
		HistoryGraphNode node1 = SCMHelper.getInitialGraphNode(c, repoItemService, this);
		// Right after the add, the entry's current node is the component's initial node.
		assertEquals("same graph node", node1.getHashIdentifier(), SCMHelper.getCurrentGraphNode(ceh, this).getHashIdentifier());
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] {initialChangeSet}, this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] {node1}, this));
		validateEntries(ws, c, Arrays.asList());
		
		// create a change set
		IChangeSetHandle cs1 = SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);
		
		// create a file
		ServiceConfigurationProvider config1 = ConfigurationProvider.FACTORY.create(ws, c);
		IFolder rootFolder = (IFolder) scm.configurationRootFolder(config1, null, this.syncTimes, monitor).getWorkingCopy();
		IFolder p1Folder = SCMHelper.createFolderItem(rootFolder, "p1");
		ISCMFichier aTxt = createFile(p1Folder, "a.txt");
		// Checked before the commit, so only ADD_COMPONENT is listed so far.
		validateEntries(ws, c, Arrays.asList(new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)));
		SCMHelper.commitSaves(scm, ws, cs1, Arrays.asList( (IVersionable) p1Folder, (IVersionable) aTxt));
		HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(
			new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1),
			new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)
				));
		
		// close the change set
		SCMHelper.closeChangeSets(scm, ws, cs1);
		validateEntries(ws, c, Arrays.asList(
				new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2),
			new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1),
			new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)
				));
		
		// now create a second workspace with the component
		IWorkspace ws2 = SCMHelper.createEmptyWorkspace(scm, contributor);
		SCMHelper.addComponent(scm, ws2, c);
		ComponentEntryHandle ce2 = SCMHelper.findComponentEntry(queryService, ws2, c);
		HistoryGraphNode node2_1 = SCMHelper.getCurrentGraphNode(ce2, this);
		validateEntries(ws2, c, Arrays.asList());
		
		// first make an unchanged change set
		IChangeSetHandle cs2 = SCMHelper.createChangeSet(scm, ws2, c);
		HistoryGraphNode node2_2 = SCMHelper.getCurrentGraphNode(ce2, this);
		validateEntries(ws2, c, Arrays.asList(new TestEntry(node2_1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)));
		// cs2 is closed with no changes in it. That is the only difference from the first test
		// before the accept.
		SCMHelper.closeChangeSets(scm, ws2, cs2);
		HistoryGraphNode node2_3 = SCMHelper.getCurrentGraphNode(ce2, this);
		validateEntries(ws2, c, Arrays.asList(
				new TestEntry(node2_2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1),
				new TestEntry(node2_1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)
				));
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2, new IChangeSetHandle[] {cs2, initialChangeSet}, this));
		
		// now accept
		scm.acceptCombined(ws2, 0, ws, null, new IBaselineHandle[] {}, new IChangeSetHandle[] {cs1}, null, null, null);
		// The latest visible entry here is CLOSE_CHANGE_SET, not CREATE_CHANGE_SET as in the first
		// test. The accept itself is not listed yet.
		validateEntries(ws2, c, Arrays.asList(
				new TestEntry(node2_3.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 2),
				new TestEntry(node2_2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1),
				new TestEntry(node2_1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)
					));
		// With cs2 already closed, the accepted cs1 goes to the top of the history, ahead of cs2.
		// In the first test it landed behind the open cs2.
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2, new IChangeSetHandle[] {cs1, cs2, initialChangeSet}, this));
	}

	/**
	 * Creates a component and a workspace with the component.
	 * Creates a change set in the component, makes changes inside the change set, closes the change set.
	 * Creates a second workspace, add the component, creates a change set in the component, closes the change set.
	 * Accept the first workspace's change set into the second.
	 * Validates the history, then accept again, and ensure the error is thrown.
	 */
	public void testAcceptIntoComponentSilo3() throws Exception {
		
		IScmService scm = getScmService();
		IQueryService queryService = getQueryService();
		IRepositoryItemService repoItemService = getRepoItemService();
		IContributorHandle contributor = getAuthenticatedContributor();
		
		// create a component and a workspace
		IComponent c = SCMHelper.createComponent(scm, contributor);
		IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
		
		// adding a component creates an entry with the component silo
		// first validations, looks for change sets history and such
		SCMHelper.addComponent(scm, ws, c);
		ComponentEntryHandle ceh = SCMHelper.findComponentEntry(queryService, ws, c);
		ComponentEntry ce = (ComponentEntry) repoItemService.fetchItem(ceh, null);
		// Checked before reading the initial change set and node, unlike the other tests. The
		// empty result does not depend on that order.
		validateEntries(ws, c, Arrays.asList());
		IChangeSetHandle initialChangeSet = SCMHelper.getInitialChangeSet(c, this);
		HistoryGraphNode node1 = SCMHelper.getInitialGraphNode(c, repoItemService, this);
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce, new IChangeSetHandle[] {initialChangeSet}, this));
		assertTrue("Node history should be as expected", SCMHelper.validateGraph(ce, new HistoryGraphNode[] {node1}, this));
		
		// create a change set
		IChangeSetHandle cs1 = SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);
		
		// create a file
		validateEntries(ws, c, Arrays.asList(new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)));
		ServiceConfigurationProvider config1 = ConfigurationProvider.FACTORY.create(ws, c);
		IFolder rootFolder = (IFolder) scm.configurationRootFolder(config1, null, this.syncTimes, monitor).getWorkingCopy();
		IFolder p1Folder = SCMHelper.createFolderItem(rootFolder, "p1");
		ISCMFichier aTxt = createFile(p1Folder, "a.txt");
		SCMHelper.commitSaves(scm, ws, cs1, Arrays.asList( (IVersionable) p1Folder, (IVersionable) aTxt));
		HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(
			new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1),
			new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)
				));
		
		// close the change set
		SCMHelper.closeChangeSets(scm, ws, cs1);
		validateEntries(ws, c, Arrays.asList(
				new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2),
			new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1),
			new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)
				));
		
		// now create a second workspace with the component
		IWorkspace ws2 = SCMHelper.createEmptyWorkspace(scm, contributor);
		SCMHelper.addComponent(scm, ws2, c);
		ComponentEntryHandle ce2 = SCMHelper.findComponentEntry(queryService, ws2, c);
		HistoryGraphNode node2_1 = SCMHelper.getCurrentGraphNode(ce2, this);
		validateEntries(ws2, c, Arrays.asList());
		
		// first make an unchanged change set
		IChangeSetHandle cs2 = SCMHelper.createChangeSet(scm, ws2, c);
		HistoryGraphNode node2_2 = SCMHelper.getCurrentGraphNode(ce2, this);
		validateEntries(ws2, c,  Arrays.asList(
				new TestEntry(node2_1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)
				));
		SCMHelper.closeChangeSets(scm, ws2, cs2);
		HistoryGraphNode node2_3 = SCMHelper.getCurrentGraphNode(ce2, this);
		validateEntries(ws2, c, Arrays.asList(
				new TestEntry(node2_2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1),
				new TestEntry(node2_1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)
				));
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2, new IChangeSetHandle[] {cs2, initialChangeSet}, this));
		// Same accept as in the second test. It sets up the state that the repeated accept below
		// is checked against.
		scm.acceptCombined(ws2, 0, ws, null, new IBaselineHandle[] {}, new IChangeSetHandle[] {cs1}, null, null, null);
		validateEntries(ws2, c, Arrays.asList(
				new TestEntry(node2_3.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 2),
				new TestEntry(node2_2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1),
				new TestEntry(node2_1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0)
					));
		assertTrue("CS History should be as expected", SCMHelper.validateHistory(ce2, new IChangeSetHandle[] {cs1, cs2, initialChangeSet}, this));
		
		// now accept again, validation should throw an error
		try {
			// cs1 is already in ws2's history, so accepting it a second time must fail with a
			// TeamRepositoryException. If the call returns normally, the test fails.
			scm.acceptCombined(ws2, 0, ws, null, new IBaselineHandle[] {}, new IChangeSetHandle[] {cs1}, null, null, null);
			fail("Should not get there");
		} catch (TeamRepositoryException t) {
			// expected
		}
	}
	

}
