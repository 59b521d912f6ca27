/*
 * Edit-plan data for duplicating a plan. It passes the record and new-plan data to
 * EditIterationPlanData and also keeps the plan data of the plan being copied.
 */
package com.ibm.team.apt.internal.ide.ui.wizards;

import com.ibm.team.apt.common.IIterationPlanRecord;
import com.ibm.team.apt.internal.client.IterationPlanData;
import com.ibm.team.apt.internal.client.NewIterationPlanData;

import org.eclipse.core.runtime.Assert;

public class DuplicateIterationPlanData extends EditIterationPlanData {

	private final IterationPlanData fOrginalIterationPlanData;

	public DuplicateIterationPlanData(IIterationPlanRecord iterationPlanRecord, NewIterationPlanData newIterationPlanData, IterationPlanData orginalIterationPlanData) {
		super(iterationPlanRecord, newIterationPlanData);
		// Assert.isNotNull fails on null, so the getter below never returns null.
		Assert.isNotNull(orginalIterationPlanData);
		fOrginalIterationPlanData = orginalIterationPlanData;
	}

	public IterationPlanData getOrginalIterationPlanData() {
		return fOrginalIterationPlanData;
	}

}
