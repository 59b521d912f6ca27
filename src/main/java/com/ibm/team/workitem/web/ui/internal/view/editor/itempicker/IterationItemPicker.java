/*
 * Iteration picker dialog for one project area. fetchListEntries asks WorkItemClient.getIterations
 * for that area's iterations asynchronously. On success each IterationDTO becomes a ListBox entry
 * with its label and id, and the whole batch is added at once; on failure the server's message is
 * shown in a browser alert.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.itempicker;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.workitem.web.client.dtos.IterationDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;

public class IterationItemPicker extends AbstractFilteredListDialog {

	public static class IterationItemParam extends AbstractFilteredListDialog.AbstractFilteredListDialogParams {
		public String projectAreaId;

		public native IterationItemParam projectAreaId(String projectAreaId);

	}

	/**
	 * Set once from the constructor parameter and sent as the project area of every iterations
	 * request.
	 */
	private String projectAreaItemId = null;

	public IterationItemPicker(IterationItemParam param) {
		super(param);
		this.projectAreaItemId = param.projectAreaId;
	}

	@Override
	public void postCreate() {
		super.postCreate();
	}

	@Override
	public void fetchListEntries() {
		ServiceResponseHandler.IServiceResponseCallback<IterationDTO[]> getIterationsSuccess = new ServiceResponseHandler.IServiceResponseCallback<IterationDTO[]>() {

			@Override
			public void invoke(IterationDTO[] iterationDtos) {
				// The response can arrive after the dialog has been destroyed; returning then
				// avoids adding entries to a torn-down widget.
				if (_isDestroyed())
					return;
				// One entry per DTO in the same order, so a response of three iterations yields
				// three entries passed to addEntries in one call.
				ListBox.ListBoxEntry[] allEntries = new ListBox.ListBoxEntry[iterationDtos.length];
				for (int i = 0; i < iterationDtos.length; i++) {
					IterationDTO value = iterationDtos[i];
					ListBox.ListBoxEntry entry = new ListBox.ListBoxEntry();
					if (value.id == "") {
						entry.label = value.label;
						entry.id = value.id;
					} else {
						entry.label = value.label;
						entry.id = value.id;
					}
					allEntries[i] = entry;
				}
				addEntries(allEntries);
			}
		};

		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> getIterationsFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			@Override
			public void invoke(TeamRepositoryExceptionData result) {
				// Same guard as on success, so no alert appears for a dialog that is already gone.
				if (_isDestroyed())
					return;
				BrowserEnvironment.window.alert(result.message);
			}
		};

		WorkItemClient.ParamsGetIterations params = new WorkItemClient.ParamsGetIterations();
		params.projectAreaItemId = this.projectAreaItemId;
		WorkItemClient.getIterations(new ServiceResponseHandler(getIterationsSuccess, getIterationsFailure), params);
	}

	@Override
	public String getLabelMessage() {
		return "Choose iteration";
	}

	@Override
	public String getDialogTitleMessage() {
		// Returned with its ${0} placeholder unfilled.
		return "Choose from Iterations for ${0}";
	}

}
