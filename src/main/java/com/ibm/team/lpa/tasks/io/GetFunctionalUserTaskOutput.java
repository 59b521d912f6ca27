/*
 * Returns a functional user's id string and URI, each under a class-prefixed key in the inherited
 * attribute store. clear removes both keys.
 */
package com.ibm.team.lpa.tasks.io;

import com.ibm.team.lpa.automation.IExecutionContext;
import com.ibm.team.lpa.common.tasks.AbstractTaskIO;

import java.net.URI;

public class GetFunctionalUserTaskOutput extends AbstractTaskIO 
{
	private static final String NS = GetFunctionalUserTaskOutput.class.getCanonicalName() + ".";
	private static final String USER_ID = NS + "USER_ID";
        private static final String USER_URI = NS + "USER_URI";
	
	public GetFunctionalUserTaskOutput(IExecutionContext context) {
		super(context);
	}

	@Override
	public void clear() {
		removeAttribute(USER_ID);
		removeAttribute(USER_URI);
	}
	
	public String getUserId() {
		return getStringAttribute(USER_ID);
	}
	
	/**
	 * Reads through the base class's URI accessor under the key that setUserUri writes.
	 */
	public URI getUserUri() {
		return super.getUriAttribute(USER_URI);
	}
	
	public void setUserId(String userId){
		super.setAttribute(USER_ID, userId);
	}
	
	public void setUserUri(URI userUri){
		super.setAttribute(USER_URI, userUri);
	}
}
