/*
 * Abstract report type whose single member names the plan element it concerns.
 */
package com.ibm.team.apt.internal.client.problems;

import com.ibm.team.apt.internal.client.PlanElement;

public abstract class ProblemReport {
	public abstract PlanElement getPlanElement();
}
