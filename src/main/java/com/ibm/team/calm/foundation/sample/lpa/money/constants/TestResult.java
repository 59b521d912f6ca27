/*
 * Gives each test result constant a fixed artifact identifier, stored at construction and exposed
 * through getId for use wherever an IArtifactIdentifier is accepted.
 */
package com.ibm.team.calm.foundation.sample.lpa.money.constants;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;

/**
 * @RQM Test Case Execution Results
 */
public enum TestResult implements IArtifactIdentifier {
	/**
	 * Identifiers share one prefix and end in the constant's number, so TESTRESULT_12 resolves to
	 * mtm.rqm.er.12; entries run from 1 to 30 without gaps.
	 */
	TESTRESULT_1("mtm.rqm.er.1"),
	TESTRESULT_2("mtm.rqm.er.2"),
	TESTRESULT_3("mtm.rqm.er.3"),
	TESTRESULT_4("mtm.rqm.er.4"),
	TESTRESULT_5("mtm.rqm.er.5"),
	TESTRESULT_6("mtm.rqm.er.6"),
	TESTRESULT_7("mtm.rqm.er.7"),
	TESTRESULT_8("mtm.rqm.er.8"),
	TESTRESULT_9("mtm.rqm.er.9"),
	TESTRESULT_10("mtm.rqm.er.10"),
	TESTRESULT_11("mtm.rqm.er.11"),
	TESTRESULT_12("mtm.rqm.er.12"),
	TESTRESULT_13("mtm.rqm.er.13"),
	TESTRESULT_14("mtm.rqm.er.14"),
	TESTRESULT_15("mtm.rqm.er.15"),
	TESTRESULT_16("mtm.rqm.er.16"),
	TESTRESULT_17("mtm.rqm.er.17"),
	TESTRESULT_18("mtm.rqm.er.18"),
	TESTRESULT_19("mtm.rqm.er.19"),
	TESTRESULT_20("mtm.rqm.er.20"),
	TESTRESULT_21("mtm.rqm.er.21"),
	TESTRESULT_22("mtm.rqm.er.22"),
	TESTRESULT_23("mtm.rqm.er.23"),
	TESTRESULT_24("mtm.rqm.er.24"),
	TESTRESULT_25("mtm.rqm.er.25"),
	TESTRESULT_26("mtm.rqm.er.26"),
	TESTRESULT_27("mtm.rqm.er.27"),
	TESTRESULT_28("mtm.rqm.er.28"),
	TESTRESULT_29("mtm.rqm.er.29"),
	TESTRESULT_30("mtm.rqm.er.30"),
	;
	
	/**
	 * Assigned only in the constructor; no other code here writes it.
	 */
	private String fId;
	
	private TestResult(String id) {
		this.fId = id;
	}

	@Override
	public String getId() {
		return this.fId;
	}
}
