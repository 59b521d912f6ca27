/*
 * Derives each plan element's start date from a Timespan held by another attribute, which the
 * description's dependentAttribute parameter names. The value is computed at once in initialize
 * from what the elements already hold, so the dependent attribute's values must be defined first.
 * That attribute is declared through getDependentAttributes.
 */
package com.ibm.team.apt.web.client.internal.model.attributes;

import com.ibm.team.apt.api.client.IPlanElement;
import com.ibm.team.apt.api.client.IPlanModel;
import com.ibm.team.apt.api.client.IPlanningAttributeDependent;
import com.ibm.team.apt.api.client.IPlanningAttributeIdentifier;
import com.ibm.team.apt.api.client.internal.IFuture;
import com.ibm.team.apt.api.client.internal.IPlanContext;
import com.ibm.team.apt.api.client.internal.PlanningAttributeIdentifierImpl;
import com.ibm.team.apt.api.client.util.Flag;
import com.ibm.team.apt.api.common.IInstant;
import com.ibm.team.apt.api.common.planning.IPlanningAttributeDescription;
import com.ibm.team.apt.shared.client.internal.duration.Timespan;
import com.ibm.team.apt.shared.client.internal.model.attributes.DateAttribute;
import com.ibm.team.apt.web.client.PlanningClient2;

public class SnapshotStartDateAttribute extends DateAttribute implements IPlanningAttributeDependent {

	/**
	 * Null when the description has no dependentAttribute parameter.
	 */
	private PlanningAttributeIdentifierImpl fDependentAttribute;

	public SnapshotStartDateAttribute(
			IPlanningAttributeDescription planningAttributeDescription,
			PlanningClient2 planningClient, IPlanContext planContext) {
		super(planningAttributeDescription, planningClient, planContext);
		String dependentAttributeString = planningAttributeDescription.getParameter("dependentAttribute");
		if (dependentAttributeString != null) {
			fDependentAttribute = new PlanningAttributeIdentifierImpl(dependentAttributeString);
		}
	}

	@Override
	public IPlanningAttributeIdentifier[] getDependentAttributes() {
		return new IPlanningAttributeIdentifier[] { fDependentAttribute };
	}

	@Override
	public void initialize(IPlanModel planModel, IPlanElement[] planElements,
			IFuture<Void, Object> future, Flag... flags) {
		// Every element is defined, even with null, so an element without a timespan still has
		// this attribute set.
		for (IPlanElement planElement : planElements) {
			planElement.define(this, computeValue(planElement));
		}
		// Completes at once, since nothing is fetched.
		future.callback(null);
	}

	protected IInstant computeValue(IPlanElement planElement) {
		IInstant startDate = null;
		// Returns null when no dependent attribute is configured or the element has no timespan;
		// otherwise the timespan's start is returned as it is.
		if (fDependentAttribute != null) {
			// The dependent attribute must hold Timespan values, or this cast throws a
			// ClassCastException.
			Timespan timespan = (Timespan) planElement.getAttributeValue(fDependentAttribute);
			if (timespan != null) {
				startDate = timespan.getStart();
			}
		}
		return startDate;
	}

}
