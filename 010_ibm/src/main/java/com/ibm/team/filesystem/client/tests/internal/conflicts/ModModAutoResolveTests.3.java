/*
 * Integration tests that share a local project into a repository workspace and build a conflict on
 * purpose. Each test checks in a change set, closes it, suspends it, checks in different edits,
 * then resumes the suspended set. It then feeds every logical conflict and every auto-merge change
 * from the file system view's conflict report into one auto-resolve operation. Each test asserts
 * the conflict counts before and after and how many conflicts the operation resolved. The steps
 * only work in that order, because the resume is what brings the suspended changes back on top of
 * the newer check-in.
 */
package com.ibm.team.filesystem.client.tests.internal.conflicts;

import com.ibm.team.filesystem.client.FileSystemCore;
import com.ibm.team.filesystem.client.IFileContentManager;
import com.ibm.team.filesystem.client.IFileSystemView;
import com.ibm.team.filesystem.client.ILocalChange;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.ISandbox;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.ResourceType;
import com.ibm.team.filesystem.client.internal.IRepositoryResolver;
import com.ibm.team.filesystem.client.internal.PathLocation;
import com.ibm.team.filesystem.client.internal.Shareable;
import com.ibm.team.filesystem.client.internal.SharingManager;
import com.ibm.team.filesystem.client.internal.Shed;
import com.ibm.team.filesystem.client.operations.ApplyAcceptedDilemmaHandler;
import com.ibm.team.filesystem.client.operations.AutoResolveConflictsDilemmaHandler;
import com.ibm.team.filesystem.client.operations.BackupDilemmaHandler;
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
import com.ibm.team.filesystem.client.tests.internal.utils.TestPlatform;
import com.ibm.team.filesystem.common.FileLineDelimiter;
import com.ibm.team.filesystem.common.IFileItem;
import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Uses the inherited repo field and the project name and prefix helpers from the base login test,
 * so each test runs against a logged-in repository.
 */
public class ModModAutoResolveTests extends AbstractAutoRegistryLoginTest {
    
    /**
     * Builds five text files with different line delimiters and creates conflicting histories for
     * them. It then removes stored content: the common ancestor content for a.txt and b.txt, and
     * the proposed content for c.txt, d.txt and e.txt. Auto-resolve runs with a dilemma handler
     * that answers 0 only for d.txt. The test expects 4 conflicts and 1 auto-merge change before,
     * 1 resolved conflict, and 4 conflicts with no auto-merge changes afterwards.
     */
    public void testBasicDeleteContent() throws Exception {
    	String project = getProjectPrefix();
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspace(repo, getProjectName(), new String[]{});
        IWorkspaceConnection mikeWs = (IWorkspaceConnection)pathToFileItems.get("workspaceConnection");
        IComponentHandle component = (IComponentHandle)pathToFileItems.get("component");
    	
        // share the eclipse project named 'project'
        IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(project.substring(1));
    	// The project has to exist and be open before the src folder can be created inside it.
    	eclipseProject.create(null);eclipseProject.open(null);
    	
    	IFolder src = eclipseProject.getFolder("src");
    	src.create(true, true, null);

    	IShareOperation shareOp = IOperationFactory.instance.getShareOperation(null);
    	// Shares the whole project location into the component of the remote workspace, so files
    	// created under src afterwards are tracked by that share.
    	shareOp.share(mikeWs, null, component, Collections.singletonList(new PathLocation(eclipseProject.getLocation())), false, null);
    	shareOp.run(null);
    	
    	IFile a_txt = src.getFile("a.txt");
    	// a.txt holds ten lines ending in LF, b.txt uses CRLF, c.txt uses CR, and d.txt is a
    	// single line with no delimiter at all.
    	a_txt.create(new ByteArrayInputStream(("text line 1\ntext line 2\ntext line 3\ntext line 4\ntext line 5\ntext line 6\ntext line 7\ntext line 8\ntext line 9\ntext line 10\n").getBytes()), true, null);
    	IShareable aShareable = (IShareable)a_txt.getAdapter(IShareable.class);
    	
    	IFile b_txt = src.getFile("b.txt");
    	b_txt.create(new ByteArrayInputStream(("text line 1\r\ntext line 2\r\ntext line 3\r\ntext line 4\r\ntext line 5\r\ntext line 6\r\ntext line 7\r\ntext line 8\r\ntext line 9\r\ntext line 10\r\n").getBytes()), true, null);
    	IShareable bShareable = (IShareable)b_txt.getAdapter(IShareable.class);
    	
    	IFile c_txt = src.getFile("c.txt");
    	c_txt.create(new ByteArrayInputStream(("text line 1\rtext line 2\rtext line 3\rtext line 4\rtext line 5\rtext line 6\rtext line 7\rtext line 8\rtext line 9\rtext line 10\r").getBytes()), true, null);
    	IShareable cShareable = (IShareable)c_txt.getAdapter(IShareable.class);
    	
    	IFile d_txt = src.getFile("d.txt");
    	d_txt.create(new ByteArrayInputStream(("text line 1").getBytes()), true, null);
    	IShareable dShareable = (IShareable)d_txt.getAdapter(IShareable.class);
    	
    	IFile e_txt = src.getFile("e.txt");
    	// e.txt has the same CR-terminated content as c.txt, but below it is given the NONE
    	// delimiter rather than CR, so its property does not match its bytes.
    	e_txt.create(new ByteArrayInputStream(("text line 1\rtext line 2\rtext line 3\rtext line 4\rtext line 5\rtext line 6\rtext line 7\rtext line 8\rtext line 9\rtext line 10\r").getBytes()), true, null);
    	IShareable eShareable = (IShareable)e_txt.getAdapter(IShareable.class);
    	
    	// Property changes are queued on the operation and take effect only when run is called.
    	IChangePropertiesOperation setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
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
    	
    	// Check in and cause IRs to be created
    	ICheckinOperation commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
    	// Checks in every pending change in the component with the comment "test", creating the
    	// first versions of the five files.
    	ResourceTestUtils.requestCheckin(commitOp,ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "test");
    	commitOp.run(null);
    	
    	// Get rid of this change set, so we can get a new one on the checkin
    	mikeWs.closeChangeSets(mikeWs.activeChangeSets(), null);
    	
        // Grab the file item handles of the a-e files before their modification
    	IVersionableHandle a_txtHandle = ((IShareable)a_txt.getAdapter(IShareable.class)).getRemote(null);
    	IVersionableHandle b_txtHandle = ((IShareable)b_txt.getAdapter(IShareable.class)).getRemote(null);
    	IVersionableHandle c_txtHandle = ((IShareable)c_txt.getAdapter(IShareable.class)).getRemote(null);
    	IVersionableHandle d_txtHandle = ((IShareable)d_txt.getAdapter(IShareable.class)).getRemote(null);
    	IVersionableHandle e_txtHandle = ((IShareable)e_txt.getAdapter(IShareable.class)).getRemote(null);

    	// Grab the file items for A and B before changing them
    	IFileItem aCommonAncestor = (IFileItem)mikeWs.configuration(component).fetchCompleteItem(a_txtHandle, null);
    	// These fetches run after the first check-in and before any edit, so they capture the
    	// states that later serve as common ancestors.
    	IFileItem bCommonAncestor = (IFileItem)mikeWs.configuration(component).fetchCompleteItem(b_txtHandle, null);
    	
    	// Modify and check in the a-e files again
    	a_txt.setContents(new ByteArrayInputStream(("text line 1\nModified text line 2\nModified text line 3\ntext line 4\ntext line 5\ntext line 6\ntext line 7\ntext line 8\ntext line 9\ntext line 10\n").getBytes()), true, true, null);
    	b_txt.setContents(new ByteArrayInputStream(("text line 1\r\nModified text line 2\r\nModified text line 3\r\ntext line 4\r\ntext line 5\r\ntext line 6\r\ntext line 7\r\ntext line 8\r\ntext line 9\r\ntext line 10\r\n").getBytes()), true, true, null);
    	c_txt.setContents(new ByteArrayInputStream(("text line 1\rModified text line 2\rModified text line 3\rtext line 4\rtext line 5\rtext line 6\rtext line 7\rtext line 8\rtext line 9\rtext line 10\r").getBytes()), true, true, null);
    	d_txt.setContents(new ByteArrayInputStream(("text line 2").getBytes()), true, true, null);
    	e_txt.setContents(new ByteArrayInputStream(("text line 1\rModified text line 2\rModified text line 3\rtext line 4\rtext line 5\rtext line 6\rtext line 7\rtext line 8\rtext line 9\rtext line 10\r").getBytes()), true, true, null);
    	
    	setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
    	setPropertiesOp.setContentType(aShareable, "text/html");
    	setPropertiesOp.setLineDelimiter(aShareable, FileLineDelimiter.LINE_DELIMITER_CRLF);
    	setPropertiesOp.setContentType(bShareable, "text/special");
    	setPropertiesOp.setLineDelimiter(bShareable, FileLineDelimiter.LINE_DELIMITER_CR);
    	setPropertiesOp.setContentType(cShareable, "text/stuff");
    	setPropertiesOp.setLineDelimiter(cShareable, FileLineDelimiter.LINE_DELIMITER_LF);
    	setPropertiesOp.run(null);
    	
    	commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
    	ResourceTestUtils.requestCheckin(commitOp,ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
    	commitOp.run(null);
    	
    	// Close the change set, tossing all of these changes so far
    	List changeSets = mikeWs.activeChangeSets();
    	// The same list object is suspended and later resumed, so it must be read before closing
    	// and kept unchanged.
    	mikeWs.closeChangeSets(changeSets, null);
    	
        // Grab the file items for C,D,E proposed before changing it
    	IFileItem cProposed = (IFileItem)mikeWs.configuration(component).fetchCompleteItem(c_txtHandle, null);
    	// Fetched after the modified check-in and before the suspend, these are the states the
    	// resumed change sets will propose.
    	IFileItem dProposed = (IFileItem)mikeWs.configuration(component).fetchCompleteItem(d_txtHandle, null);
    	IFileItem eProposed = (IFileItem)mikeWs.configuration(component).fetchCompleteItem(e_txtHandle, null);
    	
        // Suspend the changes
    	ISuspendOperation suspendOp = IOperationFactory.instance.getSuspendOperation(null);
    	// Suspending takes the closed change sets out of the workspace, so the next edits are
    	// checked in without them and they can come back later as incoming changes.
    	suspendOp.suspend(mikeWs, changeSets);
    	suspendOp.run(null);

    	// Modify the files again
    	a_txt.setContents(new ByteArrayInputStream(("text line 1\ntext line 2\ntext line 3\ntext line 4\ntext line 5\nModified text line 6\ntext line 7\ntext line 8\ntext line 10\n").getBytes()), true, true, null);
    	b_txt.setContents(new ByteArrayInputStream(("text line 1\r\ntext line 2\r\ntext line 3\r\ntext line 4\r\ntext line 5\r\nModified text line 6\r\ntext line 7\r\ntext line 8\r\ntext line 10\r\n").getBytes()), true, true, null);
    	c_txt.setContents(new ByteArrayInputStream(("text line 1\rtext line 2\rtext line 3\rtext line 4\rtext line 5\rModified text line 6\rtext line 7\rtext line 8\rtext line 10\r").getBytes()), true, true, null);
    	d_txt.setContents(new ByteArrayInputStream(("text line 2").getBytes()), true, true, null);
    	e_txt.setContents(new ByteArrayInputStream(("text line 1\rtext line 2\rtext line 3\rtext line 4\rtext line 5\rModified text line 6\rtext line 7\rtext line 8\rtext line 10\r").getBytes()), true, true, null);

    	// Check these changes in.
    	commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
    	ResourceTestUtils.requestCheckin(commitOp,ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
    	commitOp.run(null);
    	
		// Delete the content of the common ancestors and proposed states
		IFileContentManager fcm = FileSystemCore.getContentManager(repo);
		// Removes stored content by hash, so the merge later finds the ancestor content missing
		// for a and b, and the proposed content missing for c, d and e.
		fcm.deleteContent(aCommonAncestor.getContent().getHash(),true,null);
		fcm.deleteContent(bCommonAncestor.getContent().getHash(),true,null);
		fcm.deleteContent(cProposed.getContent().getHash(),true,null);
		fcm.deleteContent(dProposed.getContent().getHash(),true,null);
		fcm.deleteContent(eProposed.getContent().getHash(),true,null);
		
    	// Resume the change sets
    	IResumeOperation resumeOp = IOperationFactory.instance.getResumeOperation(null);
    	// Resuming brings the suspended change sets back on top of the newer check-in, which
    	// creates the conflicts checked below.
    	resumeOp.resume(mikeWs, changeSets);
    	resumeOp.run(null);
    	
		// Verify the conflictReport
		IFileSystemView mikeFSV = FileSystemCore.getFileSystemManager(repo).getFileSystemView(mikeWs);
		ILogicalConflictReport conflictReport = mikeFSV.conflictReport(null);
		// Of the five changed files, four show up as conflicts and one as an auto-merge change.
		assertEquals(4, conflictReport.conflicts().size());
		assertEquals(1, conflictReport.autoMergeChanges().size());

		// analyze the conflicts for what type they are, and match the deleted content to the conflict state to make sure
		// we end up analyzing the proper conflict
		for (IItemConflictReport conflict : conflictReport.conflictReport().conflicts()) {
			// Each raw item conflict is matched to its file by item id. For a and b the ancestor
			// state must be the one whose content was deleted, and for c, d and e the proposed
			// state must be. Any other item fails the test.
			if (conflict.item().sameItemId(a_txtHandle)) {
				assertEquals(aCommonAncestor.getStateId(), conflict.getCommonAncestorState().getStateId());
			} else if (conflict.item().sameItemId(b_txtHandle)) {
				assertEquals(bCommonAncestor.getStateId(), conflict.getCommonAncestorState().getStateId());
			} else if (conflict.item().sameItemId(c_txtHandle)) {
				assertEquals(cProposed.getStateId(), conflict.getProposedContributorState().getStateId());
			} else if (conflict.item().sameItemId(d_txtHandle)) {
				assertEquals(dProposed.getStateId(), conflict.getProposedContributorState().getStateId());
			} else if (conflict.item().sameItemId(e_txtHandle)) {
				assertEquals(eProposed.getStateId(), conflict.getProposedContributorState().getStateId());
			} else {
				fail("unknown conflict");
			}
		}
		// now we apply the WS.
		// Override the deleted content dilemma so d.txt is answered with 0
		AutoResolveConflictsDilemmaHandler dilemmaHandler = new AutoResolveConflictsDilemmaHandler() {
			// Only the apply-accepted part of the default handler is replaced; every other dilemma
			// still gets its default answer.
			public ApplyAcceptedDilemmaHandler getApplyAcceptedDilemmaHandler() {
				return new ApplyAcceptedDilemmaHandler() {
					// Returns 0 only when the collection holds exactly one shareable whose local
					// file name equals d.txt's name. Examples: {d.txt} returns 0; {c.txt} uses the
					// default answer; {c.txt, d.txt} also uses the default answer, because the
					// size check fails first.
					public int deletedContent(Collection<IShareable> contentDeleted) {
						// return 0 for d, the default answer for others
						if (contentDeleted.size() == 1) {
							IShareable deleted = contentDeleted.iterator().next();
							if (deleted.getLocalPath().getName().equals(d_txt.getLocation().lastSegment())) {
								return 0;
							}
						}
						return super.deletedContent(contentDeleted);
					}
				};
			}
		};
		// The operation collects every logical conflict and every auto-merge change first and acts
		// on them only when run is called.
		IAutoResolveConflictsOperation op = IOperationFactory.instance.getAutoResolveConflictsOperation(dilemmaHandler, IRepositoryResolver.EXISTING_SHARED);
		for (ILogicalConflict conflict : conflictReport.conflicts()) {
			op.autoResolveConflict(mikeWs, conflictReport, conflict);
		}
		for (ILogicalChange change : conflictReport.autoMergeChanges()) {
			op.autoResolveConflict(mikeWs, conflictReport, change);
		}
		op.run(null);

		// Only one item counts as resolved even though five items were submitted.
		assertEquals(1, op.numberOfConflictsResolved());
		
		conflictReport = mikeFSV.conflictReport(null);
		// The report is fetched again, because the earlier report object still reflects the state
		// from before the run. Four conflicts remain and the auto-merge change is gone.
		assertEquals(4, conflictReport.conflicts().size());
		assertEquals(0, conflictReport.autoMergeChanges().size());
    }
    
    /**
     * Auto-resolves conflicts on the targets of symbolic links.
     * 
     * @throws Exception
     */
    public void testBasicSymbolicLink() throws Exception {

    	// only run if we support symbolic links
    	if (!TestPlatform.getInstance().supportsSymbolicLinks()) {
    		// Returning early makes the test pass without checking anything on platforms that lack
    		// symbolic links.
    		return;
    	}
        
        // Unlike the first test, this one works on plain java.io.File paths inside a sandbox
        // instead of an Eclipse project.
        Map pathToFileItems = ResourceTestUtils.createRemoteWorkspaces(repo, null, getProjectName(), new String[]{});
        IWorkspaceConnection mikeWs = (IWorkspaceConnection)pathToFileItems.get("workspaceConnection");
        IComponentHandle component = (IComponentHandle)pathToFileItems.get("component");

    	ISandbox sandbox = ResourceTestUtils.getSandbox();

    	// share the project named 'project'
    	File project1 = new File(sandbox.getRoot().append(getProjectName()).toOSString());
        // The project directory is placed directly under the sandbox root, so relative paths
        // computed from that root can locate its children later.
        project1.mkdirs();

        File src = new File(project1, "src");
    	File f = new File(src, "f");
    	// mkdirs creates src and src/f in one call; the assertion fails if f already exists, for
    	// example when an earlier run left files behind.
    	assertTrue(f.mkdirs());

    	ResourceTestUtils.buildFiles(src,  new String[]{"a.txt","b.java","c.txt"},null);
    	ResourceTestUtils.buildFiles(f,  new String[]{"d.txt","file1.txt"},null);
    	// Passing a target list creates a.lnk, b.lnk and c.lnk in f, each pointing at src; they
    	// are looked up below as symbolic links.
    	ResourceTestUtils.buildFiles(f, new String[]{"a.lnk","b.lnk","c.lnk"}, new String[]{src.getAbsolutePath(), src.getAbsolutePath(), src.getAbsolutePath()});

    	IShareOperation shareOp = IOperationFactory.instance.getShareOperation(null);
    	// Shares the sandbox directory by absolute path, so everything built above goes into the
    	// component.
    	shareOp.share(mikeWs, null, component, Collections.singletonList(new PathLocation(project1.getAbsolutePath())), false, null);
    	shareOp.run(null);
    	
    	// Get rid of this change set, so we can get a new one on the checkin
    	List changeSets = mikeWs.activeChangeSets();
    	// Closes the change set created by sharing so that the link edits below land in a fresh
    	// one.
    	mikeWs.closeChangeSets(changeSets, null);

    	Shareable a_lnk = SharingManager.getInstance().findShareable(sandbox, ResourceTestUtils.getRelativePath(sandbox.getRoot(), new File(f, "a.lnk")), ResourceType.SYMBOLIC_LINK);
    	Shareable b_lnk = SharingManager.getInstance().findShareable(sandbox, ResourceTestUtils.getRelativePath(sandbox.getRoot(), new File(f, "b.lnk")), ResourceType.SYMBOLIC_LINK);
    	// c.lnk is looked up, but the result is not kept, and c.lnk is never retargeted.
    	SharingManager.getInstance().findShareable(sandbox, ResourceTestUtils.getRelativePath(sandbox.getRoot(), new File(f, "c.lnk")), ResourceType.SYMBOLIC_LINK);
    	
        // Retarget the a and b links
		Shed backupShed = new Shed(BackupDilemmaHandler.getDefault());
        a_lnk.getFileStorage().setTarget(backupShed, f.getAbsolutePath(), true, null);
        // Both links now point at their own folder f instead of src, and this becomes the change
        // set that is checked in, closed and suspended.
        b_lnk.getFileStorage().setTarget(backupShed, f.getAbsolutePath(), true, null);

    	// Check in and cause IRs to be created
    	ICheckinOperation commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
    	ResourceTestUtils.requestCheckin(commitOp,ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
    	commitOp.run(null);
    	
    	// Get rid of this change set, so we can get a new one on the checkin
    	changeSets = mikeWs.activeChangeSets();
    	mikeWs.closeChangeSets(changeSets, null);
    	
        // Suspend the changes
    	ISuspendOperation suspendOp = IOperationFactory.instance.getSuspendOperation(null);
    	suspendOp.suspend(mikeWs, changeSets);
    	// After the suspend, changeSets holds only the retarget change set, which is resumed
    	// later.
    	suspendOp.run(null);

    	// Modify the a,b symlinks
        a_lnk.getFileStorage().setTarget(backupShed, f.getAbsolutePath(), true, null);
        // a.lnk is set to f again, matching its suspended target, while b.lnk moves to the project
        // root, which differs from the suspended change.
        b_lnk.getFileStorage().setTarget(backupShed, project1.getAbsolutePath(), true, null);

    	// Check these changes in.
    	commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
    	ResourceTestUtils.requestCheckin(commitOp,ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
    	commitOp.run(null);

    	// Resume the change sets
    	IResumeOperation resumeOp = IOperationFactory.instance.getResumeOperation(null);
    	resumeOp.resume(mikeWs, changeSets);
    	// Resuming the retarget change set on top of this check-in produces one conflict and one
    	// auto-merge change.
    	resumeOp.run(null);
    	
		// Verify the conflictReport
		IFileSystemView mikeFSV = FileSystemCore.getFileSystemManager(repo).getFileSystemView(mikeWs);
		ILogicalConflictReport conflictReport = mikeFSV.conflictReport(null);
		assertEquals(1, conflictReport.conflicts().size());
		assertEquals(1, conflictReport.autoMergeChanges().size());

		// now we apply the WS.
		// Answer the unchecked-in changes dilemma with 0
		AutoResolveConflictsDilemmaHandler dilemmaHandler = new AutoResolveConflictsDilemmaHandler() {
			// Any unchecked-in changes reported while marking as merged are answered with 0,
			// whatever the collection holds.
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
		for (ILogicalChange change : conflictReport.autoMergeChanges()) {
			op.autoResolveConflict(mikeWs, conflictReport, change);
		}
		op.run(null);

		// Exactly one item is resolved, and the fresh report below still has its single conflict
		// but no auto-merge change.
		assertEquals(1, op.numberOfConflictsResolved());
		
		conflictReport = mikeFSV.conflictReport(null);
		assertEquals(1, conflictReport.conflicts().size());
		assertEquals(0, conflictReport.autoMergeChanges().size());
		
		// should be in-sync
		Shareable shareable1 = (Shareable)SharingManager.getInstance().findShareable(new PathLocation(project1.getAbsolutePath()), ResourceType.FOLDER);
		FileSystemComparator comparator = new FileSystemComparator(shareable1);
		// Compares the local folder tree with the remote state of the project folder in the
		// workspace component; an empty set is passed as the last argument.
		comparator.assertEquals(mikeWs, component, shareable1.getRemote(null), new HashSet());
    }
        
}
