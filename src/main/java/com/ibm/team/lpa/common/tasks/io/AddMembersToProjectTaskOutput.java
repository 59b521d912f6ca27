/*
 * Holds the one result of an add-members step, a members URL string, under a key prefixed with
 * this class's canonical name. That keeps it apart from the keys of the matching input class.
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class AddMembersToProjectTaskOutput extends AbstractTaskIO {

	private static final String	NS						= AddMembersToProjectTaskOutput.class.getCanonicalName() + ".";

	private final static String	MEMBERS_URL = NS + "MEMBERS_URL";

	public AddMembersToProjectTaskOutput(IExecutionContext ctx) {
		super(ctx);
	}

	@Override
	public void clear() {
		// Removes the only key this class defines.
		removeAttribute(MEMBERS_URL);
	}

	public String getMembersUrl() {
		return getStringAttribute(MEMBERS_URL);
	}

	public void setMembersUrl(String value) {
		setAttribute(MEMBERS_URL, value);
	}
}
