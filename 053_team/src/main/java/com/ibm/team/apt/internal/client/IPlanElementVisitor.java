/*
 * Visitor called with each plan element.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.jdojo.lang.IJSFunction;

/**
 * Visitor for plan elements.
 */
public interface IPlanElementVisitor extends IJSFunction {
	boolean visit(PlanElement planElement);
}
