package com.ibm.team.connector.scm.cc.ide.ui.views.syncstreamview;

import com.ibm.team.connector.scm.cc.ide.ui.ClearCaseInteropManager;
import com.ibm.team.connector.scm.cc.ide.ui.ISynchronizedStream;
import com.ibm.team.connector.scm.cc.ide.ui.wvcm.JazzInfo;

import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.progress.WorkbenchJob;

/**
 * Content provider that fetches the synchronized streams in a background job
 * and adds them to the table once they are available.
 */
public class SyncStreamViewerContentProvider implements IStructuredContentProvider {
	/**
	 * Receives progress messages while the streams are loaded.
	 */
	public interface IStatusLine {

		/**
		 * Shows a message in the status line.
		 * 
		 * @param message the message to show
		 */
		void writeToStatusLine(String message);

		/**
		 * Called when fetching the synchronized streams has finished.
		 */
		void updateSyncStreamsFound();
	}

	private SyncStreamTableViewer m_viewer;

	private IStatusLine m_statusLine;

	public SyncStreamViewerContentProvider(final SyncStreamTableViewer viewer, final IStatusLine statusLine) {
		super();
		m_viewer = viewer;
		m_statusLine = statusLine;
	}

	/**
	 * Starts fetching the streams in the background; the table is filled
	 * later, so an empty array is returned here.
	 */
	public Object[] getElements(final Object parent) {
		final String task = Messages.SyncStreamViewerContentProvider_FETCHING_CC_WORKSPACES_TASK;
		Job job = new Job(task) {
			/** {@inheritDoc} */
			@Override
			protected IStatus run(final IProgressMonitor monitor) {
				IProgressMonitor updateMonitor = monitor;
				// Keeps SubMonitor.convert and the isCanceled check below working when no monitor
				// is passed.
				if (updateMonitor == null) {
					updateMonitor = new NullProgressMonitor();
				}
				Collection<ISynchronizedStream> result = null;

				// All 100 ticks go to the single getSynchronizedStreams call through
				// newChild(100).
				SubMonitor subMon = SubMonitor.convert(updateMonitor, 100);
				try {
					JazzInfo info = null;
					if (m_statusLine != null) {
						m_statusLine.writeToStatusLine(task);
					}

					subMon.beginTask(task, 100);
					// Any other input leaves info null, which is passed on as is.
					if (parent instanceof JazzInfo) {
						info = (JazzInfo) parent;
					}
					result = ClearCaseInteropManager.getInstance().getSynchronizedStreams(info, subMon.newChild(100));
					// On null, empty or cancelled results the table is not touched, but the status
					// line is still told fetching ended.
					if (result == null || result.isEmpty() || updateMonitor.isCanceled()) {
						if (m_statusLine != null) {
							m_statusLine.updateSyncStreamsFound();
						}
					} else {
						addChildren(info, result.toArray(), updateMonitor);
					}
				} finally {
					subMon.done();
				}
				// OK is returned even after cancellation.
				return Status.OK_STATUS;
			}
		};

		// schedule the processing of retrieving the sync streams
		job.schedule();
		// The viewer starts empty; rows arrive later through addChildren, and every call schedules
		// another fetch job.
		return new Object[] {};
	}

	/** {@inheritDoc} */
	public void dispose() {
		// nothing to do
	}

	/** {@inheritDoc} */
	public void inputChanged(final Viewer viewer, final Object oldInput, final Object newInput) {
		// nothing to do
	}

	/**
	 * Replaces the table contents with the given elements in the UI thread.
	 */
	protected void addChildren(final JazzInfo parent, final Object[] children, final IProgressMonitor monitor) {
		final String task = Messages.SyncStreamViewerContentProvider_POPULATING_TABLE_TASK;
		if (m_statusLine != null) {
			m_statusLine.writeToStatusLine(task);
		}

		// SWT widgets may only be touched in the UI thread, hence a WorkbenchJob.
		WorkbenchJob updateJob = new WorkbenchJob(task) {
			/** {@inheritDoc} */
			@Override
			public IStatus runInUIThread(final IProgressMonitor m) {
				// The view may be closed before this job runs; touching a disposed control throws.
				if (m_viewer.getControl().isDisposed()) {
					return Status.CANCEL_STATUS;
				}

				// Redraw stays off across remove and add so the table repaints once; it must be
				// turned back on.
				m_viewer.getControl().setRedraw(false);
				if (m_viewer.getTable().getItemCount() > 0) {
					m_viewer.getTable().removeAll();
				}
				m_viewer.add(children);
				m_viewer.getControl().setRedraw(true);
				if (m_statusLine != null) {
					m_statusLine.updateSyncStreamsFound();
				}
				return Status.OK_STATUS;
			}
		};

		updateJob.schedule();
	}

}
