/*
 * Placeholder editor input that loads the real editor input in a background job and hands it to
 * waiting editors on the UI thread. The first listener registered starts the job. Listeners added
 * while it runs are notified when the job finishes, and a listener added after the job is done is
 * notified at once with the stored result. fMutex guards the waiting list and the loading and done
 * flags shared by the UI thread and the job. Until loading completes, the name comes from an
 * already known shared item, or else a default message.
 */
package com.ibm.team.process.internal.ide.ui.editors;

import com.ibm.team.foundation.rcp.ui.util.ItemHandleComparer;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IItemHandle;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;

public abstract class AbstractItemEditorInputFuture extends AbstractItemEditorInput {
	
	/**
	 * Listeners waiting for the loaded input; the job's done handler copies and clears the list
	 * for notification.
	 */
	private List fWaitingEditors= new ArrayList(1);
	private Object fMutex= new Object();
	private boolean fIsLoading= false;
	private boolean fIsDone= false;
	private String fName;
	private IEditorInput fEditorInput;

	protected abstract IEditorInput constructEditorInput(IProgressMonitor monitor) throws CoreException;
	
	protected AbstractItemEditorInputFuture(IItemHandle handle) {
		super(handle);
	}
	
	protected AbstractItemEditorInputFuture(IItemHandle handle, String activePageId) {
		super(handle, activePageId);
	}

	public void addLoadingListener(IBackgroundLoadingListener loadingListener) {
		ArrayList loadingListeners= null;
		synchronized (fMutex) {
			fWaitingEditors.add(loadingListener);
			if (fIsLoading || fIsDone) {
				/*
				 * If loading is already done, notify a copy of the waiting editors
				 * outside the lock; if it is still loading, the job notifies them.
				 */
				if (fIsDone)
					loadingListeners= new ArrayList(fWaitingEditors);
			} else {
				fIsLoading= true;
				startLoadingThread();
			}
		}
		// Notification happens outside the lock because it only queues runnables for the UI
		// thread.
		if (loadingListeners != null)
            notifyEditors(fEditorInput, loadingListeners);
	}

	private void startLoadingThread() {
	    // Any job already running for the same item is cancelled first; belongsTo matches a job to
	    // its item handle family.
	    Job.getJobManager().cancel(getItemHandle());
		String jobName= Messages.AbstractItemEditorInputFuture_0;
		Job job= new Job(jobName) {
			public boolean belongsTo(Object family) {
				if (family instanceof IItemHandle)
                    return new ItemHandleComparer().equals(AbstractItemEditorInputFuture.this.getItemHandle(), family);
				return false;
			}
			public IStatus run(IProgressMonitor monitor) {
				try {
					// On failure or cancellation fEditorInput is not assigned here, so editors are
					// notified with whatever it holds, which is null on a first load and makes
					// AbstractItemEditor close.
					fEditorInput= constructEditorInput(monitor);
					fName= fEditorInput.getName();
				} catch (CoreException x) {
					return x.getStatus();
				} catch (OperationCanceledException e) {
				    return Status.OK_STATUS;
				}
				return Status.OK_STATUS;
			}
		};
		job.addJobChangeListener(new JobChangeAdapter() {
			// Runs whether the job succeeded, failed or was cancelled; the flags are switched
			// under the lock, so a listener added afterwards takes the done path.
			public void done(IJobChangeEvent event) {
				IEditorInput editorInput;
				synchronized (fMutex) {
					fIsLoading= false;
					fIsDone= true;
                    editorInput= fEditorInput;
				}
                notifyWaitingEditors(editorInput);
			}
		});
		job.schedule();
	}
	
	private void notifyWaitingEditors(IEditorInput input) {
		ArrayList editors= null;
		synchronized(fMutex) {
			editors= new ArrayList(fWaitingEditors);
			fWaitingEditors.clear();
		}
		notifyEditors(input, editors);
	}
	
	private void notifyEditors(final IEditorInput input, ArrayList editors) {
		Iterator e= editors.iterator();
		while (e.hasNext()) {
			final IBackgroundLoadingListener editor= (IBackgroundLoadingListener) e.next();
			// loadingCompleted works with widgets, so each call is posted to the UI thread;
			// afterwards the state is reset so the next registration starts a fresh load.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					editor.loadingCompleted(input);
					synchronized (fMutex) {
						fIsLoading= false;
						fIsDone= false;
						fEditorInput= null;
						
					}
				}
			});
		}
	}

	public String getName() {
		if (fName == null) {
			// A computed name is cached; a null result keeps the default message and is retried on
			// the next call.
			fName= computeNameFromPartialItem(getPartialItem());
		}
		return fName == null ? Messages.AbstractItemEditorInputFuture_1 : fName;
	}

	protected String computeNameFromPartialItem(IItemHandle itemHandle) {
		return null;
	}
	
	public String getToolTipText() {
		return getName();
	}
	
	public boolean isFuture() {
		return true;
	}
	
	public IItemHandle getPartialItem() {
		// Looks the handle up in the item manager of its origin repository, for
		// computeNameFromPartialItem to use before loading completes.
		return getTeamRepository().itemManager().getSharedItemIfKnown(getItemHandle());
	}
	
	protected ITeamRepository getTeamRepository() {
		return (ITeamRepository) getItemHandle().getOrigin();
	}
	
}
