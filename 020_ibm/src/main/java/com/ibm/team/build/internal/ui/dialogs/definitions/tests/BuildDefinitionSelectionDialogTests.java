/*
 * Tests the build definition selection dialog by opening mock subclasses on the test shell whose
 * createFetchJob supplies a controllable job in place of the real fetch, and whose selection
 * accessors return fixed objects. Each test then drives one behaviour: the selection getters, the
 * OK button state before and after fetching finishes, the title and message, and that closing the
 * dialog cancels a fetch job that is still running. Flags are held in one-element arrays so the
 * anonymous job, running on its own thread, can write results the test thread later reads.
 * WaitCriteria polls such a condition with a limit, because the job finishes asynchronously after
 * open.
 */
package com.ibm.team.build.internal.ui.dialogs.definitions.tests;

import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.internal.ui.dialogs.definitions.BuildDefinitionSelectionDialog;
import com.ibm.team.build.internal.ui.dialogs.definitions.tests.mock.MockBuildDefinitionSelectionDialog;
import com.ibm.team.build.internal.ui.dialogs.definitions.tests.mock.MockFetchBuildDefinitionStatusRecordsJob;
import com.ibm.team.build.ui.tests.AbstractBuildUITestCase;
import com.ibm.team.build.ui.tests.helper.WaitCriteria;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Tests the {@link BuildDefinitionSelectionDialog} class.
 */
public class BuildDefinitionSelectionDialogTests extends AbstractBuildUITestCase {

	/**
	 * Tests that open call still works
	 * 
	 * @throws Exception
	 */
	public void testOpen() throws Exception {
		final boolean[] isRunning = new boolean[] { true };
		final boolean[] isCanceled = new boolean[] { false };
		MockBuildDefinitionSelectionDialog dialog = new MockBuildDefinitionSelectionDialog(getShell()) {
			@Override
			protected Job createFetchJob() {
				// The job keeps running until its monitor is cancelled, so it is still active for
				// as long as the dialog stays open.
				return new MockFetchBuildDefinitionStatusRecordsJob(this) {
					@Override
					public IStatus runProtected(IProgressMonitor progressMonitor) {
						isRunning[0] = true;
						// continue to loop until we are cancelled
						while (!progressMonitor.isCanceled()) {
							try {
								// Polling every 500 ms keeps the loop from spinning; an interrupt
								// is ignored and the loop simply checks the monitor again.
								Thread.sleep(500);
							} catch (InterruptedException e) {
							}
						}
						isCanceled[0] = progressMonitor.isCanceled();
						return Status.OK_STATUS;
					}
				};
			}
		};
		dialog.open();
		try {
			assertTrue(isRunning[0]);
		} finally {
			// Closing in finally ensures the dialog, and the looping job with it, is closed even
			// when the assertion fails.
			dialog.close();
		}
	}

	/**
	 * Tests that get first selected build definition returns the correct value.
	 * 
	 * @throws Exception
	 */
	public void testGetFirstSelectedBuildDefinition() throws Exception {
		final IBuildDefinition buildDefinition = BuildItemFactory.createBuildDefinition();

		MockBuildDefinitionSelectionDialog dialog = new MockBuildDefinitionSelectionDialog(getShell()) {
			// Returning a fixed object avoids any UI selection; assertSame then requires the
			// getter to hand back that exact instance.
			public Object getFirstResult() {
				return buildDefinition;
			}
		};
		assertSame(buildDefinition, dialog.getFirstSelectedBuildDefinition());
	}

	/**
	 * Tests that get selected build definitions returns the correct values.
	 * 
	 * @throws Exception
	 */
	public void testGetSelectedBuildDefinitions() throws Exception {
		final IBuildDefinition buildDefinition1 = BuildItemFactory.createBuildDefinition();
		final IBuildDefinition buildDefinition2 = BuildItemFactory.createBuildDefinition();

		MockBuildDefinitionSelectionDialog dialog = new MockBuildDefinitionSelectionDialog(getShell()) {
			// Two elements in a known order let the test check both the list size and that element
			// order is preserved, index 0 being buildDefinition1.
			protected Object[] getSelectedElements() {
				return new Object[] { buildDefinition1, buildDefinition2 };
			}
		};
		List<IBuildDefinition> definitions = dialog.getSelectedBuildDefinitions();
		assertEquals(2, definitions.size());
		assertSame(buildDefinition1, definitions.get(0));
		assertSame(buildDefinition2, definitions.get(1));
	}

	/**
	 * Tests the handleSelectionChanged method when we are still fetching build records.
	 * 
	 * @throws Exception
	 */
	public void testHandleSelectionChangedFetchingNotDone() throws Exception {
		MockBuildDefinitionSelectionDialog dialog = new MockBuildDefinitionSelectionDialog(getShell()) {
			protected Job createFetchJob() {
				return new MockFetchBuildDefinitionStatusRecordsJob(this) {
					// Returning without calling setFetchingDone leaves the dialog in the
					// still-fetching state, where the test expects OK to stay disabled even after
					// a selection change.
					public IStatus runProtected(IProgressMonitor progressMonitor) {
						// Do nothing
						return Status.OK_STATUS;
					}
				};
			}
		};
		dialog.open();
		dialog.handleSelectionChanged();
		assertFalse(dialog.getOkButton().isEnabled());
	}

	/**
	 * Tests the handleSelectionChanged method when we are not still fetching build records.
	 * 
	 * @throws Exception
	 */
	public void testHandleSelectionChangedFetchingDone() throws Exception {
		final MockBuildDefinitionSelectionDialog dialog = new MockBuildDefinitionSelectionDialog(getShell()) {
			protected Job createFetchJob() {
				return new MockFetchBuildDefinitionStatusRecordsJob(this) {
					public IStatus runProtected(IProgressMonitor progressMonitor) {
						// Setting the flag from inside the job marks fetching as finished before
						// the job returns.
						setFetchingDone();
						return Status.OK_STATUS;
					}
				};
			}

			protected Object[] getSelectedElements() {
				// A single plain string gives a non-empty selection; with fetching done, the test
				// expects that to enable OK.
				return new Object[] { "selected object" };
			}
		};
		dialog.open();

		// Waiting for the job to set the flag keeps the selection handling from racing the job and
		// seeing fetching as unfinished.
		new WaitCriteria() {
			public boolean isSatisfied() {
				return dialog.isFetchingDone();
			};
		}.wait(30, "job completion");

		dialog.handleSelectionChanged();
		assertTrue(dialog.getOkButton().isEnabled());
	}

	/**
	 * Test that you can set the fetching done flag
	 * 
	 * @throws Exception
	 */
	public void testSetFetchingDone() throws Exception {
		// The real dialog is used unopened, since only the flag's setter and getter are exercised.
		BuildDefinitionSelectionDialog dialog = new BuildDefinitionSelectionDialog(getShell(), true);
		dialog.setFetchingDone();
		assertTrue(dialog.isFetchingDone());
	}

	/**
	 * Tests that a dialog is created with the correct title and message.
	 */
	public void testCreateWithTitleAndMessage() {
		MockBuildDefinitionSelectionDialog dialog = new MockBuildDefinitionSelectionDialog(getShell(), "title",
				"message", true, true) {
			@Override
			protected Job createFetchJob() {
				return new MockFetchBuildDefinitionStatusRecordsJob(this) {
					@Override
					public IStatus runProtected(IProgressMonitor progressMonitor) {
						return Status.OK_STATUS;
					}
				};
			}
		};
		dialog.open();
		// After open the given title is expected as the shell's text.
		assertEquals("title", dialog.getShell().getText());
		assertEquals("message", dialog.getMessage());
		dialog.close();
	}

	/**
	 * Tests that calling the dialog close method will cancel the job
	 */
	public void testClose() throws Exception {
		final boolean[] isCanceled = new boolean[] { false };
		BuildDefinitionSelectionDialog dialog = new MockBuildDefinitionSelectionDialog(getShell()) {
			@Override
			protected Job createFetchJob() {
				return new MockFetchBuildDefinitionStatusRecordsJob(this) {
					@Override
					public IStatus runProtected(IProgressMonitor progressMonitor) {
						// continue to loop until we are cancelled
						while (!progressMonitor.isCanceled()) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
							}
						}
						isCanceled[0] = progressMonitor.isCanceled();
						return Status.OK_STATUS;
					}
				};
			}
		};
		dialog.open();
		dialog.close();
		// Close only requests cancellation, and the job notices on its next check up to 500 ms
		// later, so the test polls for the flag instead of asserting at once.
		WaitCriteria critera = new WaitCriteria() {
			public boolean isSatisfied() {
				return isCanceled[0];
			}
		};
		critera.wait(30, "cancelling job");
		assertTrue(isCanceled[0]);
	}
}
