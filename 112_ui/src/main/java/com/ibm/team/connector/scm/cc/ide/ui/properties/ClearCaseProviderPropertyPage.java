/*
 * Builds a property page that shows the ClearCase sync stream, the sync workspace and the provider
 * init args for the page's stream, and lets the user change the stream, unreserve it or create a
 * new workspace. createContentsImpl builds the parts with placeholder text and starts
 * fetchValuesInJob, whose background fetchRealValues reads the real values and posts them back to
 * the UI thread. Each button handler runs its work through runIt with a progress monitor. The
 * stream-change and new-workspace handlers first open a prompt and commit any edited init args,
 * then refetch the values when the work is done. performOk commits the init args before the
 * inherited OK handling.
 */
package com.ibm.team.connector.scm.cc.ide.ui.properties;

import com.ibm.team.connector.scm.cc.ide.ui.EventTypes;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.NotifyEvents;
import com.ibm.team.connector.scm.cc.ide.ui.common.TextWithLabelsPart;
import com.ibm.team.connector.scm.cc.ide.ui.properties.initargs.InitArgsTablePart;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.CCProvider;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.InteropWrappedException;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.jface.layout.LayoutConstants;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

public class ClearCaseProviderPropertyPage extends
		AbstractConnectorPropertyPage {
	private CCStreamSelectorPart m_streamSelPart;
	private CCWorkspacePart m_workspacePart;
	private static final int NUM_COLUMNS = 4;
	private Button m_changeViewButton;

	public ClearCaseProviderPropertyPage() {
		super();
		// The inherited table part stays null until createContentsImpl builds it, and it is never
		// built when there is no stream.
		m_tablePart = null;
	}

	@Override
	protected Control createContentsImpl(Composite parent) {

		final Composite panel = new Composite(parent, SWT.NONE);
		// With no stream an empty panel is returned, so no part or button is created and no fetch
		// is started.
		if (m_stream == null)
			return panel;

		m_streamSelPart = new CCStreamSelectorPart(panel, null, FETCHING_TEXT);
		m_streamSelPart.getChangeButton().addSelectionListener(
				new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						changeOtherSyncStream();
						super.widgetSelected(e);
					}
				});
		
		m_streamSelPart.getUnlockButton().addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				unreserveCCStream();
				super.widgetSelected(e);
			}
		});

		m_workspacePart = new CCWorkspacePart(panel, null, FETCHING_TEXT,
				NUM_COLUMNS);
		m_workspacePart.getTextWithLabelsPart().getTextControl().pack(true);
		m_changeViewButton = m_workspacePart.getNewButton();
		m_changeViewButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				createNewOtherSyncWorkspace();
				super.widgetSelected(e);
			}
		});

		// Takes one cell of the four-column grid before the init-args table is added.
		new Label(panel, SWT.NONE);

		m_tablePart = new InitArgsTablePart(panel, NUM_COLUMNS,
				m_stream.getThatProviderInitArgs());

		// The layout is generated only after all children exist, so each of them is placed in the
		// four-column grid.
		GridLayoutFactory.fillDefaults().numColumns(NUM_COLUMNS)
				.margins(LayoutConstants.getMargins()).generateLayout(panel);

		// The parts first show FETCHING_TEXT, and the provider queries run in a job so that
		// building the page does not wait for them.
		fetchValuesInJob(this);
		return panel;
	}

	@Override
	protected void fetchRealValues(IProgressMonitor monitor, boolean bFirstTime) {
		// The 100 units of work are split evenly: 50 for reading the stream name and 50 for
		// reading the workspace name.
		SubMonitor subMon = SubMonitor.convert(monitor, 100);
		subMon.beginTask(InteropConstants.EMPTY_STRING, 100);
		final String otherSyncStream = m_stream
				.getThatSyncStreamName(subMon.newChild(50));
		final String otherSyncWorkspace = m_stream
				.getThatSyncWorkspaceName(subMon.newChild(50));

		final Map<String, String> map = m_stream.getThatProviderInitArgs();
		
		// The values were read off the UI thread, so the widget updates are posted with asyncExec.
		// The guard below stops the update if the page's controls are gone by then.
		Display.getDefault().asyncExec(new Runnable() {

			@Override
			public void run() {
				//protect against the UI being disposed
				if (!m_streamSelPart.getTextWithLabelsPart().isValidControl(TextWithLabelsPart.getTextEnum()))
					return;
				m_streamSelPart.getTextWithLabelsPart().setText(
						otherSyncStream);
				m_workspacePart.getTextWithLabelsPart().setText(
						otherSyncWorkspace);

				m_tablePart.populateTable(map);
				updatePageControls();
			}
		});

	}

	/**
	 * Does nothing unless the prompt returns OK. The edited init args are read on the UI thread
	 * before the runnable starts, and a null map means there is nothing to commit.
	 */
	private void changeOtherSyncStream() {
		final AbstractConnectorPropertyPage thisPage = this;
		final NewStreamPromptDialog inputDlg = m_streamSelPart
				.getPromptingDialog(getShell());
		if (inputDlg.open() == Dialog.OK) {
			final Map<String, String> map = getUpdatedInitArgs(false);

			IRunnableWithProgress runnable = new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					IProgressMonitor mon = (monitor == null) ? new NullProgressMonitor()
							: monitor;

					mon.beginTask(Messages
							.ClearCaseProviderPropertyPage_CREATE_NEW_CC_SYNC_STREAM_TASK,
							100);

					// attempt to commit the updated values.
					if (map != null)
						updateInitArgs(map, false, mon);

					// When the stream change fails with an InteropWrappedException, the error is
					// reported and both the refetch and the sync-view notice are skipped. The
					// finally block ends the monitor in either case, and any other exception
					// propagates.
					boolean bExceptionHandled = false;
					try {
						m_stream.setNewClearCaseStream(inputDlg.getStreamSelector(), mon);
					} catch (InteropWrappedException except) {
						InteropPlugin
								.handleInteropException(
										except,
										com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard.Messages.ClearCaseImportWizard_CREATING_CCW_MSG,
										null);
						bExceptionHandled = true;
					} finally {
						mon.done();
					}
					if (!bExceptionHandled) {
						fetchValuesInJob(thisPage);
						notifySyncViewOfEvent(new NotifyEvents(
								EventTypes.MONITOR_STREAM, m_stream));
					}
				}
			};
			runIt(
					runnable,
					Messages.ClearCaseProviderPropertyPage_CHANGE_CC_SYNC_STREAM_TASK);
		}
	}
	
	/**
	 * The work amount is unknown, and the shown values are not refetched afterwards.
	 */
	private void unreserveCCStream() {
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				IProgressMonitor mon = (monitor == null) ? new NullProgressMonitor()
						: monitor;
				mon.beginTask(Messages.ClearCaseProviderPropertyPage_UNRESERVE_CC_STREAM_TASK, SubMonitor.UNKNOWN);
				m_stream.unreseveCCStream(mon);
				mon.done();
			}
		};
		runIt(runnable, Messages.ClearCaseProviderPropertyPage_UNRESERVE_CC_STREAM_TASK);
	}

	/**
	 * The prompt starts from the STG_LOC entry of the current provider init args.
	 */
	private void createNewOtherSyncWorkspace() {
		// prompt the user, starting from the current storage location
		String initValue = m_stream.getThatProviderInitArgs().get(CCProvider.providerInitArgs.STG_LOC.getKeyString());
		final InputDialog inputDlg = m_workspacePart.getPromptingDialog(
				getShell(), initValue);
		final AbstractConnectorPropertyPage thisPage = this;

		if (inputDlg.open() == Dialog.OK) {
			final Map<String, String> map = getUpdatedInitArgs(false);

			IRunnableWithProgress runnable = new IRunnableWithProgress() {

				@Override
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					IProgressMonitor mon = (monitor == null) ? new NullProgressMonitor()
							: monitor;
					mon.beginTask(
							Messages.ClearCaseProviderPropertyPage_CREATE_NEW_CC_WORKSPACE_MSG,
							100);

					Map<String, String> newInitArgs = null;

					// With no edited args, a one-entry map that holds only the chosen storage
					// location is sent. Otherwise the edited map is committed and then passed on
					// as it is.
					if (map == null) {
						newInitArgs = new HashMap<String, String>(1);
						newInitArgs.put(CCProvider.providerInitArgs.STG_LOC.getKeyString(),
								inputDlg.getValue());
					} else {
						updateInitArgs(map, false, mon);
						newInitArgs = map;
					}
					m_stream.createNewThatSyncWorkspace(newInitArgs, mon);
					mon.done();
					// Refetches the values so the page shows the workspace after it has been
					// created.
					fetchValuesInJob(thisPage);
				}
			};
			runIt(
					runnable,
					Messages.ClearCaseProviderPropertyPage_CREATE_NEW_CC_WORKSPACE_MSG);
		}
	}

	@Override
	public boolean performOk() {
		// Commits the edited init args under a progress task before the superclass handles OK.
		updateInitArgs(
				Messages.ClearCaseProviderPropertyPage_SETTING_INITARGS_INTO_PROVIDER_TASK,
				null);
		return super.performOk();
	}

	@Override
	protected void disablePageControls(final boolean bDisable) {

		// The updates are posted to the UI thread, so this method can be called from any thread.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				m_tablePart.setControlsDisabled(bDisable);
				m_streamSelPart.getChangeButton().setEnabled(!bDisable);
				m_streamSelPart.getUnlockButton().setEnabled(!bDisable);
				m_changeViewButton.setEnabled(!bDisable);
			}
		});

	}

}
