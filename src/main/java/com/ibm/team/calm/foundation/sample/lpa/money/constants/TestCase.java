/*
 * Names a fixed set of test case artifacts. Each constant carries a string identifier that getId
 * hands out, so callers can pass it wherever an IArtifactIdentifier is expected.
 */
package com.ibm.team.calm.foundation.sample.lpa.money.constants;

import com.ibm.team.lpa.sample.sdk.service.IArtifactIdentifier;

/**
 * @RQM Test Cases
 */
public enum TestCase implements IArtifactIdentifier {
	/**
	 * Each identifier repeats its constant's number after a shared prefix, so TESTCASE_7 maps to
	 * mtm.rqm.tc.7; a new entry should keep that pairing and use a distinct id.
	 */
	TESTCASE_1("mtm.rqm.tc.1"),
	TESTCASE_2("mtm.rqm.tc.2"),
	TESTCASE_3("mtm.rqm.tc.3"),
	TESTCASE_4("mtm.rqm.tc.4"),
	TESTCASE_5("mtm.rqm.tc.5"),
	TESTCASE_6("mtm.rqm.tc.6"),
	TESTCASE_7("mtm.rqm.tc.7"),
	TESTCASE_8("mtm.rqm.tc.8"),
	TESTCASE_9("mtm.rqm.tc.9"),
	TESTCASE_10("mtm.rqm.tc.10"),
	TESTCASE_11("mtm.rqm.tc.11"),
	TESTCASE_12("mtm.rqm.tc.12"),
	TESTCASE_13("mtm.rqm.tc.13"),
	TESTCASE_14("mtm.rqm.tc.14"),
	TESTCASE_15("mtm.rqm.tc.15"),
	TESTCASE_16("mtm.rqm.tc.16"),
	TESTCASE_17("mtm.rqm.tc.17"),
	TESTCASE_18("mtm.rqm.tc.18"),
	TESTCASE_19("mtm.rqm.tc.19"),
	TESTCASE_20("mtm.rqm.tc.20"),
	TESTCASE_21("mtm.rqm.tc.21"),
	TESTCASE_22("mtm.rqm.tc.22"),
	TESTCASE_23("mtm.rqm.tc.23"),
	TESTCASE_24("mtm.rqm.tc.24"),
	TESTCASE_25("mtm.rqm.tc.25"),
	TESTCASE_26("mtm.rqm.tc.26"),
	TESTCASE_27("mtm.rqm.tc.27"),
	TESTCASE_28("mtm.rqm.tc.28"),
	TESTCASE_29("mtm.rqm.tc.29"),
	TESTCASE_30("mtm.rqm.tc.30"),
	TESTCASE_31("mtm.rqm.tc.31"),
	TESTCASE_32("mtm.rqm.tc.32"),
	TESTCASE_33("mtm.rqm.tc.33"),
	;
	
	/**
	 * Set once by the constructor and not reassigned by any code here.
	 */
	private String fId;
	
	private TestCase(String id) {
		this.fId = id;
	}

	@Override
	public String getId() {
		return this.fId;
	}
}
