/*
 * Plan save result that only hands a detailed status to AbstractSaveResult.
 */
package com.ibm.team.apt.internal.client;

import com.ibm.team.apt.internal.client.util.AbstractSaveResult;
import com.ibm.team.workitem.client.IDetailedStatus;

public class PlanSaveResult extends AbstractSaveResult {

	public PlanSaveResult(IDetailedStatus status) {
		super(status);
	}

}
