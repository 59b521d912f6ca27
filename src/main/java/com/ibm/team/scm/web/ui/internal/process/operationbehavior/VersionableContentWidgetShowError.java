/*
 * Service callback for a repository error response: it removes the progress message row from the
 * widget's table body and then shows the error data through the widget's dialog.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.dom.HTMLTableRowElement;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ProtectVersionablesDialog.VersionableContentWidget;

class VersionableContentWidgetShowError implements
ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> {
	
	final VersionableContentWidget widget;
	
	private final HTMLTableRowElement progressMessageRow;

	VersionableContentWidgetShowError(VersionableContentWidget widget, final HTMLTableRowElement progressMessageRow) {
		super();
		this.widget = widget;
		this.progressMessageRow = progressMessageRow;
	}
	
	public void invoke(TeamRepositoryExceptionData result) {
		// Removing the row first keeps the progress message from staying visible once the request
		// has ended with an error; it must still be a child of the table body here.
		this.widget._tableBody.removeChild(this.progressMessageRow);
		this.widget._dialog.showError(result);
	}
	

}
