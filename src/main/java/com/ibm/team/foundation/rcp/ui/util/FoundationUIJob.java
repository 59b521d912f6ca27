package com.ibm.team.foundation.rcp.ui.util;

import com.ibm.team.foundation.client.internal.util.FoundationJobUtil;
import com.ibm.team.foundation.client.util.FoundationJobContext;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.ui.progress.UIJob;

/**
 * A job that runs in the UI thread, the UI counterpart of
 * {@link com.ibm.team.foundation.client.util.FoundationJob}: its context configures it,
 * checks preconditions, turns exceptions into statuses and handles the result.
 */
public abstract class FoundationUIJob extends UIJob {

	private final FoundationJobContext fContext;

	public FoundationUIJob(String name) {
		this(name, FoundationJobUtil.getCompatibilityContext());
	}

	public FoundationUIJob(String name, FoundationJobContext context) {
		super(name);
		fContext = context;
		fContext.configureJob(this);
	}

	/**
	 * Does the work of the job, in the UI thread.
	 *
	 * @return the result status
	 * @throws Exception turned into a status by the job's context
	 */
	protected abstract IStatus runProtectedInUI(IProgressMonitor monitor) throws Exception;

	@Override
	public final IStatus runInUIThread(IProgressMonitor monitor) {
		IStatus status;
		try {
			status = fContext.checkPreconditions(this, monitor);
			if (status == null || status.getSeverity() != IStatus.CANCEL && status.getSeverity() != IStatus.ERROR) {
				status = runProtectedInUI(monitor);
			}
		} catch (Exception x) {
			status = fContext.createStatus(this, x);
		}
		return FoundationJobUtil.handleStatus(this, fContext, status);
	}
}
