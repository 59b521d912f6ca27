/*
 * Lists test execution record artifacts; every constant stores the identifier it was declared with
 * and returns it unchanged from getId.
 */
package com.ibm.team.calm.foundation.sample.lpa.money.constants;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;

/**
 * @RQM Test Case Execution Records
 */
public enum TestExecutionRecord implements IArtifactIdentifier {
	/**
	 * The number after the shared prefix matches the constant's suffix, running from 1 to 9.
	 */
	TEST_EXECUTION_RECORD_1("mtm.rqm.ter.1"),
	TEST_EXECUTION_RECORD_2("mtm.rqm.ter.2"),
	TEST_EXECUTION_RECORD_3("mtm.rqm.ter.3"),
	TEST_EXECUTION_RECORD_4("mtm.rqm.ter.4"),
	TEST_EXECUTION_RECORD_5("mtm.rqm.ter.5"),
	TEST_EXECUTION_RECORD_6("mtm.rqm.ter.6"),
	TEST_EXECUTION_RECORD_7("mtm.rqm.ter.7"),
	TEST_EXECUTION_RECORD_8("mtm.rqm.ter.8"),
	TEST_EXECUTION_RECORD_9("mtm.rqm.ter.9"),
	;
	
	private String fId;
	
	private TestExecutionRecord(String id) {
		this.fId = id;
	}

	@Override
	public String getId() {
		return this.fId;
	}
}
