/*
 * Checks, against a running SCM service, that creating components and running workspace operations
 * record history graph nodes and historic entries for a component in a workspace or stream. Each
 * test builds its fixtures through SCMHelper and reads the component entry's current graph node
 * after each operation. It then compares the recorded history with a list of TestEntry values
 * ordered newest first. The expected lists follow one rule throughout: every superseded node
 * appears once, paired with the operation that produced it and a zero-based index counted from the
 * oldest, while the node currently on the entry has no entry yet. Later assertions depend on the
 * exact order of earlier operations, so inserting or removing a step shifts every hash and index
 * after it.
 */
package com.ibm.team.scm.service.tests;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.scm.common.DeliveryIntroducesConflictsException;
import com.ibm.team.scm.common.IBaselineHandle;
import com.ibm.team.scm.common.IChange;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IComponentOpDescriptor;
import com.ibm.team.scm.common.dto.IUpdateReport;
import com.ibm.team.scm.common.internal.Baseline;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.common.internal.Configuration;
import com.ibm.team.scm.common.internal.IScmImportService;
import com.ibm.team.scm.common.internal.StateSelection;
import com.ibm.team.scm.common.internal.dto.ComponentLocks;
import com.ibm.team.scm.common.internal.dto.ContributorLocks;
import com.ibm.team.scm.common.internal.dto.LockParameter;
import com.ibm.team.scm.common.internal.dto.ScmDtoFactory;
import com.ibm.team.scm.common.internal.dto.WorkspaceLocks;
import com.ibm.team.scm.service.internal.db.metadata.graph.HistoryGraphNode;
import com.ibm.team.scm.service.internal.db.metadata.historic.HistoricEntry;
import com.ibm.team.scm.service.tests.process.BasicProjectHierarchy;
import com.ibm.team.scm.service.tests.setup.SCMHelper;
import com.ibm.team.scm.service.tests.setup.ScmRemoteServiceTestCase;
import com.ibm.team.scm.tests.common.ISCMFichier;
import com.ibm.team.scm.tests.common.ISCMFichierHandle;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Silences string externalization and unchecked-conversion warnings across all the tests.
 */
@SuppressWarnings({ "nls","unchecked" })
public class ScmServiceGraphNodeTests extends ScmRemoteServiceTestCase {
  
  // Builds a JUnit 3 suite from every public method whose name starts with test, found by
  // reflection on this class.
  public static Test suite() {
    return new TestSuite(ScmServiceGraphNodeTests.class);
  }
  
  // The name selects the single test method to run and is passed on to the base test case.
  public ScmServiceGraphNodeTests(String name) {
    super(name);
  }

  /**
   * test that creating a component creates a history graph node for its initial baseline
   * @throws Exception
   */
  public void testCreateComponent() throws Exception {
    
    // The component is not in any workspace yet, so the only node to check is the one on its
    // initial baseline.
    IComponent c = SCMHelper.createComponent(getScmService(), getAuthenticatedContributor());
    
    
    // The full baseline item is fetched so that its history graph node hash can be read.
    Baseline b = (Baseline)getRepoItemService().fetchItem(c.getInitialBaseline(), null);
    
    String hgnHash = b.getHistoryGraphNode();
    assertNotNull("Hash Should exist", hgnHash);
    // The lookup takes a list of hashes; a one-element list should yield exactly one node.
    List<HistoryGraphNode> fetchedNodes = fetchGraphNodes(Collections.singletonList(hgnHash));
    
    assertNotNull("Hashes should be fetchable", fetchedNodes);
    assertEquals("Expect one graph node", 1, fetchedNodes.size());
    
    HistoryGraphNode hgn = fetchedNodes.get(0);
    assertNotNull("Expected not to be null", hgn);
    // No ancestor and rank 0 mark this node as the root of the component's history graph.
    assertNull("Expect null predecessor", hgn.getAncestorHash());
    assertEquals("Expect rank 0 ", 0L, hgn.getRank());
    
    
  }

  /**
   * test that acquiring and releasing locks records history
   * @throws Exception
   */
  public void testLocks() throws Exception {
    IScmService scm = getScmService();

    IContributorHandle contributor = getAuthenticatedContributor();
    
    // The stream is created in the hierarchy's process area, so a hierarchy with a unique name is
    // built first.
    BasicProjectHierarchy h = new BasicProjectHierarchy(this, uniqueName());
    IWorkspaceHandle stream = SCMHelper.createStream(scm, h.pArea);

    IComponent c = SCMHelper.createComponent(scm, contributor);
    
    SCMHelper.addComponent(scm, stream, c);

    IQueryService query = getQueryService();
    ComponentEntryHandle ceh = SCMHelper.findComponentEntry(query, stream, c);
    
    // node1 is left by adding the component and stays current until the lock update below.
    HistoryGraphNode node1 = SCMHelper.getCurrentGraphNode(ceh, this);

    // testing history
    List<TestEntry> noEntries = Collections.emptyList();
    // Right after the add there is no superseded node yet, so the history must be empty.
    validateEntries(stream, c,noEntries);
    
    // acquire a lock on a versionable in the stream
    LockParameter parm = ScmDtoFactory.eINSTANCE.createLockParameter();
    // The request nests workspace, component and contributor levels; the locked versionable is a
    // folder handle built from a freshly generated id rather than from an existing folder.
    WorkspaceLocks wLock = ScmDtoFactory.eINSTANCE.createWorkspaceLocks();
    wLock.setWorkspace(stream);
    ComponentLocks cLock = ScmDtoFactory.eINSTANCE.createComponentLocks();
    cLock.setComponent(c);
    ContributorLocks c2Lock = ScmDtoFactory.eINSTANCE.createContributorLocks();
    c2Lock.setContributor(contributor);
    c2Lock.getVersionables().add(IFolder.ITEM_TYPE.createItemHandle(UUID.generate(),null));
    cLock.getContributorLocks().add(c2Lock);
    wLock.getComponentLocks().add(cLock);
    parm.getToAcquire().add(wLock);
    
    // Acquiring the lock moves the entry to a new node, which pushes node1 into history as
    // ADD_COMPONENT at index 0.
    scm.updateLocks(parm, null);
    
    
    HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);
    List<TestEntry> node2entries = Arrays.asList(
        new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0L));
    validateEntries(stream, c,node2entries);

    // The same request object is reused: clearing the acquire list and adding the lock to the
    // destroy list turns it into a release of the lock just taken.
    parm.getToAcquire().clear();
    parm.getToDestroy().add(wLock);
    
    // Releasing supersedes node2, so the history gains UPDATE_LOCKS at index 1 ahead of the
    // ADD_COMPONENT entry.
    scm.updateLocks(parm, null);
    List<TestEntry> node3entries = Arrays.asList(
        new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.UPDATE_LOCKS, 1L),
        new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0L));
    
    validateEntries(stream, c,node3entries);

    
  }  
  
  // Drives a workspace through change set creation, commit, close, two imports, discard, select
  // and accept, checking the history at each step. It then harmonizes the workspace history with a
  // stream and checks that this step is recorded too.
  public void testHarmonizeHistory() throws Exception {
    IScmService scm = getScmService();
    
    IContributorHandle contributor = getAuthenticatedContributor();
    IWorkspaceHandle ws = SCMHelper.createEmptyWorkspace(scm, contributor);
    IComponent c = SCMHelper.createComponent(scm, contributor);

    SCMHelper.addComponent(scm, ws, c);
    IQueryService query = getQueryService();
    ComponentEntryHandle ceh = SCMHelper.findComponentEntry(query, ws, c);
    
    
    // Each nodeN is captured right after the preceding operation, so it is later expected in
    // history with that operation: node2 with CREATE_CHANGE_SET, node3 with COMMIT, node4 with
    // CLOSE_CHANGE_SET, and so on.
    HistoryGraphNode node1 = SCMHelper.getCurrentGraphNode(ceh,this);
    IChangeSetHandle cs0 = SCMHelper.createChangeSet(scm, ws, c);

    HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh,this);
    ISCMFichierHandle f1Handle = SCMHelper.addFile(scm, ws, cs0, c.getRootFolder(), uniqueName(), getContentService());
    ISCMFichier f1 = SCMHelper.fetchFile(scm, ws, c, f1Handle);

    HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh,this);
    SCMHelper.closeChangeSets(scm, ws, cs0);
    

    HistoryGraphNode node4 = SCMHelper.getCurrentGraphNode(ceh, this);
    // The expected list has nothing between node4 and node5, so creating the stream must leave
    // this workspace entry's history untouched.
    BasicProjectHierarchy h = new BasicProjectHierarchy(this, uniqueName());
    IWorkspaceHandle stream = SCMHelper.createStream(scm, h.pArea);
  
    // The import service drives saveNewState and selectState, each of which is expected in history
    // as IMPORT_CHANGE_SET.
    IScmImportService scmImport = (IScmImportService)getService(IScmImportService.class);
    IChangeSetHandle cs1 = SCMHelper.saveNewState(scmImport, ws, c, contributor, f1);

    HistoryGraphNode node5 = SCMHelper.getCurrentGraphNode(ceh, this);
    // after keeps the file state produced by the first import; it is selected again once both
    // imports have been discarded.
    ISCMFichier after = SCMHelper.fetchFile(scm, ws, c, f1Handle);
    IChangeSetHandle cs2 = SCMHelper.saveNewState(scmImport, ws, c, contributor, f1);

    HistoryGraphNode node6 = SCMHelper.getCurrentGraphNode(ceh,this);

    //Obtaining a baseline on the new stream 
    SCMHelper.addComponent(scm, stream, c,ws);
    
    // The expected list has no entry between node6 and node7, so adding the component to the
    // stream just before this must not touch this workspace's history; the discard itself is
    // recorded as DISCARD.
    SCMHelper.discard(scm, ws, cs1,cs2);
    
    HistoryGraphNode node7 = SCMHelper.getCurrentGraphNode(ceh, this);
    // Selecting the saved state yields a new change set, kept as unique for the delivery attempt
    // below.
    IChangeSetHandle unique = SCMHelper.selectState(scmImport, ws, c, contributor, after);
    HistoryGraphNode node8 = SCMHelper.getCurrentGraphNode(ceh, this);
    // Accepting cs1 and cs2 supersedes node8; the resulting node9 shows up in history only after
    // the harmonize step.
    SCMHelper.accept(scm, ws, cs1,cs2);
    
    // now we have state but it also has some irregular history
    HistoryGraphNode node9 = SCMHelper.getCurrentGraphNode(ceh, this);
    

    // baseline topology should be harmonized.
    // We can't decide state yet because the delivery would introduce conflicts
    List<TestEntry> node9Entries = Arrays.asList(
        new TestEntry(node8.getHashIdentifier(), HistoricEntry.OperationKind.IMPORT_CHANGE_SET, 7L),
        new TestEntry(node7.getHashIdentifier(), HistoricEntry.OperationKind.DISCARD, 6L),
        new TestEntry(node6.getHashIdentifier(), HistoricEntry.OperationKind.IMPORT_CHANGE_SET, 5L),
        new TestEntry(node5.getHashIdentifier(), HistoricEntry.OperationKind.IMPORT_CHANGE_SET, 4L),
        new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3L),
        new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2L),
        new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1L),
        new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0L)
    );
    // Indexes run from 0 for the add up to 7 for the select, one per superseded node.
    validateEntries(ws, c, node9Entries);
    
    
    // Before harmonizing, the conflict report must show no errors.
    IUpdateReport conflictReport = scm.conflictReport(ws, syncTimes, monitor);
    assertFalse(conflictReport.hasErrors());
    
    try {
      // Delivering unique to the stream must still fail with DeliveryIntroducesConflictsException;
      // reaching fail means the service accepted the delivery.
      scm.deliverCombined(ws, null, stream, new IBaselineHandle[0], new IChangeSetHandle[] {unique}, currentState, null, syncTimes,monitor);
      fail("Should not bereachable");
    } catch (DeliveryIntroducesConflictsException e) {
      // expected
    }

    // Harmonizing component c against the stream supersedes node9, which adds ACCEPT at index 8.
    scm.harmonizeWorkspaceHistory(ws, stream, null, c, currentState, monitor);
 
   
    // now we have state/harmonized history but very old topology
    HistoryGraphNode node10 = SCMHelper.getCurrentGraphNode(ceh, this);
    

    // baseline topology should be harmonized.
    // We can't decide state yet because the delivery would introduce conflicts
    validateEntries(ws, c, Arrays.asList(
        new TestEntry(node9.getHashIdentifier(), HistoricEntry.OperationKind.ACCEPT, 8L),
        new TestEntry(node8.getHashIdentifier(), HistoricEntry.OperationKind.IMPORT_CHANGE_SET, 7L),
        new TestEntry(node7.getHashIdentifier(), HistoricEntry.OperationKind.DISCARD, 6L),
        new TestEntry(node6.getHashIdentifier(), HistoricEntry.OperationKind.IMPORT_CHANGE_SET, 5L),
        new TestEntry(node5.getHashIdentifier(), HistoricEntry.OperationKind.IMPORT_CHANGE_SET, 4L),
        new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3L),
        new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2L),
        new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1L),
        new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0L)
    ));
    
    
    // After harmonizing, the same report must now contain errors, the reverse of the check made
    // before.
    conflictReport = scm.conflictReport(ws, syncTimes, monitor);
    assertTrue(conflictReport.hasErrors());

    // This change set exists only to supersede node10, so the harmonize step becomes visible as
    // HARMONIZE_WORKSPACE_HISTORY at index 9.
    SCMHelper.createChangeSet(scm, ws, c);
    
    validateEntries(ws, c, Arrays.asList(
        new TestEntry(node10.getHashIdentifier(), HistoricEntry.OperationKind.HARMONIZE_WORKSPACE_HISTORY, 9L),
        new TestEntry(node9.getHashIdentifier(), HistoricEntry.OperationKind.ACCEPT, 8L),
        new TestEntry(node8.getHashIdentifier(), HistoricEntry.OperationKind.IMPORT_CHANGE_SET, 7L),
        new TestEntry(node7.getHashIdentifier(), HistoricEntry.OperationKind.DISCARD, 6L),
        new TestEntry(node6.getHashIdentifier(), HistoricEntry.OperationKind.IMPORT_CHANGE_SET, 5L),
        new TestEntry(node5.getHashIdentifier(), HistoricEntry.OperationKind.IMPORT_CHANGE_SET, 4L),
        new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CLOSE_CHANGE_SET, 3L),
        new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.COMMIT, 2L),
        new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1L),
        new TestEntry(node1.getHashIdentifier(), HistoricEntry.OperationKind.ADD_COMPONENT, 0L)
        ));
    
    
    
    
  }
  
  
  /**
   * test that adding, replacing and dropping a component records history graph nodes
   * @throws Exception
   */
  public void testAddReplaceDropComponent() throws Exception {
    IScmService scm = getScmService();
    
    IContributorHandle contributor = getAuthenticatedContributor();
    IComponent c = SCMHelper.createComponent(scm, contributor);
    IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, contributor);

    SCMHelper.addComponent(scm, ws, c);
    IQueryService query = getQueryService();
    ComponentEntryHandle ceh = SCMHelper.findComponentEntry(query, ws, c);
    // The full component entry is fetched to read the hash of the node set when the component was
    // added.
    ComponentEntry ce = (ComponentEntry)getRepoItemService().fetchItem(ceh,null);
    
    String hash  = ce.getHistoryGraphNode();
    assertNotNull(hash);
    
    List<HistoryGraphNode> fetchedNodes = fetchGraphNodes(Collections.singletonList(hash) );
    
    assertNotNull("Hashes should be fetchable", fetchedNodes);
    assertEquals("Expect one graph node", 1, fetchedNodes.size());
    
    HistoryGraphNode hgn = fetchedNodes.get(0);
    assertNotNull("Expected not to be null", hgn);
    assertNull("Expect null predecessor", hgn.getAncestorHash());
    assertEquals("Expect rank 0", 0L, hgn.getRank());
    
    // A change set handle, with no state id, is rebuilt from the id stored on the root node.
    IChangeSetHandle cs = (IChangeSetHandle)IChangeSet.ITEM_TYPE.createItemHandle(hgn.getChangeSetId(), null);
    
    IChangeSet cs_full = (IChangeSet)getRepoItemService().fetchItem(cs,null);
    // Only the first change is read; the checks below require its after state to be the root
    // folder state selected by the configuration.
    IChange change = (IChange)cs_full.changes().iterator().next();
        
    IFolderHandle rootAfter= (IFolderHandle)change.afterState();
    
    // The stored configuration of the new entry must be flat, with no base and no overrides, and
    // must select exactly that root folder state.
    Configuration configuration = SCMHelper.getConfiguration(ws, c,this);
    Map<UUID, UUID> uuids = Collections.singletonMap(rootAfter.getItemId(), rootAfter.getStateId());
    assertNull("Null overrides",configuration.getOverridesConfiguration());
    assertNull("Null base", configuration.getBaseConfiguration());
    assertEquals("1 selection", 1, configuration.getSelections().size());
    

    StateSelection ss = (StateSelection)configuration.getSelections().iterator().next();
    assertTrue("Same item as root", ss.getItem().sameItemId(rootAfter));
    assertTrue("Same state as root", ss.getState().equals(rootAfter.getStateId()));
    
    // make sure the configuration and the live state map are the same
    
    Map<UUID, Map<UUID, UUID>> stateMap = SCMHelper.createStateMap(scm, ws);
    // The live state map is keyed by component id and then by item id, and it must hold the same
    // single root mapping as the configuration.
    assertEquals(uuids, stateMap.get(c.getItemId()));
    
    List<HistoricEntry> historicEntries = SCMHelper.fetchHistoricEntries(ws, c, this);
    // The current node is never listed in history, so a fresh add shows no entries.
    assertEquals("should be no entries", 0, historicEntries.size());
    
    IChangeSetHandle cs1 = SCMHelper.createChangeSet(scm, ws, c);
    
    // make sure that creating a change set on a conflict free workspace still adds history
    HistoryGraphNode node2 = SCMHelper.getCurrentGraphNode(ceh, this);
    
    // testing history
    List<TestEntry> node1Entries = Arrays.asList(
        new TestEntry(hash, HistoricEntry.OperationKind.ADD_COMPONENT, 0L)
    );
    // hash, the node set by the add, is now the only entry, at index 0.
    validateEntries(ws, c, node1Entries);
    
    
    
    
    
    // Replacing the component with its own initial baseline while cs1 is open is expected to add
    // two nodes: a CREATE_BASELINE one at index 2, and node3, later listed as REPLACE_COMPONENT.
    scm.updateComponents(ws, null, IComponentOpDescriptor.FACTORY.array(
        IComponentOpDescriptor.FACTORY.replaceComponent(c,c.getInitialBaseline(), false)
        ), true, null, syncTimes, monitor);

    
    // Element 1 is read, so at least two nodes must hold cs1: node2, where it is still active, and
    // the one where it was closed. The check below falls back to element 0 when element 1 still
    // holds the active set.
    List<HistoryGraphNode> sets = SCMHelper.fetchGraphNodesByChangeSet(Collections.singletonList(cs1),this);
    HistoryGraphNode node2closed = sets.get(1);
    if (node2closed.containsActiveChangeSet()) {
      // ordering is not determined
      node2closed = sets.get(0);
    }
    HistoryGraphNode node3 = SCMHelper.getCurrentGraphNode(ceh, this);
    
    // testing history
    List<TestEntry> node3Entries = Arrays.asList(
        new TestEntry(node2closed.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_BASELINE, 2L),
        new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1L),
        new TestEntry(hash, HistoricEntry.OperationKind.ADD_COMPONENT, 0L)
    );
    // node3 is current after the replace, so it is not yet listed.
    validateEntries(ws, c, node3Entries);
    
    
    
    // A further change set supersedes node3, so the replace becomes visible as REPLACE_COMPONENT
    // at index 3.
    SCMHelper.createChangeSet(scm, ws, c);
    
    HistoryGraphNode node4 = SCMHelper.getCurrentGraphNode(ceh, this);
    
    // testing history
    List<TestEntry> node4Entries = Arrays.asList(
        new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.REPLACE_COMPONENT, 3L),
        new TestEntry(node2closed.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_BASELINE, 2L),
        new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1L),
        new TestEntry(hash, HistoricEntry.OperationKind.ADD_COMPONENT, 0L)
    );
    validateEntries(ws, c, node4Entries);
    
    
    // Dropping the component records node4 as CREATE_CHANGE_SET at index 4, plus a
    // REMOVE_COMPONENT entry at index 5 whose hash is given as a fixed string rather than taken
    // from a captured node.
    SCMHelper.dropComponent(scm, ws, c);
    
    // testing history
    List<TestEntry> node5Entries = Arrays.asList(
        new TestEntry("_g7eGEJZ8EeKb2qEq7KiRlw                    ", 
            HistoricEntry.OperationKind.REMOVE_COMPONENT, 5L),        
        new TestEntry(node4.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 4L),
        new TestEntry(node3.getHashIdentifier(), HistoricEntry.OperationKind.REPLACE_COMPONENT, 3L),
        new TestEntry(node2closed.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_BASELINE, 2L),
        new TestEntry(node2.getHashIdentifier(), HistoricEntry.OperationKind.CREATE_CHANGE_SET, 1L),
        new TestEntry(hash, HistoricEntry.OperationKind.ADD_COMPONENT, 0L)
        );
    validateEntries(ws, c, node5Entries);
    
    // Adding the dropped component back must leave its recorded history unchanged, so the same
    // expected list is checked again.
    SCMHelper.addComponent(scm, ws, c);

    validateEntries(ws, c, node5Entries);

  }
  
  // Expected history record: a graph node hash, the operation that produced that node, and its
  // zero-based position counted from the oldest entry. Lists of these are passed to
  // validateEntries newest first.
  private static class TestEntry {
    private String hash;
    private HistoricEntry.OperationKind kind;
    private long index;
    
    public TestEntry(String hash, HistoricEntry.OperationKind kind, long index) {
      this.hash = hash;
      this.kind = kind;
      this.index = index;
    }
    
    @Override
    public String toString() {
      // Prints one field per tab-indented line through a PrintWriter over a StringWriter; closing
      // the writer before reading the buffer ensures nothing printed is left unflushed.
      StringWriter stringWriter = new StringWriter();
      PrintWriter writer = new PrintWriter(stringWriter);
      writer.print("TestEntry: ");      
      writer.println("\tgraph node hash: "+hash);
      writer.println("\toperation: "+kind);
      writer.println("\tindex: "+index);
      writer.println("\t]");
      writer.close();
      return stringWriter.getBuffer().toString();
    }
  }





}
