/*
 * Abstract context provider that is both a hyperlink ContextProvider and a work item link detector
 * context, for concrete subclasses to complete.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.foundation.rcp.core.hyperlinks.ContextProvider;
import com.ibm.team.workitem.common.internal.linkdetection.IWorkItemLinkDetectorContextProvider;

public abstract class WorkItemLinkDetectorContextProvider extends ContextProvider implements IWorkItemLinkDetectorContextProvider{

	/**
	 * Passes the parent straight to ContextProvider and adds no state of its own.
	 */
	public WorkItemLinkDetectorContextProvider(ContextProvider parent) {
		super(parent);
	}

}
