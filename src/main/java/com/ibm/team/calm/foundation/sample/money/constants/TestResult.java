/*
 * Declares thirty test result identifiers, TESTRESULT_1 to TESTRESULT_30, and each id carries the
 * matching number after the "mtm.rqm.er." prefix. Each constant stores its string in the
 * constructor and getId returns it as is. There is no reverse lookup, so code that holds only an
 * id string has to search values() itself.
 */
package com.ibm.team.calm.foundation.sample.money.constants;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;

public enum TestResult implements IArtifactIdentifier {
	TESTRESULT_1("mtm.rqm.er.1"),//$NON-NLS-1$
	TESTRESULT_2("mtm.rqm.er.2"),//$NON-NLS-1$
	TESTRESULT_3("mtm.rqm.er.3"),//$NON-NLS-1$
	TESTRESULT_4("mtm.rqm.er.4"),//$NON-NLS-1$
	TESTRESULT_5("mtm.rqm.er.5"),//$NON-NLS-1$
	TESTRESULT_6("mtm.rqm.er.6"),//$NON-NLS-1$
	TESTRESULT_7("mtm.rqm.er.7"),//$NON-NLS-1$
	TESTRESULT_8("mtm.rqm.er.8"),//$NON-NLS-1$
	TESTRESULT_9("mtm.rqm.er.9"),//$NON-NLS-1$
	TESTRESULT_10("mtm.rqm.er.10"),//$NON-NLS-1$
	TESTRESULT_11("mtm.rqm.er.11"),//$NON-NLS-1$
	TESTRESULT_12("mtm.rqm.er.12"),//$NON-NLS-1$
	TESTRESULT_13("mtm.rqm.er.13"),//$NON-NLS-1$
	TESTRESULT_14("mtm.rqm.er.14"),//$NON-NLS-1$
	TESTRESULT_15("mtm.rqm.er.15"),//$NON-NLS-1$
	TESTRESULT_16("mtm.rqm.er.16"),//$NON-NLS-1$
	TESTRESULT_17("mtm.rqm.er.17"),//$NON-NLS-1$
	TESTRESULT_18("mtm.rqm.er.18"),//$NON-NLS-1$
	TESTRESULT_19("mtm.rqm.er.19"),//$NON-NLS-1$
	TESTRESULT_20("mtm.rqm.er.20"),//$NON-NLS-1$
	TESTRESULT_21("mtm.rqm.er.21"),//$NON-NLS-1$
	TESTRESULT_22("mtm.rqm.er.22"),//$NON-NLS-1$
	TESTRESULT_23("mtm.rqm.er.23"),//$NON-NLS-1$
	TESTRESULT_24("mtm.rqm.er.24"),//$NON-NLS-1$
	TESTRESULT_25("mtm.rqm.er.25"),//$NON-NLS-1$
	TESTRESULT_26("mtm.rqm.er.26"),//$NON-NLS-1$
	TESTRESULT_27("mtm.rqm.er.27"),//$NON-NLS-1$
	TESTRESULT_28("mtm.rqm.er.28"),//$NON-NLS-1$
	TESTRESULT_29("mtm.rqm.er.29"),//$NON-NLS-1$
	TESTRESULT_30("mtm.rqm.er.30"),//$NON-NLS-1$
	;

	/**
	 * Written only by the constructor, so each constant's id is fixed once the enum is loaded.
	 */
	private String fId;

	private TestResult(String id) {
		fId = id;
	}

	public String getId() {
		return fId;
	}
}
