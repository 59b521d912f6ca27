/*
 * Lets the user change a synchronized stream's sync host from an editor hyperlink. Activating the
 * link schedules a job that refreshes the stream's interop object in its background half and then,
 * in its UI half, opens the change sync host wizard on that stream in the given shell. The
 * listener asks the editor callback to refresh only when the wizard closes with OK, and that
 * callback itself skips an editor with unsaved changes.
 */
package com.ibm.team.connector.scm.cc.ide.ui.editor;

import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.InteropConstants;
import com.ibm.team.connector.scm.cc.ide.ui.common.CCConnectorHyperlinkListener;
import com.ibm.team.connector.scm.cc.ide.ui.wizards.changesynchostwizard.ChangeSyncHostWizard;
import com.ibm.team.jface.util.UIUpdaterJob;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.SubStatusLineManager;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.forms.events.HyperlinkEvent;

/**
 * Opens the change sync host wizard when the hyperlink is activated and
 * refreshes the editor if the wizard was finished.
 */
public class ChangeSyncHostHyperlinkListener extends CCConnectorHyperlinkListener {

	private final ISynchronizedStream m_stream;
	private final Shell m_shell;
	private final IRefreshEditorIfNotDirty m_refreshEditor;

	public ChangeSyncHostHyperlinkListener(SubStatusLineManager statusLineMgr,
											ISynchronizedStream stream,
											IRefreshEditorIfNotDirty refresh,
										   Shell shell) {
		super(statusLineMgr);
		this.m_stream = stream;
		this.m_shell = shell;
		this.m_refreshEditor = refresh;
	}

	@Override
	protected String getStatusLineText() {
		return Messages.ChangeSyncHostHyperlinkListener_CHANGE_SYNC_HOST_STATUSLINE_MESSAGE;
	}

	/**
	 * Change the sync host.
	 */
	@Override
	public void linkActivated(final HyperlinkEvent e) {
		// The refresh runs in the background half so the repository round trip stays off the UI
		// thread, while the wizard is built in the UI half because it opens a dialog.
		UIUpdaterJob job = new UIUpdaterJob(InteropConstants.EMPTY_STRING) { // Don't display this in the StatusLine
			@Override
			public IStatus runInBackground(IProgressMonitor monitor) {
				m_stream.refreshInteropStreamObject(monitor);
				return Status.OK_STATUS;
			}
			@Override
			public IStatus runInUI(IProgressMonitor monitor) {
				ChangeSyncHostWizard wizard = new ChangeSyncHostWizard(m_stream);
				WizardDialog dialog = new WizardDialog(m_shell, wizard);
				if (dialog.open() == Window.OK) {
					// Refresh the entire editor if the dialog was not canceled.
					m_refreshEditor.refreshEditorIfNotDirty();
				}
				return Status.OK_STATUS;
			}
		};
		// Eclipse hides a system job from the progress views by default.
		job.setSystem(true);
		job.schedule();
	}
}
