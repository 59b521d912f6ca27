/*
 * Creates explicit ranking gadgets for rank info attribute values, handing each new gadget the
 * parameters held by the inherited attribute gadget factory base.
 */
package com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.factories;

import com.ibm.team.apt.shared.client.internal.model.attributes.HumanReadableNewRankingAttribute;
import com.ibm.team.apt.web.ui.internal.common.viewer.plan.gadgets.ExplicitRankingGadget;

public class ExplicitRankingGadgetFactory extends AttributeGadgetFactory<HumanReadableNewRankingAttribute.RankInfo> {

	public ExplicitRankingGadget createGadget() {
		// Each call builds a fresh gadget instance.
		return new ExplicitRankingGadget(getAttributeGadgetParameters());
	}

}
