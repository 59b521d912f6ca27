/*
 * Holds the members URL produced by the member-adding task. It is stored through the inherited
 * attribute helpers under the key
 * com.ibm.team.lpa.tasks.io.AddMembersToProjectTaskOutput.MEMBERS_URL, and clear removes that key.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

/**
 * AddMembersToProjectTask output
 */
public class AddMembersToProjectTaskOutput extends AbstractTaskIO {

	private static final String NS = AddMembersToProjectTaskOutput.class.getCanonicalName()+".";
	private static final String MEMBERS_URL = NS+"MEMBERS_URL";
	
	public AddMembersToProjectTaskOutput(IExecutionContext context) {
		super(context);
	}

	@Override
	public void clear() {
		removeAttribute(MEMBERS_URL);
	}

	public String getMembersUrl() {
		return getStringAttribute(MEMBERS_URL);
	}

	public void setMembersUrl(String value) {
		setAttribute(MEMBERS_URL, value);
	}
}
