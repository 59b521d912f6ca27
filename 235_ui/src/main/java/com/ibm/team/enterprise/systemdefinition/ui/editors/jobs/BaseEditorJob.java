/*
 * Runs editor-bound work in the background. Before the subclass work in internalRunProtected
 * starts, it can mark the editor busy on the UI thread. When the job finishes, it posts a
 * UI-thread runnable that does three things: it shows an error or warning header for
 * user-initiated jobs, passes the status to internalJobFinished, and clears the busy state.
 * shouldMakeEditorBusy only has an effect if it is called before runProtected executes. A disposed
 * editor is skipped both when setting and when clearing the busy state.
 */
package com.ibm.team.enterprise.systemdefinition.ui.editors.jobs;

import com.ibm.team.enterprise.systemdefinition.ui.editors.AbstractSystemDefinitionEditor;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJob;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJobContext;
import com.ibm.team.enterprise.systemdefinition.ui.jobs.SystemDefinitionJobHelper;
import com.ibm.team.enterprise.systemdefinition.ui.nls.Messages;
import com.ibm.team.repository.common.ItemNotFoundException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

public abstract class BaseEditorJob extends SystemDefinitionJob {

	private final AbstractSystemDefinitionEditor fEditor;
	private boolean fShouldMakeEditorBusy= true;
	/**
	 * Set only on the UI thread and only when busy was actually applied, so the busy state is
	 * never cleared on an editor this job did not mark busy.
	 */
	private boolean fEditorSetBusyTrueWasCalled= false;

	public BaseEditorJob(String jobName, boolean userInitiated, AbstractSystemDefinitionEditor editor) {
		super(jobName, userInitiated, editor.getTeamRepository());
		fEditor= editor;
	}

	public BaseEditorJob(String jobName, boolean userInitiated, AbstractSystemDefinitionEditor editor, SystemDefinitionJobContext jobScope) {
		super(jobName, userInitiated, editor.getTeamRepository(), jobScope);
		fEditor= editor;
	}

	public void shouldMakeEditorBusy(boolean shouldMakeEditorBusy) {
		fShouldMakeEditorBusy= shouldMakeEditorBusy;
	}

	protected void setEditorBusy(boolean busy) {
		getEditor().setBusy(busy);
	}

	/**
	 * syncExec blocks the job thread until the editor is marked busy, so the editor shows busy
	 * before any subclass work runs. OK is returned only if internalRunProtected returns normally;
	 * its exceptions propagate.
	 */
	protected final IStatus runProtected(IProgressMonitor monitor) throws Exception {
		if (fShouldMakeEditorBusy) {
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					if(!getEditor().isDisposed()) {
						setEditorBusy(true);
						fEditorSetBusyTrueWasCalled= true;
					}
				}
			});
		}
		internalRunProtected(monitor);

		return Status.OK_STATUS;
	}

	protected abstract void internalRunProtected(IProgressMonitor monitor) throws Exception;

	public AbstractSystemDefinitionEditor getEditor() {
		return fEditor;
	}

	protected void internalJobFinished(IStatus result) {
	}

	/**
	 * Get a value indicating what to display in the editor information header.
	 * 
	 * @param result
	 */
	protected String getHeaderMessageTitle(IStatus result) {
		return NLS.bind(Messages.BaseEditorJob_JOB_FAILED, getShortName());
	}

	/**
	 * Display a value in the information header of the editor.
	 * 
	 * @param result
	 */
	protected void setHeaderMessage(IStatus result) {
		String title= getHeaderMessageTitle(result);
		getEditor().addLifecycleErrorMessage(title, title, result);
	}

	protected void asyncExec(Runnable runnable) {
		Display.getDefault().asyncExec(runnable);
	}

	@Override
	protected final void jobFinished(final IStatus status) {
		asyncExec(new Runnable() {
			public void run() {
				if(!getEditor().isDisposed()) {
					try {
						// OK, INFO and CANCEL results, and any result from a job that is not
						// user-initiated, skip the header and go straight to internalJobFinished.
						if (isUserInitiated() && (status.getSeverity() == IStatus.ERROR || status.getSeverity() == IStatus.WARNING)) {
							IStatus headerStatus= status;
							// Expected failures are downgraded to warnings, except when the cause
							// is ItemNotFoundException, which keeps its original severity.
							if (isExpectedStatus(status) && !(status.getException() instanceof ItemNotFoundException)) {
								headerStatus= SystemDefinitionJobHelper.convertToWarningStatus(status);
							}
							headerStatus= SystemDefinitionJobHelper.createDisplayableStatus(headerStatus);
							setHeaderMessage(headerStatus);
						}
						internalJobFinished(status);
					} finally {
						if (fEditorSetBusyTrueWasCalled)
							setEditorBusy(false);
					}

				}
			}
		});
	}
}
