package com.ibm.team.enterprise.build.ui.data.export;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Interface for implementation to satisfy to be able to contribute 'Export
 * Query Results' action.
 */
public interface IQueryResultExportSupplier {
	/**
	 * Called on the UI thread with the export dialog's progress monitor.
	 */
	TableData gatherExportData(IProgressMonitor monitor);
}
