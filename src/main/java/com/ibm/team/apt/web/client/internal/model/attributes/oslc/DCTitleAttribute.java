/*
 * Plan attribute holding the title of an OSLC change request: the load profile asks only for the
 * title, and the success callback defines it as a String on the plan element.
 */
package com.ibm.team.apt.web.client.internal.model.attributes.oslc;

import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.web.client.PlanningClient2;
import com.ibm.team.apt.web.client.internal.items.compability.ChangeRequest;
import com.ibm.team.rtc.foundation.web.ui.items.model.Future;
import com.ibm.team.rtc.foundation.web.ui.items.model.Item;

public class DCTitleAttribute extends AbstractOslcAttribute<String> {

	public DCTitleAttribute(IPlanningAttributeDescription description, PlanningClient2 planningClient, IPlanContext planContext) {
		super(description, planningClient, planContext);
	}

	@Override
	protected Future.ICallback<ChangeRequest> onLoad(final Item item, final IPlanningAttributeIdentifier attirbute, final IPlanModel planModel) {
		return new Future.ICallback<ChangeRequest>() {
			public void call(ChangeRequest cr) {
				// The plan element is looked up again by the loaded item's id instead of being
				// captured in initialize, so the value lands on whichever element the model holds
				// for that id.
				planModel.getPlanElement(item.getItemId()).define(attirbute, cr.getTitle());
			}
		};
	}
	
	protected ChangeRequest.ChangeRequestProfile getProfile() {
		return new ChangeRequest.ChangeRequestProfile() .
				title();
	}

}
