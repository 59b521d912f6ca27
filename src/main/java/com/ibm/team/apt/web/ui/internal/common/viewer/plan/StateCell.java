/*
 * Shows a work item's workflow state in a plan cell and offers the item's available workflow
 * actions in a drop-down. Choosing an action sets the item's WORKFLOW_ACTION attribute. While an
 * action is set, the cell displays that action's icon and label instead of the state. The action
 * list is fetched again each time the drop-down is checked or filled, so it follows the item's
 * current state.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.dom.HTMLElement;
import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttribute;
import com.ibm.team.apt.api.client.IPlanningAttributeValueSet;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.workitem.IWorkflowAction;
import com.ibm.team.apt.api.common.workitem.IWorkflowState;
import com.ibm.team.apt.shared.client.internal.model.attributes.WorkflowInfoAttribute;
import com.ibm.team.rtc.foundation.api.ui.model.IPropertyColumn;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridMenu;
import com.ibm.team.rtc.foundation.web.ui.gridviewer.GridViewer;

public class StateCell extends DropDownCell{

	public StateCell(IPlanningAttribute<?> attribute, IPropertyColumn columnEntry, IViewEntry<IPlanElement> rowEntry, GridViewer viewer) {
		super(attribute, columnEntry, rowEntry, viewer);
		// The cell becomes read-only when the type or attribute is unsupported, whatever actions
		// exist.
		setReadOnly(isUnsupportedType() || isUnsupportedAttribute());
	}

	@Override
	protected boolean isDropDownEnabled() {
		IPlanningAttributeValueSet actions = getWorkflowActions();
		final Object[] allValues = actions.getAllValues();
		// With no available actions the drop-down is disabled, so an item with nowhere to move
		// shows no empty menu.
		if (allValues.length == 0) {
			return false;
		}
		return true;
	}
	
	private IPlanningAttributeValueSet getWorkflowActions() {
		IPlanElement planElement = (IPlanElement) fRowEntry.getElement();
		// The action list comes from the plan model's WORKFLOW_ACTION attribute, not from this
		// cell's attribute; the cast requires that attribute to be a WorkflowInfoAttribute.
		WorkflowInfoAttribute attribute = Types.cast(planElement.getPlanModel().findAttribute(IPlanItem.WORKFLOW_ACTION), WorkflowInfoAttribute.class);
		return attribute.getValueSet(planElement);
	}

	@Override
	protected void doFillGridMenu(GridMenu menu) {
		IPlanningAttributeValueSet values = getWorkflowActions();
		final Object[] allValues = values.getAllValues();
		for (Object value : allValues) {
			// Each value in the action set is expected to be an IUIItem, which supplies the id,
			// label and icon for its menu entry.
			IUIItem uiItem = (IUIItem) value;
			addMenuEntry(menu, uiItem);
		}
	}

	@Override
	protected void addMenuEntry(GridMenu gridMenu, final IUIItem uiItem) {
		gridMenu.addEntry(uiItem.getItemId(), uiItem.getLabel(), uiItem.getIconUri(), new GridMenu.ISelectionHandler() {
			public void handle() {
				IPlanElement planElement = (IPlanElement) fRowEntry.getElement();
				// Selecting an entry only records the chosen action on the element; the state
				// value itself is left unchanged.
				planElement.setAttributeValue(IPlanItem.WORKFLOW_ACTION, uiItem);
			}
		});
	}

	@Override
	protected void doCreateAttributeCellContent(HTMLElement cellContainer, Object value) {
		IWorkflowState state = (IWorkflowState) value;
		IPlanElement planElement = (IPlanElement) fRowEntry.getElement();
		IWorkflowAction action = (IWorkflowAction) planElement.getAttributeValue(IPlanItem.WORKFLOW_ACTION);
		// A recorded action takes precedence over the current state, so the cell shows where the
		// item is heading.
		IUIItem item = (IUIItem) (action != null ? action : state);  
		HTMLElement icon = createIcon(item.getIconUri(), item.getLabel());
		dojo.place(icon, cellContainer);
		HTMLElement label = createLabel(item.getLabel());
		dojo.place(label, cellContainer);

	}
}
