/*
 * Holds the single output of a create-user task, the new user's UUID, as an attribute keyed by
 * this class's canonical name plus "USER_UUID".
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

public class CreateUserTaskOutput extends AbstractTaskIO {
	private static final String NS = CreateUserTaskOutput.class.getCanonicalName() + ".";

	private static final String USER_UUID = NS + "USER_UUID";
	
	public CreateUserTaskOutput(IExecutionContext context) {
		super(context);
	}

	@Override
	public void clear() {
		removeAttribute(USER_UUID);
	}

	public void setUserUuid(String uuid) {
		setAttribute(USER_UUID, uuid);
	}
	
	/**
	 * Uses a direct String cast, so a non-String value under this key throws ClassCastException.
	 */
	public String getUserUuid() {
		return (String) getAttribute(USER_UUID);
	}

}
