/*
 * Checks the job that gathers build definitions from connected project areas and reports the
 * result to a build definition selection dialog, using a mock job subclass bound to a mock dialog.
 * The tests register a real test project area in ConnectedProjectAreaRegistry and fetch its
 * definitions directly. Other tests run the whole fetch across several repositories, using
 * anonymous overrides of getConnectedRepositories and fetchBuildDefinitions to control each
 * repository's answer. Further tests check which dialog status jobFinished picks from the
 * connected and disconnected repository counts, and check cancellation and dialog-disposal
 * detection. setUp gives every test a fresh mock dialog, and tearDown deletes fBuildDefinition
 * when a test has set it.
 */
package com.ibm.team.build.internal.ui.dialogs.definitions.tests;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.client.tests.mock.MockItemManager;
import com.ibm.team.build.client.tests.mock.MockTeamRepository;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.common.model.dto.IBuildDefinitionStatusRecord;
import com.ibm.team.build.internal.ui.BuildUIPlugin;
import com.ibm.team.build.internal.ui.dialogs.definitions.BuildDefinitionDialogMessages;
import com.ibm.team.build.internal.ui.dialogs.definitions.BuildDefinitionSelectionDialog;
import com.ibm.team.build.internal.ui.dialogs.definitions.tests.mock.MockBuildDefinitionSelectionDialog;
import com.ibm.team.build.internal.ui.dialogs.definitions.tests.mock.MockFetchBuildDefinitionStatusRecordsJob;
import com.ibm.team.build.ui.tests.AbstractBuildUITestCase;
import com.ibm.team.build.ui.tests.helper.WaitCriteria;
import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.process.rcp.ui.teamnavigator.ConnectedProjectAreaRegistry;
import com.ibm.team.repository.client.IItemManager;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.widgets.Shell;

/**
 * Tests for {@link FetchBuildDefinitionsInConnectedProjectAreasJob}.
 */
public class FetchBuildDefinitionsInConnectedProjectAreasJobTests extends AbstractBuildUITestCase {

	/**
	 * Dialog handed to each job's constructor; tests that need custom dialog behaviour reassign it
	 * before building the job, and the wait loops in the run tests poll this field.
	 */
	private BuildDefinitionSelectionDialog fDialog;
	/**
	 * First definition created by a fetch test; tearDown deletes it when it is non-null.
	 */
	private IBuildDefinition fBuildDefinition;
	/**
	 * Second definition, used where a test needs two definitions in the same process area.
	 */
	private IBuildDefinition fBuildDefinition2;

	/**
	 * Name given to every repository built by createBadMockRepository.
	 */
	private static final String fBadRepoName = "bad repo"; //$NON-NLS-1$

	/**
	 * Test method for
	 * {@link com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob#fetchBuildDefinitions(com.ibm.team.repository.client.ITeamRepository, IProgressMonitor)}
	 * @throws Exception
	 */
	public void testFetchBuildDefinitionsOneDefinition() throws Exception {
		// The process area is set up first, because the definitions created below are associated
		// with it and its project area is registered as connected.
		setupProcessArea();
		
		// make sure there's only one definition in the project area
		deleteAllItemsOfType(IBuildDefinition.ITEM_TYPE);
		
		// connect to project
		ConnectedProjectAreaRegistry.getDefault().addConnectedProjectArea(getProjectArea());
		
		// Associating the definition with the process area puts it in the connected project area,
		// so the direct fetch is expected to return exactly this one definition.
		fBuildDefinition = associateProcessArea(createBuildDefinition(createTestArtifactId("definition")), getProcessArea()); //$NON-NLS-1$

		MockFetchBuildDefinitionStatusRecordsJob job = new MockFetchBuildDefinitionStatusRecordsJob(fDialog);
		// Called directly with a null monitor, bypassing runProtected, so only the returned array
		// is checked and the repository counters are not touched.
		IBuildDefinition[] fetchedDefinitions = job.fetchBuildDefinitions(getTeamRepository(), null);
		assertEquals(1, fetchedDefinitions.length);
		assertEquals(fBuildDefinition.getId(), fetchedDefinitions[0].getId());
	}
	
	/**
	 * Test method for
	 * {@link com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob#fetchBuildDefinitions(com.ibm.team.repository.client.ITeamRepository, IProgressMonitor)}
	 * @throws Exception
	 */
	public void testFetchBuildDefinitionsMultipleDefinitions() throws Exception {
		setupProcessArea();
		
		// remove any existing definitions
		deleteAllItemsOfType(IBuildDefinition.ITEM_TYPE);
		
		// connect to project
		ConnectedProjectAreaRegistry.getDefault().addConnectedProjectArea(getProjectArea());
		
		fBuildDefinition = associateProcessArea(createBuildDefinition(createTestArtifactId("definition")), getProcessArea()); //$NON-NLS-1$
		fBuildDefinition2 = associateProcessArea(createBuildDefinition(createTestArtifactId("definition2")), getProcessArea()); //$NON-NLS-1$

		MockFetchBuildDefinitionStatusRecordsJob job = new MockFetchBuildDefinitionStatusRecordsJob(fDialog);
		IBuildDefinition[] fetchedDefinitions = job.fetchBuildDefinitions(getTeamRepository(), null);
		assertEquals(2, fetchedDefinitions.length);
		// Both definitions are expected back in the order they were created: index 0 is the first
		// one, index 1 the second.
		assertEquals(fBuildDefinition.getId(), fetchedDefinitions[0].getId());
		assertEquals(fBuildDefinition2.getId(), fetchedDefinitions[1].getId());
	}

	/**
	 * Test method for
	 * {@link com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob#doFetch(IProgressMonitor)}
	 * @throws Exception
	 */
	public void testDoFetchOneRepository() throws Exception {
		setupProcessArea();
		
		// make sure there's only one definition in the project area
		deleteAllItemsOfType(IBuildDefinition.ITEM_TYPE);
		
		// connect to project
		ConnectedProjectAreaRegistry.getDefault().addConnectedProjectArea(getProjectArea());

		fBuildDefinition = associateProcessArea(createBuildDefinition(createTestArtifactId("definition")), getProcessArea()); //$NON-NLS-1$
		// Precondition check through the record client: the server must report exactly one status
		// record for the project area before the job runs.
		ITeamBuildRecordClient client = (ITeamBuildRecordClient) getTeamRepository().getClientLibrary(ITeamBuildRecordClient.class);
		IBuildDefinitionStatusRecord[] records = client.getBuildDefinitionStatusRecords(new IProjectAreaHandle[] { getProjectArea() }, null);
		assertEquals(1, records.length);
		
		MockFetchBuildDefinitionStatusRecordsJob job = new MockFetchBuildDefinitionStatusRecordsJob(fDialog);
		// runProtected returns its status directly; the logged-in test repository should produce
		// OK, one definition, one connected repository and no disconnected ones.
		assertEquals(IStatus.OK, job.runProtected(new NullProgressMonitor()).getSeverity());
		assertEquals(1, job.getFetchedBuildDefinitions().length);
		assertEquals(1, job.getConnectedRepositoryCount());
		assertEquals(0, job.getDisconnectedRepositoryCount());
	}
	
	/**
	 * Test method for
	 * {@link com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob#doFetch(IProgressMonitor)}
	 */
	public void testDoFetchOneRepositoryNotLoggedIn() throws Exception {
		// No login call is made on this mock and its lists are null; the test expects the job to
		// count it as disconnected and fetch nothing from it.
		final MockTeamRepository repository = createGoodMockRepository(null, null);

		// Overriding getConnectedRepositories limits the job to the single mock repository, so the
		// counts do not depend on the workbench's real connections.
		MockFetchBuildDefinitionStatusRecordsJob job = new MockFetchBuildDefinitionStatusRecordsJob(fDialog) {
			protected ITeamRepository[] getConnectedRepositories() {
				return new ITeamRepository[] { repository };
			}
		};
		IStatus status = job.runProtected(new NullProgressMonitor());
		assertEquals(IStatus.OK, status.getSeverity());
		assertEquals(0, job.getFetchedBuildDefinitions().length);
		assertEquals(0, job.getConnectedRepositoryCount());
		assertEquals(1, job.getDisconnectedRepositoryCount());
	}
	
	/**
	 * Test method for
	 * {@link com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob#doFetch(IProgressMonitor)}
	 */
	public void testDoFetchMultipleGoodRepositories() throws Exception {
		// remove any existing definitions
		deleteAllItemsOfType(IBuildDefinition.ITEM_TYPE);
		
		// set up first repository
		setupProcessArea();
		
		// connect to project
		ConnectedProjectAreaRegistry.getDefault().addConnectedProjectArea(getProjectArea());
		
		fBuildDefinition = associateProcessArea(createBuildDefinition(createTestArtifactId("definition")), getProcessArea()); //$NON-NLS-1$
		fBuildDefinition2 = associateProcessArea(createBuildDefinition(createTestArtifactId("definition2")), getProcessArea()); //$NON-NLS-1$
		// Kept in a final local so the anonymous job below can compare against it.
		final ITeamRepository repository1 = getTeamRepository();
		
		// set up second repository
		MockTeamRepository repository2 = createGoodMockRepository(Collections.singletonList(getProjectArea()), Collections.singletonList(fBuildDefinition));
		// Logging the mock in makes it count as a connected repository alongside the real one.
		repository2.login(null);
		
		MockFetchBuildDefinitionStatusRecordsJob job = new MockFetchBuildDefinitionStatusRecordsJob(fDialog) {
			protected ITeamRepository[] getConnectedRepositories() {
				return new ITeamRepository[] { repository1, repository2 };
			}
			
			// Only repository1 reaches the real fetch; repository2 yields an empty array, so its
			// singleton list of definitions is never returned here.
			@Override
			public IBuildDefinition[] fetchBuildDefinitions(ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
				if (repository.equals(repository1)) {
					return super.fetchBuildDefinitions(repository, monitor);
				}
				return new IBuildDefinition[0];
			}
		};
		// Expected total: 2 definitions from repository1 plus 0 from repository2 gives 2.
		assertEquals(IStatus.OK, job.runProtected(new NullProgressMonitor()).getSeverity());
		assertEquals(2, job.getFetchedBuildDefinitions().length);
	}
	
	/**
	 * Test method for
	 * {@link com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob#doFetch(IProgressMonitor)}
	 */
	public void testDoFetchOneGoodRepoOneLoggedOutRepo() throws Exception {
		// make sure there's only one definition in the project area
		deleteAllItemsOfType(IBuildDefinition.ITEM_TYPE);
		
		// set up repository
		setupProcessArea();
		
		// connect to project
		ConnectedProjectAreaRegistry.getDefault().addConnectedProjectArea(getProjectArea());
		
		fBuildDefinition = associateProcessArea(createBuildDefinition(createTestArtifactId("definition")), getProcessArea()); //$NON-NLS-1$
		
		// Set up second repository
		final MockTeamRepository loggedOutRepository = new MockTeamRepository() {
			// Forced false so the job should skip this repository and count it as disconnected.
			public boolean loggedIn() {
				return false;
			}
		};
		final ITeamRepository goodRepository = getTeamRepository();
		// The expected counts below assume the real repository is logged in, so this is checked
		// first.
		assertTrue(goodRepository.loggedIn());
		
		MockFetchBuildDefinitionStatusRecordsJob job = new MockFetchBuildDefinitionStatusRecordsJob(fDialog) {
			protected ITeamRepository[] getConnectedRepositories() {
				return new ITeamRepository[] { loggedOutRepository, goodRepository };
			}
			
			@Override
			public IBuildDefinition[] fetchBuildDefinitions(ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
				// Same split as the multi-repository test: only the logged-in repository goes
				// through the real fetch, any other returns an empty array.
				if (repository.equals(goodRepository)) {
					return super.fetchBuildDefinitions(repository, monitor);
				}
				return new IBuildDefinition[0];
			}
		};
		assertEquals(IStatus.OK, job.runProtected(new NullProgressMonitor()).getSeverity());
		// One definition from the good repository; one connected and one disconnected repository
		// are counted.
		assertEquals(1, job.getFetchedBuildDefinitions().length);
		assertEquals(1, job.getConnectedRepositoryCount());
		assertEquals(1, job.getDisconnectedRepositoryCount());
	}
	
	/**
	 * Test method for {@link com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob#jobFinished(IStatus)}
	 */
	public void testUpdateDialogStatusWithStatusOkOneConnectedAndNoDisconnectedRepos() {
		// setListElements is emptied so any list update made while the job finishes has no effect
		// on the dialog.
		fDialog = new MockBuildDefinitionSelectionDialog(getShell()) {
			public void setListElements (Object[] elements) {}
		};

		// One-element arrays act as mutable holders, because the anonymous class can only capture
		// final locals.
		final boolean[] updateDialogStatusCalled = new boolean[1];
		final IStatus[] updateStatus = new IStatus[1];
		MockFetchBuildDefinitionStatusRecordsJob job = new MockFetchBuildDefinitionStatusRecordsJob(fDialog) {
			// Records the status instead of applying it, so the test can check whether and how the
			// dialog would be updated.
			protected void updateBuildDefinitionSelectionDialogStatus(IStatus status) {
				updateDialogStatusCalled[0] = true;
				updateStatus[0] = status;
			};

			// Reports the dialog as live, so the outcome does not depend on the mock dialog's
			// shell state.
			public boolean isBuildDefinitionSelectionDialogDisposed() {
				return false;
			}
		};
		// With an OK final status, one connected and no disconnected repositories, the test
		// expects no dialog status update at all.
		job.setConnectedRepositoryCount(1);
		job.jobFinished(Status.OK_STATUS);
		
		assertFalse(updateDialogStatusCalled[0]);
		assertNull(updateStatus[0]);
	}

	/**
	 * Test method for {@link com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob#jobFinished(IStatus)}
	 */
	public void testUpdateDialogStatusWithStatusOkOneConnectedAndOneDisconnectedRepo() {
		fDialog = new MockBuildDefinitionSelectionDialog(getShell()) {
			public void setListElements (Object[] elements) {}
		};

		final boolean[] updateDialogStatusCalled = new boolean[1];
		final IStatus[] updateStatus = new IStatus[1];
		MockFetchBuildDefinitionStatusRecordsJob job = new MockFetchBuildDefinitionStatusRecordsJob(fDialog) {
			protected void updateBuildDefinitionSelectionDialogStatus(IStatus status) {
				updateDialogStatusCalled[0] = true;
				updateStatus[0] = status;
			};

			public boolean isBuildDefinitionSelectionDialogDisposed() {
				return false;
			}
		};
		// One connected and one disconnected repository: an OK final status is expected to become
		// a WARNING saying some repositories are not logged in.
		job.setConnectedRepositoryCount(1);
		job.setDisconnectedRepositoryCount(1);
		job.jobFinished(Status.OK_STATUS);
		
		assertTrue(updateDialogStatusCalled[0]);
		assertNotNull(updateStatus[0]);
		assertEquals(IStatus.WARNING, updateStatus[0].getSeverity());
		assertEquals(BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_NOT_LOGGED_IN_TO_SOME_REPOSITORIES, updateStatus[0].getMessage());
	}

	/**
	 * Test method for {@link com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob#jobFinished(IStatus)}
	 */
	public void testUpdateDialogStatusWithStatusOkNoConnectedRepos() {
		fDialog = new MockBuildDefinitionSelectionDialog(getShell()) {
			public void setListElements (Object[] elements) {}
		};

		final boolean[] updateDialogStatusCalled = new boolean[1];
		final IStatus[] updateStatus = new IStatus[1];
		MockFetchBuildDefinitionStatusRecordsJob job = new MockFetchBuildDefinitionStatusRecordsJob(fDialog) {
			protected void updateBuildDefinitionSelectionDialogStatus(IStatus status) {
				updateDialogStatusCalled[0] = true;
				updateStatus[0] = status;
			};

			public boolean isBuildDefinitionSelectionDialogDisposed() {
				return false;
			}
		};
		// No connected and one disconnected repository: an OK final status is expected to become a
		// WARNING about not being connected to project areas.
		job.setConnectedRepositoryCount(0);
		job.setDisconnectedRepositoryCount(1);
		job.jobFinished(Status.OK_STATUS);

		assertTrue(updateDialogStatusCalled[0]);
		assertNotNull(updateStatus[0]);
		assertEquals(IStatus.WARNING, updateStatus[0].getSeverity());
		assertEquals(BuildDefinitionDialogMessages.FetchBuildDefinitionStatusRecordsJob_NOT_CONNECTED_TO_PROJECT_AREAS, updateStatus[0].getMessage());
	}
	
	/**
	 * Test method for {@link com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob#jobFinished(IStatus)}
	 */
	public void testUpdateDialogStatusWithStatusWarningOrError() {
		fDialog = new MockBuildDefinitionSelectionDialog(getShell()) {
			public void setListElements (Object[] elements) {}
		};

		final boolean[] updateDialogStatusCalled = new boolean[1];
		final IStatus[] updateStatus = new IStatus[1];
		MockFetchBuildDefinitionStatusRecordsJob job = new MockFetchBuildDefinitionStatusRecordsJob(fDialog) {
			protected void updateBuildDefinitionSelectionDialogStatus(IStatus status) {
				updateDialogStatusCalled[0] = true;
				updateStatus[0] = status;
			};

			public boolean isBuildDefinitionSelectionDialogDisposed() {
				return false;
			}
		};
		// The counts 0 and 1 would turn an OK status into a warning; here a non-OK final status is
		// expected to be passed on unchanged, as the same object.
		job.setConnectedRepositoryCount(0);
		job.setDisconnectedRepositoryCount(1);
		IStatus warningStatus = new Status(IStatus.WARNING, "id", "message"); //$NON-NLS-1$ //$NON-NLS-2$
		IStatus errorStatus = new Status(IStatus.ERROR, "id", "message"); //$NON-NLS-1$ //$NON-NLS-2$

		// try warning status
		job.jobFinished(warningStatus);
		assertTrue(updateDialogStatusCalled[0]);
		assertSame(warningStatus, updateStatus[0]);
		
		// try error status
		updateDialogStatusCalled[0] = false;
		// The flag was reset above, but only the identity of the passed error status is asserted
		// after this call.
		job.jobFinished(errorStatus);
		assertSame(errorStatus, updateStatus[0]);
	}
	
	/**
	 * Test method for
	 * {@link com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob#runProtected(IProgressMonitor)}.
	 */
	public void testCancelDialog() throws Exception {
		// Flags record which of the job's steps ran while it was given canceled monitors.
		final boolean[] isDoFetchCalled = new boolean[1];
		final boolean[] isJobFinishedCalled = new boolean[1];
		final boolean[] isUpdateDialogStatusCalled = new boolean[1];
		MockFetchBuildDefinitionStatusRecordsJob job = new MockFetchBuildDefinitionStatusRecordsJob(fDialog) {
			public IStatus doFetch(IProgressMonitor monitor) {
				isDoFetchCalled[0] = true;
				return Status.OK_STATUS;
			}

			public void jobFinished(IStatus finalStatus) {
				isJobFinishedCalled[0] = true;
				super.jobFinished(finalStatus);
			}
	
			// Overridden only to record whether this update method is reached.
			protected void updateDialogStatus(IStatus status) {
				isUpdateDialogStatusCalled[0] = true;
			}
			
		};
		// With a canceled monitor, testRun is expected to report OK while runProtected reports
		// CANCEL, and neither should reach doFetch.
		assertEquals(IStatus.OK, job.testRun(createCanceledMonitor()).getSeverity());
		assertEquals(IStatus.CANCEL, job.runProtected(createCanceledMonitor()).getSeverity());

		
		assertFalse(isDoFetchCalled[0]);
		// jobFinished is still expected to run after cancellation, but without any dialog status
		// update.
		assertTrue(isJobFinishedCalled[0]);
		assertFalse(isUpdateDialogStatusCalled[0]);
	}

	/**
	 * Test method for
	 * {@link com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob#runProtected(IProgressMonitor)}.
	 * @throws Exception
	 */
	public void testRunNoError() throws Exception {
		// A fixed one-element list that the overridden doFetch hands to the job and the dialog
		// must receive unchanged.
		final IBuildDefinition[] listElements = new IBuildDefinition[] { createBuildDefinition(createTestArtifactId("definition")) }; //$NON-NLS-1$
		final boolean[] isSetListElementsCalled = new boolean[1];
		fDialog = new MockBuildDefinitionSelectionDialog(getShell()) {
			// Checks that the dialog receives the same length and the same first element that
			// doFetch produced.
			public void setListElements (Object[] elements) {
				isSetListElementsCalled[0] = true;
				assertEquals(listElements.length, elements.length);
				assertEquals(listElements[0], elements[0]);
			}

			// Returns a new Shell on every call, so the dialog always has a live shell.
			public Shell getShell() {
				Shell shell = new Shell();
				return shell;
			}
		};
		MockFetchBuildDefinitionStatusRecordsJob job = new MockFetchBuildDefinitionStatusRecordsJob(fDialog) {
			public IStatus doFetch(IProgressMonitor monitor) {
				// Writes the job's protected result field directly, so no server is contacted.
				fFetchedBuildDefinitions = listElements;
				return Status.OK_STATUS;
			};
		};
		// The dialog is updated after testRun returns, so the test polls the dialog with a limit
		// of 30 until fetching is marked done.
		job.testRun(new NullProgressMonitor());
		
		// wait for job to complete
		new WaitCriteria() {
			public boolean isSatisfied() {
				return fDialog.isFetchingDone();
			}
		}.wait(30, "async block of run");
		
		assertTrue(fDialog.isFetchingDone());
		assertTrue(isSetListElementsCalled[0]);
	}

	/**
	 * Test method for
	 * {@link com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob#runProtected(IProgressMonitor)}.
	 * @throws Exception
	 */
	public void testRunError() throws Exception {
		final IBuildDefinition[] listElements = new IBuildDefinition[] { createBuildDefinition(createTestArtifactId("definition")) }; //$NON-NLS-1$
		final boolean[] isSetListElementsCalled = new boolean[1];
		final boolean[] isUpdateStatusCalled = new boolean[1];
		// An ERROR status that doFetch returns as the job's final status.
		final IStatus finalStatus = new Status(IStatus.ERROR, BuildUIPlugin.getUniqueIdentifier(), "status message"); //$NON-NLS-1$
		fDialog = new MockBuildDefinitionSelectionDialog(getShell()) {
			public void setListElements (Object[] elements) {
				isSetListElementsCalled[0] = true;
				assertEquals(listElements.length, elements.length);
				assertEquals(listElements[0], elements[0]);
			}

			// Compares severity and message rather than identity, so the dialog may receive a
			// different status object with the same content.
			protected void setStatus(IStatus status) {
				isUpdateStatusCalled[0] = true;
				assertEquals(finalStatus.getSeverity(), status.getSeverity());
				assertEquals(finalStatus.getMessage(), status.getMessage());
			}

			public Shell getShell() {
				Shell shell = new Shell();
				return shell;
			}
		};
		MockFetchBuildDefinitionStatusRecordsJob job = new MockFetchBuildDefinitionStatusRecordsJob(fDialog) {
			public IStatus doFetch(IProgressMonitor monitor) {
				fFetchedBuildDefinitions = listElements;
				return finalStatus;
			};
		};
		job.testRun(new NullProgressMonitor());
		
		// wait for job to complete
		new WaitCriteria() {
			public boolean isSatisfied() {
				return fDialog.isFetchingDone();
			}
		}.wait(30, "async block of run");
		
		assertTrue(fDialog.isFetchingDone());
		assertTrue(isSetListElementsCalled[0]);
		assertTrue(isUpdateStatusCalled[0]);
	}

	/**
	 * Test method for
	 * {@link com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob#isBuildDefinitionSelectionDialogDisposed()}.
	 * @throws Exception
	 */
	public void testIsBuildDefinitionSelectionDialogDisposedNullDialog() throws Exception {
		// A dialog whose shell is null must be treated by the job as disposed.
		MockBuildDefinitionSelectionDialog dialog = new MockBuildDefinitionSelectionDialog(getShell()) {
			public Shell getShell() {
				return null;
			}
		};
		MockFetchBuildDefinitionStatusRecordsJob job = new MockFetchBuildDefinitionStatusRecordsJob(dialog);
		assertTrue(job.isBuildDefinitionSelectionDialogDisposed());
	}
	
	/**
	 * Test method for
	 * {@link com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob#isBuildDefinitionSelectionDialogDisposed()}.
	 * @throws Exception
	 */
	public void testIsBuildDefinitionSelectionDialogDisposedTrue() throws Exception {
		// The shell is disposed before the dialog is built; the second dispose call below runs on
		// the same already disposed shell.
		final Shell disposedShell = new Shell();
		disposedShell.dispose();
		MockBuildDefinitionSelectionDialog dialog = new MockBuildDefinitionSelectionDialog(disposedShell) {
			public Shell getShell() {
				return disposedShell;
			}
		};
		MockFetchBuildDefinitionStatusRecordsJob job = new MockFetchBuildDefinitionStatusRecordsJob(dialog);
		dialog.getShell().dispose();
		assertTrue(job.isBuildDefinitionSelectionDialogDisposed());
	}
	
	/**
	 * Test method for
	 * {@link com.ibm.team.build.internal.ui.dialogs.definitions.FetchBuildDefinitionsInConnectedProjectAreasJob#isBuildDefinitionSelectionDialogDisposed()}.
	 * @throws Exception
	 */
	public void testIsBuildDefinitionSelectionDialogDisposedFalse() throws Exception {
		// A live shell from the test case, so the job must not report the dialog as disposed.
		final Shell shell = getShell();
		fDialog = new MockBuildDefinitionSelectionDialog(getShell()) {
			public Shell getShell() {
				return shell;
			}
		};
		MockFetchBuildDefinitionStatusRecordsJob job = new MockFetchBuildDefinitionStatusRecordsJob(fDialog);
		assertFalse(job.isBuildDefinitionSelectionDialogDisposed());
	}

	/**
	 * Builds a mock repository that serves fixed lists for item fetches but takes its build client
	 * from the real test repository. Each itemManager call returns a new mock item manager. Only
	 * the first handle is checked: a list whose first element is a project area handle gets
	 * projectAreas from fetchCompleteItems, and one whose first element is a build definition
	 * handle gets buildDefinitions from fetchPartialItems. Empty lists and any other handle types
	 * fall through to MockItemManager.
	 */
	protected MockTeamRepository createGoodMockRepository(final List<IProjectArea> projectAreas, final List<IBuildDefinition> buildDefinitions) throws TeamRepositoryException {
		final ITeamRepository realRepository = getTeamRepository();
		return new MockTeamRepository() {
			public IItemManager itemManager() {
				return new MockItemManager() {
					public List fetchCompleteItems(List itemHandles, int flags,
							IProgressMonitor monitor)
							throws TeamRepositoryException {
						if (itemHandles.size() > 0 && itemHandles.get(0) instanceof IProjectAreaHandle) {
							return projectAreas;
						}
						return super.fetchCompleteItems(itemHandles, flags, monitor);
					}
					
					public List fetchPartialItems(List itemHandles, int flags,
							Collection requiredProperties,
							IProgressMonitor monitor)
							throws TeamRepositoryException {
						if (itemHandles.size() > 0 && itemHandles.get(0) instanceof IBuildDefinitionHandle) {
							return buildDefinitions;
						}
						return super.fetchPartialItems(itemHandles, flags, requiredProperties, monitor);
					}
				};
			};
			
			// Only ITeamBuildClient is redirected to the real repository, so build queries reach
			// the test server while other client libraries come from the mock.
			public Object getClientLibrary(Class interfaceClass) {
				if (interfaceClass.equals(ITeamBuildClient.class)) {
					return ClientFactory.getTeamBuildClient(realRepository);
				}
				else {
					return super.getClientLibrary(interfaceClass);
				}
			};
		};
	}

	/**
	 * Builds a mock repository whose item manager throws the given exception on every complete or
	 * partial fetch, with an unreachable repository URI and the name fBadRepoName.
	 */
	protected MockTeamRepository createBadMockRepository(final TeamRepositoryException exception) {
		MockTeamRepository badRepo = new MockTeamRepository() {
			public String getRepositoryURI() {
				// invalid host name
				return "https://badlocalhost:9443/jazz/"; //$NON-NLS-1$
			}

			public IItemManager itemManager() {
				// Make the repository throw the specified exception when fetching items
				return new MockItemManager() {
					public List fetchCompleteItems(List itemHandles, int flags,
							IProgressMonitor monitor)
							throws TeamRepositoryException {
						throw exception;
					}
					
					public List fetchPartialItems(List itemHandles, int flags,
							Collection requiredProperties,
							IProgressMonitor monitor)
							throws TeamRepositoryException {
						throw exception;
					}
				};
			}
		};
		badRepo.setName(fBadRepoName);
		return badRepo;
	}

	@Override
	protected void setUp() throws Exception {
		super.setUp();
		
		// Runs after super.setUp, because the dialog is built on the shell that the base test case
		// provides.
		fDialog = new MockBuildDefinitionSelectionDialog(getShell());
	}
	
	protected void tearDown() throws Exception {
		// Deletes the first definition, if a test created one, before the base class tears down.
		if (fBuildDefinition != null)
			deleteItem(fBuildDefinition);
		
		super.tearDown();
	};
}
