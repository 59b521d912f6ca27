package com.ibm.team.repository.service.internal.userregistry.ldap;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.service.internal.userregistry.nls.Messages;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import javax.naming.CommunicationException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The LDAP user registry fetches external users from an external LDAP registry.
 * JNDI is used by this class to communicate with the LDAP registry.
 */

@SuppressWarnings("restriction")
public class LDAPUserRegistry extends AbstractUserRegistry {
    // NLS bundles
    static final String NLS_DUPICATE_USERS_EXIST = "LDAPUserRegistry.DupicateUsersExist"; //$NON-NLS-1$
    static final String NLS_ERROR_FETCHING_GROUPS = "LDAPUserRegistry.ErrorFetchingGroups"; //$NON-NLS-1$
    static final String NLS_ERROR_FETCHING_GROUPS2 = "LDAPUserRegistry.ErrorFetchingGroups2"; //$NON-NLS-1$
    static final String NLS_ERROR_FETCHING_USER_INFORMATION = "LDAPUserRegistry.ErrorFetchingUserInformation"; //$NON-NLS-1$
    static final String NLS_ERROR_FETCHING_USER_INFORMATION2 = "LDAPUserRegistry.ErrorFetchingUserInformation2"; //$NON-NLS-1$
    static final String NLS_ERROR_RETRIEVING_USERS = "LDAPUserRegistry.ErrorRetrievingUsers";
    static final String NLS_ERROR_RETRIEVING_USERS2 = "LDAPUserRegistry.ErrorRetrievingUsers2";
    static final String ERROR_INITIALIZING_DIRECTORY_CONTEXT = "LDAPUserRegistry.ErrorInitializingDirectoryContext"; //$NON-NLS-1$

    // Configurable properties
    static final String LDAP_REGISTRY_LOCATION_URL = "ldap.registryLocation"; //$NON-NLS-1$
    static final String LDAP_REGISTRY_USERNAME = "ldap.registryUserName"; //$NON-NLS-1$
    static final String LDAP_REGISTRY_PASSWORD = "ldap.registryPassword"; //$NON-NLS-1$
    private static final String MAX_LIMIT_FOR_USER_SEARCH = "ldap.maxLimitForUserSearch"; //$NON-NLS-1$
    private static final String BASE_USER_DN = "ldap.baseUserDN"; //$NON-NLS-1$
    private static final String BASE_GROUP_DN = "ldap.baseGroupDN"; //$NON-NLS-1$
    private static final String USER_ATTRIBUTES_MAPPING = "ldap.userAttributesMapping"; //$NON-NLS-1$
    private static final String FIND_USERS_BY_USER_ID_QUERY = "ldap.findUsersByUserIdQuery"; //$NON-NLS-1$
    private static final String FIND_USERS_BY_NAME_QUERY = "ldap.findUsersByNameQuery"; //$NON-NLS-1$
    private static final String FIND_USERS_BY_ANY_NAME_QUERY = "ldap.findUsersByAnyNameQuery"; //$NON-NLS-1$
    private static final String GROUP_MAPPING = "ldap.groupMapping"; //$NON-NLS-1$
    private static final String GROUP_NAME_ATTRIBUTE = "ldap.groupNameAttribute"; //$NON-NLS-1$
    private static final String GROUP_MEMBERS_ATTRIBUTE = "ldap.membersOfGroup"; //$NON-NLS-1$
    private static final String FIND_GROUPS_FOR_USER_QUERY = "ldap.findGroupsForUserQuery"; //$NON-NLS-1$

    // Placeholder for the user DN in the groups-for-user query
    private static final String USER_DN = "{USER-DN}"; //$NON-NLS-1$

    // constants
    private static final String USER_ID = IContributor.USERID_PROPERTY;
    private static final String NAME = IContributor.NAME_PROPERTY;
    private static final String EMAIL_ADDRESS = IContributor.EMAIL_ADDRESS_PROPERTY;

    /**
     * This is a regex, not literal text. It matches the literal "?1" placeholder in the configured
     * queries. For example, "(uid=?1)" with user id "jdoe" becomes "(uid=jdoe)".
     */
    static final String STRING_SUBSTITUTION1 = "\\?1"; // reg expression compatible
    static final String COMMA = ","; //$NON-NLS-1$
    static final String EQUALS = "="; //$NON-NLS-1$
    static final String SEMI_COLON = ";"; //$NON-NLS-1$
    static final String DEFAULT_FILTER = "(objectclass=*)"; //$NON-NLS-1$

    private static final String FIND_USER_BY_USER_ID_QUERY_INFO = com.ibm.team.repository.service.internal.userregistry.nls.Messages
            .getServerString("_NoId.LDAPUserRegistry.FindUserByUserIdQueryInfo"); //$NON-NLS-1$

    private static final String FIND_USERS_BY_NAME_QUERY_INFO = com.ibm.team.repository.service.internal.userregistry.nls.Messages
            .getServerString("_NoId.LDAPUserRegistry.FindUserByNameQueryInfo"); //$NON-NLS-1$

    private static final String FETCH_GROUPS_FOR_USER_QUERY_INFO = com.ibm.team.repository.service.internal.userregistry.nls.Messages
            .getServerString("_NoId.LDAPUserRegistry.FetchGroupsForUserQueryInfo"); //$NON-NLS-1$

    private String ldapRegistryLocation = null;
    private String userName = null;
    private String password = null;
    private String contributorToLDAPEntryAttribute;
    private String groupMappingAttributeValue;
    private DirContext context = null;

    private Map<String, String> contributorToLDAPEntryAttributeMapping;
    private Map<String, Set<String>> jazzToLDAPGroupMapping;
    private Map<String, Set<String>> ldapToJazzGroupMapping;
    private static final List<String> ATTRIBUTES_LIST;
    static {
        ATTRIBUTES_LIST = new ArrayList<String>(3);
        ATTRIBUTES_LIST.add(IContributor.USERID_PROPERTY);
        ATTRIBUTES_LIST.add(IContributor.NAME_PROPERTY);
        ATTRIBUTES_LIST.add(IContributor.EMAIL_ADDRESS_PROPERTY);
    }

    private LDAPUserRegistryProvider service;

    private static final Log LOGGER = LogFactory.getLog(LDAPUserRegistry.class);

    /**
     * Guards only the context field. A thread that also needs 'lock' takes 'lock' first, as
     * validateRegistryLocation does before calling resetDirContext. No code holding
     * DIR_CONTEXT_LOCK ever asks for 'lock', so the two cannot deadlock.
     */
    private Object DIR_CONTEXT_LOCK = new Object();
    /**
     * Serializes refreshConfigProperties and validateRegistryLocation, so a reconnect and a
     * settings refresh never run at the same time.
     */
    private Object lock = new Object();

    public LDAPUserRegistry(LDAPUserRegistryProvider service) {
        this.service = service;
        initializeContext();
    }

    DirContext getDirContext() {
        synchronized (DIR_CONTEXT_LOCK) {
            return this.context;
        }
    }

    private void setDirContext(DirContext context) {
        synchronized (DIR_CONTEXT_LOCK) {
            this.context = context;
        }
    }

    /**
     * A NamingException from close is ignored. The field is cleared in every case, so a context
     * that failed to close is never handed out again.
     */
    private void closeContext() {
        synchronized (DIR_CONTEXT_LOCK) {
            try {
                if (context != null) {
                    context.close();
                }
            } catch (NamingException e) {
            }
            context = null;
        }
    }

    private void initializeContext() {
        try {
            createDirContext();
            initializeContributorToLDAPEntryAttributeMapping();
            initializeGroupMapping();
        } catch (TeamRepositoryException e) {
            // A failed connection does not fail construction. It is logged, the context stays
            // null, and the next request tries again through validateRegistryLocation.
            // createDirContext runs first, so when it throws, the two mapping steps after it are
            // skipped.
            setDirContext(null);
            LOGGER.error(e.getMessage());
        }
    }

    private void createDirContext() throws TeamRepositoryException {
        synchronized (DIR_CONTEXT_LOCK) {

            try {
                // Read the connection settings and open a new directory context
                ldapRegistryLocation = getLDAPRegistryLocation();
                userName = getLDAPRegistryUserName();
                password = getLDAPRegistryPassword();
                DirContext dirContext = getLDAPDirContext(ldapRegistryLocation, userName, password);
                // The new context is opened before the old one is closed and replaced. If opening
                // fails, the catch blocks below leave the field null, and validateRegistryLocation
                // tries to connect again on the next request.
                closeContext();
                setDirContext(dirContext);

                // Success!
                String message = NLS
                        .bind(com.ibm.team.repository.service.internal.userregistry.nls.Messages
                                .getServerString("_NoId.LDAPUserRegistry.LDAPRegistryConnectionInfo"), new Object[] { ldapRegistryLocation }); //$NON-NLS-1$
                LOGGER.info(message);

            } catch (CommunicationException e) {
                setDirContext(null);
                throw new TeamRepositoryException(Messages
                        .getServerString(ERROR_INITIALIZING_DIRECTORY_CONTEXT), e);
            } catch (ServiceUnavailableException e) {
                setDirContext(null);
                throw new TeamRepositoryException(Messages
                        .getServerString(ERROR_INITIALIZING_DIRECTORY_CONTEXT), e);
            } catch (NamingException e) {
                setDirContext(null);
                throw new TeamRepositoryException(Messages
                        .getServerString(ERROR_INITIALIZING_DIRECTORY_CONTEXT), e);
            }
        }
    }

    DirContext getLDAPDirContext(String ldapRegistryLocation, String userName, String password)
            throws NamingException {
        IJNDIService jndiService = service.getService(IJNDIService.class);
        return jndiService.getLDAPDirContext(ldapRegistryLocation, userName, password);
    }

    /*
     * create and initialize the contributor to ldap entry attribute mapping.
     */
    private void initializeContributorToLDAPEntryAttributeMapping() {
        // initialize the contributor to ldap entry attribute mapping
        createContributorToLDAPEntryAttributeMapping();
        contributorToLDAPEntryAttribute = getUserAttributeMapping();
        // The expected format is "contributorAttr=ldapAttr" pairs separated by commas, for example
        // "userId=uid,name=cn,emailAddress=mail". Each side is trimmed.
        StringTokenizer tokenizer = new StringTokenizer(contributorToLDAPEntryAttribute, COMMA);

        /*
         * Each contributorToLDAPEntryAttribute value should be a contributor
         * attribute name, "=", and the external users attribute name i.e.
         * "nickName=cm" returns the mapping { nickName, cm }
         */
        while (tokenizer.hasMoreElements()) {
            String contributorAndLDAPEntryAttribute = tokenizer.nextToken().trim();
            StringTokenizer token = new StringTokenizer(contributorAndLDAPEntryAttribute, EQUALS);

            String contributorAttributeName = token.nextToken().trim();
            // Tokens are split on every '=', so only the text between the first and second '=' is
            // kept: "a=b=c" maps a to b. An entry without '=' makes this nextToken throw
            // NoSuchElementException. A repeated contributor name keeps its last mapping.
            String ldapEntryAttributeName = token.nextToken().trim();
            // Save the mapping of contributor to ldapEntry attribute
            contributorToLDAPEntryAttributeMapping.put(contributorAttributeName,
                    ldapEntryAttributeName);
        }
    }

    /*
     * create and initialize the jazz to ldap group mapping.
     */
    private void initializeGroupMapping() {
        // initialize the jazz group to ldap group mapping
        createGroupMapping();
        groupMappingAttributeValue = getGroupMapping();
        StringTokenizer tokenizer = new StringTokenizer(groupMappingAttributeValue, COMMA);

        /*
         * Each comma separated entry should be a jazz group name, "=", and one or more ';'
         * separated ldap group names i.e. "JazzAdmins=jazzAdmins;jazzUsers" maps both
         * jazzAdmins and jazzUsers to JazzAdmins
         */
        while (tokenizer.hasMoreElements()) {
            String groupMappingAttribute = tokenizer.nextToken().trim();
            StringTokenizer token = new StringTokenizer(groupMappingAttribute, EQUALS);

            String jazzGroupName = token.nextToken().trim();
            String ldapGroupNamesAsString = token.nextToken().trim();

            Collection<String> ldapGroupNames = getLDAPGroupNames(ldapGroupNamesAsString);
            for (String ldapGroupName : ldapGroupNames) {
                // Both directions are kept. "JazzAdmins=jazzAdmins;jazzUsers" gives JazzAdmins ->
                // {jazzAdmins, jazzUsers} and jazzAdmins -> {JazzAdmins}, jazzUsers ->
                // {JazzAdmins}. The sets absorb duplicates, so a name listed twice is stored once.
                addJazzToLdapGroup(jazzGroupName, ldapGroupName);
                addLdapToJazzGroup(ldapGroupName, jazzGroupName);
            }
        }
    }

    private void resetDirContext() throws TeamRepositoryException {
        synchronized (DIR_CONTEXT_LOCK) {
            // The reconnect reopens the context only. It does not rebuild the attribute or group
            // mappings.
            createDirContext();
        }
    }

    /*
     * @param a String containing one ldap group name or a ';' separated list of ldap group names.
     * @returns a list of ldap group names
     */
    private Collection<String> getLDAPGroupNames(String ldapGroupNamesAsString) {
        // Each ';'-separated name is trimmed. Empty segments such as "a;;b" produce no entry.
        StringTokenizer tokenizer = new StringTokenizer(ldapGroupNamesAsString, SEMI_COLON);
        // it's unlikely we will have more then 3 groups that match up to a single jazz group.
        Collection<String> ldapGroupNames = new ArrayList<String>(3);
        while (tokenizer.hasMoreElements()) {
            ldapGroupNames.add(tokenizer.nextToken().trim());
        }
        return ldapGroupNames;
    }

    /*
     * Add a jazz group name to ldap group name a mapping
     */
    private void addJazzToLdapGroup(String jazzGroupName, String ldapGroupName) {
        // The set is created on the first mapping for a Jazz group, and later mappings add to it.
        boolean containsJazzGroup = jazzToLDAPGroupMapping.containsKey(jazzGroupName);
        if (!containsJazzGroup) {
            Set<String> ldapGroups = new HashSet<String>(3);
            jazzToLDAPGroupMapping.put(jazzGroupName, ldapGroups);
        }
        Set<String> ldapGroups = jazzToLDAPGroupMapping.get(jazzGroupName);
        ldapGroups.add(ldapGroupName);
    }

    /*
     * Add a ldap group name to jazz group name mapping
     */
    private void addLdapToJazzGroup(String ldapGroupName, String jazzGroupName) {
        // An LDAP group may appear under several Jazz groups, so its set collects all of them.
        boolean containsLDAPGroup = ldapToJazzGroupMapping.containsKey(ldapGroupName);
        if (!containsLDAPGroup) {
            Set<String> jazzGroups = new HashSet<String>(1);
            ldapToJazzGroupMapping.put(ldapGroupName, jazzGroups);
        }
        Set<String> jazzGroups = ldapToJazzGroupMapping.get(ldapGroupName);
        jazzGroups.add(jazzGroupName);
    }

    private void refreshUserAttributeMapping() {
        // The user attribute mapping changed. Refill our
        // Map of contributor to external user Mapping info
        initializeContributorToLDAPEntryAttributeMapping();
    }

    private void refreshGroupMapping() {
        // the external users group mapping info changed.
        // create and initialize the jazz group to ldap group mapping
        initializeGroupMapping();
    }

    protected void refreshConfigProperties() {
        synchronized (lock) {
            String tempLocation = getLDAPRegistryLocation();
            String tempUserName = getLDAPRegistryUserName();
            String tempPassword = getLDAPRegistryPassword();

            boolean registrySettingChanged = hasLDAPRegistrySettingChanged(tempLocation,
                    tempUserName, tempPassword);
            try {
                // Changed connection settings reopen the context and rebuild both mappings.
                // Otherwise only the mapping whose configured text differs from the stored text is
                // rebuilt.
                if (registrySettingChanged) {
                    createDirContext();
                    initializeContributorToLDAPEntryAttributeMapping();
                    initializeGroupMapping();
                } else {
                    String tempUserAttributeMapping = getUserAttributeMapping();
                    boolean sameUserAttributeMapping = sameUserAttributeMapping(tempUserAttributeMapping);
                    if (!sameUserAttributeMapping) {
                        refreshUserAttributeMapping();
                    }

                    String tempGroupMapping = getGroupMapping();
                    boolean sameGroupMapping = sameGroupMapping(tempGroupMapping);
                    if (!sameGroupMapping) {
                        refreshGroupMapping();
                    }
                }
            } catch (TeamRepositoryException e) {
                setDirContext(null);
                LOGGER.error(e.getMessage(), e);
                // A failed reconnect leaves no context. It is rethrown unchecked and carries only
                // the message text.
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    /*
     * @return the jndi ldap registry location
     */
    String getLDAPRegistryLocation() {
        String registryLocation = getStringConfigProperty(LDAP_REGISTRY_LOCATION_URL);
        if (registryLocation != null) {
            registryLocation = registryLocation.trim();
        }
        return registryLocation;
    }

    /*
     * @return the jndi ldap registry user name
     */
    String getLDAPRegistryUserName() {
        String userName = getStringConfigProperty(LDAP_REGISTRY_USERNAME);
        if (userName != null) {
            userName = userName.trim();
        }
        return userName;
    }

    /*
     * @return the jndi ldap registry password
     */
    String getLDAPRegistryPassword() {
        String password = getStringConfigProperty(LDAP_REGISTRY_PASSWORD);
        if (password != null) {
            password = password.trim();
        }
        return password;
    }

    /*
     * @return the contributor to LDAP entry attribute mapping
     */
    private String getUserAttributeMapping() {
        String userAttributeMapping = getStringConfigProperty(USER_ATTRIBUTES_MAPPING);
        if (userAttributeMapping != null) {
            userAttributeMapping = userAttributeMapping.trim();
        }
        return userAttributeMapping;
    }

    /*
     * @return the jazz to LDAP group mapping
     */
    private String getGroupMapping() {
        String groupMapping = getStringConfigProperty(GROUP_MAPPING);
        if (groupMapping != null) {
            groupMapping = groupMapping.trim();
        }
        return groupMapping;
    }

    /*
     * @Param tempLocation the new state of the ldap registry location @Param tempUserName the new
     * state of the ldap registry user name @Param tempPassword the new state of the ldap registry
     * password @return true if the registry location, user name or password have changed.
     */
    private boolean hasLDAPRegistrySettingChanged(String tempLocation, String tempUserName,
            String tempPassword) {
        // check the registry location value
        if (hasValueChanged(ldapRegistryLocation, tempLocation)) {
            return true;
        }

        if (hasValueChanged(userName, tempUserName) || hasValueChanged(password, tempPassword)) {
            return true;
        }
        return false;
    }

    /*
     * @returns true if newValue is not the same String as originalValue
     */
    private boolean hasValueChanged(String oldValue, String newValue) {
        // Covers the case where both are null. The next check sees exactly one side null, and only
        // then are the two compared with equals.
        if (oldValue == newValue) {
            return false;
        }

        if (oldValue == null && newValue != null || oldValue != null && newValue == null) {
            return true;
        }

        if (oldValue != null && oldValue.equals(newValue)) {
            // The values are equal
            return false;
        }
        // The values are not equal
        return true;
    }

    /*
     * @param tempUserAttributeMapping the tentative new setting for contributorToLDAPEntryAttribute
     * @returns true if the tempUserAttributeMapping is the same as contributorToLDAPEntryAttribute
     */
    private boolean sameUserAttributeMapping(String tempUserAttributeMapping) {
        if (contributorToLDAPEntryAttribute == null || tempUserAttributeMapping == null) {
            // a missing mapping is never treated as unchanged
            return false;
        }

        if (contributorToLDAPEntryAttribute.equals(tempUserAttributeMapping)) {
            return true;
        }
        return false;
    }

    /*
     * @param tempGroupMapping the new setting for jazz group to ldap group name mapping
     * @returns true if tempGroupMapping is the same as groupMapping
     */
    private boolean sameGroupMapping(String tempGroupMapping) {
        if (groupMappingAttributeValue == null || tempGroupMapping == null) {
            // a missing mapping is never treated as unchanged
            return false;
        }

        if (groupMappingAttributeValue.equals(tempGroupMapping)) {
            return true;
        }
        return false;
    }

    private Map<String, String> getContributorToLDAPEntryAttributeMapping() {
        synchronized (this) {
            return contributorToLDAPEntryAttributeMapping;
        }
    }

    /*
     * Allocate a new HashMap to manage the contributorToLDAPEntryAttributeMapping
     */
    private void createContributorToLDAPEntryAttributeMapping() {
        synchronized (this) {
            contributorToLDAPEntryAttributeMapping = new HashMap<String, String>(10);
        }
    }

    /*
     * Allocate the jazzToLDAPGroupMapping Map and the ldapToJazzGroupMapping Map
     */
    private void createGroupMapping() {
        synchronized (this) {
            jazzToLDAPGroupMapping = new HashMap<String, Set<String>>(9);
            ldapToJazzGroupMapping = new HashMap<String, Set<String>>(9);
        }
    }

    /*
     * Get a property of string type.
     * 
     * The property is provided by the registry provider. @return the String value of the
     * property identified by property.
     */
    private String getStringConfigProperty(String property) {
        return service.getStringProperty(property);
    }

    private Object getProperty(String property) {
        return service.getProperty(property);
    }

    public String[] listAllReadOnlyAttributes() throws TeamRepositoryException {
        // ATTRIBUTES_LIST always holds exactly these three names, so the array of size 3 is filled
        // exactly.
        return ATTRIBUTES_LIST.toArray(new String[3]);
    }

    private void validateRegistryLocation() throws TeamRepositoryException {
        synchronized (lock) {
            if (getDirContext() == null) {
                // Prime the Registry location and password by creating a new dircontext
                resetDirContext();
                // if it is still null then the context is not initialized.
                if (getDirContext() == null) {
                    String message = Messages.getServerString("LDAPUserRegistry.UnableToConnectToLDAPRegistry"); //$NON-NLS-1$ 
                    throw new TeamRepositoryException(message);
                }
            }
        }
    }

    @Override
    public int getMaxLimitForUserSearchQuery() throws TeamRepositoryException {
        // The property is expected to hold an Integer. Any other type fails this cast with
        // ClassCastException.
        Integer maxNumberOfUsersReturned = (Integer) getProperty(MAX_LIMIT_FOR_USER_SEARCH);
        return maxNumberOfUsersReturned.intValue();
    }

    public IExternalUser fetchUser(String userId) throws TeamRepositoryException {
        validateRegistryLocation();
        return doFetchUser(userId, 0);
    }

    private IExternalUser doFetchUser(String userId, int retryCount) throws TeamRepositoryException {
        // The counter is raised on entry, so the first call runs with 1 and may reset the context
        // and retry once. The retry runs with 2, and a second communication failure is thrown to
        // the caller.
        retryCount++;
        String baseUserDN = getBaseUserDN();
        String userIdQueryFilter = constructUserIdFilter(userId);

        SearchControls searchControl = new SearchControls();
        searchControl.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // set the return attributes - mapped to TeamService attributes
        Collection<String> externalUserAttributes = getUserAttributes();
        // Only the mapped LDAP attributes are fetched. An attribute missing from the entry later
        // arrives as a null list.
        String[] returnAttributesValue = externalUserAttributes.toArray(new String[externalUserAttributes
                .size()]);
        searchControl.setReturningAttributes(returnAttributesValue);
        // The context is read once into a local, so a concurrent reset cannot swap it partway
        // through this search.
        DirContext dirContext = getDirContext();
        if (dirContext == null) {
            throw new TeamRepositoryException(
                    Messages.getClientString("LDAPUserRegistry.ErrorInitializingDirectoryContext"));
        }
        try {
            logLDAPQuery(FIND_USER_BY_USER_ID_QUERY_INFO, ldapRegistryLocation, baseUserDN,
                    userIdQueryFilter);
            NamingEnumeration<SearchResult> results = dirContext.search(baseUserDN,
                    userIdQueryFilter, searchControl);

            // Exactly one entry is expected. No entry yields null, and two or more entries sharing
            // the id throw the duplicate-users error.
            if (!results.hasMoreElements()) {
                return null;
            }

            SearchResult result = results.next();
            if (results.hasMoreElements()) {
                String pattern = Messages.getClientString(NLS_DUPICATE_USERS_EXIST);
                String message = NLS.bind(pattern, new Object[] { userId });
                throw new TeamRepositoryException(message);
            }

            return constructExternalUserFromSearchResult(result, externalUserAttributes);
        } catch (CommunicationException e) {
            logErrorFetchingUserInformationServerMessage(userId, e);
            String clientErrorMessage = constructErrorFetchingUserInformationClientMessage(userId);
            // Only a CommunicationException triggers the retry. Other naming errors are thrown at
            // once. If the reset itself fails, the "2" message is used instead.
            if (retryCount == 1) {
                try {
                    resetDirContext();
                    if (getDirContext() != null) {
                        return doFetchUser(userId, retryCount);
                    }
                } catch (TeamRepositoryException e1) {
                    clientErrorMessage = constructErrorFetchingUserInformationClientMessage2(userId);
                }
            }
            throw new TeamRepositoryException(clientErrorMessage, e);
        } catch (NamingException e) {
            // Some other problem, throw the message
            logErrorFetchingUserInformationServerMessage(userId, e);
            String clientErrorMessage = constructErrorFetchingUserInformationClientMessage(userId);
            throw new TeamRepositoryException(clientErrorMessage, e);
        }
    }

    static void logLDAPQuery(String queryContextInfo, String ldapRegistryLocation, String baseDN,
            String queryFilter) {
        String pattern = com.ibm.team.repository.service.internal.userregistry.nls.Messages
                .getServerString("_NoId.LDAPUserRegistry.LDAPQueryInfo"); //$NON-NLS-1$
        String message = NLS.bind(pattern, new Object[] { queryContextInfo, ldapRegistryLocation,
                baseDN, queryFilter });
        LOGGER.debug(message);
    }

    void logErrorFetchingUserInformationServerMessage(String userId, Exception e) {
        String serverPattern = Messages.getServerString(NLS_ERROR_FETCHING_USER_INFORMATION);
        String serverMessage = NLS.bind(serverPattern, new Object[] { userId });
        LOGGER.error(serverMessage, e);
    }

    String constructErrorFetchingUserInformationClientMessage(String userId) {
        String clientPattern = Messages.getClientString(NLS_ERROR_FETCHING_USER_INFORMATION);
        String clientMessage = NLS.bind(clientPattern, new Object[] { userId });
        return clientMessage;
    }

    String constructErrorFetchingUserInformationClientMessage2(String userId) {
        String clientPattern = Messages.getClientString(NLS_ERROR_FETCHING_USER_INFORMATION2);
        String clientMessage = NLS.bind(clientPattern, new Object[] { userId });
        return clientMessage;
    }

    private String constructUserIdFilter(String userId) {
        // construct the user id query filter
        String userIdQueryFilter = getUserIdQueryFilter();
        // Replace each STRING_SUBSTITUTION1 placeholder with the escaped userId.
        userIdQueryFilter = userIdQueryFilter.replaceAll(STRING_SUBSTITUTION1,
                toFilterReplacement(userId, false));
        return userIdQueryFilter;
    }

    /*
     * Escapes LDAP filter special characters in value ('*' is kept when wildcards are allowed)
     * and quotes the result for use as a regex replacement. Returns null for a null value.
     */
    private static String toFilterReplacement(String value, boolean allowWildcards) {
        if (value == null) {
            return null;
        }
        StringBuilder escaped = new StringBuilder(value.length());
        for (char c : value.toCharArray()) {
            switch (c) {
            case '\\': escaped.append("\\5c"); break; //$NON-NLS-1$
            case '(': escaped.append("\\28"); break; //$NON-NLS-1$
            case ')': escaped.append("\\29"); break; //$NON-NLS-1$
            case '\0': escaped.append("\\00"); break; //$NON-NLS-1$
            // Name searches keep '*' so a typed pattern can match many entries. A user id lookup
            // turns it into \2a, so "j*" matches only an entry whose id is literally "j*" and
            // never "jdoe".
            case '*': escaped.append(allowWildcards ? "*" : "\\2a"); break; //$NON-NLS-1$ //$NON-NLS-2$
            default: escaped.append(c);
            }
        }
        // replaceAll treats '\' and '$' in the replacement as special. The escapes above emit
        // backslashes, so the text is quoted here. For example, "a(b" becomes "a\28b", and quoting
        // lets replaceAll write "a\28b" into the filter instead of dropping the backslash.
        return Matcher.quoteReplacement(escaped.toString());
    }

    IExternalUser constructExternalUserFromSearchResult(SearchResult result,
            Collection<String> externalUserAttributes) throws NamingException {
        Map<String, List<String>> attributeToValues = new HashMap<String, List<String>>(
                (externalUserAttributes.size() * 2) + 1);
        for (String attributeName : externalUserAttributes) {
            List<String> value = getStringAttributeValues(result, attributeName);
            attributeToValues.put(attributeName, value);
        }
        return createExternalUser(attributeToValues);
    }

    /*
     * @param result a SearchResult object containing a single LDAP record @param attributeId the
     * attribute name to search for @returns a list of values from the attributes object whose ID is
     * attributeId
     * 
     * Iterate through all the values found in the attribute identified by object and return the
     * String form of all values. Without this method the caller is responsible for converting
     * multi-valued attributes to Strings.
     */
    static List<String> getStringAttributeValues(SearchResult result, String attributeId)
            throws NamingException {
        Attributes attributes = result.getAttributes();
        if (attributes == null) {
            return null;
        }
        Attribute attribute = attributes.get(attributeId);
        if (attribute == null) {
            return null;
        }

        // Usually there are _ not_ going to be more then 2 values for any attribute we fetch
        List<String> valuesList = new ArrayList<String>(2);
        NamingEnumeration<?> values = attribute.getAll();
        while (values.hasMoreElements()) {
            // Each value is cast to String and trimmed. An attribute holding non-string values
            // fails here with ClassCastException.
            String value = (String) values.next();
            valuesList.add(value.trim());
        }

        // An attribute with no values is reported as null, the same as a missing attribute, never
        // as an empty list.
        if (valuesList.size() == 0) {
            return null;
        }

        return valuesList;
    }

    /*
     * @param result a SearchResult object containing a single LDAP record @param attributeId the
     * attribute name to search for @returns the first non-empty value from the attributes object
     * whose ID is attributeId
     * 
     * Returns a string description of the attribute if present. Iterate through all the values
     * found in the attribute identified by object and return the first non-empty string
     */
    private String getStringAttributeValue(SearchResult result, String attributeId)
            throws NamingException {
        List<String> valuesList = getStringAttributeValues(result, attributeId);
        // A single value is returned even when blank. With several values, the first non-blank one
        // wins, and null means all were blank.
        if (valuesList.size() == 1) {
            // We have a single valued attribute
            return valuesList.get(0);
        }

        // We have a multivalued attribute. return the first one found.
        for (String value : valuesList) {
            if (value != null && value.trim().length() > 0) {
                return value;
            }
        }

        // No non-empty value found
        return null;
    }

    public IExternalUser[] findUsersByName(String name) throws TeamRepositoryException {
        validateRegistryLocation();
        String findUsersByNameQuery = constructFindUsersByNameFilter(name);
        return doFindUsersByName(findUsersByNameQuery, 0);
    }

    private String constructFindUsersByNameFilter(String name) {
        // construct the find users by name query filter
        String findUsersByNameQuery = getFindUsersByNameQuery();
        // Replace each STRING_SUBSTITUTION1 placeholder with the escaped name.
        findUsersByNameQuery = findUsersByNameQuery.replaceAll(STRING_SUBSTITUTION1,
                toFilterReplacement(name, true));
        return findUsersByNameQuery;
    }

    public IExternalUser[] findUsersByAnyName(String name) throws TeamRepositoryException {
        validateRegistryLocation();
        String findUsersByAnyNameQuery = constructFindUsersByAnyNameFilter(name);
        return doFindUsersByName(findUsersByAnyNameQuery, 0);
    }

    private String constructFindUsersByAnyNameFilter(String name) {
        // construct the find users by any name query filter
        String findUsersByAnyNameQuery = getFindUsersByAnyNameQuery();
        // Replace each STRING_SUBSTITUTION1 placeholder with the escaped name.
        findUsersByAnyNameQuery = findUsersByAnyNameQuery.replaceAll(STRING_SUBSTITUTION1,
                toFilterReplacement(name, true));
        return findUsersByAnyNameQuery;
    }

    public IExternalUser[] doFindUsersByName(String findUsersByNameQuery, int retryCount)
            throws TeamRepositoryException {
        retryCount++;
        String userBaseDN = getBaseUserDN();

        SearchControls searchControls = new SearchControls();
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);

        // set the return attributes - mapped to TeamService attributes
        Collection<String> externalUserAttributes = getUserAttributes();
        String[] returnAttributesValue = externalUserAttributes.toArray(new String[externalUserAttributes
                .size()]);
        searchControls.setReturningAttributes(returnAttributesValue);

        // A server side limit on number of identities returned by the search command
        int maxLimit = getMaxLimitForUserSearchQuery();
        // The directory stops after maxLimit + 1 entries, for example 51 for a limit of 50. The
        // returned array can therefore be one longer than the configured limit, which shows that
        // more entries matched than the limit allows.
        searchControls.setCountLimit(maxLimit + 1);

        DirContext dirContext = getDirContext();
        if (dirContext == null) {
            throw new TeamRepositoryException(
                    Messages.getClientString("LDAPUserRegistry.ErrorInitializingDirectoryContext"));
        }
        try {
            logLDAPQuery(FIND_USERS_BY_NAME_QUERY_INFO, ldapRegistryLocation, userBaseDN,
                    findUsersByNameQuery);

            NamingEnumeration<SearchResult> results = dirContext.search(userBaseDN,
                    findUsersByNameQuery, searchControls);

            // If there is no such entry, then return null
            if (!results.hasMoreElements()) {
                // No match yields null rather than an empty array.
                return null;
            }

            List<IExternalUser> users = new ArrayList<IExternalUser>(20);
            while (results.hasMoreElements()) {
                SearchResult result = results.next();
                IExternalUser user = constructExternalUserFromSearchResult(result,
                        externalUserAttributes);
                users.add(user);
            }
            return users.toArray(new IExternalUser[users.size()]);
        } catch (CommunicationException e) {
            logErrorRetrievingUsersServerMessage(e);
            String clientErrorMessage = Messages.getClientString(NLS_ERROR_RETRIEVING_USERS);
            if (retryCount == 1) {
                try {
                    resetDirContext();
                    if (getDirContext() != null) {
                        return doFindUsersByName(findUsersByNameQuery, retryCount);
                    }
                } catch (TeamRepositoryException e1) {
                    clientErrorMessage = Messages.getClientString(NLS_ERROR_RETRIEVING_USERS2);
                }
            }
            throw new TeamRepositoryException(clientErrorMessage, e);
        } catch (NamingException e) {
            // Some other problem. throw the message
            logErrorRetrievingUsersServerMessage(e);
            String clientMessage = constructErrorRetrievingUsersClientMessage(e);
            throw new TeamRepositoryException(clientMessage, e);
        }
    }

    private void logErrorRetrievingUsersServerMessage(Exception e) {
        String message = Messages.getServerString(NLS_ERROR_RETRIEVING_USERS);
        LOGGER.error(message, e);
    }

    private String constructErrorRetrievingUsersClientMessage(Exception e) {
        String clientErrorMessage = Messages.getClientString(NLS_ERROR_RETRIEVING_USERS);
        return clientErrorMessage;
    }

    public String[] fetchGroupsForUser(String userId) throws TeamRepositoryException {
        validateRegistryLocation();
        // The search covers every mapped LDAP group, so the result can hold any mapped Jazz group.
        Set<String> ldapGroupNames = ldapToJazzGroupMapping.keySet();
        Collection<String> jazzGroups = doFetchGroupsForUser(userId, ldapGroupNames, 0);
        if (jazzGroups != null) {
            return jazzGroups.toArray(new String[jazzGroups.size()]);
        }
        return new String[0];
    }

    private String fetchUserDN(String userId) throws TeamRepositoryException {
        return doFetchUserDN(userId, 0);
    }

    private String doFetchUserDN(String userId, int retryCount) throws TeamRepositoryException {
        retryCount++;
        String userBaseDN = getBaseUserDN();
        String userIdQueryFilter = constructUserIdFilter(userId);

        SearchControls searchControl = new SearchControls();
        searchControl.setSearchScope(SearchControls.SUBTREE_SCOPE);

        DirContext dirContext = getDirContext();
        if (dirContext == null) {
            throw new TeamRepositoryException(
                    Messages.getClientString("LDAPUserRegistry.ErrorInitializingDirectoryContext"));
        }
        try {
            logLDAPQuery(FIND_USER_BY_USER_ID_QUERY_INFO, ldapRegistryLocation, userBaseDN,
                    userIdQueryFilter);

            // Unlike doFetchUser, a missing entry is an error here, because the DN is required as
            // the group filter argument.
            NamingEnumeration<SearchResult> results = dirContext.search(userBaseDN,
                    userIdQueryFilter, searchControl);

            // If there is no such entry, fail
            if (!results.hasMore()) {
                String pattern = Messages
                        .getServerString("LDAPUserRegistry.UserDoesNotExist"); //$NON-NLS-1$
                String message = NLS.bind(pattern, new Object[] { userId });
                throw new TeamRepositoryException(message);
            }
            // Test for duplicates
            SearchResult result = results.next();
            if (results.hasMoreElements()) {
                String pattern = Messages.getClientString(NLS_DUPICATE_USERS_EXIST);
                String message = NLS.bind(pattern, new Object[] { userId });
                throw new TeamRepositoryException(message);
            }

            return getFullName(result, userBaseDN);
        } catch (CommunicationException e) {
            // A failure here is reported with the groups-for-user message, since the DN is fetched
            // only for the group lookup.
            String clientErrorMessage = Messages
                    .getClientString("LDAPUserRegistry.ErrorRetrievingGroupsForUser"); //$NON-NLS-1$
            if (retryCount == 1) {
                try {
                    resetDirContext();
                    if (getDirContext() != null) {
                        return doFetchUserDN(userId, retryCount);
                    }
                } catch (TeamRepositoryException e1) {
                    clientErrorMessage = Messages
                            .getClientString("LDAPUserRegistry.ErrorRetrievingGroupsForUser2");
                }
            }
            throw new TeamRepositoryException(clientErrorMessage, e);
        } catch (NamingException e) {
            // Some other exception.
            throw new TeamRepositoryException(
                    Messages.getClientString("LDAPUserRegistry.ErrorRetrievingGroupsForUser"), e); //$NON-NLS-1$
        }
    }

    private String getFullName(SearchResult result, String baseContext) {
        try {
            String fullName = result.getNameInNamespace();
            return fullName;
        } catch (UnsupportedOperationException e) {
            /*
             * getNameInNamespace is not supported. Use the relative name and append the
             * baseContext string if the name does not already end with it.
             */
            String name = result.getName();
            // Fallback for a SearchResult without a full name. For example, "cn=jdoe" with base
            // "ou=people,o=org" becomes "cn=jdoe,ou=people,o=org". A name already ending in the
            // base is returned unchanged.
            if (name.endsWith(baseContext)) {
                return name;
            }
            return name + COMMA + baseContext;
        }
    }

    /*
     * @Param ldapGroupNames a List of LDAP group names that a particular user belongs to @returns a
     * Set containing zero or more jazz group names that the ldapGroupNames list maps to.
     */
    private Collection<String> getJazzGroupNames(List<String> ldapGroupNames) {
        // Null or empty input yields null, matching the "no groups" result of
        // doFetchGroupsForUser.
        if (ldapGroupNames == null || ldapGroupNames.size() == 0) {
            return null;
        }

        Set<String> jazzGroupNames = new HashSet<String>(ldapGroupNames.size());
        for (String ldapGroupName : ldapGroupNames) {
            // LDAP group names without a mapping are dropped. For example, groups [jazzAdmins,
            // staff] with only jazzAdmins mapped to JazzAdmins yield {JazzAdmins}.
            Set<String> tempJazzGroupNames = ldapToJazzGroupMapping.get(ldapGroupName);
            if (tempJazzGroupNames != null) {
                jazzGroupNames.addAll(tempJazzGroupNames);
            }
        }
        return jazzGroupNames;
    }

    /*
     * @Param userId a String form of the user id for which we will look up groups @Param a Set of
     * String names containing ldap group names we will be concerned with @returns a collection of
     * jazz group names associated with the userId @throws TeamRepositoryException Search for entries
     * that map to any of the LDAP groups contained in ldapGroups, and a member of that group
     * corresponds to the current jazz server user.
     */
    public Collection<String> doFetchGroupsForUser(String userId, Set<String> ldapGroups,
            int retryCount) throws TeamRepositoryException {
        // Allow for a single retry after a server failure
        retryCount++;
        // The DN lookup has its own single retry. When this method retries after a communication
        // failure, the DN is looked up again.
        String userDN = fetchUserDN(userId);

        String groupBaseDN = getBaseGroupDN();
        // construct the query filter
        String membersOfGroupQueryFilter = constructFindGroupsForUserFilter(ldapGroups);

        SearchControls searchControls = new SearchControls();
        searchControls.setSearchScope(SearchControls.SUBTREE_SCOPE);
        // only return the group name. We don't need the memberOf attribute data
        String groupNameAttribute = getGroupNameAttribute();
        searchControls.setReturningAttributes(new String[] { groupNameAttribute });

        try {
            DirContext dirContext = getDirContext();
            if (dirContext == null) {
                throw new TeamRepositoryException(
                        Messages.getClientString("LDAPUserRegistry.ErrorInitializingDirectoryContext"));
            }
            logLDAPQuery(FETCH_GROUPS_FOR_USER_QUERY_INFO, ldapRegistryLocation, groupBaseDN,
                    membersOfGroupQueryFilter);

            // The single filter argument fills {0}, which constructFindGroupsForUserFilter put
            // where {USER-DN} stood.
            NamingEnumeration results = dirContext.search(groupBaseDN, membersOfGroupQueryFilter,
                    new Object[] { userDN }, searchControls);

            // If there is no such entry, then return null
            if (!results.hasMore()) {
                // Null, not an empty collection, means no matching group. fetchGroupsForUser turns
                // it into an empty array, and isMember treats it as false.
                return null;
            }

            // we have one or more entries. we only need the group names
            List<String> groupNames = new ArrayList<String>(10); // 10 seems like a good guess
            while (results.hasMore()) {
                SearchResult result = (SearchResult) results.next();
                // The first non-blank value of the group name attribute is used. These names are
                // then matched exactly against the keys of ldapToJazzGroupMapping.
                String groupName = getStringAttributeValue(result, groupNameAttribute);
                groupNames.add(groupName);
            }

            return getJazzGroupNames(groupNames);

        } catch (CommunicationException e) {
            logErrorFetchingGroupsServerMessage(e);
            // Optimistically retry
            String clientErrorMessage = constructErrorFetchingGroupsClientMessage();
            if (retryCount == 1) {
                try {
                    resetDirContext();
                    if (getDirContext() != null) {
                        return doFetchGroupsForUser(userId, ldapGroups, retryCount);
                    }
                } catch (TeamRepositoryException e1) {
                    // We have had two exceptions already. Time to go to the user.
                    clientErrorMessage = constructErrorFetchingGroupsClientMessage2();
                }
            }
            throw new TeamRepositoryException(clientErrorMessage, e);
        } catch (NamingException e) {
            // Some other problem, throw the message
            logErrorFetchingGroupsServerMessage(e);
            String clientErrorMessage = constructErrorFetchingGroupsClientMessage();
            throw new TeamRepositoryException(clientErrorMessage, e);
        }
    }

    private void logErrorFetchingGroupsServerMessage(Exception e) {
        String message = Messages.getServerString(NLS_ERROR_FETCHING_GROUPS);
        LOGGER.error(message, e);
    }

    private String constructErrorFetchingGroupsClientMessage() {
        String clientErrorMessage = Messages.getClientString(NLS_ERROR_FETCHING_GROUPS);
        return clientErrorMessage;
    }

    private String constructErrorFetchingGroupsClientMessage2() {
        // This second message is used when the reconnect attempt itself failed, after the original
        // communication error.
        String clientErrorMessage = Messages.getClientString(NLS_ERROR_FETCHING_GROUPS2); 
        return clientErrorMessage;
    }

    private String constructFindGroupsForUserFilter(Set<String> ldapGroups) {
        // construct the query:
        String findGroupsForUserFilter = getGroupsForUserFilter();
        // The user DN is not pasted into the filter text. {USER-DN} becomes the JNDI argument slot
        // {0}, and the DN is passed as a filter argument, which the search encodes as a filter
        // value. A DN containing '(' , ')' or '*' therefore cannot change the filter's structure.
        // For example, "member={USER-DN}" becomes "member={0}".
        String memberFilter = findGroupsForUserFilter.replace(USER_DN, "{0}");
        String ldapGroupSearch = constructLDAPGroupSearch(ldapGroups);

        StringBuffer filter = new StringBuffer(180);
        // Builds "(& <group alternatives> (<member filter>))". For example, with group name
        // attribute cn and query "member={USER-DN}" this gives "(& (|
        // (cn=jazzAdmins)(cn=jazzUsers)) (member={0}))".
        filter.append("(& "); //$NON-NLS-1$
        filter.append(ldapGroupSearch);
        filter.append(" ("); //$NON-NLS-1$
        filter.append(memberFilter);
        filter.append("))"); //$NON-NLS-1$
        return filter.toString();
    }

    /*
     * @summary return a filter matching any of the given ldap group names
     * 
     * @returns a String in the form of (| (groupNameAttribute=name1)(groupNameAttribute=name2)...)
     */
    String constructLDAPGroupSearch(Set<String> ldapGroupNames) {

        // The group names are inserted as they appear in the mapping. Only the member filter above
        // goes in through a filter argument.
        StringBuffer groupSearch = new StringBuffer(120);
        groupSearch.append("(| "); //$NON-NLS-1$
        String groupName = getGroupNameAttribute();
        for (String ldapGroupName : ldapGroupNames) {
            StringBuffer buffer = new StringBuffer(40);
            buffer.append("("); //$NON-NLS-1$
            buffer.append(groupName);
            buffer.append(EQUALS);
            buffer.append(ldapGroupName);
            buffer.append(")"); //$NON-NLS-1$
            groupSearch.append(buffer.toString());
        }
        groupSearch.append(")"); //$NON-NLS-1$
        return groupSearch.toString();
    }

    /*
     * @param userId the RepositoryService String form of the userId to consider @param
     * jazzGroupName the name of the jazz group to look up @throws TeamRepositoryException
     * 
     * Get the list of jazz group names that a user belongs to. If this list of jazz group names
     * contains the jazzGroupName parameter, then return true. Otherwise return false
     */
    public boolean isMember(String userId, String jazzGroupName) throws TeamRepositoryException {
        validateRegistryLocation();
        // Null means the Jazz group name has no entry in the configured group mapping. That is
        // reported as an illegal argument rather than a "false" answer.
        Set<String> ldapGroups = jazzToLDAPGroupMapping.get(jazzGroupName);
        if (ldapGroups == null) {
            String pattern = Messages
                    .getServerString("LDAPUserRegistry.IllegalGroupName"); //$NON-NLS-1$
            // The illegal-name message always lists these four names, whatever the configured
            // mapping contains.
            String value = "JazzAdmins, JazzUsers, JazzGuests or JazzDWAdmins"; //$NON-NLS-1$
            String message = NLS.bind(pattern, new Object[] { value });
            throw new IllegalArgumentException(message);
        }

        // Only the LDAP groups mapped to jazzGroupName are searched. One LDAP group can map to
        // several Jazz groups, so the result is still checked for jazzGroupName below.
        Collection<String> jazzGroupsForUser = doFetchGroupsForUser(userId, ldapGroups, 0);

        if (jazzGroupsForUser == null || jazzGroupsForUser.size() == 0) {
            return false;
        }

        return jazzGroupsForUser.contains(jazzGroupName);
    }

    /**
     * This method returns a boolean flag indicating if this Registry can be queried.
     * 
     * @return <code>true</code> always
     */
    public boolean isQueryable() {
        return true;
    }

    /**
     * The registry is read-only. Every write operation below throws UnsupportedOperationException.
     */
    public boolean isWriteable() {
        return false;
    }

    public void addToGroup(String userId, String groupName) {
        throw new UnsupportedOperationException();
    }

    public void removeFromGroup(String userId, String groupName) {
        throw new UnsupportedOperationException();
    }

    public void changePassword(String userId, String oldPassword, String password)
            throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    public String resetPassword(String userId) throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    public void addExternalUser(String userId, String password, String name, String emailAddress,
            String[] groups) throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    public void updateExternalUser(String userId, String name, String emailAddress, String[] groups)
            throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    public void removeExternalUser(String userId) throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    /*
     * Return the configured value for the query used to find users based on name entered at the
     * client login.
     * 
     * @return the query used to find users based on name entered at the client login.
     */
    private String getFindUsersByNameQuery() {
        String findUsersByNameQuery = getStringConfigProperty(FIND_USERS_BY_NAME_QUERY);
        return findUsersByNameQuery;
    }

     /*
     * Return the configured value for the query used to find users based on name entered at the
     * client login.
     * 
     * @returns the query used to find users based on any name entered at the client login.
     */
    private String getFindUsersByAnyNameQuery() {
        String findUsersByNameQuery = getStringConfigProperty(FIND_USERS_BY_ANY_NAME_QUERY);
        return findUsersByNameQuery;
    }

    /*
     * @return the baseUserDN
     */
    private String getBaseUserDN() {
        String userBaseDN = getStringConfigProperty(BASE_USER_DN);
        // An unset base DN becomes the empty name, so the search starts at the context's own name.
        return (userBaseDN == null) ? "" : userBaseDN;
    }

    /*
     * @return the baseGroupDN
     */
    String getBaseGroupDN() {
        String baseGroupDN = getStringConfigProperty(BASE_GROUP_DN);
        return (baseGroupDN == null) ? "" : baseGroupDN;
    }

    /*
     * Return the LDAP attribute names that the contributor attributes are mapped to.
     * 
     * @return a Collection of attribute names
     */
    Collection<String> getUserAttributes() {
        // These are the LDAP attribute names, the values of the mapping. They are requested from
        // the directory and used as keys when a user is built.
        Collection<String> externalUserAttributes = getContributorToLDAPEntryAttributeMapping()
                .values();
        return externalUserAttributes;
    }

    private String getUserIdQueryFilter() {
        String userIdFilter = getStringConfigProperty(FIND_USERS_BY_USER_ID_QUERY);
        return userIdFilter;
    }

    private String getGroupNameAttribute() {
        String groupNameAttribute = getStringConfigProperty(GROUP_NAME_ATTRIBUTE);
        return groupNameAttribute;
    }

    String getGroupMemberAttribute() {
        String memberAttribute = getStringConfigProperty(GROUP_MEMBERS_ATTRIBUTE);
        return memberAttribute;
    }

    /*
     * @summary Returns the users group membership filter, in which {USER-DN} stands for the
     * user's DN, e.g. "memberOfGroupAttr={USER-DN}"
     */
    private String getGroupsForUserFilter() {
        String groupMembersFilter = getStringConfigProperty(FIND_GROUPS_FOR_USER_QUERY);
        return groupMembersFilter;
    }

    /*
     * Construct an External user from the given attributes
     */
    private IExternalUser createExternalUser(Map<String, List<String>> attributeToValues) {
        // The contributor properties userId, name and emailAddress are resolved to their LDAP
        // attribute names. If a property has no mapping, or the entry lacks the attribute, its
        // list is null.
        Map<String, String> contributorToLDAPEntryAttributeMapping = getContributorToLDAPEntryAttributeMapping();

        String ldapUserIdProperty = contributorToLDAPEntryAttributeMapping.get(USER_ID);
        String ldapNameProperty = contributorToLDAPEntryAttributeMapping.get(NAME);
        String ldapEMailAddressProperty = contributorToLDAPEntryAttributeMapping.get(EMAIL_ADDRESS);

        List<String> userIds = attributeToValues.get(ldapUserIdProperty);
        List<String> fullNames = attributeToValues.get(ldapNameProperty);
        List<String> emailAddresses = attributeToValues.get(ldapEMailAddressProperty);

        return createExternalUser(userIds, fullNames, emailAddresses, ATTRIBUTES_LIST);
    }

    /*
     * @return a set containing all ldap group names found in the mapping
     */
    Set<String> getLDAPGroupNames() {
        return ldapToJazzGroupMapping.keySet();
    }

    /*
     * @param jazzGroupName the jazz group name whose mapping we are interested in finding
     * 
     * @return the set of ldap group names mapped to the jazz group name
     */
    Set<String> getLDAPGroupNamesForJazzGroupName(String jazzGroupName) {
        return jazzToLDAPGroupMapping.get(jazzGroupName);
    }
}
