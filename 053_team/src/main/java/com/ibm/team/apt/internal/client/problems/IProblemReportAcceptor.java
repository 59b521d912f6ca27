/*
 * Callback interface through which a PlanProblemReport is handed to a receiver.
 */
package com.ibm.team.apt.internal.client.problems;

public interface IProblemReportAcceptor {

	public void accept(PlanProblemReport report);
}
