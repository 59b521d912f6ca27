/*
 * Renders a grid cell that hosts a board column configuration widget for one view mode
 * description. doFillCellContent gets all workflow state groups from the plan model in fInput. It
 * hands them, together with the view mode and fInput, to a widget built by
 * createBoardConfigurationWidget, and places that widget's DOM node in the cell. The mouse and
 * keyboard handlers return true and take no other action.
 */
package com.ibm.team.apt.web.ui.internal.editor.config;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.dom.events.KeyboardEvent;
import com.ibm.jdojo.dom.events.MouseEvent;
import com.ibm.jdojo.util.IMappable;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.common.planning.IViewModeDescription;
import com.ibm.team.apt.api.common.workitem.IWorkflowStateGroup;
import com.ibm.team.apt.web.client.internal.items.planning.BoardColumnAndLimitsDescription;
import com.ibm.team.apt.web.ui.internal.editor.config.scrumboard.BoardColumnsAndLimitsConfigurationWidget;
import com.ibm.team.apt.web.ui.internal.editor.config.scrumboard.BoardColumnsConfigurationWidget;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IKeyboardHandler;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.IMouseClickHandler;

public class BoardColumnsAndLimitsViewCell extends AbstractGadget implements IMouseClickHandler, IKeyboardHandler {
	/**
	 * Set by createBoardConfigurationWidget and attached in doFillCellContent; each fill replaces
	 * it with a new widget.
	 */
	private BoardColumnsConfigurationWidget fConfigurationWidget;

	public BoardColumnsAndLimitsViewCell(IPropertyColumn column, IViewEntry<? extends IMappable> rowEntry, GridViewer viewer) {
		super(column, rowEntry, viewer);
		assert fItem instanceof BoardColumnAndLimitsDescription;
	}

	@Override
	protected void doFillCellContent(HTMLElement container) {
		dojo.addClass(container, "com-ibm-team-apt-web-ui-internal-editor-config-BoardColumnsAndLimitsViewCell");
		// Without a plan model the cell holds only its CSS class.
		IPlanModel planModel = fInput.planModel;
		if(planModel == null) {
			return;
		}

		IPlanningAttribute<Object> attribute = planModel.findAttribute(IPlanItem.WORKFLOW_STATEGROUP);
		// getValueSet is called with null, and its all-values result is cast to a state group
		// array; a value of any other type makes the cast fail.
		Object allValuesObj = attribute.getValueSet(null).getAllValues();
		IWorkflowStateGroup[] stateGroups = (IWorkflowStateGroup[]) allValuesObj;

		// With no state groups no widget is created, so the cell stays empty.
		if (stateGroups.length == 0)
			return;
		createBoardConfigurationWidget(stateGroups, (IViewModeDescription) fItem);
		dojo.place(fConfigurationWidget.domNode, container);
	}

	private void createBoardConfigurationWidget(IWorkflowStateGroup[] stateGroups,IViewModeDescription viewMode) {
		// The params always carry fInput, the state groups and the view mode; only the widget
		// class depends on the view mode id.
		BoardColumnsConfigurationWidget.BoardColumnsAndLimitsConfigurationWidgetParams params = new BoardColumnsConfigurationWidget.BoardColumnsAndLimitsConfigurationWidgetParams();
		params.data = fInput;
		params.stateGroups = stateGroups;
		params.configuration = viewMode;
		// the Kanban view mode also configures column limits
		if ("com.ibm.team.apt.shared.ui.internal.viewmodes.KanbanViewMode".equals(viewMode.getId())) {
			fConfigurationWidget = new BoardColumnsAndLimitsConfigurationWidget(params);
		} else {
			fConfigurationWidget = new BoardColumnsConfigurationWidget(params);
		}
	}

	@Override
	protected void doDestroy() {
		super.doDestroy();
	}

	/**
	 * Returns true for every click.
	 */
	public boolean onMouseClick(MouseEvent event) {
		return true;
	}

	private void showColorPicker() {

	}

	/**
	 * Returns true for every key press.
	 */
	@Override
	public boolean onKeyDown(KeyboardEvent event) {
		return true;
	}

	private String onNameChange(String newName, String oldName) {
		return newName;
	}

	private void onNameEditEnd(boolean natural) {

	}

	private void onColorChange(String value) {

	}

	private void onExpressionChange(String newValue) {
	}

	private void showErrorMessage(String input) {
	}
	
	private void showSampleMessage(final String sample) {
	}
}
