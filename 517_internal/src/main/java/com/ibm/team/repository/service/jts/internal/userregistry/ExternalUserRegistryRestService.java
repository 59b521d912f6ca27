package com.ibm.team.repository.service.jts.internal.userregistry;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IContributorRecord;
import com.ibm.team.repository.common.IContributorRecordHandle;
import com.ibm.team.repository.common.IExternalGroup;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.json.JSONObject;
import com.ibm.team.repository.common.model.ContributorUserId;
import com.ibm.team.repository.common.model.ExternalRegistryConfigurationDTO;
import com.ibm.team.repository.common.model.ExternalUsersDTO;
import com.ibm.team.repository.common.model.FetchUserDTO;
import com.ibm.team.repository.common.model.RepositoryFactory;
import com.ibm.team.repository.common.service.IContributorService;
import com.ibm.team.repository.common.service.IExternalUserRegistryService;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.transport.ITeamServiceContext;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.internal.IExternalUserRegistryInternalService;
import com.ibm.team.repository.service.internal.IExternalUserRegistryRestService;
import com.ibm.team.repository.service.internal.TeamServiceContext;
import com.ibm.team.repository.service.internal.dto.DtoFactory;
import com.ibm.team.repository.service.internal.dto.ExternalUserRegistryUpdateResponseDTO;
import com.ibm.team.repository.service.internal.dto.LDAPPropertyValuesDTO;
import com.ibm.team.repository.service.internal.dto.PercentProgressDTO;
import com.ibm.team.repository.service.internal.dto.ProgressState;
import com.ibm.team.repository.service.jts.internal.userregistry.nls.Messages;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.eclipse.core.runtime.IStatus;

/**
 * REST-facing entry point for the external user registry. Most calls pass straight to
 * IExternalUserRegistryService. Update calls also check their parameters and return the
 * contributor's state before and after the change.
 */
public class ExternalUserRegistryRestService extends AbstractService implements IExternalUserRegistryRestService {

    private static final String NLS_CANNOT_INITIALIZE_EXTERNAL_USER_REGISTRY = "ExternalUserRegistryRestService.CannotInitializeExternalUserRegistry"; //$NON-NLS-1$
    private static final String NLS_USER_DOES_NOT_EXIST_IN_EXTERNAL_USER_REGISTRY = "ExternalUserRegistryRestService.UserDoesNotExistInExternalUserRegistry"; //$NON-NLS-1$
    private static final String NLS_NOT_A_VALID_USER = "ExternalUserRegistryRestService.NotAValidUser"; //$NON-NLS-1$
    private static final String NLS_CANNOT_INITIALIZE_CONTRIBUTOR_SERVICE = "ExternalUserRegistryRestService.CannotInitializeContributorService"; //$NON-NLS-1$

    private static final String NLS_PRE_CONDITIONS_NOT_MET_ERROR = "ExternalUserRegistryRestService.PreConditionsNotMetError"; //$NON-NLS-1$
    private static final String NLS_ERROR_PROCESSING = "ExternalUserRegistryRestService.ErrorProcessing"; //$NON-NLS-1$

    /**
     * These fragments are joined to build the LDAP filter templates returned by
     * postComputeLDAPQueries.
     */
    private static final String UNDERSCORE    = "_"; //$NON-NLS-1$
    private static final String ASTERIX       = "*"; //$NON-NLS-1$
    private static final String SPACE         = " "; //$NON-NLS-1$
    private static final String LEFT_PAREN    = "("; //$NON-NLS-1$
    private static final String RIGHT_PAREN   = ")"; //$NON-NLS-1$
    private static final String COMMA         = ","; //$NON-NLS-1$
    private static final String EQUALS        = "="; //$NON-NLS-1$
    private static final String SUBSTITUTION  = "?1"; //$NON-NLS-1$

    private static final String BASIC_LDAP_PROPERTIES         = "basicLDAPProperties"; //$NON-NLS-1$
    private static final String USER_ATTRIBUTES_MAPPING       = "ldap.userAttributesMapping"; //$NON-NLS-1$
    private static final String MEMBERS_OF_GROUP_ATTRIBUTE    = "ldap.membersOfGroup"; //$NON-NLS-1$
    private static final String HINT_FIND_GROUPS_FOR_USER_QUERY = "hint.findGroupsForUserQuery"; //$NON-NLS-1$

    private static final String QUERY_BY_USER_DN              = "{USER-DN}"; //$NON-NLS-1$
    private static final String QUERY_BY_USER_ID              = "{USER-ID}"; //$NON-NLS-1$

    private static final String USER_ID = IContributor.USERID_PROPERTY;
    private static final String NAME = IContributor.NAME_PROPERTY;

    private Log LOGGER = LogFactory.getLog(ExternalUserRegistryRestService.class);

    @Override
    public String getUserRegistryType() throws TeamRepositoryException {
        IExternalUserRegistryService service = getExternalUserRegistryService();
        if (service == null) {
            throw new TeamRepositoryException(Messages.getClientString(NLS_CANNOT_INITIALIZE_EXTERNAL_USER_REGISTRY));
        }
        return service.getExternalRegistryType();
    }

    @Override
    public LDAPPropertyValuesDTO postComputeLDAPQueries(ParmsLDAPProperties parms) {
        JSONObject ldapProperties = null;
        try {
            // transform properties to JSONObject
            ldapProperties = JSONObject.parse(new StringReader(parms.basicProperties));
        } catch (IOException e) {
            String format = Messages.getServerString(NLS_ERROR_PROCESSING);
            String message = NLS.bind(format, BASIC_LDAP_PROPERTIES);
            // A parse failure is reported as IllegalArgumentException naming the
            // basicLDAPProperties parameter, not as TeamRepositoryException. The three getters
            // below cast the values to String, so a non-string JSON value raises
            // ClassCastException.
            throw new IllegalArgumentException(message, e);
        }

        // get the basic property values
        String groupMemberProperty = getGroupMember(ldapProperties);
        String userMapping = getUserMapping(ldapProperties);
        // The mapping string must be present. A null string makes StringTokenizer throw
        // NullPointerException, so a request without ldap.userAttributesMapping fails here.
        Map<String, String> contributorToLDAPMapping = getContributorToLDAPEntryAttributeMapping(userMapping);
        // If the mapping has no userId or name entry, the value here is null. StringBuffer then
        // appends the text "null", so "name=cn" alone yields a user-id query of "null=?1".
        String userIdProperty = contributorToLDAPMapping.get(USER_ID);
        String nameProperty = contributorToLDAPMapping.get(NAME);
        String groupsQueryHint = getGroupsQueryHint(ldapProperties);

        // generate the queries based on the properties
        String findUserByUserIdQuery = generateFindUserByUserIdQuery(userIdProperty);
        String findUserByNameQuery = generateFindUserByNameQuery(nameProperty);
        String findUserByAnyNameQuery = generateFindUserByAnyNameQuery(nameProperty);
        String findGroupsForUserQuery = generateFindGroupsForUserQuery(groupMemberProperty, groupsQueryHint);

        // add the query values to the DTO
        LDAPPropertyValuesDTO ldapPropertiesDTO = DtoFactory.eINSTANCE.createLDAPPropertyValuesDTO();
        ldapPropertiesDTO.setFindUsersByUserIdQuery(findUserByUserIdQuery);
        ldapPropertiesDTO.setFindUsersByNameQuery(findUserByNameQuery);
        ldapPropertiesDTO.setFindUsersByAnyNameQuery(findUserByAnyNameQuery);
        ldapPropertiesDTO.setFindGroupsForUserQuery(findGroupsForUserQuery);

        // return DTO to client
        return ldapPropertiesDTO;
    }

    private String getGroupMember(JSONObject ldapProperties) {
        return (String) ldapProperties.get(MEMBERS_OF_GROUP_ATTRIBUTE);
    }

    private String getGroupsQueryHint(JSONObject ldapProperties) {
        return (String) ldapProperties.get(HINT_FIND_GROUPS_FOR_USER_QUERY);
    }

    private String getUserMapping(JSONObject ldapProperties) {
        return (String) ldapProperties.get(USER_ATTRIBUTES_MAPPING);
    }

    /**
     * The string is a comma delimited list of mappings between the
     * contributor properties and the LDAP entry's attribute that corresponds
     * to the contributor property.   For example:
     *
     *    userId=uid,name=cn,emailAddress=mail
     *
     * @return map of contributor property to LDAP entry's attribute
     */
    private Map<String, String> getContributorToLDAPEntryAttributeMapping(
            String contributorToLDAPEntryAttribute) {

        // contributor property name  --->  LDAP entry's attribute
        Map<String, String> contributorToLDAPEntryAttributeMapping = new HashMap<String, String>(7);

        // split the comma delimited list
        StringTokenizer tokenizer = new StringTokenizer(contributorToLDAPEntryAttribute, COMMA);
        while (tokenizer.hasMoreElements()) {

            // get the contributor property name and the LDAP attribute that corresponds
            String contributorAndLDAPEntryAttribute = tokenizer.nextToken();

            // split the property and attribute names
            StringTokenizer token = new StringTokenizer(contributorAndLDAPEntryAttribute, EQUALS);
            // Each comma-separated pair needs an '=' with text on both sides. "uid=" or "uid"
            // leaves one token, and the second nextToken throws NoSuchElementException. In "a=b=c"
            // only "a" and "b" are used. A repeated contributor property keeps the last attribute
            // given.
            String contributorAttributeName = token.nextToken();
            String ldapEntryAttributeName = token.nextToken();

            // add the contributor and LDAP attribute names to the map
            contributorToLDAPEntryAttributeMapping.put(contributorAttributeName, ldapEntryAttributeName);
        }

        return contributorToLDAPEntryAttributeMapping;
    }

    private String generateFindUserByUserIdQuery(String userIdProperty) {

        StringBuffer buffer = new StringBuffer(30);

        // With userIdProperty "uid" this yields "uid=?1", an exact match on the user id.
        buffer.append(userIdProperty).append(EQUALS).append(SUBSTITUTION);

        return buffer.toString();
    }

    private String generateFindUserByNameQuery(String nameProperty) {

        StringBuffer buffer = new StringBuffer(30);

        // The trailing '*' makes this a prefix match. With nameProperty "cn" this yields "cn=?1*".
        buffer.append(nameProperty).append(EQUALS).append(SUBSTITUTION).append(ASTERIX);

        return buffer.toString();
    }

    private String generateFindUserByAnyNameQuery(String nameProperty) {

        StringBuffer buffer = new StringBuffer(70);

        // LDAP "or" filter
        buffer.append("(|").append(SPACE); //$NON-NLS-1$

        // Each alternative matches the search text at the start of a word inside the name, after a
        // space or after an underscore. With nameProperty "cn" the whole query is "(| (cn=* ?1*)
        // (cn=*_?1*))". The literal ?1 stays in the text; nothing in this class replaces it.
        buffer.append(LEFT_PAREN).append(nameProperty).append(EQUALS).append(ASTERIX).append(SPACE).append(SUBSTITUTION).append(ASTERIX).append(RIGHT_PAREN);

        buffer.append(SPACE).append(LEFT_PAREN).append(nameProperty).append(EQUALS).append(ASTERIX).append(UNDERSCORE).append(SUBSTITUTION).append(ASTERIX).append(RIGHT_PAREN);

        buffer.append(RIGHT_PAREN);

        return buffer.toString();
    }

    /**
     * With groupMemberProperty "member" this yields "member={USER-DN}". Only a hint exactly equal
     * to "{USER-ID}" selects the user-id form. A null or any other hint falls back to the DN form.
     * The braces placeholder is written literally.
     */
    private String generateFindGroupsForUserQuery(String groupMemberProperty, String groupsQueryHint) {

        StringBuffer buffer = new StringBuffer(30);

        buffer.append(groupMemberProperty).append(EQUALS);

        if (QUERY_BY_USER_ID.equals(groupsQueryHint)) {
            buffer.append(QUERY_BY_USER_ID);
        } else {
            // QUERY_BY_USER_DN is the default
            buffer.append(QUERY_BY_USER_DN);
        }

        return buffer.toString();
    }

    /**
     *  Creates a Jazz user based on the currently authenticated external user.
     * @return Username of created user
     * @throws TeamRepositoryException
     */
    @Override
    public String postCreateUser() throws TeamRepositoryException
    {
        // The user id comes from the current request's authenticated user, so this creates a
        // contributor for the caller.
        ITeamServiceContext context = TeamServiceContext.getCurrent();
        ParmsUser user = new ParmsUser();
        user.userId = context.getUserid();

        return postCreateUserById(user);
    }

    @Override
    public String postCreateUserById(final ParmsUser user) throws TeamRepositoryException {
        // Audit based on JAZZ Admin
        ((IPermissionService) getService(IPermissionService.class)).auditJazzAdmins(getClass().getSimpleName(), "Create user {0}.", new Object[] { user });

        final String userId = user.userId;
        // the ADMIN user is not created as a Jazz user
        if (userId.equals("ADMIN")) { //$NON-NLS-1$
            return null;
        }

        // getContributorRecordHandle also returns null when the lookup throws. A failed lookup
        // therefore counts as "not in the repository", and creation goes ahead.
        final boolean userAlreadyExistsInRepository = getContributorRecordHandle(userId) != null;

        if (userAlreadyExistsInRepository) {
            String message = getPreConditionsNotMetError();
            throw new TeamRepositoryException(message);
        } else {
            return createUser(user.userId);
        }
    }

    @SuppressWarnings("unchecked")
    private String createUser(String userId) throws TeamRepositoryException {
        // Creation happens only if the registry service, the registry user and the contributor
        // service are all available. Each missing piece raises TeamRepositoryException before
        // anything is saved.
        IExternalUserRegistryService externalUserRegistryService = getExternalUserRegistryService();
        if (externalUserRegistryService == null) {
            throw new TeamRepositoryException(Messages.getClientString(NLS_CANNOT_INITIALIZE_EXTERNAL_USER_REGISTRY));
        }
        else {
        	FetchUserDTO userDTO = externalUserRegistryService.fetchUser2(userId);
        	IExternalUser user = userDTO.getExternaluser();
        	if (user == null) {
                String format = Messages.getClientString(NLS_USER_DOES_NOT_EXIST_IN_EXTERNAL_USER_REGISTRY);
                String message = NLS.bind(format, userId);
                throw new TeamRepositoryException(message);
            }
            else {
            	IStatus validUser = user.isValidUser();
            	// Only ERROR severity rejects the user. Warnings and infos still create the
            	// contributor.
            	if (validUser.getSeverity() == IStatus.ERROR) {
            		String format = Messages.getClientString(NLS_NOT_A_VALID_USER);
            		String message = NLS.bind(format, userId, validUser.getMessage());
            		throw new TeamRepositoryException(message);
            	}
            }
            // Only the first full name and the first email address are copied onto the new
            // contributor. Any further entries are ignored.
            String name = (String) user.getFullNames().get(0);
            String emailAddress = (String) user.getEmailAddresses().get(0);
            IContributor contributor = (IContributor) IContributor.ITEM_TYPE.createItem();
            contributor.setUserId(userId);
            contributor.setEmailAddress(emailAddress);
            contributor.setName(name);
            IContributorService contributorService = getContributorService();
            if (contributorService == null) {
                throw new TeamRepositoryException(Messages.getClientString(NLS_CANNOT_INITIALIZE_CONTRIBUTOR_SERVICE));
            } else {
                contributorService.saveContributor(contributor);
            }
        }
        // The returned id is the one passed in, not one read back from the saved contributor.
        return userId;
    }

    private String getPreConditionsNotMetError() {
        String format = Messages.getClientString(NLS_PRE_CONDITIONS_NOT_MET_ERROR);
        // The bound operation name is always "postCreateUser", even when the request came through
        // postCreateUserById.
        String message = NLS.bind(format, "postCreateUser");
        return message;
    }

    @Override
    public ExternalUsersDTO postSearchRegistry(final ParmsSearchRegistry parms) throws TeamRepositoryException {

        ExternalUsersDTO usersDTO = null;
        // Unlike createUser, this path does not check the service for null before using it.
        IExternalUserRegistryService service = getExternalUserRegistryService();
        final String searchText = parms.searchText;

        // A leading space switches to the any-name search, and only that one space is removed. "
        // smith" searches "smith" by any name part, and "  smith" searches " smith". Without the
        // space, the name must start with the text.
        if (searchText.startsWith(SPACE)) {
            usersDTO = service.findUsersByAnyName2(searchText.substring(1));
        } else {
            usersDTO = service.findUsersByName2(searchText);
        }

        if (parms.hideExistingUsers) {
            // remove the user from the result if they are already Jazz users
            List removeUsers = new ArrayList();
            Iterator iterator = usersDTO.getExternalUsers().iterator();
            IContributorService contributorService = getContributorService();
            while (iterator.hasNext()) {
                IExternalUser curUser = (IExternalUser) iterator.next();
                String userId = curUser.getUserId();
                // Registry users with no user id are always kept, because they cannot be matched
                // to a contributor.
                if (userId != null && contributorService.fetchContributorByUserId(userId) != null) {
                    removeUsers.add(curUser);
                }
            }
            usersDTO.getExternalUsers().removeAll(removeUsers);
            return usersDTO;
        } else {
            return usersDTO;
        }
    }

    @Override
    public FetchUserDTO postSearchRegistryById(final ParmsSearchRegistry2 parms) throws TeamRepositoryException {

        IExternalUserRegistryService service = getExternalUserRegistryService();
        String userId = parms.searchUserId;
        FetchUserDTO userDTO = service.fetchUser2(userId);

        if (parms.hideExistingUsers) {
        	IExternalUser curUser = userDTO.getExternaluser();
        	// When the registry returns no user, the DTO is returned unchanged whatever
        	// hideExistingUsers says.
        	String curUserId = curUser != null ? curUser.getUserId() : null;
        	// remove the user from the result if they are already Jazz users
            IContributorService contributorService = getContributorService();
            if (curUserId != null && contributorService.fetchContributorByUserId(curUserId) != null) {
                // The whole user entry is unset, so the caller sees the same result as "not
                // found".
                userDTO.unsetExternaluser();
            }
        }
        return userDTO;
    }

    private IExternalUserRegistryService getExternalUserRegistryService() {
        return (IExternalUserRegistryService) getService(IExternalUserRegistryService.class);
    }

    private IExternalUserRegistryInternalService getExternalUserRegistryInternalService() {
        return (IExternalUserRegistryInternalService) getService(IExternalUserRegistryInternalService.class);
    }

    private IContributorService getContributorService() {
        return (IContributorService) getService(IContributorService.class);
    }

    /**
     * Starts synchronization of the users with the external user registry
     */
    @Override
    public void postSynchronizeUsers() throws TeamRepositoryException {

        IExternalUserRegistryService externalUserRegistryService = (IExternalUserRegistryService) getService(IExternalUserRegistryService.class);
        externalUserRegistryService.synchronizeUsers();
    }

    /**
     * Returns the percent of progress of users being synced.
     *
     * @return a DTO representing progress
     */
    @Override
    public PercentProgressDTO getSynchronizationProgress() throws TeamRepositoryException {

        int percentProgress = getExternalUserRegistryInternalService().getSynchronizationProgress();
        PercentProgressDTO dto = DtoFactory.eINSTANCE.createPercentProgressDTO();
        dto.setPercentComplete(percentProgress);
        // -1 is the only value reported as not started. Every other value, 100 included, is
        // reported as in progress.
        if (percentProgress == -1) {
            dto.setState(ProgressState.NOT_STARTED_LITERAL);
        } else {
            dto.setState(ProgressState.IN_PROGRESS_LITERAL);
        }
        return dto;
    }

    /**
     * Add an external user to the external registry
     * @throws TeamRepositoryException
     */
    @Override
    public ExternalUserRegistryUpdateResponseDTO postAddExternalUser(ParmsAddExternalUser parms) throws TeamRepositoryException {

        // The response DTO records the contributor's state before the registry call. The state is
        // read again after the call, so the two ids show whether the repository record changed.
        // The contributor id and both states are null when no contributor record exists for the
        // user.
        ExternalUserRegistryUpdateResponseDTO dto = createResponseDTO(parms.userId);
        IExternalUserRegistryService exUserRegService = (IExternalUserRegistryService) getService(IExternalUserRegistryService.class);
        String[] groups = new String[0];
        if (parms.groups != null) {
            // The groups are split on commas with no trimming, so "a, b" gives "a" and " b".
            // Trailing empty entries are dropped: "a,," gives ["a"]. An empty string gives one
            // empty group name.
            groups = parms.groups.split(",");
        }
        exUserRegService.addExternalUser(parms.userId, parms.password, parms.name, parms.emailAddress, groups);
        dto.setNewContributorState(getContributorState(parms.userId));
        return dto;
    }

    /**
     * Determines if the users referenced by the external user registry can be queried
     * @return true if and only if the user registry can be queried
     * @throws TeamRepositoryException
     */
    @Override
    public boolean getIsExternalRegistryQueryable() throws TeamRepositoryException {

        return getExternalUserRegistryService().isExternalRegistryQueryable();
    }

    /**
     * Determines if the users referenced by the external user registry are writeable
     * @return true if and only if the user registry allows users to be modified
     * @throws TeamRepositoryException
     */
    @Override
    public boolean getIsExternalRegistryWriteable() throws TeamRepositoryException {

        return getExternalUserRegistryService().isExternalRegistryWriteable();
    }

    @Override
    public boolean getIsExternalRegistrySynchronizeable() throws TeamRepositoryException {

        try {
            // Any TeamRepositoryException from the registry is reported as "not synchronizeable",
            // never as an error to the caller.
            return getExternalUserRegistryService().canSynchronizeUsers();
        } catch (TeamRepositoryException te) {
            // treat a failure as not synchronizeable
            return false;
        }
    }

    /**
     * Make a list of attributes that are not allowed to change in Jazz.
     * @return list of attribute names
     */
    @Override
    public String[] getAllReadOnlyAttributes() throws TeamRepositoryException {

        return getExternalUserRegistryService().listAllReadOnlyAttributes();
    }

    /**
     * Lists all the application groups
     * @return list of group names
     * @throws TeamRepositoryException
     */
    @Override
    public String[] getAllApplicationGroups() throws TeamRepositoryException {

        return getExternalUserRegistryService().listApplicationGroups();
    }

    /**
     * @return all the application groups
     * @throws TeamRepositoryException
     */
	@Override
	public IExternalGroup[] getAllApplicationGroups2() throws TeamRepositoryException {
		return getExternalUserRegistryService().listApplicationGroups2();
	}

    /**
     * @return information regarding a given user's name, email address and user id
     * @throws TeamRepositoryException
     */
    @Override
    public IExternalUser getUser(ParmsUser parms) throws TeamRepositoryException {

        return getExternalUserRegistryService().fetchUser(parms.userId);
    }

    @Override
    public FetchUserDTO getUser2(ParmsUser parms) throws TeamRepositoryException {

        return getExternalUserRegistryService().fetchUser2(parms.userId);
    }

    /**
     * @return the names of the groups the user is a member of
     * @throws TeamRepositoryException
     */
    @Override
    public String[] getGroupsForUser(ParmsUser parms) throws TeamRepositoryException {

        return getExternalUserRegistryService().fetchGroupsForUser(parms.userId);
    }

    /**
     * @return true if and only if the given user is a member of the given group
     * @throws TeamRepositoryException
     */
    @Override
    public boolean getIsMember(ParmsUserAndGroup parms) throws TeamRepositoryException {

        return getExternalUserRegistryService().isMember(parms.userId, parms.groupName);
    }

    /**
     * Removes the external user from an external group
     * @param parms - The user and group
     * @return the state of the contributor in the repository
     * @throws TeamRepositoryException
     */
    @Override
    public ExternalUserRegistryUpdateResponseDTO deleteUserFromGroup(ParmsUserAndGroup parms) throws TeamRepositoryException {

        ExternalUserRegistryUpdateResponseDTO dto = createResponseDTO(parms.userId);
        getExternalUserRegistryService().removeFromGroup(parms.userId, parms.groupName);
        dto.setNewContributorState(getContributorState(parms.userId));
        return dto;
    }

    /**
     * Adds the user to the group
     *
     * @param parms
     *            - the user and the group to add the user to
     * @return the state of the contributor in the repository
     * @throws TeamRepositoryException
     */
    @Override
    public ExternalUserRegistryUpdateResponseDTO postAddUserToGroup(ParmsUserAndGroup parms) throws TeamRepositoryException {

        ExternalUserRegistryUpdateResponseDTO dto = createResponseDTO(parms.userId);
        getExternalUserRegistryService().addToGroup(parms.userId, parms.groupName);
        dto.setNewContributorState(getContributorState(parms.userId));
        return dto;
    }

    /**
     * @return a ExternalRegistryConfigurationDTO The configuration for the external user registry
     * @throws TeamRepositoryException
     */
    @Override
    public ExternalRegistryConfigurationDTO getExternalUserRegistryConfiguration() throws TeamRepositoryException {

        return getExternalUserRegistryService().fetchExternalRegistryConfiguration();
    }

    /**
     * Updates information about the given user in the external user registry
     * @throws TeamRepositoryException
     */
    @Override
    public ExternalUserRegistryUpdateResponseDTO putUpdateExternalUser(ParmsUpdateExternalUser parms) throws TeamRepositoryException {

        // Validation runs before the old state is captured, so a rejected request makes no
        // repository lookups.
        validate(parms);
        ExternalUserRegistryUpdateResponseDTO dto = createResponseDTO(parms.userId);
        getExternalUserRegistryService().updateExternalUser(parms.userId, parms.name, parms.emailAddress, toArray(parms.groups));
        dto.setNewContributorState(getContributorState(parms.userId));
        return dto;
    }

    /**
     * Updates information about the given user in the external user registry
     * @throws TeamRepositoryException
     */
    @Override
    public ExternalUserRegistryUpdateResponseDTO putUpdateExternalUser2(ParmsUpdateExternalUser2 parms) throws TeamRepositoryException {

        validate(parms);
        ExternalUserRegistryUpdateResponseDTO dto = createResponseDTO(parms.userId);
        getExternalUserRegistryService().updateExternalUser2(parms.userId, parms.name, parms.emailAddress);
        dto.setNewContributorState(getContributorState(parms.userId));
        return dto;
    }

    private void validate(ParmsUpdateExternalUser2 update) throws TeamRepositoryException {
        checkNotNullOrBlank("userId", update.userId);
        checkNotNullOrBlank("name", update.name);
        checkNotNullOrBlank("emailAddress", update.emailAddress);
    }

    /**
     * Deletes a user from the external user registry
     * @throws TeamRepositoryException
     */
    @Override
    public ExternalUserRegistryUpdateResponseDTO deleteExternalUser(ParmsUser parms) throws TeamRepositoryException {

        // Only userId is checked. The new state is read after removal and may be null if the
        // record no longer resolves.
        validate(parms);
        ExternalUserRegistryUpdateResponseDTO dto = createResponseDTO(parms.userId);
        getExternalUserRegistryService().removeExternalUser(parms.userId);
        dto.setNewContributorState(getContributorState(parms.userId));
        return dto;
    }

    /**
     * @return an array of IExternalUser, one for each user where any part of the 'name' property matches the given name
     * @throws TeamRepositoryException
     */
    @Override
    public IExternalUser[] getUsersByAnyName(ParmsName parms) throws TeamRepositoryException {

        return getExternalUserRegistryService().findUsersByAnyName(parms.name);
    }

    @Override
    public ExternalUsersDTO getUsersByAnyName2(ParmsName parms) throws TeamRepositoryException {

        return getExternalUserRegistryService().findUsersByAnyName2(parms.name);
    }

    /**
     * @return an array of IExternalUser, one for each user where the 'name' property starts with the given name
     * @throws TeamRepositoryException
     */
    @Override
    public IExternalUser[] getUsersByName(ParmsName parms) throws TeamRepositoryException {

        return getExternalUserRegistryService().findUsersByName(parms.name);
    }

    /**
     * @return a DTO with an array of IExternalUser, one for each user where the 'name' property starts with the given name
     * @throws TeamRepositoryException
     */
    @Override
    public ExternalUsersDTO getUsersByName2(ParmsName parms) throws TeamRepositoryException {

        return getExternalUserRegistryService().findUsersByName2(parms.name);
    }

    @Override
    public int getMaxLimitForUserSearchQuery() throws TeamRepositoryException {

        return getExternalUserRegistryService().getMaxLimitForUserSearchQuery();
    }

    /**
     * @return the type of the external user registry that backs the Jazz user registry
     * @throws TeamRepositoryException
     */
    @Override
    public String getExternalRegistryType() throws TeamRepositoryException {

        return getExternalUserRegistryService().getExternalRegistryType();
    }

    @Override
    public ExternalUserRegistryUpdateResponseDTO putChangePassword(ParmsChangePassword parms) throws TeamRepositoryException {

        validate(parms);
        ExternalUserRegistryUpdateResponseDTO dto = createResponseDTO(parms.userId);
        getExternalUserRegistryService().changePassword(parms.userId, parms.oldPassword, parms.newPassword);
        dto.setNewContributorState(getContributorState(parms.userId));
        return dto;
    }

    @Override
    public ExternalUserRegistryUpdateResponseDTO putResetPassword(ParmsResetPassword parms) throws TeamRepositoryException {

        validate(parms);
        ExternalUserRegistryUpdateResponseDTO dto = createResponseDTO(parms.userId);
        getExternalUserRegistryService().resetPassword(parms.userId, toArray(parms.emailAddresses));
        dto.setNewContributorState(getContributorState(parms.userId));
        return dto;
    }

    /**
     * Converts a comma-delimited string into an array.  Returns an empty array if the string is null.
     *
     * @param commaDelimitedString the comma-delimited string
     * @return the String array
     */
    private String[] toArray(String commaDelimitedString) {
        // As with split elsewhere, "" yields a one-element array holding "", not an empty array.
        // Values are not trimmed.
        return (commaDelimitedString != null) ? commaDelimitedString.split(",") : new String[0];
    }

    private void checkNotNullOrBlank(String name, String value) throws TeamRepositoryException {
        // Only null and the empty string are rejected. A value of spaces passes. The message binds
        // the rejected value first and the parameter name second.
        if (value == null || "".equals(value)) {
            String message = NLS.bind(Messages.getClientString("ExternalUserRegistryRestService.invalidRequest.nullOrBlankParameter"), value, name);
            throw new TeamRepositoryException(message);
        }
    }

    private void validate(ParmsUser user) throws TeamRepositoryException {
        checkNotNullOrBlank("userId", user.userId);
    }

    private void validate(ParmsResetPassword parms) throws TeamRepositoryException {
        checkNotNullOrBlank("userId", parms.userId);
        checkNotNullOrBlank("emailAddresses", parms.emailAddresses);
    }

    @Override
    public void putSynchronizeUsers() throws TeamRepositoryException {

        getExternalUserRegistryService().synchronizeUsers();
    }

    @Override
    public boolean putValidateUserCredentials(ParmsValidateCredentials parms) throws TeamRepositoryException {

        // Both userId and password must be non-empty before the registry is asked. An empty
        // password never reaches validateUserCredentials.
        validate(parms);
        return getExternalUserRegistryService().validateUserCredentials(parms.userId, parms.password);
    }

    private void validate(ParmsValidateCredentials parms) throws TeamRepositoryException {

        checkNotNullOrBlank("userId", parms.userId);
        checkNotNullOrBlank("password", parms.password);
    }

    private void validate(ParmsChangePassword parms) throws TeamRepositoryException {
        checkNotNullOrBlank("userId", parms.userId);
        checkNotNullOrBlank("oldPassword", parms.oldPassword);
        checkNotNullOrBlank("newPassword", parms.newPassword);
    }

    private void validate(ParmsUpdateExternalUser update) throws TeamRepositoryException {
        checkNotNullOrBlank("userId", update.userId);
        checkNotNullOrBlank("name", update.name);
        checkNotNullOrBlank("emailAddress", update.emailAddress);
    }

    /**
     * This must run before the registry change, because it captures the old state that callers
     * compare with the new one.
     */
    private ExternalUserRegistryUpdateResponseDTO createResponseDTO(String userId) {
        ExternalUserRegistryUpdateResponseDTO dto = DtoFactory.eINSTANCE.createExternalUserRegistryUpdateResponseDTO();
        dto.setContributor(getContributorUUID(userId));
        dto.setOldContributorState(getContributorState(userId));
        return dto;
    }

    /**
     * @param userId - the ID of the user
     * @return The {@link IContributorRecordHandle} object or null if it does not exist.
     */
    private IContributorRecordHandle getContributorRecordHandle(String userId) {
        // Lookup failures are logged and turned into a null result. Callers cannot tell "no such
        // contributor" from "lookup failed".
        IContributorRecordHandle handle = null;
        ContributorUserId contributorUid = RepositoryFactory.eINSTANCE.createContributorUserId();
        contributorUid.setUserId(userId);
        try {
            handle = getContributorService().fetchContributorRecordByUserId(contributorUid);
        } catch (TeamRepositoryException e) {
            LOGGER.error(String.format("Could not find contributor record handle for uid: %s", userId)); //$NON-NLS-1$
        }
        return handle;
    }

    /**
     * @param userId - the ID of the user
     * @return The {@link IContributorRecord} object or null if it could not be found.
     */
    private IContributorRecord getContributorRecord(String userId) {
        IContributorRecord record = null;
        IContributorRecordHandle handle = getContributorRecordHandle(userId);
        // The repository fetch is skipped when there is no handle, leaving the record null.
        if (handle != null) {
            try {
                // The record is fetched complete so that both its item id and its state id can be
                // read.
                record = (IContributorRecord) getRepositoryItemService().fetchItem(handle, IRepositoryItemService.COMPLETE);
            } catch (TeamRepositoryException e) {
                LOGGER.error(String.format("Could not find contributor record for uid: %s", userId)); //$NON-NLS-1$
            }
        }
        return record;
    }

    private UUID getContributorUUID(String userId) {
        UUID itemUUID = null;
        IContributorRecord contributorRecord = getContributorRecord(userId);
        if (contributorRecord != null) {
            itemUUID = contributorRecord.getItemId();
        }
        return itemUUID;
    }

    private UUID getContributorState(String userId) {
        UUID stateUUID = null;
        IContributorRecord record = getContributorRecord(userId);
        if (record != null) {
            stateUUID = record.getStateId();
        }
        return stateUUID;
    }

    private IRepositoryItemService getRepositoryItemService() {
        return (IRepositoryItemService) getService(IRepositoryItemService.class);
    }
}
