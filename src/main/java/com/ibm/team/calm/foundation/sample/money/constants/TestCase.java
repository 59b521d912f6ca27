package com.ibm.team.calm.foundation.sample.money.constants;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;

/**
 * Each test case id ends with the same number as its constant, from 1 to 33. There is no lookup by
 * id here, so callers compare getId() themselves.
 */
public enum TestCase implements IArtifactIdentifier {
	TESTCASE_1("mtm.rqm.tc.1"),//$NON-NLS-1$
	TESTCASE_2("mtm.rqm.tc.2"),//$NON-NLS-1$
	TESTCASE_3("mtm.rqm.tc.3"),//$NON-NLS-1$
	TESTCASE_4("mtm.rqm.tc.4"),//$NON-NLS-1$
	TESTCASE_5("mtm.rqm.tc.5"),//$NON-NLS-1$
	TESTCASE_6("mtm.rqm.tc.6"),//$NON-NLS-1$
	TESTCASE_7("mtm.rqm.tc.7"),//$NON-NLS-1$
	TESTCASE_8("mtm.rqm.tc.8"),//$NON-NLS-1$
	TESTCASE_9("mtm.rqm.tc.9"),//$NON-NLS-1$
	TESTCASE_10("mtm.rqm.tc.10"),//$NON-NLS-1$
	TESTCASE_11("mtm.rqm.tc.11"),//$NON-NLS-1$
	TESTCASE_12("mtm.rqm.tc.12"),//$NON-NLS-1$
	TESTCASE_13("mtm.rqm.tc.13"),//$NON-NLS-1$
	TESTCASE_14("mtm.rqm.tc.14"),//$NON-NLS-1$
	TESTCASE_15("mtm.rqm.tc.15"),//$NON-NLS-1$
	TESTCASE_16("mtm.rqm.tc.16"),//$NON-NLS-1$
	TESTCASE_17("mtm.rqm.tc.17"),//$NON-NLS-1$
	TESTCASE_18("mtm.rqm.tc.18"),//$NON-NLS-1$
	TESTCASE_19("mtm.rqm.tc.19"),//$NON-NLS-1$
	TESTCASE_20("mtm.rqm.tc.20"),//$NON-NLS-1$
	TESTCASE_21("mtm.rqm.tc.21"),//$NON-NLS-1$
	TESTCASE_22("mtm.rqm.tc.22"),//$NON-NLS-1$
	TESTCASE_23("mtm.rqm.tc.23"),//$NON-NLS-1$
	TESTCASE_24("mtm.rqm.tc.24"),//$NON-NLS-1$
	TESTCASE_25("mtm.rqm.tc.25"),//$NON-NLS-1$
	TESTCASE_26("mtm.rqm.tc.26"),//$NON-NLS-1$
	TESTCASE_27("mtm.rqm.tc.27"),//$NON-NLS-1$
	TESTCASE_28("mtm.rqm.tc.28"),//$NON-NLS-1$
	TESTCASE_29("mtm.rqm.tc.29"),//$NON-NLS-1$
	TESTCASE_30("mtm.rqm.tc.30"),//$NON-NLS-1$
	TESTCASE_31("mtm.rqm.tc.31"),//$NON-NLS-1$
	TESTCASE_32("mtm.rqm.tc.32"),//$NON-NLS-1$
	TESTCASE_33("mtm.rqm.tc.33"),//$NON-NLS-1$
	;

	/**
	 * Set only in the constructor. These ids have no project prefix, unlike the SourceControl and
	 * WorkItem entries.
	 */
	private String fId;

	private TestCase(String id) {
		fId = id;
	}

	public String getId() {
		return fId;
	}
}
