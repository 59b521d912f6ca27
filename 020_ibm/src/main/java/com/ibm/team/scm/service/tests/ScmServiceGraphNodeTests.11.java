/*
 * Tests the transaction context's iterator over change sets that affect chosen versionable items,
 * starting from a component entry's history graph node. Each test uses SCMHelper to build a
 * workspace with components, files and change sets, and records the ids it expects the iterator to
 * return. It then reads the component entry's history graph node and, inside runInScmTransaction,
 * walks the iterator and checks the ids it yields. Most tests expect the ids newest first and in
 * exact order. The cross-component test only checks which ids appear and how many extras there
 * are. Every iterator is closed in a finally block.
 */
package com.ibm.team.scm.service.tests;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponent;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolder;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IScmService;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import com.ibm.team.scm.common.internal.ChangeSet;
import com.ibm.team.scm.common.internal.ComponentEntry;
import com.ibm.team.scm.common.internal.ComponentEntryHandle;
import com.ibm.team.scm.common.internal.dto.ServiceConfigurationProvider;
import com.ibm.team.scm.service.IServerSideVersionedContentService;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.scm.service.internal.ScmTransactionContext;
import com.ibm.team.scm.service.internal.db.metadata.graph.HistoryGraphNode;
import com.ibm.team.scm.service.internal.utils.Merger;
import com.ibm.team.scm.service.tests.setup.SCMHelper;
import com.ibm.team.scm.service.tests.setup.ScmRemoteServiceTestCase;
import com.ibm.team.scm.tests.common.ISCMFichier;
import com.ibm.team.scm.tests.common.ISCMFichierHandle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Test SCM service history graph methods
 *
 */
public class ScmServiceGraphNodeTests extends ScmRemoteServiceTestCase {

	/**
	 * Test getting the change sets that affect two of three files in a component.
	 *
	 */
	public void testChangeSetsAffectingVersionableItems() throws Exception {
		IScmService scm = getScmService();
		IServerSideVersionedContentService contentService = getContentService();
		IComponent comp = SCMHelper.createComponent(scm, getAuthenticatedContributorHandle());
		IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, getAuthenticatedContributorHandle());
		SCMHelper.addComponent(scm, ws, comp);
		// Three files are created but only the first two are queried, so file 2's change sets act
		// as noise that the iterator must skip.
		ISCMFichierHandle[] items = new ISCMFichierHandle[3];
		IFolderHandle root = comp.getRootFolder();
		// Collects expected change set ids in creation order; the list is reversed before checking
		// because the iterator is expected to yield newest first.
		List<UUID> affecting = new ArrayList<UUID>();
		
		//Add items to the workspace
		for (int i = 0; i < 3; i++) {
			IChangeSet cs = SCMHelper.createChangeSet(scm, ws, comp);
			items[i] = SCMHelper.addFile(scm, ws, cs, root, String.valueOf(i), contentService);
			SCMHelper.closeChangeSets(scm, ws, cs);
			// Only the change sets that add files 0 and 1 are expected; the one adding file 2 is
			// left out because file 2 is not queried.
			if (i < 2) affecting.add(cs.getItemId());
		}
		ServiceConfigurationProvider provider = ServiceConfigurationProvider.FACTORY.create(ws, comp);
		// Fetches the current versionable states of the three files; the modify calls below take
		// these states as input.
		IVersionable[] versionables = scm.configurationFetch(provider, items, null, null, null);
		
		// Each of the seven rounds modifies all three files, so 2 + 7 * 2 = 16 change set ids are
		// expected in total.
		int maxChanges = 7;
		
		for (int i = 0; i < maxChanges; i++) {
			affecting.add(SCMHelper.modifyFile(scm, ws, comp, (ISCMFichier)versionables[0]).getItemId());
			affecting.add(SCMHelper.modifyFile(scm, ws, comp, (ISCMFichier)versionables[1]).getItemId());
			// File 2's modification is interleaved between queried changes and is not recorded, so
			// the iterator must pass over it without yielding it.
			SCMHelper.modifyFile(scm, ws, comp, (ISCMFichier)versionables[2]);
		}
		// After reversal the list starts with the last modification of file 1 and ends with the
		// change set that added file 0.
		Collections.reverse(affecting);
		ComponentEntryHandle entryHandle = SCMHelper.findComponentEntry(getQueryService(), ws, comp);
		ComponentEntry entry = (ComponentEntry)getItemService().fetchItem(entryHandle, null);
		// The history graph node of the component entry after all changes is the starting point
		// the iterator walks from.
		final String hash = entry.getHistoryGraphNode();
		final IVersionableHandle[] itemHandles = new IVersionableHandle[2];
		itemHandles[0] = items[0];
		itemHandles[1] = items[1];
		runInScmTransaction(false, new AbstractScmService.IScmTestRunnable() {
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				Merger.ScmIterator<Map.Entry<HistoryGraphNode, ChangeSet>> iterator = rtc.getChangeSetsAffectingVersionableItemsIterator(hash, itemHandles, false, true);
				try {
					Iterator<UUID> i = affecting.iterator();
					// Each yielded id must match the next expected id, and the assertTrue stops
					// the iterator from yielding more than expected.
					while (iterator.hasNext(4)) {
						assertTrue(i.hasNext());
						assertEquals(i.next(), iterator.next(4).getValue().getItemId());
					}
					// This fails if the iterator stops before yielding every expected id.
					assertFalse(i.hasNext());
				}
				finally {
					// Closing in finally releases the iterator even when an assertion inside the
					// loop throws.
					iterator.close();
				}
				return null;
			}
		});
	}

	/**
	 * Test getting the change sets that affect one of three files in a component.
	 *
	 */
	public void testChangeSetsAffectingVersionableItems2() throws Exception {
		IScmService scm = getScmService();
		IServerSideVersionedContentService contentService = getContentService();
		IComponent comp = SCMHelper.createComponent(scm, getAuthenticatedContributorHandle());
		IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, getAuthenticatedContributorHandle());
		SCMHelper.addComponent(scm, ws, comp);
		ISCMFichierHandle[] items = new ISCMFichierHandle[3];
		IFolderHandle root = comp.getRootFolder();
		List<UUID> affecting = new ArrayList<UUID>();
		
		//Add items to the workspace
		for (int i = 0; i < 3; i++) {
			IChangeSet cs = SCMHelper.createChangeSet(scm, ws, comp);
			items[i] = SCMHelper.addFile(scm, ws, cs, root, String.valueOf(i), contentService);
			SCMHelper.closeChangeSets(scm, ws, cs);
			// Only the change set that adds file 0 is expected here, because file 0 is the only
			// queried item.
			if (i == 0) affecting.add(cs.getItemId());
		}
		ServiceConfigurationProvider provider = ServiceConfigurationProvider.FACTORY.create(ws, comp);
		IVersionable[] versionables = scm.configurationFetch(provider, items, null, null, null);
		
		int maxChanges = 7;
		
		for (int i = 0; i < maxChanges; i++) {
			affecting.add(SCMHelper.modifyFile(scm, ws, comp, (ISCMFichier)versionables[0]).getItemId());
			// The returned id is discarded, so file 1's modifications are not expected. That
			// leaves 1 + 7 = 8 expected ids.
			SCMHelper.modifyFile(scm, ws, comp, (ISCMFichier)versionables[1]).getItemId();
			SCMHelper.modifyFile(scm, ws, comp, (ISCMFichier)versionables[2]);
		}
		Collections.reverse(affecting);
		ComponentEntryHandle entryHandle = SCMHelper.findComponentEntry(getQueryService(), ws, comp);
		ComponentEntry entry = (ComponentEntry)getItemService().fetchItem(entryHandle, null);
		final String hash = entry.getHistoryGraphNode();
		// Queries a single handle, so changes to files 1 and 2 must all be filtered out.
		final IVersionableHandle[] itemHandles = { items[0] };
		runInScmTransaction(false, new AbstractScmService.IScmTestRunnable() {
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				Merger.ScmIterator<Map.Entry<HistoryGraphNode, ChangeSet>> iterator = rtc.getChangeSetsAffectingVersionableItemsIterator(hash, itemHandles, false, true);
				try {
					Iterator<UUID> i = affecting.iterator();
					while (iterator.hasNext(4)) {
						assertTrue(i.hasNext());
						// Pairs yielded and expected ids one to one, newest first, as in the
						// two-file test.
						assertEquals(i.next(), iterator.next(4).getValue().getItemId());
					}
					assertFalse(i.hasNext());
				}
				finally {
					iterator.close();
				}
				return null;
			}
		});
	}

	/**
	 * Test getting the change sets that affect files which were only added and never modified.
	 *
	 */
	public void testChangeSetsAffectingVersionableItems3() throws Exception {
		IScmService scm = getScmService();
		IServerSideVersionedContentService contentService = getContentService();
		IComponent comp = SCMHelper.createComponent(scm, getAuthenticatedContributorHandle());
		IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, getAuthenticatedContributorHandle());
		SCMHelper.addComponent(scm, ws, comp);
		// The array has three slots but the loop below fills only two, so only files 0 and 1
		// exist.
		ISCMFichierHandle[] items = new ISCMFichierHandle[3];
		IFolderHandle root = comp.getRootFolder();
		List<UUID> affecting = new ArrayList<UUID>();
		
		//Add items to the workspace
		for (int i = 0; i < 2; i++) {
			IChangeSet cs = SCMHelper.createChangeSet(scm, ws, comp);
			items[i] = SCMHelper.addFile(scm, ws, cs, root, String.valueOf(i), contentService);
			SCMHelper.closeChangeSets(scm, ws, cs);
			// Both add change sets are expected. No modifications follow, so the history holds
			// only these two.
			affecting.add(cs.getItemId());
		}
		// Reversed to newest first: the file 1 addition, then the file 0 addition.
		Collections.reverse(affecting);
		ComponentEntryHandle entryHandle = SCMHelper.findComponentEntry(getQueryService(), ws, comp);
		ComponentEntry entry = (ComponentEntry)getItemService().fetchItem(entryHandle, null);
		final String hash = entry.getHistoryGraphNode();
		final IVersionableHandle[] itemHandles = new IVersionableHandle[2];
		itemHandles[0] = items[0];
		itemHandles[1] = items[1];
		runInScmTransaction(false, new AbstractScmService.IScmTestRunnable() {
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				// Both created files are queried, so the iterator must yield exactly the two add
				// change sets.
				Merger.ScmIterator<Map.Entry<HistoryGraphNode, ChangeSet>> iterator = rtc.getChangeSetsAffectingVersionableItemsIterator(hash, itemHandles, false, true);
				try {
					Iterator<UUID> i = affecting.iterator();
					while (iterator.hasNext(4)) {
						assertTrue(i.hasNext());
						assertEquals(i.next(), iterator.next(4).getValue().getItemId());
					}
					assertFalse(i.hasNext());
				}
				finally {
					iterator.close();
				}
				return null;
			}
		});
	}

	/**
	 * Test for change sets which affect version items, where the change sets intersect two components with moves between the components
	 *
	 */
	public void testChangeSetsAffectingVersionableItems4() throws Exception {
		IScmService scm = getScmService();
		IServerSideVersionedContentService contentService = getContentService();
		IComponent comp1 = SCMHelper.createComponent(scm, getAuthenticatedContributorHandle());
		IComponent comp2 = SCMHelper.createComponent(scm, getAuthenticatedContributorHandle());
		IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, getAuthenticatedContributorHandle());
		SCMHelper.addComponent(scm, ws, comp1);
		SCMHelper.addComponent(scm, ws, comp2);
		// This list is never reversed, because this test checks only membership and count, not
		// order.
		List<UUID> affecting = new ArrayList<UUID>();
		
		//Add objects to component 1
		IChangeSet cs = SCMHelper.createChangeSet(scm, ws, comp1);
		IFolder parent1 = SCMHelper.createFolder(scm, ws, cs, comp1.getRootFolder(), "parent1");
		ISCMFichierHandle file1 = SCMHelper.addFile(scm, ws, cs, parent1, "file1", contentService);
		SCMHelper.closeChangeSets(scm, ws, cs);
		// The change set that creates parent1 and file1 in component 1 is expected.
		affecting.add(cs.getItemId());

		//Add objects to component 2
		cs = SCMHelper.createChangeSet(scm, ws, comp2);
		IFolder parent2 = SCMHelper.createFolder(scm, ws, cs, comp2.getRootFolder(), "parent2");
		ISCMFichierHandle file2 = SCMHelper.addFile(scm, ws, cs, parent2, "file2", contentService);
		SCMHelper.closeChangeSets(scm, ws, cs);
		// The change set that creates parent2 and file2 in component 2 is expected, even though
		// the history is later read from component 1.
		affecting.add(cs.getItemId());
		
		//Make a change to component 1
		ServiceConfigurationProvider provider1 = ServiceConfigurationProvider.FACTORY.create(ws, comp1);
		IVersionable[] versionables = scm.configurationFetch(provider1, new IVersionableHandle[] { file1 }, null, null, null);
		// The first modification of file1, made while it is still in component 1.
		affecting.add(SCMHelper.modifyFile(scm, ws, comp1, (ISCMFichier)versionables[0]).getItemId());

		//Make a change to component 2
		ServiceConfigurationProvider provider2 = ServiceConfigurationProvider.FACTORY.create(ws, comp2);
		versionables = scm.configurationFetch(provider2, new IVersionableHandle[] { file2 }, null, null, null);
		// Modifies file2 while it is still in component 2; this change is expected to be reachable
		// through the history the move carries into component 1.
		affecting.add(SCMHelper.modifyFile(scm, ws, comp2, (ISCMFichier)versionables[0]).getItemId());
		
		//Move folder from component 2 to component 1
		scm.moveFoldersWithHistory(ws, comp2, comp1, new IFolderHandle[] {parent2}, new IFolderHandle[] {comp1.getRootFolder()}, "source", "target", null, null, null);

		//Make changes to file1 and file2, both now in component 1
		versionables = scm.configurationFetch(provider1, new IVersionableHandle[] { file1, file2 }, null, null, null);
		// file2 is fetched through component 1's provider because the preceding
		// moveFoldersWithHistory call moved parent2 into component 1.
		affecting.add(SCMHelper.modifyFile(scm, ws, comp1, (ISCMFichier)versionables[0]).getItemId());
		affecting.add(SCMHelper.modifyFile(scm, ws, comp1, (ISCMFichier)versionables[1]).getItemId());

		// The history graph node is taken from component 1 only, the component that holds both
		// files after the move.
		ComponentEntryHandle entryHandle = SCMHelper.findComponentEntry(getQueryService(), ws, comp1);
		ComponentEntry entry = (ComponentEntry)getItemService().fetchItem(entryHandle, null);
		final String hash = entry.getHistoryGraphNode();
		runInScmTransaction(false, new AbstractScmService.IScmTestRunnable() {
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				IVersionableHandle[] itemHandles = new IVersionableHandle[] { file1, file2 };
				// The third argument is true here and in the other cross-component test, and false
				// in the single-component tests.
				Merger.ScmIterator<Map.Entry<HistoryGraphNode, ChangeSet>> iterator = rtc.getChangeSetsAffectingVersionableItemsIterator(hash, itemHandles, true, true);
				try {
					List<UUID> extra = new ArrayList<UUID>();
					while (iterator.hasNext(4)) {
						Map.Entry<HistoryGraphNode, ChangeSet> entry = iterator.next(4);
						UUID csid = entry.getValue().getItemId();
						// List.remove(Object) drops the first matching expected id and returns
						// false for any id that was not recorded; such ids are counted as extras.
						if (!affecting.remove(csid)) {
							extra.add(csid);
						}
					}
					// Every one of the six recorded ids must have been yielded.
					assertTrue(affecting.isEmpty());
					// Exactly two yielded change sets must fall outside the recorded list. The
					// move is the only step whose change sets are not recorded.
					assertEquals(2, extra.size());
				}
				finally {
					iterator.close();
				}
				return null;
			}
		});
	}

	/**
	 * Test for change set which affects version items, where the files are moved back and forth between components
	 *
	 */
	public void testChangeSetAffectingMoveMoveBack() throws Exception {
		IScmService scm = getScmService();
		IServerSideVersionedContentService contentService = getContentService();
		IComponent comp1 = SCMHelper.createComponent(scm, getAuthenticatedContributorHandle());
		IComponent comp2 = SCMHelper.createComponent(scm, getAuthenticatedContributorHandle());
		IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, getAuthenticatedContributorHandle());
		SCMHelper.addComponent(scm, ws, comp1);
		SCMHelper.addComponent(scm, ws, comp2);
		// Holds change set handles rather than ids; the comparison below uses getItemId on both
		// sides.
		List<IChangeSetHandle> expected = new ArrayList<IChangeSetHandle>();

		IChangeSet cs1 = SCMHelper.createChangeSet(scm, ws, comp1);
		IFolder parent1 = SCMHelper.createFolder(scm, ws, cs1, comp1.getRootFolder(), "parent1");
		ISCMFichierHandle file1 = SCMHelper.addFile(scm, ws, cs1, parent1, "file1", contentService);
		SCMHelper.closeChangeSets(scm, ws, cs1);					
		expected.add(cs1);
	
		// Cloning before the move lets compareWorkspaces(ws2, ws) report the move's change sets as
		// incoming, so they can be added to the expected list.
		IWorkspaceHandle ws2 = SCMHelper.cloneWorkspace(scm, getAuthenticatedContributor(), ws);
		scm.moveFoldersWithHistory(ws, comp1, comp2, new IFolderHandle[] { parent1 }, new IFolderHandle[1], "from", "to", IScmService.DELTA_PER_INVOCATION, null, null);
		IChangeHistorySyncReport cr = scm.compareWorkspaces(ws2, ws, (String[])null, 0, new IComponentHandle[0], null, null);
		// The comp1 incoming change sets are added before the comp2 ones. This order matters
		// because the list is later reversed and checked exactly.
		expected.addAll(cr.incomingChangeSets(comp1));
		expected.addAll(cr.incomingChangeSets(comp2));
		// After the move, file1 is fetched and modified in component 2.
		expected.add(SCMHelper.modifyFile(scm, ws, comp2, SCMHelper.fetchFile(scm, ws, comp2, file1)));
		
		// Cloning again captures only the change sets of the second move in the next comparison.
		ws2 = SCMHelper.cloneWorkspace(scm, getAuthenticatedContributor(), ws);
		scm.moveFoldersWithHistory(ws, comp2, comp1, new IFolderHandle[] { parent1 }, new IFolderHandle[1], "from2", "to2", IScmService.DELTA_PER_INVOCATION, null, null);
		cr = scm.compareWorkspaces(ws2, ws, (String[])null, 0, new IComponentHandle[0], null, null);
		// This time comp2's incoming change sets come before comp1's, matching the reversed
		// direction of the move.
		expected.addAll(cr.incomingChangeSets(comp2));
		expected.addAll(cr.incomingChangeSets(comp1));
		// The final modification happens back in component 1, whose history graph node is queried
		// below.
		expected.add(SCMHelper.modifyFile(scm, ws, comp1, SCMHelper.fetchFile(scm, ws, comp1, file1)));
		
		// Newest first: the last modification of file1 leads, and cs1 comes last.
		Collections.reverse(expected);
		ComponentEntryHandle entryHandle = SCMHelper.findComponentEntry(getQueryService(), ws, comp1);
		final ComponentEntry entry = (ComponentEntry)getItemService().fetchItem(entryHandle, null);
		final String hash = entry.getHistoryGraphNode();
		runInScmTransaction(false, new AbstractScmService.IScmTestRunnable() {
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				IVersionableHandle[] itemHandles = new IVersionableHandle[] { file1 };
				// One handle is queried, and the iterator has to follow file1 through both moves
				// across the components.
				Merger.ScmIterator<Map.Entry<HistoryGraphNode, ChangeSet>> affectingIterator = rtc.getChangeSetsAffectingVersionableItemsIterator(hash, itemHandles, true, true); 
				Iterator<IChangeSetHandle> expectedIterator = expected.iterator();
				try {
					// hasNext and next receive different arguments here (2048 and 1), unlike the
					// matching pairs in the other tests.
					while (affectingIterator.hasNext(2048)) {
						IChangeSetHandle cs = affectingIterator.next(1).getValue();
						assertTrue(expectedIterator.hasNext());                    
						assertEquals(expectedIterator.next().getItemId(), cs.getItemId());
					}
					// Every expected handle must be consumed, so missing any change set along the
					// move path fails the test.
					assertFalse(expectedIterator.hasNext());
				}
				finally {
					affectingIterator.close();
				}
				return null;
			}
		});
	}

	/**
	 * Test getting change sets for many version items
	 *
	 */
	public void testChangeSetsAffectingManyVersionables() throws Exception {
		IScmService scm = getScmService();
		IServerSideVersionedContentService contentService = getContentService();
		IComponent comp1 = SCMHelper.createComponent(scm, getAuthenticatedContributorHandle());
		IWorkspace ws = SCMHelper.createEmptyWorkspace(scm, getAuthenticatedContributorHandle());
		SCMHelper.addComponent(scm, ws, comp1);
		// addFirst keeps both lists newest first, so no reversal is needed before checking.
		final LinkedList<UUID> affecting = new LinkedList<UUID>();
		final LinkedList<ISCMFichierHandle> files = new LinkedList<ISCMFichierHandle>();
		
		// With 100 change sets, each creating one folder and 11 files, the test builds 1100 files
		// in total.
		int maxChanges = 100;
		
		for (int i = 0; i < maxChanges; i++) {
			//Add objects to component 1
			IChangeSet cs = SCMHelper.createChangeSet(scm, ws, comp1);
			IFolder parent1 = SCMHelper.createFolder(scm, ws, cs, comp1.getRootFolder(), new StringBuilder("parent").append(i).toString());
			for (int j = 0; j < 11; j++) {
				ISCMFichierHandle filej = SCMHelper.addFile(scm, ws, cs, parent1, new StringBuilder("file").append(j).toString(), contentService);
				// Files are pushed to the front, so the newest change set's file10 ends up at the
				// head of the list.
				files.addFirst(filej);
			}
			SCMHelper.closeChangeSets(scm, ws, cs);
			// Each change set adds files that no later change touches, so each file is affected by
			// exactly one change set.
			affecting.addFirst(cs.getItemId());
	
		}
		
		ComponentEntryHandle entryHandle = SCMHelper.findComponentEntry(getQueryService(), ws, comp1);
		ComponentEntry entry = (ComponentEntry)getItemService().fetchItem(entryHandle, null);
		final String hash = entry.getHistoryGraphNode();
		runInScmTransaction(false, new AbstractScmService.IScmTestRunnable() {
			public Object run(ScmTransactionContext rtc) throws TeamRepositoryException {
				//Query the 500 most recently added files
				IVersionableHandle[] itemHandles = files.subList(0, 500).toArray(new IVersionableHandle[500]);
				// The first 500 handles cover 45 whole change sets (495 files) plus 5 files of a
				// 46th, so ids from the 46 newest change sets are expected in order.
				Merger.ScmIterator<Map.Entry<HistoryGraphNode, ChangeSet>> iterator = rtc.getChangeSetsAffectingVersionableItemsIterator(hash, itemHandles, false, true);
				try {
					List<UUID> extra = new ArrayList<UUID>();
					Iterator<UUID> i = affecting.iterator();
					UUID uuid = null;
					while (iterator.hasNext(10)) {
						Map.Entry<HistoryGraphNode, ChangeSet> entry = iterator.next(10);
						// The next expected id is taken without a hasNext check, so yielding more
						// ids than expected throws NoSuchElementException and fails the test.
						uuid = i.next();
						assertEquals(uuid, entry.getValue().getItemId());
					}
				}
				finally {
					iterator.close();
				}

				//Query all files
				itemHandles = files.toArray(new IVersionableHandle[files.size()]);
				// Queries all 1100 files. Every change set added at least one of them, so all 100
				// ids are expected, newest first.
				iterator = rtc.getChangeSetsAffectingVersionableItemsIterator(hash, itemHandles, false, true);
				try {
					List<UUID> extra = new ArrayList<UUID>();
					Iterator<UUID> i = affecting.iterator();
					UUID uuid = null;
					while (iterator.hasNext(10)) {
						Map.Entry<HistoryGraphNode, ChangeSet> entry = iterator.next(10);
						uuid = i.next();
						// Compares each yielded id against the newest-first list of ids built
						// during setup.
						assertEquals(uuid, entry.getValue().getItemId());
					}
				}
				finally {
					iterator.close();
				}

				// The runnable returns nothing the test uses; all the checks happen through
				// assertions inside it.
				return null;
			}
		});		
	}
}
