/*
 * Service callback for a versionable DTO response: it removes the progress message row from the
 * widget's table body and then asks the widget to add the children from the result.
 */
package com.ibm.team.scm.web.ui.internal.process.operationbehavior;

import com.ibm.jdojo.dom.HTMLTableRowElement;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.scm.web.dtos.VersionablePlusDTO;
import com.ibm.team.scm.web.ui.internal.process.operationbehavior.ProtectVersionablesDialog.VersionableContentWidget;

class VersionableContentWidgetAddContent implements
ServiceResponseHandler.IServiceResponseCallback<VersionablePlusDTO> {
	
	final VersionableContentWidget widget;
	
	/**
	 * Row shown while the request runs; it must still be a child of the table body when invoke
	 * runs, since DOM removeChild throws for a node that is not a child.
	 */
	private final HTMLTableRowElement progressMessageRow;
	

	VersionableContentWidgetAddContent(VersionableContentWidget widget, final HTMLTableRowElement progressMessageRow) {
		super();
		this.widget = widget;
		this.progressMessageRow = progressMessageRow;
	}
	
	public void invoke(VersionablePlusDTO result) {
		this.widget._tableBody.removeChild(this.progressMessageRow);
		this.widget.addChildren(result);
	}	

}
