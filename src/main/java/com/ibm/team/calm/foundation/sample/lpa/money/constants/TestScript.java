/*
 * Holds the test script artifact identifiers, each returned by getId exactly as declared.
 */
package com.ibm.team.calm.foundation.sample.lpa.money.constants;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;

/**
 * @RQM Test Script
 */
public enum TestScript implements IArtifactIdentifier {
	/**
	 * Numbers run from 1 to 4 and match each id's suffix.
	 */
	TESTSCRIPT_1("mtm.rqm.ts.1"),
	TESTSCRIPT_2("mtm.rqm.ts.2"),
	TESTSCRIPT_3("mtm.rqm.ts.3"),
	TESTSCRIPT_4("mtm.rqm.ts.4"),
	;
	
	private String fId;
	
	private TestScript(String id) {
		this.fId = id;
	}

	@Override
	public String getId() {
		return this.fId;
	}
}
