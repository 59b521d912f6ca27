/*
 * Predicate used to choose plan elements.
 */
package com.ibm.team.apt.internal.client;

public interface IPlanElementSelector {
	boolean selects(PlanElement element);
}
