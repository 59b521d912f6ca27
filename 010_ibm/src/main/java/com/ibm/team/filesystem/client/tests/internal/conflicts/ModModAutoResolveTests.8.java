/*
 * Tests that automatic conflict resolution clears every conflict when two workspaces add the same
 * items in separate change sets. Each test builds a remote workspace holding a tree of items and
 * changes them there, by setting properties or by adding files with content. It then creates a
 * second workspace and commits working copies of the same items into one new change set. The root
 * folder is loaded into the sandbox, and the first workspace's history is accepted, which produces
 * conflicts. The test resolves all of them in one operation and checks that no conflict remains
 * and that the loaded files match the workspace.
 */
package com.ibm.team.filesystem.client.tests.internal.conflicts;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.utils.ConfigurationFacade;
import com.ibm.team.filesystem.client.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAutoResolveConflictsOperation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.IWorkspaceUpdateOperation;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.WorkspaceUpdateDilemmaHandler;
import com.ibm.team.filesystem.client.tests.internal.core.AbstractAutoRegistryLoginTest;
import com.ibm.team.filesystem.client.tests.internal.utils.FileSystemComparator;
import com.ibm.team.filesystem.client.tests.internal.utils.ResourceTestUtils;
import com.ibm.team.filesystem.client.tests.internal.utils.TestPlatform;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileContent;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.content.util.VersionedContentManagerByteArrayInputStreamPovider;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IFolderHandle;
import com.ibm.team.scm.common.IVersionable;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeHistorySyncReport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Each test builds its own pair of workspaces, so the tests share no state apart from the
 * repository login supplied by the superclass.
 */
public class ModModAutoResolveTests extends AbstractAutoRegistryLoginTest {

	/**
	 * Covers thirteen items (folders, files and .lnk entries), each with a property set in the
	 * first workspace before the second workspace copies them.
	 */
	public void testAutoResolveAddAdd() throws Exception {
		// Returns without any assertion, so the test passes without doing anything on platforms
		// that lack symbolic links.
		if (!TestPlatform.getInstance().supportsSymbolicLinks()) {
			return;
		}
		
		// The prefix's first character is dropped later to get the Eclipse project name, so the
		// prefix must start with one character before that name.
		String dotPlus = getProjectPrefix();
		// The returned map is keyed by path and also holds the "workspaceConnection" and
		// "component" entries read just below.
		Map<String, IItemHandle> zoeItems = ResourceTestUtils.createRemoteWorkspace(repo, getProjectName(), new String[] {
				dotPlus,
				dotPlus + "x/",
				dotPlus + "x/y/",
				dotPlus + "x/y/src/",
				dotPlus + "x/y/src/a.txt",
				dotPlus + "x/y/src/b.txt",
				dotPlus + "x/y/src/c.txt",
				dotPlus + "x/y/src/d/",
				dotPlus + "x/y/src/e/",
				dotPlus + "x/y/src/f/",
				dotPlus + "x/y/g.lnk",
				dotPlus + "x/y/h.lnk",
				dotPlus + "x/y/i.lnk",
		});
		IWorkspaceConnection mikeWs = (IWorkspaceConnection)zoeItems.get("workspaceConnection");
		IComponentHandle component = (IComponentHandle)zoeItems.get("component");

		// The paths and maps are parallel arrays, both with thirteen entries: the i-th singleton
		// map of properties goes onto the i-th path.
		ResourceTestUtils.modifyRemoteProperties(mikeWs, component, null, zoeItems, new String [] {
				dotPlus,
				dotPlus + "x/",
				dotPlus + "x/y/",
				dotPlus + "x/y/src/",
				dotPlus + "x/y/src/a.txt",
				dotPlus + "x/y/src/b.txt",
				dotPlus + "x/y/src/c.txt",
				dotPlus + "x/y/src/d/",
				dotPlus + "x/y/src/e/",
				dotPlus + "x/y/src/f/",
				dotPlus + "x/y/g.lnk",
				dotPlus + "x/y/h.lnk",
				dotPlus + "x/y/i.lnk",
		}, new Map[] {
				Collections.singletonMap("propertyName1", "propertyValue 12"),
				Collections.singletonMap("propertyName2", "propertyValue 23"),
				Collections.singletonMap("propertyName3", "propertyValue 45"),
				Collections.singletonMap("propertyName4", "propertyValue 56"),
				Collections.singletonMap("propertyName5", "propertyValue 67"),
				Collections.singletonMap("propertyName6", "propertyValue 78"),
				Collections.singletonMap("propertyName7", "propertyValue 90"),
				Collections.singletonMap("propertyName8", "propertyValue 01"),
				Collections.singletonMap("propertyName9", "propertyValue 12"),
				Collections.singletonMap("propertyName0", "propertyValue 23"),
				Collections.singletonMap("propertyName1", "propertyValue 34"),
				Collections.singletonMap("propertyName2", "propertyValue 45"),
				Collections.singletonMap("propertyName3", "propertyValue 56"),
		});
		
		// The second workspace holds the same component but commits its own change set over the
		// same item handles, so both workspaces add the same items independently.
		IWorkspaceConnection michaelWs = SCMPlatform.getWorkspaceManager(repo).createWorkspace(repo.loggedInContributor(), "zoeWs", "", null);
		michaelWs.addComponent(component, false, null);
		IChangeSetHandle cs = michaelWs.createChangeSet(component, null);
		ArrayList<IVersionableHandle> items = new ArrayList<IVersionableHandle>();
		items.add((IVersionableHandle)zoeItems.get(dotPlus));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/src/"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/src/a.txt"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/src/b.txt"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/src/c.txt"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/src/d/"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/src/e/"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/src/f/"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/g.lnk"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/h.lnk"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/i.lnk"));
		// The items are fetched from the first workspace after its property change, so the saved
		// copies carry those properties too.
		List<IVersionable> complete = mikeWs.configuration(component).fetchCompleteItems(items, null);
		List<IWorkspaceConnection.IConfigurationOp> ops = new ArrayList<IWorkspaceConnection.IConfigurationOp>();
		for (IVersionable v : complete) {
			// Each item is saved as a working copy into the second workspace's configuration.
			ops.add(michaelWs.configurationOpFactory().save((IVersionable)v.getWorkingCopy()));
		}
		// All thirteen saves go into the single change set created above.
		michaelWs.commit(cs, ops, null);
				
		final ILoadOperation loadOp = IOperationFactory.instance.getLoadOperation(null);
		loadOp.setEclipseSpecificLoadOptions(1);
		// Only the root folder handle is requested; loading it loads the tree below it into the
		// sandbox.
		loadOp.requestLoad(ResourceTestUtils.getSandbox(), null, michaelWs, component, Collections.singleton((IFolderHandle)zoeItems.get(dotPlus)));
		loadOp.run(null);

		// The sync report describes how the second workspace differs from the first; it is what
		// the update operation is told to accept.
		IChangeHistorySyncReport report = michaelWs.compareTo(mikeWs, 0, Collections.EMPTY_LIST, null);
		
		WorkspaceUpdateDilemmaHandler acceptDHSameChange;
		// Answers the unchecked-in-changes dilemma with the fixed value 3, whatever changes are
		// passed in.
		acceptDHSameChange = new WorkspaceUpdateDilemmaHandler() {
			@Override
			public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> unchangedChanges) {
				return 3;
			}
		};
		IWorkspaceUpdateOperation workspaceupdate = IOperationFactory.instance.getWorkspaceUpdateOperation(acceptDHSameChange);
		// run must follow accept. The conflict report read below depends on the incoming changes
		// having been applied.
		workspaceupdate.accept(michaelWs, mikeWs, report);
		workspaceupdate.run(null);

		
		IFileSystemView zoePQV = FileSystemCore.getFileSystemManager(repo).getFileSystemView(michaelWs);
		ILogicalConflictReport conflicts = zoePQV.conflictReport(null);
		// The expected count of 13 matches the thirteen items that were added in both workspaces.
		// Nothing is expected to merge automatically.
		assertEquals(13, conflicts.conflicts().size());
		assertEquals(0, conflicts.autoMergeChanges().size());
		// Both mark-as-merged dilemmas are answered with 0, for any set of changes.
		AutoResolveConflictsDilemmaHandler dilemmaHandler = new AutoResolveConflictsDilemmaHandler() {
			@Override
			public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler() {
				return new MarkAsMergedDilemmaHandler() {
					@Override
					public int uncheckedInChanges(Collection<ILocalChange> changes) {
						return 0;
					}
					@Override
					public int unmergedChanges(Collection<ILogicalChange> changes) {
						return 0;
					}
				};
			}
		};
		// EXISTING_SHARED is passed as the repository resolver for the operation.
		IAutoResolveConflictsOperation op = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler, IRepositoryResolver.EXISTING_SHARED);
		// Every conflict from the report is queued on one operation, and a single run resolves
		// them together. numberOfConflictsResolved is therefore read only after run.
		for (ILogicalConflict conflict : conflicts.conflicts()) {
			op.autoResolveConflict(michaelWs, conflicts, conflict);
		}
		op.run(null);
		assertEquals(13, op.numberOfConflictsResolved());
		
		// A fresh report is requested rather than reusing the earlier one, so the assertions below
		// see the state after resolution.
		conflicts = zoePQV.conflictReport(null);
		assertEquals(0, conflicts.conflicts().size());
		assertEquals(0, conflicts.autoMergeChanges().size());
		// Drops the prefix's first character to get the project name, as noted where the prefix is
		// read.
		IProject project =  ResourcesPlugin.getWorkspace().getRoot().getProject(dotPlus.substring(1));
		PathLocation pathLocation = new PathLocation(project.getLocation());
		// Looks up the share that covers the project's folder on disk; the comparator walks the
		// file system from that share.
		Shareable share = (Shareable)SharingManager.getInstance().findShareable(pathLocation, ResourceType.FOLDER);
		FileSystemComparator fsc = new FileSystemComparator(share);
		// Compares the loaded files with the workspace's component. The .project path is excluded
		// because it is not among the items committed to the component.
		fsc.assertEquals(michaelWs, component, ResourceTestUtils.getHandle(project), new HashSet<String>(Collections.singleton(dotPlus + ".project")));		
	}
	
	/**
	 * Variant without properties or links: three text files get their content in the first
	 * workspace, and the second workspace stores the same text on its own copies.
	 */
	public void testAutoResolveAddAdd2() throws Exception {
		
		String dotPlus = getProjectPrefix();
		Map<String, IItemHandle> zoeItems = ResourceTestUtils.createRemoteWorkspace(repo, getProjectName(), new String[] {
				dotPlus,
				dotPlus + "x/",
				dotPlus + "x/y/",
				dotPlus + "x/y/src/",
				dotPlus + "x/y/src/d/",
				dotPlus + "x/y/src/e/",
				dotPlus + "x/y/src/f/",
		});
		IWorkspaceConnection mikeWs = (IWorkspaceConnection)zoeItems.get("workspaceConnection");
		IComponentHandle component = (IComponentHandle)zoeItems.get("component");

		// Builds the three files in the first workspace with the given contents, matched by
		// position to the paths.
		ResourceTestUtils.buildRemoteFiles(mikeWs, component, null, zoeItems, new String[] {
				dotPlus + "x/y/src/a.txt",
				dotPlus + "x/y/src/b.txt",
				dotPlus + "x/y/src/c.txt",
		}, new String[] {
				// Content
				"a.txt content\n line 2\n",
				"b.txt content\n line 2\n",
				"c.txt content\n line 2\n",
		});

		IWorkspaceConnection michaelWs = SCMPlatform.getWorkspaceManager(repo).createWorkspace(repo.loggedInContributor(), "zoeWs", "", null);
		michaelWs.addComponent(component, false, null);
		IChangeSetHandle cs = michaelWs.createChangeSet(component, null);
		ArrayList<IVersionableHandle> items = new ArrayList<IVersionableHandle>();
		items.add((IVersionableHandle)zoeItems.get(dotPlus));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/src/"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/src/a.txt"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/src/b.txt"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/src/c.txt"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/src/d/"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/src/e/"));
		items.add((IVersionableHandle)zoeItems.get(dotPlus + "x/y/src/f/"));
		
		// Working copies are collected first so that content can be set on them before they are
		// saved.
		List<IVersionable> complete = mikeWs.configuration(component).fetchCompleteItems(items, null);
		List<IVersionable> workingCopies = new ArrayList<IVersionable>(complete.size());
		for (IVersionable v : complete) {
			workingCopies.add((IVersionable)v.getWorkingCopy());
		}
		complete = workingCopies;
		
		IFileContent a_txtContent = FileSystemCore.getContentManager(repo).storeContent("UTF-8", FileLineDelimiter.LINE_DELIMITER_PLATFORM, new VersionedContentManagerByteArrayInputStreamPovider("a.txt content\n line 2\n".getBytes()), null, null);
		// Indexes 4 to 6 are assumed to follow the order in which handles were added to the
		// request list; each assert checks the name before the content is set.
		assertTrue(((IFileItem)complete.get(4)).getName().equals("a.txt"));
		((IFileItem)complete.get(4)).setContentType("text/plain");
		((IFileItem)complete.get(4)).setContent(a_txtContent);

		IFileContent b_txtContent = FileSystemCore.getContentManager(repo).storeContent("UTF-8", FileLineDelimiter.LINE_DELIMITER_PLATFORM, new VersionedContentManagerByteArrayInputStreamPovider("b.txt content\n line 2\n".getBytes()), null, null);
		assertTrue(((IFileItem)complete.get(5)).getName().equals("b.txt"));
		((IFileItem)complete.get(5)).setContentType("text/plain");
		((IFileItem)complete.get(5)).setContent(b_txtContent);

		IFileContent c_txtContent = FileSystemCore.getContentManager(repo).storeContent("UTF-8", FileLineDelimiter.LINE_DELIMITER_PLATFORM, new VersionedContentManagerByteArrayInputStreamPovider("c.txt content\n line 2\n".getBytes()), null, null);
		assertTrue(((IFileItem)complete.get(6)).getName().equals("c.txt"));
		((IFileItem)complete.get(6)).setContentType("text/plain");
		((IFileItem)complete.get(6)).setContent(c_txtContent);

		// All ten items, including the three files whose content was just set, are saved into the
		// single change set.
		List<IWorkspaceConnection.IConfigurationOp> ops = new ArrayList<IWorkspaceConnection.IConfigurationOp>();
		for (IVersionable v : complete) {
			ops.add(michaelWs.configurationOpFactory().save(v));
		}
		michaelWs.commit(cs, ops, null);
				
		final ILoadOperation loadOp = IOperationFactory.instance.getLoadOperation(null);
		loadOp.setEclipseSpecificLoadOptions(1);
		// Only the root folder is requested, as in the first test.
		loadOp.requestLoad(ResourceTestUtils.getSandbox(), null, michaelWs, component, Collections.singleton((IFolderHandle)zoeItems.get(dotPlus)));
		loadOp.run(null);

		// Compares the two workspaces in the same way as the first test.
		IChangeHistorySyncReport report = michaelWs.compareTo(mikeWs, 0, Collections.EMPTY_LIST, null);
		
		WorkspaceUpdateDilemmaHandler acceptDHSameChange;
		// Returns the same fixed value, 3, as in the first test.
		acceptDHSameChange = new WorkspaceUpdateDilemmaHandler() {
			@Override
			public int uncheckedInChanges(Map<ConfigurationFacade, Collection<ILocalChange>> unchangedChanges) {
				return 3;
			}
		};
		IWorkspaceUpdateOperation workspaceupdate = IOperationFactory.instance.getWorkspaceUpdateOperation(acceptDHSameChange);
		// Accepts the first workspace's changes, which produces the add/add conflicts checked
		// below.
		workspaceupdate.accept(michaelWs, mikeWs, report);
		workspaceupdate.run(null);

		
		IFileSystemView zoePQV = FileSystemCore.getFileSystemManager(repo).getFileSystemView(michaelWs);
		ILogicalConflictReport conflicts = zoePQV.conflictReport(null);
		// The expected count of 10 matches the ten items saved in both workspaces: seven folders
		// and three files.
		assertEquals(10, conflicts.conflicts().size());
		assertEquals(0, conflicts.autoMergeChanges().size());
		// Both mark-as-merged dilemmas again return 0.
		AutoResolveConflictsDilemmaHandler dilemmaHandler = new AutoResolveConflictsDilemmaHandler() {
			@Override
			public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler() {
				return new MarkAsMergedDilemmaHandler() {
					@Override
					public int uncheckedInChanges(Collection<ILocalChange> changes) {
						return 0;
					}
					@Override
					public int unmergedChanges(Collection<ILogicalChange> changes) {
						return 0;
					}
				};
			}
		};
		IAutoResolveConflictsOperation op = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler, IRepositoryResolver.EXISTING_SHARED);
		// Queues every conflict, then resolves them all in one run.
		for (ILogicalConflict conflict : conflicts.conflicts()) {
			op.autoResolveConflict(michaelWs, conflicts, conflict);
		}
		op.run(null);
		// The resolved count must equal the ten conflicts found before resolution.
		assertEquals(10, op.numberOfConflictsResolved());
		
		// A fresh report must show no conflicts and no automatic-merge changes.
		conflicts = zoePQV.conflictReport(null);
		assertEquals(0, conflicts.conflicts().size());
		assertEquals(0, conflicts.autoMergeChanges().size());
		IProject project =  ResourcesPlugin.getWorkspace().getRoot().getProject(dotPlus.substring(1));
		PathLocation pathLocation = new PathLocation(project.getLocation());
		Shareable share = (Shareable)SharingManager.getInstance().findShareable(pathLocation, ResourceType.FOLDER);
		FileSystemComparator fsc = new FileSystemComparator(share);
		// The file contents on disk must match the workspace, with the .project path excluded as
		// before.
		fsc.assertEquals(michaelWs, component, ResourceTestUtils.getHandle(project), new HashSet<String>(Collections.singleton(dotPlus + ".project")));		
	}
}
