/*
 * Base for planning attributes whose metadata come from an attribute definition descriptor. The
 * descriptor's id goes to the identifier superclass, and display name, query id, read-only flag
 * and type are read from the descriptor on each call.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.api.common.planning.Cardinality;
import com.ibm.team.apt.api.common.planning.PlanningAttributeType;
import com.ibm.team.apt.internal.common.plantype.IAttributeDefinitionDescriptor;
import com.ibm.team.apt.internal.common.plantype.IParameter;

public abstract class AbstractPlanningAttribute<R, V> extends
		PlanningAttributeIdentifier implements IPlanningAttribute<R, V> {

	private final IAttributeDefinitionDescriptor fAttributeDescriptor;

	public AbstractPlanningAttribute(
			IAttributeDefinitionDescriptor attributeDescriptor) {
		super(attributeDescriptor.getId());
		fAttributeDescriptor = attributeDescriptor;
	}

	@Override
	public String getDisplayName() {
		return fAttributeDescriptor.getDisplayName();
	}

	@Override
	public String getQueryId() {
		return fAttributeDescriptor.getQueryId();
	}
	
	@Override
	public boolean isReadOnly() {
		return fAttributeDescriptor.isReadOnly();
	}

	@Override
	public PlanningAttributeType getAttributeType() {
		return fAttributeDescriptor.getType();
	}

	@Override
	public Cardinality getCardinality() {
		// Single-valued here unless a subclass overrides this.
		return Cardinality.One;
	}

	/**
	 * Returns the value of the first parameter with this name among the descriptor's parameters,
	 * or null when none matches.
	 */
	public String getParameter(String name) {
		IParameter result = IParameter.FACTORY.findFirst(name, fAttributeDescriptor
				.getParameters());
		return result != null ? result.getValue() : null;
	}

	public IAttributeDefinitionDescriptor getAttributeDescriptor() {
		return fAttributeDescriptor;
	}
}
