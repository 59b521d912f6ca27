package com.ibm.team.filesystem.rcp.core.operations;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ProgressMonitorWrapper;

/**
 * <p>
 * This class extends org.eclipse.core.runtime.ProgressMonitorWrapper and implements
 * IDownloadMonitor for download operations.
 * </p>
 */
public abstract class DownloadMonitor extends ProgressMonitorWrapper implements IDownloadMonitor {
	
	/**
	 * Constructs the DownloadMonitor with its wrapped IProgressMonitor
	 * @param monitor the wrapped IProgressMonitor
	 */
	protected DownloadMonitor(IProgressMonitor monitor) {
		// Calls are forwarded to the wrapped monitor unless a subclass overrides them.
		super(monitor);
	}

	/**
	 * Returns the progress monitor that DownloadMonitor is wrapping.
	 */
	@Override
	public IProgressMonitor getProgressMonitor(){
		// Returns the wrapped monitor itself, so callers bypass any overrides in this wrapper.
		return super.getWrappedProgressMonitor();
	}
}
