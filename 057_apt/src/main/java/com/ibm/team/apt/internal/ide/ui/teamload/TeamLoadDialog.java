/*
 * Dialog that embeds a MemberAreaConfigurationPart to pick the process area, development line and
 * iteration for the team load. It also serves as the IRunnableContext for that part. run raises a
 * busy counter, runs the runnable through ModalContext, and lowers it again. reflectBusy disables
 * everything except Cancel when the count reaches 1 and restores the controls at 0. updateStatus
 * softens errors that arrive before the part has initialized.
 */
package com.ibm.team.apt.internal.ide.ui.teamload;

import com.ibm.team.apt.internal.ide.ui.PlanningUIPlugin;
import com.ibm.team.apt.internal.ide.ui.util.MemberAreaConfigurationPart;
import com.ibm.team.apt.internal.ide.ui.util.StatusDialogTeamExecutionContext;
import com.ibm.team.apt.internal.ide.ui.util.TeamStatusDialog;
import com.ibm.team.apt.internal.ide.ui.util.UI;
import com.ibm.team.process.common.IDevelopmentLine;
import com.ibm.team.process.common.IIteration;
import com.ibm.team.process.common.IProcessArea;
import com.ibm.team.process.common.IProjectAreaHandle;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ControlEnableState;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class TeamLoadDialog extends TeamStatusDialog implements IRunnableContext {
	
	private IProcessArea fProcessArea;
	private IProjectAreaHandle fProjectAreaHandle;
	private IDevelopmentLine fDevelopmentLine;
	private IIteration fIteration;
	
	private Composite fContents;
	private MemberAreaConfigurationPart fCurrentPart;
	/**
	 * Non-null only while busy; holds the enable states to restore.
	 */
	private ControlEnableState fEnableState;
	/**
	 * Counts overlapping run calls so nested or concurrent runs share one disabled state.
	 */
	private AtomicInteger fBusyCount = new AtomicInteger(0);
	
	public TeamLoadDialog(Shell parent, IProjectAreaHandle projectAreaHandle, IProcessArea processArea, IDevelopmentLine devLine, IIteration iteration) {
		super(parent);
		setShellStyle(getShellStyle() | SWT.RESIZE);
		setTitle(Messages.TeamLoadDialog_CONFIGURE_TEAM_LOAD);
		setStatusLineAboveButtons(true);
		this.fProjectAreaHandle = projectAreaHandle;
		Assert.isNotNull(fProjectAreaHandle);
		this.fProcessArea = processArea;
		this.fDevelopmentLine = devLine;
		this.fIteration = iteration;
	}
	
	/**
	 * Before createDialogArea these return the constructor values; afterwards they return the
	 * part's current selection.
	 */
	public IProcessArea getProcessArea() {
		if (fCurrentPart != null) {
			return fCurrentPart.getProcessArea();
		}
		return fProcessArea;
	}
	
	public IIteration getIteration() {
		if (fCurrentPart != null) {
			return fCurrentPart.getIteration();
		}
		return fIteration;
	}
	
	/**
	 * Unlike the getters above there is no fallback, so this needs createDialogArea to have run
	 * first.
	 */
	public IDevelopmentLine getDevelopmentLine() {
		return fCurrentPart.getDevelopmentLine();
	}
	
	@Override
	public void create() {
		super.create();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		fContents = (Composite)super.createDialogArea(parent);
		initializeDialogUnits(fContents);
		fContents.setLayout(new FillLayout());
		fCurrentPart = new MemberAreaConfigurationPart(fContents, SWT.NONE, fProjectAreaHandle, fProcessArea, fDevelopmentLine, fIteration, this,
				new StatusDialogTeamExecutionContext(this, Messages.TeamLoadDialog_ERROR_DIALOG_TITLE, Messages.TeamLoadDialog_JOB_LABEL), this);
		Dialog.applyDialogFont(fContents);
		UI.hookHelpListener(fContents, "com.ibm.team.apt.ide.ui.dialog_teamLoad_config"); //$NON-NLS-1$
		return fContents;
	}
	
	public void run(boolean fork, boolean cancelable, IRunnableWithProgress runnable) throws InvocationTargetException, InterruptedException {
		try {
			setBusy(true);
			// A NullProgressMonitor means no progress is shown; the finally block lowers the count
			// even when the runnable throws, otherwise the controls would stay disabled.
			ModalContext.run(runnable, fork, new NullProgressMonitor(), getShell().getDisplay());
		} finally {
			setBusy(false);
		}
	}

	private void setBusy(boolean b) {
		if (b)
			fBusyCount.incrementAndGet();
		else
			fBusyCount.decrementAndGet();
		reflectBusy();
	}

	private void reflectBusy() {
		// The dialog may already be closed when a runnable finishes; then nothing is updated.
		if (getShell().isDisposed())
			return;
		
		// syncExec waits until the UI thread has applied the new enable state before run
		// continues.
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				// Only 0 and 1 act. For two overlapping runs the count goes 1 (disable), 2
				// (nothing), 1 (nothing, since fEnableState is set), 0 (restore).
				switch (fBusyCount.get()) {
					case 0:
						// The count reaches 0 only after passing through 1, so fEnableState was
						// set by then.
						fEnableState.restore();
						fEnableState = null;
						if (fCurrentPart != null)
							fCurrentPart.updateMessage();
						else
							updateStatus(Status.OK_STATUS);
						break;
					case 1:
						// first time this busy state
						if (fEnableState == null) {
							updateStatus(new Status(IStatus.INFO, PlanningUIPlugin.getPluginId(), Messages.TeamLoadDialog_MSG_LOADING_DATA));
							// Cancel is left out of the disabled set so it stays usable while data
							// loads.
							fEnableState = ControlEnableState.disable(getContents(), Arrays.asList(new Control[] { getButton(IDialogConstants.CANCEL_ID) }));
						}
						break;
				}
			}
		});
	}

	@Override
	public void updateStatus(IStatus status) {
		// Parsed as (part initialized) OR (not an error): non-errors always pass, and errors pass
		// unchanged once the part is initialized.
		if (fCurrentPart != null && fCurrentPart.isInitialized() || status.getSeverity() != IStatus.ERROR) {
			super.updateStatus(status);
		} else {
			Button ok = getButton(IDialogConstants.OK_ID);
			// The OK button is null until the button bar has been created.
			if (ok != null) {
				// show the error as info only, but keep OK disabled
				super.updateStatus(new Status(IStatus.INFO, status.getPlugin(), status.getMessage()));
				ok.setEnabled(false);
			} else {
				// don't show text of status yet
				super.updateStatus(new Status(IStatus.ERROR, status.getPlugin(), "")); //$NON-NLS-1$
			}
		}
	}
}
