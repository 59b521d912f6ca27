package com.ibm.team.workitem.common.internal.linkdetection;

import com.ibm.team.process.common.IProjectAreaHandle;

/**
 * A context for detecting links to work items in text: the project area the text belongs to.
 */
public interface IWorkItemLinkDetectorContextProvider {

	/**
	 * @return the project area of the text's context, or <code>null</code> when there is none
	 */
	IProjectAreaHandle getProjectArea();
}
