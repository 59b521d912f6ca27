/*
 * Unchecked exception that keeps the PlanItem passed to its constructor; no message or cause is
 * set.
 */
package com.ibm.team.apt.internal.client.scheduling;

import com.ibm.team.apt.internal.client.PlanItem;

public class UnspecifiedSequenceException extends RuntimeException {

	private static final long serialVersionUID = 1L;
	private final PlanItem fPlanItem;

	public UnspecifiedSequenceException(PlanItem planItem) {
		fPlanItem = planItem;
	}


}
