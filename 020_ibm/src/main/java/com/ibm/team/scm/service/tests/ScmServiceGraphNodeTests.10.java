/*
 * Exercises the server-side history graph of a component inside a workspace or stream. Each test
 * performs a series of SCM operations, captures the component entry's current graph node after
 * each one, and checks the recorded history against a list of expected TestEntry values. Expected
 * lists run newest first and pair each operation kind with the node hash captured just after it,
 * indexed from 0 upward. The operation just performed is absent from each expected list and only
 * shows up once a later operation has run, so every check lags one step behind. Nodes captured in
 * one step become the expected hashes of the next, so the capture-then-validate order within each
 * step matters.
 */
package com.ibm.team.scm.service.tests;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.common.internal.dto.ICommitParameter;
import com.ibm.team.scm.service.internal.db.metadata.graph.HistoryGraphNode;
import com.ibm.team.scm.service.internal.db.metadata.historic.HistoricEntry.OperationKind;
import com.ibm.team.scm.service.tests.process.BasicProjectHierarchy;
import com.ibm.team.scm.service.tests.setup.SCMHelper;
import com.ibm.team.scm.service.tests.setup.ScmRemoteServiceTestCase;
import com.ibm.team.scm.tests.common.ISCMFichier;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Date;

/*
 * Tests that check the graph node history of a component as change sets,
 * suspends, resumes, deliveries, accepts and baselines are performed.
 */
public class ScmServiceGraphNodeTests extends ScmRemoteServiceTestCase {

    /**
     * Expected history record: the graph node hash current after an operation, the kind of that
     * operation, and its position in the component's history.
     */
    private static class TestEntry {
		
		/**
		 * Position in the history; in every expected list here, adding the component is 0 and each
		 * later recorded operation is one higher.
		 */
		private long index;
		private OperationKind kind;
		/**
		 * Hash identifier of the graph node that was current right after the operation, as read
		 * from getHashIdentifier on a captured node.
		 */
		private String hash;
		
		/**
		 * Stores the values as given with no checks, so a null hash or kind is kept as is.
		 */
		public TestEntry(String hash, OperationKind kind, long index) {
			this.hash = hash;
			this.kind = kind;
			this.index = index;
		}
		
	    @Override
	    public String toString() {
	        // Builds a multi-line description with one labelled line per field; the PrintWriter is
	        // closed before the StringWriter's buffer is read, so all printed text ends up in the
	        // returned string.
	        StringWriter stringWriter = new StringWriter();
	        PrintWriter writer = new PrintWriter(stringWriter);
	        writer.print("TestEntry: ");
	        writer.println("\tgraph node hash: " + hash);
	        writer.println("\toperation: " + kind);
	        writer.println("\tindex: " + index);
	        writer.println("\t]");
	        writer.close();
	        return String.valueOf(stringWriter.getBuffer());
	    }
	}
	
	/**
	 * Checks that making a change set current and then not current each add a history entry
	 * without changing the graph node hash, while closing the change set moves to a new hash.
	 */
	public void testCurrentUncurrentChangeSEt() throws Exception {
		IScmService scm = getScmService();
		IContributorHandle contributor = getAuthenticatedContributor();
		// Setup shared by every test: a new component is added to a new empty workspace, then its
		// component entry handle is located so the current graph node can be read after each step.
		IComponent c = SCMHelper.createComponent(scm, contributor);
		IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
		SCMHelper.addComponent(scm, ws, c);
		ComponentEntryHandle ceh = SCMHelper.findComponentEntry(getQueryService(), ws, c);
		HistoryGraphNode node1 = SCMHelper.getCurrentGraphNode(ceh, this);
		// Right after the component is added, nothing is expected yet; the ADD_COMPONENT entry
		// appears only after the next operation.
		validateEntries(ws, c, Arrays.asList(new TestEntry[] {}));
		
		// Creating the first change set is what makes the ADD_COMPONENT entry visible, carrying
		// node1, the node captured before this step, as its hash.
		IChangeSet cs = SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		// Making the change set current must leave the node hash unchanged, as the assertion that
		// follows checks, yet the operation still becomes SET_CURRENT at index 2 at the next
		// check.
		scm.setCurrentChangeSet(ws, cs, currentState, syncTimes, monitor);
		HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);
		assertEquals("Same graph node", node2.getHashIdentifier(), node3.getHashIdentifier());
		validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		scm.unsetCurrentChangeSet(ws, c, currentState, syncTimes, monitor);
		HistoryGraphNode node4 = SCMHelper.getCurrentGraphNode(ceh, this);
		assertEquals("Same graph node", node3.getHashIdentifier(), node4.getHashIdentifier());
		validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node3.getHashIdentifier(), OperationKind.SET_CURRENT, 2), new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		// Closing is the step expected to move the component to a different graph node; the list
		// still ends with UNSET_CURRENT at index 3 because the close itself is not yet expected.
		SCMHelper.closeChangeSets(scm, ws, cs);
		HistoryGraphNode node5 = SCMHelper.getCurrentGraphNode(ceh, this);
		assertNotEquals("Different graph node", node4.getHashIdentifier(), node5.getHashIdentifier());
		validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node4.getHashIdentifier(), OperationKind.UNSET_CURRENT, 3), new TestEntry(node3.getHashIdentifier(), OperationKind.SET_CURRENT, 2), new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
	}
	
	/**
	 * Walks one change set through suspend and resume, expecting SUSPEND and RESUME entries at
	 * indexes 2 and 3 behind the ADD_COMPONENT and CREATE_CHANGE_SET entries.
	 */
	public void testSuspendResume() throws Exception {
		IScmService scm = getScmService();
		IContributorHandle contributor = getAuthenticatedContributor();
		IComponent c = SCMHelper.createComponent(scm, contributor);
		IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
		SCMHelper.addComponent(scm, ws, c);
		ComponentEntryHandle ceh = SCMHelper.findComponentEntry(getQueryService(), ws, c);
		HistoryGraphNode node1 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(new TestEntry[] {}));
		
		IChangeSetHandle cs = SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		SCMHelper.suspend(scm, ws, cs);
		HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		// The resume goes straight through the service with a single-element handle array holding
		// the suspended change set.
		scm.resume(ws, 0, new IChangeSetHandle[] { cs }, currentState, syncTimes, monitor);
		HistoryGraphNode node4 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node3.getHashIdentifier(), OperationKind.SUSPEND, 2), new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		// A further change set is created only so that the RESUME entry becomes visible; the entry
		// for this creation is not checked.
		SCMHelper.createChangeSet(scm, ws, c);
		validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node4.getHashIdentifier(), OperationKind.RESUME, 3), new TestEntry(node3.getHashIdentifier(), OperationKind.SUSPEND, 2), new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
	}
	
	/**
	 * Follows one component across three contexts, the workspace ws, a stream and a second
	 * workspace ws2, each with its own component entry and its own history numbered from 0.
	 */
	public void testAcceptDeliverCreateChangeSetForStream() throws Exception {
		IScmService scm = getScmService();
		IContributorHandle contributor = getAuthenticatedContributor();
		IComponent c = SCMHelper.createComponent(scm, contributor);
		IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
		SCMHelper.addComponent(scm, ws, c);
		ComponentEntryHandle ceh = SCMHelper.findComponentEntry(getQueryService(), ws, c);
		HistoryGraphNode node1 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(new TestEntry[] {}));
		
		IChangeSetHandle cs = SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		// The stream has its own component entry ce2, so its nodes are tracked in the node1_x
		// variables, apart from the workspace's nodeN ones.
		IWorkspace stream = SCMHelper.createStream(scm, new BasicProjectHierarchy(this, uniqueName()).pArea);
		SCMHelper.addComponent(scm, stream, c);
		ComponentEntryHandle ce2 = SCMHelper.findComponentEntry(getQueryService(), stream, c);
		HistoryGraphNode node1_1 = SCMHelper.getCurrentGraphNode(ce2, this);
		validateEntries(stream, c, Arrays.asList(new TestEntry[] {}));
		
		// Delivering cs from ws to the stream; on the workspace side this later shows up as
		// CLOSE_CHANGE_SET at index 2, once cs2 has been created.
		SCMHelper.deliverChangeSets(ws, stream, scm, cs);
		HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		HistoryGraphNode node1_2 = SCMHelper.getCurrentGraphNode(ce2, this);
		// After the first delivery, the stream history still shows only its ADD_COMPONENT entry,
		// since the delivery itself lags one step.
		validateEntries(stream, c, Arrays.asList(new TestEntry[] { new TestEntry(node1_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		IChangeSetHandle cs2 = SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node4 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node3.getHashIdentifier(), OperationKind.CLOSE_CHANGE_SET, 2), new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		// The second delivery makes the first DELIVER visible on the stream at index 1, while the
		// workspace list gains the CREATE_CHANGE_SET of cs2 at index 3.
		SCMHelper.deliverChangeSets(ws, stream, scm, cs2);
		HistoryGraphNode node1_3 = SCMHelper.getCurrentGraphNode(ce2, this);
		validateEntries(stream, c, Arrays.asList(new TestEntry[] { new TestEntry(node1_2.getHashIdentifier(), OperationKind.DELIVER, 1), new TestEntry(node1_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node4.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 3), new TestEntry(node3.getHashIdentifier(), OperationKind.CLOSE_CHANGE_SET, 2), new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		IWorkspace ws2 = SCMHelper.createEmptyWorkspace(scm, contributor);
		SCMHelper.addComponent(scm, ws2, c);
		ComponentEntryHandle ce3 = SCMHelper.findComponentEntry(getQueryService(), ws2, c);
		HistoryGraphNode node2_1 = SCMHelper.getCurrentGraphNode(ce3, this);
		validateEntries(ws2, c, Arrays.asList(new TestEntry[] {}));
		
		// Accepting both delivered change sets into ws2 yields ACCEPT entries at indexes 1 and 2,
		// the second shown only after a new change set is created in ws2.
		SCMHelper.accept(scm, ws2, cs);
		HistoryGraphNode node2_2 = SCMHelper.getCurrentGraphNode(ce3, this);
		validateEntries(ws2, c, Arrays.asList(new TestEntry[] { new TestEntry(node2_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		SCMHelper.accept(scm, ws2, cs2);
		HistoryGraphNode node2_3 = SCMHelper.getCurrentGraphNode(ce3, this);
		validateEntries(ws2, c, Arrays.asList(new TestEntry[] { new TestEntry(node2_2.getHashIdentifier(), OperationKind.ACCEPT, 1), new TestEntry(node2_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		SCMHelper.createChangeSet(scm, ws2, c);
		validateEntries(ws2, c, Arrays.asList(new TestEntry[] { new TestEntry(node2_3.getHashIdentifier(), OperationKind.ACCEPT, 2), new TestEntry(node2_2.getHashIdentifier(), OperationKind.ACCEPT, 1), new TestEntry(node2_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		// Builds a commit of one new file with random content under the component's root folder,
		// then creates change set cs3 directly in the stream from it, without going through a
		// workspace.
		ICommitParameter instruction = ICommitParameter.FACTORY.create();
        ISCMFichier toSave = (ISCMFichier) ISCMFichier.ITEM_TYPE.createItem();
        toSave.setContent(SCMHelper.createRandomContent(getContentService(), null));
        toSave.setExecutable(false);
        toSave.setFileTimestamp(new Date());
        toSave.setName(uniqueName());
        toSave.setParent(c.getRootFolder());
        instruction.addItemToSave(toSave);
        IChangeSetHandle cs3 = scm.createChangeSetForStream(stream, c, uniqueName(), instruction, currentState, monitor);
		HistoryGraphNode node1_4 = SCMHelper.getCurrentGraphNode(ce2, this);
		validateEntries(stream, c, Arrays.asList(new TestEntry[] { new TestEntry(node1_3.getHashIdentifier(), OperationKind.DELIVER, 2), new TestEntry(node1_2.getHashIdentifier(), OperationKind.DELIVER, 1), new TestEntry(node1_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		// cs3 is delivered with no source workspace; this makes the CREATE_CHANGE_SET_STREAM entry
		// visible at index 3 on the stream.
		SCMHelper.deliverChangeSets(null, stream, scm, cs3);
		validateEntries(stream, c, Arrays.asList(new TestEntry[] { new TestEntry(node1_4.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET_STREAM, 3), new TestEntry(node1_3.getHashIdentifier(), OperationKind.DELIVER, 2), new TestEntry(node1_2.getHashIdentifier(), OperationKind.DELIVER, 1), new TestEntry(node1_1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
	}
	
	/**
	 * Checks that a component baseline and a workspace snapshot add their own entry kinds,
	 * CREATE_BASELINE and CREATE_BASELINE_SET, between ordinary change set creations.
	 */
	public void testCreateBaselineandSnapshot() throws Exception {
		IScmService scm = getScmService();
		IContributorHandle contributor = getAuthenticatedContributor();
		IComponent c = SCMHelper.createComponent(scm, contributor);
		IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);
		SCMHelper.addComponent(scm, ws, c);
		ComponentEntryHandle ceh = SCMHelper.findComponentEntry(getQueryService(), ws, c);
		HistoryGraphNode node1 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(new TestEntry[] {}));
		
		SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		// The baseline is taken after a change set; its entry appears at index 2 only once the
		// next change set is created.
		SCMHelper.createBaseline(scm, ws, c);
		HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		SCMHelper.createChangeSet(scm, ws, c);
		HistoryGraphNode node4 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node3.getHashIdentifier(), OperationKind.CREATE_BASELINE, 2), new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		// The snapshot is requested with an empty component array, yet the expected history of
		// component c still gains a CREATE_BASELINE_SET entry, at index 4.
		scm.createBaselineSet2(ws, new IComponentHandle[0], uniqueName(), uniqueName(), 2, currentState, syncTimes, monitor);
		HistoryGraphNode node5 = SCMHelper.getCurrentGraphNode(ceh, this);
		validateEntries(ws, c, Arrays.asList(new TestEntry[] { new TestEntry(node4.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 3), new TestEntry(node3.getHashIdentifier(), OperationKind.CREATE_BASELINE, 2), new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1), new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
		
		// This last change set exists only so that the snapshot entry becomes visible in the final
		// check of all five entries.
		SCMHelper.createChangeSet(scm, ws, c);
		validateEntries(ws, c, Arrays.asList(new TestEntry[] {
				new TestEntry(node5.getHashIdentifier(), OperationKind.CREATE_BASELINE_SET, 4),
				new TestEntry(node4.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 3),
				new TestEntry(node3.getHashIdentifier(), OperationKind.CREATE_BASELINE, 2),
				new TestEntry(node2.getHashIdentifier(), OperationKind.CREATE_CHANGE_SET, 1),
				new TestEntry(node1.getHashIdentifier(), OperationKind.ADD_COMPONENT, 0) }));
	}
}
