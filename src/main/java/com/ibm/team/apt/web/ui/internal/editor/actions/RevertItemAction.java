/*
 * A toolbar action that throws away a single dirty plan item's local changes. canHandle enables it
 * only when exactly one element is selected, that element adapts to a plan item, its work item is
 * not new, and its DIRTY attribute is defined and dirty. handle drops the element's values in the
 * plan model. It then initializes the same attributes again with the Refresh flag, which reloads
 * them.
 */
package com.ibm.team.apt.web.ui.internal.editor.actions;

import com.ibm.jdojo.base.dojo;
import com.ibm.jdojo.lang.annotations.InitializeInPrototype;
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
import com.ibm.team.apt.web.client.internal.ImageClient;
import com.ibm.team.rtc.foundation.api.ui.model.IViewEntry;

public class RevertItemAction extends PlanSelectionAction {

	public static final String ID = Types.getName(RevertItemAction.class);

	@InitializeInPrototype
	private String _iconUrl = dojo.moduleUrl("com.ibm.team.apt.web.ui", "internal/editor/actions/images/revert.gif");
	
	public RevertItemAction(IViewEntry<?> viewEntry) {
		super(viewEntry);
		setName("Revert Work Item");
		setIconUrl(ImageClient.getImageUrl(_iconUrl));
	}

	@Override
	public String getId() {
		return ID;
	}
	
	public int getStyle() {
		return 2;
	}

	@Override
	public boolean canHandle() {
		// A null selection falls through to false; so does a selection of zero or several
		// elements.
		JSArray<IPlanElement> selectedEntries= getSelectedElements();
		if (selectedEntries != null) {
			if (selectedEntries.length != 1) return false;
			IPlanElement element= selectedEntries.get(0);
			IPlanItem planItem= (IPlanItem) element.getAdapter(IPlanItem.class);
			if (planItem == null) return false;
			IWorkItem item= planItem.getWorkItem();
			// A null work item passes this check; only a new work item blocks reverting.
			if (item != null && item.isNew()) return false;
			// The dirty value is read only after it is confirmed to be defined, so the cast is not
			// applied to a missing attribute.
			if (!element.isDefined(IPlanItem.DIRTY)) return false;
			DirtyAttribute.DirtyAttributes dirty= (DirtyAttribute.DirtyAttributes) element.getAttributeValue(IPlanItem.DIRTY);
			return dirty.isDirty();
		}
		return false;
	}


	public void handle() {
		JSArray<IPlanElement> selectedEntries= getSelectedElements();
		if (selectedEntries != null) {
			// Only the selection count is checked again here; the dirty and new-item conditions
			// are left to canHandle.
			if (selectedEntries.length != 1) return;
			final IPlanElement element= selectedEntries.get(0);
			final PlanModel model= (PlanModel) element.getPlanModel();
			// The attributes are read before unInitialize, so the reload asks for the same set the
			// element had before its values were dropped.
			IPlanningAttributeIdentifier[] attributes= element.getDefinedAttributes();
			IPlanElement[] planElements= new IPlanElement[]{element};
			IFuture<Void, Object> future= new Future<Void, Object>();
			future.setCallback(new IFuture.IResultCallback<Void>() {
				@Override
				public void call(Void result) {
					// nothing to do once the element has been reloaded
				}
			});
			// drop the element's attribute values and reload them from the server
			model.unInitialize(planElements);
			model.initialize(attributes, planElements, future, new Flag[] {Flag.Refresh});
		}
	}
}
