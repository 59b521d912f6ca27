/*
 * Declares nine test execution record identifiers. Each constant only stores the fixed id string
 * passed to its constructor and returns it from getId, and there is no lookup from an id back to a
 * constant.
 */
package com.ibm.team.calm.foundation.sample.money.constants;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;

public enum TestExecutionRecord implements IArtifactIdentifier {
	TEST_EXECUTION_RECORD_1("mtm.rqm.ter.1"),//$NON-NLS-1$
	TEST_EXECUTION_RECORD_2("mtm.rqm.ter.2"),//$NON-NLS-1$
	TEST_EXECUTION_RECORD_3("mtm.rqm.ter.3"),//$NON-NLS-1$
	TEST_EXECUTION_RECORD_4("mtm.rqm.ter.4"),//$NON-NLS-1$
	TEST_EXECUTION_RECORD_5("mtm.rqm.ter.5"),//$NON-NLS-1$
	TEST_EXECUTION_RECORD_6("mtm.rqm.ter.6"),//$NON-NLS-1$
	TEST_EXECUTION_RECORD_7("mtm.rqm.ter.7"),//$NON-NLS-1$
	TEST_EXECUTION_RECORD_8("mtm.rqm.ter.8"),//$NON-NLS-1$
	TEST_EXECUTION_RECORD_9("mtm.rqm.ter.9"),//$NON-NLS-1$
	;

	/**
	 * Assigned only in the constructor.
	 */
	private String fId;

	private TestExecutionRecord(String id) {
		fId = id;
	}

	public String getId() {
		return fId;
	}
}
