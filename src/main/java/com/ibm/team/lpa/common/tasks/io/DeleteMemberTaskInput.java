/*
 * Carries the inputs for deleting a member, an admin HTTP context and the member's URI, both set
 * and read as attributes through the AbstractTaskIO base and both removed by clear().
 */
package com.ibm.team.lpa.common.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

import org.apache.http.protocol.HttpContext;

public class DeleteMemberTaskInput extends AbstractTaskIO {

	private static final String NS = AddMembersToProjectTaskInput.class.getCanonicalName() + ".";
	private static final String ADMIN_CONTEXT = NS + "ADMIN_CONTEXT";
	private static final String MEMBER_URI = NS + "MEMBER_URI";

	public DeleteMemberTaskInput(IExecutionContext context) {
		super(context);
	}

	@Override
	public void clear() {
		removeAttribute(ADMIN_CONTEXT);
		removeAttribute(MEMBER_URI);
	}

	public HttpContext getAdminHttpContext() {
		return getHttpContextAttribute(ADMIN_CONTEXT);
	}
	
	public URI getMemberUri() {
		return getUriAttribute(MEMBER_URI);
	}

	/**
	 * Writes the ADMIN_CONTEXT key that getAdminHttpContext reads back; this class has no separate
	 * getHttpContext.
	 */
	public void setHttpContext(HttpContext adminHttpContext) {
		setAttribute(ADMIN_CONTEXT, adminHttpContext);
	}

	public void setMemberUri(URI memberUri) {
		setAttribute(MEMBER_URI, memberUri);
	}

}
