/*
 * Shows a toolbar button that lets the user move the current work item, or copy it, into another
 * project area. A click fetches all non-archived project areas, drops the item's own area, sorts
 * the rest by name and opens a chooser dialog in a hover at the button. The dialog's result closes
 * the hover and is handed to the caller's `onOk` callback; failures and an empty choice are
 * reported with a browser alert.
 */
package com.ibm.team.workitem.web.ui.internal.view.editor.actions.moveorcopy;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.BrowserEnvironment;
import com.ibm.jdojo.dom.events.IEventHandler;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.jazz.ui.toolbar.Button;
import com.ibm.jdojo.repository.web.rest.TeamRepositoryExceptionData;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.jdojo.util.JSArrays;
import com.ibm.jdojo.util.JSStrings;
import com.ibm.team.rtc.foundation.api.common.CallBacks;
import com.ibm.team.rtc.foundation.api.common.process.model.IProjectArea;
import com.ibm.team.rtc.foundation.web.ui.util.Sprites;
import com.ibm.team.rtc.foundation.web.ui.views.HoverView;
import com.ibm.team.rtc.foundation.web.ui.views.ViewUtils;
import com.ibm.team.workitem.web.client.dtos.ProjectAreaDTO;
import com.ibm.team.workitem.web.client.internal.WorkItemClient;
import com.ibm.team.workitem.web.mvvm.model.WorkItemWorkingCopy;
import com.ibm.team.workitem.web.ui.internal.view.editor.ImagePool;
import com.ibm.team.workitem.web.ui.internal.view.editor.actions.WorkItemToolbarAction;

public class MoveOrCopyWorkItemAction extends WorkItemToolbarAction {

	/**
	 * `workingCopy` and `parms` are captured by the click handler, so the item and the `onOk`
	 * target are fixed at construction.
	 */
	public MoveOrCopyWorkItemAction(final WorkItemWorkingCopy workingCopy, final CreateWorkItemCopyActionParams parms) {
		final Button.ButtonParameters buttonParms = new Button.ButtonParameters();
		buttonParms.title = "Move or copy this work item to another project area";
		buttonParms.enabled = parms.enabled;
		buttonParms.visible = parms.visible;
		buttonParms.imgClass = Sprites.cssClassName(ImagePool.MOVE_COPY);
		buttonParms.onClick = new IEventHandler<MouseEvent>() {
			public void handle(final MouseEvent event) {
			
				ServiceResponseHandler.IServiceResponseCallback<ProjectAreaDTO[]> getProjectSuccess = new ServiceResponseHandler.IServiceResponseCallback<ProjectAreaDTO[]>() {
										
					public void invoke(final ProjectAreaDTO[] projectDtos) {						
						// The item cannot be moved into its current area, so that area is removed
						// before anything is offered.
						ProjectAreaDTO[] projectAreas = _filterProjectArea((IProjectArea) workingCopy.getValue("projectArea"), projectDtos);
						// If the current area was the only one returned, the user gets an alert
						// and no dialog opens.
						if (projectAreas.length == 0) {
							BrowserEnvironment.window.alert("No Project area to select");
							return;
						}
						// Orders areas alphabetically by name using locale-aware comparison, so
						// accented names sort as the user's locale expects.
						projectAreas = JSArrays.sort(projectAreas, new JSArrays.IComparator<ProjectAreaDTO>() {
							@Override
							public int compare(final ProjectAreaDTO left, final ProjectAreaDTO right) {
								return JSStrings.localeCompare(left.name, right.name);
							}
						});						
						final MoveOrCopyWorkItemDialog dialog = new MoveOrCopyWorkItemDialog(new MoveOrCopyWorkItemDialog.MoveOrCopyWorkItemDialogParams()
						.projectAreas(projectAreas)							
						.resultCallback(new CallBacks.ICallback<MoveOrCopyWorkItemDialog.MoveOrCopyWorkItemParams>() {
							public void invokeCallback(final MoveOrCopyWorkItemDialog.MoveOrCopyWorkItemParams callbackArg) {
								// The hover is destroyed before `onOk` runs, so the caller's
								// handling happens with the chooser already closed.
								_hoverView.destroy(false);
								parms.onOk.invokeCallback(callbackArg);
							}
						})
						.allowCopy(!workingCopy.isNew()));
						
						// Anchors the hover at the toolbar button's position, as the similarity
						// action does.
						final dojo.Coordinates cursorPosition = ViewUtils.getDomNodePosition(_toolbarButton.domNode);
						final HoverView.HoverViewParam param = new HoverView.HoverViewParam()
								.x(cursorPosition.x)
								.y(cursorPosition.y)
								.content(dialog);
						_hoverView = new HoverView(param, null);					
					}
				}; // end of getProjectSuccess callback
				
				ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData> getProjectFailure = new ServiceResponseHandler.IServiceResponseCallback<TeamRepositoryExceptionData>() {
					public void invoke(final TeamRepositoryExceptionData result) {
						// Shows the raw server message; no fallback text is used here.
						BrowserEnvironment.window.alert(result.message);
					}					
				}; 
				
				WorkItemClient.ParmsGetAllProjectAreas params = new WorkItemClient.ParmsGetAllProjectAreas();
				// Archived areas are excluded from the server response, so they never appear as
				// targets.
				params.hideArchivedProjects = true;
				params.onlyArchivedProjects = false;
				WorkItemClient.getAllProjectAreas(new ServiceResponseHandler<ProjectAreaDTO[]>(getProjectSuccess, getProjectFailure), params);
			}
		};
		_toolbarButton = new Button(buttonParms);
	}

	/**
	 * Returns a new array with every DTO whose `itemId` differs from the given area's; for areas
	 * A, B and C with B current, the result is [A, C]. The input array is left untouched.
	 */
	private ProjectAreaDTO[] _filterProjectArea(final IProjectArea projectArea, final ProjectAreaDTO[] projectDtos) {
		ProjectAreaDTO[] projectAreas = JSArrays.<ProjectAreaDTO> create();				
		for (ProjectAreaDTO projectAreaDto : projectDtos) {
			if (projectArea.getItemId() != projectAreaDto.itemId) {
				JSArrays.push(projectAreas, projectAreaDto);
			}
		}
		return projectAreas;
	}
		
	private HoverView _hoverView;
	
	/**
	 * `onOk` receives the dialog's chosen target and mode; the action itself performs no move or
	 * copy.
	 */
	public static class CreateWorkItemCopyActionParams extends ToolbarActionParams {
		public native CreateWorkItemCopyActionParams onOk(CallBacks.ICallback<MoveOrCopyWorkItemDialog.MoveOrCopyWorkItemParams> create);
		public CallBacks.ICallback<MoveOrCopyWorkItemDialog.MoveOrCopyWorkItemParams> onOk;		
	}
}
