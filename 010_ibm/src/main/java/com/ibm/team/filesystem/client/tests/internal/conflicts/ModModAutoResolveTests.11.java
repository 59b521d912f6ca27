/*
 * Checks that auto-resolving a content conflict keeps mixed CRLF and LF endings byte for byte in a
 * text file whose line-delimiter property is none. Each test passes four strings to one shared
 * helper. The helper checks in the original, checks in a first edit and suspends it, and checks in
 * a second edit. It then resumes the first edit so the two edits conflict, auto-resolves that
 * single conflict, and compares the repository bytes with the expected string. Project and
 * workspace names come from the JUnit test name, so each test builds its own setup.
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
import com.ibm.team.filesystem.common.ILogicalConflict;
import com.ibm.team.filesystem.common.ILogicalConflictReport;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.common.IComponentHandle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import junit.framework.Assert;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

public class ModModAutoResolveTests extends AbstractAutoRegistryLoginTest {

	/**
	 * original is the baseline version, edit is the change that is suspended and later resumed,
	 * secondEdit is checked in while edit is suspended, and expected is the merged result. Every
	 * string becomes bytes through getBytes(), both when it is written and when it is compared, so
	 * the same default charset applies on both sides.
	 */
	private void autoResolveNoneDelimiter(
			String original, String edit, String secondEdit, String expected) throws Exception {
		// Produces "/UpdateTests_<test name>/"; substring(1) below drops the leading slash before
		// the Eclipse project is looked up.
		String project = getProjectPrefix();
		
		// An empty path array creates the remote workspace with no files; the returned map carries
		// the connection and component under the string keys read on the next two lines.
		Map pathToFileItems = ResourceTestUtils.createRemoteWorkspace(repo, getProjectName(), new String[] {});
		IWorkspaceConnection mikeWs = (IWorkspaceConnection) pathToFileItems.get("workspaceConnection");
		IComponentHandle component = (IComponentHandle) pathToFileItems.get("component");
		
		IProject eclipseProject = ResourcesPlugin.getWorkspace().getRoot().getProject(project.substring(1));
		// The project must be created and opened before the src folder can be created inside it.
		eclipseProject.create(null);
		eclipseProject.open(null);
		
		IFolder src = eclipseProject.getFolder("src");
		src.create(true, true, null);
		
		IShareOperation shareOp = IOperationFactory.instance.getShareOperation(null);
		// Shares the project's disk location into the component of mikeWs, so later check-ins of
		// files under it go to that workspace.
		shareOp.share(mikeWs, null, component, Collections.singletonList(new PathLocation(eclipseProject.getLocation())), false, null);
		shareOp.run(null);

		//create initial files
		IFile none = src.getFile("none_delimiter");
		String text = original;
		none.create(new ByteArrayInputStream(text.getBytes()), true, null);
		IShareable noneShareable = (IShareable) none.getAdapter(IShareable.class);
		// Marks the file as plain text with no line delimiter; the final assertSame expects this
		// setting to survive the merge.
		IChangePropertiesOperation setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
		setPropertiesOp.setContentType(noneShareable, "text/plain");
		setPropertiesOp.setLineDelimiter(noneShareable, FileLineDelimiter.LINE_DELIMITER_NONE);
		setPropertiesOp.run(null);
		
		ICheckinOperation commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);

		// Checks in the baseline and then closes its change set, so the first edit starts a
		// separate change set that can be suspended on its own.
		ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "test");
		commitOp.run(null);
		mikeWs.closeChangeSets(mikeWs.activeChangeSets(), null);
		
		IFileItem aLatest = (IFileItem) mikeWs.configuration(component).fetchCompleteItem(noneShareable.getRemote(null), null);
		// The estimated converted length only sizes the initial buffer; the stream grows if more
		// bytes arrive.
		ByteArrayOutputStream remoteBytes = new ByteArrayOutputStream((int) aLatest.getContent().getEstimatedConvertedLength());
		FileSystemCore.getContentManager(repo).retrieveContent(aLatest, aLatest.getContent(), remoteBytes, null);
		assertEquals(text, new String(remoteBytes.toByteArray()));

		
		//create first (remote) change
		String text2 = edit;
		none.setContents(new ByteArrayInputStream(text2.getBytes()), true, true, null);
		// The properties are set again for each new version, so every check-in carries text/plain
		// with no delimiter.
		setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
		setPropertiesOp.setContentType(noneShareable, "text/plain");
		setPropertiesOp.setLineDelimiter(noneShareable, FileLineDelimiter.LINE_DELIMITER_NONE);
		setPropertiesOp.run(null);
		commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
		ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
		commitOp.run(null);
		// The change sets are captured before closing; this list holds only the first edit and is
		// later suspended and resumed.
		List changeSets = mikeWs.activeChangeSets();
		mikeWs.closeChangeSets(changeSets, null);

		aLatest = (IFileItem) mikeWs.configuration(component).fetchCompleteItem(noneShareable.getRemote(null), null);
		remoteBytes = new ByteArrayOutputStream((int) aLatest.getContent().getEstimatedConvertedLength());
		FileSystemCore.getContentManager(repo).retrieveContent(aLatest, aLatest.getContent(), remoteBytes, null);
		assertEquals(text2, new String(remoteBytes.toByteArray()));
		
		//suspend changes
		ISuspendOperation suspendOp = IOperationFactory.instance.getSuspendOperation(null);
		// Suspending takes the first edit out of the workspace, so the second edit is made against
		// the original as its common base.
		suspendOp.suspend(mikeWs, changeSets);
		suspendOp.run(null);
		
		//create second (remote) change
		String text3 = secondEdit;
		none.setContents(new ByteArrayInputStream(text3.getBytes()), true, true, null);
		setPropertiesOp = IOperationFactory.instance.getChangePropertiesOperation(null);
		setPropertiesOp.setContentType(noneShareable, "text/plain");
		setPropertiesOp.setLineDelimiter(noneShareable, FileLineDelimiter.LINE_DELIMITER_NONE);
		setPropertiesOp.run(null);
		commitOp = IOperationFactory.instance.getCheckinOperation(null, IRepositoryResolver.EXISTING_SHARED);
		ResourceTestUtils.requestCheckin(commitOp, ResourceTestUtils.getCopyFileArea(), mikeWs, component, null, null, "");
		commitOp.run(null);
		aLatest = (IFileItem) mikeWs.configuration(component).fetchCompleteItem(noneShareable.getRemote(null), null);
		remoteBytes = new ByteArrayOutputStream((int) aLatest.getContent().getEstimatedConvertedLength());
		FileSystemCore.getContentManager(repo).retrieveContent(aLatest, aLatest.getContent(), remoteBytes, null);
		assertEquals(text3, new String(remoteBytes.toByteArray()));

		//resume the changes
		IResumeOperation resumeOp = IOperationFactory.instance.getResumeOperation(null);
		// Both edits changed the same file from the same base, so resuming should give exactly one
		// conflict and no auto-mergeable change, as asserted next.
		resumeOp.resume(mikeWs, changeSets);
		resumeOp.run(null);

		//get the conflict report
		IFileSystemView mikeFSV = FileSystemCore.getFileSystemManager(repo).getFileSystemView(mikeWs);
		ILogicalConflictReport conflictReport = mikeFSV.conflictReport(null);
		assertEquals(1, conflictReport.conflicts().size());
		assertEquals(0, conflictReport.autoMergeChanges().size());

		// Overrides only uncheckedInChanges, returning 0 for any collection of local changes, so
		// the operation needs no interactive answer.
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
		//auto resolve each conflict
		for(ILogicalConflict conflict : conflictReport.conflicts()){
			op.autoResolveConflict(mikeWs, conflictReport, conflict);
		}
		op.run(null);

		assertEquals(1, op.numberOfConflictsResolved());

		// A fresh report is fetched because the earlier one reflects the state before resolution.
		conflictReport = mikeFSV.conflictReport(null);
		assertEquals(0, conflictReport.conflicts().size());
		assertEquals(0, conflictReport.autoMergeChanges().size());

		//compare workspace with local file system
		FileSystemComparator comparator = new FileSystemComparator((Shareable) SharingManager.getInstance().findShareable(new PathLocation(eclipseProject.getLocation()), ResourceType.FOLDER));
		comparator.assertEquals(mikeWs, component, ResourceTestUtils.getHandle(eclipseProject), new HashSet<>());

		//Test to see if contents match expected result
		String expectedContent =  expected;
		aLatest = (IFileItem) mikeWs.configuration(component).fetchCompleteItem(noneShareable.getRemote(null), null);
		remoteBytes = new ByteArrayOutputStream((int) aLatest.getContent().getEstimatedConvertedLength());
		FileSystemCore.getContentManager(repo).retrieveContent(aLatest, aLatest.getContent(), remoteBytes, null);
		// assertSame checks identity, so the stored delimiter must be the LINE_DELIMITER_NONE
		// constant itself.
		assertSame(aLatest.getContent().getLineDelimiter(), FileLineDelimiter.LINE_DELIMITER_NONE);
		byte[] arr = expectedContent.getBytes();
		byte[] remote = remoteBytes.toByteArray();
		// Walks the expected bytes; the message shows the failing index and the remote byte as a
		// decimal number, for example 13 for a carriage return.
		for (int i = 0; i < arr.length; i++) {
			assertEquals("Checking byte " + i + " remote char '" + remote[i] + "'" , arr[i], remote[i]);
		}
	}
	
	/**
	 * The first edit changes line4 and the second changes line2 and turns every CRLF into LF. The
	 * expected line1 keeps CRLF from the first edit, line2 modified takes LF from the second, and
	 * line4 modified keeps LF from the first.
	 */
	public void testAutoResolveNoneDelimiter1() throws Exception {
		String text1 = "line1\r\nline2\r\nline3\nline4\n";
		String text2 = "line1\r\nline2\r\nline3\nline4 modified\n";
		String text3 = "line1\nline2 modified\nline3\nline4\n";
		String expectedContent = "line1\r\nline2 modified\nline3\nline4 modified\n";
		autoResolveNoneDelimiter(text1, text2, text3, expectedContent);
	}

	/**
	 * The first edit turns every ending into LF while the second keeps CRLF. Unchanged lines come
	 * out with LF, and only the line the second edit changed keeps its CRLF.
	 */
	public void testAutoResolveNoneDelimiter2() throws Exception {
		String text1 = "line1\r\nline2\r\nline3\r\nline4\r\n";
		String text2 = "line1\nline2\nline3\nline4 modified\n";
		String text3 = "line1\r\nline2 modified\r\nline3\r\nline4\r\n";
		String expectedContent = "line1\nline2 modified\r\nline3\nline4 modified\n";
		autoResolveNoneDelimiter(text1, text2, text3, expectedContent);
	}

	/**
	 * The reverse of the previous case: the first edit switches everything to CRLF, so line1,
	 * line3 and line4 modified end in CRLF, while line2 modified keeps LF.
	 */
	public void testAutoResolveNoneDelimiter3() throws Exception {
		String text1 = "line1\nline2\nline3\nline4\n";
		String text2 = "line1\r\nline2\r\nline3\r\nline4 modified\r\n";
		String text3 = "line1\nline2 modified\nline3\nline4\n";
		String expectedContent = "line1\r\nline2 modified\nline3\r\nline4 modified\r\n";
		autoResolveNoneDelimiter(text1, text2, text3, expectedContent);
	}

	public void testAutoResolveNoneDelimiter4() throws Exception {
		String text1 = "line1\r\nline2\r\nline3\r\nline4\r\n";
		String text2 = "line1\r\nline2\r\nline3\r\nline4 modified\r\n";
		String text3 = "line1\nline2 modified\nline3\nline4\n";
		String expectedContent = "line1\r\nline2 modified\nline3\r\nline4 modified\r\n";
		autoResolveNoneDelimiter(text1, text2, text3, expectedContent);
	}

	public void testAutoResolveNoneDelimiter5() throws Exception {
		String text1 = "line1\nline2\nline3\nline4\n";
		String text2 = "line1\nline2\nline3\nline4 modified\n";
		String text3 = "line1\r\nline2 modified\r\nline3\r\nline4\r\n";
		String expectedContent = "line1\nline2 modified\r\nline3\nline4 modified\n";
		autoResolveNoneDelimiter(text1, text2, text3, expectedContent);
	}

	public void testAutoResolveNoneDelimiter6() throws Exception {
		String text1 = "line1\nline2\nline3\nline4\n";
		String text2 = "line1\nline2\nline3\nline4 modified\n";
		String text3 = "line1\nline2 modified\nline3\nline4\n";
		String expectedContent = "line1\nline2 modified\nline3\nline4 modified\n";
		autoResolveNoneDelimiter(text1, text2, text3, expectedContent);
	}

	/**
	 * All three versions use CRLF throughout, so the merge must add no LF anywhere.
	 */
	public void testAutoResolveNoneDelimiter7() throws Exception {
		String text1 = "line1\r\nline2\r\nline3\r\nline4\r\n";
		String text2 = "line1\r\nline2\r\nline3\r\nline4 modified\r\n";
		String text3 = "line1\r\nline2 modified\r\nline3\r\nline4\r\n";
		String expectedContent = "line1\r\nline2 modified\r\nline3\r\nline4 modified\r\n";
		autoResolveNoneDelimiter(text1, text2, text3, expectedContent);
	}

	public void testAutoResolveNoneDelimiter8() throws Exception {
		String text1 = "line1\nline2\nline3\nline4\n";
		String text2 = "line1\r\nline2\r\nline3\nline4 modified\n";
		String text3 = "line1\nline2 modified\nline3\nline4\n";
		String expectedContent = "line1\r\nline2 modified\nline3\nline4 modified\n";
		autoResolveNoneDelimiter(text1, text2, text3, expectedContent);
	}

	public void testAutoResolveNoneDelimiter9() throws Exception {
		String text1 = "line1\nline2\nline3\nline4\n";
		String text2 = "line1\nline2\nline3\nline4 modified\n";
		String text3 = "line1\r\nline2 modified\r\nline3\nline4\n";
		String expectedContent = "line1\nline2 modified\r\nline3\nline4 modified\n";
		autoResolveNoneDelimiter(text1, text2, text3, expectedContent);
	}

	/**
	 * The first edit switches only line3 and line4 to LF, so the expected text keeps CRLF for
	 * line1 and line2 but LF for line3 and line4 modified.
	 */
	public void testAutoResolveNoneDelimiter10() throws Exception {
		String text1 = "line1\r\nline2\r\nline3\r\nline4\r\n";
		String text2 = "line1\r\nline2\r\nline3\nline4 modified\n";
		String text3 = "line1\r\nline2 modified\r\nline3\r\nline4\r\n";
		String expectedContent = "line1\r\nline2 modified\r\nline3\nline4 modified\n";
		autoResolveNoneDelimiter(text1, text2, text3, expectedContent);
	}

	public void testAutoResolveNoneDelimiter11() throws Exception {
		String text1 = "line1\nline2\nline3\nline4\n";
		String text2 = "line1\nline2\nline3\nline4 modified\n";
		String text3 = "line1\r\nline2 modified\r\nline3\nline4\n";
		String expectedContent = "line1\nline2 modified\r\nline3\nline4 modified\n";
		autoResolveNoneDelimiter(text1, text2, text3, expectedContent);
	}
	/**
	 * No version ends with a delimiter, so the merged last line must also end without one.
	 */
	public void testAutoResolveNoneDelimiter12() throws Exception {
		String text1 = "line1\nline2\nline3\nline4";
		String text2 = "line1\nline2\nline3\nline4 modified";
		String text3 = "line1\r\nline2 modified\r\nline3\nline4";
		String expectedContent = "line1\nline2 modified\r\nline3\nline4 modified";
		autoResolveNoneDelimiter(text1, text2, text3, expectedContent);
	}

	/**
	 * Blank lines sit between the text lines; the second edit puts CRLF after line1 and line2. The
	 * expected text keeps that CRLF only on the changed line2, while line1 and each blank line end
	 * in LF.
	 */
	public void testAutoResolveNoneDelimiter13() throws Exception {
		String text1 = "line1\n\nline2\n\nline3\n\nline4";
		String text2 = "line1\n\nline2\n\nline3\n\nline4 modified";
		String text3 = "line1\r\n\nline2 modified\r\n\nline3\n\nline4";
		String expectedContent = "line1\n\nline2 modified\r\n\nline3\n\nline4 modified";
		autoResolveNoneDelimiter(text1, text2, text3, expectedContent);
	}

	/**
	 * A trailing empty line must come through, so the expected content ends in two LF bytes.
	 */
	public void testAutoResolveNoneDelimiter14() throws Exception {
		String text1 = "line1\nline2\nline3\nline4\n\n";
		String text2 = "line1\nline2\nline3\nline4 modified\n\n";
		String text3 = "line1\r\nline2 modified\r\nline3\nline4\n\n";
		String expectedContent = "line1\nline2 modified\r\nline3\nline4 modified\n\n";
		autoResolveNoneDelimiter(text1, text2, text3, expectedContent);
	}

	/**
	 * Lengths are compared first, so the byte loop cannot index past the end of expected, and a
	 * mismatch names the index and total length.
	 */
	private static void sameContents(byte[] expected, byte[] actual) {
		Assert.assertEquals("content lengths do not match", expected.length, actual.length); //$NON-NLS-1$
		for (int i = 0; i < actual.length; i++) {
			Assert.assertEquals("content does not match (" + i + "/" + actual.length + ")", expected[i], actual[i]); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
	}

	private String getProjectName() {
		// Uses the JUnit test name, so each test method gets its own project and workspace names.
		return "UpdateTests_" + getName();

	}

	private String getProjectPrefix() {
		return "/" + getProjectName() + "/";
	}


	/**
	 * Builds the suite from this class's test methods.
	 */
	public static Test suite() {
		return new TestSuite(ModModAutoResolveTests.class);
	}

}
