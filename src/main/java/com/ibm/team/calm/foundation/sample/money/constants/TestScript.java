/*
 * Declares four test script identifiers. Each constant keeps its fixed id string and returns it
 * from getId.
 */
package com.ibm.team.calm.foundation.sample.money.constants;

import com.ibm.team.calm.foundation.sample.service.IArtifactIdentifier;

public enum TestScript implements IArtifactIdentifier {
	TESTSCRIPT_1("mtm.rqm.ts.1"),//$NON-NLS-1$
	TESTSCRIPT_2("mtm.rqm.ts.2"),//$NON-NLS-1$
	TESTSCRIPT_3("mtm.rqm.ts.3"),//$NON-NLS-1$
	TESTSCRIPT_4("mtm.rqm.ts.4"),//$NON-NLS-1$
	;

	private String fId;

	private TestScript(String id) {
		fId = id;
	}

	public String getId() {
		return fId;
	}
}
