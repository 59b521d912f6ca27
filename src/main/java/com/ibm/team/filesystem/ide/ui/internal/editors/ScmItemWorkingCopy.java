/*
 * Base for editor working copies of SCM items. It holds the shell, the operation runner, the
 * parent-folder and owner settings, the save-permission flag and a busy state. Busy is a counter:
 * each setBusy(true), from saveStarting, disableUI paths or UIOperation.enqueue, must be matched
 * by a setBusy(false). Listeners get PROPERTY_BUSY only when the count moves between zero and
 * above zero. UIOperation runs work in the background, applies the result on the display thread
 * and then releases its busy mark.
 */
package com.ibm.team.filesystem.ide.ui.internal.editors;

import com.ibm.team.containers.common.IItemContainerHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.rcp.ui.operations.IOperationRunner;
import com.ibm.team.repository.rcp.ui.operations.IStatusCollector;
import com.ibm.team.repository.rcp.ui.operations.Operation;
import com.ibm.team.repository.rcp.ui.operations.OperationFailedException;
import com.ibm.team.repository.rcp.ui.parts.AbstractSimpleWorkingCopy;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.widgets.Shell;

/**
 * Abstract class representing a working copy for an SCM item edited in an editor.
 *
 */
public abstract class ScmItemWorkingCopy extends AbstractSimpleWorkingCopy {
	public static final String PROPERTY_BUSY = "busy"; //$NON-NLS-1$
	
	private Shell fShell;
	
	private IOperationRunner fRunner;
	private boolean fShowingSavePermissionError = false;

	private boolean fIsBusy;
	/**
	 * Count of running operations. fIsBusy mirrors whether it is above zero.
	 */
	private int fBusyCounter = 0;
	private IItemContainerHandle parentFolder; 
	private boolean addToRootFolder = false;
	
	private IAuditable folderOwner;
	
	public ScmItemWorkingCopy(String partName, IOperationRunner runner, Shell shell) {
		super(partName);
		setOperationRunner(runner);
		fShell = shell;
	}
	
	public IItemContainerHandle getParentFolder() {
		return parentFolder;
	}

	public void setParentFolder(IItemContainerHandle parent) {
		this.parentFolder = parent;
	}

	public boolean shouldAddToRootFolder() {
		return addToRootFolder;
	}

	public void setShouldAddToRootFolder(boolean shouldAddToRootFolder) {
		this.addToRootFolder = shouldAddToRootFolder;
	}

	public IAuditable getFolderOwner() {
		return folderOwner;
	}

	public void setFolderOwner(IAuditable folderOwner) {
		this.folderOwner = folderOwner;
	}
	
	public abstract void refresh();
	
	public abstract boolean isCreation();
	
	public abstract IStatus validateForSave();
	
	/**
	 * Get the Shell for the working copy.
	 * 
	 * @return the Shell
	 */
	public Shell getShell() {
		return fShell;
	}
	
	/**
	 * Marks the working copy as busy while a save is running.
	 * @see #isBusy
	 */
	public void saveStarting() {
		setBusy(true);
	}
	
	public void saveDone() {
		setBusy(false);
	}
	
	public void saveSucceeded() {
		onSaved();
	}
	
	protected void onSaved() {
		// May be overridden by subclasses
	}

	public boolean isBusy() {
		return fIsBusy;
	}
	
	protected void setBusy(boolean busy) {
		boolean toNotify = false;
		// The lock is the string constant, so every instance of every subclass shares it. The
		// helpers below take the same lock again, which Java allows. For example, two overlapping
		// saves move the count 0→1 (notify busy), 1→2 (no notice), 2→1 (no notice), 1→0 (notify
		// idle).
		synchronized (PROPERTY_BUSY) {
			if (busy) {
				incrementBusyCounter();
			} else {
				decrementBusyCounter();
			}
			if (getBusyCounter() > 0) {
				if (!fIsBusy) {
					toNotify = true;
					fIsBusy = true;
				}
			} else {
				if (fIsBusy) {
					toNotify = true;
					fIsBusy = false;
				}
			}
		}
		// Listeners are notified outside the lock, so a listener that calls back into setBusy
		// cannot block on it.
		if (toNotify) {
			notifyListeners(PROPERTY_BUSY);
		}
	}
	
	private int getBusyCounter() {
		synchronized (PROPERTY_BUSY) {
			return fBusyCounter;
		}
	}

	private void incrementBusyCounter() {
		synchronized (PROPERTY_BUSY) {
			fBusyCounter++;
		}
	}
	private void decrementBusyCounter() {
		synchronized (PROPERTY_BUSY) {
			fBusyCounter--;
		}
	}
	
	/**
	 * @return The IOperationRunner associated with this editor
	 */
	public synchronized IOperationRunner getOperationRunner() {
		return fRunner;
	}
	
	private synchronized void setOperationRunner(IOperationRunner runner) {
		fRunner = runner;
	}
	
	public boolean isShowingSavePermissionError() {
		return fShowingSavePermissionError;
	}

	public void setShowingSavePermissionError(boolean showingSavePermissionError) {
		this.fShowingSavePermissionError = showingSavePermissionError;
	}
	
	/**
	 * Clearing the runner makes getOperationRunner return null afterwards, and enqueue ignores a
	 * null runner.
	 */
	public void dispose() {
		setOperationRunner(null);
		super.dispose();
	}
	
	public abstract class UIOperation<T> implements Operation {
		public final void enqueue(IOperationRunner runner, String operationName) {
			// A null runner queues nothing and leaves the busy count unchanged, so no release is
			// ever owed.
			if (runner != null) {
				setBusy(true);
				runner.enqueue(operationName, this);
			}
		}

		public final void run(IProgressMonitor monitor, IStatusCollector problems)
				throws OperationFailedException {
			try {
				final T result = runInBackground(monitor, problems);
				// updateUI runs on the display thread, and the finally block releases the busy
				// mark even if updateUI throws.
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						try {
							updateUI(result);
						} finally {
							setBusy(false);
						}
					}
				});
			} catch (OperationFailedException e) {
				// On failure the busy mark is still released on the display thread before the
				// exception goes back to the runner.
				getDisplay().asyncExec(new Runnable() {
					public void run() {
						setBusy(false);
					}
				});
				throw e;
			}
		}

		protected abstract T runInBackground(IProgressMonitor monitor,
				IStatusCollector problems) throws OperationFailedException;

		protected abstract void updateUI(T result);
	}
}
