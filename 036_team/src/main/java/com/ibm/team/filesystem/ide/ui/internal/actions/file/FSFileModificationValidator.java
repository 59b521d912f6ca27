/*
 * Decides whether read-only workspace files under source control may be edited, and makes them
 * writable on disk once the edit is accepted. validateEdit keeps only read-only files that adapt
 * to IShareable. With no context it calls acquireLocks directly. With a context it runs
 * acquireLocks inside a progress dialog on the UI thread. acquireLocks resolves each file's
 * repository workspace and its default outgoing flow target, and queues a lock when that target is
 * a stream. It may then ask the user to lock, hijack or cancel, runs the lock operation, and
 * finally clears the read-only flag on every file it was given.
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
import com.ibm.team.internal.filesystem.ui.util.LockConfirmationHandlerForVersionable;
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

public class FSFileModificationValidator extends FileModificationValidator {
	
	/**
	 * Error dialog that shows both errors and warnings for a failed lock. It also offers a choice:
	 * acquireLocks treats Cancel as aborting the edit and OK as going ahead with writable files.
	 */
	public static class UnableToLockDialog extends ErrorDialog {
		
		public UnableToLockDialog(Shell parentShell, String dialogTitle, String message,
				IStatus status) {
			super(parentShell, dialogTitle, message, status, IStatus.ERROR | IStatus.WARNING);
		}
			
		/**
		 * Replaces the dialog's single OK button with OK and Cancel, and makes Cancel the default,
		 * so pressing Enter aborts the edit.
		 */
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.OK_ID,
					IDialogConstants.OK_LABEL, false);
			createButton(parent, IDialogConstants.CANCEL_ID,
					IDialogConstants.CANCEL_LABEL, true);
			createDetailsButton(parent);
		}
	}
	
	@Override
	public IStatus validateEdit(IFile[] files, final FileModificationValidationContext context) {
		
		// Writable files and files with no IShareable adapter need no lock, so if none are left
		// the edit is accepted without touching anything.
		final List<IShareable> shareables = getReadOnlyShareables(files);
		
		if (shareables.size() == 0) {
			return Status.OK_STATUS;
		}
		
		// A null context means there is no UI to prompt with. acquireLocks then gets a null shell,
		// uses the non-prompting handler and lets lock failures escape, which are turned into
		// statuses here.
		if (context == null) {
			try {
				return acquireLocks(null, shareables, null);
			} catch (CoreException e) {
				return FileSystemStatusUtil.getStatusFor(e);
			} catch (TeamRepositoryException e) {
				return FileSystemStatusUtil.getStatusFor(e);
			} catch (OperationCanceledException e) {
				return Status.CANCEL_STATUS;
			}
		}
		
		// Display.getCurrent returns null off the UI thread. In that case the work is moved onto
		// the default display with a blocking syncExec, and the one-element array carries the
		// status back out of the runnable.
		Display d = Display.getCurrent();
		
		if (d == null) {
			final IStatus[] result= new IStatus[] { Status.OK_STATUS };
			final Display display = Display.getDefault();
			display.syncExec(new Runnable() {
				public void run() {
					result[0] = requestLockInUI(context, shareables);
				}
			});
			
			return result[0];
		} else {
			return requestLockInUI(context, shareables);
		}
	}
	
	private List<IShareable> getReadOnlyShareables(IFile[] files) {
		final List<IShareable> shareables = new ArrayList<IShareable>();
		
		// Only the read-only flag is checked here; whether a file is under source control is
		// decided by the adapter lookup below.
		for (IFile file : files) {
			if (!file.isReadOnly()) {
				// skip read/write
				continue;
			}
			
			IShareable shareable= getShareable(file);
			if (shareable == null) {
				// skip non shareables
				continue;
			}
			shareables.add(shareable);
		}
		
		return shareables;
	}
	
	private IShareable getShareable(IFile file) {
		final Object adapter= file.getAdapter(IShareable.class);
		if (adapter instanceof IShareable) {
			return (IShareable)adapter;
		} else {
			return null;
		}
	}
	
	/**
	 * Runs acquireLocks in a forked, cancelable progress dialog. Checked exceptions are wrapped in
	 * InvocationTargetException to cross the runnable and unwrapped below. A monitor cancel
	 * (OperationCanceledException) or an interrupt becomes CANCEL_STATUS, and any other cause is
	 * mapped by FileSystemStatusUtil.
	 */
	private IStatus requestLockInUI(final FileModificationValidationContext context, final List<IShareable> shareables) {
		try {
			final Shell shell = getShell(context);
			final ProgressMonitorDialog progressDialog= new ProgressMonitorDialog(shell);
			
			final IStatus[] result = new IStatus[] { Status.OK_STATUS };
			
			progressDialog.run(true, true, new IRunnableWithProgress() {
				public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					
					// Allows 10 ticks per file; acquireLocks re-splits this budget as one tick per
					// file plus one for the lock run.
					final SubMonitor progress= SubMonitor.convert(monitor, Messages.FSFileModificationValidator_PROGRESS_MESSAGE, shareables.size() * 10);

					try {
						result[0] = acquireLocks(shell, shareables, progress);
					} catch (CoreException ce) {
						throw new InvocationTargetException(ce);
					} catch (TeamRepositoryException tre) {
						throw new InvocationTargetException(tre);
					}
				}
			});
			
			return result[0];
			
		} catch (InvocationTargetException ite) {
			Throwable cause = ite.getCause();
			
			if (cause instanceof OperationCanceledException) {
				return Status.CANCEL_STATUS;
			}
			
			return FileSystemStatusUtil.getStatusFor(cause);
		} catch (InterruptedException ie) {
			return Status.CANCEL_STATUS;
		}
	}

	/**
	 * Prefers the context's shell, then the active workbench window's shell, and otherwise creates
	 * a new Shell on the current display, returning null only if that display is disposed.
	 */
	private Shell getShell(FileModificationValidationContext context) {
		if (context == null) {
			return null;
		}
		
		if ((context.getShell() != null) && (context.getShell() instanceof Shell)) {
			return (Shell)context.getShell();
		}
		
		final IWorkbench workbench = PlatformUI.getWorkbench();
		if (workbench != null) {
			final IWorkbenchWindow activeWindow = workbench.getActiveWorkbenchWindow();
			if (activeWindow != null) {
				return activeWindow.getShell();
			}
		}
		
		Display d = Display.getCurrent();
		
		if (d.isDisposed()) {
			return null;
		}
		
		return new Shell(d);
	}

	/**
	 * A null shell means headless: no confirmation prompt, and lock failures are rethrown instead
	 * of shown. Whatever the lock outcome, a call that is not cancelled and does not throw ends by
	 * making every given file writable.
	 */
	protected IStatus acquireLocks(final Shell shell, final List<IShareable> readOnlyShareables, IProgressMonitor progress) throws CoreException, TeamRepositoryException {
		
		// One tick per file for resolving its share and connections, plus one final tick for
		// operation.run.
		final SubMonitor monitor = SubMonitor.convert(progress, readOnlyShareables.size() + 1);
		
		boolean prompt = (shell != null);
	    // The headless handler answers 0 to incoming changes on locked files without asking
	    // anyone.
	    ILockOperation operation = IOperationFactory.instance.getLockOperation(prompt ? new LockConfirmationHandlerForVersionable() : new LockDilemmaHandler() {
			public int incomingChangesToLockedFiles(Map<ITeamRepository, ? extends Collection<LockEntry>> locks) {
				return 0;
			}
	    });
	    final List<IShareable> shareablesToLock = new ArrayList<IShareable>();
		
	    // Per-call caches keyed by the sharing workspace's item id, so that several files from one
	    // workspace reuse the same workspace and flow-target connections.
	    Map<UUID,IWorkspaceConnection> workspaceHandleToFlowTargetConnection = new HashMap<UUID,IWorkspaceConnection>();
	    Map<UUID,IWorkspaceConnection> workspaceHandleToConnection = new HashMap<UUID,IWorkspaceConnection>();
	    
	    for (IShareable shareable : readOnlyShareables) {
	    	// Each file's tick is split into 4 units, used by getVersionable, getShare and up to
	    	// two connection lookups.
	    	final SubMonitor subMonitor = monitor.newChild(1).setWorkRemaining(4);

			final IVersionableHandle versionable = shareable.getVersionable(subMonitor);
			final IShare share = shareable.getShare(subMonitor);
			final IContextHandle wsHandle = share.getSharingDescriptor().getConnectionHandle();
			IWorkspaceConnection stream = workspaceHandleToFlowTargetConnection.get(wsHandle.getItemId());
			IWorkspaceConnection workspace = workspaceHandleToConnection.get(wsHandle.getItemId());
			
			// Only workspace contexts are resolved. For any other context, or an unknown
			// repository, the stream stays null, so the file gets no lock but is still made
			// writable at the end.
			if (stream == null && wsHandle instanceof IWorkspaceHandle) {
				final UUID repoId = share.getSharingDescriptor().getRepositoryId();
				final ITeamRepository repo = TeamPlatform.getTeamRepositoryService().getTeamRepository(repoId);
				if (repo != null) {
					workspace = getWorkspaceConnection((IWorkspaceHandle)wsHandle, repo, subMonitor.newChild(1));
					// The flow target is used only when its handle is a workspace handle;
					// otherwise stream stays null.
					ConnectionDescriptor defaultOutgoingCollaborationDescriptor = FlowTableUtil.getDefaultOutgoingCollaborationDescriptor(workspace);
					if (defaultOutgoingCollaborationDescriptor != null) {
						if (defaultOutgoingCollaborationDescriptor.connectionHandle instanceof IWorkspaceHandle) {
							final IWorkspaceHandle stream_handle = (IWorkspaceHandle)defaultOutgoingCollaborationDescriptor.connectionHandle;
							stream = getWorkspaceConnection(stream_handle, repo, subMonitor.newChild(1));
						}
					}
					workspaceHandleToFlowTargetConnection.put(wsHandle.getItemId(), stream);
					workspaceHandleToConnection.put(wsHandle.getItemId(), workspace);
				}
			}
			
			// Files are locked only when the flow target is a stream. lock() only queues the
			// entry; nothing is acquired until operation.run.
			if (stream != null && stream.isStream()) {
				final IComponentHandle component = share.getSharingDescriptor().getComponent();
				operation.lock(workspace, stream, component, versionable);
				shareablesToLock.add(shareable);
			}
		}
		
		if (!shareablesToLock.isEmpty()) {
            IPreferenceStore store = UiPlugin.getDefault().getPreferenceStore();
            // Prompting needs both a shell and the notify preference. Otherwise code stays 0 and
            // the lock is attempted straight away.
            boolean prompting = prompt && store.getBoolean("com.ibm.team.filesystem.ide.ui.prompt_notify_before_lock");
            // 0 = acquire lock, 1 = hijack, 2 = cancel
            int code = 0;
            if (prompting) {
				// Button indices map to codes: 0 acquire, 1 hijack, 2 cancel. A single file is
				// named in the message; for several files the count is shown instead.
				if (shareablesToLock.size() == 1) {
					String resourceName = shareablesToLock.get(0).getLocalPath().getName();
					code = JFaceUtils.showMessageButtonsBlocking(
				        Messages.FSFileModificationValidator_DIALOG_ACQUIRE_LOCK_TITLE,
				        NLS.bind(Messages.FSFileModificationValidator_DIALOG_ACQUIRE_LOCK_MESSAGE, resourceName),
				        new String[] {Messages.FSFileModificationValidator_ACQUIRE_LOCK_BUTTON, Messages.FSFileModificationValidator_HIJACK_BUTTON, Messages.FSFileModificationValidator_CANCEL_BUTTON},
				        6, 0);
				} else {
					code = JFaceUtils.showMessageButtonsBlocking(
					        Messages.FSFileModificationValidator_0,
					        NLS.bind(Messages.FSFileModificationValidator_1, Integer.valueOf(shareablesToLock.size())),
					        new String[] {Messages.FSFileModificationValidator_2, Messages.FSFileModificationValidator_3, Messages.FSFileModificationValidator_CANCEL_BUTTON},
					        6, 0);
				}

				// A result of -1 is treated like Cancel. Hijack (1) skips the lock block below but
				// still reaches setWriteable, so for example choosing Hijack on three
				// locked-candidate files makes all three writable with no lock.
				if (code == 2 || code == -1) {
					return Status.CANCEL_STATUS;
				}
            }
            // A headless failure is rethrown to the caller. With a UI, the failure is remembered
            // so it can be logged and offered to the user.
            if (code == 0) {
				Exception exception = null;
				try {
					operation.run(monitor.newChild(1));
				} catch (FileSystemException e) {
					if (!prompt) {
						throw e;
					}
					exception = e;
				} catch (TeamRepositoryException e) {
					if (!prompt) {
						throw e;
					}
					exception = e;
				}
				if (prompt && (exception != null)) {
					StatusUtil.log(this, exception);
					final String errorMessage = exception.getLocalizedMessage();
					final IStatus errorStatus = FileSystemStatusUtil.getStatusFor(exception);
					final int[] proceedCode = new int[] { IDialogConstants.CANCEL_ID };
					// This method runs on the progress dialog's worker thread, so the error dialog
					// is opened through the shell's display. proceedCode starts as CANCEL_ID,
					// meaning anything but an explicit OK aborts the edit.
					shell.getDisplay().syncExec(new Runnable() {
						public void run() {
							String message = null;
							if (shareablesToLock.size() == 1) {
								String resourceName = shareablesToLock.get(0).getLocalPath().getName();
								message = NLS.bind(Messages.FSFileModificationValidator_DIALOG_LOCK_MESSAGE,
										errorMessage, resourceName);
							} else {
								message = NLS.bind(Messages.FSFileModificationValidator_4, errorMessage);
							}
							ErrorDialog errorDialog = new UnableToLockDialog(shell,
									Messages.FSFileModificationValidator_DIALOG_LOCK_TITLE, message, errorStatus);
							proceedCode[0] = errorDialog.open();
						}
					});
					if (proceedCode[0] == IDialogConstants.CANCEL_ID) {
						return Status.CANCEL_STATUS;
					}
				} else if (exception != null) {
					return FileSystemStatusUtil.getStatusFor(exception);
				}
			}
        }
		
    	// Covers all read-only shareables passed in, not just those that were locked.
    	setWriteable(readOnlyShareables);
		return Status.OK_STATUS;
	}

	/**
	 * Looks up the connection through the repository's workspace manager; this may contact the
	 * repository and can throw TeamRepositoryException.
	 */
	private IWorkspaceConnection getWorkspaceConnection(IWorkspaceHandle wsHandle, ITeamRepository repo, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkspaceManager workspaceManager = SCMPlatform.getWorkspaceManager(repo);
		IWorkspaceConnection workspaceConnection = workspaceManager.getWorkspaceConnection(wsHandle, monitor);
		return workspaceConnection;
	}
	
	/**
	 * Each shareable is adapted to a java.io.File, and files not present on disk are skipped. The
	 * boolean returned by setWritable is not checked.
	 */
	protected void setWriteable(List<IShareable> shareables) throws CoreException {
		
		for (IShareable shareable : shareables) {
			
			File localFile = (File) shareable.getAdapter(File.class);
			
			if (localFile.exists()) {
				localFile.setWritable(true);
			}
		}
	}

	
	/*
	 * Read-only files are checked by the default implementation; writable files are always accepted.
	 */
	public IStatus validateSave(IFile file)
	{   
		if (file.isReadOnly())
			return super.validateSave(file);
		
		return Status.OK_STATUS;
	}

}
