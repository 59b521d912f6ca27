package com.ibm.team.jrs.service.accesscontrol;

/**
 * This interface represents a response to an access control request.
 */
public interface IAccessResponse {
	/**
	 * The four XACML decision results.
	 */
	public static enum Decision { Permit, Deny, Indeterminate, NotApplicable };
	
	public Decision getDecision();
	public IAccessResponseStatus getStatus();
	public String getResource();
}
