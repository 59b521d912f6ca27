/*
 * Planning attribute whose initialize defines a null value for itself on every given plan element
 * and then completes the future at once, so it needs no lookup or conversion and carries no data
 * of its own.
 */
package com.ibm.team.apt.shared.client.internal.model.attributes;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.IPlanningClient;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;

public class ContextRootAttribute extends SharedPlanningAttribute<String> {

	public ContextRootAttribute(IPlanningAttributeDescription description,
			IPlanningClient planningClient, IPlanContext context) {
		super(description, planningClient, context);
	}

	public void initialize(IPlanModel planModel, IPlanElement[] planElements,
			IFuture<Void, Object> future, Flag... flags) {
		for (int i = 0; i < planElements.length; i++) {
			planElements[i].define(this, null);
		}
		future.callback(null);
	}
}
