/*
 * Boolean plan attribute that, when its current value is false, sets it to whether the item store
 * already holds the plan's parent item collection. A true value is left unchanged. The future
 * always completes synchronously with null, and only the local store is consulted, with no server
 * fetch.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanItem;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IResolvedPlan;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.ItemType;
import com.ibm.team.apt.api.common.UIItemHandle;
import com.ibm.team.apt.api.common.internal.CombinedIdentifier;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.shared.client.internal.model.attributes.SharedPlanningAttribute;

public class ParentsInclusionAttribute extends SharedPlanningAttribute<Boolean>{

	public ParentsInclusionAttribute(IPlanningAttributeDescription description, IPlanningClient planningClient, IPlanContext planContext) {
		super(description, planningClient, planContext);
	}
	
	@Override
	public void initialize(IPlanModel planModel, IPlanElement[] planElements, IFuture<Void, Object> future, Flag... flags) {
		boolean value = getValue(planModel);
		if (!value) {
			// Check if there are any parents in the item store
			String planId = ((IResolvedPlan)planModel.getAdapter(IResolvedPlan.class)).getPlanRecord().getItemId();
			boolean hasParent = fPlanningClient.getItemStore().getItemFromStore(
					UIItemHandle.itemHandleFrom(
							ItemType.ItemCollection, 
							CombinedIdentifier.of(planId, IPlanItem.PARENT.getId()))) != null;
			setValue(planModel, hasParent);
		}
		future.callback(null);
	}

}
