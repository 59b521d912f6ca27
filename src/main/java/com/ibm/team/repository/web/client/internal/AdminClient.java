/*
 * Declares static native entry points for contributor and role administration: creating, archiving
 * and looking up contributors, removing admin roles, changing passwords, and reading roles, login
 * and registry info. Each method returns void, so any result must come back through the handler or
 * response argument passed in. postRemoveAdminRoles takes no such argument.
 */
package com.ibm.team.repository.web.client.internal;

import com.ibm.jdojo.lang.annotations.Stub;
import com.ibm.jdojo.repository.web.transport.ServiceResponseHandler;
import com.ibm.team.scm.web.dtos.ResultSetDTO;

@Stub
public class AdminClient {

	/**
	 * Non-final static field with no initializer, so it stays null until something assigns it.
	 */
	public static Object SERVICE_URI;

	/* protected methods */

	protected static native void _invokeRepositoryService(Object service, Object method, Object params);

	/* public methods */

	public static native void postContributor(Object params, Object responseHandler);

	public static native void postMultipleNewContributors(Object contributorsArguments, Object responseHandler);

	public static native void postArchiveUser(Object userId, Object responseHandler);
	
	public static native void postRemoveAdminRoles(Object removeAdminRoleArguments);

	public static native void getAllRoles(Object responseHandler);
	
	public static native void getContributorByUUID(Object params, Object responseHandler);

	public static native void changeUserPassword(Object changePasswordArguments, Object responseHandler);
	
	public static native void getUserRegistryInfo(Object responseHandler);

	/**
	 * Argument holder for getContributors; an unset pageSize stays at the int default of 0.
	 */
	public static class ContributorsParams {
		public String searchTerm;
		public int pageSize;
	}
	/**
	 * The only method here with typed parameters and a handler typed to ResultSetDTO.
	 */
	public static native void getContributors(ContributorsParams params, ServiceResponseHandler<ResultSetDTO> handler);
	
	public static native void getSimpleLogin(Object response);
	
	public static native void getUserRoles(Object response);

}
