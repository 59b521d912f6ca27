/*
 * Extends the bug retrieval strategy contract with a callback that hands an imported work item to
 * the strategy.
 */
package com.ibm.team.workitem.rcp.core.internal.bugzilla.importer;

import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.IBugRetrievalStrategy;

public interface ITestBugRetrievalStrategy extends IBugRetrievalStrategy{
	/**
	 * Receives the work item after its import; the caller expects no result back.
	 */
	void handOverImportedWorkItem(IWorkItem item);
}
