package com.ibm.team.repository.service.jts.internal.userregistry.ldap;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.IExternalUser;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UnknownUserException;
import com.ibm.team.repository.common.internal.util.StringUtils;
import com.ibm.team.repository.common.service.IPermissionService;
import com.ibm.team.repository.common.util.JazzLog;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.service.Messages;
import com.ibm.team.repository.service.userregistry.provider.AbstractUserRegistry;
import com.ibm.team.repository.service.userregistry.provider.DuplicateUserException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.naming.CommunicationException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.ServiceUnavailableException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;
import javax.naming.ldap.LdapContext;
import javax.naming.ldap.Rdn;

/**
 * @see LDAPUserRegistryProvider
 */
public class LDAPUserRegistry extends AbstractUserRegistry {
    /**
     * Message keys resolved through messages. Each key ending in 2 is the variant reported when
     * rebuilding the context after a CommunicationException itself throws.
     */
    private static final String NLS_errorFetchingGroups = "LDAPUserRegistry.errorFetchingGroups"; //$NON-NLS-1$
    private static final String NLS_errorFetchingGroups2 = "LDAPUserRegistry.errorFetchingGroups2"; //$NON-NLS-1$
    private static final String NLS_errorRetrievingGroupsForUser = "LDAPUserRegistry.errorRetrievingGroupsForUser"; //$NON-NLS-1$
    private static final String NLS_errorRetrievingGroupsForUser2 = "LDAPUserRegistry.errorRetrievingGroupsForUser2"; //$NON-NLS-1$
    private static final String NLS_errorRetrievingUsers = "LDAPUserRegistry.errorRetrievingUsers"; //$NON-NLS-1$
    private static final String NLS_errorRetrievingUsers2 = "LDAPUserRegistry.errorRetrievingUsers2"; //$NON-NLS-1$
    private static final String NLS_illegalGroupName = "LDAPUserRegistry.illegalGroupName"; //$NON-NLS-1$

    private static final String NLS_unableToConnectToLDAPRegistry = "LDAPUserRegistry.unableToConnectToLDAPRegistry"; //$NON-NLS-1$
    private static final String NLS_userDoesNotExist = "LDAPUserRegistry.userDoesNotExist"; //$NON-NLS-1$
    static final String NLS_duplicateUsersExist = "LDAPUserRegistry.duplicateUsersExist"; //$NON-NLS-1$
    static final String NLS_errorFetchingUserInformation = "LDAPUserRegistry.errorFetchingUserInformation"; //$NON-NLS-1$
    static final String NLS_errorFetchingUserInformation2 = "LDAPUserRegistry.errorFetchingUserInformation2"; //$NON-NLS-1$
    static final String NLS_errorInitializingDirectoryContext = "LDAPUserRegistry.errorInitializingDirectoryContext"; //$NON-NLS-1$
    static final String NLS_findUserByUserIdQueryInfo = "LDAPUserRegistry.findUserByUserIdQueryInfo"; //$NON-NLS-1$

    /**
     * Configuration property keys read through userRegistryProvider. Every getter call re-reads
     * the value, so most settings apply to the next search without a refresh. The exceptions are
     * the connection settings and the two mapping tables, which are built once and kept in fields.
     */
    private static final String TSP_baseGroupDN = "ldap.baseGroupDN"; //$NON-NLS-1$
    private static final String TSP_baseUserDN = "ldap.baseUserDN"; //$NON-NLS-1$
    private static final String TSP_findGroupsForUserQuery = "ldap.findGroupsForUserQuery"; //$NON-NLS-1$
    private static final String TSP_findUsersByAnyNameQuery = "ldap.findUsersByAnyNameQuery"; //$NON-NLS-1$
    private static final String TSP_findUsersByNameQuery = "ldap.findUsersByNameQuery"; //$NON-NLS-1$
    private static final String TSP_findUsersByUserIdQuery = "ldap.findUsersByUserIdQuery"; //$NON-NLS-1$
    private static final String TSP_groupMapping = "ldap.groupMapping"; //$NON-NLS-1$
    private static final String TSP_groupNameAttribute = "ldap.groupNameAttribute"; //$NON-NLS-1$
    private static final String TSP_groupSearchUseSubtreeScope = "ldap.groupSearchUseSubtreeScope"; //$NON-NLS-1$
    private static final String TSP_maxLimitForUserSearch = "ldap.maxLimitForUserSearch"; //$NON-NLS-1$
    private static final String TSP_membersOfGroup = "ldap.membersOfGroup"; //$NON-NLS-1$
    private static final String TSP_rangeRetrievalSize = "ldap.rangeRetrievalSize"; //$NON-NLS-1$
    private static final String TSP_registryLocation = "ldap.registryLocation"; //$NON-NLS-1$
    private static final String TSP_registryPassword = "ldap.registryPassword"; //$NON-NLS-1$
    private static final String TSP_registryUserName = "ldap.registryUserName"; //$NON-NLS-1$
    private static final String TSP_supportsMatchingRuleInChain = "ldap.supportsMatchingRuleInChain"; //$NON-NLS-1$
    private static final String TSP_userAttributesMapping = "ldap.userAttributesMapping"; //$NON-NLS-1$
    private static final String TSP_userRoleAttribute = "ldap.userRoleAttribute"; //$NON-NLS-1$

    private static final String TSP_userSearchObjectClassFilter = "ldap.userSearchObjectClassFilter";

    private static final String TSP_userSearchUseSubtreeScope = "ldap.userSearchUseSubtreeScope"; //$NON-NLS-1$


    private static JazzLog log = JazzLog.getLog(LDAPUserRegistry.class);
    private static Messages messages = Messages.getMessages(LDAPUserRegistry.class);

    /**
     * Appended to a member or role attribute name when ldap.supportsMatchingRuleInChain is true.
     * getGroupMemberAttribute and getGroupsForUserFilter look for it first, so it is not added
     * twice.
     */
    static final String LDAP_MATCHING_RULE_IN_CHAIN = ":1.2.840.113556.1.4.1941:"; //$NON-NLS-1$

    /**
     * Location and credentials used by the last connect attempt. refreshConfigProperties compares
     * new property values against these to decide whether to reconnect; they are written under
     * DIR_CONTEXT_LOCK in createDirContext.
     */
    private String ldapRegistryLocation = null;

    private String userName = null;
    private String password = null;

    /**
     * Variable refreshed from TSP
     */
    private String contributorToLDAPEntryAttribute, groupMappingAttributeValue;
    /**
     * Shared connection used by every search. It is null after a failed connect, and
     * validateRegistryLocation then tries to rebuild it. It is read and written only under
     * DIR_CONTEXT_LOCK.
     */
    private LdapContext context = null;

    /**
     * Contributor property id to LDAP attribute name. Its values are the attributes requested in
     * user searches, and createExternalUser uses it to find which returned attribute holds the id,
     * name and email.
     */
    private Map<String, String> contributorToLDAPEntryAttributeMapping;
    /**
     * Both directions of the configured group mapping: a Jazz group may map to several LDAP
     * groups, and one LDAP group may map to several Jazz groups. createGroupMapping replaces both
     * maps as a pair on each reload.
     */
    private Map<String, Set<String>> jazzToLDAPGroupMapping;
    private Map<String, Set<String>> ldapToJazzGroupMapping;

    /**
     * The three contributor properties whose values come from the directory.
     * listAllReadOnlyAttributes reports them, and createExternalUser receives them as a list.
     */
    private static final String[] ATTRIBUTES_LIST = { IContributor.USERID_PROPERTY, IContributor.NAME_PROPERTY,
            IContributor.EMAIL_ADDRESS_PROPERTY };

    /**
     * Supplies configuration values and the IJNDIService that opens contexts.
     */
    private LDAPUserRegistryProvider userRegistryProvider;

    /**
     * DIR_CONTEXT_LOCK guards the context field. lock serializes refreshConfigProperties with
     * validateRegistryLocation, so a refresh and a reconnect do not interleave. Mapping map
     * references are guarded by this instead.
     */
    private Object DIR_CONTEXT_LOCK = new Object();
    private Object lock = new Object();

    /**
     * The amount of entries at which eviction occurs in the fixed-sized cache.
     */
    private static final int ID_TO_DN_CACHE_SIZE = 150;

    /**
     * Access-ordered LinkedHashMap: each get or put moves the entry to the young end, and
     * removeEldestEntry drops the least recently used one once the size passes 150. For example,
     * putting a 151st distinct user id evicts the id that was used longest ago. Only one entry is
     * added per put, so the size never stays above 150.
     */
    private final Map<String, String> idToDnCache = new LinkedHashMap<String, String>(ID_TO_DN_CACHE_SIZE, 0.75f, true) {

		private static final long serialVersionUID = 1L;

		@Override
		protected boolean removeEldestEntry(Map.Entry eldest) {
            if (size() > ID_TO_DN_CACHE_SIZE) {
                return true;
            }

            return false;
        }

    };

	/**
	 * Connects right away. A failed connect is logged by initializeContext and leaves a null
	 * context, so construction does not fail when the directory is unreachable.
	 */
	public LDAPUserRegistry(LDAPUserRegistryProvider service) {
        this.userRegistryProvider = service;
        initializeContext();
    }

    /**
     * Package-visible read of the current context, which may be null. Callers that need a usable
     * context go through getDirContext2, which turns null into a TeamRepositoryException.
     */
    LdapContext getDirContext() {
        synchronized (DIR_CONTEXT_LOCK) {
            return context;
        }
    }

    /**
     * Gets an initial directory context or throws an exception if one is not available.
     *
     * @return
     * @throws TeamRepositoryException
     */
    private LdapContext getDirContext2() throws TeamRepositoryException {
        LdapContext dirContext = getDirContext();
        if (dirContext == null) {
            throw new TeamRepositoryException(messages.getClientString(NLS_errorInitializingDirectoryContext));
        }

        return dirContext;
    }

    private void setDirContext(LdapContext context) {
        synchronized (DIR_CONTEXT_LOCK) {
            this.context = context;
        }
    }

    /**
     * Errors from close are swallowed so the field is cleared even when the old connection is
     * already broken. It is called only while DIR_CONTEXT_LOCK is held; Java monitors are
     * reentrant, so the nested synchronized block does not block.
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

    /**
     * Failures while setting up the context are logged, leaving no directory context.
     */
    private void initializeContext() {
        // The steps run in this order. If createDirContext throws, the two mapping steps do not
        // run on this call, and the context is left null.
        try {
            createDirContext();
            initializeContributorToLDAPEntryAttributeMapping();
            initializeGroupMapping();
        } catch (TeamRepositoryException e) {
            setDirContext(null);
            log.error(e);
        }
    }

    /**
     * Stores the location and credentials before connecting, so the fields describe the last
     * attempt even when it fails. refreshConfigProperties compares against those stored values.
     */
    private void createDirContext() throws TeamRepositoryException {
        synchronized (DIR_CONTEXT_LOCK) {
            try {
                ldapRegistryLocation = getStringConfigProperty(TSP_registryLocation);
                userName = getStringConfigProperty(TSP_registryUserName);
                password = getStringConfigProperty(TSP_registryPassword);

                // The new context is opened before the old one is closed, so a failed connect
                // reaches the catch blocks before closeContext runs, and those blocks set the
                // field to null.
                LdapContext dirContext = getLDAPDirContext(ldapRegistryLocation, userName, password);
                // OK, so now we have a new context that we can use. Close and store the old one.
                closeContext();
                setDirContext(dirContext);
                log.debug("Connected to LDAP directory ''{0}''.", new Object[] { ldapRegistryLocation }); //$NON-NLS-1$

            } catch (CommunicationException e) {
                // CommunicationException and ServiceUnavailableException are subclasses of
                // NamingException and are handled the same way. Each leaves a null context and is
                // wrapped with the server-side message.
                setDirContext(null);
                throw new TeamRepositoryException(messages.getServerString(NLS_errorInitializingDirectoryContext), e);
            } catch (ServiceUnavailableException e) {
                setDirContext(null);
                throw new TeamRepositoryException(messages.getServerString(NLS_errorInitializingDirectoryContext), e);
            } catch (NamingException e) {
                setDirContext(null);
                throw new TeamRepositoryException(messages.getServerString(NLS_errorInitializingDirectoryContext), e);
            }
        }
    }

    /**
     * Opens a context bound as the given user through IJNDIService. isValidLDAPCredentials makes
     * the same call to check a password, and there any NamingException counts as a failed bind.
     */
    LdapContext getLDAPDirContext(String registryLocation, String user, String pw) throws NamingException {
        IJNDIService jndiService = (IJNDIService) userRegistryProvider.getService(IJNDIService.class);
        return (LdapContext) jndiService.getLDAPDirContext(registryLocation, user, pw);
    }

    /**
     * Initialize mapping between Jazz contributor property IDs and their mapping in the LDAP repository.
     */
    private void initializeContributorToLDAPEntryAttributeMapping() {
        // The map is replaced before it is filled, so entries removed from the property disappear.
        // The raw property text is kept so sameUserAttributeMapping can compare it on the next
        // refresh.
        createContributorToLDAPEntryAttributeMapping();
        contributorToLDAPEntryAttribute = getStringConfigProperty(TSP_userAttributesMapping);

        for (Map.Entry<String, String> e : StringUtils.toMap(contributorToLDAPEntryAttribute).entrySet()) {
            contributorToLDAPEntryAttributeMapping.put(e.getKey(), e.getValue());
        }
    }

    /**
     * Initialize group mapping. Normally in TSP the group mapping is specified in following way Coordinator=Group1
     * =>Jazz group name is Coordinator, LDAP mapped group names are Group1 so in jazzToLdapGroupMapping: Coordinator -
     * {Group1} in ldapToJazzGroupMapping: Group1 - {Coordinator}
     */
    private void initializeGroupMapping() {
        // Both maps are replaced first, then each LDAP name in a value, split on ';', is added in
        // both directions. For example, key Coordinator with value Group1;Group2 gives Coordinator
        // to {Group1, Group2}, and both Group1 and Group2 to {Coordinator}.
        createGroupMapping();
        groupMappingAttributeValue = getStringConfigProperty(TSP_groupMapping);
        for (Map.Entry<String, String> e : StringUtils.toMap(groupMappingAttributeValue).entrySet()) {
            String jazzGroupName = e.getKey();
            String ldapGroupNamesAsString = e.getValue();
            Collection<String> ldapGroupNames = StringUtils.split(ldapGroupNamesAsString, ";");

            for (String ldapGroupName : ldapGroupNames) {
                addJazzToLdapGroup(jazzGroupName, ldapGroupName);
                addLdapToJazzGroup(ldapGroupName, jazzGroupName);
            }
        }
    }

    /**
     * Rebuilds the context from current configuration. It throws rather than returning when the
     * connect fails; callers still check getDirContext afterwards before repeating a search.
     */
    void resetDirContext() throws TeamRepositoryException {
        synchronized (DIR_CONTEXT_LOCK) {
            createDirContext();
        }
    }

    /**
     * @param jazzGroupName Jazz Group name
     * @param ldapGroupName LDAP Group name
     */
    private void addJazzToLdapGroup(String jazzGroupName, String ldapGroupName) {
        // Creates the set for the first LDAP group of a Jazz group. Because it is a set, an LDAP
        // name listed twice is stored once.
        boolean containsJazzGroup = jazzToLDAPGroupMapping.containsKey(jazzGroupName);
        if (!containsJazzGroup) {
            // Create a new HashSet
            Set<String> ldapGroups = new HashSet<String>(3);
            jazzToLDAPGroupMapping.put(jazzGroupName, ldapGroups);
        }
        Set<String> ldapGroups = jazzToLDAPGroupMapping.get(jazzGroupName);
        ldapGroups.add(ldapGroupName);
    }

    /**
     * @param jazzGroupName Jazz Group name
     * @param ldapGroupName LDAP Group name
     */
    private void addLdapToJazzGroup(String ldapGroupName, String jazzGroupName) {
        // Same pattern for the reverse direction: one set of Jazz names per LDAP group.
        boolean containsLDAPGroup = ldapToJazzGroupMapping.containsKey(ldapGroupName);
        if (!containsLDAPGroup) {
            Set<String> jazzGroups = new HashSet<String>(1);
            ldapToJazzGroupMapping.put(ldapGroupName, jazzGroups);
        }
        Set<String> jazzGroups = ldapToJazzGroupMapping.get(ldapGroupName);
        jazzGroups.add(jazzGroupName);
    }

    private void refreshUserAttributeMapping() {
        initializeContributorToLDAPEntryAttributeMapping();
    }

    private void refreshGroupMapping() {
        initializeGroupMapping();
    }

    /**
     * When the location, user name or password differ from the values of the last connect, it
     * reconnects and reloads both mappings. Otherwise each mapping is rebuilt only when its raw
     * property text differs. A failure clears the context, is logged, and is rethrown unchecked
     * with only the message.
     */
    protected void refreshConfigProperties() {
        synchronized (lock) {
            String newRegistryLocation = getStringConfigProperty(TSP_registryLocation);
            String newUserName = getStringConfigProperty(TSP_registryUserName);
            String newPassword = getStringConfigProperty(TSP_registryPassword);

            boolean hasChanged = hasLDAPRegistrySettingChanged(newRegistryLocation, newUserName, newPassword);
            try {
                if (hasChanged) {
                    createDirContext();
                    initializeContributorToLDAPEntryAttributeMapping();
                    initializeGroupMapping();
                } else {
                    // A null stored or new value counts as different, so a missing mapping
                    // property is reloaded on every refresh.
                    String tempUserAttributeMapping = getStringConfigProperty(TSP_userAttributesMapping);
                    boolean sameUserAttributeMapping = sameUserAttributeMapping(tempUserAttributeMapping);
                    if (!sameUserAttributeMapping) {
                        refreshUserAttributeMapping();
                    }

                    String tempGroupMapping = getStringConfigProperty(TSP_groupMapping);
                    boolean sameGroupMapping = sameGroupMapping(tempGroupMapping);
                    if (!sameGroupMapping) {
                        refreshGroupMapping();
                    }
                }
            } catch (TeamRepositoryException e) {
                setDirContext(null);
                log.error(e);
                throw new RuntimeException(e.getMessage());
            }
        }
    }

    private boolean hasLDAPRegistrySettingChanged(String newRegistryLocation, String newUserName, String newPassword) {
        if (hasValueChanged(ldapRegistryLocation, newRegistryLocation) || hasValueChanged(userName, newUserName)
                || hasValueChanged(password, newPassword)) {
            return true;
        }
        return false;
    }

    /**
     * Null-tolerant inequality. Identical references, including two nulls, count as unchanged.
     * Null to a value counts as changed, and a value to null counts as changed because
     * equals(null) is false.
     */
    private boolean hasValueChanged(String oldValue, String newValue) {
        if (oldValue != newValue) {
            if (oldValue == null) {
                if (newValue != null) {
                    return true;
                }
                return false;
            }

            return !oldValue.equals(newValue);
        }
        return false;
    }

    private boolean sameUserAttributeMapping(String userAttributeMapping) {
        if ((contributorToLDAPEntryAttribute != null) && (userAttributeMapping != null)
                && contributorToLDAPEntryAttribute.equals(userAttributeMapping)) {
            return true;
        }
        return false;
    }

    private boolean sameGroupMapping(String groupMapping) {
        if ((groupMappingAttributeValue != null) && (groupMapping != null)
                && groupMappingAttributeValue.equals(groupMapping)) {
            return true;
        }
        return false;
    }

    /**
     * The map reference is read under this, the same monitor that
     * createContributorToLDAPEntryAttributeMapping uses when it installs a new map.
     */
    private Map<String, String> getContributorToLDAPEntryAttributeMapping() {
        synchronized (this) {
            return contributorToLDAPEntryAttributeMapping;
        }
    }

    private void createContributorToLDAPEntryAttributeMapping() {
        synchronized (this) {
            contributorToLDAPEntryAttributeMapping = new HashMap<String, String>(10);
        }
    }

    private void createGroupMapping() {
        synchronized (this) {
            jazzToLDAPGroupMapping = new HashMap<String, Set<String>>(9);
            ldapToJazzGroupMapping = new HashMap<String, Set<String>>(9);
        }
    }

    /**
     * Each getter delegates to the provider on every call; nothing is cached here.
     */
    String getStringConfigProperty(String property) {
        return userRegistryProvider.getStringProperty(property);
    }

    boolean getBooleanConfigProperty(String property) {
        return userRegistryProvider.getBooleanProperty(property);
    }

    int getIntConfigProperty(String property) {
        return userRegistryProvider.getIntProperty(property);
    }

    /**
     * All three properties come from the directory, so each is reported as read-only.
     */
    @Override
    public String[] listAllReadOnlyAttributes() throws TeamRepositoryException {
        return ATTRIBUTES_LIST;
    }

    /**
     * A missing context gets one reconnect attempt per call. resetDirContext throws when the
     * connect fails, so the second null check covers a connect that stores a null context.
     */
    private void validateRegistryLocation() throws TeamRepositoryException {
        synchronized (lock) {
            if (getDirContext() == null) {
                resetDirContext();
                if (getDirContext() == null) {
                    throw new TeamRepositoryException(messages.getServerString(NLS_unableToConnectToLDAPRegistry));
                }
            }
        }
    }

    @Override
    public int getMaxLimitForUserSearchQuery() throws TeamRepositoryException {
        return getIntConfigProperty(TSP_maxLimitForUserSearch);
    }

    @Override
    public IExternalUser fetchUser(String userId) throws TeamRepositoryException {
        // Each public lookup checks the connection first and starts the private overload with
        // retry count 0.
        validateRegistryLocation();
        return fetchUser(userId, 0);
    }

    /**
     * Returns null when no entry matches the user id filter and throws when more than one does. It
     * uses the configured scope and the mapped attributes. retryCount is incremented on entry, so
     * only the first attempt (count 1) rebuilds the context after a CommunicationException; the
     * recursive call runs at count 2 and does not retry again.
     */
    private IExternalUser fetchUser(String userId, int retryCount) throws TeamRepositoryException {
        retryCount++;
        String baseUserDN = this.getStringConfigProperty(TSP_baseUserDN);
        String userIdQueryFilter = constructUserIdFilter(userId);

        SearchControls sc = new SearchControls();
        sc.setSearchScope(getUserSearchScope());
        String[] userAttrs = getUserAttributes();
        sc.setReturningAttributes(userAttrs);

        // Fetched on each attempt. A rebuild replaces the field, so the retry calls this method
        // again to pick up the new context.
        DirContext ctx = getDirContext2();
        try {
            logLDAPQuery("Query to find user by user id", ldapRegistryLocation, baseUserDN, userIdQueryFilter); //$NON-NLS-1$
            NamingEnumeration<SearchResult> results = ctx.search(baseUserDN, userIdQueryFilter, sc);
            if (!results.hasMoreElements()) {
                return null;
            }
            SearchResult result = results.next();
            if (results.hasMoreElements()) {
                throw new TeamRepositoryException(messages.getClientString(LDAPUserRegistry.NLS_duplicateUsersExist));
            } else {
                return constructExternalUserFromSearchResult(result, userAttrs);
            }
        } catch (CommunicationException e) {
            String msg = NLS_errorFetchingUserInformation;
            // If the rebuild throws, the message switches to the second key. If the rebuild
            // returns without a stored context, the first key is reported with the original
            // exception.
            if (retryCount == 1) {
                try {
                    resetDirContext();
                    if (getDirContext() != null) {
                        return fetchUser(userId, retryCount);
                    }
                } catch (TeamRepositoryException e1) {
                    msg = NLS_errorFetchingUserInformation2;
                }
            }
            log.errorMsg(msg, e, new Object[] { userId });
            throw new TeamRepositoryException(messages.getClientString(msg, new Object[] { userId }), e);
        } catch (NamingException e) {
            // Other naming errors, including those raised while reading the results, are not
            // retried.
            log.errorMsg(NLS_errorFetchingUserInformation, e, new Object[] { userId });
            throw new TeamRepositoryException(messages.getClientString(NLS_errorFetchingUserInformation,
                    new Object[] { userId }), e);
        }
    }

    /**
     * Logs an equivalent ldapsearch command line at debug level, e.g. ldapsearch -h host -b
     * "ou=people" "(uid=u1)". Credentials are not part of the message.
     */
    static void logLDAPQuery(String queryContextInfo, String ldapRegistryLocation, String baseDN, String queryFilter) {
        log.debug("{0} - ldapsearch -h {1} -b \"{2}\" \"{3}\"", new Object[] { queryContextInfo, ldapRegistryLocation, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                baseDN, queryFilter });
    }

    /**
     * Variant that reads the location from configuration instead of the cached field.
     */
    void logLDAPQuery(String queryContextInfo, String baseDN, String queryFilter) {
        logLDAPQuery(queryContextInfo, getStringConfigProperty(TSP_registryLocation), baseDN, queryFilter);
    }

    /**
     * Builds the filter for one user id: the id is escaped, substituted for ?1 in the configured
     * id query, and ANDed with the object class filter. For query uid=?1, id a*b and class filter
     * objectclass=person, Rdn.escapeValue leaves a*b, the '*' becomes \2a, and the result is (&
     * (uid=a\2ab)(objectclass=person)).
     */
    String constructUserIdFilter(String userId) {
        String findUsersByUserIdQuery = getStringConfigProperty(TSP_findUsersByUserIdQuery);
        // filter metacharacters are escaped so the user id cannot change the structure of the filter
        String escapedUserId = Rdn.escapeValue(userId).replace("*", "\\2a").replace("(", "\\28").replace(")", "\\29"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
        // Every ?1 is replaced, so a query such as (|(uid=?1)(mail=?1)) receives the id twice.
        String userIdFilter = findUsersByUserIdQuery.replace("?1", escapedUserId); //$NON-NLS-1$
        String userSearchObjectClassFilter = getStringConfigProperty(TSP_userSearchObjectClassFilter);

        // Example final query: (& (|(uid=<userid>)(cn=<username>))(objectclass=inetorgperson))
        // the inner parentheses are generally specified in the properties file
        return new StringBuilder("(& (") //$NON-NLS-1$
                .append(userIdFilter)
                .append(")(").append(userSearchObjectClassFilter).append("))").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    /**
     * Collects the values of each requested attribute, keyed by attribute name, with null for any
     * attribute that is absent. The capacity of twice the count plus one holds all entries without
     * rehashing at the default load factor.
     */
    IExternalUser constructExternalUserFromSearchResult(SearchResult result, String[] userAttrs) throws NamingException {
        Map<String, List<String>> attributeToValues = new HashMap<String, List<String>>(userAttrs.length * 2 + 1);
        for (String attributeName : userAttrs) {
            List<String> value = getStringAttributeValues(result, attributeName);
            attributeToValues.put(attributeName, value);
        }

        return createExternalUser(attributeToValues);
    }

    /**
     * Returns null rather than an empty list in three cases: the result has no attributes, the
     * attribute is missing, or the attribute has no values. Each value is cast to String and
     * trimmed, so " a1 " becomes a1.
     */
    static List<String> getStringAttributeValues(SearchResult result, String attributeId) throws NamingException {
        log.trace("In getStringAttributeValues(). Retrieving value of attribute ''{0}''", new Object[] { attributeId }); //$NON-NLS-1$
        Attributes attributes = result.getAttributes();
        if ((attributes == null) || (attributes.size() == 0)) {
            log.trace("In getStringAttributeValues(). No attributes present in the search result"); //$NON-NLS-1$
            return null;
        }
        Attribute attribute = attributes.get(attributeId);
        if (attribute == null) {
            log.trace("In getStringAttributeValues()... Attribute ''{0}'' is not present in the result", //$NON-NLS-1$
                    new Object[] { attributeId });
            return null;
        }

        List<String> valuesList = new ArrayList<String>(2);
        for (NamingEnumeration<?> values = attribute.getAll(); values.hasMoreElements();) {
            String value = (String) values.next();
            valuesList.add(value.trim());
        }
        if (!valuesList.isEmpty()) {
            return valuesList;
        }

        return null;
    }

    /**
     * Returns the first value that is not blank. If every value is blank, a single value is
     * returned as it is and two or more give null. For example, values blank and g1 give g1.
     */
    private String getStringAttributeValue(SearchResult result, String attributeId) throws NamingException {
        List<String> l = getStringAttributeValues(result, attributeId);
        for (String s : l) {
            if ((s != null) && !s.trim().isEmpty()) {
                return s;
            }
        }

        if (l.size() == 1) {
            return l.get(0);
        }

        return null;
    }

    /**
     * Substitutes the escaped name for ?1 in the configured name query and collapses runs of
     * asterisks. For example, template cn=*?1* with name *x gives cn=**x*, which is sent as
     * cn=*x*.
     */
    @Override
    public IExternalUser[] findUsersByName(String name) throws TeamRepositoryException {
        validateRegistryLocation();

        String findUsersByNameQuery = getStringConfigProperty(TSP_findUsersByNameQuery).replace("?1", //$NON-NLS-1$
                escapeNameFilterValue(name));

        // The indexOf test only skips the regular expression when there is no doubled asterisk;
        // the result is the same either way.
        if (findUsersByNameQuery.indexOf("**") != -1) //$NON-NLS-1$
        {
            findUsersByNameQuery = findUsersByNameQuery.replaceAll("\\*{2,}", "*"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        return findUsersByName(findUsersByNameQuery, 0);
    }

    /**
     * Same as findUsersByName, but with the any-name query and without collapsing asterisks.
     */
    @Override
    public IExternalUser[] findUsersByAnyName(String name) throws TeamRepositoryException {
        validateRegistryLocation();

        String findUsersByAnyNameQuery = getStringConfigProperty(TSP_findUsersByAnyNameQuery).replace("?1", //$NON-NLS-1$
                escapeNameFilterValue(name));

        return findUsersByName(findUsersByAnyNameQuery, 0);
    }

    /**
     * Escapes the filter metacharacters of a name search value; '*' is kept so wildcards still work.
     */
    private static String escapeNameFilterValue(String value) {
        // Backslash, parentheses and NUL become their hex escapes and every other character is
        // copied, so Smith (J) becomes Smith \28J\29. Asterisks are kept, so a name such as Sm*
        // still matches as a wildcard.
        StringBuilder sb = new StringBuilder(value.length() + 8);
        for (char c : value.toCharArray()) {
            switch (c) {
            case '\\':
                sb.append("\\5c"); //$NON-NLS-1$
                break;
            case '(':
                sb.append("\\28"); //$NON-NLS-1$
                break;
            case ')':
                sb.append("\\29"); //$NON-NLS-1$
                break;
            case '\0':
                sb.append("\\00"); //$NON-NLS-1$
                break;
            default:
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Runs a name search and returns null, not an empty array, when nothing matches; otherwise it
     * returns one user per entry, in result order. Retry works as in fetchUser: only the first
     * attempt rebuilds the context after a CommunicationException.
     */
    private IExternalUser[] findUsersByName(String findUsersByNameQuery, int retryCount)
            throws TeamRepositoryException {
        retryCount++;
        String userBaseDN = this.getStringConfigProperty(TSP_baseUserDN);

        SearchControls sc = new SearchControls();
        sc.setSearchScope(getUserSearchScope());
        String[] userAttrs = getUserAttributes();
        sc.setReturningAttributes(userAttrs);
        int maxLimit = this.getMaxLimitForUserSearchQuery();
        // The count limit is one above the configured maximum; a maximum of 50 lets the server
        // return up to 51 entries.
        sc.setCountLimit(maxLimit + 1);

        DirContext ctx = getDirContext2();
        try {
            logLDAPQuery("Query to find users by name", ldapRegistryLocation, userBaseDN, findUsersByNameQuery); //$NON-NLS-1$
            NamingEnumeration<SearchResult> results = ctx.search(userBaseDN, findUsersByNameQuery, sc);
            if (!results.hasMoreElements()) {
                return null;
            }
            List<IExternalUser> users = new ArrayList<IExternalUser>(20);
            // Process the results
            while (results.hasMoreElements()) {
                SearchResult result = results.next();
                IExternalUser user = constructExternalUserFromSearchResult(result, userAttrs);
                users.add(user);
            }
            return users.toArray(new IExternalUser[users.size()]);
        } catch (CommunicationException e) {
            String msg = NLS_errorRetrievingUsers;
            if (retryCount == 1) {
                try {
                    resetDirContext();
                    if (getDirContext() != null) {
                        return findUsersByName(findUsersByNameQuery, retryCount);
                    }
                } catch (TeamRepositoryException e1) {
                    msg = NLS_errorRetrievingUsers2;
                }
            }
            log.errorMsg(msg, e, new Object[0]);
            throw new TeamRepositoryException(messages.getClientString(msg), e);
        } catch (NamingException e) {
            log.errorMsg(NLS_errorRetrievingUsers, e, new Object[0]);
            throw new TeamRepositoryException(messages.getClientString(NLS_errorRetrievingUsers), e);
        }
    }

    /**
     * Asks about every LDAP group named in the group mapping, using the key view of the current
     * map, and returns the mapped Jazz group names. It returns an empty array when none of those
     * groups lists the user.
     */
    @Override
    public String[] fetchGroupsForUser(String userId) throws TeamRepositoryException {
        validateRegistryLocation();

        Set<String> ldapGroupNames = ldapToJazzGroupMapping.keySet();
        Collection<String> jazzGroups = fetchGroupsForUser(userId, ldapGroupNames, 0);

        if (jazzGroups != null) {
            return jazzGroups.toArray(new String[jazzGroups.size()]);
        }
        return new String[0];
    }

    private String fetchUserDN(String userId) throws TeamRepositoryException {
        return fetchUserDN(userId, 0);
    }

    /**
     * Resolves a user id to the full DN of its single entry. It throws UnknownUserException when
     * no entry matches and a duplicate-user error when several do. Returning attributes are left
     * at their default because only the entry name is used.
     */
    private String fetchUserDN(String userId, int retryCount) throws TeamRepositoryException {
        retryCount++;

        String baseUserDN = this.getStringConfigProperty(TSP_baseUserDN);
        String userIdQueryFilter = constructUserIdFilter(userId);

        SearchControls sc = new SearchControls();
        sc.setSearchScope(getUserSearchScope());

        DirContext ctx = getDirContext2();
        try {

            logLDAPQuery("Query to find user by user id", ldapRegistryLocation, baseUserDN, userIdQueryFilter); //$NON-NLS-1$
            NamingEnumeration<SearchResult> results = ctx.search(baseUserDN, userIdQueryFilter, sc);
            if (!results.hasMore()) {
                throw new UnknownUserException(messages.getServerString(NLS_userDoesNotExist, new Object[] { userId }));
            }
            SearchResult result = results.next();
            if (results.hasMoreElements()) {
                throw new TeamRepositoryException(messages.getClientString(NLS_duplicateUsersExist,
                        new Object[] { userId }));
            } else {
                return getFullName(result, baseUserDN);
            }

        } catch (CommunicationException e) {
            // Same single retry as fetchUser, reported with the groups-for-user message keys
            // whichever caller made the lookup.
            String msg = NLS_errorRetrievingGroupsForUser;
            if (retryCount == 1) {
                try {
                    resetDirContext();
                    if (getDirContext() != null) {
                        return fetchUserDN(userId, retryCount);
                    }
                } catch (TeamRepositoryException e1) {
                    msg = NLS_errorRetrievingGroupsForUser2;
                }
            }
            log.errorMsg(msg, e, new Object[0]);
            throw new TeamRepositoryException(messages.getClientString(msg), e);
        } catch (NamingException e) {
            log.errorMsg(NLS_errorRetrievingGroupsForUser, e, new Object[0]);
            throw new TeamRepositoryException(messages.getClientString(NLS_errorRetrievingGroupsForUser), e);
        }

    }

    /**
     * getNameInNamespace gives the absolute DN. Where the provider does not support it, the
     * relative name is joined to the search base unless it already ends with it; uid=u1 under
     * ou=people,o=org gives uid=u1,ou=people,o=org.
     */
    private String getFullName(SearchResult result, String baseContext) {
        try {
            return result.getNameInNamespace();
        } catch (UnsupportedOperationException e) {
            String name = result.getName();
            if (name.endsWith(baseContext)) {
                return name;
            }
            return name + "," + baseContext; //$NON-NLS-1$
        }
    }

    /**
     * @param ldapGroupNames List of groups as provided by LDAP
     * @return jazz group names mapped to the given groupNames according to the group mapping defined in TSP, or null
     *         if no group names are given
     */
    private Collection<String> getJazzGroupNames(List<String> ldapGroupNames) {
        // Maps each found LDAP group name back through ldapToJazzGroupMapping and drops names with
        // no mapping. The set removes repeats, so two LDAP groups mapped to one Jazz group yield
        // that group once.
        if (ldapGroupNames == null || ldapGroupNames.isEmpty()) {
            return null;
        }

        Set<String> jazzGroupNames = new HashSet<String>(ldapGroupNames.size());
        for (String n : ldapGroupNames) {
            Set<String> tempJazzGroupNames = ldapToJazzGroupMapping.get(n);
            if (tempJazzGroupNames != null) {
                jazzGroupNames.addAll(tempJazzGroupNames);
            }
        }
        return jazzGroupNames;
    }

    /**
     * With a {USER-DN} filter, the user's DN is looked up first and substituted for {0}; otherwise
     * the raw user id is used. The filter-argument form of DirContext.search encodes that value as
     * a filter value. Returns null when no group matches, otherwise the mapped Jazz group names.
     */
    private Collection<String> fetchGroupsForUser(String userId, Set<String> ldapGroups, int retryCount)
            throws TeamRepositoryException {
        retryCount++;

        boolean isUsingUserDNPattern = isUsingUserDNPattern();
        String substituteValue = userId;
        if (isUsingUserDNPattern) {
            // fetchUserDN throws for an unknown or duplicated id, so no group search runs for such
            // a user.
            String userDN = fetchUserDN(userId);
            substituteValue = userDN;
        }

        String baseGroupDN = this.getStringConfigProperty(TSP_baseGroupDN);
        String membersOfGroupQueryFilter = constructFindGroupsForUserFilter(ldapGroups, isUsingUserDNPattern);

        SearchControls sc = new SearchControls();
        sc.setSearchScope(getGroupSearchScope());
        String groupNameAttribute = this.getStringConfigProperty(TSP_groupNameAttribute);
        sc.setReturningAttributes(new String[] { groupNameAttribute });

        try {
            DirContext ctx = getDirContext2();

            logLDAPQuery("Query to fetch groups for user", ldapRegistryLocation, baseGroupDN, //$NON-NLS-1$
                    membersOfGroupQueryFilter);
            NamingEnumeration results = ctx.search(baseGroupDN, membersOfGroupQueryFilter,
                    new Object[] { substituteValue }, sc);
            if (!results.hasMore()) {
                return null;
            }
            List<String> groupNames = new ArrayList<String>(10);
            while (results.hasMore()) {
                SearchResult result = (SearchResult) results.next();
                String groupName = getStringAttributeValue(result, groupNameAttribute);
                groupNames.add(groupName);
            }
            return getJazzGroupNames(groupNames);
        } catch (CommunicationException e) {
            // A CommunicationException rebuilds the context and repeats the search whenever the
            // rebuild leaves a context stored.
            String msg = NLS_errorFetchingGroups;
            try {
                resetDirContext();
                if (getDirContext() != null) {
                    return fetchGroupsForUser(userId, ldapGroups, retryCount);
                }
            } catch (TeamRepositoryException e1) {
                msg = NLS_errorFetchingGroups2;
            }
            log.errorMsg(msg, e, new Object[0]);
            throw new TeamRepositoryException(messages.getClientString(msg), e);
        } catch (NamingException e) {
            log.errorMsg(NLS_errorFetchingGroups, e, new Object[0]);
            throw new TeamRepositoryException(messages.getClientString(NLS_errorFetchingGroups), e);
        }
    }

    /**
     * @param ldapGroups Set of LDAP group Names
     * @param retryCount Retry Count
     * @return Map with key as the ldap group name and value which is that group's full name
     * @throws TeamRepositoryException
     */
    private Map<String, String> fetchGroupFullNames(Set<String> ldapGroups, int retryCount)
            throws TeamRepositoryException {
        // Searches for all given group names in one query and maps each result's group name
        // attribute value to its DN. Returns null when nothing matches, and groups absent from the
        // directory have no entry.
        retryCount++;

        String ldapGroupSearch = constructLDAPGroupSearch(ldapGroups);

        String baseGroupDN = this.getStringConfigProperty(TSP_baseGroupDN);

        SearchControls sc = new SearchControls();
        sc.setSearchScope(getGroupSearchScope());
        String groupNameAttribute = this.getStringConfigProperty(TSP_groupNameAttribute);
        sc.setReturningAttributes(new String[] { groupNameAttribute });

        try {
            DirContext ctx = getDirContext2();

            logLDAPQuery("Query to fetch group full names", ldapRegistryLocation, baseGroupDN, ldapGroupSearch); //$NON-NLS-1$
            NamingEnumeration results = ctx.search(baseGroupDN, ldapGroupSearch, sc);
            if (!results.hasMore()) {
                return null;
            }
            Map<String, String> groupNameMap = new HashMap<String, String>(10);
            while (results.hasMore()) {
                SearchResult result = (SearchResult) results.next();
                String groupName = getStringAttributeValue(result, groupNameAttribute);
                String fullGroupName = getFullName(result, baseGroupDN);
                groupNameMap.put(groupName, fullGroupName);
            }
            return groupNameMap;
        } catch (CommunicationException e) {
            String msg = NLS_errorFetchingGroups;
            try {
                resetDirContext();
                if (getDirContext() != null) {
                    return fetchGroupFullNames(ldapGroups, retryCount);
                }
            } catch (TeamRepositoryException e1) {
                msg = NLS_errorFetchingGroups2;
            }
            log.errorMsg(msg, e, new Object[0]);
            throw new TeamRepositoryException(messages.getClientString(msg), e);
        } catch (NamingException e) {
            log.errorMsg(NLS_errorFetchingGroups, e, new Object[0]);
            throw new TeamRepositoryException(messages.getClientString(NLS_errorFetchingGroups), e);
        }
    }

    /**
     * @return true if TSP "ldap.findGroupsForUserQuery" property contains User-DN pattern
     */
    boolean isUsingUserDNPattern() {
        return getGroupsForUserFilter().contains("{USER-DN}"); //$NON-NLS-1$
    }

    /**
     * @param ldapGroups Set containing ldap group names
     * @param isUsingUserDNPattern whether the filter is matched against the user DN instead of the user id
     * @return LDAP filter to fetch Groups for that User
     */
    private String constructFindGroupsForUserFilter(Set<String> ldapGroups, boolean isUsingUserDNPattern) {
        // For filter member={USER-DN}, group attribute cn and groups {G1, G2}, the result is (& (|
        // (cn=G1)(cn=G2)) (member={0})), with the groups in set iteration order. Only the
        // placeholder for the chosen mode becomes {0}.
        String findGroupsForUserFilter = this.getGroupsForUserFilter();
        String memberFilter = null;
        if (isUsingUserDNPattern) {
            memberFilter = findGroupsForUserFilter.replace("{USER-DN}", "{0}"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            memberFilter = findGroupsForUserFilter.replace("{USER-ID}", "{0}"); //$NON-NLS-1$ //$NON-NLS-2$
        }
        String ldapGroupSearch = constructLDAPGroupSearch(ldapGroups);

        return new StringBuilder("(& ").append(ldapGroupSearch).append(" (").append(memberFilter).append("))") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
                .toString();
    }

    /**
     * @param ldapGroupNames Set of LDAP group Names
     * @return String constructed according to format (|(groupName=ldapGroup1Name)(...) ...)
     */
    String constructLDAPGroupSearch(Set<String> ldapGroupNames) {
        // With attribute cn and groups {G1, G2} the result is (| (cn=G1)(cn=G2)); an empty set
        // yields (| ).
        String groupName = this.getStringConfigProperty(TSP_groupNameAttribute);
        StringBuilder sb = new StringBuilder(120);
        sb.append("(| "); //$NON-NLS-1$
        for (String ldapGroupName : ldapGroupNames) {
            sb.append('(').append(groupName).append('=').append(ldapGroupName).append(')');
        }
        sb.append(')');
        return sb.toString();
    }

    /**
     * @param ldapGroupName LDAP Group name
     * @return String constructed as (groupName=ldapGroupName)
     */
    String constructLDAPGroupSearch(String ldapGroupName) {
        // With attribute cn and G1 the result is (cn=G1).
        String groupName = this.getStringConfigProperty(TSP_groupNameAttribute);
        return new StringBuilder("(").append(groupName).append("=").append(ldapGroupName).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    /**
     * A Jazz group with no mapped LDAP groups raises IllegalArgumentException, and the message
     * lists IPermissionService.ALL_GROUPS. Otherwise only that group's LDAP groups are searched,
     * and the user is a member when the mapped names include the requested group. A user in none
     * of them yields false.
     */
    @Override
    public boolean isMember(String userId, String jazzGroupName) throws TeamRepositoryException {
        validateRegistryLocation();
        Set<String> ldapGroups = jazzToLDAPGroupMapping.get(jazzGroupName);
        if (ldapGroups == null) {
            throw new IllegalArgumentException(messages.getServerString(NLS_illegalGroupName, new Object[] { StringUtils
                    .join(IPermissionService.ALL_GROUPS, ", ") })); //$NON-NLS-1$
        }
        Collection<String> jazzGroupsForUser = fetchGroupsForUser(userId, ldapGroups, 0);
        if ((jazzGroupsForUser != null) && jazzGroupsForUser.contains(jazzGroupName)) {
            return true;
        }
        return false;
    }

    /**
     * The registry can be queried but not written; each update method below throws
     * UnsupportedOperationException.
     */
    @Override
    public boolean isQueryable() {
        return true;
    }

    @Override
    public boolean isWriteable() {
        return false;
    }

    @Override
    public void addToGroup(String userId, String groupName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeFromGroup(String userId, String groupName) {
        throw new UnsupportedOperationException();
    }

    @Override
    public String resetPassword(String userId) throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateExternalUser(String userId, String name, String emailAddress, String[] groups)
            throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void updateExternalUser2(String userId, String name, String emailAddress) throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void removeExternalUser(String userId) throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    /**
     * @return userRoleAttr with the matching rule in chain appended if not present when
     *         ldap.supportsMatchingRuleInChain is set to true
     */
    String getUserRoleAttr() {
        // Appends the matching-rule suffix only when the attribute contains no colon at all, so an
        // attribute that already has any colon part is left as it is.
        String userRoleAttr = getStringConfigProperty(TSP_userRoleAttribute);
        boolean supportsMatchingRuleInChain = getBooleanConfigProperty(TSP_supportsMatchingRuleInChain);
        if (supportsMatchingRuleInChain) {
            if (userRoleAttr.indexOf(':') == -1) {
                userRoleAttr += LDAP_MATCHING_RULE_IN_CHAIN;
            }

        }
        return userRoleAttr;
    }

    /**
     * @return Array of values in ldap attribute mapping
     */
    String[] getUserAttributes() {
        // Order follows the HashMap, and an LDAP attribute mapped from two properties appears
        // twice.
        Collection<String> c = getContributorToLDAPEntryAttributeMapping().values();
        return c.toArray(new String[c.size()]);
    }

    /**
     * @return groupMemberAttribute with the matching rule in chain appended if not present when
     *         ldap.supportsMatchingRuleInChain is set to true
     */
    String getGroupMemberAttribute() {
        // Unlike getUserRoleAttr, this tests only for the exact suffix, so an attribute with some
        // other colon part still has it appended.
        String memberAttribute = getStringConfigProperty(TSP_membersOfGroup);
        boolean supportsMatchingRuleInChain = getBooleanConfigProperty(TSP_supportsMatchingRuleInChain);
        if (supportsMatchingRuleInChain) {
            if (memberAttribute.indexOf(LDAP_MATCHING_RULE_IN_CHAIN) == -1) {
                memberAttribute += LDAP_MATCHING_RULE_IN_CHAIN;
            }

        }
        return memberAttribute;
    }

    /**
     * @return the groups-for-user filter from TSP; when matching rule in chain is supported, the ldap.membersOfGroup
     *         attribute in it is replaced by the group member attribute
     */
    private String getGroupsForUserFilter() {
        // When the rule is supported and the filter lacks it, every whole-word occurrence of the
        // configured member attribute is rewritten. For example, member={USER-DN} becomes member,
        // the suffix, then ={USER-DN}. The word boundaries keep member from matching inside
        // uniquemember.
        String groupMembersFilter = this.getStringConfigProperty(TSP_findGroupsForUserQuery);

        boolean supportsMatchingRuleInChain = getBooleanConfigProperty(TSP_supportsMatchingRuleInChain);

        if (supportsMatchingRuleInChain && (groupMembersFilter.indexOf(LDAP_MATCHING_RULE_IN_CHAIN) == -1)) {
            // Getting groupsForUserFilter
            String memberAttribute = getStringConfigProperty(TSP_membersOfGroup);
            groupMembersFilter = groupMembersFilter.replaceAll("\\b" + memberAttribute + "\\b", getGroupMemberAttribute()); //$NON-NLS-1$ //$NON-NLS-2$

        }
        log.trace("Groups-for-user filter = ''{0}''", new Object[] { groupMembersFilter });
        return groupMembersFilter;
    }

    /**
     * Reads the mapped LDAP attribute names of the three contributor properties once. It then
     * passes their value lists, any of which may be null, to the inherited createExternalUser.
     */
    private IExternalUser createExternalUser(Map<String, List<String>> attributeToValues) {

        Map<String, String> locContributorToLDAPEntryAttributeMapping = getContributorToLDAPEntryAttributeMapping();

        String ldapUserIdProperty = locContributorToLDAPEntryAttributeMapping.get(IContributor.USERID_PROPERTY);
        String ldapNameProperty = locContributorToLDAPEntryAttributeMapping.get(IContributor.NAME_PROPERTY);
        String ldapEMailAddressProperty = locContributorToLDAPEntryAttributeMapping
                .get(IContributor.EMAIL_ADDRESS_PROPERTY);

        List<String> userIds = attributeToValues.get(ldapUserIdProperty);
        List<String> fullNames = attributeToValues.get(ldapNameProperty);
        List<String> emailAddresses = attributeToValues.get(ldapEMailAddressProperty);
        return createExternalUser(userIds, fullNames, emailAddresses, Arrays.asList(ATTRIBUTES_LIST));
    }

    /**
     * @return Set of Ldap group names
     */
    Set<String> getLDAPGroupNames() {
        // A key view backed by the map installed at call time.
        return ldapToJazzGroupMapping.keySet();
    }

    /**
     * @param jazzGroupName Jazz group name
     * @return set of Ldap group names for Jazz group name
     */
    Set<String> getLDAPGroupNamesForJazzGroupName(String jazzGroupName) {
        // Null for a Jazz group that is absent from the mapping.
        return jazzToLDAPGroupMapping.get(jazzGroupName);
    }

    @Override
    public Map<String, Set<String>> getFullGroupNameToRoleMapping() throws TeamRepositoryException {
        // Returns null before any mapping exists. Otherwise the configured LDAP group names are
        // resolved to DNs in one search, and each DN is mapped to the same Jazz group set as its
        // short name.
        if (ldapToJazzGroupMapping == null) {
            return null;
        }
        Set<String> ldapGroupNames = ldapToJazzGroupMapping.keySet();
        Set<Map.Entry<String, Set<String>>> ldapGroupEntries = ldapToJazzGroupMapping.entrySet();

        Map<String, String> fullGroupNamesMap = fetchGroupFullNames(ldapGroupNames, 0);
        Map<String, Set<String>> fullLDAPToJazzGroupMap = new HashMap<String, Set<String>>(ldapToJazzGroupMapping.size());
        for (Map.Entry<String, Set<String>> ldapGroupEntry : ldapGroupEntries) {
            String groupName = ldapGroupEntry.getKey();
            Set<String> values = ldapGroupEntry.getValue();
            fullLDAPToJazzGroupMap.put(fullGroupNamesMap.get(groupName), values);
        }

        return fullLDAPToJazzGroupMap;
    }

    /**
     * Checks a password by binding as the user's DN. A cached DN is tried first; if that bind
     * fails, the DN is looked up again and the bind is repeated, so a wrong password costs two
     * binds while a moved entry still succeeds. Any lookup failure, including an unknown or
     * duplicated user, drops the cached DN and returns false.
     */
    @Override
    public boolean validateUserCredentials(String userId, String parmPassword) {
        if (userId == null) {
            throw new IllegalArgumentException("userId must not be null");
        }
        if (parmPassword == null) {
            throw new IllegalArgumentException("password must not be null");
        }

        if (idToDnCache.containsKey(userId)) {
            boolean cacheSuccess = isValidLDAPCredentials(idToDnCache.get(userId), parmPassword);
            if (cacheSuccess) {
                return true;
            }
        }

        String dn;
        try {
            dn = fetchUserDN(userId);
        } catch (TeamRepositoryException e) {
            idToDnCache.remove(userId);
            return false;
        }

        // The DN is cached after a successful lookup, whether or not the bind that follows
        // succeeds.
        idToDnCache.put(userId, dn);

        return isValidLDAPCredentials(dn, parmPassword);
    }

    /**
     * Success means the JNDI service returned a context for this DN and password. That context is
     * closed at once, and close errors are ignored. The location is read fresh from configuration
     * rather than from the cached field.
     */
    private boolean isValidLDAPCredentials(String dn, String parmPassword) {
        String registryLocation = getStringConfigProperty(TSP_registryLocation);
        DirContext ctx = null;
        try {
            ctx = getLDAPDirContext(registryLocation, dn, parmPassword);
        } catch (NamingException e) {
            return false;
        } finally {
            if (ctx != null) {
                try {
                    ctx.close();
                } catch (NamingException e) {
                }
            }
        }
        return true;
    }

    /**
     * Passwords are never read from the directory; credentials are checked only by binding.
     */
    @Override
    public String getPassword(String userId) throws TeamRepositoryException {
        return null;
    }

    @Override
    public void addExternalUser(String userId, String parmPassword, String name, String emailAddress, String[] groups,
            boolean passwordIsDigested) throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    @Override
    public void changePassword(String userId, String parmPassword, String newPassword, boolean passwordIsDigested)
            throws TeamRepositoryException {
        throw new UnsupportedOperationException();
    }

    /**
     * true searches the whole subtree under the base DN; false searches only the base's direct
     * children.
     */
    protected int getUserSearchScope() {
        boolean userSearchUseSubtreeScope = getBooleanConfigProperty(TSP_userSearchUseSubtreeScope);
        if (userSearchUseSubtreeScope) {
            return SearchControls.SUBTREE_SCOPE;
        }

        return SearchControls.ONELEVEL_SCOPE;
    }

    protected int getGroupSearchScope() {
        boolean groupSearchUseSubtreeScope = getBooleanConfigProperty(TSP_groupSearchUseSubtreeScope);
        if (groupSearchUseSubtreeScope) {
            return SearchControls.SUBTREE_SCOPE;
        }

        return SearchControls.ONELEVEL_SCOPE;
    }

    /**
     * Returns the users that are members of the LDAP groups mapped to the given Jazz group, limited to the page given
     * by start and pageSize. Positions start at 0.
     *
     * @param groupName Jazz group to look up
     * @param start start element number
     * @param pageSize max number of elements to return
     * @return members of the group
     * @throws TeamRepositoryException
     */
    @Override
    public IExternalUser[] fetchUsersInRole(String groupName, int start, int pageSize) throws TeamRepositoryException {
        // end is start plus pageSize, so start 20 and pageSize 10 give 30. A negative pageSize
        // makes start greater than end, and an empty array is returned without any search.
        List<String> userDNs = null;
        List<IExternalUser> userList = new ArrayList<IExternalUser>(10);
        int end = start + pageSize;
        if (start <= end) {
            try {
                // The range path is chosen when isActiveDirectory reports true; otherwise all
                // members are read at once and sliced. Both helpers receive start and the computed
                // end.
                if (isActiveDirectory()) {
                    userDNs = fetchUsersForGroupInRange(groupName, start, end);
                } else {
                    userDNs = fetchUsersForGroupInSingleFetch(groupName, start, end);
                }

                // Each member value is treated as a DN and fetched on its own. A member that does
                // not exist or does not match the object class filter yields null and is skipped.
                for (String userDN : userDNs) {
                    IExternalUser exUser = fetchUserUsingUserDN(userDN, 0);
                    if (exUser != null) {
                        userList.add(exUser);
                    }
                }
            } catch (NamingException ex) {
                log.errorMsg(NLS_errorFetchingGroups, ex, new Object[0]);
                throw new TeamRepositoryException(messages.getClientString(NLS_errorFetchingGroups), ex);
            }
        }
        return userList.toArray(new IExternalUser[userList.size()]);
    }

    /**
     * Returns true if the LDAP is Microsoft Active Directory, else false.
     *
     * @throws TeamRepositoryException
     */
    private boolean isActiveDirectory() throws TeamRepositoryException {
        // Reads the attributes of the entry with the empty name and reports true only when
        // domainControllerFunctionality is among them. Any naming error counts as false, but a
        // missing context still throws.
        try {

            DirContext dirContext = getDirContext2();
            Attributes attr = dirContext.getAttributes("");
            // is domainControllerFunctionality attribute present?
            if (attr.get("domainControllerFunctionality") == null)//$NON-NLS-1$
            {
                return false;
            } else {
                log.trace("The domainControllerFunctionality attribute is present in the LDAP directory. Assuming that this is a Microsoft Active Directory LDAP"); //$NON-NLS-1$
                return true;
            }
        } catch (NamingException e) {
            return false;
        }
    }

    /**
     *
     * @param returningAttributes ldap attributes to fetch in response
     * @param jazzLdapGroup Jazz group whose mapped LDAP groups are searched
     * @param retryCount
     * @return A naming enumeration of ldap entries that match(orClause with multiple clauses each of "ldapGroupName =
     *         "){jazzGroup entry specified in TSP file}
     * @throws TeamRepositoryException
     * @throws NamingException
     */
    private NamingEnumeration<SearchResult> fetchUsersForJazzLdapGroup(String[] returningAttributes,
            String jazzLdapGroup, int retryCount) throws TeamRepositoryException, NamingException {
        // Searches the group base for the LDAP groups mapped to the given Jazz group and requests
        // only the given attributes. The enumeration is returned unread, so errors raised while
        // the caller iterates reach it as a NamingException, outside this retry.
        retryCount++;

        String groupBaseDN = this.getStringConfigProperty(TSP_baseGroupDN);
        String groupMembersQueryFilter = constructLDAPGroupSearch(jazzToLDAPGroupMapping.get(jazzLdapGroup));

        SearchControls searchControls = new SearchControls();
        searchControls.setSearchScope(getGroupSearchScope());

        DirContext dirContext = getDirContext2();

        try {
            searchControls.setReturningAttributes(returningAttributes);

            logLDAPQuery("Query to fetch all users for jazz ldap group", ldapRegistryLocation, groupBaseDN, //$NON-NLS-1$
                    groupMembersQueryFilter);
            return dirContext.search(groupBaseDN, groupMembersQueryFilter, searchControls);
        } catch (CommunicationException e) {
            String msg = NLS_errorFetchingGroups;
            try {
                resetDirContext();
                if (getDirContext() != null) {
                    return fetchUsersForJazzLdapGroup(returningAttributes, jazzLdapGroup, retryCount);
                }
            } catch (TeamRepositoryException e1) {
                msg = NLS_errorFetchingGroups2;
            }
            log.errorMsg(msg, e, new Object[0]);
            throw new TeamRepositoryException(messages.getClientString(msg), e);
        }
    }

    /**
     *
     * @param jazzLdapGroupName LDAP group Name
     * @param requestedStart
     * @param requestedPageSize
     * @return List containing the groupMemberAttributes of the searchResult
     * @throws TeamRepositoryException
     * @throws NamingException
     */
    private List<String> fetchUsersForGroupInRange(String jazzLdapGroupName, int requestedStart, int requestedPageSize)
            throws TeamRepositoryException, NamingException {
        // requestedEnd is the last wanted index, inclusive. Chunks of ldap.rangeRetrievalSize
        // values are requested until the server marks the last chunk or the range passes
        // requestedEnd. For example, start 0, requested size 4000 and chunk 1500 give ranges
        // 0-1499, 1500-2999 and 3000-3999; the next start, 4500, ends the loop.
        int requestedEnd = requestedStart + (requestedPageSize - 1);
        NamingEnumeration<SearchResult> groups = null;

        int start = requestedStart;
        int pageSize = this.getIntConfigProperty(TSP_rangeRetrievalSize);
        int end = start + pageSize - 1;

        // requested end takes precedence
        if (end > requestedEnd) {
            end = requestedEnd;
        }

        List<String> membersList = new ArrayList<String>(2);

        // Do an initial retrieval on the group
        boolean retrievedAllItems = false;
        String range = start + "-" + end; //$NON-NLS-1$
        while (retrievedAllItems == false) {
            // Range=1500-2999 returns the range of attribute values between the 1500th and 2999th
            // value of the member attribute. The index of the first value (zero or one origin) is
            // determined by the server based on whether this retrieval mechanism is part of an
            // attribute retrieval request.

            String returningAttribute = getGroupMemberAttribute() + ";Range=" + range; //$NON-NLS-1$

            // Fetch the LD group
            groups = fetchUsersForJazzLdapGroup(new String[] { returningAttribute }, jazzLdapGroupName, 0);

            if (!groups.hasMore()) {
                // no group entry was returned, so there is nothing more to fetch
                retrievedAllItems = true;
                continue;
            }

            // Examine each LDAP group
            while (groups.hasMore()) {
                SearchResult ldapGroup = groups.next();
                Attributes attributes = ldapGroup.getAttributes();
                // An entry without the ranged attribute ends the loop after this pass, though
                // later entries in the same result are still read.
                if ((attributes == null) || (attributes.size() == 0)) {
                    log.trace("In getStringAttributeValues()... Attribute ''{0}'' is not present in the result", //$NON-NLS-1$
                            new Object[] { returningAttribute });
                    retrievedAllItems = true;
                    continue;
                }

                // Values of every returned attribute are appended in order, each trimmed.
                for (NamingEnumeration allAttributes = attributes.getAll(); allAttributes.hasMore();) {
                    Attribute attribute = (Attribute) allAttributes.next();
                    // an attribute id ending with "*" marks the last chunk of the range retrieval
                    if (attribute.getID().endsWith("*")) //$NON-NLS-1$
                    {
                        retrievedAllItems = true;
                    }
                    for (NamingEnumeration<?> values = attribute.getAll(); values.hasMoreElements();) {
                        String value = (String) values.next();
                        membersList.add(value.trim());
                    }
                }
            }

            // Both bounds move by the chunk size and the end is clipped to requestedEnd. A start
            // beyond requestedEnd stops the loop even when the server holds more values.
            if (!retrievedAllItems) {
                // Calculate start, end pair for range retrieval
                start += pageSize;
                end += pageSize;
                if (start > requestedEnd) {
                    // we're at the end of the pay load
                    retrievedAllItems = true;
                } else {
                    if (end > requestedEnd) {
                        // We're at the end of the last chunk of the pay load
                        end = requestedEnd;
                    }
                    // Construct range
                    range = start + "-" + end; //$NON-NLS-1$
                }
            }
        }
        return membersList;
    }

    /**
     *
     * @param groupName Jazz LDAP Group name
     * @param start requested start position
     * @param end requested end position
     * @return List containing the groupMemberAttributes of the searchResult
     * @throws TeamRepositoryException
     * @throws NamingException
     */
    private List<String> fetchUsersForGroupInSingleFetch(String groupName, int start, int end)
            throws TeamRepositoryException, NamingException {

        // Fetch the LD group
        NamingEnumeration<SearchResult> results = this.fetchUsersForJazzLdapGroup(new String[] { getGroupMemberAttribute() },
                groupName, 0);
        // All member values of every matched group are collected, then sliced to the range from
        // start to the smaller of end and the size, end exclusive. With 5 members, start 2 and end
        // 10, the last 3 are returned; a start of 5 or more gives an empty list.
        List<String> usersList = new ArrayList<String>();
        while ((results != null) && results.hasMore()) {
            usersList.addAll(getStringAttributeValues(results.next(), getGroupMemberAttribute()));
        }
        if ((start >= 0) && (start < usersList.size())) {
            usersList = usersList.subList(start, end < usersList.size() ? end : usersList.size());
        } else {
            usersList = new ArrayList<String>();
        }
        return usersList;
    }

    /**
     * Reads one entry by DN with an object-scope search filtered by the user object class filter,
     * so the DN itself is the only candidate. Returns null when that entry does not match the
     * filter or does not exist.
     */
    private IExternalUser fetchUserUsingUserDN(String userDN, int retryCount) throws TeamRepositoryException {
        retryCount++;
        SearchControls searchControl = new SearchControls();
        searchControl.setSearchScope(SearchControls.OBJECT_SCOPE);
        String[] userAttrs = getUserAttributes();
        searchControl.setReturningAttributes(userAttrs);

        String userSearchObjectClassFilter = this.getStringConfigProperty(TSP_userSearchObjectClassFilter);

        // HACK - need better way to parse the DN for passing
        if (userDN.indexOf('\"') != -1) {
            // JNDI parses a string name as a composite name, in which quotes are special, so each
            // quote is backslash-escaped to keep the DN as one name.
            userDN = userDN.replace("\"", "\\\""); //$NON-NLS-1$
        }
        if (userDN.indexOf('/') != -1) {
            // '/' separates composite name components, so cn=A/B,o=org is passed as cn=A\/B,o=org.
            userDN = userDN.replace("/", "\\/"); //$NON-NLS-1$
        }

        DirContext dirContext = getDirContext2();

        try {
            logLDAPQuery("Query to fetch user by user dn", getStringConfigProperty(TSP_registryLocation), userDN, //$NON-NLS-1$
                    userSearchObjectClassFilter);
            NamingEnumeration<SearchResult> results = dirContext.search(userDN, userSearchObjectClassFilter,
                    searchControl);
            if (!results.hasMoreElements()) {
                return null;
            }
            SearchResult result = results.next();
            if (results.hasMoreElements()) {
                throw new DuplicateUserException(messages.getServerString(NLS_duplicateUsersExist,
                        new Object[] { userDN }));
            }
            return constructExternalUserFromSearchResult(result, userAttrs);
        } catch (CommunicationException e) {
            // Unlike the other lookups, a failed rebuild here reports the rebuild's own exception
            // as the cause.
            String msg = NLS_errorFetchingUserInformation;
            Exception ex = e;
            if (retryCount == 1) {
                try {
                    resetDirContext();
                    if (getDirContext() != null) {
                        return fetchUserUsingUserDN(userDN, retryCount);
                    }
                } catch (TeamRepositoryException e1) {
                    msg = NLS_errorFetchingUserInformation2;
                    ex = e1;
                }
            }
            log.errorMsg(msg, ex, new Object[] { userDN });
            throw new TeamRepositoryException(messages.getServerString(msg, new Object[] { userDN }), ex);
        } catch (NameNotFoundException e) {
            // A DN that names no entry yields null, which fetchUsersInRole skips. This handler has
            // to come before the general NamingException handler, because it catches a subclass of
            // it.
            return null;
        } catch (NamingException e) {
            log.errorMsg(NLS_errorFetchingUserInformation, e, new Object[] { userDN });
            throw new TeamRepositoryException(messages.getServerString(NLS_errorFetchingUserInformation,
                    new Object[] { userDN }), e);
        }
    }

}
