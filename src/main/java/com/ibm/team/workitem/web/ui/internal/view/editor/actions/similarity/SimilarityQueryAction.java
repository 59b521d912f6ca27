/*
 * Supplies a toolbar button for the work item editor that searches the server for work items
 * similar to the current one and lists them in a hover dialog. Each click sets a progress status,
 * opens a new SimilarityQueryDialog beside the button, and calls executeQuery. For an unsaved
 * item, executeQuery builds the query from the summary and description text; for a saved item, it
 * uses the item ID. The success callback, the failure callback and _handleError all write to the
 * same duplicate list and status object that the dialog is given.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.actions.similarity;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.base.string;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.NLS;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.Severity;
import com.ibm.team.rtc.foundation.api.common.Status;
import com.ibm.team.rtc.foundation.web.model.Bindable;
import com.ibm.team.rtc.foundation.web.model.BindableList;
import com.ibm.team.rtc.foundation.web.model.IBindable;
import com.ibm.team.rtc.foundation.web.model.IBindableList;
import com.ibm.team.rtc.foundation.web.model.ILabel;
import com.ibm.team.rtc.foundation.web.text.XMLString;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.views.HoverView;
import com.ibm.team.rtc.foundation.web.ui.views.ViewUtils;
import com.ibm.team.workitem.web.client.dtos.query.QueryDTO;
import com.ibm.team.workitem.web.client.dtos.query.ResultSetDTO;
import com.ibm.team.workitem.web.client.internal.QueryClient;
import com.ibm.team.workitem.web.internal.util.QueryUtils;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.ui.internal.view.editor.ImagePool;
import com.ibm.team.workitem.web.ui.internal.view.editor.actions.WorkItemToolbarAction;

public class SimilarityQueryAction extends WorkItemToolbarAction {
	
	/**
	 * Caps the number of results requested from the server and sets the threshold for the warning;
	 * for example, a totalCount of 40 produces "Showing 25 of 40 results".
	 */
	private final static int MAX_RESULTS_SIZE = 25;
	
	// JSON for dup query
	// ${0} is content, ${1} is summary
	private final static String _newSimilarityQuery = "{\"operator\":\"AND\",\"attributeExpressions\":[],\"termExpressions\":[],\"similarityExpressions\":[{\"content\":\"${0}\",\"summary\":\"${1}\",\"itemId\":\"\"}]}";
	
	// ${0} is work item ID
	private final static String _existingSimilarityQuery = "{\"operator\":\"AND\",\"attributeExpressions\":[],\"termExpressions\":[],\"similarityExpressions\":[{\"itemId\":\"${0}\"}]}";
	
	/**
	 * Only builds the button; no query runs until it is clicked, and every click creates a fresh
	 * dialog and hover view.
	 */
	public SimilarityQueryAction(final SimilarityQueryActionParams parms) {
		final Button.ButtonParameters buttonParms = new Button.ButtonParameters();
		buttonParms.title = "Find Potential Duplicates";
		buttonParms.enabled = parms.enabled;
		buttonParms.visible = parms.visible;
		buttonParms.imgClass = Sprites.cssClassName(ImagePool.SIMILARITY_QUERY);
		buttonParms.onClick = new IEventHandler<MouseEvent>() {
			@Override
			public void handle(MouseEvent event) {	
				// Set before the request is sent, so the dialog opens with a progress message
				// while the results are still pending.
				_status.setValue(new Status(Severity.OK,
						"Finding potential duplicates..."));

				// Callback for success scenario
				ServiceResponseHandler.IServiceResponseCallback<ResultSetDTO> onSuccess = new ServiceResponseHandler.IServiceResponseCallback<ResultSetDTO>() {
					public void invoke(ResultSetDTO result) {
						// Warns only when the server reports more matches than were fetched;
						// otherwise the status returns to OK.
						_status
								.setValue((result.totalCount > MAX_RESULTS_SIZE) ? new Status(
										Severity.WARNING,
										NLS.bind(
												"Showing ${0} of ${1} results. Click ${2} to show all.",
												MAX_RESULTS_SIZE,
												result.totalCount,
												"Show in Queries view"))
										: Status.OK_STATUS);
						// Clearing before adding keeps results from an earlier click from piling
						// up in the shared list.
						_potentialDuplicates.clear();
						_potentialDuplicates
								.addAll(QueryUtils.parseResult(result));
					};
				};

				// Callback for failure scenario
				ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> onFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
					public void invoke(TeamRepositoryExceptionData result) {
						String message = dojo.trim(result.message);

						// Falls back to the generic text when the trimmed server message compares
						// equal to an empty string.
						_handleError((message != "") ? message
								: "Could not construct Potential Duplicates search.");
					};
				};

				final SimilarityQueryDialog dialog = new SimilarityQueryDialog(
						new SimilarityQueryDialog.SimilarityQueryDialogParams().values(_potentialDuplicates).status(_status)
						.showInQueriesView(new CallBacks.INoArgsCallback() {
							@Override
							public void invokeCallback() {
								// Reads the caller's callback from the params when the dialog
								// fires it, not when the button is built.
								parms.showInQueriesView.invokeCallback();
							}
						}));
				// Takes the position of the toolbar button's DOM node, so the hover is anchored at
				// the button rather than at the mouse.
				final dojo.Coordinates cursorPosition = ViewUtils
						.getDomNodePosition(_toolbarButton.domNode);
				_hoverView = new HoverView(new HoverView.HoverViewParam()
						.x(cursorPosition.x).y(cursorPosition.y)
						.content(dialog), null);
				dialog.onNavigateAway.addListener(new CallBacks.ICallback<Void>() {
					@Override
					public void invokeCallback(Void callbackArg) {
						// Destroys whichever hover view the field holds at the time the dialog
						// navigates away.
						_hoverView.destroy(false);
					}
				});
				// Call REST API to get the results
				executeQuery(parms.workingCopy, new ServiceResponseHandler<ResultSetDTO>(onSuccess, onFailure));
			}
		};
		// Stored in the inherited field that the click handler later reads to position the hover.
		_toolbarButton = new Button(buttonParms);
	}
	
	private void executeQuery(WorkItemWorkingCopy workingCopy, ServiceResponseHandler<ResultSetDTO> serviceHandler) {
		QueryDTO queryDTO = new QueryDTO();
		queryDTO.projectAreaItemId(workingCopy.getProjectAreaItemId());
		String queryExpression = null;
		
		// Unsaved items have no item ID to search by, so their text fields are used instead.
		if (workingCopy.isNew()) {
			// For new-work-item scenario, use summary and content from the working copy
			
			String summary = ((XMLString)workingCopy.getValue("summary")).getXMLText();
			// Both casts assume the summary and description values are XMLString; the text is
			// substituted into the JSON template as it is.
			String content = ((XMLString)workingCopy.getValue("description")).getXMLText();		

			// Don't issue a request when there is nothing to search for
			if (dojo.trim(summary) == "" && dojo.trim(content) == "") {
				// Returning here means no request is sent and neither callback runs, so the error
				// is applied directly.
				_handleError("Missing argument: Potential Duplicates search must have an itemId, summary or content.");
				return;
			}
			
			// The array order matches the template: content fills ${0} and summary fills ${1}.
			queryExpression = string.substitute(_newSimilarityQuery, new Object[] {content, summary});
		} else {
			// For existing-work-item scenario, use an item ID from the working copy
			
			String workItemItemId = workingCopy.getWorkItemItemId();
			// Saved items are matched by item ID alone, leaving the server to compare against that
			// item.
			queryExpression = string.substitute(_existingSimilarityQuery, new Object[] {workItemItemId});
		}
		// Execute query based on the query expression give above
		QueryClient.getResultSet(queryDTO, new QueryClient.ParametersGetResultSet().jsonExpression(queryExpression).maxResults(MAX_RESULTS_SIZE), serviceHandler);
	}
	
	/**
	 * Shared by the failure callback and the empty-input check, so both leave an empty list and an
	 * ERROR status.
	 */
	private void _handleError(String message) {
		_potentialDuplicates.clear();
		_status.setValue(new Status(Severity.ERROR, message));
	}

	/**
	 * Holds only the most recently opened hover view.
	 */
	private HoverView _hoverView;
	
	/**
	 * Created once per action and handed to every dialog it opens.
	 */
	private IBindableList<ILabel> _potentialDuplicates = new BindableList<ILabel>();
	private IBindable<Status> _status = new Bindable<Status>(Status.OK_STATUS);
	
	/**
	 * Fluent native setters fill the public fields, which are read when the button is clicked.
	 */
	public static class SimilarityQueryActionParams extends ToolbarActionParams {
		public native SimilarityQueryActionParams workingCopy(WorkItemWorkingCopy workingCopy);
		public WorkItemWorkingCopy workingCopy;
		
		public native SimilarityQueryActionParams showInQueriesView(CallBacks.INoArgsCallback showInQueriesView);
		public CallBacks.INoArgsCallback showInQueriesView;		
	}
}
