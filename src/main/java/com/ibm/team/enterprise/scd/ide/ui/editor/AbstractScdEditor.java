/*
 * Base editor that gives its subclasses busy, dirty and disposal tracking and runs their first
 * data load in a background job. Subclasses implement doInitialFetch, which runs off the UI
 * thread, and refreshUI, which runs on it afterwards. Busy requests are counted, so the header's
 * busy indicator turns on at the first request and off only when the last one ends. Save As is
 * disabled and cannot be overridden.
 */
package com.ibm.team.enterprise.scd.ide.ui.editor;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.ui.editor.TeamFormEditor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

public abstract class AbstractScdEditor extends TeamFormEditor {

    /**
     * Number of outstanding busy requests; it never drops below zero.
     */
    private int busyCount;
    private boolean isDirty;
    private boolean isDisposed;

    @Override
    protected void addPages()
    {
    }

    @Override
    public final void doSaveAs() {
        // Save As not supported
    }

    @Override
    public final boolean isSaveAsAllowed() {
        return false;
    }

    public final void setDirty(boolean value) {
        isDirty = value;
        // Notifies property listeners on every call, even when the value is unchanged.
        firePropertyChange(PROP_DIRTY);
    }

    @Override
    public boolean isDirty() {
        return isDirty;
    }

    protected void runInitialFetchJob() {
        // A repository error becomes an ERROR status for the job framework instead of being
        // thrown.
        Job fetchJob = new Job("") { //$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				try {
					doInitialFetch(monitor);
				} catch (TeamRepositoryException e) {
					return new Status(IStatus.ERROR, "com.ibm.team.enterprise.scd.ide.ui", e.getLocalizedMessage(), e); //$NON-NLS-1$
				}
				return Status.OK_STATUS;
			}

		};
		fetchJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void aboutToRun(IJobChangeEvent event) {
				// Called on the job's thread, so the busy change is posted to the UI thread.
				setBusyFromBackgroundJob(true);
			}

			@Override
			public void done(IJobChangeEvent event) {
				// Runs whether the fetch succeeded or failed, so refreshUI runs even after an
				// error; setBusy(false) balances the increment made in aboutToRun.
				getSite().getShell().getDisplay().asyncExec(new Runnable() {
					@Override
                    public void run() {
						refreshUI();
						setBusy(false);
					}
				});
			}
		});
		fetchJob.schedule();
	}

	protected void setBusyFromBackgroundJob(final boolean isBusy) {
		getSite().getShell().getDisplay().asyncExec(new Runnable() {
			@Override
            public void run() {
				setBusy(isBusy);
			}
		});
	}

    protected void setBusy(boolean isBusy) {
        // After dispose the header form must not be touched, so busy requests are ignored.
        if (!isDisposed()) {
            // For example, two overlapping jobs raise the count 0→1→2, and the indicator turns on
            // only at the first; lowering 2→1 leaves it on, and 1→0 turns it off.
            if (busyCount == 0 && isBusy) {
                getHeaderForm().getForm().setBusy(true);
            } else if (busyCount == 1 && !isBusy) {
                getHeaderForm().getForm().setBusy(false);
            }
            if (isBusy) {
                busyCount++;
            } else if (busyCount > 0) {
                busyCount--;
            }
        }
    }

	protected abstract void refreshUI();
	protected abstract void doInitialFetch(IProgressMonitor monitor) throws TeamRepositoryException;

	public final boolean isDisposed() {
		return isDisposed;
	}

	@Override
	public void dispose() {
		// The flag is set before super.dispose, so setBusy calls still queued through asyncExec
		// see it and skip the disposed form.
		isDisposed = true;
		super.dispose();
	}
}
