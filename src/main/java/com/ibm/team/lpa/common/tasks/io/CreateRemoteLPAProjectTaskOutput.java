/*
 * Holds the one result of a create-remote-project step, the project URL string, under a key
 * prefixed with this class's canonical name.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class CreateRemoteLPAProjectTaskOutput extends AbstractTaskIO {

	private static final String	NS						= CreateRemoteLPAProjectTaskOutput.class.getCanonicalName() + ".";

	private final static String	PROJECT_URL = NS + "PROJECT_URL";

	public CreateRemoteLPAProjectTaskOutput(IExecutionContext ctx) {
		super(ctx);
	}

	@Override
	public void clear() {
		// Removes the only key this class defines.
		removeAttribute(PROJECT_URL);
	}

	public String getProjectUrl() {
		return getStringAttribute(PROJECT_URL);
	}

	public void setProjectUrl(String value) {
		setAttribute(PROJECT_URL, value);
	}
}
