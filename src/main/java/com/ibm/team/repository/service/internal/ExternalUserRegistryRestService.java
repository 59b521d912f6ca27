/*
 * Exposes REST operations over an external user registry: reporting its type, deriving LDAP query
 * templates from a JSON block of basic LDAP properties, searching it for users and creating a
 * repository contributor for the caller. Registry and contributor services are fetched through
 * getService on every call rather than kept in fields. postComputeLDAPQueries parses the JSON,
 * splits the user-attribute mapping into a map, and feeds the mapped user-id, name and
 * group-member attribute names into four string builders. postCreateUser checks the caller's
 * context before any registry lookup, and saves a contributor only once the external user is found
 * and valid.
 */
package com.ibm.team.repository.service.internal;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.Contributor;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO;
import com.ibm.team.repository.service.internal.nls.Messages;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IStatus;

public class ExternalUserRegistryRestService extends AbstractService implements IExternalUserRegistryRestService {
	// NLS message keys
	private static final String NLS_CANNOT_INITIALIZE_EXTERNAL_USER_REGISTRY = "ExternalUserRegistryRestService.CannotInitializeExternalUserRegistry"; //$NON-NLS-1$
	private static final String NLS_USER_DOES_NOT_EXIST_IN_EXTERNAL_USER_REGISTRY =
			"ExternalUserRegistryRestService.UserDoesNotExistInExternalUserRegistry"; //$NON-NLS-1$	
	private static final String NLS_NOT_A_VALID_USER = "ExternalUserRegistryRestService.NotAValidUser";	 //$NON-NLS-1$
	private static final String NLS_CANNOT_INITIALIZE_CONTRIBUTOR_SERVICE = "ExternalUserRegistryRestService.CannotInitializeContributorService"; //$NON-NLS-1$
	private static final String NLS_PRE_CONDITIONS_NOT_MET_ERROR = "ExternalUserRegistryRestService.PreConditionsNotMetError"; //$NON-NLS-1$
	
	private static final String NLS_ERROR_PROCESSING = "ExternalUserRegistryRestService.ErrorProcessing"; //$NON-NLS-1$
	
	private static final String UNDERSCORE = "_"; //$NON-NLS-1$
	private static final String ASTERIX = "*"; //$NON-NLS-1$
	private static final String SPACE = " "; //$NON-NLS-1$
	private static final String LEFT_PAREN = "("; //$NON-NLS-1$
	private static final String RIGHT_PAREN = ")"; //$NON-NLS-1$
	private static final String COMMA = ","; //$NON-NLS-1$
	private static final String EQUALS = "="; //$NON-NLS-1$
	/**
	 * Placeholder written as-is into the user queries; nothing in this class replaces it.
	 */
	private static final String SUBSTITUTION = "?1"; //$NON-NLS-1$
	
	private static final String BASIC_LDAP_PROPERTIES = "basicLDAPProperties"; //$NON-NLS-1$
	
	private static final String USER_ATTRIBUTES_MAPPING = "ldap.userAttributesMapping"; //$NON-NLS-1$
	private static final String MEMBERS_OF_GROUP_ATTRIBUTE = "ldap.membersOfGroup"; //$NON-NLS-1$
	/**
	 * Placeholder written as-is into the group query; nothing in this class replaces it.
	 */
	private static final String USER_DN = "{USER-DN}"; //$NON-NLS-1$
	private static final String USER_ID = IContributor.USERID_PROPERTY;
	private static final String NAME = IContributor.NAME_PROPERTY;
    /* (non-Javadoc)
     * @see com.ibm.team.repository.service.internal.IExternalUserRegistryRestService#getUserRegistryType()
     */
    public String getUserRegistryType() throws TeamRepositoryException {
		// A null service lookup becomes a TeamRepositoryException with a localized message, so
		// callers never get a null registry type from a missing service.
		IExternalUserRegistryService externalService = getExternalUserRegistryService();
		if(externalService == null) { 
			throw new TeamRepositoryException(Messages.getClientString(NLS_CANNOT_INITIALIZE_EXTERNAL_USER_REGISTRY));
		}
		
		return externalService.getExternalRegistryType();
    }
	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.IExternalUserRegistryRestService#postComputeLDAPQueries(com.ibm.team.repository.service.internal.IExternalUserRegistryRestService.ParmsLDAPProperties)
	 */
	public LDAPPropertyValuesDTO postComputeLDAPQueries(ParmsLDAPProperties args) {
		JSONObject properties;
		try {
			// An unreadable JSON string is rethrown below as an unchecked IllegalArgumentException
			// naming basicLDAPProperties, which lets the method declare no checked exceptions.
			properties = JSONObject.parse(new StringReader(args.basicProperties));
		} catch (IOException e) {
			String msg = Messages.getServerString(NLS_ERROR_PROCESSING);

			//	NLS property replacement
			msg = NLS.bind(msg, new Object[] { BASIC_LDAP_PROPERTIES });
	
			throw new IllegalArgumentException(msg, e);
		}
		
		// Both values are cast to String, so a JSON property under either key holding a number or
		// object fails with ClassCastException.
		String groupMember = getGroupMember(properties);
		String userMapping = getUserMapping(properties);
		// If the mapping has no entry for the contributor user-id or name property, the lookups
		// below return null and StringBuffer.append writes the text "null" into the queries.
		Map<String, String> contributorToLDAPMapping = getContributorToLDAPEntryAttributeMapping(userMapping);
		String userId = contributorToLDAPMapping.get(USER_ID);
		String name = contributorToLDAPMapping.get(NAME);

		String findUsersByUserIdQuery = generateFindUserByUserIdQuery(userId);
		String findUsersByNameQuery = generateFindUserByNameQuery(name);
		String findUsersByAnyNameQuery = generateFindUserByAnyNameQuery(name);
		String findGroupsForUserQuery = generateFindGroupsForUserQuery(groupMember);

		LDAPPropertyValuesDTO ldapPropertyValues = DtoFactory.eINSTANCE.createLDAPPropertyValuesDTO();
		ldapPropertyValues.setFindUsersByUserIdQuery(findUsersByUserIdQuery);
		ldapPropertyValues.setFindUsersByNameQuery(findUsersByNameQuery);
		ldapPropertyValues.setFindUsersByAnyNameQuery(findUsersByAnyNameQuery);
		ldapPropertyValues.setFindGroupsForUserQuery(findGroupsForUserQuery);
		
		return ldapPropertyValues;
	}

	private String getGroupMember(JSONObject properties) {
		return (String)properties.get(MEMBERS_OF_GROUP_ATTRIBUTE); 
	}
	
	private String getUserMapping(JSONObject properties) {
		return (String)properties.get(USER_ATTRIBUTES_MAPPING);
	}
		
	/**
	 * Splits on commas, then each pair on "=", keeping only the first two tokens: "a=b,c=d" gives
	 * {a→b, c→d}, and "a=b=c" gives a→b. A pair without "=" throws NoSuchElementException at the
	 * second nextToken, a repeated key keeps the last value, and spaces are not trimmed, so "a =
	 * b" maps "a " to " b".
	 */
	private Map<String, String> getContributorToLDAPEntryAttributeMapping(String contributorToLDAPEntryAttribute) {
		
        Map<String, String> contributorToLDAPEntryAttributeMapping= new HashMap<String, String>(7);
        
        StringTokenizer tokenizer=new StringTokenizer(contributorToLDAPEntryAttribute, COMMA);
        
        while (tokenizer.hasMoreElements()){
        	
        	String contributorAndLDAPEntryAttribute=tokenizer.nextToken();
        	StringTokenizer token=new StringTokenizer(contributorAndLDAPEntryAttribute, EQUALS);
            String contributorAttributeName=token.nextToken();
            String ldapEntryAttributeName=token.nextToken();
            contributorToLDAPEntryAttributeMapping.put(contributorAttributeName, ldapEntryAttributeName);
        }

		return contributorToLDAPEntryAttributeMapping;
	}
	
	/**
	 * Exact-match template: attribute "uid" gives "uid=?1".
	 */
	private String generateFindUserByUserIdQuery(String userId) {
		StringBuffer queryBuffer = new StringBuffer(30);
		
		queryBuffer.append(userId);
		queryBuffer.append(EQUALS);
		queryBuffer.append(SUBSTITUTION);
		
		return queryBuffer.toString();
	}
	
	/**
	 * Prefix-match template: attribute "cn" gives "cn=?1*".
	 */
	private String generateFindUserByNameQuery(String name) {
		StringBuffer queryBuffer = new StringBuffer(30);
		
		queryBuffer.append(name);
		queryBuffer.append(EQUALS);
		queryBuffer.append(SUBSTITUTION);
		queryBuffer.append(ASTERIX);
		
		return queryBuffer.toString();
	}
	
	/**
	 * Attribute "cn" gives "(| (cn=* ?1*) (cn=*_?1*))", an OR filter matching values where the
	 * text follows a space or an underscore.
	 */
	private String generateFindUserByAnyNameQuery(String name) {
		// (|
		//  (name=* SUBSTITUTION*)
		//  (name=*_SUBSTITUTION*)
		// )
		StringBuffer queryBuffer = new StringBuffer(70);
		
		queryBuffer.append("(|");
		
		queryBuffer.append(SPACE);
		queryBuffer.append(LEFT_PAREN);
		queryBuffer.append(name);
		queryBuffer.append(EQUALS);
		queryBuffer.append(ASTERIX);
		queryBuffer.append(SPACE);
		queryBuffer.append(SUBSTITUTION);
		queryBuffer.append(ASTERIX);
		queryBuffer.append(RIGHT_PAREN);
		
		queryBuffer.append(SPACE);
		queryBuffer.append(LEFT_PAREN);
		queryBuffer.append(name);
		queryBuffer.append(EQUALS);
		queryBuffer.append(ASTERIX);
		queryBuffer.append(UNDERSCORE);	
		queryBuffer.append(SUBSTITUTION);
		queryBuffer.append(ASTERIX);
		queryBuffer.append(RIGHT_PAREN);
		
		queryBuffer.append(")");
		
		return queryBuffer.toString();
	}
	
	/**
	 * Attribute "member" gives "member={USER-DN}".
	 */
	private String generateFindGroupsForUserQuery(String groupMember) {
		StringBuffer queryBuffer = new StringBuffer(30);
		
		queryBuffer.append(groupMember);
		queryBuffer.append(EQUALS);
		queryBuffer.append(USER_DN);
		
		return queryBuffer.toString();
	}

	/* (non-Javadoc)
	 * @see com.ibm.team.repository.service.internal.IExternalUserRegistryRestService#postCreateUser()
	 */
	public String postCreateUser() throws TeamRepositoryException {
		// get current context
		ITeamServiceContext context = TeamServiceContext.getCurrent();
		String userid = context.getUserid();

		// Case-sensitive: only the exact id "ADMIN" counts.
		boolean isDefaultInstallationAdmin = isAdminUser(userid);
		
		UUID contributorId = context.getContributorUUID();
		// if the authenticated user id is the default installation admin AND the contributor id is admin uuid, 
		// there is nothing to create
		boolean isRegisteredAsAdmin = contributorId.equals(Contributor.ADMIN_UUID);
		// Three outcomes follow: id "ADMIN" under the admin UUID returns null with nothing
		// created; any caller not under the admin UUID is rejected; any other id under the admin
		// UUID falls through to createUser.
		if ( isDefaultInstallationAdmin && isRegisteredAsAdmin) {
			return null;
		}
			else if ( !isRegisteredAsAdmin ) {
				// The message names postCreateUser as the operation whose preconditions failed.
				String msg = getPreConditionsNotMetError();
				throw new TeamRepositoryException(msg);
			}

			// authenticated under the admin uuid but not as the default admin:
			// create this person in the repository
		return createUser(userid);  
			
    }

	private boolean isAdminUser(String userid) {
		if ( userid.equals("ADMIN") ) {
			return true;
		}
		
		return false;
	}

	private String createUser(String userid) throws TeamRepositoryException {
		IExternalUserRegistryService externalService = getExternalUserRegistryService();
		if(externalService == null) { 
			throw new TeamRepositoryException(Messages.getClientString(NLS_CANNOT_INITIALIZE_EXTERNAL_USER_REGISTRY));
		}
		
		// The user id from the service context is looked up in the registry; a missing user and an
		// invalid user each raise a localized error carrying that id.
		FetchUserDTO fetchUserResult = externalService.fetchUser2(userid);
		IExternalUser externalUser = fetchUserResult.getExternaluser();
		if ( externalUser == null ) {
			String msg = Messages.getClientString(NLS_USER_DOES_NOT_EXIST_IN_EXTERNAL_USER_REGISTRY);
			msg = NLS.bind(msg, new Object[] { userid });
			throw new TeamRepositoryException(msg);
		}
		
		IStatus status = externalUser.isValidUser();
		// Only ERROR severity rejects the user; a WARNING or INFO status still lets creation go
		// ahead.
		if ( status.getSeverity() == IStatus.ERROR ) {
			String msg = Messages.getClientString(NLS_NOT_A_VALID_USER);
			msg = NLS.bind(msg, new Object[] { userid });
			throw new TeamRepositoryException(msg);			
		}
		
		// Just use the first object in the list of fullnames, along with the first object in email addresses
		//	to create this new user.
		String name = (String) externalUser.getFullNames().get(0);
		String emailAddress = (String) externalUser.getEmailAddresses().get(0);
		
		// create item
		IContributor contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
		// specify user id
		contributor.setUserId(userid);
		// specify email address
		contributor.setEmailAddress(emailAddress);

		// specify name
		contributor.setName(name);
		
		// The contributor service is looked up only after the item is built; if it is missing, the
		// exception is raised before any save, so nothing is stored.
		IContributorService contributorService = getContributorService();
		if(contributorService == null) { 
			throw new TeamRepositoryException(Messages.getClientString(NLS_CANNOT_INITIALIZE_CONTRIBUTOR_SERVICE));
		}

		// save contributor
		contributorService.saveContributor(contributor);

		// Success is reported by echoing the user id that was saved.
		return userid;
	}

	/**
	 * Fills the precondition message template with the operation name "postCreateUser".
	 */
	private String getPreConditionsNotMetError() {
		String msg = Messages.getClientString(NLS_PRE_CONDITIONS_NOT_MET_ERROR);
		msg = NLS.bind(msg, new Object[] { "postCreateUser" });
		return msg;
	}
	
	/**
	 * A leading space switches to the any-name search, with only that first character removed: "
	 * smith" calls findUsersByAnyName2("smith"), while "smith" calls findUsersByName2("smith").
	 */
	public ExternalUsersDTO postSearchRegistry(ParmsSearchRegistry args) throws TeamRepositoryException {
		ExternalUsersDTO externalUsers = null;
		IExternalUserRegistryService externalService = getExternalUserRegistryService();
		String searchText = args.searchText;
		
		if(searchText.startsWith(SPACE)) {
			externalUsers = externalService.findUsersByAnyName2(searchText.substring(1));
		}
		else {
			externalUsers = externalService.findUsersByName2(searchText);
		}

		if(args.hideExistingUsers) {
			// Matches are collected first and removed after the loop, since removing from the list
			// while its iterator is open would break the iteration.
			List removeUsers = new ArrayList();
			Iterator i = externalUsers.getExternalUsers().iterator();
			
			IContributorService contributorService = getContributorService();
			
			while(i.hasNext()) {
				IExternalUser curUser = (IExternalUser)i.next();
				String userId = curUser.getUserId();

				// Registry entries with a null user id are never checked and always stay in the
				// result.
				if(userId != null) {
					// If the user exists, remove them from the list. 
					
					if(contributorService.fetchContributorByUserId(userId) != null) {
						removeUsers.add(curUser);
					}
				}
			}
			// Removes every collected user that already has a repository contributor with the same
			// user id.
			externalUsers.getExternalUsers().removeAll(removeUsers);
			
			return externalUsers;
		}
		else {
			return externalUsers;
		}
	}
	
	/**
	 * Looked up on each call; getUserRegistryType and createUser check for null,
	 * postSearchRegistry does not.
	 */
	private IExternalUserRegistryService getExternalUserRegistryService() {
		return getService(IExternalUserRegistryService.class);
	}
	
	private IContributorService getContributorService() {
		return getService(IContributorService.class);
	}
}
