/*
 * Receives each finished plan check report that a check run produces.
 */
package com.ibm.team.apt.internal.client.planchecker;

public interface IPlanCheckReportAcceptor {

	public void accept(PlanCheckReport report);
}
