/*
 * Exposes the PlanningWorkItemAttributeAttribute that an implementing type is backed by.
 */
package com.ibm.team.apt.web.client.internal.model.attributes.workitems;

public interface IPlanningWorkItemAttribute3 {

	public PlanningWorkItemAttributeAttribute getPlanningWorkItemAttribute();
}
