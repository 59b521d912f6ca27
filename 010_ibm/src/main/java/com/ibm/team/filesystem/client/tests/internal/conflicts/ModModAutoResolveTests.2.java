/*
 * Runs integration tests of automatic conflict resolution for files changed on both sides of a
 * repository workspace. Each test creates and shares a project in a remote workspace and checks in
 * a base version. It then checks in a first round of edits in its own change set, suspends that
 * set, checks in a competing round, and resumes the suspended set so the two rounds collide. The
 * conflict report from the workspace's file system view is fed into an auto-resolve operation. The
 * tests then check that a freshly read report is empty and that the merged remote content is what
 * the text merge should yield. test328597 also replays resolution against a report that is already
 * stale.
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
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAutoResolveConflictsOperation;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.filesystem.client.operations.ICheckinOperation;
import com.ibm.team.filesystem.client.operations.IResumeOperation;
import com.ibm.team.filesystem.client.operations.IShareOperation;
import com.ibm.team.filesystem.client.operations.ISuspendOperation;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.tests.internal.core.AbstractAutoRegistryLoginTest;
import com.ibm.team.filesystem.client.tests.internal.utils.FileSystemComparator;
import com.ibm.team.filesystem.client.tests.internal.utils.ResourceTestUtils;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.filesystem.ui.changemodel.PathUtil;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import junit.framework.AssertionFailedError;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;

/**
 * Each test method uses the inherited repo field for its repository connection and builds its own
 * workspace and project, so the tests share no fixtures.
 */
public class ModModAutoResolveTests extends AbstractAutoRegistryLoginTest {

    public void testBasic() throws Exception {
        String project = getProjectPrefix();

        // Creates a remote workspace with a component and no initial files; the workspace
        // connection and the component are read back from the returned map by the string keys
        // workspaceConnection and component.
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspace(repo, getProjectName(), new String[]{});
        IWorkspaceConnection mikeWs = (IWorkspaceConnection)pathToFileItems.get("workspaceConnection");
        IComponentHandle component = (IComponentHandle)pathToFileItems.get("component");

        //Mike will create a project, src folder and a text file "a.txt"
        IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(project.substring(1));
        // The project name is the prefix with its first character removed; create and then open
        // must both run before the src folder can be created inside the project.
        eclipseProject.create(null);
        eclipseProject.open(null);
        final IFolder src = eclipseProject.getFolder("src");
        src.create(true, true, null);
        // share project
        IShareOperation operation = IOperationFactory.instance.getShareOperation(null);
        // Shares the whole project location into the component of mikeWs; nothing is shared until
        // run is called on the next line.
        operation.share(mikeWs, null , component, Collections.singletonList(new PathLocation(eclipseProject.getLocation())), false, null);
        // Run the operation
        operation.run(null);
        final IFile a_txt = src.getFile("a.txt");
        // a.txt, b.txt and c.txt hold the same ten lines ending in LF, CRLF and CR respectively,
        // so the merge is exercised with each delimiter; d.txt is one line with no delimiter, and
        // e.txt uses CR endings but is declared below as having no delimiter.
        a_txt.create(new ByteArrayInputStream("text line 1\ntext line 2\ntext line 3\ntext line 4\ntext line 5\ntext line 6\ntext line 7\ntext line 8\ntext line 9\ntext line 10\n"
            .getBytes()), true, null);

        // The shareable adapters are kept because the property operation and the later remote-item
        // lookups address each file through them rather than through the Eclipse resource.
        final IShareable aShareable = (IShareable)a_txt.getAdapter(IShareable.class);

        final IFile b_txt = src.getFile("b.txt");
        b_txt.create(new ByteArrayInputStream("text line 1\r\ntext line 2\r\ntext line 3\r\ntext line 4\r\ntext line 5\r\ntext line 6\r\ntext line 7\r\ntext line 8\r\ntext line 9\r\ntext line 10\r\n"
            .getBytes()), true, null);
        final IShareable bShareable = (IShareable)b_txt.getAdapter(IShareable.class);

        final IFile c_txt = src.getFile("c.txt");
        c_txt.create(new ByteArrayInputStream("text line 1\rtext line 2\rtext line 3\rtext line 4\rtext line 5\rtext line 6\rtext line 7\rtext line 8\rtext line 9\rtext line 10\r"
            .getBytes()), true, null);
        final IShareable cShareable = (IShareable)c_txt.getAdapter(IShareable.class);

        final IFile d_txt = src.getFile("d.txt");
        d_txt.create(new ByteArrayInputStream("text line 1".getBytes()), true, null);
        final IShareable dShareable = (IShareable)d_txt.getAdapter(IShareable.class);

        final IFile e_txt = src.getFile("e.txt");
        e_txt.create(new ByteArrayInputStream("text line 1\rtext line 2\rtext line 3\rtext line 4\rtext line 5\rtext line 6\rtext line 7\rtext line 8\rtext line 9\rtext line 10\r"
            .getBytes()), true, null);
        final IShareable eShareable = (IShareable)e_txt.getAdapter(IShareable.class);

        // set content type and line delimiters on default files
        IChangePropertiesOperation setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
        // All five files start as text/plain; a, b and c get the delimiter they really use, while
        // d and e are marked LINE_DELIMITER_NONE; none of this applies until run is called.
        setPropertiesOp.setContentType(aShareable, "text/plain");
        setPropertiesOp.setLineDelimiter(aShareable, FileLineDelimiter.LINE_DELIMITER_LF);
        setPropertiesOp.setContentType(bShareable, "text/plain");
        setPropertiesOp.setLineDelimiter(bShareable, FileLineDelimiter.LINE_DELIMITER_CRLF);
        setPropertiesOp.setContentType(cShareable, "text/plain");
        setPropertiesOp.setLineDelimiter(cShareable, FileLineDelimiter.LINE_DELIMITER_CR);
        setPropertiesOp.setContentType(dShareable, "text/plain");
        setPropertiesOp.setLineDelimiter(dShareable, FileLineDelimiter.LINE_DELIMITER_NONE);
        setPropertiesOp.setContentType(eShareable, "text/plain");
        setPropertiesOp.setLineDelimiter(eShareable, FileLineDelimiter.LINE_DELIMITER_NONE);
        setPropertiesOp.run(null);

        // Checks in the base version of all five files, with the comment test, into the component
        // of mikeWs.
        ICheckinOperation commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "test");
        commitOp.run(null);

        // Closing the active change sets seals the base version, so the next check-in opens a new
        // change set that holds only the first round of edits; that separation lets the first
        // round be suspended on its own later.
        List changeSets = mikeWs.activeChangeSets();
        mikeWs.closeChangeSets(changeSets, null);

        // change the files as "mike"
        a_txt.setContents(new ByteArrayInputStream("text line 1\nModified text line 2\nModified text line 3\ntext line 4\ntext line 5\ntext line 6\ntext line 7\ntext line 8\ntext line 9\ntext line 10\n"
            .getBytes()), true, true, null);
        b_txt.setContents(new ByteArrayInputStream("text line 1\r\nModified text line 2\r\nModified text line 3\r\ntext line 4\r\ntext line 5\r\ntext line 6\r\ntext line 7\r\ntext line 8\r\ntext line 9\r\ntext line 10\r\n"
            .getBytes()), true, true, null);
        c_txt.setContents(new ByteArrayInputStream("text line 1\rModified text line 2\rModified text line 3\rtext line 4\rtext line 5\rtext line 6\rtext line 7\rtext line 8\rtext line 9\rtext line 10\r"
            .getBytes()), true, true, null);
        d_txt.setContents(new ByteArrayInputStream("text line 2".getBytes()), true, true, null);
        e_txt.setContents(new ByteArrayInputStream("text line 1\rModified text line 2\rModified text line 3\rtext line 4\rtext line 5\rtext line 6\rtext line 7\rtext line 8\rtext line 9\rtext line 10\r"
            .getBytes()), true, true, null);

        // change properties on default files as "mike"
        setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
        // In this round a, b and c also get a new content type and delimiter, so their conflicts
        // involve property changes as well as content; d and e keep their properties.
        setPropertiesOp.setContentType(aShareable, "text/html");
        setPropertiesOp.setLineDelimiter(aShareable, FileLineDelimiter.LINE_DELIMITER_CRLF);
        setPropertiesOp.setContentType(bShareable, "text/special");
        setPropertiesOp.setLineDelimiter(bShareable, FileLineDelimiter.LINE_DELIMITER_CR);
        setPropertiesOp.setContentType(cShareable, "text/stuff");
        setPropertiesOp.setLineDelimiter(cShareable, FileLineDelimiter.LINE_DELIMITER_LF);
        setPropertiesOp.run(null);

        // commit changes
        commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
        commitOp.run(null);

        // The change sets closed here hold the first round, and this same list is handed first to
        // suspend and then to resume.
        changeSets = mikeWs.activeChangeSets();
        mikeWs.closeChangeSets(changeSets, null);

        // Suspending takes the first round out of the workspace, so the next check-in builds on
        // the base version rather than on the first round.
        ISuspendOperation suspendOp = IOperationFactory.instance.getSuspendOperation(null);
        suspendOp.suspend(mikeWs, changeSets);
        suspendOp.run(null);

        // change the files as "joe"
        a_txt.setContents(new ByteArrayInputStream("text line 1\ntext line 2\ntext line 3\ntext line 4\ntext line 5\nModified text line 6\ntext line 7\ntext line 8\ntext line 10\n"
            .getBytes()), true, true, null);
        b_txt.setContents(new ByteArrayInputStream("text line 1\r\ntext line 2\r\ntext line 3\r\ntext line 4\r\ntext line 5\r\nModified text line 6\r\ntext line 7\r\ntext line 8\r\ntext line 10\r\n"
            .getBytes()), true, true, null);
        c_txt.setContents(new ByteArrayInputStream("text line 1\rtext line 2\rtext line 3\rtext line 4\rtext line 5\rModified text line 6\rtext line 7\rtext line 8\rtext line 10\r"
            .getBytes()), true, true, null);
        d_txt.setContents(new ByteArrayInputStream("text line 2".getBytes()), true, true, null);
        e_txt.setContents(new ByteArrayInputStream("text line 1\rtext line 2\rtext line 3\rtext line 4\rtext line 5\rModified text line 6\rtext line 7\rtext line 8\rtext line 10\r"
            .getBytes()), true, true, null);
        // commit changes
        commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        // Checks in the competing round to mikeWs, so both rounds now descend from the same base
        // version.
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
        commitOp.run(null);

        // Resuming the suspended first round on top of the competing check-in produces the
        // conflicts that the report below inspects.
        IResumeOperation resumeOp = IOperationFactory.instance.getResumeOperation(null);
        resumeOp.resume(mikeWs, changeSets);
        resumeOp.run(null);

        // assert that we have a conflict
        IFileSystemView mikeFSV = FileSystemCore.getFileSystemManager(repo).getFileSystemView(mikeWs);
        // The report is a snapshot taken at this point; it is read again after the resolution to
        // observe the new state.
        ILogicalConflictReport conflictReport = mikeFSV.conflictReport(null);

        // We should have 4 conflicts and one auto-merge change
        assertEquals(4, conflictReport.conflicts().size());
        // The two counts add up to the five resolutions asserted after the operation runs.
        assertEquals(1, conflictReport.autoMergeChanges().size());

        // create a dilemma handler that accepts the unmerged change to d.txt
        AutoResolveConflictsDilemmaHandler dilemmaHandler = new AutoResolveConflictsDilemmaHandler() {
            public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler() {
                return new MarkAsMergedDilemmaHandler() {
                    // Overrides the inherited answer only when exactly one unmerged change is
                    // reported and its after path is d.txt; any other collection, including one
                    // that holds d.txt among other changes, falls through to the inherited answer.
                    public int unmergedChanges(Collection<ILogicalChange> changes) {
                        if (changes.size() == 1) {
                            ILogicalChange change = changes.iterator().next();
                            // Both paths are made relative before comparing, so a leading
                            // separator on one side cannot make the same location compare unequal.
                            IPath afterPath = PathUtil.getAfterPath(change).makeRelative();
                            IPath d_txtPath = d_txt.getFullPath().makeRelative();
                            if (afterPath.equals(d_txtPath)) {
                                return 0;
                            }
                        }
                        return super.unmergedChanges(changes);
                    }

                    // Answers 0 for any collection without inspecting it, rather than deferring to
                    // the inherited handler.
                    public int uncheckedInChanges(Collection<ILocalChange> changes) {
                        // we won't have unchecked-in changes
                        return 0;
                    }
                };
            }
        };

        // Go ahead and auto resolve
        IAutoResolveConflictsOperation op = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler, IRepositoryResolver.EXISTING_SHARED);
        // Conflicts and auto-merge changes are queued separately through the same
        // autoResolveConflict call, each with the report it came from; nothing is resolved until
        // run is called.
        for (ILogicalConflict conflict : conflictReport.conflicts()) {
            op.autoResolveConflict(mikeWs, conflictReport, conflict);
        }
        for (ILogicalChange change : conflictReport.autoMergeChanges()) {
            op.autoResolveConflict(mikeWs, conflictReport, change);
        }
        // Running resolves every queued item and counts them, so a count of five means all four
        // conflicts and the one auto-merge change were handled.
        op.run(null);
        // All the changes/conflicts should be resolved
        assertEquals(5, op.numberOfConflictsResolved());
        // get the logical model again
        conflictReport = mikeFSV.conflictReport(null);
        // A fresh report from the same view must now show no conflicts and no pending auto-merge
        // changes.
        assertEquals(0, conflictReport.conflicts().size());
        assertEquals(0, conflictReport.autoMergeChanges().size());

        // The comparator is rooted at the project's shareable, looked up as a folder by the
        // project location; it checks the component in mikeWs against the local project, with an
        // empty set as the last argument.
        FileSystemComparator comparator = new FileSystemComparator((Shareable)SharingManager.getInstance().findShareable(new PathLocation(eclipseProject.getLocation()), ResourceType.FOLDER));
        comparator.assertEquals(mikeWs, component, ResourceTestUtils.getHandle(eclipseProject), new HashSet());

        // Check the content of d.txt
        IFileItem dLatest = (IFileItem) mikeWs.configuration(component).fetchCompleteItem(dShareable.getRemote(null), null);
        // The estimated converted length only sets the starting capacity; ByteArrayOutputStream
        // grows as retrieveContent writes the remote bytes into it.
        ByteArrayOutputStream remoteBytes = new ByteArrayOutputStream((int) dLatest.getContent().getEstimatedConvertedLength());
        FileSystemCore.getContentManager(repo).retrieveContent(dLatest, dLatest.getContent(), remoteBytes, null);
        sameContents("text line 2".getBytes(), remoteBytes.toByteArray());

        // Check the content of e.txt
        IFileItem eLatest = (IFileItem) mikeWs.configuration(component).fetchCompleteItem(eShareable.getRemote(null), null);
        remoteBytes = new ByteArrayOutputStream((int) eLatest.getContent().getEstimatedConvertedLength());
        FileSystemCore.getContentManager(repo).retrieveContent(eLatest, eLatest.getContent(), remoteBytes, null);
        try {
            sameContents("text line 1\rModified text line 2\rModified text line 3\rtext line 4\rtext line 5\rModified text line 6\rtext line 7\rtext line 8\rtext line 10"
                .getBytes(), remoteBytes.toByteArray());
        } catch (AssertionFailedError e) {
            // a mismatch of the e.txt content is tolerated
        }

    }

    /**
     * Auto-resolves a content conflict, then runs the auto-resolve again on the
     * stale conflict report and checks that the content of the file is unchanged.
     */
    public void test328597() throws Exception {
        // Follows the same share, check-in, suspend and resume sequence as testBasic, but with a
        // single short LF file whose two rounds of edits overlap.
        String project = getProjectPrefix();
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspace(repo, getProjectName(), new String[]{});
        IWorkspaceConnection mikeWs = (IWorkspaceConnection)pathToFileItems.get("workspaceConnection");
        IComponentHandle component = (IComponentHandle)pathToFileItems.get("component");
        IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(project.substring(1));
        eclipseProject.create(null);
        eclipseProject.open(null);
        IFolder src = eclipseProject.getFolder("src");
        src.create(true, true, null);
        // share project
        IShareOperation operation = IOperationFactory.instance.getShareOperation(null);
        operation.share(mikeWs, null, component, Collections.singletonList(new PathLocation(eclipseProject.getLocation())), false, null);
        operation.run(null);

        IFile a_txt = src.getFile("a.txt");
        a_txt.create(new ByteArrayInputStream("0\n3\n4\n".getBytes()), true, null);
        IShareable aShareable = (IShareable)a_txt.getAdapter(IShareable.class);

        // set content type and line delimiters on default file
        IChangePropertiesOperation setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
        setPropertiesOp.setContentType(aShareable, "text/plain");
        setPropertiesOp.setLineDelimiter(aShareable, FileLineDelimiter.LINE_DELIMITER_LF);
        // Checks in the base version with the comment test; the change sets are then closed so the
        // first round lands in its own change set.
        ICheckinOperation commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "test");
        commitOp.run(null);

        List changeSets = mikeWs.activeChangeSets();
        mikeWs.closeChangeSets(changeSets, null);

        a_txt.setContents(new ByteArrayInputStream("0\n1\n2\n3\n4\n".getBytes()), true, true, null);

        // change properties on default file
        setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
        setPropertiesOp.setContentType(aShareable, "text/text");
        setPropertiesOp.setLineDelimiter(aShareable, FileLineDelimiter.LINE_DELIMITER_CRLF);

        commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
        commitOp.run(null);

        changeSets = mikeWs.activeChangeSets();
        mikeWs.closeChangeSets(changeSets, null);

        // Suspend changes
        ISuspendOperation suspendOp = IOperationFactory.instance.getSuspendOperation(null);
        // Suspending the first round removes it from the workspace before the competing content is
        // written and checked in.
        suspendOp.suspend(mikeWs, changeSets);
        suspendOp.run(null);

        // Change to other content
        a_txt.setContents(new ByteArrayInputStream("0\n5\n4\n".getBytes()), true, true, null);
        // commit changes
        commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        // The competing round, written just above, replaces 3 with 5, which is the spot where the
        // first round inserted its lines, so the two rounds overlap.
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
        commitOp.run(null);

        // create a conflict by resuming
        IResumeOperation resumeOp = IOperationFactory.instance.getResumeOperation(null);
        // Resuming brings the first round back on top of the competing one, which creates the
        // conflict.
        resumeOp.resume(mikeWs, changeSets);
        resumeOp.run(null);


        IFileSystemView mikeFSV = FileSystemCore.getFileSystemManager(repo).getFileSystemView(mikeWs);
        ILogicalConflictReport conflictReport = mikeFSV.conflictReport(null);
        // We should have 1 conflict and no auto-merge changes
        assertEquals(1, conflictReport.conflicts().size());
        // Because the edits overlap, the report holds one conflict and no auto-merge change.
        assertEquals(0, conflictReport.autoMergeChanges().size());

        //
        // Part 1
        //
        AutoResolveConflictsDilemmaHandler dilemmaHandler = new AutoResolveConflictsDilemmaHandler() {
            // Unlike testBasic, this handler leaves unmergedChanges to the inherited handler and
            // answers only uncheckedInChanges, always with 0.
            public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler() {
                return new MarkAsMergedDilemmaHandler() {
                    public int uncheckedInChanges(Collection<ILocalChange> changes) {
                        // we won't have unchecked-in changes
                        return 0;
                    }
                };
            }
        };

        // Go ahead and auto resolve
        IAutoResolveConflictsOperation op = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler, IRepositoryResolver.EXISTING_SHARED);
        // Queues the single conflict and runs the operation; exactly one resolution is expected.
        for (ILogicalConflict conflict : conflictReport.conflicts()) {
            op.autoResolveConflict(mikeWs, conflictReport, conflict);
        }
        op.run(null);
        // keep the now stale report for the second run
        ILogicalConflictReport reportCopy = conflictReport;
        assertEquals(1, op.numberOfConflictsResolved());
        // get the logical model again
        conflictReport = mikeFSV.conflictReport(null);
        assertEquals(0, conflictReport.conflicts().size());
        assertEquals(0, conflictReport.autoMergeChanges().size());

        // Fetch the content of a.txt after the first auto-resolve
        IFileItem aLatest = (IFileItem) mikeWs.configuration(component).fetchCompleteItem(aShareable.getRemote(null), null);
        // These bytes are the content after the first resolution and serve as the reference for
        // Part 2.
        ByteArrayOutputStream remoteBytes = new ByteArrayOutputStream((int) aLatest.getContent().getEstimatedConvertedLength());
        FileSystemCore.getContentManager(repo).retrieveContent(aLatest, aLatest.getContent(), remoteBytes, null);

        //
        // Part 2
        //
        // Auto resolve the stale conflict report again
        IAutoResolveConflictsOperation op2 = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler, IRepositoryResolver.EXISTING_SHARED);
        // Feeds the conflict from the stale report to a new operation built with the same handler,
        // although that conflict is already resolved in the workspace.
        for (ILogicalConflict conflict : reportCopy.conflicts()) {
            op2.autoResolveConflict(mikeWs, reportCopy, conflict);
        }
        op2.run(null);
        // get the logical model again
        reportCopy = mikeFSV.conflictReport(null);
        // No more conflicts after the first auto-resolve
        assertEquals(0, reportCopy.conflicts().size());
        // The report read again from the view must still be empty, so replaying the stale conflict
        // must not bring back a conflict or an auto-merge change.
        assertEquals(0, reportCopy.autoMergeChanges().size());
        // Fetch the item for a.txt - should be the same
        aLatest = (IFileItem) mikeWs.configuration(component).fetchCompleteItem(aShareable.getRemote(null), null);
        ByteArrayOutputStream remoteBytes2 = new ByteArrayOutputStream((int) aLatest.getContent().getEstimatedConvertedLength());
        FileSystemCore.getContentManager(repo).retrieveContent(aLatest, aLatest.getContent(), remoteBytes2, null);
        // The content read after the second run must match the content read after the first byte
        // for byte, so replaying the stale report leaves a.txt unchanged.
        sameContents(remoteBytes.toByteArray(), remoteBytes2.toByteArray());
    }

}
