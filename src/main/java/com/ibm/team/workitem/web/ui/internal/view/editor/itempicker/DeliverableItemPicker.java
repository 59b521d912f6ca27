/*
 * Lists a project area's releases as choices in a filtered list dialog. fetchListEntries asks
 * WorkItemClient.getReleases for the releases of the stored project area item id and passes one
 * handler holding a success callback and a failure callback. On success each ReleaseDTO becomes a
 * ListBox entry, a fixed Unassigned choice is appended and the array goes to addEntries. On
 * failure the server message is shown in a browser alert.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.itempicker;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.workitem.web.client.dtos.ReleaseDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;

public class DeliverableItemPicker extends AbstractFilteredListDialog {
	private String fProjectAreaItemId = null;
	
	public DeliverableItemPicker(AbstractFilteredListDialogParams params) {
		super(params);
	}

	protected void fetchListEntries() {
        ServiceResponseHandler.IServiceResponseCallback<ReleaseDTO[]> getReleasesSuccess = new ServiceResponseHandler.IServiceResponseCallback<ReleaseDTO[]>() {
            public void invoke(ReleaseDTO[] releaseDtos) {
                // The reply arrives asynchronously, so if the dialog was destroyed meanwhile no
                // entries are added.
                if (_isDestroyed()) return;
                // One slot more than the release count leaves room for Unassigned at the end: 2
                // releases give 3 slots, with releases at 0 and 1 and Unassigned at 2, while no
                // releases give a list holding only Unassigned.
                ListBox.ListBoxEntry[] allEntries = new ListBox.ListBoxEntry[releaseDtos.length+1];
                for(int i=0; i<releaseDtos.length; i++) {
                	ReleaseDTO value = releaseDtos[i];
                	ListBox.ListBoxEntry entry = new ListBox.ListBoxEntry();
                	entry.label = value.name;
                	// The entry id is the release item id, not its name.
                	entry.id = value.itemId;
                	allEntries[i] = entry;
                }
            	ListBox.ListBoxEntry entry = new ListBox.ListBoxEntry();
            	entry.label = "Unassigned";
            	entry.id = "__Unassigned__";
            	allEntries[releaseDtos.length] = entry;               
                addEntries(allEntries);
                
            }
        };

        ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> getReleaseFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
            @Override
            public void invoke(TeamRepositoryExceptionData result) {
                // The same destroyed check as on success means no alert appears once the dialog is
                // gone.
                if (_isDestroyed()) return;
                BrowserEnvironment.window.alert(result.message);
            }
        };

        // Both callbacks are bundled into the handler that getReleases reports through.
        ServiceResponseHandler<ReleaseDTO[]> handler = new ServiceResponseHandler(getReleasesSuccess, getReleaseFailure);

        WorkItemClient.ParmsGetReleases parameters = new WorkItemClient.ParmsGetReleases();   
        
        parameters.projectAreaItemId = fProjectAreaItemId;
        WorkItemClient.getReleases(handler, parameters);
    }

	@Override
	public String getLabelMessage() {
		return "Releases";
	}

	@Override
	public String getDialogTitleMessage() {
		return "${0}";
	}
	
	public static class DeliverableItemParam extends AbstractFilteredListDialogParams {
		// project area itemId
		public String projectAreaId;
		public native DeliverableItemParam projectAreaId(String id);
	}
}
