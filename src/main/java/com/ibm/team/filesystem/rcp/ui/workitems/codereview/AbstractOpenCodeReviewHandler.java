/*
 * Defines the contract for pluggable handlers that open a code review for a work item. Subclasses
 * report whether they are enabled and, when asked, open the given review in a shell while
 * reporting progress on the monitor.
 */
package com.ibm.team.filesystem.rcp.ui.workitems.codereview;

import com.ibm.team.filesystem.reviews.common.ICodeReview;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.common.model.IWorkItem;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.swt.widgets.Shell;

public abstract class AbstractOpenCodeReviewHandler {
	
	/**
	 * Identifier string for the extension point that handler implementations are registered under.
	 */
	public static final String EXTENSION_POINT = "com.ibm.team.filesystem.rcp.ui.workitems.openCodeReviewHandler"; //$NON-NLS-1$
	
	public abstract boolean isEnabled();
	
	public abstract void openCodeReview(Shell shell, ITeamRepository repository, IWorkItem workItem,
			ICodeReview review, IProgressMonitor monitor) throws TeamRepositoryException;
}
