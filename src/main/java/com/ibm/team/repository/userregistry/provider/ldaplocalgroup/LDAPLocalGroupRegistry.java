/*
 * Serves a registry that takes users from an LDAP directory but takes group membership from a
 * separate role mapping service. Directory settings are read from the provider's configuration
 * under ldaplocalgroup keys, and some of them are trimmed or given defaults on the way out. Group
 * questions are answered by the injected IUserRoleMappingService. The members of a role are turned
 * into user objects through fetchUser and then paged.
 */
package com.ibm.team.repository.userregistry.provider.ldaplocalgroup;

import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.userregistry.provider.ldap.AbstractLDAPUserRegistry;
import com.ibm.team.repository.userregistry.provider.ldap.AbstractLDAPUserRegistryProvider;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class LDAPLocalGroupRegistry extends AbstractLDAPUserRegistry {

	/*
	 * Property names for configuration file
	 */
	static final String LDAP_REGISTRY_LOCATION_URL = "ldaplocalgroup.registryLocation";
	static final String LDAP_REGISTRY_USERNAME = "ldaplocalgroup.registryUserName";
	static final String LDAP_REGISTRY_PASSWORD = "ldaplocalgroup.registryPassword";
	
	/**
	 * These are configuration keys. The search limit is read with getProperty and must hold an
	 * Integer, while the other keys are read as strings.
	 */
	private static final String MAX_LIMIT_FOR_USER_SEARCH = "ldaplocalgroup.maxLimitForUserSearch";
	private static final String BASE_USER_DN = "ldaplocalgroup.baseUserDN";
	private static final String USER_ATTRIBUTES_MAPPING = "ldaplocalgroup.userAttributesMapping";
	private static final String FIND_USERS_BY_USER_ID_QUERY = "ldaplocalgroup.findUsersByUserIdQuery";
	private static final String FIND_USERS_BY_NAME_QUERY = "ldaplocalgroup.findUsersByNameQuery";
	private static final String FIND_USERS_BY_ANY_NAME_QUERY = "ldaplocalgroup.findUsersByAnyNameQuery";
	
	private static final String USER_SEARCH_OBJECTCLASS_FILTER = "ldaplocalgroup.userSearchObjectClassFilter";

	/**
	 * The provider supplies this at construction, and every group method below uses it.
	 */
	private IUserRoleMappingService userRoleMappingService;
	
	public LDAPLocalGroupRegistry(AbstractLDAPUserRegistryProvider userRegistryProviderService, IUserRoleMappingService userRoleMappingService) {
		super(userRegistryProviderService);
		this.userRoleMappingService = userRoleMappingService;
	}

	public String getLDAPRegistryLocation() {
		String registryLocation = this.getStringConfigProperty(LDAP_REGISTRY_LOCATION_URL);
		// A missing property stays null, and only a present value is trimmed.
		if(registryLocation != null){
			registryLocation = registryLocation.trim();
		}
		return registryLocation;
	}

	public String getLDAPRegistryUserName() {
		String userName = this.getStringConfigProperty(LDAP_REGISTRY_USERNAME);
		if(userName != null){
			userName = userName.trim();
		}
		return userName;
	}

	public String getLDAPRegistryPassword() {
		String password = this.getStringConfigProperty(LDAP_REGISTRY_PASSWORD);
		if(password != null){
			password = password.trim();
		}
		return password;
	}
	
	@Override
	public int getMaxLimitForUserSearchQuery() throws TeamRepositoryException {
		// The cast and the unboxing mean the property must be present and stored as an Integer.
		Integer maxNumberOfUsersReturned = (Integer)this.getProperty(MAX_LIMIT_FOR_USER_SEARCH);
		return maxNumberOfUsersReturned;
	}
	
	@Override
	protected String getUserAttributeMapping() {
		String userAttributeMapping = this.getStringConfigProperty(USER_ATTRIBUTES_MAPPING);
		if(userAttributeMapping != null){
			userAttributeMapping = userAttributeMapping.trim();
		}
		return userAttributeMapping;
	}
	
	@Override
	protected String getFindUsersByNameQuery() {
		// Unlike the connection settings, the query strings are returned untrimmed and may be
		// null.
		String findUsersByNameQuery = this.getStringConfigProperty(FIND_USERS_BY_NAME_QUERY);
		return findUsersByNameQuery;
	}
	
	@Override
	protected String getFindUsersByAnyNameQuery() {
		String findUsersByNameQuery = this.getStringConfigProperty(FIND_USERS_BY_ANY_NAME_QUERY);
		return findUsersByNameQuery;
	}
	
	@Override
	public String getBaseUserDN(){
		String userBaseDN = this.getStringConfigProperty(BASE_USER_DN);
		return userBaseDN == null ? "" : userBaseDN;
	}
	
	@Override
	protected String getUserSearchObjectClassFilter(){
		String userSearchObjectClassFilter = this.getStringConfigProperty(USER_SEARCH_OBJECTCLASS_FILTER);
		// A missing or whitespace-only value falls back to (objectclass=*), an LDAP filter that
		// matches every entry. A non-blank value is returned as configured, without trimming.
		if(userSearchObjectClassFilter == null || userSearchObjectClassFilter.trim().equals(""))
			userSearchObjectClassFilter = "(objectclass=*)";
		
		return userSearchObjectClassFilter;
	}
	
	@Override
	protected String getUserIdQueryFilter() {
		String userIdFilter = this.getStringConfigProperty(FIND_USERS_BY_USER_ID_QUERY);
		return userIdFilter;
	}
	
	@Override
	protected boolean isGroupMappingSupported(){
		// Group membership here comes from the role mapping service, as fetchGroupsForUser and
		// isMember show, and not from LDAP groups.
		return false;
	}

	@Override
	public String[] fetchGroupsForUser(String userId) throws TeamRepositoryException {
		Set<String> rolesForUser = userRoleMappingService.getRolesForUser(userId);
		return rolesForUser.toArray(new String[rolesForUser.size()]);
	}

	@Override
	public boolean isMember(String userId, String jazzGroupName) throws TeamRepositoryException {
		Set<String> rolesForUser = userRoleMappingService.getRolesForUser(userId);
		// The group name is checked against the user's role names with the set's own contains
		// method, and a null role set counts as not a member.
		if(rolesForUser != null && rolesForUser.contains(jazzGroupName)){
			return true;
		}
		return false;
	}

	public IExternalUser[] fetchUsersInRole(String groupName, int start, int pageSize) throws TeamRepositoryException {
		List<IExternalUser> users = new ArrayList<IExternalUser>();
		// Every member of the role is fetched through fetchUser before paging, so the work grows
		// with the role's full size rather than with the page size.
		for (String userId : userRoleMappingService.getUsersInRole(groupName)) {
			users.add(fetchUser(userId));
		}
		
		// page the result set
		int end = start + pageSize;
		// For example, with 12 members, start 10 and pageSize 5 give an end of 15, which is
		// clamped to 12, so users 10 and 11 come back. A start of 12 or -1 gives an empty array.
		if (start >= 0 && start < users.size()) {
			users = users.subList(start, (end < users.size()) ? end : users.size());
		} else {
			// callers notion of "no more users" is an empty list.
			users = new ArrayList<IExternalUser>();
		}
		return users.toArray(new IExternalUser[users.size()]);
	}
}
