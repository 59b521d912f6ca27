/*
 * Checks that auto-resolving conflicts between two lines of change to the same files produces the
 * expected result. Each test builds a remote workspace and shares a new Eclipse project into it,
 * then checks in a baseline and closes its change set. It checks in a second change, closes and
 * suspends it, and checks in a conflicting change on top of the baseline. Resuming the suspended
 * change sets creates the conflicts, which the auto-resolve operation then processes. The first
 * test covers property-only conflicts (content type and line delimiter) across several files; the
 * second covers content where the proposed file mixes CRLF and LF endings.
 */
package com.ibm.team.filesystem.client.tests.internal.conflicts;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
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
import com.ibm.team.filesystem.client.operations.ChangePropertiesDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAutoResolveConflictsOperation;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.filesystem.client.operations.IChangePropertiesRequest;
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
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.dto.IUpdateReport;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;

public class ModModAutoResolveTests extends AbstractAutoRegistryLoginTest {

    public void testBasicConflict2() throws Exception {
        // The prefix is turned into the Eclipse project name below by dropping its first
        // character.
        String project = getProjectPrefix();

        // The returned map carries the workspace connection and the component under fixed string
        // keys; the empty array means no paths are created remotely up front.
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspace(repo, getProjectName(), new String[0]);
        final IWorkspaceConnection mikeWs = (IWorkspaceConnection) pathToFileItems.get("workspaceConnection");
        final IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");

        // Create the eclipse project
        IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(project.substring(1));
        // An Eclipse project must exist and be open before folders can be created in it or it can
        // be shared.
        eclipseProject.create(null);
        eclipseProject.open(null);

        // Create /src
        IFolder src = eclipseProject.getFolder("src");
        src.create(true, true, null);

        // share it
        IShareOperation shareOp = IOperationFactory.instance.getShareOperation(null);
        // Sharing the project's location ties the whole local tree to the component, so files
        // created later under src are picked up by check-ins.
        shareOp.share(mikeWs, null, component, Collections.singletonList(new PathLocation(eclipseProject.getLocation())), false, null);
        shareOp.run(null);

        // Create files with LF, CRLF and CR delimiters
        IFile a_txt = src.getFile("a.txt");
        // All four files hold the same ten lines and differ only in endings: a uses LF, b uses
        // CRLF, and c and d use CR.
        a_txt.create(new ByteArrayInputStream("text line 1\ntext line 2\ntext line 3\ntext line 4\ntext line 5\ntext line 6\ntext line 7\ntext line 8\ntext line 9\ntext line 10\n".getBytes()), true, null);
        IShareable aShareable = (IShareable) a_txt.getAdapter(IShareable.class);
        IFile b_txt = src.getFile("b.txt");
        b_txt.create(new ByteArrayInputStream("text line 1\r\ntext line 2\r\ntext line 3\r\ntext line 4\r\ntext line 5\r\ntext line 6\r\ntext line 7\r\ntext line 8\r\ntext line 9\r\ntext line 10\r\n".getBytes()), true, null);
        IShareable bShareable = (IShareable) b_txt.getAdapter(IShareable.class);
        IFile c_txt = src.getFile("c.txt");
        c_txt.create(new ByteArrayInputStream("text line 1\rtext line 2\rtext line 3\rtext line 4\rtext line 5\rtext line 6\rtext line 7\rtext line 8\rtext line 9\rtext line 10\r".getBytes()), true, null);
        IShareable cShareable = (IShareable) c_txt.getAdapter(IShareable.class);
        IFile d_txt = src.getFile("d.txt");
        d_txt.create(new ByteArrayInputStream("text line 1\rtext line 2\rtext line 3\rtext line 4\rtext line 5\rtext line 6\rtext line 7\rtext line 8\rtext line 9\rtext line 10\r".getBytes()), true, null);
        IShareable dShareable = (IShareable) d_txt.getAdapter(IShareable.class);

        // Answers 0 for any batch of invalid content-type requests without inspecting it. The same
        // handler is used for the baseline and conflicting property changes, while the suspended
        // change passes null.
        ChangePropertiesDilemmaHandler dilemmaHandler2 = new ChangePropertiesDilemmaHandler() {
            public int invalidContentTypes(List<? extends IChangePropertiesRequest> invalidContentTypeChangeRequests,
                    IProgressMonitor monitor) throws FileSystemException {
                return 0;
            }
        };

        // Set the initial content types and line delimiters
        IChangePropertiesOperation setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(dilemmaHandler2);
        setPropertiesOp.setContentType(aShareable, "text");
        setPropertiesOp.setLineDelimiter(aShareable, FileLineDelimiter.LINE_DELIMITER_LF);
        setPropertiesOp.setContentType(bShareable, "text");
        setPropertiesOp.setLineDelimiter(bShareable, FileLineDelimiter.LINE_DELIMITER_CRLF);
        setPropertiesOp.setContentType(cShareable, "text");
        setPropertiesOp.setLineDelimiter(cShareable, FileLineDelimiter.LINE_DELIMITER_NONE);
        setPropertiesOp.run(null);
        setPropertiesOp.setContentType(dShareable, "text");
        setPropertiesOp.setLineDelimiter(dShareable, FileLineDelimiter.LINE_DELIMITER_NONE);
        setPropertiesOp.run(null);

        // And commit
        ICheckinOperation commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "test");
        commitOp.run(null);
        mikeWs.closeChangeSets(mikeWs.activeChangeSets(), null);

        // Change the properties that will be suspended
        setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
        // The suspended side changes a's content type, b's delimiter and c's content type, leaving
        // d at its baseline properties.
        setPropertiesOp.setContentType(aShareable, "text/html");
        setPropertiesOp.setLineDelimiter(bShareable, FileLineDelimiter.LINE_DELIMITER_CR);
        setPropertiesOp.setContentType(cShareable, "text/stuff");
        setPropertiesOp.run(null);
        commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
        commitOp.run(null);

        // Close the change set
        List changeSets = mikeWs.activeChangeSets();
        mikeWs.closeChangeSets(changeSets, null);

        // suspend
        ISuspendOperation suspendOp = IOperationFactory.instance.getSuspendOperation(null);
        // Suspending removes these changes from the workspace, so the following property edits are
        // made against the baseline rather than on top of them.
        suspendOp.suspend(mikeWs, changeSets);
        suspendOp.run(null);

        // Make conflicting property changes
        setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(dilemmaHandler2);
        // Each of a, b and c is changed again on this side: a gets a different content type, b a
        // different delimiter, and c a delimiter change where the suspended side changed its
        // content type.
        setPropertiesOp.setContentType(aShareable, "text/something else");
        setPropertiesOp.setLineDelimiter(bShareable, FileLineDelimiter.LINE_DELIMITER_LF);
        setPropertiesOp.setLineDelimiter(cShareable, FileLineDelimiter.LINE_DELIMITER_PLATFORM);
        setPropertiesOp.run(null);

        // commit
        commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
        commitOp.run(null);

        IResumeOperation resumeOp = IOperationFactory.instance.getResumeOperation(null);
        // Resuming replays the suspended change sets over the conflicting check-in, which is what
        // produces the conflicts counted next.
        resumeOp.resume(mikeWs, changeSets);
        resumeOp.run(null);

        IUpdateReport scmConflictRpt = mikeWs.conflictReport();
        // Three conflicts are expected, one each for a, b and c, since those are the files changed
        // on both sides; d was changed on neither side after the baseline.
        assertEquals(3, scmConflictRpt.conflicts().size());

        IFileSystemView mikeFSV = FileSystemCore.getFileSystemManager(repo).getFileSystemView(mikeWs);
        // The file-system view reports the same conflicts as logical conflicts. Zero auto-merge
        // changes means none were merged without going through the resolve operation.
        ILogicalConflictReport conflictReport = mikeFSV.conflictReport(null);
        assertEquals(3, conflictReport.conflicts().size());
        assertEquals(0, conflictReport.autoMergeChanges().size());

        // Returns a mark-as-merged handler that answers 0 when it is given changes that are not
        // yet checked in.
        AutoResolveConflictsDilemmaHandler dilemmaHandler = new AutoResolveConflictsDilemmaHandler() {
            public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler() {
                return new MarkAsMergedDilemmaHandler() {
                    public int uncheckedInChanges(Collection<ILocalChange> changes) {
                        return 0;
                    }
                };
            }
        };

        // Every conflict from the report is queued on one operation before run, so they are
        // resolved in a single pass.
        IAutoResolveConflictsOperation op = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler, IRepositoryResolver.EXISTING_SHARED);
        for (ILogicalConflict conflict : conflictReport.conflicts()) {
            op.autoResolveConflict(mikeWs, conflictReport, conflict);
        }
        op.run(null);
        // Only one of the three property conflicts is expected to be resolvable automatically; the
        // refreshed report below must then show the other two.
        assertEquals(1, op.numberOfConflictsResolved());

        ILogicalConflictReport newConflictReport = mikeFSV.conflictReport(null);
        assertEquals(2, newConflictReport.conflicts().size());
        assertEquals(0, newConflictReport.autoMergeChanges().size());

        // The comparator is rooted at the shareable for the project folder and checks the local
        // tree against the component's state in the workspace, here with an empty set as the last
        // argument.
        FileSystemComparator comparator = new FileSystemComparator((Shareable) SharingManager.getInstance().findShareable(
                new PathLocation(eclipseProject.getLocation()), ResourceType.FOLDER));
        comparator.assertEquals(mikeWs, component, ResourceTestUtils.getHandle(eclipseProject), new HashSet<>());

        op = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler, IRepositoryResolver.EXISTING_SHARED);
        for (ILogicalConflict conflict : conflictReport.conflicts()) {
            op.autoResolveConflict(mikeWs, newConflictReport, conflict);
        }
        assertEquals(1, op.numberOfConflictsResolved());
    }

    public void testProposedIsMixedDelimiters() throws Exception {
        String project = getProjectPrefix();

        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspace(repo, getProjectName(), new String[0]);
        final IWorkspaceConnection mikeWs = (IWorkspaceConnection) pathToFileItems.get("workspaceConnection");
        final IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");

        // Create the eclipse project
        IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(project.substring(1));
        eclipseProject.create(null);
        eclipseProject.open(null);

        // Create /src
        IFolder src = eclipseProject.getFolder("src");
        src.create(true, true, null);

        // share it
        IShareOperation shareOp = IOperationFactory.instance.getShareOperation(null);
        shareOp.share(mikeWs, null, component, Collections.singletonList(new PathLocation(eclipseProject.getLocation())), false, null);
        shareOp.run(null);

        // Create file "a.txt"
        IFile a_txt = src.getFile("a.txt");
        String text = "line1\r\nline2\r\nline3\nline4\n";
        a_txt.create(new ByteArrayInputStream(text.getBytes()), true, null);
        IShareable aShareable = (IShareable) a_txt.getAdapter(IShareable.class);
        
        // Set the content type of a.txt to be "text/plain" with no line delimiter
        IChangePropertiesOperation setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
        setPropertiesOp.setContentType(aShareable, "text/plain");
        // With no line delimiter set, the mixed endings are stored exactly as written rather than
        // normalised.
        setPropertiesOp.setLineDelimiter(aShareable, FileLineDelimiter.LINE_DELIMITER_NONE);
        setPropertiesOp.run(null);

        // And commit
        ICheckinOperation commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "test");
        commitOp.run(null);
        mikeWs.closeChangeSets(mikeWs.activeChangeSets(), null);

        // Modify a.txt and commit
        String text2 = "line1\r\nline2\r\nline3\nline4 modified\n";
        a_txt.setContents(new ByteArrayInputStream(text2.getBytes()), true, true, null);
        commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
        commitOp.run(null);

        // Close the change set
        List changeSets = mikeWs.activeChangeSets();
        mikeWs.closeChangeSets(changeSets, null);
        
        // suspend
        ISuspendOperation suspendOp = IOperationFactory.instance.getSuspendOperation(null);
        suspendOp.suspend(mikeWs, changeSets);
        suspendOp.run(null);

        // Modify a.txt
        String text3 = "line1\nline2\nline3\nline4\n";
        a_txt.setContents(new ByteArrayInputStream(text3.getBytes()), true, true, null);

        // And set it as html with LF delimiters
        setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
        setPropertiesOp.setContentType(aShareable, "text/html");
        // Declaring LF together with the all-LF content keeps this side consistent, so after
        // resume the suspended change is the one carrying mixed endings.
        setPropertiesOp.setLineDelimiter(aShareable, FileLineDelimiter.LINE_DELIMITER_LF);
        setPropertiesOp.run(null);

        // commit
        commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
        commitOp.run(null);

        IResumeOperation resumeOp = IOperationFactory.instance.getResumeOperation(null);
        resumeOp.resume(mikeWs, changeSets);
        resumeOp.run(null);

        IFileSystemView mikeFSV = FileSystemCore.getFileSystemManager(repo).getFileSystemView(mikeWs);
        ILogicalConflictReport conflictReport = mikeFSV.conflictReport(null);
        // Only a.txt was modified on both sides, so exactly one conflict is expected.
        assertEquals(1, conflictReport.conflicts().size());
        assertEquals(0, conflictReport.autoMergeChanges().size());

        AutoResolveConflictsDilemmaHandler dilemmaHandler = new AutoResolveConflictsDilemmaHandler() {
            public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler() {
                return new MarkAsMergedDilemmaHandler() {
                    public int uncheckedInChanges(Collection<ILocalChange> changes) {
                        return 0;
                    }
                };
            }
        };

        IAutoResolveConflictsOperation op = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler, IRepositoryResolver.EXISTING_SHARED);
        for (ILogicalConflict conflict : conflictReport.conflicts()) {
            op.autoResolveConflict(mikeWs, conflictReport, conflict);
        }
        op.run(null);
        // The single conflict must be resolved, leaving the refreshed report below with no
        // conflicts and no auto-merge changes.
        assertEquals(1, op.numberOfConflictsResolved());

        conflictReport = mikeFSV.conflictReport(null);
        assertEquals(0, conflictReport.conflicts().size());
        assertEquals(0, conflictReport.autoMergeChanges().size());

        FileSystemComparator comparator = new FileSystemComparator((Shareable) SharingManager.getInstance().findShareable(
                new PathLocation(eclipseProject.getLocation()), ResourceType.FOLDER));
        // Checks that the local files, including the merged a.txt, match what the workspace now
        // holds for the component.
        comparator.assertEquals(mikeWs, component, ResourceTestUtils.getHandle(eclipseProject), new HashSet<>());

        String expectedContent = "line1\nline2\nline3\nline4 modified\n";
        // The item is fetched through the workspace configuration from the shareable's remote
        // handle, so the check below reads the stored repository version rather than the local
        // file.
        IFileItem aLatest = (IFileItem) mikeWs.configuration(component).fetchCompleteItem(aShareable.getRemote(null), null);
        // The estimated converted length only sets the initial buffer capacity; the stream grows
        // if the retrieved content is longer.
        ByteArrayOutputStream remoteBytes = new ByteArrayOutputStream((int) aLatest.getContent().getEstimatedConvertedLength());
        FileSystemCore.getContentManager(repo).retrieveContent(aLatest, aLatest.getContent(), remoteBytes, null);
        // Comparing raw bytes makes the delimiter difference visible, which a line-based
        // comparison could hide.
        sameContents(expectedContent.getBytes(), remoteBytes.toByteArray());
    }
}
