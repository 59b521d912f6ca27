/*
 * Runs a wizard that moves a synchronized stream's sync host to the local machine. The host and
 * user settings page is added up front. The ClearCase storage page is created the first time the
 * user presses Next from it, and Finish is enabled only when both pages are complete.
 * performFinish checks the license and then calls changeSyncHost with a SyncHostInfo built from
 * both pages, inside a forked, cancelable progress operation.
 */
package com.ibm.team.connector.scm.cc.ide.ui.wizards.changesynchostwizard;

import com.ibm.team.connector.scm.cc.ide.ui.ClearCaseInteropManager;
import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.InteropPlugin;
import com.ibm.team.connector.scm.cc.ide.ui.MessageController;
import com.ibm.team.connector.scm.cc.ide.ui.wizards.importwizard.ClearCaseStoragePage;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.InteropWrappedException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class ChangeSyncHostWizard extends Wizard {

	private final ISynchronizedStream m_stream;
	private ChangeSyncHostJazzPage m_changeSyncHostPage;
	private ClearCaseStoragePage m_ccStoragePage;

	public ChangeSyncHostWizard(ISynchronizedStream stream) {
		setWindowTitle(Messages.ChangeSyncHostWizard_CHANGE_SYNC_HOST_WIZARD_TITLE);
		m_stream = stream;
		// Shows Back and Next although addPages adds one page, since the second page is added only
		// later by getNextPage.
		setForcePreviousAndNextButtons(true);
		setNeedsProgressMonitor(true);
	}

	public void addPages() {
		m_changeSyncHostPage = new ChangeSyncHostJazzPage(
				"Change Sync Host Page", Messages.ChangeSyncHostWizard_CHANGE_SYNC_HOST_PAGE_TITLE, null, m_stream); //$NON-NLS-1$
		addPage(m_changeSyncHostPage);
	}

	public IWizardPage getNextPage(IWizardPage page) {

		if (page == m_changeSyncHostPage) {

			// Created once and reused, so going back and forward keeps the storage entries and
			// never adds the page twice.
			if (m_ccStoragePage == null) {
				m_ccStoragePage = new ClearCaseStoragePage(
						"ClearCase Storage Page", Messages.ChangeSyncHostWizard_CHANGE_CC_STORAGE_INFO_PAGE, //$NON-NLS-1$
						null);
				addPage(m_ccStoragePage);
			}
			return m_ccStoragePage;
		}

		// Null from any other page, including the storage page, makes that page the last.
		return null;

	}

	public boolean canFinish() {

		// m_ccStoragePage stays null until Next has been pressed, so Finish is disabled before
		// then.
		if ((m_changeSyncHostPage != null) && m_changeSyncHostPage.isPageComplete()) {
			if ((m_ccStoragePage != null) && m_ccStoragePage.isPageComplete()) {
				return true;
			}
		}
		return false;

	}

	public boolean performFinish() {
		try {
			getContainer().run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {

					// Set up sub monitor for this long running task.
					SubMonitor subMon = SubMonitor.convert(
							(monitor == null) ? new NullProgressMonitor()
									: monitor, 100);

					try {

						subMon.beginTask(Messages.ChangeSyncHostWizard_CHANGING_SYNC_HOST_TASK,
								100);

						// Make sure user has a valid jazz license before
						// continuing.
						InteropPlugin.checkLicense(
								ClearCaseInteropManager.getInstance()
										.getJazzRepository(), m_stream.isImportOnly(), subMon.newChild(5));

						// Change to sync host to the new host.
						m_stream.changeSyncHost(new SyncHostInfo(
								m_changeSyncHostPage.getNewSyncHostName(),
								m_changeSyncHostPage.getInstallLocation(),
								m_changeSyncHostPage.getScriptPrefixLocation(),
								m_changeSyncHostPage.getUserId(),
								m_changeSyncHostPage.getUserIdPw(),
								m_changeSyncHostPage.getStartJBELater(),
								m_ccStoragePage.getStorage()), subMon.newChild(95));

					} finally {
						subMon.done();
					}
				}
			});
		} catch (InvocationTargetException except) {
			// Failures thrown inside run arrive wrapped; they are reported under the change-host
			// error title, and returning false keeps the wizard open.
			InteropPlugin
					.handleInvocationTargetException(
							except,
							Messages.ChangeSyncHostWizard_CHANGING_SYNC_HOST_ERROR,
							getContainer().getShell());
			return false;

		} catch (InterruptedException except) {
			// Cancellation shows a warning and also keeps the wizard open.
			MessageController.showWarning(Messages.ChangeSyncHostWizard_CHANGING_SYNC_HOST_CANCELLED_ERROR,
					except);
			return false;
		} catch (InteropWrappedException except) {
			// Show the wrapped exception's message together with its cause.
			MessageController.showError(except.getLocalizedMessage(), except.getCause());
		}

		// The InteropWrappedException branch shows its message and cause, then reaches this return
		// true like a successful run.
		return true;
	}
}
