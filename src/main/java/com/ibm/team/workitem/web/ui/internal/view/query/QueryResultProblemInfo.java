/*
 * Shows a warning message box inside the widget, with one detail line per problem status. Callers
 * go through getProblemInfoWidget, which creates the widget only for a non-empty problem array,
 * and postCreate builds the message box from the problems field.
 */
package com.ibm.team.workitem.web.ui.internal.view.query;

import com.ibm.jdojo.dijit._Widget;
import com.ibm.jdojo.jazz.ui.MessageBox;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.workitem.web.client.dtos.query.StatusDTO;

/**
 * Widget that shows a warning with the problems of a query result
 *
 */
public class QueryResultProblemInfo extends _Widget {
	public static class QueryResultProblemInfoParams extends _Widget._WidgetParameters {
		StatusDTO[] problems; 
	}

	private StatusDTO[] problems;

	public QueryResultProblemInfo(QueryResultProblemInfoParams params) {
		super(params);
	}
	
	@Override
	public void postCreate() {
		JSArray<MessageBox.Detail> details = new JSArray<MessageBox.Detail>();
		// Details keep the order of the problems array, and only each status's message is shown.
		for	(int i = 0; i < problems.length; i++) {
			MessageBox.Detail detail = new MessageBox.Detail(problems[i].message);
			details.push(detail);
		}
		
		MessageBox.ShowMessageParams params = new MessageBox.ShowMessageParams();
		params.summary = "Could not connect to all linked applications. Result might be incomplete. ";
		params.details = (MessageBox.Detail[])details.toArray();
		params.type = MessageBox.Type.Warning;
		
		MessageBox mb = new MessageBox();
		mb.showMessage(params);
		// The message box's node is appended to this widget's root so the warning appears wherever
		// the widget is placed.
		this.domNode.appendChild(mb.domNode);
	}

	/** 
	 * @return a new problem info widget with the problem info added.  Returns null if there are no problems.
	 */
	public static QueryResultProblemInfo getProblemInfoWidget(StatusDTO[] problems) {
		// Null and empty arrays both give null, so callers must check the result before placing
		// the widget.
		if (problems != null && problems.length > 0) {
			QueryResultProblemInfoParams params = new QueryResultProblemInfoParams();
			params.problems = problems;
			return new QueryResultProblemInfo(params);
		}
		return null;
	}
}
