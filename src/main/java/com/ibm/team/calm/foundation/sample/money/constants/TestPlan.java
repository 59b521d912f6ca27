/*
 * Names four test plans by fixed id strings. The constructor stores each string and getId returns
 * it unchanged.
 */
package com.ibm.team.calm.foundation.sample.money.constants;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;

public enum TestPlan implements IArtifactIdentifier {
	RELEASE_1("rqm.testplan.master"), //$NON-NLS-1$
	RELEASE_1_SPRINT_2_DEV("rqm.testplan.dev1"), //$NON-NLS-1$
	RELEASE_1_SPRINT_2_UAT("rqm.testplan.uat1"), //$NON-NLS-1$
	RELEASE_1_SPRINT_2_SVT("rqm.testplan.svt1"), //$NON-NLS-1$
	;

	private String fId;

	private TestPlan(String id) {
		fId = id;
	}

	public String getId() {
		return fId;
	}
}
