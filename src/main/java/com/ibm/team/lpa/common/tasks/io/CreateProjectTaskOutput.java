/*
 * Holds the one result of a create-project step, the new project's URI as a string, under a key
 * prefixed with this class's canonical name.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class CreateProjectTaskOutput extends AbstractTaskIO {

	private static final String	NS						= CreateProjectTaskOutput.class.getCanonicalName() + ".";

	private final static String	PROJECT_URI = NS + "PROJECT_URI";

	public CreateProjectTaskOutput(IExecutionContext ctx) {
		super(ctx);
	}

	@Override
	public void clear() {
		// Removes the only key this class defines.
		removeAttribute(PROJECT_URI);
	}

	public String getProjectUri() {
		return getStringAttribute(PROJECT_URI);
	}

	public void setProjectUri(String projectUri) {
		setAttribute(PROJECT_URI, projectUri);
	}
}
