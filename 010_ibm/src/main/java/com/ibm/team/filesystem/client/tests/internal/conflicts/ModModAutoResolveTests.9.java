/*
 * Builds a remote workspace holding folders, text files, symbolic links and two folders with
 * properties, copies it into a second workspace, and loads that copy into the sandbox. It then
 * edits, renames, moves and retargets items there, changes properties, checks the result in, and
 * accepts the first workspace's changes on top so that conflicts arise. Every reported conflict is
 * queued for auto-resolve, with a dilemma handler that answers 0. The test checks the conflict
 * counts before and after, and checks that the disk matches the repository. assertConflicts logs
 * each conflict and auto-merge change before the count assertion fails.
 */
package com.ibm.team.filesystem.client.tests.internal.conflicts;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.RelativeLocation;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.internal.utils.PathUtils;
import com.ibm.team.filesystem.client.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAutoResolveConflictsOperation;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.filesystem.client.operations.ICheckinOperation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.IWorkspaceUpdateOperation;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.tests.internal.core.AbstractAutoRegistryLoginTest;
import com.ibm.team.filesystem.client.tests.internal.utils.FileSystemComparator;
import com.ibm.team.filesystem.client.tests.internal.utils.ResourceTestUtils;
import com.ibm.team.filesystem.client.tests.internal.utils.TestPlatform;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.SCMPlatform;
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

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

public class ModModAutoResolveTests extends AbstractAutoRegistryLoginTest {

	public void testAutoResolveAddAddWithDifferences() throws Exception {
		// The tree includes symbolic links, so on platforms without them the test returns early
		// without asserting anything.
		if (!TestPlatform.getInstance().supportsSymbolicLinks())
			return;
		String project= getProjectPrefix();
		// Paths ending in a slash become folders. Besides one handle per path, the returned map
		// carries the "workspaceConnection" and "component" entries read below.
		Map<String, IItemHandle> pathToFileItems= ResourceTestUtils.createRemoteWorkspace(repo, getProjectName(), new String[] {
				project, 
				project + "x/", //$NON-NLS-1$ 
				project + "x/y/", //$NON-NLS-1$
				project + "x/y/src/", //$NON-NLS-1$
				project + "x/y/src/d/", //$NON-NLS-1$
				project + "x/y/src/e/", //$NON-NLS-1$
				project + "x/y/src/f/", //$NON-NLS-1$
				project + "p/", //$NON-NLS-1$
				project + "p2/", //$NON-NLS-1$
		});
		IWorkspaceConnection mikeWs= (IWorkspaceConnection) pathToFileItems.get("workspaceConnection"); //$NON-NLS-1$
		IComponentHandle component= (IComponentHandle) pathToFileItems.get("component"); //$NON-NLS-1$

		// Each path is paired with the string at the same index. The three .lnk items are later
		// found as symbolic links, and their strings name the sibling .txt files.
		ResourceTestUtils.buildRemoteFiles(mikeWs, component, null, pathToFileItems, new String[] {
				project + "x/y/src/a.txt", //$NON-NLS-1$
				project + "x/y/src/b.txt", //$NON-NLS-1$
				project + "x/y/src/c.txt", //$NON-NLS-1$
				project + "x/y/src/a.lnk", //$NON-NLS-1$
				project + "x/y/src/b.lnk", //$NON-NLS-1$
				project + "x/y/src/c.lnk" //$NON-NLS-1$
		}, new String[] {
				"a.txt content\n line 2\n", //$NON-NLS-1$
				"b.txt content\n line 2\n", //$NON-NLS-1$
				"c.txt content\n line 2\n", //$NON-NLS-1$
				"a.txt", //$NON-NLS-1$
				"b.txt", //$NON-NLS-1$
				"c.txt", //$NON-NLS-1$
		});
		// Gives p/ the property p1 and p2/ the property p2. Zoe's local edits later clear the
		// first and change the second.
		ResourceTestUtils.modifyRemoteProperties(mikeWs, component, null, pathToFileItems, new String[] {
				project + "p/", //$NON-NLS-1$
				project + "p2/", //$NON-NLS-1$
		}, new Map[]{
				Collections.singletonMap("p1", "sameValue"), //$NON-NLS-1$ //$NON-NLS-2$
				Collections.singletonMap("p2", "differentValue"), //$NON-NLS-1$ //$NON-NLS-2$
		});

		// A second, empty workspace in the same repository gets the component and a change set to
		// hold the copied items.
		IWorkspaceConnection zoeWs= SCMPlatform.getWorkspaceManager(repo).createWorkspace(repo.loggedInContributor(), "zoeWs", "", null); //$NON-NLS-1$ //$NON-NLS-2$
		zoeWs.addComponent(component, false, null);
		IChangeSetHandle cs = zoeWs.createChangeSet(component, null);
		// Parents come before children, and src/f/ is left out, so that folder exists only in
		// mike's workspace.
		ArrayList<IVersionableHandle> toFetch = new ArrayList<IVersionableHandle>();
		toFetch.add((IVersionableHandle) pathToFileItems.get(project));
		toFetch.add((IVersionableHandle) pathToFileItems.get(project + "x/")); //$NON-NLS-1$ 
		toFetch.add((IVersionableHandle) pathToFileItems.get(project + "x/y/")); //$NON-NLS-1$
		toFetch.add((IVersionableHandle) pathToFileItems.get(project + "x/y/src/")); //$NON-NLS-1$
		toFetch.add((IVersionableHandle) pathToFileItems.get(project + "x/y/src/a.txt")); //$NON-NLS-1$
		toFetch.add((IVersionableHandle) pathToFileItems.get(project + "x/y/src/b.txt")); //$NON-NLS-1$
		toFetch.add((IVersionableHandle) pathToFileItems.get(project + "x/y/src/c.txt")); //$NON-NLS-1$
		toFetch.add((IVersionableHandle) pathToFileItems.get(project + "x/y/src/a.lnk")); //$NON-NLS-1$
		toFetch.add((IVersionableHandle) pathToFileItems.get(project + "x/y/src/b.lnk")); //$NON-NLS-1$
		toFetch.add((IVersionableHandle) pathToFileItems.get(project + "x/y/src/c.lnk")); //$NON-NLS-1$
		toFetch.add((IVersionableHandle) pathToFileItems.get(project + "x/y/src/d/")); //$NON-NLS-1$
		toFetch.add((IVersionableHandle) pathToFileItems.get(project + "x/y/src/e/")); //$NON-NLS-1$
		toFetch.add((IVersionableHandle) pathToFileItems.get(project + "p/")); //$NON-NLS-1$
		toFetch.add((IVersionableHandle) pathToFileItems.get(project + "p2/")); //$NON-NLS-1$
		// Full item states are read from mike's configuration, so their working copies can be
		// saved into zoe's change set.
		List<IVersionable> fetched = mikeWs.configuration(component).fetchCompleteItems(toFetch, null);

		List<IWorkspaceConnection.IConfigurationOp> ops = new ArrayList<IWorkspaceConnection.IConfigurationOp>();
		// Saving the working copies brings the same items into zoe through a change set of zoe's
		// own rather than through mike's history.
		for (IVersionable item : fetched) {
			ops.add(zoeWs.configurationOpFactory().save((IVersionable) item.getWorkingCopy()));
		}
		zoeWs.commit(cs, ops, null);
		ILoadOperation loadOp= IOperationFactory.instance.getLoadOperation(null);
		loadOp.setEclipseSpecificLoadOptions(1);
		// Only the project root folder is requested, and the load takes effect only when run is
		// called.
		loadOp.requestLoad(ResourceTestUtils.getSandbox(), null, zoeWs, component, Collections.singleton((IFolderHandle) pathToFileItems.get(project)));
		loadOp.run(null);

		// Drops the leading character of the prefix to get the Eclipse project name.
		IProject eclipseProject= ResourcesPlugin.getWorkspace().getRoot().getProject(project.substring(1));
		IFolder x= eclipseProject.getFolder("x"); //$NON-NLS-1$
		IFolder y= x.getFolder("y"); //$NON-NLS-1$
		IFolder src= y.getFolder("src"); //$NON-NLS-1$
		IFile a_txt= src.getFile("a.txt"); //$NON-NLS-1$
		IFile b_txt= src.getFile("b.txt"); //$NON-NLS-1$
		IFile c_txt= src.getFile("c.txt"); //$NON-NLS-1$
		IFolder d= src.getFolder("d"); //$NON-NLS-1$
		IFolder e= src.getFolder("e"); //$NON-NLS-1$
		IShareable p= (IShareable) eclipseProject.getFolder("p").getAdapter(IShareable.class); //$NON-NLS-1$ 
		IShareable p2= (IShareable) eclipseProject.getFolder("p2").getAdapter(IShareable.class); //$NON-NLS-1$
		// Local edits change a.txt's content, rename b.txt and d within src, and move c.txt and e
		// up one level into y.
		ResourceTestUtils.setContents(a_txt, "a.txt xcontent\n line 2\n"); //$NON-NLS-1$
		b_txt.move(new Path(project + "x/y/src/brename.txt"), true, null); //$NON-NLS-1$
		c_txt.move(new Path(project + "x/y/c.txt"), true, null); //$NON-NLS-1$
		d.move(new Path(project + "x/y/src/drename/"), true, null); //$NON-NLS-1$
		e.move(new Path(project + "x/y/e/"), true, null); //$NON-NLS-1$
		// Properties are only applied when the operation runs: p ends with none and p2's value
		// changes from differentValue to someOtherValue.
		IChangePropertiesOperation changePropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
		changePropertiesOp.setProperties(p, Collections.EMPTY_MAP);
		changePropertiesOp.setProperties(p2, Collections.singletonMap("p2", "someOtherValue")); //$NON-NLS-1$ //$NON-NLS-2$
		changePropertiesOp.run(null);
		
		// The links are looked up through the sharing manager by sandbox-relative path and
		// resource type, not through Eclipse resources.
		Shareable a_lnk= SharingManager.getInstance().findShareable(ResourceTestUtils.getSandbox(), new RelativeLocation(new Path(project + "x/y/src/a.lnk").segments()), ResourceType.SYMBOLIC_LINK); //$NON-NLS-1$
		Shareable b_lnk= SharingManager.getInstance().findShareable(ResourceTestUtils.getSandbox(), new RelativeLocation(new Path(project + "x/y/src/b.lnk").segments()), ResourceType.SYMBOLIC_LINK); //$NON-NLS-1$
		Shareable c_lnk= SharingManager.getInstance().findShareable(ResourceTestUtils.getSandbox(), new RelativeLocation(new Path(project + "x/y/src/c.lnk").segments()), ResourceType.SYMBOLIC_LINK); //$NON-NLS-1$
		Shed backupShed= new Shed(BackupDilemmaHandler.getDefault());
		// b_txt is a path-based Eclipse handle that still names the old b.txt location, so a.lnk
		// is pointed at the path b.txt had before its rename.
		a_lnk.getFileStorage().setTarget(backupShed, b_txt.getLocation().toOSString(), false, null);
		// The link moves mirror the .txt moves: b.lnk is renamed within src and c.lnk moves up
		// into y.
		b_lnk.getFileStorage().move(ResourceTestUtils.getSandbox(), new RelativeLocation(new Path(project + "x/y/src/brename.lnk").segments()), null); //$NON-NLS-1$
		c_lnk.getFileStorage().move(ResourceTestUtils.getSandbox(), new RelativeLocation(new Path(project + "x/y/c.lnk").segments()), null); //$NON-NLS-1$

		// Checks in the local changes found in the copy file area to zoe's workspace before mike's
		// changes are accepted.
		ICheckinOperation checkinOp= IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
		ResourceTestUtils.requestCheckin(checkinOp, ResourceTestUtils.getCopyFileArea(), zoeWs, component, null, null, ""); //$NON-NLS-1$
		checkinOp.run(null);

		// Zoe's workspace is updated with changes from mike's workspace, using the sync report
		// between the two. Landing these on top of zoe's checked-in edits is what leaves the
		// conflicts.
		IChangeHistorySyncReport syncReport= zoeWs.compareTo(mikeWs, 0, Collections.EMPTY_LIST, null);
		IWorkspaceUpdateOperation acceptOp= IOperationFactory.instance.getWorkspaceUpdateOperation(null);
		acceptOp.accept(zoeWs, mikeWs, syncReport);
		acceptOp.run(null);

		IFileSystemView zoeFSV= FileSystemCore.getFileSystemManager(repo).getFileSystemView(zoeWs);
		ILogicalConflictReport conflictReport= zoeFSV.conflictReport(null);
		// If the count is not 14, each conflict and auto-merge change is logged before the
		// assertion fails.
		assertConflicts(14, conflictReport);

		assertEquals(14, conflictReport.conflicts().size());
		// No change is expected to be auto-mergeable, so every difference must appear as a
		// conflict.
		assertEquals(0, conflictReport.autoMergeChanges().size());

		// Both mark-as-merged callbacks answer 0, whatever changes they are given.
		AutoResolveConflictsDilemmaHandler dilemmaHandler= new AutoResolveConflictsDilemmaHandler() {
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
		IAutoResolveConflictsOperation op= IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler, IRepositoryResolver.EXISTING_SHARED);
		// Queuing does the resolving only when run is called, and the report passed here is the
		// one read before any resolution.
		for (ILogicalConflict conflict : conflictReport.conflicts()) {
			op.autoResolveConflict(zoeWs, conflictReport, conflict);
		}
		op.run(null);
		// Of the 14 conflicts, 4 are resolved, so a fresh report should hold 14 - 4 = 10. The same
		// report object cannot be reused because it was read before the run.
		assertEquals(4, op.numberOfConflictsResolved());
		conflictReport= zoeFSV.conflictReport(null);
		assertEquals(10, conflictReport.conflicts().size());
		assertEquals(0, conflictReport.autoMergeChanges().size());

		// Compares the project's folder on disk with zoe's repository state for the component,
		// passing an empty set as the last argument.
		FileSystemComparator comparator= new FileSystemComparator((Shareable) SharingManager.getInstance().findShareable(new PathLocation(eclipseProject.getLocation()), ResourceType.FOLDER));
		comparator.assertEquals(zoeWs, component, ResourceTestUtils.getHandle(eclipseProject), new HashSet<>());
	}



    /**
     * i is the expected number of conflicts. Details are logged through StatusUtil only on a
     * mismatch: each conflict's type, kind and path hint, then each auto-merge change's kind and
     * path. After that the assertion fails with a message that points to the log.
     */
    private void assertConflicts(int i, ILogicalConflictReport conflictReport) {
    	if (i != conflictReport.conflicts().size()) {
    		for (ILogicalConflict conflict : conflictReport.conflicts()) {
        		StatusUtil.log(this, "ModModAutoResolveTest(" + i + ") conflict type: " + conflict.conflictType() + " change kind " + conflict.kind() + " " + PathUtils.getString(conflict.getPathHint())); //$NON-NLS-1$ //$NON-NLS-2$
    		}
    		for (ILogicalChange change : conflictReport.autoMergeChanges()) {
        		StatusUtil.log(this, "ModModAutoResolveTest(" + i + ") autoresolvable kind: " + change.kind() + " " + PathUtils.getString(change.getPathHint())); //$NON-NLS-1$ //$NON-NLS-2$
    		}
    	}
		assertEquals("Check log for debug info ", i, conflictReport.conflicts().size()); //$NON-NLS-1$
	}
}
