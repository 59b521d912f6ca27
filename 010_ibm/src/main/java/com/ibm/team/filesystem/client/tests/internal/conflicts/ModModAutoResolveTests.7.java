/*
 * Tests automatic conflict resolution when the same files get competing content and property
 * changes in one repository workspace. Each test creates a remote workspace and component, shares
 * a new Eclipse project into it and checks in a baseline. It then checks in a first round of
 * edits, closes and suspends those change sets, and checks in a second round made on top of the
 * baseline. Resuming the first round brings both rounds together as conflicts. Every conflict in
 * the report is queued on one auto-resolve operation and run once, and the test checks the
 * resolved count, a freshly computed report and the resulting file state.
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
import com.ibm.team.filesystem.client.operations.IFailedAutoResolveRequest;
import com.ibm.team.filesystem.client.operations.IResumeOperation;
import com.ibm.team.filesystem.client.operations.IShareOperation;
import com.ibm.team.filesystem.client.operations.ISuspendOperation;
import com.ibm.team.filesystem.client.operations.MarkAsMergedDilemmaHandler;
import com.ibm.team.filesystem.client.tests.internal.core.AbstractAutoRegistryLoginTest;
import com.ibm.team.filesystem.client.tests.internal.utils.FileSystemComparator;
import com.ibm.team.filesystem.client.tests.internal.utils.ResourceTestUtils;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.io.ByteArrayInputStream;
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

/**
 * Uses the inherited repo field and the project naming helpers of the login test base; each test
 * builds its own workspace, component and Eclipse project, so the tests share no state besides
 * those.
 */
@SuppressWarnings({"nls", "restriction"})
public class ModModAutoResolveTests extends AbstractAutoRegistryLoginTest {
    
    // Four text files each get changes on both sides: a.txt, b.txt and c.txt hold LF, CRLF and
    // bare CR line endings, while d.txt holds the same bytes as c.txt and its content is never
    // rewritten after the baseline. Of the four conflicts, two are expected to be resolved
    // automatically and two to remain.
    public void testBasicConflict() throws Exception {
        // The prefix's first character is dropped when the Eclipse project is named below, so the
        // prefix must be at least one character long.
        String project = getProjectPrefix();

        // The helper returns a map from which the workspace connection and component are read
        // under the keys "workspaceConnection" and "component"; an empty array of paths is passed
        // for the initial content.
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspace(repo, getProjectName(), new String[] {}); //$NON-NLS-1$
        IWorkspaceConnection mikeWs = (IWorkspaceConnection) pathToFileItems.get("workspaceConnection");
        IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");
        
        // Create the project in the workspace and share it
        IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(project.substring(1));
        // The project must exist and be open before the src folder can be created in it; the
        // folder is created with force and local both true.
        eclipseProject.create(null);
        eclipseProject.open(null);
        IFolder src = eclipseProject.getFolder("src");
        src.create(true, true, null);
        
        // Shares the project's location into mikeWs under the component, so files created later
        // under src are picked up by the check-ins that follow.
        IShareOperation shareOp = IOperationFactory.instance.getShareOperation(null);
        shareOp.share(mikeWs, null, component, Collections.singletonList(new PathLocation(eclipseProject.getLocation())), false, null);
        shareOp.run(null);
        
        IFile a_txt = src.getFile("a.txt");
        // Baseline for a.txt: ten lines, each ending in LF.
        a_txt.create(new ByteArrayInputStream(("text line 1\n" +
                                        "text line 2\n" +
                                        "text line 3\n" +
                                        "text line 4\n" +
                                        "text line 5\n" +
                                        "text line 6\n" +
                                        "text line 7\n" +
                                        "text line 8\n" +
                                        "text line 9\n" +
                                        "text line 10\n").getBytes()), true, null);
        // The IShareable adapters are what the property operations act on and what the second test
        // later reads properties back from.
        IShareable aShareable = (IShareable) a_txt.getAdapter(IShareable.class);
        
        IFile b_txt = src.getFile("b.txt");
        // Baseline for b.txt: the same ten lines ending in CRLF.
        b_txt.create(new ByteArrayInputStream(("text line 1\r\n" +
                                        "text line 2\r\n" +
                                        "text line 3\r\n" +
                                        "text line 4\r\n" +
                                        "text line 5\r\n" +
                                        "text line 6\r\n" +
                                        "text line 7\r\n" +
                                        "text line 8\r\n" +
                                        "text line 9\r\n" +
                                        "text line 10\r\n").getBytes()), true, null);
        IShareable bShareable = (IShareable) b_txt.getAdapter(IShareable.class);
        
        IFile c_txt = src.getFile("c.txt");
        // Baseline for c.txt: the same ten lines ending in bare CR.
        c_txt.create(new ByteArrayInputStream(("text line 1\r" +
                                        "text line 2\r" +
                                        "text line 3\r" +
                                        "text line 4\r" +
                                        "text line 5\r" +
                                        "text line 6\r" +
                                        "text line 7\r" +
                                        "text line 8\r" +
                                        "text line 9\r" +
                                        "text line 10\r").getBytes()), true, null);
        IShareable cShareable = (IShareable) c_txt.getAdapter(IShareable.class);
        
        IFile d_txt = src.getFile("d.txt");
        // d.txt starts with exactly the bytes of c.txt, but unlike c.txt its content stays
        // unchanged in both rounds, so only its properties take part in its conflict.
        d_txt.create(new ByteArrayInputStream(("text line 1\r" +
                                               "text line 2\r" +
                                               "text line 3\r" +
                                               "text line 4\r" +
                                               "text line 5\r" +
                                               "text line 6\r" +
                                               "text line 7\r" +
                                               "text line 8\r" +
                                               "text line 9\r" +
                                               "text line 10\r").getBytes()), true, null);
        IShareable dShareable = (IShareable) d_txt.getAdapter(IShareable.class);
        
        // Baseline properties are text/plain for all four files, with delimiters LF, CRLF, NONE
        // and NONE; the same operation is run once for a to c and then again with d's settings.
        IChangePropertiesOperation setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
        setPropertiesOp.setContentType(aShareable, "text/plain");
        setPropertiesOp.setLineDelimiter(aShareable, FileLineDelimiter.LINE_DELIMITER_LF);
        setPropertiesOp.setContentType(bShareable, "text/plain");
        setPropertiesOp.setLineDelimiter(bShareable, FileLineDelimiter.LINE_DELIMITER_CRLF);
        setPropertiesOp.setContentType(cShareable, "text/plain");
        setPropertiesOp.setLineDelimiter(cShareable, FileLineDelimiter.LINE_DELIMITER_NONE);
        setPropertiesOp.run(null);
        setPropertiesOp.setContentType(dShareable, "text/plain");
        setPropertiesOp.setLineDelimiter(dShareable, FileLineDelimiter.LINE_DELIMITER_NONE);
        setPropertiesOp.run(null);
        
        // Checks in the baseline with the comment "test"; closing the active change sets
        // afterwards makes the next round of edits land in new change sets that can be captured
        // and suspended as a group.
        ICheckinOperation commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "test");
        commitOp.run(null);
        mikeWs.closeChangeSets(mikeWs.activeChangeSets(), null);
        
        
        a_txt.setContents(new ByteArrayInputStream(("text line 1\n" +
                                        "Modified text line 2\n" +
                                        "Modified text line 3\n" +
                                        "text line 4\n" +
                                        "text line 5\n" +
                                        "text line 6\n" +
                                        "text line 7\n" +
                                        "text line 8\n" +
                                        "text line 9\n" +
                                        "text line 10\n").getBytes()), true, true, null);
        
        b_txt.setContents(new ByteArrayInputStream(("text line 1\r\n" +
                                        "Modified text line 2\r\n" +
                                        "Modified text line 3\r\n" +
                                        "text line 4\r\n" +
                                        "text line 5\r\n" +
                                        "text line 6\r\n" +
                                        "text line 7\r\n" +
                                        "text line 8\r\n" +
                                        "text line 9\r\n" +
                                        "text line 10\r\n").getBytes()), true, true, null);
        
        c_txt.setContents(new ByteArrayInputStream(("text line 1\r" +
                                        "Modified text line 2\r" +
                                        "Modified text line 3\r" +
                                        "text line 4\r" +
                                        "text line 5\r" +
                                        "text line 6\r" +
                                        "text line 7\r" +
                                        "text line 8\r" +
                                        "text line 9\r" +
                                        "text line 10\r").getBytes()), true, true, null);
        // Round one properties: a becomes text/html with CRLF, b text/special with CR, c
        // text/stuff with the value returned by getPlatformDelimiter(), and d text/stuff with
        // LINE_DELIMITER_PLATFORM.
        setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
        setPropertiesOp.setContentType(aShareable, "text/html");
        setPropertiesOp.setLineDelimiter(aShareable, FileLineDelimiter.LINE_DELIMITER_CRLF);
        setPropertiesOp.setContentType(bShareable, "text/special");
        setPropertiesOp.setLineDelimiter(bShareable, FileLineDelimiter.LINE_DELIMITER_CR);
        setPropertiesOp.setContentType(cShareable, "text/stuff");
        setPropertiesOp.setLineDelimiter(cShareable, FileLineDelimiter.getPlatformDelimiter());
        setPropertiesOp.setContentType(dShareable, "text/stuff");
        setPropertiesOp.setLineDelimiter(dShareable, FileLineDelimiter.LINE_DELIMITER_PLATFORM);
        setPropertiesOp.run(null);
    
        // Checks in round one with an empty comment.
        commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
        commitOp.run(null);
        
        // The list of active change sets, which now holds round one, is kept; the same list is
        // later handed to both suspend and resume.
        List changeSets = mikeWs.activeChangeSets();
        mikeWs.closeChangeSets(changeSets, null);
        
        // Suspending round one takes it out of the workspace, so the content written next is based
        // on the baseline rather than on round one.
        ISuspendOperation suspendOp = IOperationFactory.instance.getSuspendOperation(null);
        suspendOp.suspend(mikeWs, changeSets);
        suspendOp.run(null);
        
        a_txt.setContents(new ByteArrayInputStream(("text line 1\n" +
                                        "text line 2\n" +
                                        "text line 3\n" +
                                        "text line 4\n" +
                                        "text line 5\n" +
                                        "Modified text line 6\n" +
                                        "text line 7\n" +
                                        "text line 8\n" +
                                        "text line 10\n").getBytes()), true, true, null);
        
        b_txt.setContents(new ByteArrayInputStream(("text line 1\r\n" +
                                        "text line 2\r\n" +
                                        "text line 3\r\n" +
                                        "text line 4\r\n" +
                                        "text line 5\r\n" +
                                        "Modified text line 6\r\n" +
                                        "text line 7\r\n" +
                                        "text line 8\r\n" +
                                        "text line 10\r\n").getBytes()), true, true, null);
        
        c_txt.setContents(new ByteArrayInputStream(("text line 1\r" +
                                        "text line 2\r" +
                                        "text line 3\r" +
                                        "text line 4\r" +
                                        "text line 5\r" +
                                        "Modified text line 6\r" +
                                        "text line 7\r" +
                                        "text line 8\r" +
                                        "text line 10\r").getBytes()), true, true, null);
        // Round two properties: a gets CR against round one's CRLF and keeps its content type, b
        // gets text/different against round one's text/special and keeps its delimiter, while c
        // and d get the same type and delimiter they received in round one.
        setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
        setPropertiesOp.setLineDelimiter(aShareable, FileLineDelimiter.LINE_DELIMITER_CR);
        setPropertiesOp.setContentType(bShareable, "text/different");
        setPropertiesOp.setContentType(cShareable, "text/stuff");
        setPropertiesOp.setLineDelimiter(cShareable, FileLineDelimiter.getPlatformDelimiter());
        setPropertiesOp.setLineDelimiter(dShareable, FileLineDelimiter.LINE_DELIMITER_PLATFORM);
        setPropertiesOp.run(null);

        // Checks in round two, again with an empty comment.
        commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
        commitOp.run(null);

        // Resuming round one puts it back on top of the checked-in round two, which produces the
        // conflicts counted next.
        IResumeOperation resumeOp = IOperationFactory.instance.getResumeOperation(null);
        resumeOp.resume(mikeWs, changeSets);
        resumeOp.run(null);
        
        // The conflict report is computed from a file system view over mikeWs; besides the
        // conflicts, the test expects nothing listed as an auto-merge change.
        IFileSystemView mikeFSV = FileSystemCore.getFileSystemManager(repo).getFileSystemView(mikeWs);
        ILogicalConflictReport conflictReport = mikeFSV.conflictReport(null);
        assertEquals(4, conflictReport.conflicts().size()); // One for each file
        assertEquals(0, conflictReport.autoMergeChanges().size());
        // Only the mark-as-merged dilemma is overridden, and it returns 0 for any collection of
        // unchecked-in local changes; all other callbacks keep the behaviour of
        // AutoResolveConflictsDilemmaHandler.
        AutoResolveConflictsDilemmaHandler dilemmaHandler = new AutoResolveConflictsDilemmaHandler() {
            public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler() {
                return new MarkAsMergedDilemmaHandler() {
                    public int uncheckedInChanges(Collection<ILocalChange> markAsMergedRequests) {
                        return 0;
                    }
                };
            }
        };
        // All conflicts from the same report are queued before a single run;
        // numberOfConflictsResolved is read only after run has finished.
        IAutoResolveConflictsOperation op = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler, IRepositoryResolver.EXISTING_SHARED);
        for (ILogicalConflict conflict : conflictReport.conflicts()) {
            op.autoResolveConflict(mikeWs, conflictReport, conflict);
        }
        op.run(null);
        // Two of the four conflicts are resolved; the assertions do not say which two.
        assertEquals(2, op.numberOfConflictsResolved());
        
        // A new report is computed rather than reusing the old one, so it reflects the state left
        // by the run: two conflicts remain and still no auto-merge changes.
        conflictReport = mikeFSV.conflictReport(null);
        assertEquals(2, conflictReport.conflicts().size());
        assertEquals(0, conflictReport.autoMergeChanges().size());

        // Compares the component's state in mikeWs with the local project, which is located
        // through the shareable found at the project folder's location; an empty set is passed as
        // the last argument.
        FileSystemComparator comparator = new FileSystemComparator((Shareable) SharingManager.getInstance().findShareable(new PathLocation(eclipseProject.getLocation()), ResourceType.FOLDER));
        comparator.assertEquals(mikeWs, component, ResourceTestUtils.getHandle(eclipseProject), new HashSet());
    }
    
    // A single file gets a content type change on one side and a line-delimiter change on the
    // other, with no content change on either side. The test checks that the missing-merger
    // callback is never called and that both property changes survive the resolution.
    public void testNoMergerPromptForAutoPropertyMerge() throws Exception {
        String project = getProjectPrefix();

        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspace(repo, getProjectName(), new String[] {}); //$NON-NLS-1$
        IWorkspaceConnection mikeWs = (IWorkspaceConnection) pathToFileItems.get("workspaceConnection");
        IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");
        
        // Create the project in the workspace and share it
        IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(project.substring(1));
        eclipseProject.create(null);
        eclipseProject.open(null);
        IFolder src = eclipseProject.getFolder("src");
        src.create(true, true, null);
        
        IShareOperation shareOp = IOperationFactory.instance.getShareOperation(null);
        shareOp.share(mikeWs, null, component, Collections.singletonList(new PathLocation(eclipseProject.getLocation())), false, null);
        shareOp.run(null);
        
        // The file is given an unrecognized extension and, below, the content type
        // application/unknown; even so, the missing-merger callback must not fire during the
        // resolution.
        IFile a_file = src.getFile("a.unknownExtension");
        a_file.create(new ByteArrayInputStream(("text line 1\n" +
                                        "text line 2\n" +
                                        "text line 3\n" +
                                        "text line 4\n" +
                                        "text line 5\n" +
                                        "text line 6\n" +
                                        "text line 7\n" +
                                        "text line 8\n" +
                                        "text line 9\n" +
                                        "text line 10\n").getBytes()), true, null);
        IShareable aShareable = (IShareable) a_file.getAdapter(IShareable.class);
        
        IChangePropertiesOperation setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
        setPropertiesOp.setContentType(aShareable, "application/unknown");
        setPropertiesOp.setLineDelimiter(aShareable, FileLineDelimiter.LINE_DELIMITER_LF);
        setPropertiesOp.run(null);
        
        ICheckinOperation commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "test");
        commitOp.run(null);
        mikeWs.closeChangeSets(mikeWs.activeChangeSets(), null);
        
        // Round one changes only the content type, to something/different.
        setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
        setPropertiesOp.setContentType(aShareable, "something/different");
        setPropertiesOp.run(null);
        
        // Checks in round one with an empty comment.
        commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
        commitOp.run(null);
        
        // Keeps round one's change sets and closes them, as in the first test, so they can be
        // suspended and later resumed as a group.
        List changeSets = mikeWs.activeChangeSets();
        mikeWs.closeChangeSets(changeSets, null);
        
        // Suspending round one means the change made next is based on the baseline properties.
        ISuspendOperation suspendOp = IOperationFactory.instance.getSuspendOperation(null);
        suspendOp.suspend(mikeWs, changeSets);
        suspendOp.run(null);
        
        // Round two changes only the line delimiter, from LF to NONE.
        setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
        setPropertiesOp.setLineDelimiter(aShareable, FileLineDelimiter.LINE_DELIMITER_NONE);
        setPropertiesOp.run(null);

        // Checks in round two with an empty comment.
        commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
        ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
        commitOp.run(null);

        // Resuming round one produces a single conflict on the file.
        IResumeOperation resumeOp = IOperationFactory.instance.getResumeOperation(null);
        resumeOp.resume(mikeWs, changeSets);
        resumeOp.run(null);
        
        IFileSystemView mikeFSV = FileSystemCore.getFileSystemManager(repo).getFileSystemView(mikeWs);
        ILogicalConflictReport conflictReport = mikeFSV.conflictReport(null);
        assertEquals(1, conflictReport.conflicts().size()); // One for each file
        assertEquals(0, conflictReport.autoMergeChanges().size());
        
        // A one-element array lets the anonymous handler record a call, since a captured local
        // must be effectively final and a plain boolean could not be assigned.
        final boolean[] missingMergerCalled = new boolean[1];
        AutoResolveConflictsDilemmaHandler dilemmaHandler = new AutoResolveConflictsDilemmaHandler() {
            public MarkAsMergedDilemmaHandler getMarkAsMergedDilemmaHandler() {
                return new MarkAsMergedDilemmaHandler() {
                    public int uncheckedInChanges(Collection<ILocalChange> markAsMergedRequests) {
                        return 0;
                    }
                };
            }

            // Sets the flag if the operation ever calls this override, and returns 0.
            public int missingStorageMerger(Collection<IFailedAutoResolveRequest> unknownTypes, Collection<IFailedAutoResolveRequest> itemsWithNoHandlers, IProgressMonitor monitor) {
                missingMergerCalled[0] = true;
                return 0;
            }
        };
        IAutoResolveConflictsOperation op = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler, IRepositoryResolver.EXISTING_SHARED);
        for (ILogicalConflict conflict : conflictReport.conflicts()) {
            op.autoResolveConflict(mikeWs, conflictReport, conflict);
        }
        op.run(null);
        // Checked after run has finished, so the flag covers the whole resolution.
        assertFalse("Missing merger should not be called for purely file property changes", missingMergerCalled[0]);
        assertEquals(1, op.numberOfConflictsResolved());
        
        // No conflict remains once the property-only conflict has been resolved.
        conflictReport = mikeFSV.conflictReport(null);
        assertEquals(0, conflictReport.conflicts().size());
        assertEquals(0, conflictReport.autoMergeChanges().size());
        
        // Both sides' property changes are kept: the content type from round one and the delimiter
        // from round two, each read back with a null monitor.
        assertEquals("something/different", aShareable.getContentType(null));
        assertEquals(FileLineDelimiter.LINE_DELIMITER_NONE, aShareable.getLineDelimiter(null));
    }
    

}
