/*
 * Before read-only files are edited, locks them in the stream that is the default outgoing flow
 * target of their workspace, then makes them writable. validateEdit keeps only read-only files
 * that adapt to IShareable. It then calls acquireLocks directly when there is no context, through
 * a progress dialog when already on the UI thread, or through a synchronous UI call otherwise.
 * acquireLocks caches connections per workspace id and queues a lock for each file whose flow
 * target is a stream. It may prompt depending on a preference, runs the lock operation, and on
 * success or when the user chooses to continue makes every read-only input file writable.
 */
package com.ibm.team.filesystem.ide.ui.internal.actions.file;

import com.ibm.team.filesystem.client.FileSystemException;
import com.ibm.team.filesystem.client.IOperationFactory;
import com.ibm.team.filesystem.client.IShare;
import com.ibm.team.filesystem.client.IShareable;
import com.ibm.team.filesystem.client.internal.FileSystemStatusUtil;
import com.ibm.team.filesystem.client.internal.utils.FlowTableUtil;
import com.ibm.team.filesystem.client.operations.ILockOperation;
import com.ibm.team.filesystem.client.operations.LockDilemmaHandler;
import com.ibm.team.filesystem.client.operations.LockEntry;
import com.ibm.team.filesystem.ui.UiPlugin;
import com.ibm.team.internal.filesystem.ui.Messages;
import com.ibm.team.internal.filesystem.ui.util.WarnLockUser;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.client.TeamPlatform;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.rcp.core.utils.StatusUtil;
import com.ibm.team.repository.rcp.ui.internal.utils.JFaceUtils;
import com.ibm.team.scm.client.IWorkspaceConnection;
import com.ibm.team.scm.client.IWorkspaceManager;
import com.ibm.team.scm.client.SCMPlatform;
import com.ibm.team.scm.client.internal.ConnectionDescriptor;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.IWorkspaceHandle;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.team.FileModificationValidationContext;
import org.eclipse.core.resources.team.FileModificationValidator;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Extension of the file modification validator to use filesystem interfaces to acquire locks in the default outgoing flow target.
 * 
 */
public class FSFileModificationValidator extends FileModificationValidator {

	/**
	 * Specialized ErrorDialog that prompts for OK/Cancel instead of just OK, with a details button.
	 */
	public static class UnableToLockDialog extends ErrorDialog {
		/**
		 * Reports a lock failure; open returns OK or CANCEL, and acquireLocks aborts the edit only
		 * on CANCEL.
		 */
		public UnableToLockDialog(Shell parentShell, String dialogTitle, String message, IStatus status) {
			super(parentShell, dialogTitle, message, status, 6);
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, false);
			// Cancel is made the default button, so pressing Enter abandons the edit rather than
			// proceeding without locks.
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, true);
			createDetailsButton(parent);
		}
	}

	/**
	 * Returns OK to allow the edit, CANCEL_STATUS when the user cancels, or an error status
	 * converted from any failure.
	 */
	public IStatus validateEdit(IFile[] files, final FileModificationValidationContext context) {
		// get readonly files (writeable files can be returned right away)
		List<IShareable> shareables = getReadOnlyShareables(files);
		// When every file is writable or none is shareable, nothing needs locking and the edit is
		// allowed at once.
		if (shareables.size() == 0)
			return Status.OK_STATUS;

		// no context/shell available, so just try to acquire locks
		if (context == null) {
			try {
				// A null shell makes acquireLocks run without prompts and rethrow lock failures,
				// which are converted to a status here.
				return acquireLocks(null, shareables, null);
			} catch (CoreException e) {
				return FileSystemStatusUtil.getStatusFor(e);
			} catch (TeamRepositoryException e) {
				return FileSystemStatusUtil.getStatusFor(e);
			} catch (OperationCanceledException e) {
				return Status.CANCEL_STATUS;
			}
		}

		// we are already in the UI thread
		if (Display.getCurrent() != null)
			return requestLockInUI(context, shareables);

		// post lock request to UI thread
		final IStatus[] result = new IStatus[] { Status.OK_STATUS };
		// syncExec blocks this thread until the UI runnable finishes, so result[0] is set before
		// it is returned; the array lets the anonymous class write the result.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				result[0] = requestLockInUI(context, shareables);
			}
		});
		return result[0];
	}

	/**
	 * Writable files and read-only files that do not adapt to IShareable are both dropped, so
	 * those files are neither locked nor made writable here.
	 */
	private List<IShareable> getReadOnlyShareables(IFile[] files) {
		List<IShareable> shareables = new ArrayList<IShareable>();
		for (IFile file : files) {
			if (file.isReadOnly()) {
				IShareable shareable = getShareable(file);
				if (shareable != null)
					shareables.add(shareable);
			}
		}
		return shareables;
	}

	private IShareable getShareable(IFile file) {
		Object adapted = file.getAdapter(IShareable.class);
		// The instanceof test also rejects a null adapter result.
		if (adapted instanceof IShareable) {
			return (IShareable) adapted;
		}
		return null;
	}

	/**
	 * Checked exceptions from acquireLocks are wrapped to cross IRunnableWithProgress and
	 * unwrapped in the catch below; a cancel cause, or an interruption, becomes CANCEL_STATUS.
	 */
	private IStatus requestLockInUI(FileModificationValidationContext context, final List<IShareable> shareables) {
		try {
			final Shell shell = getShell(context);
			ProgressMonitorDialog progressDialog = new ProgressMonitorDialog(shell);
			final IStatus[] result = new IStatus[] { Status.OK_STATUS };
			// Forked and cancelable, so acquireLocks runs off the UI thread; this is why its
			// failure dialog is opened through syncExec.
			progressDialog.run(true, true, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					// Ten units per file, e.g. 30 for three files, which acquireLocks re-divides
					// into one unit per file plus one for the lock run.
					SubMonitor subMonitor = SubMonitor.convert(monitor, Messages.FSFileModificationValidator_PROGRESS_MESSAGE, shareables.size() * 10);
					try {
						result[0] = acquireLocks(shell, shareables, subMonitor);
					} catch (CoreException e) {
						throw new InvocationTargetException(e);
					} catch (TeamRepositoryException e) {
						throw new InvocationTargetException(e);
					}
				}
			});
			return result[0];
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof OperationCanceledException)
				return Status.CANCEL_STATUS;
			return FileSystemStatusUtil.getStatusFor(cause);
		} catch (InterruptedException e) {
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Tries the context's shell if it is an SWT Shell, then the active workbench window's shell,
	 * and finally creates a new shell on the current display.
	 */
	private Shell getShell(FileModificationValidationContext context) {
		if (context == null)
			return null;

		// try to find the most logical shell
		if (context.getShell() != null && context.getShell() instanceof Shell)
			return (Shell) context.getShell();
		IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null) {
			IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
			if (window != null)
				return window.getShell();
		}

		// fall back: create a new shell on the current display
		final Display display = Display.getCurrent();
		if (display.isDisposed())
			return null;
		final Shell activeShell = new Shell(display);
		return activeShell;
	}

	/**
	 * With a shell, uses WarnLockUser, may prompt according to the preference, and shows lock
	 * failures in a dialog; without one, answers incoming-change dilemmas silently and rethrows
	 * failures. Progress is one unit per file plus one for the lock run.
	 */
	protected IStatus acquireLocks(Shell shell, List<IShareable> readOnlyShareables, IProgressMonitor progress) throws CoreException, TeamRepositoryException {
		SubMonitor monitor = SubMonitor.convert(progress, readOnlyShareables.size() + 1);

		boolean canPrompt = shell != null;
		// Get the lock operation
		final ILockOperation lockOperation = IOperationFactory.instance.getLockOperation(canPrompt ? new WarnLockUser() : new LockDilemmaHandler() {
			// Answers every incoming-changes dilemma with 0 without asking anyone.
			public int incomingChangesToLockedFiles(Map<ITeamRepository, ? extends Collection<LockEntry>> locks) {
				return 0;
			}
		});

		// Get the complete list of files for which to acquire locks
		List<IShareable> shareablesToLock = new ArrayList<IShareable>();
		// Here we map the workspace handle ID to its default flow target's connection.
		Map<UUID, IWorkspaceConnection> workspaceHandleToFlowTargetConnection = new HashMap<UUID, IWorkspaceConnection>();
		// Both maps are keyed by workspace item id, so files from the same workspace reuse the
		// connections looked up for the first one.
		Map<UUID, IWorkspaceConnection> workspaceHandleToConnection = new HashMap<UUID, IWorkspaceConnection>();

		for (IShareable shareable : readOnlyShareables) {

			// The file's single unit is split into 4 for the version, share and connection calls
			// below.
			SubMonitor innerProgress = monitor.newChild(1).setWorkRemaining(4);
			IVersionableHandle versionableHandle = shareable.getVersionable(innerProgress);
			IShare share = shareable.getShare(innerProgress);

			// The share's connection handle identifies the context the file is loaded from.
			IContextHandle workspaceHandle = share.getSharingDescriptor().getConnectionHandle();

			IWorkspaceConnection defaultFlowConnection = workspaceHandleToFlowTargetConnection.get(workspaceHandle.getItemId());
			IWorkspaceConnection workspaceConnection = workspaceHandleToConnection.get(workspaceHandle.getItemId());
			// Only workspace contexts are resolved; any other context, or an unknown repository,
			// leaves defaultFlowConnection null, so that file is not locked.
			if (defaultFlowConnection == null && workspaceHandle instanceof IWorkspaceHandle) {
				// Get the workspace connection for the repository
				UUID repositoryId = share.getSharingDescriptor().getRepositoryId();
				ITeamRepository repository = TeamPlatform.getTeamRepositoryService().getTeamRepository(repositoryId);
				if (repository != null) {
					// TODO:What's the best time to release this workspace
					// connection?
					workspaceConnection = getWorkspaceConnection((IWorkspaceHandle) workspaceHandle, repository, innerProgress.newChild(1));
					// With no default outgoing target, or one that is not a workspace, the flow
					// connection stays null but both maps are still filled.
					ConnectionDescriptor defaultCollaboration = FlowTableUtil.getDefaultOutgoingCollaborationDescriptor(workspaceConnection);
					if (defaultCollaboration != null && defaultCollaboration.connectionHandle instanceof IWorkspaceHandle) {
						IWorkspaceHandle defaultFlowHandle = (IWorkspaceHandle) defaultCollaboration.connectionHandle;
						defaultFlowConnection = getWorkspaceConnection(defaultFlowHandle, repository, innerProgress.newChild(1));
					}
					workspaceHandleToFlowTargetConnection.put(workspaceHandle.getItemId(), defaultFlowConnection);
					workspaceHandleToConnection.put(workspaceHandle.getItemId(), workspaceConnection);
				}
			}

			// Only files whose default flow target is a stream are queued; the others skip locking
			// but are still made writable at the end.
			if (defaultFlowConnection != null && defaultFlowConnection.isStream()) {
				IComponentHandle compHandle = share.getSharingDescriptor().getComponent();
				// Requests are collected on the operation and carried out together when run is
				// called later.
				lockOperation.lock(workspaceConnection, defaultFlowConnection, compHandle, versionableHandle);
				shareablesToLock.add(shareable);
			}
		}

		// Ask if we should lock the xxx files? This step is only if we have prompts else we acquire the locks by default.
		if (!shareablesToLock.isEmpty()) {
			IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
			// Without a shell or with the preference off, code stays 0 and the locks are taken
			// without asking.
			boolean prompt = canPrompt && store.getBoolean("com.ibm.team.filesystem.ide.ui.prompt_notify_before_lock");
			int code = 0;
			if (prompt) {
				// 1. If only one file to lock and user chooses to acquire lock.
				// 2. If more files, then get a count for uniqueness in UI string.
				if (shareablesToLock.size() == 1) {
					String fileName = shareablesToLock.get(0).getLocalPath().getName();
					// The returned code is the index of the pressed button: 0 acquires the lock, 1
					// skips locking but still makes the file writable, and 2 cancels.
					code = JFaceUtils.showMessageButtonsBlocking(Messages.FSFileModificationValidator_DIALOG_ACQUIRE_LOCK_TITLE, NLS.bind(Messages.FSFileModificationValidator_DIALOG_ACQUIRE_LOCK_MESSAGE,
							fileName), new String[] { Messages.FSFileModificationValidator_ACQUIRE_LOCK_BUTTON, Messages.FSFileModificationValidator_HIJACK_BUTTON,
							Messages.FSFileModificationValidator_CANCEL_BUTTON }, 6, 2);
				} else {
					// Same three-button layout; the message carries the file count, e.g. 3 for
					// three files.
					code = JFaceUtils.showMessageButtonsBlocking(Messages.FSFileModificationValidator_0, NLS.bind(Messages.FSFileModificationValidator_1, shareablesToLock.size()), new String[] {
							Messages.FSFileModificationValidator_2, Messages.FSFileModificationValidator_3, Messages.FSFileModificationValidator_CANCEL_BUTTON }, 6, 2);
				}
				// If user presses cancel or the X then give no changes.
				if (code == 2 || code == -1) {
					return Status.CANCEL_STATUS;
				}
			}

			// User has decided to lock the files
			if (code == 0) {
				Exception ex = null;
				// Perform locking as we now know our intentions
				try {
					// Uses the final progress unit reserved above for the lock run.
					lockOperation.run(monitor.newChild(1));
				} catch (FileSystemException e) {
					// Without a shell the failure propagates to validateEdit; with one it is kept
					// so it can be shown in a dialog.
					if (!canPrompt) { 
						throw e; 
					} else {
						ex = e;
					}
				} catch (TeamRepositoryException e) {
					if (!canPrompt) {
						throw e;
					}
					ex = e;
				}

				if (canPrompt && ex != null) {
					StatusUtil.log(this, ex);
					// Display an error from the server
					final String errorMessage = ex.getLocalizedMessage();
					final IStatus errorStatus = FileSystemStatusUtil.getStatusFor(ex);
					final int[] proceedCode = new int[] { UnableToLockDialog.CANCEL };
					// This may be running on the forked progress thread, so the dialog is opened
					// on the shell's display; proceedCode starts as CANCEL and keeps that value
					// unless the dialog returns something else.
					shell.getDisplay().syncExec(new Runnable() {
						public void run() {
							String message;
							// If there was only one single file to lock
							if (shareablesToLock.size() == 1) {
								String fileName = shareablesToLock.get(0).getLocalPath().getName();
								message = NLS.bind(Messages.FSFileModificationValidator_DIALOG_LOCK_MESSAGE, errorMessage, fileName);
							} else {
								message = NLS.bind(Messages.FSFileModificationValidator_4, errorMessage);
							}
							UnableToLockDialog dialog = new UnableToLockDialog(shell, Messages.FSFileModificationValidator_DIALOG_LOCK_TITLE, message, errorStatus);
							// OK lets the method continue and make the files writable even though
							// locking failed; CANCEL aborts the edit.
							proceedCode[0] = dialog.open();
						}
					});
					// If user presses cancel or the X then give no changes.
					if (proceedCode[0] == UnableToLockDialog.CANCEL) {
						return Status.CANCEL_STATUS;
					}
				} else if (ex != null) {
					return FileSystemStatusUtil.getStatusFor(ex);
				}
			}
		}

		// Set all existing files writeable
		setWriteable(readOnlyShareables);
		// Reached after locking succeeds, after the user chooses to skip locking or proceed
		// despite a failure, or when no file needed a lock.
		return Status.OK_STATUS;
	}

	/**
	 * Asks the workspace manager for a connection on each call; the caches in acquireLocks limit
	 * how often this happens.
	 */
	private IWorkspaceConnection getWorkspaceConnection(IWorkspaceHandle wsHandle, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkspaceManager manager = SCMPlatform.getWorkspaceManager(repo);
		IWorkspaceConnection workspaceConnection = manager.getWorkspaceConnection(wsHandle, monitor);
		return workspaceConnection;
	}

	/**
	 * Adapts each shareable to a java.io.File and clears read-only only on files that exist on
	 * disk.
	 */
	protected void setWriteable(List<IShareable> shareables) throws CoreException {
		for (IShareable shareable : shareables) {
			File localFile = (File) shareable.getAdapter(File.class);
			if (localFile.exists()) {
				localFile.setWritable(true);
			}
		}
	}

	/**
	 * Read-only files are passed to the superclass check; writable files are accepted immediately.
	 */
	public IStatus validateSave(IFile file) {
		// get the status based on the read-only state of the file (if not read-only, return ok right away)
		if (file.isReadOnly())
			return super.validateSave(file);
		else
			return Status.OK_STATUS;
	}
}
