/*
 * Reverts one modified plan element by reloading it. computeCanHandle enables the action only for
 * a single existing plan item whose DIRTY attribute reports changes. handle then uninitializes
 * that element and initializes its defined attributes again with the refresh flag.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.lang.reflection.Types;
import com.ibm.jdojo.util.JSArray;
import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.workitem.IWorkItem;
import com.ibm.team.apt.shared.client.internal.model.PlanModel;
import com.ibm.team.apt.shared.client.internal.model.attributes.DirtyAttribute;
import com.ibm.team.apt.shared.client.internal.util.Future;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

/**
 * Action to discard the modifications made in a single plan element.
 */
public class DiscardChangesAction extends PlanSelectionAction {

	public static final String	ID	= Types.getName(DiscardChangesAction.class);

	public DiscardChangesAction(IViewEntry<?> entry) {
		super(entry);
		setName("Discard changes");
		setIcon(EditorActionsImagePool.DISCARD);
	}

	@Override
	public String getId() {
		return ID;
	}

	@Override
	public int getStyle() {
		return 2;
	}

	@Override
	protected boolean computeCanHandle() {
		JSArray<IPlanElement> selectedEntries = getSelectedElements();
		// A null, empty or multi-element selection disables the action.
		if (selectedEntries == null || selectedEntries.length != 1) {
			return false;
		} else {
			IPlanElement element = selectedEntries.get(0);

			IPlanItem planItem = (IPlanItem) element.getAdapter(IPlanItem.class);
			if (planItem == null) {
				return false;
			} else {
				IWorkItem item = planItem.getWorkItem();
				// New work items are excluded, while a plan item with no work item passes this
				// check.
				if (item != null && item.isNew()) {
					return false;
				}
			}

			// Checked before DIRTY is read, so an element without that attribute is treated as
			// unchanged.
			if (element.isDefined(IPlanItem.DIRTY) == false) {
				return false;
			}

			DirtyAttribute.DirtyAttributes dirty = (DirtyAttribute.DirtyAttributes) element.getAttributeValue(IPlanItem.DIRTY);

			return dirty.isDirty();
		}

	}

	@Override
	public void handle() {
		JSArray<IPlanElement> selectedEntries = getSelectedElements();
		// Same guard as in computeCanHandle, so handle does nothing unless exactly one element is
		// selected.
		if (selectedEntries == null || selectedEntries.length != 1) {
			return;
		}
		
		IPlanElement element = selectedEntries.get(0);
		
		// Cast to the concrete PlanModel because unInitialize is called on it.
		PlanModel model = (PlanModel) element.getPlanModel();
		// Captured before unInitialize, so the same attributes are loaded again afterwards.
		IPlanningAttributeIdentifier[] attributes = element.getDefinedAttributes();
		IPlanElement[] planElements = new IPlanElement[] { element };
		IFuture<Void, Object> future = new Future<Void, Object>();
		future.setCallback(new IFuture.IResultCallback<Void>() {
			public void call(Void result) {
			}
		});
		
		model.unInitialize(planElements);
		
		// Reloads the captured attributes for this element only, passing Flag.Refresh.
		model.initialize(attributes, planElements, future, new Flag[]{Flag.Refresh});
		
	}

}
