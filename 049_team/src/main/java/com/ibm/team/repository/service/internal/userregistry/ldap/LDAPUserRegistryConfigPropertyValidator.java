/*
 * Checks a map of LDAP user-registry settings and returns a status for each property that failed,
 * in two passes. validateProperties first runs doSimpleValidation, whose per-property helpers
 * check the presence and syntax of each value and write an error into one shared statuses map
 * keyed by that property's key. Only when no status has ERROR severity and fast is false does
 * doServerValidation open a directory context, search a few user and group entries, and add errors
 * or warnings for attributes or base DNs it cannot find. A later put for the same key replaces an
 * earlier one, so each property ends with at most one status.
 */
package com.ibm.team.repository.service.internal.userregistry.ldap;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.repository.common.util.NLS;
import com.ibm.team.repository.jndi.IJNDIService;
import com.ibm.team.repository.service.internal.AbstractRepositoryConfigurationPropertyValidator;
import com.ibm.team.repository.service.internal.userregistry.nls.Messages;

import java.util.Collection;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;

/**
 * Validates LDAPUserRegistry configuration properties.
 */
public class LDAPUserRegistryConfigPropertyValidator extends AbstractRepositoryConfigurationPropertyValidator {

    /**
     * Message keys passed to Messages.getClientString to build the text of the status recorded for
     * a failing property.
     */
    private static final String NLS_REGISTRY_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.RegistryMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_CANNOT_CONNECT_TO_LDAP_REGISTRY = "_NoId.LDAPUserRegistryConfigPropertyValidator.CannotConnectToLDAPRegistry"; //$NON-NLS-1$
    private static final String NLS_FIND_USER_BY_USER_ID_QUERY_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.FindUserByUserIdQueryMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_FIND_USER_BY_NAME_QUERY_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.FindUserByNameQueryMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_FIND_USER_BY_ANY_NAME_QUERY_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.FindUserByAnyNameQueryMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_GROUP_NAME_ATTRIBUTE_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.GroupNameAttributeMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_FIND_GROUP_FOR_USER_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.FindGroupForUserMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_GROUP_MAPPING_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.GroupMappingMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_LDAPUSER_REGISTRY_CONFIG_PROPERTY_VALIDATOR_INVALID_GROUP_MAPPING = "_NoId.LDAPUserRegistryConfigPropertyValidator.InvalidGroupMapping"; //$NON-NLS-1$
    private static final String NLS_JAZZ_GROUP_NAME_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.JazzGroupNameMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_LDAPGROUP_NAME_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.LDAPGroupNameMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_GROUP_ASSOCIATED_WITH_EMPTY_L_D_A_P_GROUP = "_NoId.LDAPUserRegistryConfigPropertyValidator.GroupAssociatedWithEmptyLDAPGroup"; //$NON-NLS-1$
    private static final String NLS_JAZZ_ADMINS_MAPPING_NOT_SPECIFIED = "_NoId.LDAPUserRegistryConfigPropertyValidator.JazzAdminsMappingNotSpecified"; //$NON-NLS-1$
    private static final String NLS_JAZZ_USERS_MAPPING_NOT_SPECIFIED = "_NoId.LDAPUserRegistryConfigPropertyValidator.JazzUsersMappingNotSpecified"; //$NON-NLS-1$
    private static final String NLS_JAZZ_GUESTS_MAPPING_NOT_SPECIFIED = "_NoId.LDAPUserRegistryConfigPropertyValidator.JazzGuestsMappingNotSpecified"; //$NON-NLS-1$
    private static final String NLS_JAZZ_DATAWAREHOUSE_ADMINS_NOT_SPECIFIED = "_NoId.LDAPUserRegistryConfigPropertyValidator.JazzDatawarehouseAdminsNotSpecified"; //$NON-NLS-1$
    private static final String NLS_VALIDATOR_PASSWORD_MUST_NOT_BE_EMPTY = "_NoId.LDAPUserRegistryConfigPropertyValidator.PasswordMustNotBeEmpty"; //$NON-NLS-1$
    private static final String NLS_VALIDATOR_USER_NAME_MUST_NOT_BE_EMPTY = "_NoId.LDAPUserRegistryConfigPropertyValidator.UserNameMustNotBeEmpty"; //$NON-NLS-1$
    private static final String NLS_MAX_LIMIT_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.MaxLimitMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_VALIDATOR_MAX_LIMIT_RANGE_ERROR = "_NoId.LDAPUserRegistryConfigPropertyValidator.MaxLimitRangeError"; //$NON-NLS-1$
    private static final String NLS_CONTRIBUTOR_ATTRIBUTE_NAMES_TO_LDAP_ENTRY_ATTRIBUTE_MAPPING_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.ContributorAttributeNamesToLdapEntryAttributeMappingMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_INVALID_CONTRIBUTOR_TO_LDAP_ENTRY_MAPPING = "_NoId.LDAPUserRegistryConfigPropertyValidator.InvalidContributorToLdapEntryMapping"; //$NON-NLS-1$
    private static final String NLS_CONTRIBUTOR_PROPERTY_NAME_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.ContributorPropertyNameMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_LDAP_ENTRY_PROPERTY_NAME_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.LdapEntryPropertyNameMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_LDAPUSER_REGISTRY_CONFIG_PROPERTY_VALIDATOR_GROUP_MEMBERS_MUST_NOT_BE_NULL = "_NoId.LDAPUserRegistryConfigPropertyValidator.GroupMembersMustNotBeNull"; //$NON-NLS-1$
    private static final String NLS_USER_ID_MAPPING_NOT_SPECIFIED = "_NoId.LDAPUserRegistryConfigPropertyValidator.UserIdMappingNotSpecified"; //$NON-NLS-1$
    private static final String NLS_NAME_MAPPING_NOT_SPECIFIED ="_NoId.LDAPUserRegistryConfigPropertyValidator.NameMappingNotSpecified"; //$NON-NLS-1$
    private static final String NLS_MAIL_MAPPING_NOT_SPECIFIED = "_NoId.LDAPUserRegistryConfigPropertyValidator.MailMappingNotSpecified"; //$NON-NLS-1$
    /**
     * Keys read from the properties map; each one is also the key under which that property's
     * status is stored in the returned map.
     */
    private static final String LDAP_REGISTRY_LOCATION_URL = "ldap.registryLocation"; //$NON-NLS-1$
    private static final String LDAP_REGISTRY_USER_NAME = "ldap.registryUserName"; //$NON-NLS-1$
    private static final String LDAP_REGISTRY_PASSWORD = "ldap.registryPassword"; //$NON-NLS-1$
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
    /**
     * Separators for the mapping strings. COMMA splits pairs, EQUALS splits a pair into its two
     * names and also builds the presence filters, and SEMI_COLON splits a group's list of
     * directory group names.
     */
    private static final String COMMA = ","; //$NON-NLS-1$
    private static final String EQUALS = "="; //$NON-NLS-1$
    private static final String SEMI_COLON = ";"; //$NON-NLS-1$
    static final String DEFAULT_FILTER = "(objectclass=*)"; //$NON-NLS-1$
    /**
     * Contributor property names that the user attribute mapping must hold as keys;
     * validateExternalUserMapping checks for them and validateUserInformation uses them to pick
     * the mapped attribute names.
     */
    private static final String USER_ID = IContributor.USERID_PROPERTY;
    private static final String NAME = IContributor.NAME_PROPERTY;
    private static final String EMAIL_ADDRESS = IContributor.EMAIL_ADDRESS_PROPERTY;
    /**
     * Group names that must each be a key of the group mapping. Matching is exact and
     * case-sensitive after trimming, so a lower-case spelling of one of these names does not
     * satisfy the check.
     */
    private static final String JAZZ_ADMINS = "JazzAdmins"; //$NON-NLS-1$
    private static final String JAZZ_USERS = "JazzUsers"; //$NON-NLS-1$
    private static final String JAZZ_DATAWAREHOUSE_ADMINS = "JazzDWAdmins"; //$NON-NLS-1$
    private static final String JAZZ_GUESTS = "JazzGuests"; //$NON-NLS-1$

    /**
     * Description copied from interface: IRepositoryConfigurationPropertyValidator
     */
    @Override
    public Map<String, IStatus> validateProperties(Map<String, Object> properties, boolean fast) {
        // The map from the syntax checks is the one returned; server findings are added into it
        // rather than into a new map.
        Map<String, IStatus> statuses = doSimpleValidation(properties);
        boolean noErrors = true;
        // A single ERROR status is enough to skip the server pass, because its searches rely on
        // the mapping strings and attribute names being well formed;
        // getContributorToLDAPAttributeMapping, for one, expects every pair to have two parts.
        for (IStatus status : statuses.values()) {
            if (status.getSeverity() == IStatus.ERROR) {
                noErrors = false;
                break;
            }
        }

        // Callers that pass fast get only the syntax checks, with no directory access.
        if (noErrors && !fast) {
            //  check against actual LDAP server
            doServerValidation(statuses, properties);
        }
        return statuses;
    }

    /**
     * Each helper writes into the same map, and a property with no problem gets no entry, so an
     * empty result means every syntax check passed. Values are cast directly, so a value of the
     * wrong type, such as a String for the search limit, raises ClassCastException rather than
     * producing a status.
     */
    private Map<String, IStatus> doSimpleValidation(Map<String, Object> properties) {
        Map<String, IStatus> statuses = new HashMap<String, IStatus>(5);

        String ldapRegistryLocation = (String) properties.get(LDAP_REGISTRY_LOCATION_URL);
        String userName =  (String) properties.get(LDAP_REGISTRY_USER_NAME);
        String password = (String)properties.get(LDAP_REGISTRY_PASSWORD);
        // The user name and password are checked only when a location is given, because
        // validateLDAPRegistryLocation returns before calling validateUserNameAndPassword on an
        // empty location.
        validateLDAPRegistryLocation(ldapRegistryLocation,userName,password,statuses);

        String baseUserDN = (String) properties.get(BASE_USER_DN);
        // The base DNs get no constraint in this pass, null included; whether they exist is
        // learned only from the server searches, which treat a missing one as the empty name.
        validateBaseUserDN(baseUserDN,statuses);

        String baseGroupDN = (String) properties.get(BASE_GROUP_DN);
        validateBaseGroupDN(baseGroupDN,statuses);

        String contributorToLDAPEntryAttributeMapping = (String)properties.get(USER_ATTRIBUTES_MAPPING);
        validateUserAttributesMapping(contributorToLDAPEntryAttributeMapping,statuses);

        String findUserByUserIdQuery = (String) properties.get(FIND_USERS_BY_USER_ID_QUERY);
        validateFindUserByUserIdQuery(findUserByUserIdQuery,statuses);

        String findUserByNameQuery = (String) properties.get(FIND_USERS_BY_NAME_QUERY);
        validateFindUserByNameQuery(findUserByNameQuery,statuses);

        String findUserByAnyNameQuery = (String) properties.get(FIND_USERS_BY_ANY_NAME_QUERY);
        validateFindUserByAnyNameQuery(findUserByAnyNameQuery,statuses);

        String groupMapping = (String) properties.get(GROUP_MAPPING);
        validateGroupMapping(groupMapping, statuses);

        String groupName = (String) properties.get(GROUP_NAME_ATTRIBUTE);
        validateGroupNameAttribute(groupName,statuses);

        String findGroupsForUser = (String) properties.get(FIND_GROUPS_FOR_USER_QUERY);
        validateFindGroupsForUser(findGroupsForUser,statuses);

        // The limit is read as an Integer object, not parsed from text.
        Integer maxLimitForUserSearch = (Integer) properties.get(MAX_LIMIT_FOR_USER_SEARCH);
        validateMaxLimitForUserSearch(maxLimitForUserSearch,statuses);

        String groupMembersGroup = (String) properties.get(GROUP_MEMBERS_ATTRIBUTE);
        validateMembersOfGroup(groupMembersGroup,statuses);

        return statuses;
    }

    /**
     * An empty string counts as missing, but the length is taken without trimming, so a
     * whitespace-only location passes this check, unlike the other nonblank checks in this class.
     */
    private void validateLDAPRegistryLocation(String value, String userName, String password, Map<String, IStatus> status) {
        if (value == null || value.length() == 0) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_REGISTRY_MUST_NOT_BE_NULL));
            status.put(LDAP_REGISTRY_LOCATION_URL, errorStatus);
            return;
        }
        validateUserNameAndPassword(userName,password,status);
    }

    private void validateBaseUserDN(String value, Map<String, IStatus> status) {
    }

    private void validateBaseGroupDN(String value, Map<String, IStatus> status) {
    }

    /**
     * Parses a string of the form 'name=attr, name=attr, ...' into a map and then requires the
     * three contributor keys. StringTokenizer drops empty tokens, so 'a=b,,c=d' yields two pairs,
     * and 'a==b' splits into just 'a' and 'b'. Duplicate contributor names keep the last value.
     */
    private void validateUserAttributesMapping(String attributeMapping, Map<String, IStatus> status) {
        if (attributeMapping == null || attributeMapping.trim().length() == 0) {
            String message = Messages.getClientString(NLS_CONTRIBUTOR_ATTRIBUTE_NAMES_TO_LDAP_ENTRY_ATTRIBUTE_MAPPING_MUST_NOT_BE_NULL);
            IStatus errorStatus = createError(message);
            status.put(USER_ATTRIBUTES_MAPPING, errorStatus);
            return;
        }

        StringTokenizer tokenizer = new StringTokenizer(attributeMapping,COMMA);
        Map<String,String> contributorToLDAPEntryAttributeMapping = new HashMap<String,String>(7);
        while(tokenizer.hasMoreElements()) {
            String contributorAndLDAPEntryAttribute = tokenizer.nextToken().trim();
            StringTokenizer token = new StringTokenizer(contributorAndLDAPEntryAttribute, EQUALS);

            // A pair with one side missing, such as 'a=' or '=b', has a single token, and 'a=b=c'
            // has three; either way the format error is recorded and parsing stops at once, so
            // validateExternalUserMapping does not run.
            if (token.countTokens() != 2) {
                // invalid contributor attribute, LDAP entry attribute mapping
                String pattern = Messages.getClientString(NLS_INVALID_CONTRIBUTOR_TO_LDAP_ENTRY_MAPPING);
                String sample = "contributorAttributeName1=LDAPEntryName1, contributorAttributeName2=LDAPEntryName2, ..."; //$NON-NLS-1$
                String message = NLS.bind(pattern, new Object[] { sample });
                IStatus errorStatus = createError(message);
                status.put(USER_ATTRIBUTES_MAPPING, errorStatus);
                return;
            }
            String contributorAttributeName = token.nextToken().trim();
            String ldapEntryAttributeName = token.nextToken().trim();
            if (contributorAttributeName == null || contributorAttributeName.trim().length() == 0) {
                //  Name of contributor attribute must not be null
                String message = Messages.getClientString(NLS_CONTRIBUTOR_PROPERTY_NAME_MUST_NOT_BE_NULL);
                IStatus errorStatus = createError(message);
                status.put(USER_ATTRIBUTES_MAPPING, errorStatus);
            }
            // A blank side records an error but does not end the loop; the pair is still stored,
            // and validateExternalUserMapping may later overwrite this status under the same key.
            if (ldapEntryAttributeName == null || ldapEntryAttributeName.trim().length() == 0) {
                // Name of LDAP entry attribute must not be null
                String message = Messages.getClientString(NLS_LDAP_ENTRY_PROPERTY_NAME_MUST_NOT_BE_NULL);
                IStatus errorStatus = createError(message);
                status.put(USER_ATTRIBUTES_MAPPING, errorStatus);
            }
            contributorToLDAPEntryAttributeMapping.put(contributorAttributeName, ldapEntryAttributeName);
        }
        // Runs even when a blank-name error was recorded in the loop, and any missing-key error it
        // writes replaces that status.
        validateExternalUserMapping(contributorToLDAPEntryAttributeMapping,status);
    }
    
    /**
     * All three checks write to USER_ATTRIBUTES_MAPPING, so when several keys are absent only the
     * last message stays: a mapping holding only the user id key ends with the email-address
     * message, not the name message.
     */
    private void validateExternalUserMapping(Map<String, String> contributorToLDAPEntryAttributeMapping, Map<String, IStatus> status){
        boolean ldapUserIdProperty = contributorToLDAPEntryAttributeMapping.containsKey(USER_ID);
        boolean ldapNameProperty = contributorToLDAPEntryAttributeMapping.containsKey(NAME);
        boolean ldapEMailAddressProperty = contributorToLDAPEntryAttributeMapping.containsKey(EMAIL_ADDRESS);
        
        if (!ldapUserIdProperty) {
        	String message = Messages.getClientString(NLS_USER_ID_MAPPING_NOT_SPECIFIED);
        	IStatus errorStatus = createError(message);
        	status.put(USER_ATTRIBUTES_MAPPING, errorStatus);
        }
        
        if (!ldapNameProperty) {
        	String message = Messages.getClientString(NLS_NAME_MAPPING_NOT_SPECIFIED);
        	IStatus errorStatus = createError(message);
        	status.put(USER_ATTRIBUTES_MAPPING, errorStatus);
        }
        
        if (!ldapEMailAddressProperty) {
        	String message = Messages.getClientString(NLS_MAIL_MAPPING_NOT_SPECIFIED);
        	IStatus errorStatus = createError(message);
        	status.put(USER_ATTRIBUTES_MAPPING, errorStatus);
        }
    }

    /**
     * The user queries are only required to be nonblank; their content is not parsed here, and the
     * server pass builds its own filter instead of running them.
     */
    private void validateFindUserByUserIdQuery(String userId, Map<String, IStatus> status) {
        if (userId == null || userId.trim().length() == 0) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_FIND_USER_BY_USER_ID_QUERY_MUST_NOT_BE_NULL));
            status.put(FIND_USERS_BY_USER_ID_QUERY, errorStatus);
        }
    }

    private void validateFindUserByNameQuery(String name, Map<String, IStatus> status) {
        if (name == null || name.trim().length() == 0) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_FIND_USER_BY_NAME_QUERY_MUST_NOT_BE_NULL));
            status.put(FIND_USERS_BY_NAME_QUERY, errorStatus);
        }
    }

    private void validateFindUserByAnyNameQuery(String name, Map<String, IStatus> status) {
        if (name == null || name.trim().length() == 0) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_FIND_USER_BY_ANY_NAME_QUERY_MUST_NOT_BE_NULL));
            status.put(FIND_USERS_BY_ANY_NAME_QUERY, errorStatus);
        }
    }

    private void validateGroupNameAttribute(String groupName,  Map<String, IStatus> status) {
        if (groupName == null || groupName.trim().length() == 0) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_GROUP_NAME_ATTRIBUTE_MUST_NOT_BE_NULL));
            status.put(GROUP_NAME_ATTRIBUTE, errorStatus);
        }
    }

    /**
     * Besides being nonblank, the query must contain the literal placeholder '{USER-DN}', matched
     * case-sensitively; 'member={USER-DN}' passes while 'member={user-dn}' records the format
     * error with the placeholder bound into the message.
     */
    private void validateFindGroupsForUser(String groupsForUser, Map<String, IStatus> status) {
        if (groupsForUser == null || groupsForUser.trim().length() == 0) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_FIND_GROUP_FOR_USER_MUST_NOT_BE_NULL));
            status.put(FIND_GROUPS_FOR_USER_QUERY, errorStatus);
            return;
        }
        final String USER_PLACEHOLDER = "{USER-DN}"; //$NON-NLS-1$
        int index = groupsForUser.indexOf(USER_PLACEHOLDER);
        if (index == -1) {
            String pattern = Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.FindGroupsForUserFormat"); //$NON-NLS-1$
            String message = NLS.bind(pattern, new Object[] { USER_PLACEHOLDER });
            IStatus errorStatus = createError(message);
            status.put(FIND_GROUPS_FOR_USER_QUERY, errorStatus);
        }
    }

    /**
     * Parses 'G1=L1;L2, G2=L3, ...' into a map from group name to its unsplit semicolon list,
     * checks each list, then requires the four group keys. A malformed pair stops parsing at once;
     * the other errors let the loop continue, and later puts under GROUP_MAPPING replace earlier
     * ones.
     */
    private void validateGroupMapping(String groupMapping, Map<String, IStatus> status) {
        if (groupMapping == null || groupMapping.trim().length() == 0) {
            String message = Messages.getClientString(NLS_GROUP_MAPPING_MUST_NOT_BE_NULL);
            IStatus errorStatus = createError(message);
            status.put(GROUP_MAPPING, errorStatus);
            return;
        }

        StringTokenizer tokenizer = new StringTokenizer(groupMapping,COMMA);
        Map<String,String> groupMappingValue = new HashMap<String,String>(13);
        while(tokenizer.hasMoreElements()) {
            String groupMappingAttribute = tokenizer.nextToken().trim();
            StringTokenizer token = new StringTokenizer(groupMappingAttribute, EQUALS);
            // Commas separate pairs, so a directory group name cannot itself contain a comma;
            // 'G1=L1;L2' is one pair with two tokens, while 'G1' alone has one and fails.
            if(token.countTokens()!=2) {
                String pattern = Messages.getClientString(NLS_LDAPUSER_REGISTRY_CONFIG_PROPERTY_VALIDATOR_INVALID_GROUP_MAPPING);
                String sample = "JazzGroup1=LDAPGroup1;LDAPGroupZ;LDAPGroupX, JazzGroup2=LDAPGroup2;LDAPGroup1, ..."; //$NON-NLS-1$
                String message = NLS.bind(pattern, new Object[] { sample });
                IStatus errorStatus = createError(message);
                status.put(GROUP_MAPPING, errorStatus);
                return;
            }

            String jazzGroupName = token.nextToken().trim();
            String ldapGroupName = token.nextToken().trim();
            if (jazzGroupName == null || jazzGroupName.trim().length() == 0) {
                //  Jazz group name must not be null
                String message = Messages.getClientString(NLS_JAZZ_GROUP_NAME_MUST_NOT_BE_NULL);
                IStatus errorStatus = createError(message);
                status.put(GROUP_MAPPING, errorStatus);
            }

            if (ldapGroupName == null || ldapGroupName.trim().length() == 0) {
                // LDAP group name must not be null
                String message = Messages.getClientString(NLS_LDAPGROUP_NAME_MUST_NOT_BE_NULL);
                IStatus errorStatus = createError(message);
                status.put(GROUP_MAPPING, errorStatus);
            }
            // The semicolon list is checked before being stored and is stored as one string; a
            // repeated group name keeps the last list.
            validateLDAPGroupMapping(jazzGroupName,ldapGroupName,status);
            groupMappingValue.put(jazzGroupName,ldapGroupName);
        }
        doValidateGroupMapping(groupMappingValue,status);
    }

    /**
     * StringTokenizer skips empty tokens, so 'L1;;L2' passes; only a whitespace-only entry such as
     * 'L1; ;L2' trims to empty and records an error naming the group it belongs to.
     */
    private void validateLDAPGroupMapping(String jazzGroupName, String ldapGroupName,Map<String, IStatus> status) {
        StringTokenizer tokenizer = new StringTokenizer(ldapGroupName, SEMI_COLON);
        while(tokenizer.hasMoreElements()) {
            String token = tokenizer.nextToken().trim();
            if(token == null || token.trim().length() == 0) {
                String pattern = Messages.getClientString(NLS_GROUP_ASSOCIATED_WITH_EMPTY_L_D_A_P_GROUP);
                String message = NLS.bind(pattern, new Object[] { jazzGroupName });
                IStatus errorStatus = createError(message);
                status.put(GROUP_MAPPING, errorStatus);
            }
        }
    }

    /**
     * The four lookups run in a fixed order and each miss writes GROUP_MAPPING, so with several
     * absent the last one's message wins: a mapping missing both the admins and guests groups ends
     * with the guests message.
     */
    private void doValidateGroupMapping(Map<String, String> groupMappingValue, Map<String, IStatus> status) {
        boolean ldapAdminGroup = groupMappingValue.containsKey(JAZZ_ADMINS);
        boolean ldapUserGroup = groupMappingValue.containsKey(JAZZ_USERS);
        boolean ldapGuestGroup = groupMappingValue.containsKey(JAZZ_GUESTS);
        boolean ldapDWAdminGroup = groupMappingValue.containsKey(JAZZ_DATAWAREHOUSE_ADMINS);
        String jazzAdminsGroupNotPresent = Messages.getClientString(NLS_JAZZ_ADMINS_MAPPING_NOT_SPECIFIED);
        validateJazzGroupMapping(ldapAdminGroup,jazzAdminsGroupNotPresent,status);
        String jazzUsersGroupNotPresent = Messages.getClientString(NLS_JAZZ_USERS_MAPPING_NOT_SPECIFIED);
        validateJazzGroupMapping(ldapUserGroup,jazzUsersGroupNotPresent,status);
        String jazzGuestsGroupNotPresent = Messages.getClientString(NLS_JAZZ_GUESTS_MAPPING_NOT_SPECIFIED);
        validateJazzGroupMapping(ldapGuestGroup, jazzGuestsGroupNotPresent, status);
        String jazzDWAdminsGroupNotPresent = Messages.getClientString(NLS_JAZZ_DATAWAREHOUSE_ADMINS_NOT_SPECIFIED);
        validateJazzGroupMapping(ldapDWAdminGroup, jazzDWAdminsGroupNotPresent, status);
    }

    /**
     * Shared by the four required-group checks; it writes nothing when the group is present,
     * leaving any earlier status in place.
     */
    private void validateJazzGroupMapping(boolean jazzGroupPresent, String errorMessage, Map<String, IStatus> status) {
        if (!jazzGroupPresent) {
            IStatus errorStatus = createError(errorMessage);
            status.put(GROUP_MAPPING, errorStatus);
        }

    }

    /**
     * Name and password must be both present or both absent, with whitespace-only counting as
     * absent. A name without a password puts the error on the password key; a password without a
     * name puts it on the user-name key. Both empty passes.
     */
    private boolean validateUserNameAndPassword(String userName, String password, Map<String, IStatus> status) {
        boolean userNameNotEmpty = userName != null && userName.trim().length() != 0;
        boolean passwordNotEmpty = password != null && password.trim().length() != 0;

        if (userNameNotEmpty && !passwordNotEmpty) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_VALIDATOR_PASSWORD_MUST_NOT_BE_EMPTY));
            status.put(LDAP_REGISTRY_PASSWORD, errorStatus);
            return false;
        }
        if (!userNameNotEmpty && passwordNotEmpty) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_VALIDATOR_USER_NAME_MUST_NOT_BE_EMPTY));
            status.put(LDAP_REGISTRY_USER_NAME, errorStatus);
            return false;
        }
        return true;
    }

    /**
     * Accepts 1 through 500 inclusive: 0 and 501 both record the range error, and a null value
     * records the missing-value error instead.
     */
    private boolean validateMaxLimitForUserSearch(Integer maxLimitForUserSearch, Map<String, IStatus> status) {
        if (maxLimitForUserSearch == null) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_MAX_LIMIT_MUST_NOT_BE_NULL));
            status.put(MAX_LIMIT_FOR_USER_SEARCH, errorStatus);
            return false;
        }
        if (maxLimitForUserSearch.intValue() < 1 || maxLimitForUserSearch.intValue() > 500) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_VALIDATOR_MAX_LIMIT_RANGE_ERROR));
            status.put(MAX_LIMIT_FOR_USER_SEARCH, errorStatus);
            return false;
        }
        return true;
    }

    /**
     * The members attribute name must be nonblank; the server pass requests it and tests for it on
     * group entries.
     */
    private boolean validateMembersOfGroup(String membersOfGroup, Map<String, IStatus> status) {
        if (membersOfGroup == null || membersOfGroup.trim().length() == 0) {
            IStatus errorStatus = createError(Messages.getClientString(NLS_LDAPUSER_REGISTRY_CONFIG_PROPERTY_VALIDATOR_GROUP_MEMBERS_MUST_NOT_BE_NULL));
            status.put(GROUP_MEMBERS_ATTRIBUTE, errorStatus);
            return false;
        }
        return true;
    }

    /**
     * perform server validation
     */
    private void doServerValidation(Map<String, IStatus> statuses, Map<String, Object> properties) {

        // The syntax pass has already accepted these values, so the location is nonblank by the
        // time this runs.
        String ldapRegistryLocation = (String) properties.get(LDAP_REGISTRY_LOCATION_URL);
        String userName = (String) properties.get(LDAP_REGISTRY_USER_NAME);
        String password = (String) properties.get(LDAP_REGISTRY_PASSWORD);

        boolean userNameNotEmpty = userName != null && userName.trim().length() != 0;
        boolean passwordNotEmpty = password != null && password.trim().length() != 0;

        Hashtable<String,String> env = new Hashtable<String,String>();
        env.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.ldap.LdapCtxFactory"); //$NON-NLS-1$
        env.put(Context.PROVIDER_URL, ldapRegistryLocation);
        if(userNameNotEmpty && passwordNotEmpty) {
            env.put(Context.SECURITY_PRINCIPAL,userName);
            env.put(Context.SECURITY_CREDENTIALS,password);
        }
        DirContext dirContext = null;
        // A connection failure becomes a warning, not an error, under the location key, and ends
        // the pass, since both searches need the context.
        try {
            //  connect to LDAP server
            dirContext = getLDAPDirContext(ldapRegistryLocation,userName,password);
        } catch (NamingException e) {
            String message = NLS.bind(Messages.getClientString(NLS_CANNOT_CONNECT_TO_LDAP_REGISTRY), new Object[] { ldapRegistryLocation });
            IStatus errorStatus = createWarning(message);
            statuses.put(LDAP_REGISTRY_LOCATION_URL, errorStatus);
            return;
        }

        //  validate baseUserDN and attributes mapping
        try {
            // Only NamingExceptions other than NameNotFoundException arrive here, because that one
            // is handled inside and reported as a base DN error. A failure here also skips the
            // group check.
            validateUserInformation(dirContext,ldapRegistryLocation,properties,statuses);
        } catch(NamingException e) {
            String message = NLS.bind(Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.UnableToValidateUserInfo"), new Object[] { ldapRegistryLocation }); //$NON-NLS-1$
            IStatus errorStatus = createWarning(message);
            statuses.put(USER_ATTRIBUTES_MAPPING, errorStatus);
            return;
        }

        //  validate baseGroupDN and attributes mapping
        try {
            // Same handling for the group search: a general naming failure becomes a warning under
            // GROUP_MAPPING, while an unknown base group DN is reported inside as an error.
            validateGroupInformation(dirContext,ldapRegistryLocation,properties,statuses);
        } catch(NamingException e) {
            String message = NLS.bind(Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.UnableToValidateGroupInfo"), new Object[] { ldapRegistryLocation }); //$NON-NLS-1$
            IStatus errorStatus = createWarning(message);
            statuses.put(GROUP_MAPPING, errorStatus);
            return;
        }
    }

    /**
     * Looks up the JNDI service in the OSGi service registry by its interface name, through the
     * bundle context of the bundle named in the call, and lets that service open the directory
     * context with the given location and credentials; naming failures propagate to
     * doServerValidation.
     */
    private DirContext getLDAPDirContext(String ldapRegistryLocation, String userName, String password) throws NamingException {
        IJNDIService jndiService = null;
        Bundle bundle = Platform.getBundle("com.ibm.team.repository.service"); //$NON-NLS-1$
        final BundleContext bundleContext = bundle.getBundleContext();
        final ServiceReference reference = bundleContext.getServiceReference("com.ibm.team.repository.jndi.IJNDIService"); //$NON-NLS-1$
        if(reference!=null) {
            jndiService = (IJNDIService) bundleContext.getService(reference);
        }
        return jndiService.getLDAPDirContext(ldapRegistryLocation, userName, password);
    }

    /**
     * Searches the subtree below the base user DN for up to five entries that carry the mapped
     * user id attribute, requesting only the mapped attributes. An entry holding all three mapped
     * attributes ends the check with no status. Otherwise the flags left from the last entry
     * examined decide the statuses: a missing user id or name is an error, a missing email address
     * only a warning.
     */
    private void validateUserInformation(DirContext dirContext, String ldapRegistryLocation, Map<String, Object> properties, Map<String, IStatus> statuses) throws NamingException {
        String baseUserDN = getBaseUserDN(properties);

        String userAttributeMapping = (String) properties.get(USER_ATTRIBUTES_MAPPING);
        // Split without format checks; the server pass runs only when the syntax checks left no
        // ERROR, so every pair here has two parts.
        Map<String, String> contributorNameToLDAPAttributeMapping = getContributorToLDAPAttributeMapping(userAttributeMapping);
        Collection<String> externalUserAttributes = contributorNameToLDAPAttributeMapping.values();
        SearchControls searchControl = new SearchControls();
        searchControl.setSearchScope(SearchControls.SUBTREE_SCOPE);
        //  set returning search attribute
        String[] returnAttributesValue = externalUserAttributes.toArray(new String[externalUserAttributes.size()]);
        searchControl.setReturningAttributes(returnAttributesValue);
        //  limit the size of search result
        searchControl.setCountLimit(5);

        String userIdProperty = contributorNameToLDAPAttributeMapping.get(IContributor.USERID_PROPERTY);
        String nameProperty = contributorNameToLDAPAttributeMapping.get(IContributor.NAME_PROPERTY);
        String mailProperty = contributorNameToLDAPAttributeMapping.get(IContributor.EMAIL_ADDRESS_PROPERTY);

        // For a mapped user id attribute x the filter is 'x=*', which matches entries having any
        // value for x.
        String userIdQuery = generateFindUserByUserIdQuery(userIdProperty);

        try {
        	// Search a few records having the userId attribute
        	String validateUserAttributes = Messages.getServerString("_NoId.LDAPUserRegistryConfigPropertyValidator.ValidateUserAttributesQueryInfo"); //$NON-NLS-1$
        	LDAPUserRegistry.logLDAPQuery(validateUserAttributes, ldapRegistryLocation, baseUserDN, userIdQuery);
            NamingEnumeration<SearchResult> results = dirContext.search(baseUserDN,userIdQuery,searchControl);
            // No entry under the base DN has the user id attribute, so the mapping cannot be
            // confirmed; this is recorded as a warning and the per-attribute checks are skipped.
            if(!results.hasMoreElements()) {
                String pattern = Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.InvalidUserIdProperty"); //$NON-NLS-1$
                String message = NLS.bind(pattern, new Object[] { userIdProperty });
                IStatus warningStatus = createWarning(message);
                statuses.put(USER_ATTRIBUTES_MAPPING, warningStatus);
                return;
            }
            boolean userIdExists = false;
            boolean userNameExists = false;
            boolean emailExists = false;
            // Each entry overwrites all three flags rather than adding to them, so an entry with
            // only the id followed by one with only the name ends with the id flag false.
            while (results.hasMoreElements()) {
                SearchResult result = results.next();
                Attributes attributes = result.getAttributes();
                userIdExists = attributeExists(attributes,userIdProperty);
                userNameExists = attributeExists(attributes,nameProperty);
                emailExists = attributeExists(attributes,mailProperty);
                if(userIdExists && userNameExists && emailExists) {
                    return;
                }
            }
            // All three statuses go under USER_ATTRIBUTES_MAPPING, so the last applicable one
            // stays: when both name and email are missing, the email warning replaces the name
            // error.
            if(!userIdExists) {
                //  error
                IStatus errorStatus = createErrorStatus(Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.UserIdProperty"), userIdProperty); //$NON-NLS-1$
                statuses.put(USER_ATTRIBUTES_MAPPING, errorStatus);
            }
            if(!userNameExists) {
                //  error
                IStatus errorStatus = createErrorStatus(Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.NameProperty"), nameProperty); //$NON-NLS-1$
                statuses.put(USER_ATTRIBUTES_MAPPING, errorStatus);
            }
            if(!emailExists) {
                //  warning
                IStatus errorStatus = createWarningStatus(Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.EmailAddressProperty"), mailProperty); //$NON-NLS-1$
                statuses.put(USER_ATTRIBUTES_MAPPING, errorStatus);
            }
            return;
        } catch (NameNotFoundException e) {
            String pattern = Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.BaseUserDNNotReachable"); //$NON-NLS-1$
            String message = NLS.bind(pattern, new Object[] { baseUserDN });
            IStatus errorStatus = createError(message);
            statuses.put(BASE_USER_DN, errorStatus);
        }
    }

    /**
     * A missing base DN becomes the empty name, so the search starts at the directory context
     * itself.
     */
    private String getBaseUserDN(Map<String, Object> properties) {
        String baseUserDN = (String) properties.get(BASE_USER_DN);
        return baseUserDN==null ? "" : baseUserDN; //$NON-NLS-1$
    }

    /**
     * Builds a presence filter by appending '=' and the wildcard to the attribute name; for 'x'
     * the result is 'x=*'.
     */
    private String generateFindUserByUserIdQuery(String userIdProperty) {
        StringBuffer buffer = new StringBuffer(30);
        buffer.append(userIdProperty);
        buffer.append(EQUALS);
        //  wild character
        buffer.append("*"); //$NON-NLS-1$

        return buffer.toString();
    }

    /**
     * Mirrors validateUserInformation for groups: searches below the base group DN for up to five
     * entries having the group name attribute and requests that attribute plus the members
     * attribute. An entry with both ends the check. The two missing cases are stored under
     * separate keys here, so both can be reported at once.
     */
    private void validateGroupInformation(DirContext dirContext, String ldapRegistryLocation, Map<String, Object> properties, Map<String, IStatus> statuses) throws NamingException {
        String baseGroupDN = getBaseGroupDN(properties);

        String groupName = (String) properties.get(GROUP_NAME_ATTRIBUTE);
        String groupMember = (String) properties.get(GROUP_MEMBERS_ATTRIBUTE);
        //  set returning search attribute
        String[] returnAttrs ={groupName,groupMember};

        SearchControls searchControl = new SearchControls();
        searchControl.setSearchScope(SearchControls.SUBTREE_SCOPE);
        searchControl.setReturningAttributes(returnAttrs);
        //  limit the size of search result
        searchControl.setCountLimit(5);

        String groupNameQuery = generateGroupNameQuery(groupName);
        try {
            //  Search a few records having the group name attribute
        	String validateGroup = Messages.getServerString("_NoId.LDAPUserRegistryConfigPropertyValidator.ValidateGroupAttributesQueryInfo"); //$NON-NLS-1$
        	LDAPUserRegistry.logLDAPQuery(validateGroup, ldapRegistryLocation, baseGroupDN, groupNameQuery);
            NamingEnumeration<SearchResult> results = dirContext.search(baseGroupDN,groupNameQuery,searchControl);
            if(!results.hasMoreElements()) {
                String pattern = Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.InvalidGroupNameProperty"); //$NON-NLS-1$
                String message = NLS.bind(pattern, new Object[] { groupName });
                IStatus warningStatus = createWarning(message);
                statuses.put(GROUP_NAME_ATTRIBUTE, warningStatus);
                return;
            }
            // These starting values never decide anything, because the no-results case has
            // returned and the loop then runs at least once, overwriting both flags.
            boolean groupNameExists = true;
            boolean groupMemberExists = true;
            while(results.hasMoreElements()) {
                SearchResult result = results.next();
                Attributes attributes = result.getAttributes();
                groupNameExists = attributeExists(attributes,groupName);
                groupMemberExists = attributeExists(attributes,groupMember);
                if(groupNameExists && groupMemberExists) {
                    return;
                }
            }
            if(!groupNameExists) {
                //  error
                IStatus errorStatus = createErrorStatus(Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.GroupNameProperty"), groupName); //$NON-NLS-1$
                statuses.put(GROUP_NAME_ATTRIBUTE, errorStatus);
            }
            if(!groupMemberExists) {
                //  error
                IStatus errorStatus = createErrorStatus(Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.GroupMemberProperty"), groupMember); //$NON-NLS-1$
                statuses.put(GROUP_MEMBERS_ATTRIBUTE, errorStatus);
            }
            return;
        } catch (NameNotFoundException e) {
            // The base group DN does not exist in the directory; this is an error under
            // BASE_GROUP_DN.
            String pattern = Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.BaseGroupDNNotReachable"); //$NON-NLS-1$
            String message = NLS.bind(pattern, new Object[] { baseGroupDN });
            IStatus errorStatus = createError(message);
            statuses.put(BASE_GROUP_DN, errorStatus);
        }
    }

    /**
     * A missing base group DN becomes the empty name, so the search starts at the directory
     * context itself.
     */
    private String getBaseGroupDN(Map<String, Object> properties) {
        String baseGroupDN = (String) properties.get(BASE_GROUP_DN);
        return baseGroupDN == null ? "" : baseGroupDN;  //$NON-NLS-1$
    }

    /**
     * Uses the same splitting as validateUserAttributesMapping but without its checks, relying on
     * the syntax pass having accepted the mapping: a pair with fewer than two parts would make
     * nextToken throw NoSuchElementException. Duplicate contributor names keep the last value.
     */
    private Map<String, String> getContributorToLDAPAttributeMapping(String userAttributeMapping) {
        Map<String,String> contributorNameToLDAPAttributeMapping = new HashMap<String,String>(7);
        StringTokenizer tokenizer = new StringTokenizer(userAttributeMapping,COMMA);
        while(tokenizer.hasMoreElements()) {
            String contributorAndLDAPEntryAttribute = tokenizer.nextToken().trim();
            StringTokenizer token = new StringTokenizer(contributorAndLDAPEntryAttribute, EQUALS);
            String contributorAttributeName = token.nextToken().trim();
            String ldapEntryAttributeName = token.nextToken().trim();
            contributorNameToLDAPAttributeMapping.put(contributorAttributeName,ldapEntryAttributeName);
        }
        return contributorNameToLDAPAttributeMapping;
    }

    /**
     * Same presence filter as generateFindUserByUserIdQuery, built from the group name attribute:
     * 'x' gives 'x=*'.
     */
    private String generateGroupNameQuery(String groupNameProperty) {
        StringBuffer buffer = new StringBuffer(30);
        buffer.append(groupNameProperty);
        buffer.append(EQUALS);
        //  wild character
        buffer.append("*"); //$NON-NLS-1$
        return buffer.toString();
    }

    /**
     * Attributes.get returns null when the entry has no such attribute among those the search
     * returned, so this reports presence only, not whether a value is nonempty.
     */
    private boolean attributeExists(Attributes attributes,String attributeName) {
        Attribute attribute = attributes.get(attributeName);
        if(attribute !=null) {
            return true;
        }
        return false;
    }

    /**
     * The pattern takes two arguments: the label resolved by the caller and the configured
     * attribute name, such as the name-property label together with the mapped name attribute.
     */
    private IStatus createErrorStatus(String attributeName,String attributeValue) {
        String pattern = Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.PropertyNotPresentInLDAPRegistry"); //$NON-NLS-1$
        String message = NLS.bind(pattern, new Object[] { attributeName, attributeValue });
        IStatus errorStatus = createError(message);
        return errorStatus;
    }

    /**
     * Same message as createErrorStatus but at warning severity; it is called only for a missing
     * email-address attribute.
     */
    private IStatus createWarningStatus(String attributeName,String attributeValue) {
        String pattern = Messages.getClientString("_NoId.LDAPUserRegistryConfigPropertyValidator.PropertyNotPresentInLDAPRegistry"); //$NON-NLS-1$
        String message = NLS.bind(pattern, new Object[] { attributeName, attributeValue });
        IStatus errorStatus = createWarning(message);
        return errorStatus;
    }

}
