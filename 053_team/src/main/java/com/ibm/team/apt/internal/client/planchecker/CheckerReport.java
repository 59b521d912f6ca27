/*
 * Base for reports that each name the plan element they describe.
 */
package com.ibm.team.apt.internal.client.planchecker;

import com.ibm.team.apt.internal.client.PlanElement;

public abstract class CheckerReport {
	public abstract PlanElement getPlanElement();
}
