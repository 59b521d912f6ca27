/*
 * Forwards external user registry operations to the JTS REST service. Each method builds an HTTP
 * request, puts its arguments in the query string, sends it through the inherited send or
 * send3Legged, and casts the decoded reply to the type it expects. Write operations check
 * JazzAdmins permission first. Once the JTS accepts the change, they repeat it on the local
 * internal registry service and then reconcile the cached contributor ETag through updateETag.
 * Single-user reads allow the user themself or an admin, while registry-wide queries,
 * changePassword and validateUserCredentials make no permission check here.
 */
package com.ibm.team.repository.service.compatibility.user.registry;

import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.model.ContributorUserId;
import com.ibm.team.repository.common.model.ExternalRegistryConfigurationDTO;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.service.compatibility.AbstractCompatibilityService;
import com.ibm.team.repository.service.compatibility.contributor.IContributorSynchronizationService;
import com.ibm.team.repository.service.compatibility.resolution.IURIMappingService;
import com.ibm.team.repository.service.internal.IExternalUserRegistryInternalService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dto.ExternalUserRegistryUpdateResponseDTO;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.NameValuePair;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.message.BasicNameValuePair;

/**
 * External user registry service that forwards its requests to the
 * external user registry REST service of the JTS.
 */
public class CompatibilityExternalUserRegistryService extends
		AbstractCompatibilityService implements
		ICompatibilityExternalUserRegistryService
{
	// Relative URL for the external user registry service
	public static final String EXTERNAL_USER_REG_REST_SVC = "service/com.ibm.team.repository.service.internal.IExternalUserRegistryRestService"; //$NON-NLS-1$

	/**
	 * Used only by getExternalRegistryType, to record a failed fetch before it falls back to a
	 * default value.
	 */
	Log LOGGER = LogFactory.getLog(CompatibilityExternalUserRegistryService.class);

	@Override
	public void addExternalUser(String userId, String password, String name,
			String emailAddress, String[] groups) throws TeamRepositoryException
	{
		// The permission check runs before any request is built, so a caller without JazzAdmins
		// causes no change on the JTS or locally.
		assertJazzAdmins();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("password", password));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("emailAddress", emailAddress));
		// The groups are joined into a single comma-separated value by arrayToString; for example,
		// {"g1","g2"} is sent as "g1,g2".
		params.add(new BasicNameValuePair("groups", arrayToString(groups)));
		
		// The parameters travel in the URL query string through encodeURL, even for POST; no
		// request body is set here.
		HttpPost post = new HttpPost(encodeURL(getServiceUrl() + "addExternalUser", params));
		ExternalUserRegistryUpdateResponseDTO response = (ExternalUserRegistryUpdateResponseDTO) send(post, ExternalUserRegistryUpdateResponseDTO.class);
		// The local registry is updated only after send returns; if the JTS call throws, nothing
		// local changes and no ETag work happens.
		getExternalUserRegistryInternalService().addExternalUser(userId, password, name, emailAddress, groups);
		updateETag(userId, response);
	}

	
	/**
	 * Looks up the contributor record for userId and does nothing when there is none locally.
	 * Otherwise it maps the record to its URI and compares the cached ETag with the state the JTS
	 * reports as current before this change. A mismatch means the local copy missed an earlier
	 * change, so it runs a full contributor synchronization instead of storing the new state.
	 * Example: local "A" with reported old "B" triggers a sync, and local "A" with old "A" stores
	 * the new state. If either value is null, the new state is stored.
	 */
	private void updateETag(String userId, ExternalUserRegistryUpdateResponseDTO response) throws TeamRepositoryException {
		ContributorUserId contributorUid = RepositoryFactory.eINSTANCE.
				createContributorUserId();
		contributorUid.setUserId(userId);
		IContributorRecordHandle handle = getContributorService().fetchContributorRecordByUserId(contributorUid); 
		if (handle != null) {
			String uri = getURIMappingService().getURIForItemHandle(handle);
			String oldETag = getURIMappingService().getETagForURI(uri);
			
			// If the local ETag differs from the previous contributor state reported by the JTS,
			// synchronize the contributors; otherwise just store the new ETag
			if (oldETag != null && response.getOldContributorState()!= null && !oldETag.equals(response.getOldContributorState().getUuidValue())) {
				getContributorSynchService().performSynchronization();
			} else {
				getURIMappingService().updateETag(uri, response.getNewContributorState().getUuidValue());
			}
		}		
	}
	/**
	 * This and the next two helpers resolve the service through getService on every call; no
	 * reference is kept in a field.
	 */
	private IURIMappingService getURIMappingService(){
		return (IURIMappingService) getService(IURIMappingService.class);
	}
	
	private IContributorSynchronizationService getContributorSynchService() {
		return (IContributorSynchronizationService) getService(IContributorSynchronizationService.class);
	}
	
	private IContributorService getContributorService() {return (IContributorService) getService(IContributorService.class);}
	
	@Override
	public void addToGroup(String userId, String groupName)
			throws TeamRepositoryException {
		// Group membership changes are restricted to JazzAdmins, just like adding or removing
		// users.
		assertJazzAdmins();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("groupName", groupName));
		
		HttpPost post = new HttpPost(encodeURL(getServiceUrl() + "addUserToGroup", params));
		ExternalUserRegistryUpdateResponseDTO response = (ExternalUserRegistryUpdateResponseDTO) send(post, ExternalUserRegistryUpdateResponseDTO.class);
		// This follows the same order as addExternalUser: the JTS first, then the local registry,
		// then ETag reconciliation.
		getExternalUserRegistryInternalService().addToGroup(userId, groupName);
		updateETag(userId,response);
	}

	/**
	 * There is no JazzAdmins check here, and this is the only method that sends its request with
	 * send3Legged.
	 */
	@Override
	public void changePassword(String userId, String oldPassword,
			String newPassword) throws TeamRepositoryException {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("oldPassword", oldPassword));
		params.add(new BasicNameValuePair("newPassword", newPassword));
		
		HttpPut put = new HttpPut(encodeURL(getServiceUrl() + "changePassword", params));
		ExternalUserRegistryUpdateResponseDTO response = (ExternalUserRegistryUpdateResponseDTO) send3Legged(put, ExternalUserRegistryUpdateResponseDTO.class);
		try {
			// The local change is first attempted with newPassword as both the old and the new
			// value. If the local registry refuses with PermissionDeniedException, it is retried
			// with the caller's old password.
			getExternalUserRegistryInternalService().changePassword(userId,
					newPassword, newPassword);
		} catch (PermissionDeniedException e) {
			// fall back to the old password for the local registry
			getExternalUserRegistryInternalService().changePassword(userId,
					oldPassword, newPassword);
		}
		updateETag(userId, response);
	}

	@Override
	public ExternalRegistryConfigurationDTO fetchExternalRegistryConfiguration()
			throws TeamRepositoryException {
		// There is no permission check and there are no query parameters; the reply is decoded
		// directly into the configuration DTO.
		HttpGet get = new HttpGet(getServiceUrl() + "externalUserRegistryConfiguration");
		return (ExternalRegistryConfigurationDTO) send(get, ExternalRegistryConfigurationDTO.class);
	}

	@Override
	public String[] fetchGroupsForUser(String userId)
			throws TeamRepositoryException {
		// Non-admins may ask only about their own user id; any other id requires JazzAdmins.
		assertAuthorizedToQueryUser(userId);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		
		HttpGet get = new HttpGet(encodeURL(getServiceUrl() + "groupsForUser", params));
		return (String[]) send(get, String[].class);
	}

	@Override
	public IExternalUser fetchUser(String userId)
			throws TeamRepositoryException {
		assertAuthorizedToQueryUser(userId);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		
		HttpGet get = new HttpGet(encodeURL(getServiceUrl() + "user", params));
		// The reply is decoded as IExternalUser, while fetchUser2 calls the "user2" endpoint and
		// decodes a FetchUserDTO.
		return (IExternalUser) send(get, IExternalUser.class);
	}

	@Override
	public FetchUserDTO fetchUser2(String userId) throws TeamRepositoryException
	{
		assertAuthorizedToQueryUser(userId);

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));

		HttpGet get = new HttpGet(encodeURL(getServiceUrl() + "user2", params));
		return (FetchUserDTO) send(get, FetchUserDTO.class);
	}


	@Override
	public IExternalUser[] findUsersByAnyName(String name)
			throws TeamRepositoryException {
		// User searches across the registry require JazzAdmins, unlike single-user lookups.
		assertJazzAdmins();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		
		// The name is sent unchanged, and the matching is done by the JTS.
		HttpGet get = new HttpGet(encodeURL(getServiceUrl() + "usersByAnyName", params));
		return (IExternalUser[]) send(get, IExternalUser[].class);
	}

	@Override
	public ExternalUsersDTO findUsersByAnyName2(String name)
	    throws TeamRepositoryException
	{
		assertJazzAdmins();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));

		HttpGet get = new HttpGet(encodeURL(getServiceUrl() + "usersByAnyName2",
                params));
		// This is the DTO variant of findUsersByAnyName, calling the "usersByAnyName2" endpoint.
		return (ExternalUsersDTO) send(get, ExternalUsersDTO.class);
	}

	@Override
	public IExternalUser[] findUsersByName(String name)
			throws TeamRepositoryException {
		assertJazzAdmins();
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("name", name));
		
		HttpGet get = new HttpGet(encodeURL(getServiceUrl() + "usersByName", params));
		// This calls the "usersByName" endpoint; findUsersByName2 decodes the same query into an
		// ExternalUsersDTO.
		return (IExternalUser[]) send(get, IExternalUser[].class);
	}
	
	@Override
	public ExternalUsersDTO findUsersByName2(String name)
    throws TeamRepositoryException
{
	assertJazzAdmins();

	List<NameValuePair> params = new ArrayList<NameValuePair>();
	params.add(new BasicNameValuePair("name", name));

	HttpGet get = new HttpGet(encodeURL(getServiceUrl() + "usersByName2", params));
	return (ExternalUsersDTO) send(get, ExternalUsersDTO.class);
}

	@Override
	public String getExternalRegistryType() {
		HttpGet get = new HttpGet(getServiceUrl() + "externalRegistryType");
		// This is the only method here that does not propagate a TeamRepositoryException. On
		// failure it logs the error and returns "unknown", so callers always receive a string.
		try {
			return (String) send(get, String.class);
		} catch (TeamRepositoryException ex) {
			LOGGER.error("Error fetching external registry type from JTS", ex); //$NON-NLS-1$
			return "unknown"; //$NON-NLS-1$
		}
	}

	@Override
	public int getMaxLimitForUserSearchQuery() throws TeamRepositoryException {
		HttpGet get = new HttpGet(getServiceUrl() + "maxLimitForUserSearchQuery");
		// The decoded Integer is unboxed to the int return value.
		return (Integer) send(get, Integer.class);
	}

	@Override
	public boolean isExternalRegistryQueryable() throws TeamRepositoryException {
		HttpGet get = new HttpGet(getServiceUrl() + "isExternalRegistryQueryable");
		// The decoded Boolean is unboxed to the primitive return value;
		// isExternalRegistryWriteable works the same way.
		return (Boolean) send(get, Boolean.class);
	}

	@Override
	public boolean isExternalRegistryWriteable() throws TeamRepositoryException {
		HttpGet get = new HttpGet(getServiceUrl() + "isExternalRegistryWriteable");
		return (Boolean) send(get, Boolean.class);
	}

	@Override
	public boolean isMember(String userId, String groupName)
			throws TeamRepositoryException {
		// Membership checks use the same self-or-admin rule as fetchUser.
		assertAuthorizedToQueryUser(userId);
		
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("groupName", groupName));
		
		HttpGet get = new HttpGet(encodeURL(getServiceUrl() + "isMember", params));
		return (Boolean) send(get, Boolean.class);
	}

	@Override
	public String[] listAllReadOnlyAttributes() throws TeamRepositoryException {
		HttpGet get = new HttpGet(getServiceUrl() + "allReadOnlyAttributes");
		return (String[]) send(get, String[].class);
	}

	@Override
	public String[] listApplicationGroups() throws TeamRepositoryException {
		HttpGet get = new HttpGet(getServiceUrl() + "allApplicationGroups");
		// The reply is decoded as plain group names, while listApplicationGroups2 decodes
		// IExternalGroup objects from "allApplicationGroups2".
		return (String[]) send(get, String[].class);
	}
	@Override
	public IExternalGroup[] listApplicationGroups2()
			throws TeamRepositoryException {
		HttpGet get = new HttpGet(getServiceUrl() + "allApplicationGroups2"); 
		return (IExternalGroup[]) send(get, IExternalGroup[].class);
	}

	
	/**
	 * Sends an HTTP DELETE to "externalUser", then removes the user locally, then reconciles the
	 * ETag, in the same order as the other updates.
	 */
	public void removeExternalUser(String userId)
	throws TeamRepositoryException
	{
		assertJazzAdmins();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));

		HttpDelete delete = new HttpDelete(encodeURL(getServiceUrl() + "externalUser", params));
		ExternalUserRegistryUpdateResponseDTO response = (ExternalUserRegistryUpdateResponseDTO) send(delete, ExternalUserRegistryUpdateResponseDTO.class);
		getExternalUserRegistryInternalService().removeExternalUser(userId);
		updateETag(userId, response);
	}

	@Override
	public void removeFromGroup(String userId, String groupName)
			throws TeamRepositoryException {
		assertJazzAdmins();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("groupName", groupName));
		
		// Membership removal uses DELETE on "userFromGroup", followed by the local removal and the
		// ETag step.
		HttpDelete delete = new HttpDelete(encodeURL(getServiceUrl() + "userFromGroup", params));
		ExternalUserRegistryUpdateResponseDTO response = (ExternalUserRegistryUpdateResponseDTO) send(delete, ExternalUserRegistryUpdateResponseDTO.class);
		getExternalUserRegistryInternalService().removeFromGroup(userId, groupName);
		updateETag(userId, response);
	}

	@Override
	public void resetPassword(String userId, String[] emailAddresses)
			throws TeamRepositoryException {
		assertJazzAdmins();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		// The cast makes the String[] bind as the varargs array itself, so each address becomes
		// its own element in the joined list.
		params.add(new BasicNameValuePair("emailAddresses", arrayToString((Object[])emailAddresses)));
		HttpPut put = new HttpPut(encodeURL(getServiceUrl() + "resetPassword", params));
		
		// The reply is discarded, and this method makes no local registry call and no ETag update.
		send(put, ExternalUserRegistryUpdateResponseDTO.class);
	}

	@Override
	public boolean canSynchronizeUsers() throws TeamRepositoryException {
		// Throws on every call; this and synchronizeUsers have no request path.
		throw new UnsupportedOperationException("synchronize Users not supported in applications"); //$NON-NLS-1$
	}

	@Override
	public void synchronizeUsers() throws TeamRepositoryException {
		throw new UnsupportedOperationException("synchronize Users not supported in applications"); //$NON-NLS-1$
	}

	@Override
	public void disableAdminUser() throws TeamRepositoryException {
		// do not allow it
		throw new UnsupportedOperationException("Disabling the ADMIN user is not supported from applications.  Disable the ADMIN user on the JTS server instead."); //$NON-NLS-1$
	}

	@Override
	public void updateExternalUser(String userId, String name,
			String emailAddress, String[] groups) throws TeamRepositoryException {
		assertJazzAdmins();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("emailAddress", emailAddress));
		// The groups are joined with commas, as in addExternalUser.
		params.add(new BasicNameValuePair("groups", arrayToString(groups)));
		HttpPut put = new HttpPut(encodeURL(getServiceUrl() + "updateExternalUser", params));
		ExternalUserRegistryUpdateResponseDTO response = (ExternalUserRegistryUpdateResponseDTO) send(put, ExternalUserRegistryUpdateResponseDTO.class);
		// The local update runs only after the JTS accepted the change, and it receives the same
		// arguments, including the unjoined groups array.
		getExternalUserRegistryInternalService().updateExternalUser(userId, name, emailAddress, groups);
		updateETag(userId, response);
	}

	@Override
	public void updateExternalUser2(String userId, String name, String emailAddress)
			throws TeamRepositoryException {
		assertJazzAdmins();

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("name", name));
		params.add(new BasicNameValuePair("emailAddress", emailAddress));
		
		// This variant omits groups, so only the name and email are sent to the JTS and passed to
		// the local registry.
		HttpPut put = new HttpPut(encodeURL(getServiceUrl() + "updateExternalUser2", params));
		ExternalUserRegistryUpdateResponseDTO response = (ExternalUserRegistryUpdateResponseDTO) send(put, ExternalUserRegistryUpdateResponseDTO.class);
		getExternalUserRegistryInternalService().updateExternalUser2(userId, name, emailAddress);
		updateETag(userId, response);
	}

	@Override
	public boolean validateUserCredentials(String userId, String password) throws TeamRepositoryException {
		// There is no permission check; the user id and password are placed in the query string
		// like the other parameters.
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("userId", userId));
		params.add(new BasicNameValuePair("password", password));

		HttpPut put = new HttpPut(encodeURL(getServiceUrl() + "validateUserCredentials", params));
		// The credential check is sent as an HTTP PUT, and the Boolean reply is unboxed.
		return (Boolean) send(put, Boolean.class);
	}

	private String getServiceUrl() {
		// The trailing "/" lets callers append an endpoint name directly; for example,
		// getServiceUrl() + "user" ends in "IExternalUserRegistryRestService/user".
		return getJtsUrl() + EXTERNAL_USER_REG_REST_SVC + "/"; //$NON-NLS-1$
	}
	
	private String arrayToString(Object... array) {
		StringBuffer result = new StringBuffer();
		// A comma is added before every element except the first: {"a","b","c"} becomes "a,b,c",
		// and an empty array yields "".
		for(Object obj : array)
			result.append(result.length() > 0? ",": "").append(obj.toString());
		return result.toString();
	}
	
	/** 
	 *  Assert that the authenticated user is in the Jazz Admins group (eg ADMIN). 
	 *  Throws PermissionDeniedException if not.
	 */
	private void assertJazzAdmins() throws PermissionDeniedException {
		// A denial surfaces as PermissionDeniedException from the permission service and stops the
		// calling method before any request is sent.
		getPermissionService().assertPermission("JazzAdmins");
	}
	
	private IExternalUserRegistryInternalService getExternalUserRegistryInternalService() {
		return (IExternalUserRegistryInternalService) getService(IExternalUserRegistryInternalService.class);
	}
	
	private IPermissionService getPermissionService() {
		return (IPermissionService) getService(IPermissionService.class);
	}
	
	/** 
	 *  Assert that the authenticated user is in the Jazz Admins group (eg ADMIN) or
	 *  is fetching their own details. 
	 *  Throws PermissionDeniedException if not.
	 */
	private void assertAuthorizedToQueryUser(String userId) throws PermissionDeniedException {
		// The requested id is compared with the authenticated user's id using exact,
		// case-sensitive equals; any difference falls through to the JazzAdmins check.
		String authenticatedContributorId = TeamServiceContext.getCurrent().getUserid();
		if( ! userId.equals(authenticatedContributorId)) {
			assertJazzAdmins();
		}
	}
}
