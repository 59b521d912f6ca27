/*
 * Records one change to one attribute of a plan element: the attribute identifier, its old and new
 * values, and the builder's generation counter at the moment the change was recorded.
 */
package com.ibm.team.apt.internal.client;

public class PlanAttributeDelta implements IPlanAttributeDelta {

	private IPlanningAttributeIdentifier fAttribute;
	private Object fOldValue;
	private Object fNewValue;
	private final int fGeneration;

	public PlanAttributeDelta(IPlanningAttributeIdentifier attribute,
							  Object oldValue,
							  Object newValue,
							  int generation) {
		fAttribute = attribute;
		fOldValue = oldValue;
		fNewValue = newValue;
		fGeneration = generation;
	}

	@Override
	public IPlanningAttributeIdentifier getAttribute() {
		return fAttribute;
	}

	@Override
	public Object getOldValue() {
		return fOldValue;
	}

	@Override
	public Object getNewValue() {
		return fNewValue;
	}

	public int getGeneration() {
		return fGeneration;
	}
	
}
