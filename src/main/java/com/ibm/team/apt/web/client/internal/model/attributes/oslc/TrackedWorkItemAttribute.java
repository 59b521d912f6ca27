/*
 * Plan attribute listing, as handles, the work items that a change request is tracked by. The
 * profile loads only the tracked links, and the callback turns each OslcItem into a
 * CmChangeRequest handle on the matching plan element.
 */
package com.ibm.team.apt.web.client.internal.model.attributes.oslc;

import com.ibm.jdojo.util.JSArrays;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.common.IUIItem;
import com.ibm.team.apt.api.common.IUIItemHandle;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.items.compability.ChangeRequest;
import com.ibm.team.rtc.foundation.web.ui.items.model.Future;
import com.ibm.team.rtc.foundation.web.ui.items.model.Item;
import com.ibm.team.rtc.foundation.web.ui.items.model.OslcItem;

public class TrackedWorkItemAttribute extends AbstractOslcAttribute<IUIItemHandle<IUIItem>> {

	public TrackedWorkItemAttribute(IPlanningAttributeDescription description, PlanningClient2 planningClient, IPlanContext planContext) {
		super(description, planningClient, planContext);
	}

	@Override
	protected Future.ICallback<ChangeRequest> onLoad(final Item item, final IPlanningAttributeIdentifier attirbute, final IPlanModel planModel) {
		return new Future.ICallback<ChangeRequest>() {
			public void call(ChangeRequest cr) {
				OslcItem[] tracks = cr.getTrackedWorkItems();

				// With no tracked items (null or empty), define is never called, so the element
				// keeps whatever value it had, unlike the null that initialize sets for elements
				// without a change request.
				if (tracks != null && tracks.length > 0) {
					IUIItemHandle[] o = (IUIItemHandle[]) JSArrays.create();
					// Order is kept: two tracked items yield an array of two handles in the same
					// order, each built from the item id.
					for (int i = 0; i < tracks.length; i++) JSArrays.push(o, UIItemHandle.itemHandleFrom(ItemType.CmChangeRequest, tracks[i].getItemId()));
					planModel.getPlanElement(item.getItemId()).define(attirbute, o);
				}
			}
		};
	}

	protected ChangeRequest.ChangeRequestProfile getProfile() {
		return new ChangeRequest.ChangeRequestProfile() .
				tracked();
	}
}
