/*
 * Handles report links that contain one of three command identifiers. The view-work-items and
 * run-saved-query commands turn the link's parameters into a work item query and show its results.
 * The view-work-item command opens one work item in an editor. handlesURL only tests the string,
 * and handleURL repeats the same checks and then dispatches. The repository and client libraries
 * all come from the report editor's project area. Opening a single item first fetches its handle
 * in a background job and then hands the opening to a UI job.
 */
package com.ibm.team.reports.workitem.ide.ui.internal;

import com.ibm.team.process.common.IProjectArea;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.reports.client.IReportManager;
import com.ibm.team.reports.ide.ui.ReportEditor;
import com.ibm.team.reports.ide.ui.ReportURLHandler;
import com.ibm.team.reports.workitem.common.QueryUtils;
import com.ibm.team.reports.workitem.ide.ui.internal.nls.Messages;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.ui.QueriesUI;
import com.ibm.team.workitem.rcp.ui.WorkItemUI;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.progress.UIJob;

/**
 * Views work items corresponding to a given url
 * 
 */
public class ViewWorkItemsHandler extends ReportURLHandler {

	private static final String BUNDLE = "com.ibm.team.reports.workitem.ide.ui"; //$NON-NLS-1$
	
	private static final String VIEW_WORK_ITEMS = "com.ibm.team.reports.viewWorkItems";		
	private static final String RUN_SAVED_QUERY = "com.ibm.team.workitem.runSavedQuery";
	private static final String VIEW_WORKITEM = "com.ibm.team.workitem.viewWorkItem";
	
	/**
	 * Matching is by substring, so a link with an identifier anywhere in its text is accepted, and
	 * null gives false instead of throwing.
	 */
	public boolean handlesURL(String url) {
		if (url == null) return false;
		if (url.contains(VIEW_WORK_ITEMS) || url.contains(RUN_SAVED_QUERY)
				|| url.contains(VIEW_WORKITEM))
			return true;
		return false;
	}

	public boolean handleURL(IWorkbenchPage workbenchPage, ReportEditor editor, String url) throws TeamRepositoryException {
		Map<String, String> parameters;
		boolean viewMultiple;
		// Order decides a link that contains several identifiers: VIEW_WORK_ITEMS wins over
		// RUN_SAVED_QUERY, which wins over VIEW_WORKITEM. Only the first is parsed with
		// getMultipleParameters.
		if (url.contains(VIEW_WORK_ITEMS)) {
			parameters = getMultipleParameters(url, VIEW_WORK_ITEMS);
			viewMultiple = true;
		} else if (url.contains(RUN_SAVED_QUERY)) {
			parameters = getSingleParameters(url, RUN_SAVED_QUERY);
			viewMultiple = true;
		} else if (url.contains(VIEW_WORKITEM)) {
			parameters = getSingleParameters(url, VIEW_WORKITEM);
			viewMultiple = false;
		} else {
			// Reached only when no identifier occurs, so a link accepted by handlesURL never gets
			// here.
			return false;
		}
		if (viewMultiple)
			viewWorkItems(workbenchPage, editor, parameters);
		else
			viewWorkItem(workbenchPage, editor, parameters);
		return true;
	}

	/**
	 * Builds the query expression on the calling thread, then shows the results in the page's
	 * workbench window under a localized title.
	 */
	private void viewWorkItems(IWorkbenchPage workbenchPage, ReportEditor editor, Map<String, String> parameters) throws TeamRepositoryException {
		IProjectArea projectArea = editor.getProjectArea();
		ITeamRepository repository = (ITeamRepository)projectArea.getOrigin();
		IQueryService queryService = ((IReportManager)repository.getClientLibrary(IReportManager.class)).getQueryService();
		IAuditableClient auditableClient = (IAuditableClient)repository.getClientLibrary(IAuditableClient.class);
		final IWorkItemClient workItemClient = (IWorkItemClient)repository.getClientLibrary(IWorkItemClient.class);
		final IReportManager reportManager = (IReportManager)repository.getClientLibrary(IReportManager.class);
		QueriesUI.showQueryResults(workbenchPage.getWorkbenchWindow(),
				repository, 
				Messages.getString("ViewWorkItemsHandler.1"), //$NON-NLS-1$
				QueryUtils.createExpression(queryService, auditableClient, workItemClient, projectArea, parameters,
						new QueryUtils.ITeamAreaResolver() {						
							// Delegates to the report manager but passes a NullProgressMonitor, so
							// this lookup ignores the monitor it is given.
							public UUID[] getTeamAreaItemIds(String[] projectAreaNames, String[] teamAreaNames, IProgressMonitor monitor) throws TeamRepositoryException {
								return reportManager.getTeamAreaItemIds(projectAreaNames, teamAreaNames, new NullProgressMonitor());
							}
						}, new QueryUtils.IVariableResolver() {							
							// Passes the flags and katamari through unchanged to the report
							// manager, again with its own NullProgressMonitor.
							public String[] resolveVariables(IProjectAreaHandle projectArea, int flags, String[] katamari) throws TeamRepositoryException {
								return reportManager.resolveVariables(projectArea, flags, katamari, new NullProgressMonitor());
							}							
						}));
	}
	
	private void viewWorkItem(final IWorkbenchPage workbenchPage, final ReportEditor editor, final Map<String, String> parameters) throws TeamRepositoryException {		
		IProjectArea projectArea = editor.getProjectArea();
		ITeamRepository repository = (ITeamRepository)projectArea.getOrigin();
		final IWorkItemClient workItemClient = (IWorkItemClient)repository.getClientLibrary(IWorkItemClient.class);
		
		// Getting the handle may contact the repository, so it runs off the UI thread. The editor
		// can only open on the UI thread, so a UIJob is scheduled once the handle is known.
		Job job = new Job(Messages.getString("ViewWorkItemsHandler.0")) {			 //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				try {
					final IWorkItemHandle workItem = QueryUtils.getWorkItemHandle(workItemClient, parameters, monitor);
					Job uiJob = new UIJob(Messages.getString("ViewWorkItemsHandler.0")) { //$NON-NLS-1$
						public IStatus runInUIThread(IProgressMonitor monitor) {
							WorkItemUI.openEditor(workbenchPage, workItem);
							return Status.OK_STATUS;
						}						
					};
					// Both jobs are system jobs, so neither shows a progress dialog.
					uiJob.setUser(false);
					uiJob.schedule();
					return Status.OK_STATUS;
				} catch (TeamRepositoryException e) {
					// A lookup failure ends the job with an ERROR status under this plug-in's id
					// and opens no editor. handleURL has already returned true by then.
					return new Status(IStatus.ERROR, BUNDLE, e.getMessage(), e);
				}
			}		
		};
		job.setUser(false);
		job.schedule();
	}


}
