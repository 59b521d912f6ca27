/*
 * Routes query requests from the workbench to the work item explorer view. The overloads that take
 * a stored Query, a descriptor handle or a ready Expression wrap the call in a runnable for the
 * plug-in's runInUI helper. That runnable finds the explorer through findWorkItemExplorer and
 * hands it the query. Full-text and related-item searches instead build their expression inside a
 * background job through an IExpressionRunnable, and the job passes the result to the expression
 * overload. The related-item variants build a similarity expression, scope it to the project area
 * and order it by score, while editQuery opens a query descriptor in the query editor.
 */
package com.ibm.team.workitem.rcp.ui;

import com.ibm.team.foundation.common.text.XMLString;
import com.ibm.team.jface.util.UIUpdaterJob;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.util.ClientUtils;
import com.ibm.team.workitem.common.expression.Expression;
import com.ibm.team.workitem.common.expression.SimilarityExpression;
import com.ibm.team.workitem.common.expression.WorkItemExpression;
import com.ibm.team.workitem.common.internal.query.util.QueryUtils;
import com.ibm.team.workitem.common.internal.util.EMFHelper;
import com.ibm.team.workitem.common.model.IComment;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.query.IQueryDescriptorHandle;
import com.ibm.team.workitem.ide.ui.internal.editor.WorkItemUIWorkingCopy;
import com.ibm.team.workitem.rcp.core.queries.Query;
import com.ibm.team.workitem.rcp.ui.internal.WorkItemRCPUIPlugin;
import com.ibm.team.workitem.rcp.ui.internal.queries.IShowsQuery;
import com.ibm.team.workitem.rcp.ui.internal.queries.Queries;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

/**
 * Common operations on queries
 */
public class QueriesUI {
	/**
	 * If the explorer cannot be found, or its view does not implement IShowsQuery, the request is
	 * dropped without any message to the user.
	 */
	public static void showQueryResults(final IWorkbenchWindow window, final Query query) {
	    runInUI(new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				IShowsQuery view = findWorkItemExplorer(window);
				if (view != null) {
					view.showQuery(query);
				}
			}
		});
	}
	
	/**
	 * Same path as the Query overload, but the explorer receives only a descriptor handle and
	 * resolves it itself.
	 */
	public static void showQueryResults(final IWorkbenchWindow window, final IQueryDescriptorHandle handle) {
	    runInUI(new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				IShowsQuery view = findWorkItemExplorer(window);
				if (view != null) {
					view.showQuery(handle);
				}
			}
		});
	}
	
	/**
	 * Delegates with a null project area, so the explorer gets no project area for this
	 * expression.
	 */
	public static void showQueryResults(final IWorkbenchWindow window, final ITeamRepository teamRepository, final String name, final Expression expression) {
	    showQueryResults(window, teamRepository, null, name, expression);
	}
	
	public static void showQueryResults(final IWorkbenchWindow window, final ITeamRepository teamRepository, final IProjectAreaHandle projectArea, final String name, final Expression expression) {
	    runInUI(new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				IShowsQuery view = findWorkItemExplorer(window);
				if (view != null) {
					view.showExpression(teamRepository, projectArea, name, expression);
				}
			}
		});
	}

    /**
     * The client library comes from the project area, and its team repository is the one the
     * results are shown for; the raw search text doubles as the result title. Building the
     * expression is deferred to the background job because createFullTextExpression takes a
     * monitor and may throw TeamRepositoryException.
     */
    public static void showQueryResults(final IWorkbenchWindow window, final IProjectAreaHandle projectArea, final String fulltextQuery) {
    	final IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(projectArea, IAuditableClient.class);
    	IExpressionRunnable runnable = new IExpressionRunnable() {
    		public Expression createExpression(IProgressMonitor monitor) throws TeamRepositoryException {
    			return QueryUtils.createFullTextExpression(auditableClient, projectArea, fulltextQuery, monitor);
    		}
    	};
    	showQueryResults(window, auditableClient.getTeamRepository(), projectArea, fulltextQuery, runnable);
    }
    
    /**
     * Builds the search from a detached copy of the editor's state, so unsaved edits and a pending
     * comment count in the search without touching the working copy itself.
     */
    public static void showRelatedWorkItems(final IWorkbenchWindow window, WorkItemWorkingCopy workingCopy) {
    	ITeamRepository teamRepository = workingCopy.getTeamRepository();
        IWorkItemUIWorkingCopy uiCopy = (IWorkItemUIWorkingCopy) workingCopy.getAdapter(IWorkItemUIWorkingCopy.class);
        // The user may be typing a comment that hasn't been 'appended'
        ((WorkItemUIWorkingCopy) uiCopy).synchronizeDocumentChanges();
        // Take a copy in order not to disturb the working copy
        IWorkItem workItem = (IWorkItem) EMFHelper.copy(workingCopy.getWorkItem());
        // Only a non-empty pending comment is appended to the copy, authored by the logged-in
        // contributor; an empty one adds nothing.
        if (uiCopy.getNewComment().getLength() > 0) {
        	IComment comment = workItem.getComments().createComment(teamRepository.loggedInContributor(), XMLString.createFromPlainText(uiCopy.getNewComment().get()));
        	workItem.getComments().append(comment);
        }
        // The dirty flag becomes the modified flag, so a stored item with unsaved edits is matched
        // by its current attributes rather than by its repository version.
        showRelatedWorkItems(window, workItem, workingCopy.isDirty());
    }

    public static void showRelatedWorkItems(final IWorkbenchWindow window, IWorkItem workItem, final boolean isModifiedWorkItem) {
    	String title;
    	// An id above zero gets the numbered title, so id 42 binds "42" into
    	// QueriesUI_POTENTIAL_DUPLICATES_OF; an id of zero or less gets the plain title.
    	if (workItem.getId() > 0) {
            title= NLS.bind(Messages.QueriesUI_POTENTIAL_DUPLICATES_OF, String.valueOf(workItem.getId()));
    	} else {
            title= Messages.QueriesUI_POTENTIAL_DUPLICATES; 
    	}
    	final IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(workItem, IAuditableClient.class);
    	IExpressionRunnable runnable = new IExpressionRunnable() {
    		public Expression createExpression(IProgressMonitor monitor) throws TeamRepositoryException {
    			// The order matters: the similarity expression is built first, then scoped to the
    			// item's project area, and ordering by score wraps the scoped result last.
    			Expression expression = createSimilarityExpression(workItem);
    			expression = QueryUtils.scopeToProjectArea(auditableClient, expression, workItem.getProjectArea(), monitor);
    	        expression = QueryUtils.orderByScore(expression);
    			return expression;
    		}

            // If true the workItem is new or modified.  Create the expression from the modified attributes
            // If false the workItem is from the repo.  Just use the returned repository item as the expression
			private Expression createSimilarityExpression(IWorkItem workItem) {
    			// New or modified items are compared by their attribute values; otherwise a
    			// WorkItemExpression on the item's handle makes the match against the stored item.
    			if (isModifiedWorkItem || workItem.isNewItem()) {
    				return SimilarityExpression.createSimilarityExpression(workItem);
    			} else {
    				return new WorkItemExpression((IWorkItemHandle) workItem.getItemHandle());
    			}
			}
    	};
    	showQueryResults(window, auditableClient.getTeamRepository(), workItem.getProjectArea(), title, runnable);
    }

    /**
     * The item's working-copy flag serves as the modified flag, so any working copy is matched by
     * its attributes.
     */
    public static void showRelatedWorkItems(final IWorkbenchWindow window, IWorkItem workItem) {
    	showRelatedWorkItems(window, workItem, workItem.isWorkingCopy());
    }
    
	public static void showRelatedWorkItems(final IWorkbenchWindow window, final IProjectAreaHandle projectArea, String queryTitle, final String summary, final String description) {
		final IAuditableClient auditableClient = (IAuditableClient) ClientUtils.getClientLibrary(projectArea, IAuditableClient.class);
		IExpressionRunnable runnable = new IExpressionRunnable() {

			public Expression createExpression(IProgressMonitor monitor) throws TeamRepositoryException {
				// Only summary and description feed the similarity match here; the third argument
				// is passed as null.
				Expression expression = new SimilarityExpression(summary, description, null);
				expression = QueryUtils.scopeToProjectArea(auditableClient, expression, projectArea, monitor);
				return QueryUtils.orderByScore(expression);
			}
			
		};
    	showQueryResults(window, auditableClient.getTeamRepository(), projectArea, queryTitle, runnable);
	}

    /**
     * Shared back end for the searches: the runnable builds the expression in runInBackground, and
     * runInUI passes it to the public expression overload. The job is scheduled and this method
     * returns at once.
     */
    private static void showQueryResults(final IWorkbenchWindow window, final ITeamRepository repository, final IProjectAreaHandle projectArea, final String title, final IExpressionRunnable runnable) {
    	UIUpdaterJob job = new UIUpdaterJob(Messages.QueriesUI_QUICK_SEARCH) {
			// Written in runInBackground and read in runInUI; volatile makes the write visible to
			// whichever thread performs the read.
			private volatile Expression fExpression;

			public IStatus runInBackground(IProgressMonitor monitor) {
				try {
					// The expression is stored before super.runInBackground runs. On
					// TeamRepositoryException an error status is returned instead, super is not
					// called, and fExpression stays null.
					fExpression = runnable.createExpression(monitor);
					return super.runInBackground(monitor);
				} catch (TeamRepositoryException e) {
			        return new Status(IStatus.ERROR, "com.ibm.team.workitem.rcp.ui", IStatus.ERROR, Messages.QueriesUI_ERROR_CREATING_FULLTEXT_EXPRESSION, e); //$NON-NLS-1$
				}
			}
			
			public IStatus runInUI(IProgressMonitor monitor) {
				Expression expression = fExpression;
				// A null expression, whether from a failure or returned by the runnable, shows
				// nothing, but super.runInUI is still called.
				if (expression != null) {
					showQueryResults(window, repository, projectArea, title, expression);
				}
				return super.runInUI(monitor);
			}
    	};
    	job.schedule();
    }

    /**
     * Deferred expression factory, so each search can build its expression in the background with
     * a monitor and may fail with TeamRepositoryException.
     */
    private static interface IExpressionRunnable {
    	public Expression createExpression(IProgressMonitor monitor) throws TeamRepositoryException;
    }

	/**
	 * Returns null when no adapter yields an IEditorInput for the handle, or when the editor fails
	 * to open; only the second case is logged.
	 */
	public static IEditorPart editQuery(IWorkbenchPage page, IQueryDescriptorHandle query) {
		try {
			IEditorInput input = (IEditorInput) Platform.getAdapterManager().loadAdapter(query, IEditorInput.class.getName());
			if (input == null)
				return null;
			return page.openEditor(input, "com.ibm.team.workitem.queryeditor"); //$NON-NLS-1$
		} catch (PartInitException e) {
			WorkItemRCPUIPlugin.getDefault().log(Messages.QueriesUI_CANNOT_OPEN_QUERY_EDITOR, e);
		}
		return null;
	}

	/**
	 * Returns null both when the view is not an IShowsQuery and when it cannot be opened; only the
	 * PartInitException case is logged.
	 */
	private static IShowsQuery findWorkItemExplorer(IWorkbenchWindow window) {
		try {
			IViewPart view = Queries.findWorkItemExplorer(window);
			if (!(view instanceof IShowsQuery))
				return null;
			return (IShowsQuery) view;
		} catch (PartInitException e) {
			WorkItemRCPUIPlugin.getDefault().log(Messages.WorkItemUI_CANNOT_OPEN_WORK_ITEM_EXPLORER, e);
			return null;
		}
	}
	
	/**
	 * Uses a NullProgressMonitor, so no progress is reported, and the status returned by the
	 * helper is discarded.
	 */
	private static void runInUI(IRunnableWithProgress runnable) {	    
	    WorkItemRCPUIPlugin.runInUI(Messages.QueriesUI_SHOW_QUERY, runnable, new NullProgressMonitor());
	}
}
