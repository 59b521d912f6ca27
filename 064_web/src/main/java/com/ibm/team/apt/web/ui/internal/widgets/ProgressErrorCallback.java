/*
 * Forwards a repository error from the server progress fetch to the progress widget, which reports
 * it through the plan editor's message service.
 */
package com.ibm.team.apt.web.ui.internal.widgets;

import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.web.ui.internal.widgets.ProgressWidget.ProgressModel;
import com.ibm.team.workitem.web.client.internal.rest.TeamRepositoryException;

class ProgressErrorCallback implements IFuture.IResultCallback<TeamRepositoryException> {
	final ProgressModel progressModel;

	ProgressErrorCallback(ProgressModel model) {
		this.progressModel = model;
	}

	@Override
	public void call(TeamRepositoryException result) {
		progressModel.fProgressWidget.onError(result);
	}
}
