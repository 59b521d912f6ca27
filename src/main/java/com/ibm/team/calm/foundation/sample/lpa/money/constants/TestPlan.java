/*
 * Maps test plan constants to their artifact identifiers, which getId returns unchanged.
 */
package com.ibm.team.calm.foundation.sample.lpa.money.constants;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;

/**
 * @RQM Test plans
 */
public enum TestPlan implements IArtifactIdentifier {
	/**
	 * Unlike the numbered enums, these identifiers do not follow the constant names.
	 */
	RELEASE_1("rqm.testplan.master"),
	RELEASE_1_SPRINT_2_DEV("rqm.testplan.dev1"),
	RELEASE_1_SPRINT_2_UAT("rqm.testplan.uat1"),
	RELEASE_1_SPRINT_2_SVT("rqm.testplan.svt1"),
	;
	
	private String fId;
	
	private TestPlan(String id) {
		this.fId = id;
	}

	@Override
	public String getId() {
		return this.fId;
	}
	
}
