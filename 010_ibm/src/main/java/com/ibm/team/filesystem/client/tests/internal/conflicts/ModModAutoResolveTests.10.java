/*
 * Exercises automatic conflict resolution after two workspaces change the same component in
 * different ways. Items are fetched from the first workspace, given new content types, an
 * executable flag or a line delimiter, and committed into a second workspace. That second
 * workspace is loaded into the sandbox, changed locally by an edit and several moves, and checked
 * in. Accepting the first workspace's changes then produces a conflict report, and every conflict
 * in it is handed to one auto-resolve operation. The test checks how many conflicts are resolved
 * and how many remain, and that the sandbox still matches the repository workspace.
 */
package com.ibm.team.filesystem.client.tests.internal.conflicts;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAutoResolveConflictsOperation;
import com.ibm.team.filesystem.client.operations.ICheckinOperation;
import com.ibm.team.filesystem.client.operations.ILoadOperation;
import com.ibm.team.filesystem.client.operations.IWorkspaceUpdateOperation;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.tests.internal.core.AbstractAutoRegistryLoginTest;
import com.ibm.team.filesystem.client.tests.internal.utils.FileSystemComparator;
import com.ibm.team.filesystem.client.tests.internal.utils.ResourceTestUtils;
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

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;

/**
 * The repo used throughout comes from the inherited login test setup, so tests here assume that
 * setup has run before each method.
 */
public class ModModAutoResolveTests extends AbstractAutoRegistryLoginTest {
    public void testAutoResolveAddAddWithDifferences2() throws Exception {
        // build bootrstrap remote workspace
        String p = getProjectPrefix();
        // The returned map is keyed by each requested path and also holds the workspace connection
        // and the component under fixed string keys, which the lookups below rely on.
        Map<String, IItemHandle> result = ResourceTestUtils.createRemoteWorkspace(repo, getProjectName(), new String[] { 
            p,
            p + "x/",
            p + "x/y/",
            p + "x/y/src/",
            p + "x/y/src/d/",
            p + "x/y/src/e/",
            p + "x/y/src/f/",
        });
        IWorkspaceConnection mikeWs = (IWorkspaceConnection) result.get("workspaceConnection");
        IComponentHandle component = (IComponentHandle) result.get("component");
        // Passing the same result map in lets the new file handles be looked up by path just like
        // the folders; note lineDelimiter.txt starts without a trailing newline.
        ResourceTestUtils.buildRemoteFiles(mikeWs,component,null, result, new String[] { 
            p + "x/y/src/a.txt",
            p + "x/y/src/b.txt",
            p + "x/y/src/c.txt",
            p + "x/y/src/executable.bat",
            p + "x/y/src/contentType.txt",
            p + "x/y/src/lineDelimiter.txt" 
        }, new String[] {
            "a.txt content\n line 2\n",
            "b.txt content\n line 2\n",
            "c.txt content\n line 2\n",
            "executable.bat\n",
            "contentType.txt\n",
            "lineDelimiter.txt"
        });
        
        
        // create zoe's workspace
        IWorkspaceConnection zoeWs = SCMPlatform.getWorkspaceManager(repo).createWorkspace(repo
                .loggedInContributor(), "zoeWs", "", null);
        zoeWs.addComponent(component, false, null);
        // Every save below is committed into this single change set by the commit further down.
        IChangeSetHandle cs = zoeWs.createChangeSet(component, null);
        ArrayList<IVersionableHandle> toFetch = new ArrayList<IVersionableHandle>();
        
        // fetch items
        toFetch.add((IVersionableHandle) result.get(p));
        // The order of this list matters: later edits reach files by index into the fetched list,
        // a, b and c at 4 to 6 and the last three files at 9 to 11, so inserting or removing an
        // entry here shifts those indices.
        toFetch.add((IVersionableHandle) result.get(p+"x/"));
        toFetch.add((IVersionableHandle) result.get(p+"x/y/"));
        toFetch.add((IVersionableHandle) result.get(p+"x/y/src/"));
        toFetch.add((IVersionableHandle) result.get(p+"x/y/src/a.txt"));
        toFetch.add((IVersionableHandle) result.get(p+"x/y/src/b.txt"));
        toFetch.add((IVersionableHandle) result.get(p+"x/y/src/c.txt"));
        toFetch.add((IVersionableHandle) result.get(p+"x/y/src/d/"));
        toFetch.add((IVersionableHandle) result.get(p+"x/y/src/e/"));
        toFetch.add((IVersionableHandle) result.get(p+"x/y/src/executable.bat"));
        toFetch.add((IVersionableHandle) result.get(p+"x/y/src/contentType.txt"));
        toFetch.add((IVersionableHandle) result.get(p+"x/y/src/lineDelimiter.txt"));
        
        // Items are read from mikeWs's configuration, not zoeWs's, and then saved into zoeWs.
        List<IVersionable> fetched = mikeWs.configuration(component).fetchCompleteItems(toFetch, null);
        
        // take working copies so the fetched items can be edited
        List<IVersionable> workingCopies = new ArrayList<IVersionable>(fetched.size());
        // Setters below are applied to these working copies, and only the working copies are
        // saved.
        for (IVersionable vble : fetched) {
            workingCopies.add((IVersionable) vble.getWorkingCopy());
        }
        fetched = workingCopies;
        
        // edit contents
        IFileContent a_txtContent = FileSystemCore.getContentManager(repo).storeContent("UTF-8", FileLineDelimiter.LINE_DELIMITER_PLATFORM, new VersionedContentManagerByteArrayInputStreamPovider("a.txt content\n line 2\n".getBytes()), null, null);
        // Guards the index-based access, so a change in fetch order fails here instead of silently
        // editing the wrong item.
        assertTrue(((IFileItem)fetched.get(4)).getName().equals("a.txt"));
        ((IFileItem)fetched.get(4)).setContentType("text/plain");
        ((IFileItem)fetched.get(4)).setContent(a_txtContent);
        
        IFileContent b_txtContent = FileSystemCore.getContentManager(repo).storeContent("UTF-8", FileLineDelimiter.LINE_DELIMITER_PLATFORM, new VersionedContentManagerByteArrayInputStreamPovider("b.txt content\n line 2\n".getBytes()), null, null);
        assertTrue(((IFileItem)fetched.get(5)).getName().equals("b.txt"));
        ((IFileItem)fetched.get(5)).setContentType("text/plain");
        ((IFileItem)fetched.get(5)).setContent(b_txtContent);
        
        IFileContent c_txtContent = FileSystemCore.getContentManager(repo).storeContent("UTF-8", FileLineDelimiter.LINE_DELIMITER_PLATFORM, new VersionedContentManagerByteArrayInputStreamPovider("c.txt content\n line 2\n".getBytes()), null, null);
        assertTrue(((IFileItem)fetched.get(6)).getName().equals("c.txt"));
        ((IFileItem)fetched.get(6)).setContentType("text/plain");
        ((IFileItem)fetched.get(6)).setContent(c_txtContent);
        
        IFileContent executable_batContent = FileSystemCore.getContentManager(repo).storeContent("UTF-8", FileLineDelimiter.LINE_DELIMITER_PLATFORM, new VersionedContentManagerByteArrayInputStreamPovider("executable.bat\n".getBytes()), null, null);
        assertTrue(((IFileItem)fetched.get(9)).getName().equals("executable.bat"));
        ((IFileItem)fetched.get(9)).setContentType("text/plain");
        ((IFileItem)fetched.get(9)).setExecutable(!((IFileItem)fetched.get(9)).isExecutable());
        ((IFileItem)fetched.get(9)).setContent(executable_batContent);
        
        IFileContent contentType_txtContent = FileSystemCore.getContentManager(repo).storeContent("UTF-8", FileLineDelimiter.LINE_DELIMITER_PLATFORM, new VersionedContentManagerByteArrayInputStreamPovider("contentType.txt\n".getBytes()), null, null);
        assertTrue(((IFileItem)fetched.get(10)).getName().equals("contentType.txt"));
        ((IFileItem)fetched.get(10)).setContentType("application/unknown");
        ((IFileItem)fetched.get(10)).setContent(contentType_txtContent);
        
        // Stored with the CR delimiter instead of the platform delimiter used above, so this file
        // differs from the others by its line delimiter.
        IFileContent lineDelimiter_txtContent = FileSystemCore.getContentManager(repo).storeContent("UTF-8", FileLineDelimiter.LINE_DELIMITER_CR, new VersionedContentManagerByteArrayInputStreamPovider("lineDelimiter.txt".getBytes()), null, null);
        assertTrue(((IFileItem)fetched.get(11)).getName().equals("lineDelimiter.txt"));
        ((IFileItem)fetched.get(11)).setContentType("text/plain");
        ((IFileItem)fetched.get(11)).setContent(lineDelimiter_txtContent);
        
        // save stuff in workspace
        List<IWorkspaceConnection.IConfigurationOp> ops = new ArrayList<IWorkspaceConnection.IConfigurationOp>();
        // One save op per working copy, covering the folders as well as the files.
        for (IVersionable vble : fetched)
            ops.add(zoeWs.configurationOpFactory().save(vble));
        zoeWs.commit(cs, ops, null);
        
        // peform load
        ILoadOperation loadOp = IOperationFactory.instance.getLoadOperation(null);
        loadOp.setEclipseSpecificLoadOptions(1);
        // Loads only from the root folder p of zoeWs into the sandbox; this must follow the commit
        // so the sandbox holds zoe's edited items.
        loadOp.requestLoad(ResourceTestUtils.getSandbox(), null, zoeWs, component, Collections
                .singleton((IFolderHandle) result.get(p)));
        loadOp.run(null);
        
        // make theirs changes
        IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(p.substring(1));
        IFolder x = eclipseProject.getFolder("x");
        IFolder y = x.getFolder("y");
        IFolder src = y.getFolder("src");
        IFile a_txt = src.getFile("a.txt");
        IFile b_txt = src.getFile("b.txt");
        IFile c_txt = src.getFile("c.txt");
        IFolder d = src.getFolder("d");
        IFolder e = src.getFolder("e");
        // Local changes: a.txt gets new text, b.txt is renamed in place, c.txt moves up one
        // folder, d is renamed, and e moves up one folder.
        ResourceTestUtils.setContents(a_txt, "a.txt xcontent\n line 2\n");
        b_txt.move(new Path(p+"x/y/src/brename.txt"), true, null);
        c_txt.move(new Path(p+"x/y/c.txt"), true, null);
        d.move(new Path(p+"x/y/src/drename/"), true, null);
        e.move(new Path(p+"x/y/e/"), true, null);
        
        // "save" operation
        ICheckinOperation checkinOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        // Runs after the local edits and moves so they are in zoeWs before it is compared with
        // mikeWs.
        ResourceTestUtils.requestCheckin(checkinOp, ResourceTestUtils.getCopyFileArea(),zoeWs,component, null, null, ""); // auto cs
        checkinOp.run(null);
        
        // Computed after the check-in so the report reflects zoe's local changes as well as the
        // earlier commit.
        IChangeHistorySyncReport syncReport = zoeWs.compareTo(mikeWs,
                0, Collections.EMPTY_LIST, null);
        
        // update operation
        IWorkspaceUpdateOperation acceptOp = IOperationFactory.instance.getWorkspaceUpdateOperation(null);
        // Bringing mikeWs's state into zoeWs, whose items were changed on the zoe side, is what
        // creates the conflicts checked below.
        acceptOp.accept(zoeWs, mikeWs, syncReport);
        acceptOp.run(null);
        
        // get file system view and conflict report
        IFileSystemView zoeFSV = FileSystemCore.getFileSystemManager(repo).getFileSystemView(zoeWs);
        // Read from the file system view only after the accept has run, since the conflicts exist
        // only from then on.
        ILogicalConflictReport conflictReport = zoeFSV.conflictReport(null);
        
        // assert correct conflicts are created
        assertConflicts(12, conflictReport);
        assertEquals(12, conflictReport.conflicts().size());
        assertEquals(0, conflictReport.autoMergeChanges().size());
        
        
        // The nested handler answers 0 for every batch of unmerged changes, so the operation needs
        // no interactive input.
        AutoResolveConflictsDilemmaHandler dilemmaHandler = new AutoResolveConflictsDilemmaHandler() {
            public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler() {
                return new MarkAsMergedDilemmaHandler() {
                    @Override
                    public int unmergedChanges(Collection<ILogicalChange> unmergedChanges) {
                        return 0;
                    }
                };
            }
        };
        // Uses the same EXISTING_SHARED resolver as the check-in above, so both operations act on
        // the same shared sandbox resources.
        IAutoResolveConflictsOperation op = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler,IRepositoryResolver.EXISTING_SHARED);
        
        // try autoresolving
        for (ILogicalConflict conflict : conflictReport.conflicts()) {
            op.autoResolveConflict(zoeWs, conflictReport, conflict);
        }
        op.run(null);
        
        // Of 12 conflicts, 4 are resolved, so a fresh report must show 12 - 4 = 8 remaining, still
        // with no auto-merge changes.
        assertEquals(4, op.numberOfConflictsResolved());
        // The earlier report was taken before resolution, so a new one is requested from the view.
        conflictReport = zoeFSV.conflictReport(null);
        assertEquals(8, conflictReport.conflicts().size());
        assertEquals(0, conflictReport.autoMergeChanges().size());
        
        // The comparator is built on the shareable found at the project's file system location,
        // treated as a folder.
        FileSystemComparator comparator = new FileSystemComparator((Shareable) SharingManager.getInstance().findShareable(new PathLocation(eclipseProject.getLocation()), ResourceType.FOLDER));
        // Compares the component's state in zoeWs with the local project, passing an empty handle
        // set, after resolution changed both sides.
        comparator.assertEquals(zoeWs, component, ResourceTestUtils.getHandle(eclipseProject), new HashSet<IVersionableHandle>());
        
   
    }

}
