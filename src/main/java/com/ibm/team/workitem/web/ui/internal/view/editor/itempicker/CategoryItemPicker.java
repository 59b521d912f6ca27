/*
 * Lets the user pick a work item category from one project area. The constructor keeps the project
 * area id, and fetchListEntries requests that area's categories asynchronously, then turns each
 * one into a list entry labelled by its name and keyed by its item id. A failure shows the
 * server's message in a browser alert, and neither callback acts once the dialog is destroyed.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.itempicker;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.workitem.web.client.dtos.WorkItemCategoryDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;

public class CategoryItemPicker extends AbstractFilteredListDialog {

	/**
	 * Set once at construction and read on each fetch to scope the category request.
	 */
	private String projectAreaItemId;

	public static class CategoryItemParam extends AbstractFilteredListDialogParams{
		public String projectAreaId;
	}
	
	public CategoryItemPicker(CategoryItemParam param) {
		super(param);
		projectAreaItemId = param.projectAreaId;
	}

	@Override
	public void fetchListEntries() {
		ServiceResponseHandler.IServiceResponseCallback<WorkItemCategoryDTO[]> getCategoriesSuccess = new ServiceResponseHandler.IServiceResponseCallback<WorkItemCategoryDTO[]>() {
			public void invoke(WorkItemCategoryDTO[] categoriesDtos){
				// The reply can arrive after the dialog is closed, so no entries are added then.
				if(CategoryItemPicker.this._isDestroyed()) {
		            return;
		        }
				// One entry per category, in the server's order; an empty reply adds no entries.
				ListBox.ListBoxEntry[] allEntries = new ListBox.ListBoxEntry[categoriesDtos.length];
				for (int i = 0; i < categoriesDtos.length; i++) {
					WorkItemCategoryDTO value = categoriesDtos[i];
					ListBox.ListBoxEntry entry = new ListBox.ListBoxEntry();
					entry.label = value.name; 
					entry.id = value.itemId; 
					allEntries[i] = entry;
				}
				addEntries(allEntries);
			} 
		};
        
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> getCategoriesFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
			public void invoke(TeamRepositoryExceptionData result) {
				if (CategoryItemPicker.this._isDestroyed()) {
		            return;
		        }
	            BrowserEnvironment.window.alert(result.message);  
			}
		};
		
		WorkItemClient.ParmsGetWorkItemCategories params = new WorkItemClient.ParmsGetWorkItemCategories();
		params.projectAreaItemId = projectAreaItemId;
		// Returns before the reply arrives, and entries appear only when the success callback
		// runs.
		WorkItemClient.getWorkItemCategories(new ServiceResponseHandler(getCategoriesSuccess, getCategoriesFailure), params);
	}

	@Override
	public String getLabelMessage() {
		return "Choose category";
	}

	@Override
	public String getDialogTitleMessage() {
		// The ${0} placeholder is not filled in by this class.
		return "Choose from categories for ${0}";
	}

}
