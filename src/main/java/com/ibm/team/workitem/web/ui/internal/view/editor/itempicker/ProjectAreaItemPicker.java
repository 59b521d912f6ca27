/*
 * Shows a filtered list dialog of project areas. fetchListEntries asks WorkItemClient for the
 * project areas, using the archive and item-id filters taken from the constructor parameters. The
 * request is asynchronous. On success, each ProjectAreaDTO becomes a ListBoxEntry and is added to
 * the dialog. On failure, the server message is shown in a browser alert.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.itempicker;

import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.jazz.ui.ListBox;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.workitem.web.client.dtos.ProjectAreaDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;

public class ProjectAreaItemPicker extends AbstractFilteredListDialog
{
	public static class ProjectAreaParam extends AbstractFilteredListDialog.AbstractFilteredListDialogParams
	{
		public boolean onlyArchivedProjects;
		public boolean hideArchivedProjects;
		public String projectAreaItemId;

		/**
		 * Native setters that return the parameter object, so several settings can be chained when
		 * building it.
		 */
		public native ProjectAreaParam onlyArchivedProjects(boolean onlyArchived);
		
		public native ProjectAreaParam hideArchivedProjects(boolean hideArchived);
		
		public native ProjectAreaParam projectAreaItemId(String projectAreaItemId);
	}
	
	private boolean hideArchived;
	
	private boolean onlyArchived;
	
	private String projectAreaItemId;
	
	public ProjectAreaItemPicker(ProjectAreaParam param)
	{
		super(param);
		this.hideArchived = param.hideArchivedProjects;
		this.onlyArchived = param.onlyArchivedProjects;
		this.projectAreaItemId = param.projectAreaItemId;
	}

	@Override
	public void fetchListEntries() {
		// success
		ServiceResponseHandler.IServiceResponseCallback<ProjectAreaDTO[]> getProjectSuccess = new ServiceResponseHandler.IServiceResponseCallback<ProjectAreaDTO[]>(){
						
			public void invoke(ProjectAreaDTO[] projectDtos) {
				// If the widget has been deleted, do nothing.
				if(_isDestroyed())
				{
					// The response can arrive after the dialog is closed, so a destroyed widget is
					// left untouched.
					return;
				}							
				// create widget specific ListBoxEntry:
				ListBox.ListBoxEntry[] allEntries = new ListBox.ListBoxEntry[projectDtos.length];
				for (int i = 0; i < projectDtos.length; i++) 
				{
					ProjectAreaDTO value = projectDtos[i];
					ListBox.ListBoxEntry entry = new ListBox.ListBoxEntry();
					// The name is shown to the user and the item ID identifies the selection.
					entry.label = value.name;
					entry.id = value.itemId;
					allEntries[i] = entry;
				}
				ProjectAreaItemPicker.this.addEntries(allEntries);
			}
		};
		// error
		ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> getProjectFailure =  new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>(){
			
			public void invoke(TeamRepositoryExceptionData result) {
				// If the widget has been deleted, do nothing.
				if(_isDestroyed())
				{
					return;
				}
				BrowserEnvironment.window.alert(result.message);					
			}
			
		};
		
		// parameters for the service call:
		WorkItemClient.ParmsGetAllProjectAreas params = null;
		// With no item ID and both flags false, params stays null and the service is called
		// without parameters. If any filter is set, all three values are sent together.
		if(projectAreaItemId != null || hideArchived || onlyArchived)
		{
			params = new WorkItemClient.ParmsGetAllProjectAreas();
			params.projectAreaItemId = projectAreaItemId;
			params.hideArchivedProjects = hideArchived;
			params.onlyArchivedProjects = onlyArchived;
		}

		// This returns before any entries are added; the callbacks run later.
		WorkItemClient.getAllProjectAreas( new ServiceResponseHandler(getProjectSuccess,getProjectFailure), params);
	}
	
	@Override
	public String getLabelMessage() {
		return "Choose project area: ";
	}

	@Override
	public String getDialogTitleMessage() {
		// Returns a template with a ${0} placeholder, not finished text.
		return "Choose from Project Areas for ${0}";
	}

}
