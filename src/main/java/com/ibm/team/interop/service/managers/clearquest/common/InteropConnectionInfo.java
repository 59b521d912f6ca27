/*
 * Read-only access to a user id, password and connection URI.
 */
package com.ibm.team.interop.service.managers.clearquest.common;

public interface InteropConnectionInfo{

	public String getUserId();
	
	public String getPassword();
	
    public String getConnectionURI();

}
