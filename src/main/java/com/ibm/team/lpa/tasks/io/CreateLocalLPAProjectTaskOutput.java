/*
 * Holds the project URL produced by the local project creation task. It is stored through the
 * inherited attribute helpers under the key
 * com.ibm.team.lpa.tasks.io.CreateLocalLPAProjectTaskOutput.PROJECT_URL, and clear removes that
 * key.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

/**
 * CreateLocalLPAProjectTask output
 */
public class CreateLocalLPAProjectTaskOutput extends AbstractTaskIO {

	private static final String NS = CreateLocalLPAProjectTaskOutput.class.getCanonicalName()+".";
	private static final String PROJECT_URL = NS+"PROJECT_URL";
	
	public CreateLocalLPAProjectTaskOutput(IExecutionContext context) {
		super(context);
	}

	@Override
	public void clear() {
		removeAttribute(PROJECT_URL);
	}

	public String getProjectUrl() {
		return getStringAttribute(PROJECT_URL);
	}

	public void setProjectUrl(String value) {
		setAttribute(PROJECT_URL, value);
	}
}
