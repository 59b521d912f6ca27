/*
 * Drives a mod/mod conflict on two text files through the filesystem client's auto-resolve
 * operation and checks what happens when required changes are missing. The test builds shared
 * history in one workspace by checking in a baseline, then a move-plus-edit, and suspending it. It
 * then checks in a competing edit and resumes the suspended change sets to produce conflicts.
 * Anonymous dilemma handlers record the missing-required-changes callback. After the failed run,
 * the test checks that the conflict report is unchanged and that both files still sit in the old
 * folder with the second contributor's text.
 */
package com.ibm.team.filesystem.client.tests.internal.conflicts;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.operations.ApplyAcceptedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.IAutoResolveConflictsOperation;
import com.ibm.team.filesystem.client.operations.IChangePropertiesOperation;
import com.ibm.team.filesystem.client.operations.ICheckinOperation;
import com.ibm.team.filesystem.client.operations.IResumeOperation;
import com.ibm.team.filesystem.client.operations.IShareOperation;
import com.ibm.team.filesystem.client.operations.ISuspendOperation;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.tests.internal.core.AbstractAutoRegistryLoginTest;
import com.ibm.team.filesystem.client.tests.internal.utils.ResourceTestUtils;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Tests for auto-resolving mod/mod conflicts.
 */
public class ModModAutoResolveTests extends AbstractAutoRegistryLoginTest {
    private static final String CR = "\r";
    private static final String CRLF = "\r\n";
    private static final String LF = "\n";
    private static final String txt1ContentNoEndline = "text line 1";
    private static final String txt1ContentLF = "text line 1" + LF + "text line 2" + LF + "text line 3" + LF
            + "text line 4" + LF + "text line 5" + LF + "text line 6" + LF + "text line 7" + LF + "text line 8" + LF
            + "text line 9" + LF + "text line 10" + LF;
    private static final String txt1ContentCRLF = "text line 1" + CRLF + "text line 2" + CRLF + "text line 3" + CRLF
            + "text line 4" + CRLF + "text line 5" + CRLF + "text line 6" + CRLF + "text line 7" + CRLF
            + "text line 8" + CRLF + "text line 9" + CRLF + "text line 10" + CRLF;
    private static final String txt1ContentCR = "text line 1" + CR + "text line 2" + CR + "text line 3" + CR
            + "text line 4" + CR + "text line 5" + CR + "text line 6" + CR + "text line 7" + CR + "text line 8" + CR
            + "text line 9" + CR + "text line 10" + CR;
    private static final String txt1Mod1ContentLF = "text line 1" + LF + "Modified text line 2" + LF
            + "Modified text line 3" + LF + "text line 4" + LF + "text line 5" + LF + "text line 6" + LF + "text line 7"
            + LF + "text line 8" + LF + "text line 9" + LF + "text line 10" + LF;
    private static final String txt1Mod1ContentCRLF = "text line 1" + CRLF + "Modified text line 2" + CRLF
            + "Modified text line 3" + CRLF + "text line 4" + CRLF + "text line 5" + CRLF + "text line 6" + CRLF
            + "text line 7" + CRLF + "text line 8" + CRLF + "text line 9" + CRLF + "text line 10" + CRLF;
    private static final String txt1Mod1ContentCR = "text line 1" + CR + "Modified text line 2" + CR
            + "Modified text line 3" + CR + "text line 4" + CR + "text line 5" + CR + "text line 6" + CR + "text line 7"
            + CR + "text line 8" + CR + "text line 9" + CR + "text line 10" + CR;
    private static final String txt1Mod2ContentLF = "text line 1" + LF + "text line 2" + LF + "text line 3" + LF
            + "text line 4" + LF + "text line 5" + LF + "Modified text line 6" + LF + "text line 7" + LF + "text line 8"
            + LF + "text line 10" + LF;
    private static final String txt1Mod2ContentCRLF = "text line 1" + CRLF + "text line 2" + CRLF + "text line 3"
            + CRLF + "text line 4" + CRLF + "text line 5" + CRLF + "Modified text line 6" + CRLF + "text line 7" + CRLF
            + "text line 8" + CRLF + "text line 10" + CRLF;
    private static final String txt1Mod2ContentCR = "text line 1" + CR + "text line 2" + CR + "text line 3" + CR
            + "text line 4" + CR + "text line 5" + CR + "Modified text line 6" + CR + "text line 7" + CR + "text line 8"
            + CR + "text line 10" + CR;
    private static final String txt2ContentNoEndline = "text line 2";
    private static final String txt1MergedContentCR = "text line 1" + CR + "Modified text line 2" + CR
            + "Modified text line 3" + CR + "text line 4" + CR + "text line 5" + CR + "Modified text line 6" + CR
            + "text line 7" + CR + "text line 8" + CR + "text line 10";
    private static final String txt1Contributor1AutoMergableLF = "Modified text line 1" + LF + "text line 2" + LF
            + "text line 3" + LF + "text line 4" + LF + "text line 5" + LF + "text line 6" + LF + "text line 7" + LF
            + "text line 8" + LF + "text line 9" + LF + "text line 10" + LF;
    private static final String txt1Contributor2AutoMergeableLF = "text line 1" + LF + "text line 2" + LF
            + "text line 3" + LF + "text line 4" + LF + "text line 5" + LF + "text line 6" + LF + "text line 7" + LF
            + "text line 8" + LF + "Modified text line 9" + LF + "text line 10" + LF;
    private static final String txt1MergedAutoMergableLF = "Modified text line 1" + LF + "text line 2" + LF
            + "text line 3" + LF + "text line 4" + LF + "text line 5" + LF + "text line 6" + LF + "text line 7" + LF
            + "text line 8" + LF + "Modified text line 9" + LF + "text line 10" + LF;
    private static final String txt1Contributor1NotAutoMergableLF = "Modified1 text line 1" + LF + "text line 2" + LF
            + "text line 3" + LF + "text line 4" + LF + "text line 5" + LF + "text line 6" + LF + "text line 7" + LF
            + "text line 8" + LF + "text line 9" + LF + "text line 10" + LF;
    private static final String txt1Contributor2NotAutoMergableLF = "Modified2 text line 1" + LF + "text line 2" + LF
            + "text line 3" + LF + "text line 4" + LF + "text line 5" + LF + "text line 6" + LF + "text line 7" + LF
            + "text line 8" + LF + "text line 9" + LF + "text line 10" + LF;

    /*
     * @see TestCase#setUp()
     */
    @Override
    public void setUp() throws Exception {
        super.setUp();
    }

    /*
     * @see TestCase#tearDown()
     */
    @Override
    protected void tearDown() throws Exception {
        // The superclass teardown runs before the shared resource helper cleans up.
        super.tearDown();
        ResourceTestUtils.cleanup();
    }

    public ModModAutoResolveTests(String name) {
        super(name);
    }

    public void testFileMovedOldFolderDeleted() throws Exception {
        final String project = getProjectPrefix();
        // Create the workspace and connection
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspace(repo, getProjectName(),
                new String[] {});
        IWorkspaceConnection mikeWs = (IWorkspaceConnection) pathToFileItems.get("workspaceConnection"); //$NON-NLS-1$
        IComponentHandle component = (IComponentHandle) pathToFileItems.get("component"); //$NON-NLS-1$
        // The Eclipse project name is the test's project prefix with its first character dropped.
        IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(project.substring(1));
        eclipseProject.create(null);
        eclipseProject.open(null);
        IFolder src = eclipseProject.getFolder("src"); //$NON-NLS-1$
        src.create(true, true, null);
        // The project directory is shared into the workspace's component before any files are
        // created, so later check-ins find the resources already shared.
        IShareOperation shareOp = IOperationFactory.instance.getShareOperation(null);
        shareOp.share(mikeWs, null, component, Collections.singletonList(new PathLocation(eclipseProject.getLocation())),
                false, null);
        shareOp.run(null);
        IFolder pkg1 = src.getFolder("pkg1"); //$NON-NLS-1$
        pkg1.create(true, true, null);
        IFolder pkgInternal = src.getFolder("internal"); //$NON-NLS-1$
        pkgInternal.create(true, true, null);
        IFile a_txt = pkgInternal.getFile("a.txt"); //$NON-NLS-1$
        a_txt.create(new ByteArrayInputStream(txt1ContentLF.getBytes()), true, null);
        IShareable aShareable = (IShareable) a_txt.getAdapter(IShareable.class);
        IFile b_txt = pkgInternal.getFile("b.txt"); //$NON-NLS-1$
        b_txt.create(new ByteArrayInputStream(txt1ContentLF.getBytes()), true, null);
        IShareable bShareable = (IShareable) b_txt.getAdapter(IShareable.class);
        // Marks both files as text/plain with LF delimiters and applies this in one run before the
        // first check-in.
        IChangePropertiesOperation setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
        setPropertiesOp.setContentType(aShareable, "text/plain"); //$NON-NLS-1$
        setPropertiesOp.setLineDelimiter(aShareable, FileLineDelimiter.LINE_DELIMITER_LF);
        setPropertiesOp.setContentType(bShareable, "text/plain"); //$NON-NLS-1$
        setPropertiesOp.setLineDelimiter(bShareable, FileLineDelimiter.LINE_DELIMITER_LF);
        setPropertiesOp.run(null);
        // Checks in the baseline contents of both files in src/internal.
        ICheckinOperation commitOp = IOperationFactory.instance.getCheckinOperation(null,
                IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null,
                "test"); //$NON-NLS-1$
        commitOp.run(null);

        // Closing the baseline change sets keeps the next edit in its own change set, separate
        // from the baseline.
        mikeWs.closeChangeSets(mikeWs.activeChangeSets(), null);
        a_txt.setContents(new ByteArrayInputStream(txt1Contributor1AutoMergableLF.getBytes()), true, true, null);
        b_txt.setContents(new ByteArrayInputStream(txt1Contributor1NotAutoMergableLF.getBytes()), true, true, null);
        // IFile.move leaves the a_txt and b_txt handles pointing at src/internal, which the later
        // setContents calls rely on.
        a_txt.move(pkg1.getFullPath().append("a.txt"), true, null); //$NON-NLS-1$
        b_txt.move(pkg1.getFullPath().append("b.txt"), true, null); //$NON-NLS-1$
        pkgInternal.delete(true, null);
        commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null,
                "");
        commitOp.run(null);
        // The move/edit change sets are captured before closing so the same list can be suspended
        // and later resumed.
        List changeSets = mikeWs.activeChangeSets();
        mikeWs.closeChangeSets(changeSets, null);
        // Suspending takes these change sets out of the workspace; the next setContents calls
        // write through the src/internal handles.
        ISuspendOperation suspendOp = IOperationFactory.instance.getSuspendOperation(null);
        suspendOp.suspend(mikeWs, changeSets);
        suspendOp.run(null);
        a_txt.setContents(new ByteArrayInputStream(txt1Contributor2AutoMergeableLF.getBytes()), true, true, null);
        b_txt.setContents(new ByteArrayInputStream(txt1Contributor2NotAutoMergableLF.getBytes()), true, true, null);
        commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null,
                "");
        commitOp.run(null);
        // Resuming the suspended move/edit change sets on top of the second edit is what creates
        // the mod/mod conflicts.
        IResumeOperation resumeOp = IOperationFactory.instance.getResumeOperation(null);
        resumeOp.resume(mikeWs, changeSets);
        resumeOp.run(null);
        IFileSystemView mikeFSV = FileSystemCore.getFileSystemManager(repo).getFileSystemView(mikeWs);
        // The report is expected to hold two conflicts, one per file, and three auto-mergeable
        // changes.
        ILogicalConflictReport conflictReport = mikeFSV.conflictReport(null);
        assertEquals(2, conflictReport.conflicts().size());
        assertEquals(3, conflictReport.autoMergeChanges().size());

        /* Make sure missing required changes on AutoResolve gives an Exception */
        final boolean[] missingRequiredChangesHit = { false };
        // Both handler hooks return 0. The apply-accepted hook also sets a flag, so the test can
        // confirm that the missing-required-changes path was reached.
        AutoResolveConflictsDilemmaHandler dilemmaHandler = new AutoResolveConflictsDilemmaHandler() {
            @Override
            public ApplyAcceptedDilemmaHandler getApplyAcceptedDilemmaHandler() {
                return new ApplyAcceptedDilemmaHandler() {
                    @Override
                    public int missingRequiredChanges(Collection<ILogicalChange> requiredChanges) {
                        missingRequiredChangesHit[0] = true;
                        return 0;
                    }
                };
            }

            @Override
            public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler() {
                return new MarkAsMergedDilemmaHandler() {
                    @Override
                    public int uncheckedInChanges(Collection<ILocalChange> changes) {
                        // Unchecked-in local changes are answered with 0 and not recorded, since
                        // this test only asserts on the missing-required-changes path.
                        return 0;
                    }
                };
            }
        };
        // A single operation is queued with every conflict and every auto-merge change from the
        // same report before it runs once.
        IAutoResolveConflictsOperation op = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler,
                IRepositoryResolver.EXISTING_SHARED);
        for (ILogicalConflict conflict : conflictReport.conflicts()) {
            op.autoResolveConflict(mikeWs, conflictReport, conflict);
        }
        for (ILogicalChange change : conflictReport.autoMergeChanges()) {
            op.autoResolveConflict(mikeWs, conflictReport, change);
        }
        // Running the queued resolution must throw FileSystemException; reaching fail() means the
        // operation completed without error.
        try {
            op.run(null);
            fail();
        } catch (FileSystemException e) {
            /* Expected */
        }
        // The flag proves the missing-required-changes hook fired, and exactly one conflict is
        // reported as resolved before the failure.
        assertTrue(missingRequiredChangesHit[0]);
        assertEquals(1, op.numberOfConflictsResolved());

        /* Refresh after the Auto-Resolve commits */
        conflictReport = mikeFSV.conflictReport(null);
        // A fresh report taken after the failed run still shows two conflicts and three auto-merge
        // changes.
        assertEquals(2, conflictReport.conflicts().size());
        assertEquals(3, conflictReport.autoMergeChanges().size());

        /* There should still be two files in the old folder with their remote contents */
        a_txt = pkgInternal.getFile("a.txt"); //$NON-NLS-1$
        // The handle is re-fetched in src/internal because the resume did not move the files there
        // locally.
        InputStream is = a_txt.getContents(true);
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Copies the stream byte by byte until read() returns -1 at end of stream.
        for (int b = is.read(); b != -1; b = is.read()) {
            baos.write(b);
        }
        is.close();
        baos.close();
        // Decoding with the default charset matches the default-charset getBytes() used when
        // writing, and the content is plain ASCII.
        String newContents = new String(baos.toByteArray());
        assertEquals(txt1Contributor2AutoMergeableLF, newContents);
        b_txt = pkgInternal.getFile("b.txt"); //$NON-NLS-1$
        is = b_txt.getContents(true);
        baos = new ByteArrayOutputStream();
        for (int b = is.read(); b != -1; b = is.read()) {
            baos.write(b);
        }
        is.close();
        baos.close();
        newContents = new String(baos.toByteArray());
        assertEquals(txt1Contributor2NotAutoMergableLF, newContents);
    }

}
